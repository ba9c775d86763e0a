/*
 * Robolectric tests drive the launcher activity main through its buttons and lifecycle. They check
 * results through its fields, toasts, the clipboard, started intents, alert dialogs and the lines
 * logged under the "Tracker" tag. JUnit builds a new instance for each test, so the field
 * initializers give every test a freshly launched activity. The rate-prompt tests expect the
 * Back-press count to carry over from one activity instance to the next.
 */
package fendavik.numbdecryptor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class mainTest {
    /**
     * The intent comes from the package manager rather than being built by hand, so the first test
     * also checks that the launcher entry resolves to main.
     */
    private final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("fendavik.numbdecryptor");
    /**
     * setup() runs create, start, postCreate and resume, so the activity is already on screen when
     * a test body begins.
     */
    private final ActivityController<main> controller = Robolectric.buildActivity(main.class, launch).setup();
    private final main activity = controller.get();

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The analytics Tracker logs each hit as its screen name, a space and the hit Map. Joining the
     * messages lets tests search for substrings such as "Main Screen" or "action=Text".
     */
    private String hits() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /**
     * This is only called after an action that must toast, because with no toast the latest text
     * would be missing.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * The bottom margin of the main layout is read as the space kept for the banner: 93 while a
     * banner can show and 0 without a network.
     */
    private int bottomMargin() {
        return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.main).getLayoutParams()).bottomMargin;
    }

    @Test
    public void startsFromLauncherWithScreenAndBannerSpace() {
        assertEquals(main.class.getName(), launch.getComponent().getClassName());
        assertNotNull(field(R.id.text));
        assertNotNull(field(R.id.special_key));
        assertNotNull(field(R.id.numb));
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(93, bottomMargin());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(hits().contains("Main Screen"));
    }

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        // The text mixes Latin, Cyrillic letters, digits, punctuation and a newline, so one round
        // trip covers many character kinds.
        String text = "Hello, Мир 2026!\nґє ёъ";
        field(R.id.text).setText(text);
        field(R.id.special_key).setText("ключ7");
        click(R.id.b_encrypt);
        String number = field(R.id.numb).getText().toString();
        // The number must be plain decimal digits with no leading zero and at least two digits.
        assertTrue(number.matches("[1-9][0-9]+"));
        // A second encrypt click is expected to log another Text event. The split counts below
        // expect two "action=Text" hits and one "action=Key" hit across the three clicks.
        click(R.id.b_encrypt);
        // Clearing the text first proves that decrypt rebuilds it from the number and key alone.
        field(R.id.text).setText("");
        click(R.id.b_decrypt);
        assertEquals(text, field(R.id.text).getText().toString());
        // A limit of -1 keeps trailing empty pieces, so pieces minus one equals the number of
        // matches even when the last match ends the log.
        assertEquals(2, hits().split("action=Text", -1).length - 1);
        assertEquals(1, hits().split("action=Key", -1).length - 1);
    }

    @Test
    public void encryptErrorsToastTheirMessage() {
        // The checks are done in validation order: empty text, empty key, then an unsupported
        // character in the text and then in the key. Each character message ends with the
        // offending character.
        click(R.id.b_encrypt);
        assertEquals(activity.getString(R.string.write_text), toast());
        field(R.id.text).setText("abc");
        click(R.id.b_encrypt);
        assertEquals(activity.getString(R.string.write_key), toast());
        field(R.id.special_key).setText("key");
        field(R.id.text).setText("a€");
        click(R.id.b_encrypt);
        assertEquals(activity.getString(R.string.cant) + "€", toast());
        field(R.id.text).setText("abc");
        field(R.id.special_key).setText("k€");
        click(R.id.b_encrypt);
        assertEquals(activity.getString(R.string.cant_key_2) + "€", toast());
        // On any failure no number may be written.
        assertEquals("", field(R.id.numb).getText().toString());
    }

    @Test
    public void decryptErrorsToastTheirMessage() {
        // The expected order is empty number, empty key, non-digit number, and finally the digits
        // "123", which with key "key" do not decode to text.
        click(R.id.b_decrypt);
        assertEquals(activity.getString(R.string.write_number), toast());
        field(R.id.numb).setText("123");
        click(R.id.b_decrypt);
        assertEquals(activity.getString(R.string.write_key), toast());
        field(R.id.special_key).setText("key");
        field(R.id.numb).setText("12a3");
        click(R.id.b_decrypt);
        assertEquals(activity.getString(R.string.check_number), toast());
        field(R.id.numb).setText("123");
        click(R.id.b_decrypt);
        assertEquals(activity.getString(R.string.cant3), toast());
        assertEquals("", field(R.id.text).getText().toString());
    }

    @Test
    public void clearEmptiesEachField() {
        field(R.id.text).setText("abc");
        field(R.id.numb).setText("123");
        click(R.id.b_del_text);
        assertEquals("", field(R.id.text).getText().toString());
        assertEquals("123", field(R.id.numb).getText().toString());
        click(R.id.b_del_num);
        assertEquals("", field(R.id.numb).getText().toString());
    }

    @Test
    public void copyPutsEachFieldOnTheClipboard() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        field(R.id.text).setText("abc");
        field(R.id.numb).setText("123");
        click(R.id.b_cop_text);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), toast());
        click(R.id.b_cop_num);
        assertEquals("123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareOffersEachFieldInAChooser() {
        field(R.id.text).setText("abc");
        field(R.id.numb).setText("123");
        // One loop covers both share buttons. Each must start a chooser titled with the share
        // string that wraps a plain-text SEND intent for its own field.
        for (int button : new int[] {R.id.b_s_text, R.id.b_s_num}) {
            click(button);
            String expected = button == R.id.b_s_text ? "abc" : "123";
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(activity.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as closing the dialog,
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Back and returns the rate dialog, or null when Back just left. */
    private AlertDialog back(main started) {
        // The reset stops a dialog from an earlier Back press being mistaken for this one.
        ShadowAlertDialog.reset();
        started.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Back must finish the activity exactly when it shows no dialog.
        assertEquals(dialog == null, started.isFinishing());
        return dialog;
    }

    private main startAgain() {
        return Robolectric.buildActivity(main.class, launch).setup().get();
    }

    private AlertDialog backUntilPrompt() {
        // Four fresh activities each leave on Back. The fifth Back, on the test's own activity,
        // must open the prompt.
        for (int i = 0; i < 4; i++) {
            assertNull(back(startAgain()));
        }
        return back(activity);
    }

    @Test
    public void fifthBackAsksForRatingAndRateOpensTheMarket() {
        AlertDialog dialog = backUntilPrompt();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.rate_message), shadowOf(dialog).getMessage().toString());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        assertEquals(R.drawable.ic_rate, shadowOf(icon.getDrawable()).getCreatedFromResId());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link names this app's package as the details id.
        assertEquals("market://details?id=fendavik.numbdecryptor", market.getDataString());
        assertTrue(hits().contains("action=Rate"));
        assertTrue(activity.isFinishing());
        // After Rate, a later Back leaves without asking.
        assertNull(back(startAgain()));
    }

    @Test
    public void laterAsksAgainAndNeverStopsAsking() {
        answer(backUntilPrompt(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(hits().contains("action=Later"));
        assertTrue(activity.isFinishing());
        main again = startAgain();
        // After Later, the very next Back asks again without waiting for five presses. After "No,
        // thanks", Back leaves silently.
        answer(back(again), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(hits().contains("action=No,thanks"));
        assertTrue(again.isFinishing());
        assertNull(back(startAgain()));
    }

    @Test
    public void resumeLeavesBannerSpaceOnlyWithANetworkAndDrivesTheBanner() {
        List<String> calls = new ArrayList<>();
        // This subclass records each lifecycle call so the order in which the activity drives the
        // banner can be checked.
        activity.adView = new AdView(activity, null) {
            @Override public void resume() { calls.add("resume"); }
            @Override public void pause() { calls.add("pause"); }
            @Override public void destroy() { calls.add("destroy"); }
        };
        controller.pause().resume();
        assertEquals(93, bottomMargin());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline. The next resume must drop the banner
        // space to 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(0, bottomMargin());
        controller.pause().stop().destroy();
        // Only the first resume, made while online, reaches the banner. Each pause is forwarded
        // whether or not a network exists, and destroy comes last.
        assertEquals(List.of("pause", "resume", "pause", "pause", "destroy"), calls);
    }
}
