/*
 * Runs a translation screen: text comes from a camera image (through on-device text recognition),
 * from typing, from the clipboard or from speech recognition, and a background task sends it to an
 * HTTP translate endpoint. The result fills the output view and the history database. Two spinners
 * pick the source and target languages. Each choice is written both to default shared preferences
 * and to the static fields of LanguageSettings, which the translate request, the speech recognizer
 * and text-to-speech read at the moment they run. The output can be copied, shared, spoken or
 * saved as a favorite, and a banner ad is loaded after layout and follows the activity's pause,
 * resume and destroy.
 */
package com.velderix.voicetranslation.camera;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.velderix.voicetranslation.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click listener, text watcher and editor-action listener; only the search button
 * is routed to this onClick, and the other buttons get anonymous listeners in onCreate.
 */
public class TranslatorActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    /**
     * Ad unit identifier handed to the banner in loadAd.
     */
    String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Host prefix to which TranslateTask appends the translate path and query string.
     */
    String translateBaseUrl = "https://translate.googleapis.com";
    /**
     * Codes indexed by spinner position: the item at position i of a spinner showing languageNames
     * is stored and sent as languageCodes[i], so both arrays must keep the same order when entries
     * are added or removed.
     */
    public static final String[] languageCodes = {
            "af", "am", "sq", "ar", "hy",
            "as", "asa", "az", "ksf", "bas", "bem", "bez", "bm",
            "eu", "bn", "br", "brx", "bs",
            "be", "bg", "my", "ca", "cgg",
            "chr", "zh-CN", "zh-TW", "tzm", "kw",
            "hr", "cs", "da", "nl", "dua",
            "en", "ebu", "ee", "ewo", "eo",
            "et", "fil", "fi", "ff", "fo", "fr",
            "gl", "ka", "de", "el", "gu",
            "lg", "guz", "ht", "iw", "hi",
            "ha", "haw", "hu", "is", "id",
            "ig", "ga", "it", "ln", "lag",
            "dyo", "ja", "kn", "ko", "nmg",
            "kok", "km", "kln", "kl", "kk",
            "ki", "khq", "kea", "kab", "kam",
            "la", "lv", "lt", "lu", "luo",
            "luy", "mr", "ml", "mua",
            "mgh", "mg", "mfe", "mer", "mas", "kde",
            "jmc", "gv", "mk", "ms",
            "mt", "naq", "nd", "ne", "nus",
            "nyn", "nb", "om", "or",
            "pa", "fa", "pl", "ps", "pt",
            "rm", "rn", "rof", "ro", "ru",
            "rw_RW", "rwk", "saq", "sbp", "seh", "sg",
            "si", "sn", "so", "gsw",
            "sr", "sk", "sl", "es", "ksb",
            "ii", "sw", "sv", "teo",
            "ti", "to", "ta", "te", "th", "tr",
            "twq", "shi", "dav", "bo", "uk",
            "ur", "uz", "xog", "vai", "vi",
            "vun", "cy", "yi", "yav",
            "yo", "dje", "zu"};
    /**
     * Display names shown by both spinners, paired by index with languageCodes.
     */
    public static final String[] languageNames = {
            "Afrikaans", "Amharic", "Albanian",
            "Arabic", "Armenian", "Assamese", "Asu", "Azerbaijani", "Bafia", "Basaa",
            "Bemba", "Bena", "Bambara",
            "Basque", "Bengali", "Breton", "Bodo",
            "Bosnian", "Belarusian", "Bulgarian",
            "Burmese", "Catalan", "Chiga", "Cherokee",
            "Chinese Simplified", "Chinese Traditional",
            "Central Morocco Tamazight", "Cornish",
            "Croatian", "Czech", "Danish", "Dutch",
            "Duala", "English", "Embu", "Ewe",
            "Ewondo", "Esperanto", "Estonian", "Filipino", "Finnish", "Fulah",
            "Faroese", "French", "Galician",
            "Georgian", "German", "Greek", "Gujarati",
            "Ganda", "Gusii", "Haitian Creole", "Hebrew", "Hindi",
            "Hausa", "Hawaiian", "Hungarian", "Icelandic", "Indonesian",
            "Igbo", "Irish", "Italian", "Lingala", "Langi",
            "Jola-Fonyi", "Japanese", "Kannada", "Korean", "Kwasio",
            "Konkani", "Khmer", "Kalenjin", "Kalaallisut", "Kazakh",
            "Kikuyu", "Koyra Chiini", "Kabuverdianu", "Kabyle", "Kamba",
            "Latin", "Latvian", "Lithuanian", "Luba-Katanga", "Luo",
            "Luyia", "Marathi", "Malayalam",
            "Mundang", "Makhuwa-Meetto", "Malagasy",
            "Morisyen", "Meru", "Masai", "Makonde",
            "Machame", "Manx", "Macedonian",
            "Malay", "Maltese", "Nama", "North Ndebele",
            "Nepali", "Nuer", "Nyankole",
            "Norwegian", "Oromo", "Oriya",
            "Punjabi", "Persian", "Polish", "Pashto",
            "Portuguese", "Romansh", "Rundi",
            "Rombo", "Romanian", "Russian",
            "Rwanda", "Rwa", "Samburu",
            "Sangu", "Sena", "Sango",
            "Sinhala", "Shona", "Somali", "Swiss German",
            "Serbian", "Slovak", "Slovenian",
            "Spanish", "Shambala", "Sichuan Yi",
            "Swahili", "Swedish", "Teso",
            "Tigrinya", "Tongan", "Tamil", "Telugu", "Thai", "Turkish",
            "Tasawaq", "Tachelhit", "Taita",
            "Tibetan", "Ukrainian", "Urdu",
            "Uzbek", "Uganda", "Vai", "Vietnamese",
            "Vunjo", "Welsh", "Yiddish", "Yangben",
            "Yoruba", "Zarma", "Zulu"};
    /**
     * Created only in loadAd, which runs after layout, so the lifecycle callbacks check it for
     * null first.
     */
    private AdView adView;
    ImageButton swapButton;
    ImageView micButton, speakInputButton, pasteButton, copyButton, shareButton, whatsappButton, favoriteButton, speakOutputButton, removeButton;
    FloatingActionButton searchButton;
    TextView outputView;

    EditText inputText;
    ProgressBar progressBar;
    /**
     * One engine is shared by both speak buttons; each press replaces it, and onDestroy stops and
     * shuts down whichever one is current.
     */
    private TextToSpeech tts;
    /**
     * Default shared preferences holding the Left, Right, Leftposition and Rightposition keys,
     * which restore the spinner choices across launches.
     */
    private SharedPreferences prefs;
    private LinearLayout adContainer;

    /**
     * Opened before each write; stores both translation history and favorites.
     */
    HistoryDatabase historyDb;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);
         // Starts empty and is replaced by the recognized camera text, if any, before being placed
         // in the input box further down.
         String intentValue="";
        // Only posts the ad load, so the banner is built after this layout has been measured.
        initAdContainer();


        historyDb = new HistoryDatabase(this);
        // A malformed language preference makes the substring calls throw; the empty catch then
        // leaves the current locale as it was.
        try {
            applyLocaleFromPrefs();
        }catch (Exception e){}

        // The launching intent must carry activityType; only the value camera leads to text
        // recognition, and any other value goes straight to the common setup.
        String activityType = getIntent().getStringExtra("activityType");
        if(activityType.equals("camera")) {
            Log.d("cameratranslatordata",  activityType.toString());

           // resultURI is expected to be a file URI string; only its path part is decoded from
           // disk.
           String imageURI = getIntent().getStringExtra("resultURI");
            Log.d("resultURI",  imageURI.toString());

            Bitmap bitMap = BitmapFactory.decodeFile(Uri.parse(imageURI).getPath());

            TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();



            // When the recognizer cannot run on the device, a dialog is shown and the input box
            // stays empty.
            if (!textRecognizer.isOperational()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage("Text scanner could not found :(");
                builder.show();
            } else {
                Frame.Builder frameBuilder = new Frame.Builder();
                frameBuilder.setBitmap(bitMap);
                // detect returns blocks keyed by id, so the loop walks them by storage index with
                // valueAt rather than by key.
                SparseArray<TextBlock> sparseArray = textRecognizer.detect(frameBuilder.build());
                String scannedText = "";

                for (int i = 0; i < sparseArray.size(); ++i) {
                    TextBlock textBlock = sparseArray.valueAt(i);
                    if(textBlock!= null) {
                        // Blocks are joined with no separator, so the last word of one block
                        // touches the first word of the next.
                        scannedText = scannedText + textBlock.getValue();
                    }
                }

                if(scannedText == ""){
                    Toast.makeText(getApplicationContext(),"No Data Found",Toast.LENGTH_LONG).show();
                }else {
                    intentValue = scannedText;
                }
            }
        }



        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.history_list));
        // Both gradient stops use the same color, so the toolbar shows one flat color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColors(new int[]{Color.parseColor("#0d99f0"), Color.parseColor("#0d99f0")});
            gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gd.setShape(GradientDrawable.RECTANGLE);

            toolbar.setBackgroundDrawable(gd);
        }
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        historyDb = new HistoryDatabase(getApplicationContext());

        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);


        final SearchableSpinner spinnerLeft = findViewById(R.id.spinnerLeft);
        spinnerLeft.setAdapter(new ArrayAdapter<String>(getApplicationContext(), (R.layout.item_view), languageNames) {


            // The dropdown rows and the closed view both inflate item_view through super.getView
            // and force black text; the layout must contain itemTextView for setTextColor to have
            // a view to act on.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.itemTextView);
                //Set item text attributes
                textView.setTextColor(Color.BLACK);
                return view;
            }
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.itemTextView);

                //Set text attributes
                textView.setTextColor(Color.BLACK);

                return view;
            }
        });
        // Restores the last left choice by position, defaulting to index 1 when nothing has been
        // saved yet.
        spinnerLeft.setSelection(prefs.getInt("Leftposition", 1));

        spinnerLeft.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the closed spinner's visible view; it is turned white while the
                // dropdown rows stay black.
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.WHITE);
                }

               // Both the code and the position are stored: the code for readers of the Left key,
               // and the position so setSelection can restore the spinner on the next launch.
               SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Left", languageCodes[position]);
                editor.putInt("Leftposition",position);
                editor.apply();
                LanguageSettings.sourceLanguage = languageCodes[position];
                // The code just applied is read back; because every entry of languageCodes is
                // non-empty, the value read is non-empty and the else branch sets sourceLanguage
                // from it again.
                String languageCode = prefs.getString("Left", "");
                if (languageCode.equalsIgnoreCase("")) {
                    editor.putString("Left", languageCodes[1]);
                    editor.apply();
                }else {
                    LanguageSettings.sourceLanguage = languageCode;
                    Log.d(languageCode,languageCode);


                }

            }



            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Mirrors the left spinner for the target language, with its own preference keys and a
        // default index of 2.
        Spinner spinnerRight = findViewById(R.id.spinnerRight);
        spinnerRight.setAdapter(new ArrayAdapter<String>(getApplicationContext(), (R.layout.item_view), languageNames) {


            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.itemTextView);
                //Set item text attributes
                textView.setTextColor(Color.BLACK);
                return view;
            }
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.itemTextView);

                //Set text attributes
                textView.setTextColor(Color.BLACK);

                return view;
            }
        });
        spinnerRight.setSelection(prefs.getInt("Rightposition", 2));
        spinnerRight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.WHITE);
                }


                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Right", languageCodes[position]);
                editor.putInt("Rightposition",position);
                editor.apply();

                // Unlike the left side, targetLanguage is set only from this read-back value and
                // not directly from the array.
                String languageCode = prefs.getString("Right", "");
                if (languageCode.equalsIgnoreCase("")) {
                    editor.putString("Right", languageCodes[2]);
                    editor.apply();
                }else {

                    LanguageSettings.targetLanguage = languageCode;
                    Log.d(languageCode,languageCode);


                }


            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        swapButton = findViewById(R.id.btnSwap);
        // The swap button is disabled here and given no listener.
        swapButton.setEnabled(false);


        pasteButton = findViewById(R.id.btnPaste);
        removeButton = findViewById(R.id.btnRemove);
        searchButton = findViewById(R.id.btnSearch);
        micButton = findViewById(R.id.btnMicrohpone);
        speakInputButton = findViewById(R.id.btnToSpeach1);
        copyButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btnShare);
        whatsappButton = findViewById(R.id.btnWhatsapp);
        favoriteButton = findViewById(R.id.btnAddToFavorites);
        speakOutputButton = findViewById(R.id.btnToSpeach2);
        inputText = findViewById(R.id.etInput);
        outputView = findViewById(R.id.tvOutput);
        progressBar = findViewById(R.id.progressBar1);
        // Search is the only button routed through this activity's onClick; the rest use anonymous
        // listeners below.
        searchButton.setOnClickListener(this);
        // Fills the box with the camera text, or with an empty string when nothing was recognized
        // or the screen was not opened from the camera.
        inputText.setText(intentValue);



        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               historyDb.open();
                // Saves only when there is a translation to save; input and output are trimmed and
                // stored with the current language pair and the flag value "1", where history rows
                // use "0".
                if(!(outputView.getText().toString().length() > 0)){

                }else {
                    historyDb.addFavorite(inputText.getText().toString().trim(),
                            outputView.getText().toString().trim(), LanguageSettings.sourceLanguage, LanguageSettings.targetLanguage,"1");
                    Toast.makeText(TranslatorActivity.this,getResources().getString(R.string.add_favorite_succ),Toast.LENGTH_SHORT).show();
                }


            }
        });
        inputText.addTextChangedListener(this);
        inputText.setOnEditorActionListener(this);
