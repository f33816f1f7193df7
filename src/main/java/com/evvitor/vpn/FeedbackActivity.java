/*
 * Shows a feedback form with four problem checkboxes, a free-text question and an email field, and
 * posts the result to the server. Submitting requires a non-empty email. The checked boxes are
 * folded into one decimal type code and sent with the device parameters, the text and the email. A
 * non-cancelable progress dialog covers the request and is hidden on every outcome; only a success
 * reply closes the screen. Focus listeners swap colors and hints on the two text fields, and any
 * checkbox change clears their focus and hides the keyboard. FDSdk is started in onStart and
 * stopped in onStop.
 */
package com.evvitor.vpn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralnetor.support.DisplayUtils;
import com.ralnetor.test.R;
import com.evvitor.vpn.model.ApiClient.ApiHelper;
import com.evvitor.vpn.model.ApiClient.VolleyManager;

import fraudect.sdk.global.FDSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    @BindView(R.id.can_not_connect_the_vpn)
    CheckBox mConnectionFailed;
    @BindView(R.id.vpn_connection_unstable)
    CheckBox mConnectionUnstable;
    @BindView(R.id.can_not_pay_for_vip)
    CheckBox mPaymentIssue;
    @BindView(R.id.others)
    CheckBox mOtherProblem;

    @BindView(R.id.feedback_question_title)
    TextView mFeedbackTextTitle;
    @BindView(R.id.feedback_question)
    EditText mFeedbackText;

    @BindView(R.id.feedback_email_title)
    TextView mFeedbackEmailTitle;
    @BindView(R.id.feedback_email)
    EditText mFeedbackEmail;

    /**
     * Null whenever no dialog is showing; showProgress and hideProgress use that to avoid stacking
     * or reusing dialogs.
     */
    private ProgressDialog progressDialog;

    /**
     * The caller has already checked that the email is non-empty; content may be an empty string.
     */
    private void submitFeedback(boolean canNotConnect, boolean vpnUnstable, boolean canNotPay, boolean others,
                                String content, String emailAddress) {
        showProgress();

        JSONObject params = new JSONObject(ApiHelper.buildDeviceParams(VPNApplication.getAppContext()));
        JSONObject obj = new JSONObject();
        try {
            obj.put("user", params);
            // Each checked problem sets one decimal digit of the type code
            int type = 0;
            if (canNotConnect) {
                type += 1000;
            }
            if (vpnUnstable) {
                type += 100;
            }
            if (canNotPay) {
                type += 10;
            }
            if (others) {
                type += 1;
            }
            // Sent as a string. For example, "can't connect" plus "can't pay" gives 1000 + 10 =
            // "1010", none checked gives "0", and leading zeros are lost, so the last two boxes
            // alone give "11".
            obj.put("type", "" + type);
            obj.put("content", content);
            obj.put("email", emailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiHelper.buildUrl("/api/v1/user/feedback");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Every branch hides the progress dialog; it was created non-cancelable,
                        // so otherwise the user couldn't dismiss it.
                        if (ApiHelper.isResponseOk(VPNApplication.getAppContext(), response)) {
                            // Only a "data" value of true counts as success; a missing value
                            // defaults to false and shows the error toast.
                            boolean success = response.optBoolean("data", false);
                            if (success) {
                                hideProgress();
                                DisplayUtils.showToast(FeedbackActivity.this, R.string.feedback_submit_success);
                                // The screen closes only on success, so after any failure the form
                                // keeps its input for another try.
                                FeedbackActivity.this.finish();
                            } else {
                                hideProgress();
                                DisplayUtils.showToast(FeedbackActivity.this, R.string.feedback_submit_error);
                            }
                        } else {
                            hideProgress();
                            DisplayUtils.showToast(FeedbackActivity.this, R.string.feedback_submit_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ApiHelper.handleRequestError(VPNApplication.getAppContext(), error);
                        hideProgress();
                        DisplayUtils.showToast(FeedbackActivity.this, R.string.feedback_submit_error);
                    }
                });

        request.setTag("submitFeedback");
        VolleyManager.addRequest(request);
    }

    /**
     * Must run after setContentView, because binding looks the views up in the content view.
     */
    private void bindViews() {
        ButterKnife.bind(this);
        mFeedbackText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mFeedbackTextTitle.setTextColor(getResources().getColor(R.color.feedback_text_title_focus));
                    mFeedbackText.setTextColor(getResources().getColor(R.color.feedback_text_focus));
                    // The hint is cleared while the field has focus and restored from its string
                    // resource when focus leaves.
                    mFeedbackText.setHint("");
                } else {
                    mFeedbackTextTitle.setTextColor(getResources().getColor(R.color.feedback_text_title_unfocus));
                    mFeedbackText.setTextColor(getResources().getColor(R.color.feedback_text_unfocus));
                    mFeedbackText.setHint(R.string.i_have_a_question);
                }
            }
        });

        mFeedbackEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mFeedbackEmailTitle.setTextColor(getResources().getColor(R.color.feedback_text_title_focus));
                    mFeedbackEmail.setTextColor(getResources().getColor(R.color.feedback_text_focus));
                    mFeedbackEmail.setHint("");
                } else {
                    mFeedbackEmailTitle.setTextColor(getResources().getColor(R.color.feedback_text_title_unfocus));
                    mFeedbackEmail.setTextColor(getResources().getColor(R.color.feedback_text_unfocus));
                    mFeedbackEmail.setHint(R.string.email_address);
                }
            }
        });
    }

    public void showProgress() {
        if (progressDialog == null) {
            // indeterminate is true and cancelable is false, so back presses can't close it; the
            // null check keeps a second submit from opening a second dialog.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.feedback_submit), true, false);
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Reset to null so the next showProgress creates a fresh dialog.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Fires for any of the four boxes, on both checking and unchecking.
     */
    @OnCheckedChanged({R.id.can_not_connect_the_vpn, R.id.vpn_connection_unstable, R.id.can_not_pay_for_vip, R.id.others})
    void onCheckboxCheckedChanged() {
        // Clearing focus triggers the focus listeners above, which switch both fields back to
        // their unfocused colors and hints.
        mFeedbackText.clearFocus();
        mFeedbackEmail.clearFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both fields share one window, so hiding the keyboard for either token closes it,
        // whichever field had opened it.
        imm.hideSoftInputFromWindow(mFeedbackText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mFeedbackEmail.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        bindViews();
    }

    @OnClick(R.id.ic_back)
    void onIcBackClicked(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the onStop call below, so FDSdk runs only while this screen is started; it
        // is given the root layout view.
        FDSdk.getInstance().onStart(this, findViewById(R.id.root_layout));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FDSdk.getInstance().onStop();
    }

    @OnClick(R.id.btn_submit)
    void onSubmitClicked(View v) {

        // Only the email is required; the question text and the checkboxes may all be empty.
        if (mFeedbackEmail.getText() == null || mFeedbackEmail.getText().toString().equals("")) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.feedback_empty_warning)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        boolean canNotConnect = mConnectionFailed.isChecked();
        boolean vpnUnstable = mConnectionUnstable.isChecked();
        boolean canNotPay = mPaymentIssue.isChecked();
        boolean others = mOtherProblem.isChecked();
        String content = mFeedbackText.getText().toString();
        String email = mFeedbackEmail.getText().toString();

        submitFeedback(canNotConnect, vpnUnstable, canNotPay, others, content, email);
    }
}
