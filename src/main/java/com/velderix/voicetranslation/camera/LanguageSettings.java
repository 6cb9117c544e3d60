package com.velderix.voicetranslation.camera;

/**
 * The languages chosen on the translator screen: the spinners set the source and target codes,
 * and the saved app language preference sets appLanguage.
 */
public class LanguageSettings {
    /**
     * Static, so the choice outlives one activity and any code can read it.
     */
    public static String sourceLanguage;
    public static String targetLanguage;
    public static String appLanguage;
}
