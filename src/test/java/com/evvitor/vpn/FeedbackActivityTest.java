/*
 * Drives the feedback form through Robolectric against the local ApiServer. Each test gets a new
 * user and a started FeedbackActivity, fills the form through submit and clicks submit. It then
 * checks three outcomes: what the server stored for that user, which toast or dialog appeared, and
 * whether the activity finished. One test points the api.base.url system property at a closed
 * port, and the @After hook repeats ApiServer.shared() after every test.
 */
package com.evvitor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import apiserver.ApiServer;
import com.google.gson.JsonObject;
import com.ralnetor.test.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The feedback form against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Id of this test's user, used to look up the feedback the server stored for exactly that
     * user.
     */
    private String imei;
    private FeedbackActivity activity;

    @Before
    public void setUp() {
        ApiServer.shared();
        // The user is created before the activity is set up, so the activity is built after that
        // user exists.
        imei = TestUtil.newUser();
        activity = Robolectric.setupActivity(FeedbackActivity.class);
    }

    @After
    public void pointBackAtStandIn() {
        ApiServer.shared();
    }

    /**
     * The question is always "slow at night", so tests vary only the email. The click starts the
     * submit path, and callers wait or idle afterwards for anything it posts.
     */
    private void submit(String email) {
        ((EditText) activity.findViewById(R.id.feedback_question)).setText("slow at night");
        ((EditText) activity.findViewById(R.id.feedback_email)).setText(email);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void checkedBoxesReachServerAsTypeCodeThenToastAndFinish() {
        ((CheckBox) activity.findViewById(R.id.vpn_connection_unstable)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.others)).setChecked(true);
        submit("me@example.org");
        // Submitting finishes asynchronously, so the test waits for the activity to finish before
        // reading the server's copy.
        TestUtil.idleUntil(activity::isFinishing);
        JsonObject stored = ApiServer.shared().lastFeedback(imei);
        // "101" is the type code the test expects from these two checked boxes, with every other
        // box left unchecked.
        assertEquals("101", stored.get("type").getAsString());
        assertEquals("slow at night", stored.get("content").getAsString());
        assertEquals("me@example.org", stored.get("email").getAsString());
        assertEquals(activity.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void focusStylesTheFieldAndABoxChangeEndsItAndHidesTheKeyboard() {
        EditText question = activity.findViewById(R.id.feedback_question);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        question.requestFocus();
        // The keyboard is shown first, so the later box change has something to hide.
        imm.showSoftInput(question, 0);
        // While focused, the question uses the focus colour and its hint is cleared to an empty
        // string.
        assertEquals(activity.getColor(R.color.feedback_text_focus), question.getCurrentTextColor());
        assertEquals("", question.getHint().toString());
        ((CheckBox) activity.findViewById(R.id.can_not_pay_for_vip)).setChecked(true);
        // Checking any box ends the question's focus, hides the keyboard and restores the
        // unfocused colour and the hint.
        assertFalse(question.hasFocus());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(activity.getColor(R.color.feedback_text_unfocus), question.getCurrentTextColor());
        assertEquals(activity.getString(R.string.i_have_a_question), question.getHint().toString());
    }

    @Test
    public void emptyEmailWarnsAndSendsNothing() {
        // An empty email must stop the request before it is sent.
        submit("");
        // The latest dialog is the warning, not the submit progress (a ProgressDialog is an AlertDialog too).
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.feedback_empty_warning), shadowOf(dialog).getMessage().toString());
        // The form stays open so the user can add an email.
        assertFalse(activity.isFinishing());
        // Lets ButterKnife's click debouncer enable clicks again for the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // lastFeedback returns null when the server holds no feedback for the user.
        assertNull(ApiServer.shared().lastFeedback(imei));
    }

    @Test
    public void unreachableServerKeepsTheForm() throws Exception {
        // Port 0 binds any free port. Closing the socket when the try block ends leaves a port
        // where nothing listens, so the request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        submit("me@example.org");
        String error = activity.getString(R.string.feedback_submit_error);
        // Failure shows up only as the error toast, so the test waits for that text rather than
        // for a state change.
        TestUtil.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The entered email survives the failure, so the user can retry without retyping.
        assertEquals("me@example.org", ((EditText) activity.findViewById(R.id.feedback_email)).getText().toString());
        // The request went to the closed port, so the local server has nothing for this user.
        assertNull(ApiServer.shared().lastFeedback(imei));
    }
}
