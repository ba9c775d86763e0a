/*
 * An Activity that turns text into a long decimal number and back using a secret key, and also
 * shows ads, sends analytics and offers a rate prompt. encrypt passes the text and the key to
 * encode, which maps each character to a three-digit index into the shared table massivBukvs. It
 * then multiplies the two digit strings as BigIntegers. decrypt divides the entered number by the
 * key's digit string, and decode splits the quotient back into three-digit indexes. ads() loads
 * the banner and interstitial in onCreate, and onResume/onPause resume or pause the banner and
 * adjust its bottom margin by connectivity.
 */
package fendavik.numbdecryptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.math.BigInteger;

public class main extends Activity {


    /**
     * Symbol table shared by encode and decode: a character's position in it is the three-digit
     * number written for it, so encode searches indexes up to 999 and decode reads massivBukvs[x]
     * for x from 0 to 999.
     */
    public static  String[] massivBukvs = lib.massiv_bukvs();

    AdView adView;
    public GoogleAnalytics analytics;
    public Tracker mTracker;
    /**
     * Set to 1 when onResume resumes adView and back to 0 in onPause or when no network is found,
     * so the banner is resumed at most once per visible period.
     */
    public int is_ads_on = 0;
    /**
     * Last key used by encrypt; it starts empty, so the first nonempty key sends a Key analytics
     * event and later keys do so only when the key text changes.
     */
    public String speckey = "";
    /**
     * The prompt appears once the stored counter exceeds this, that is from the fifth counted back
     * press on while DISABLED is unset.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 4;

    /**
     * Preference keys in this Activity's private preferences: a back-press counter and a flag that
     * stops the prompt for good.
     */
    private static final String LAUNCHES = "LAUNCHES";
    private static final String DISABLED = "DISABLED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        adView = this.findViewById(R.id.adView);
        analytics = GoogleAnalytics.getInstance(this);
        mTracker = analytics.newTracker(R.xml.global_track);
        mTracker.setScreenName("Main Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Must follow the findViewById above, since ads() loads into adView.
        ads();



    }

