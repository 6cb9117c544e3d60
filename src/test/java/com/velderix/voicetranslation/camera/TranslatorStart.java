package com.velderix.voicetranslation.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.velderix.voicetranslation.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import translateservice.TranslateServer;

/**
 * The start: Robolectric hosts the screen, which the app's other screens open with the extras
 * that come here from -D properties (activityType, resultURI; input, from and to translate the
 * input as a user would). It prints what the screen then shows. Not part of the default test run:
 * mvn test -Dtest=TranslatorStart -DactivityType=text
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatorStart {

    /** Opens the screen as a calling screen does and lets its posted work run. */
    static ActivityController<TranslatorActivity> launch(String activityType, String resultURI) {
        // A null resultURI is passed as it is, as for text input.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslatorActivity.class)
                .putExtra("activityType", activityType)
                .putExtra("resultURI", resultURI);
        // setup() takes the screen through create, start, resume and visible.
        ActivityController<TranslatorActivity> controller =
                Robolectric.buildActivity(TranslatorActivity.class, intent).setup();
        // Work the screen posts to the main looper runs only when the looper is idled.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the language with this code on a spinner, as a user's tap does. */
    static void choose(TranslatorActivity activity, int spinnerId, String code) {
        ((Spinner) activity.findViewById(spinnerId))
                .setSelection(Arrays.asList(TranslatorActivity.languageCodes).indexOf(code));
        // Lets the selection listener run, which saves the choice.
        idle();
    }

    /** Presses a button, then waits while the progress bar shows a translation under way. */
    static void press(TranslatorActivity activity, View button) throws InterruptedException {
        button.performClick();
        // At most 600 rounds of 50 ms, about 30 s, and then it returns even if the bar still
        // shows.
        for (int i = 0; i < 600 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            // Sleeping gives the background request time to finish; idling then delivers its
            // result to the main thread.
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void start() throws Exception {
        TranslateServer server = new TranslateServer();
        try {
            TranslatorActivity activity = launch(System.getProperty("activityType", "text"),
                    System.getProperty("resultURI")).get();
            // Set before any translation, so the local server answers.
            activity.translateBaseUrl = server.baseUrl();
            String input = System.getProperty("input");
            if (input != null) {
                choose(activity, R.id.spinnerLeft, System.getProperty("from", "en"));
                choose(activity, R.id.spinnerRight, System.getProperty("to", "es"));
                activity.inputText.setText(input);
                press(activity, activity.searchButton);
            }
            // Null when the screen has shown no dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView dialogMessage = dialog == null ? null : dialog.findViewById(android.R.id.message);
            System.out.println("input:  " + activity.inputText.getText()
                    + "\noutput: " + activity.outputView.getText()
                    + "\nfrom:   " + LanguageSettings.sourceLanguage
                    + "\nto:     " + LanguageSettings.targetLanguage
                    + "\ntoast:  " + ShadowToast.getTextOfLatestToast()
                    + "\ndialog: " + (dialogMessage == null ? null : dialogMessage.getText()));
        } finally {
            server.stop();
        }
    }
}
