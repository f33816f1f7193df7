/*
 * Connects FeedbackActivity's fields and handlers to the views in a given source view. All four
 * checkboxes route every check change to onCheckboxCheckedChanged. The submit and back buttons go
 * through debouncing click listeners to onSubmitClicked and onIcBackClicked. The views that carry
 * listeners are kept in fields so that unbind can detach those listeners. unbind then nulls the
 * activity's view fields and the target, and a second unbind throws.
 */
package com.evvitor.vpn;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnetor.test.R;

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  /**
   * Becomes null after unbind; that null is what makes a second unbind throw.
   */
  protected T target;

  /**
   * This and the following view fields are kept only so unbind can remove their listeners.
   */
  private View connectionFailedView;

  private View connectionUnstableView;

  private View paymentIssueView;

  private View otherProblemView;

  private View submitView;

  private View backView;

  public FeedbackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing from the layout; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.can_not_connect_the_vpn, "field 'mConnectionFailed' and method 'onCheckboxCheckedChanged'");
    // Checks that the found view really is a CheckBox before assigning it to the activity field.
    target.mConnectionFailed = Utils.castView(view, R.id.can_not_connect_the_vpn, "field 'mConnectionFailed'", CheckBox.class);
    connectionFailedView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
      ) {
        // isChecked is ignored because the target method takes no arguments, so it runs on both
        // check and uncheck.
        target.onCheckboxCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.vpn_connection_unstable, "field 'mConnectionUnstable' and method 'onCheckboxCheckedChanged'");
    target.mConnectionUnstable = Utils.castView(view, R.id.vpn_connection_unstable, "field 'mConnectionUnstable'", CheckBox.class);
    connectionUnstableView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
      ) {
        target.onCheckboxCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.can_not_pay_for_vip, "field 'mPaymentIssue' and method 'onCheckboxCheckedChanged'");
    target.mPaymentIssue = Utils.castView(view, R.id.can_not_pay_for_vip, "field 'mPaymentIssue'", CheckBox.class);
    paymentIssueView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
      ) {
        target.onCheckboxCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.others, "field 'mOtherProblem' and method 'onCheckboxCheckedChanged'");
    target.mOtherProblem = Utils.castView(view, R.id.others, "field 'mOtherProblem'", CheckBox.class);
    otherProblemView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
      ) {
        target.onCheckboxCheckedChanged();
      }
    });
    // These four views get no listeners, so no view reference is kept for unbind.
    target.mFeedbackTextTitle = Utils.findRequiredViewAsType(source, R.id.feedback_question_title, "field 'mFeedbackTextTitle'", TextView.class);
    target.mFeedbackText = Utils.findRequiredViewAsType(source, R.id.feedback_question, "field 'mFeedbackText'", EditText.class);
    target.mFeedbackEmailTitle = Utils.findRequiredViewAsType(source, R.id.feedback_email_title, "field 'mFeedbackEmailTitle'", TextView.class);
    target.mFeedbackEmail = Utils.findRequiredViewAsType(source, R.id.feedback_email, "field 'mFeedbackEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onSubmitClicked'");
    submitView = view;
    // The debouncing listener ignores a click that comes right after one has just been handled, so
    // a quick double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmitClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_back, "method 'onIcBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onIcBackClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of touching views that have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mConnectionFailed = null;
    target.mConnectionUnstable = null;
    target.mPaymentIssue = null;
    target.mOtherProblem = null;
    target.mFeedbackTextTitle = null;
    target.mFeedbackText = null;
    target.mFeedbackEmailTitle = null;
    target.mFeedbackEmail = null;

    ((CompoundButton) connectionFailedView).setOnCheckedChangeListener(null);
    connectionFailedView = null;
    ((CompoundButton) connectionUnstableView).setOnCheckedChangeListener(null);
    connectionUnstableView = null;
    ((CompoundButton) paymentIssueView).setOnCheckedChangeListener(null);
    paymentIssueView = null;
    ((CompoundButton) otherProblemView).setOnCheckedChangeListener(null);
    otherProblemView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    backView.setOnClickListener(null);
    backView = null;

    // Clearing the target marks these bindings as released.
    this.target = null;
  }
}