// Copy button

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Text Label", outputView.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            }
        });

        // share button
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_transllate));
                sendIntent.putExtra(Intent.EXTRA_TEXT, outputView.getText().toString());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));
            }
        });


        // Whatsup button

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Targets one specific messaging app's package; when it is not installed,
                // startActivity throws ActivityNotFoundException and a toast appears instead of a
                // chooser.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, outputView.getText().toString());
                try {
                    startActivity(sendIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                }


            }
        });

        speakOutputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTtsRight();
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d("paste","paste");
                    ClipboardManager  clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    // An empty clipboard makes getText return null; the resulting exception is
                    // caught below and shows the please_copy_text message.
                    inputText.setText( clipboard.getText().toString());
                    // Pasted text follows the same limits as the search button: empty input is
                    // refused, 1499 characters or more is refused, and 1 to 1498 characters is
                    // translated at once if a network is up.
                    if(inputText.getText().toString().length() <= 0){
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.enter_text),
                                Toast.LENGTH_SHORT)
                                .show();
                    }else if (inputText.getText().toString().length() >= 1499) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_limkt_over), Toast.LENGTH_SHORT).show();

                    }else {
                        if (!isNetworkAvailable(getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_internet_connnection), Toast.LENGTH_SHORT).show();
                        } else {
                            try {

                                new TranslateTask().execute(inputText.getText().toString());

                            } catch (Exception ex) {

                            }
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_copy_text), Toast.LENGTH_SHORT).show();
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setText("");
                outputView.setText("");
            }
        });
        speakInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTtsLeft();
            }
        });

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is cleared before listening; the recognized text arrives later in
                // onActivityResult.
                inputText.setText("");
                startSpeechRecognition();
            }

        });


    }
    /**
     * Both onCreateView overrides pass the call unchanged to the superclass.
     */
    @Nullable
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Reads the app language preference, stored as a label with the code in parentheses, and
     * applies that code as the locale of the application resources.
     */
    private void applyLocaleFromPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        LanguageSettings.appLanguage = prefs.getString(getString(R.string.sp_key_selectlanguage), "English (en)");
        // Keeps what follows the first opening parenthesis and then what precedes the first
        // closing one: for the default "English (en)" the first step gives "en)" and the second
        // gives "en". A value with no closing parenthesis makes substring(0, -1) throw, and
        // onCreate catches that.
        LanguageSettings.appLanguage = LanguageSettings.appLanguage.substring(LanguageSettings.appLanguage.indexOf("(") + 1);
        LanguageSettings.appLanguage = LanguageSettings.appLanguage.substring(0, LanguageSettings.appLanguage.indexOf(")"));

        System.out.println(LanguageSettings.appLanguage);

        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();

        // Only the application context's resources receive the new locale.
        config.locale = new Locale(LanguageSettings.appLanguage);

        resources.updateConfiguration(config, resources.getDisplayMetrics());


    }
    /**
     * Converts the container width from pixels to density-independent units for an adaptive
     * banner; for example, a 1080-pixel width at density 2.75 gives 392 after truncation.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Replaces anything in the container with a fresh banner; the size is computed after the view
     * is added, from the container's measured width.
     */
    private void loadAd() {
        adView = new AdView(this);
        adView.setAdUnitId(adUnitId);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Required by TextWatcher; these three callbacks do nothing.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {


    }

    /**
     * Returning false leaves the keyboard action to the editor's default handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        return false;
    }


    /**
     * The toolbar's up arrow closes the screen, and the item is still passed to the superclass
     * afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when there is an active network that reports itself connected; a null active
     * network gives false without calling isConnected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView.
        if (adView != null) {
            adView.resume();


        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();

        }

        super.onPause();
    }


    /**
     * Tears down the banner and the current text-to-speech engine before the superclass runs, so
     * neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();

        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Only btnSearch is handled; its accepted input length is 1 to 1498 characters, and that is
     * checked before the network.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btnSearch:
                if (inputText.getText().toString().length() <= 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.enter_text),
                            Toast.LENGTH_SHORT)
                            .show();
                } else if (inputText.getText().toString().length() < 1499) {
                    if (!isNetworkAvailable(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        try {

                            new TranslateTask().execute(inputText.getText().toString());

                        } catch (Exception ex) {

                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_limkt_over), Toast.LENGTH_SHORT).show();
                }

                // The keyboard is hidden after every search press, whether or not a request was
                // started.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }
    }




    /**
     * Request code 100 matches the one used by startSpeechRecognition; the recognizer's first
     * result, its best match, replaces the input text.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    inputText.setText(result.get(0));
                }
                break;
        }
    }

    /**
     * Fetches the translation of the input box off the main thread and hands the joined text to
     * onPostExecute. The source and target languages are read from LanguageSettings when the
     * request URL is built, not when the task is created.
     */
    private class TranslateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            progressBar.setVisibility(View.VISIBLE);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // Connect and read timeouts are ten seconds each; a timeout surfaces as an IOException
            // and leaves response null.
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            httpParams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
                    "UTF-8");
            HttpProtocolParams
                    .setUserAgent(httpParams, "AndroidTranslate/2.5.3 2.5.3 (gzip)");
            String response = null;

            try {
                // The query asks for translated text (dt=t) with UTF-8 in and out; only q is
                // URL-encoded, and the language codes are inserted as they come from
                // languageCodes.
                String url = translateBaseUrl + "/translate_a/single?client=gtx&sl="
                        + LanguageSettings.sourceLanguage
                        + "&tl="
                        + LanguageSettings.targetLanguage
                        + "&dt=t&ie=UTF-8&oe=UTF-8&q="
                        + URLEncoder.encode(
                        inputText.getText().toString().trim(), "UTF-8");
                HttpPost httppost = new HttpPost(url);

                // The request goes through the Firebase performance wrapper; only the first line
                // of the response body is read and parsed.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(FirebasePerfHttpClient.execute(client,httppost)
                                .getEntity().getContent(), "utf-8"), 8);
                response = reader.readLine();
                reader.close();


            } catch (IOException e) {
                System.out.println("TranslateResponse " + e.getMessage());

                e.printStackTrace();
            } finally {
                // The connection manager is shut down on success and failure alike.
                client.getConnectionManager().shutdown();
            }



            String translated = "";
            if (response != null) {
                try {
                    // Element 0 of the reply is a list of segments, and element 0 of each segment
                    // is its translated text; the segments are concatenated. For [[["Hola ","Hello
                    // "],["mundo","world"]]] the result is "Hola mundo".
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.getJSONArray(0).length(); i++) {

                        translated += jsonArray.getJSONArray(0).getJSONArray(i)
                                .getString(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An empty string is returned for no response, an IO error, malformed JSON or a reply
            // with no segments.
            return translated;
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty result shows the language_not message in place of a translation.
            if(result.length() == 0 || result.isEmpty()){
                outputView.setText(getResources().getString(R.string.language_not));
            }else {
                outputView.setText(result);
            }

            historyDb.open();
            // History is written only for input under 1499 characters with a non-empty result,
            // both trimmed, with the flag value "0".
            if(!(inputText.getText().toString().length() < 1499)){

            }else {
                if(!(result.length() > 0)){


                }else {
                    historyDb.addHistory(inputText.getText().toString().trim(),
                            result.trim(), LanguageSettings.sourceLanguage,  LanguageSettings.targetLanguage,"0");
                    historyDb.close();
                }
            }
            progressBar.setVisibility(View.GONE);
            if (result.length() > 0) {
            }else if(result.isEmpty()){

            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            progressBar.setVisibility(View.VISIBLE);
        }



    }

    /**
     * Launches the system speech recognizer in free-form mode for the current source language
     * under request code 100; a device without a recognizer gets a toast instead.
     */
    protected void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LanguageSettings.sourceLanguage);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Speaking has to wait for onInit, because the engine cannot speak until it is initialised.
     * Each press shuts down the previous engine and builds a new one in tts, the one onDestroy
     * shuts down.
     */
    protected void initTtsLeft() {
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override

            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The setLanguage result decides whether anything is spoken: missing data or
                    // an unsupported language shows a toast, and any other result speaks the input
                    // box.
                    int result = tts.setLanguage(new Locale(LanguageSettings.sourceLanguage));

                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "This Language is not supported");
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.language_not_supported), Toast.LENGTH_SHORT).show();
                    } else {
                        speakInputText();
                    }
                } else {
                    Log.e("TTS", "Initialization Failed!");
                }
            }

        });
    }

    /**
     * Follows the same sequence as initTtsLeft, but sets the target language, speaks the output
     * view and uses a longer toast when the language is unsupported.
     */
    protected void initTtsRight() {
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(new Locale(LanguageSettings.targetLanguage));

                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "This Language is not supported");
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
                    } else {
                        speakOutputText();
                    }
                } else {
                    Log.e("TTS", "Initilization Failed!");
                }
            }

        });
    }


    /**
     * Called from onInit once the language is set; QUEUE_FLUSH drops anything the engine is still
     * speaking.
     */
    protected void speakInputText() {
        String text = inputText.getText().toString();
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Same as speakInputText but reads the translated output view.
     */
    protected void speakOutputText() {
        String text = outputView.getText().toString();
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }


    /**
     * post delays loadAd until the container has been laid out, so createAdSize can usually read a
     * real width; a zero width still falls back to the screen width.
     */
    public void initAdContainer() {
        adContainer = findViewById(R.id.ad_view_container);

        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });

    }
}
