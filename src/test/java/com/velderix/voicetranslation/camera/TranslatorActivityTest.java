/*
 * Robolectric tests drive TranslatorActivity through TranslatorStart's launch, choose and press
 * helpers. Each test gets its own TranslateServer, and its baseUrl replaces the activity's
 * translateBaseUrl before any translation is asked for. Results are checked through view texts,
 * the latest toast, started intents, default shared preferences, and the rows of history.db read
 * straight from disk. The order is launch, then point at the server, then pick languages, then
 * act.
 */
package com.velderix.voicetranslation.camera;

import static com.velderix.voicetranslation.camera.TranslatorStart.choose;
import static com.velderix.voicetranslation.camera.TranslatorStart.launch;
import static com.velderix.voicetranslation.camera.TranslatorStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.velderix.voicetranslation.R;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import translateservice.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class TranslatorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TranslateServer server;

    @Before
    public void startServer() throws IOException {
        // A new server on a free port for each test, so no test sees another's address or process.
        server = new TranslateServer();
    }

    @After
    public void stopServer() {
        // stop(0) shuts the server down without a grace period once each test is over.
        server.stop();
    }

    /** Opens the screen with an empty input, pointed at the stand-in service, en to es. */
    private TranslatorActivity open() {
        // launch idles the main looper after setup, so the screen's posted start-up work has
        // already run.
        TranslatorActivity activity = launch("text", null).get();
        // Set after launch because the field lives on the created activity, and before any press
        // so requests reach the local server.
        activity.translateBaseUrl = server.baseUrl();
        choose(activity, R.id.spinnerLeft, "en");
        // The server maps "en" and "es" to Apertium's eng-spa mode, the pair that the translation
        // tests expect to succeed.
        choose(activity, R.id.spinnerRight, "es");
        return activity;
    }

    private String toast() {
        // String.valueOf turns a missing toast into "null", so assertEquals fails with readable
        // text instead of comparing against null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** input|output|source|target|favorite of each stored row. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        File file = app.getDatabasePath("history.db");
        // With no saved translation the file may not exist, and the method returns an empty list
        // instead of opening it.
        if (file.exists()) {
            // Read-only access, and try-with-resources closes both the cursor and the database
            // after each call.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("SELECT input, output, source, target, favorite FROM translations", null)) {
                while (c.moveToNext()) {
                    // A stored translation reads back as, for example, "Hello world|Hola
                    // Mundo|en|es|0".
                    rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
                }
            }
        }
        return rows;
    }

    @Test
    public void opensWithToolbarSpinnersAndAd() {
        TranslatorActivity activity = launch("text", null).get();
        assertEquals(app.getString(R.string.history_list), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        for (int id : new int[]{R.id.spinnerLeft, R.id.spinnerRight}) {
            Spinner spinner = activity.findViewById(id);
            assertEquals(TranslatorActivity.languageNames.length, spinner.getCount());
            // The last spinner entry must be "Zulu", which ties each spinner's adapter to the full
            // languageNames list.
            assertEquals("Zulu", spinner.getItemAtPosition(spinner.getCount() - 1));
        }
        assertTrue(activity.<android.view.ViewGroup>findViewById(R.id.ad_view_container).getChildAt(0) instanceof AdView);
        assertFalse(activity.swapButton.isEnabled());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenLanguagesAreSavedAndReadBack() {
        TranslatorActivity activity = launch("text", null).get();
        choose(activity, R.id.spinnerLeft, "fr");
        choose(activity, R.id.spinnerRight, "de");
        // choose selects by the same index, so this index is also the spinner position that should
        // be saved.
        int fr = Arrays.asList(TranslatorActivity.languageCodes).indexOf("fr");
        int de = Arrays.asList(TranslatorActivity.languageCodes).indexOf("de");
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With "fr" at index i and "de" at index j, the expected text is "fr i de j". A missing
        // key gives "" or -1 and fails the match.
        assertEquals("fr " + fr + " de " + de, prefs.getString("Left", "") + " " + prefs.getInt("Leftposition", -1)
                + " " + prefs.getString("Right", "") + " " + prefs.getInt("Rightposition", -1));
        assertEquals("fr de", LanguageSettings.sourceLanguage + " " + LanguageSettings.targetLanguage);

        // The second launch reads the preferences saved by the first, so its spinners should
        // reopen on the same positions.
        TranslatorActivity again = launch("text", null).get();
        assertEquals(fr, again.<Spinner>findViewById(R.id.spinnerLeft).getSelectedItemPosition());
        assertEquals(de, again.<Spinner>findViewById(R.id.spinnerRight).getSelectedItemPosition());
    }

    /** Opens the screen as the camera does, with a white picture of these lines of words. */
    private String scan(String... lines) throws IOException {
        // A 640 by 240 canvas. Text baselines sit at 100 + 90 * i, so two lines land at 100 and
        // 190, inside the height for a 56-point font, while a third would fall at 280, below the
        // picture.
        BufferedImage image = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 240);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 40, 100 + 90 * i);
        }
        File png = File.createTempFile("scan", ".png");
        ImageIO.write(image, "png", png);
        // The "camera" type makes the screen read its picture from resultURI, given here as a file
        // URI built from the temporary PNG's path.
        return launch("camera", "file://" + png.getPath()).get().inputText.getText().toString();
    }

    @Test
    public void cameraScanPutsTheTextIntoTheInput() throws IOException {
        String input = scan("GOOD MORNING", "HELLO WORLD");
        // contains lets the recognised text carry extra spaces or line breaks between the two
        // lines. Passing input as the message shows what was read if the check fails.
        assertTrue(input, input.contains("GOOD MORNING") && input.contains("HELLO WORLD"));

        // With no lines the picture is plain white, so nothing is read and the screen leaves the
        // input empty and shows its no-data toast.
        assertEquals("", scan());
        assertEquals("No Data Found", toast());
    }

    @Test
    public void translatesAndKeepsHistory() throws Exception {
        TranslatorActivity activity = open();
        activity.inputText.setText("Hello world");
        // press keeps idling every 50 ms while the progress bar is visible, for at most 600
        // rounds, about 30 seconds.
        press(activity, activity.searchButton);
        assertEquals("Hola Mundo", activity.outputView.getText().toString());
        // One history row with favorite "0", written by a successful search.
        assertEquals(List.of("Hello world|Hola Mundo|en|es|0"), rows());
    }

    @Test
    public void translateBranches() throws Exception {
        TranslatorActivity activity = open();
        press(activity, activity.searchButton);
        assertEquals(app.getString(R.string.enter_text), toast());

        // 1499 characters already exceed the screen's length limit, so no request is sent and the
        // limit toast shows.
        activity.inputText.setText("a".repeat(1499));
        press(activity, activity.searchButton);
        assertEquals(app.getString(R.string.text_limkt_over), toast());

        activity.inputText.setText("Hello world");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network makes the screen treat the device as offline. The previous value is
        // kept so it can be restored at the next step.
        shadowOf(cm).setActiveNetworkInfo(null);
        press(activity, activity.searchButton);
        assertEquals("Check Internet Connection", toast());
        assertEquals("", activity.outputView.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The server answers 400 with no JSON when Apertium gives no result for a pair, and this
        // test expects the en to fr request to end that way.
        choose(activity, R.id.spinnerRight, "fr");
        press(activity, activity.searchButton);
        assertEquals(app.getString(R.string.language_not), activity.outputView.getText().toString());
        // None of the failed attempts above may leave a history row.
        assertEquals(List.of(), rows());
    }

    @Test
    public void pasteTranslatesTheClipboard() throws Exception {
        TranslatorActivity activity = open();
        press(activity, activity.pasteButton);
        assertEquals(app.getString(R.string.please_copy_text), toast());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Once the clipboard holds text, a single paste press both fills the input and runs a
        // translation.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Hello world"));
        press(activity, activity.pasteButton);
        assertEquals("Hello world", activity.inputText.getText().toString());
        assertEquals("Hola Mundo", activity.outputView.getText().toString());
    }

    @Test
    public void favouriteStoresTheTranslationOnlyWithOutput() {
        TranslatorActivity activity = open();
        activity.inputText.setText("Hello world");
        activity.favoriteButton.performClick();
        // Pressing favourite with an empty output stores nothing.
        assertEquals(List.of(), rows());

        activity.outputView.setText("Hola Mundo");
        activity.favoriteButton.performClick();
        // The favourite row carries flag "1", unlike the "0" of a searched translation.
        assertEquals(List.of("Hello world|Hola Mundo|en|es|1"), rows());
        assertEquals(app.getString(R.string.add_favorite_succ), toast());
    }

    @Test
    public void copyPutsTheOutputOnTheClipboard() {
        TranslatorActivity activity = open();
        activity.outputView.setText("Hola Mundo");
        activity.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hola Mundo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.text_copied), toast());
    }

    @Test
    public void shareSendsTheOutput() {
        TranslatorActivity activity = open();
        activity.outputView.setText("Hola Mundo");
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // All four values are joined into one string so a single assertion reports every mismatch
        // at once.
        assertEquals(Intent.ACTION_SEND + " text/plain Hola Mundo " + app.getString(R.string.share_transllate),
                send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT)
                        + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.whatsappButton.performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp Hola Mundo", whatsapp.getPackage() + " " + whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. That drives the WhatsApp click into its not-installed toast.
        shadowOf(app).checkActivities(true);
        activity.whatsappButton.performClick();
        assertEquals("Whatsapp have not been installed.", toast());
    }

    /** Plays the engine's part: it has started, and speaks these languages. */
    private ShadowTextToSpeech engineStarted(String... languages) {
        // Only locales added here are reported as available by the shadow engine.
        for (String language : languages) {
            ShadowTextToSpeech.addLanguageAvailability(new Locale(language));
        }
        // Must run after the speak click, because the click creates the TextToSpeech instance
        // whose init listener is then called with SUCCESS.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Test
    public void speakersReadInputAndOutputAloud() {
        TranslatorActivity activity = open();
        activity.inputText.setText("Hello world");
        activity.outputView.setText("Hola Mundo");
        activity.speakInputButton.performClick();
        ShadowTextToSpeech engine = engineStarted("en");
        assertEquals("Hello world en", engine.getLastSpokenText() + " " + engine.getCurrentLanguage());

        activity.speakOutputButton.performClick();
        engine = engineStarted("es");
        assertEquals("Hola Mundo es", engine.getLastSpokenText() + " " + engine.getCurrentLanguage());

        choose(activity, R.id.spinnerRight, "sq");
        activity.speakOutputButton.performClick();
        // No language is added, so "sq" is unavailable and the screen shows its not-supported
        // toast instead of speaking.
        engineStarted();
        assertEquals(app.getString(R.string.language_not_supported), toast());
    }

    @Test
    public void voiceInputBecomesTheInput() {
        TranslatorActivity activity = open();
        activity.inputText.setText("old text");
        activity.micButton.performClick();
        assertEquals("", activity.inputText.getText().toString());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The recognizer request must use code 100 and pass the source spinner's language, here
        // "en".
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH + " 100 en", request.intent.getAction() + " "
                + request.requestCode + " " + request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Of the two recognised results, only the first should reach the input.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("good morning", "good mourning"))));
        assertEquals("good morning", activity.inputText.getText().toString());

        // No recognizer activity resolves once checking is on, so the mic click shows the
        // speech-not-supported toast.
        shadowOf(app).checkActivities(true);
        activity.micButton.performClick();
        assertEquals(app.getString(R.string.speech_not_supported), toast());
    }

    @Test
    public void removeClearsInputAndOutput() {
        TranslatorActivity activity = open();
        activity.inputText.setText("Hello world");
        activity.outputView.setText("Hola Mundo");
        activity.removeButton.performClick();
        // The two texts are joined, so an empty result means both fields were cleared.
        assertEquals("", activity.inputText.getText().toString() + activity.outputView.getText());
    }

    @Test
    public void savedAppLanguageSetsTheLocale() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString(app.getString(R.string.sp_key_selectlanguage), "Español (es)").commit();
        launch("text", null);
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());

        prefs.edit().putString(app.getString(R.string.sp_key_selectlanguage), "English").commit();
        launch("text", null);
        // After a launch with "English", the locale is still expected to be "es".
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
    }
}