    /**
     * Builds one AdRequest for both the banner and the interstitial and reserves a 93-pixel bottom
     * margin on the main layout for the banner; the listener shows the interstitial as soon as it
     * finishes loading.
     */
    public void ads() {

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        RelativeLayout rel = findViewById(R.id.main);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rel.getLayoutParams();
        lp.setMargins(0,0,0,93);
        adView.loadAd(adRequest);

        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();

            }
        });

    }



    private InterstitialAd interstitial;

    /**
     * Unless DISABLED is set, each back press increments LAUNCHES, and once it passes
     * LAUNCHES_UNTIL_PROMPT a rate dialog replaces the normal back action; every dialog button
     * ends with the default back behaviour.
     */
    public void onBackPressed() {


        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        // Final so the dialog listeners, which run after this method returns, can write DISABLED
        // through the same editor.
        final SharedPreferences.Editor editor = prefs.edit();

        boolean doNotShowAgain = prefs.getBoolean(DISABLED, false);

        if(!doNotShowAgain) {



            // With a stored 4 this becomes 5, which exceeds 4 and shows the dialog; a stored 0 to
            // 3 gives 1 to 4 and a normal back press.
            int launchesIteration = prefs.getInt(LAUNCHES, 0) + 1;


            if(launchesIteration > LAUNCHES_UNTIL_PROMPT) {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.rate_title);
                alertDialogBuilder.setIcon(R.drawable.ic_rate);
                alertDialogBuilder.setMessage(R.string.rate_message);
                alertDialogBuilder.setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog,int id) {
                        try {
                            // Opens the store listing for this package; if no app handles the
                            // market URI, the toast is shown and the flow continues.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fendavik.numbdecryptor")));
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Rate").build());
                        editor.putBoolean(DISABLED, true).commit();
                        // Performs the default back handling here because the override did not
                        // call it when the dialog was shown.
                        main.super.onBackPressed();

                    }
                });

                // Remind later leaves DISABLED unset, and the counter only grows, so the very next
                // back press shows the dialog again.
                alertDialogBuilder.setNeutralButton(R.string.rate_remind_later, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Later").build());
                        main.super.onBackPressed();
                    }
                });

                // No thanks sets DISABLED like Rate but opens nothing.
                alertDialogBuilder.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        editor.putBoolean(DISABLED, true).commit();
                        dialog.dismiss();
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("No,thanks").build());
                        main.super.onBackPressed();
                    }
                });

                alertDialogBuilder.create();

                alertDialogBuilder.show();

            }

            else {
                super.onBackPressed();
            }


            // Saved whether or not the dialog was shown, so presses that showed the prompt are
            // counted too.
            editor.putInt(LAUNCHES, launchesIteration).commit();
        } else {
            super.onBackPressed();
        }



    }

    /**
     * With no active network the bottom margin drops to 0 so the layout takes the banner's space;
     * with one it is restored to 93, and adView.resume runs only when is_ads_on is still 0.
     */
    public void onResume() {
        super.onResume();
        RelativeLayout rel = findViewById(R.id.main);
        if(isNetworkAvailable() == false) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rel.getLayoutParams();
            lp.setMargins(0,0,0,0);
            this.is_ads_on = 0;
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rel.getLayoutParams();
            lp.setMargins(0,0,0,93);
            if (this.is_ads_on == 0) {
                adView.resume();
                this.is_ads_on = 1;
            }
        }
    }
    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        adView.pause();
        this.is_ads_on = 0;
        super.onPause();
    }
    /**
     * Only checks that an active network entry exists; its connection state is not read.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

        /**
         * Called from the interstitial listener; isLoaded guards show.
         */
        public void displayInterstitial() {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }



        public void del_num (View view){
            final EditText numb = findViewById(R.id.numb);
            numb.setText("");
        }

        public void del_text (View view){
            final EditText text = findViewById(R.id.text);
            text.setText("");
        }

        /**
         * Copies the text field through the android.text ClipboardManager and confirms with a
         * toast; cop_num does the same for the number field.
         */
        public void cop_text (View view){
            EditText text = findViewById(R.id.text);
            text.getText();
            ClipboardManager ClipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipMan.setText(text.getText());
            Toast.makeText(getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
        }

        public void cop_num (View view){
            EditText numb = findViewById(R.id.numb);
            numb.getText();
            ClipboardManager ClipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipMan.setText(numb.getText());
            Toast.makeText(getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
        }
        /**
         * Offers the number as plain text through the system chooser; if no app can receive it, a
         * toast is shown instead. s_text does the same for the text field.
         */
        public void s_num (View view){
            final EditText numb = findViewById(R.id.numb);
            numb.getText();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            String textToSend = numb.getText().toString();
            share.putExtra(Intent.EXTRA_TEXT, textToSend);
            try {
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
            }
            catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "Some error", Toast.LENGTH_SHORT).show();
            }
        }
        public void s_text (View view){
            final EditText text = findViewById(R.id.text);
            text.getText();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            String textToSend = text.getText().toString();
            share.putExtra(Intent.EXTRA_TEXT, textToSend);
            try {
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
            }
            catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "Some error", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Checks in order that a number is present, a key is present and the number is all digits.
         * The key is encoded with param 1, which gives the same digits it gave in encrypt. Because
         * BigInteger division truncates, the key that made the number returns the text code
         * exactly: for example 100327 × 700 = 70228900, and 70228900 / 700 = 100327, which decode
         * reads as indexes 100 and 327.
         */
        public void decrypt (View view) throws IOException {
            final EditText text = findViewById(R.id.text);
            final EditText numb = findViewById(R.id.numb);
            final EditText key = findViewById(R.id.special_key);
            if (numb.getText().length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.write_number, Toast.LENGTH_SHORT).show();
            } else if (key.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.write_key, Toast.LENGTH_SHORT).show();
            } else {
                String code = numb.getText().toString();
                if (check(code) == false) {
                    Toast.makeText(getApplicationContext(), R.string.check_number, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String special_key = encode(key.getText().toString(), 1);
                    if (special_key == null) {
                        System.out.println("ERROR! CHECK YOUR KEY FOR DECRYPTION");
                    } else {
                        BigInteger key_number = new BigInteger(special_key);
                        BigInteger code_number = new BigInteger(code);
                        String code_final = String.valueOf(code_number.divide(key_number));
                        // decode returns null, after its own toast, only for an all-zero quotient;
                        // for example, a number smaller than the key divides to 0. The text field
                        // is then left unchanged.
                        String decrypted = decode(code_final, 2);
                        if (decrypted != null) {
                            text.setText(decrypted);
                        }
                    }
                }
            }
        }



        /**
         * Encodes the text with param 2 and the key with param 1; a null result means encode has
         * already shown a toast naming the symbol it could not find. The product goes into the
         * number field, for example text code 100327 with key code 700 gives 70228900.
         */
        public void encrypt (View view){

            final EditText text = findViewById(R.id.text);

            final EditText numb = findViewById(R.id.numb);
            final EditText key = findViewById(R.id.special_key);

            if (text.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.write_text, Toast.LENGTH_SHORT).show();
            } else if (key.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.write_key, Toast.LENGTH_SHORT).show();
            } else {
                String text_code = encode(text.getText().toString(), 2);
                String special_key = encode(key.getText().toString(), 1);
                // Sent before the null check, so a Text event is recorded even when encoding
                // fails.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Text").build());
                if (text_code == null || special_key == null) {
                    System.out.println("ERROR! CHECK YOUR KEY FOR DECRYPTION OR TEXT!");
                } else {
                    if(!speckey.equals(key.getText().toString())) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Key").build());
                        this.speckey = key.getText().toString();
                    }
                    BigInteger key_number = new BigInteger(special_key);
                    BigInteger text_number = new BigInteger(text_code);
                    numb.setText(text_number.multiply(key_number).toString());
                }

            }
        }


        /**
         * Returns true only for a nonempty string made solely of the ASCII digits 0 to 9, so that
         * BigInteger in decrypt can parse it; a sign, space or any other character gives false.
         */
        public static boolean check (String code) throws IOException {
            for (int i = 0; i < code.length(); i++) {
                char c = code.charAt(i);
                if (c != '1' && c != '2' && c != '3' && c != '4' && c != '5' && c != '6' && c != '7' && c != '8' && c != '9' && c != '0') {
                    return false;
                }
            }
            if (code.equals("")) {
                return false;
            }
            return true;
        }

    /**
     * For each character, appends the three-digit index of its first match in massivBukvs at or
     * after a start index. With param 1 (key) the start is always 655, so the same key always
     * gives the same digits. With param 2 (text) each character gets a random start of 100, 327 or
     * 655, so the same text can produce different codes when a symbol occurs more than once in the
     * table. A symbol with no match shows a toast naming it and makes the method return null.
     */
    public String encode(String text, int param) {
        String code = "";
        for (int i = 0; i < text.length(); i++) {
            char a = text.charAt(i);
            // A newline is written as 226 without searching the table.
            if (a == '\n') {
                System.out.println("Error");
                code = code + "226";
                continue;
            }
            // Math.random() lies in [0,1), so after scaling, adding 1 and truncating this is 1, 2
            // or 3 with equal chance.
            int block = (int) (Math.random() * 3 + 1);
            int start_index = 0;
            if (param == 1) {
                start_index = 655;
            } else {
                if (block == 1) {
                    start_index = 100;
                }
                if (block == 2) {
                    start_index = 327;
                }
                if (block == 3) {
                    start_index = 655;
                }
            }
            // The search ends at index 999; reaching 999 without a match is the not-found case
            // handled below.
            for (int index_of_masiv = start_index; index_of_masiv < 1000; index_of_masiv++) {

                if (this.massivBukvs[index_of_masiv].equals("" + a)) {
                    if (index_of_masiv < 10) {
                        code = code + "00" + index_of_masiv;
                    } else if (index_of_masiv < 100) {
                        code = code + "0" + index_of_masiv;
                    } else {
                        code = code + index_of_masiv;
                    }
                    break;
                } else if (this.massivBukvs[index_of_masiv].equals("" + a) == false && index_of_masiv == 999 && param == 2) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant) + a, Toast.LENGTH_SHORT).show();
                    System.out.println("ERROR! CAN'T ENCRYPT SYMBOL:" + a);
                    return null;
                } else if (this.massivBukvs[index_of_masiv].equals("" + a) == false && index_of_masiv == 999 && param == 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.cant_key_2) + a, Toast.LENGTH_SHORT).show();

                    return null;
                }

            }
        }
    return code;
    }


    /**
     * Reads the code in groups of three digits, each an index into massivBukvs, and appends the
     * symbol found at that index. A final group of one or two digits is padded with zeros on the
     * right, so a trailing 12 is read as 120 and a trailing 5 as 500. The param argument is not
     * read.
     */
    public String decode(String code, int param) {
        String text = "";
        String code_3 = "";
        int third_numb = 0;
        for (int i = 0; i < code.length(); i++) {
            third_numb++;
            int position = 0, checked = 0;
            char aa = code.charAt(i);
            if (i == 0 && aa == '0') {
                // rotate leading zeros to the end; a code of only zeros is rejected
                while (position < code.length()) {
                    // Counts rotations; once it exceeds the last index every digit was zero. For
                    // example, code "0" rotates once, 1 > 0, and the method returns null after a
                    // toast.
                    checked++;
                    char a3 = code.charAt(position);
                    if (a3 == '0') {
                        code = code.substring(1);
                        code += "0";
                        if (checked > code.length() - 1) {
                            System.out.println("Error! Write Another code!");
                            Toast.makeText(getApplicationContext(), R.string.cant3, Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        continue;
                    }
                    // Reading resumes at position 0 of the rotated code, whose first digit is now
                    // non-zero.
                    i = 0;
                    break;
                }
            }
            char a = code.charAt(i);
            code_3 = "" + code_3 + a + "";
            if (third_numb == 2 && i == code.length() - 1) {
                char a_11 = code_3.charAt(0);
                char a_22 = code_3.charAt(1);
                char a_33 = '0';
                code_3 = "" + a_11 + "" + a_22 + "" + a_33;
            }
            if (third_numb == 1 && i == code.length() - 1) {
                char a_11 = code_3.charAt(0);
                char a_22 = '0';
                char a_33 = '0';
                code_3 = "" + a_11 + "" + a_22 + "" + a_33;
            }
            // A group is complete after three digits or at the last digit. Every three-digit value
            // lies in 0..999, so the loop always finds it, and the match clears the counter and
            // buffer for the next group.
            if (third_numb == 3 || ((third_numb == 1 || third_numb == 2) && i == code.length() - 1)) {
                int index = Integer.parseInt(code_3);

                for (int x = 0; x < 1000; x++) {
                    if (index == x) {
                        text = "" + text + massivBukvs[x];
                        third_numb = 0;
                        code_3 = "";
                    }
                }
            }
        }
        return text;
    }



}
