/*
 * Connects a SubscriptionsActivity to its layout. It fills the activity's title, its restore
 * button and, for each of four plans, an icon container, a button and a price text. It routes
 * clicks from the restore button, the four plan frames, the billing frame and the back icon to the
 * activity's handlers. unbind clears those fields, detaches all seven listeners and then the
 * target, and throws if it runs twice.
 */
package com.evvitor.vpn;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnetor.test.R;

public class SubscriptionsActivity_ViewBinding<T extends SubscriptionsActivity> implements Unbinder {
  protected T target;

  private View viewAlreadyVip;

  private View viewSubscribeFrame1;

  private View viewSubscribeFrame2;

  private View viewSubscribeFrame3;

  private View viewSubscribeFrame4;

  private View viewInAppBillingFrame;

  private View viewIcBack;

  public SubscriptionsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.subscription_title, "field 'mTitle'", TextView.class);
    // The restore button is found once and serves as both the mRecoverBtn field and the click
    // target for onRestoreVIPClicked.
    view = Utils.findRequiredView(source, R.id.already_vip, "field 'mRecoverBtn' and method 'onRestoreVIPClicked'");
    target.mRecoverBtn = Utils.castView(view, R.id.already_vip, "field 'mRecoverBtn'", TextView.class);
    viewAlreadyVip = view;
    // Debounced like every listener here: repeated taps before the main thread loops again produce
    // a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRestoreVIPClicked(v);
      }
    });
    // These twelve plan views are only stored; nothing in this class listens to them.
    target.mPlan1Icon = Utils.findRequiredViewAsType(source, R.id.ic_sub_1, "field 'mPlan1Icon'", LinearLayout.class);
    target.mPlan2Icon = Utils.findRequiredViewAsType(source, R.id.ic_sub_2, "field 'mPlan2Icon'", LinearLayout.class);
    target.mPlan3Icon = Utils.findRequiredViewAsType(source, R.id.ic_sub_3, "field 'mPlan3Icon'", LinearLayout.class);
    target.mPlan4Icon = Utils.findRequiredViewAsType(source, R.id.ic_sub_4, "field 'mPlan4Icon'", LinearLayout.class);
    target.mPlan1Btn = Utils.findRequiredViewAsType(source, R.id.btn_sub_1, "field 'mPlan1Btn'", TextView.class);
    target.mPlan2Btn = Utils.findRequiredViewAsType(source, R.id.btn_sub_2, "field 'mPlan2Btn'", TextView.class);
    target.mPlan3Btn = Utils.findRequiredViewAsType(source, R.id.btn_sub_3, "field 'mPlan3Btn'", TextView.class);
    target.mPlan4Btn = Utils.findRequiredViewAsType(source, R.id.btn_sub_4, "field 'mPlan4Btn'", TextView.class);
    target.mPlan1Text = Utils.findRequiredViewAsType(source, R.id.price_1, "field 'mPlan1Text'", TextView.class);
    target.mPlan2Text = Utils.findRequiredViewAsType(source, R.id.price_2, "field 'mPlan2Text'", TextView.class);
    target.mPlan3Text = Utils.findRequiredViewAsType(source, R.id.price_3, "field 'mPlan3Text'", TextView.class);
    target.mPlan4Text = Utils.findRequiredViewAsType(source, R.id.price_4, "field 'mPlan4Text'", TextView.class);
    // All four plan frames call the same onSubscribeClicked, so the handler receives the frame as
    // v and must tell the plans apart by it, for example by comparing v.getId() with
    // fl_subscribe_frame_1 to 4.
    view = Utils.findRequiredView(source, R.id.fl_subscribe_frame_1, "method 'onSubscribeClicked'");
    viewSubscribeFrame1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_subscribe_frame_2, "method 'onSubscribeClicked'");
    viewSubscribeFrame2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_subscribe_frame_3, "method 'onSubscribeClicked'");
    viewSubscribeFrame3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_subscribe_frame_4, "method 'onSubscribeClicked'");
    viewSubscribeFrame4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClicked(v);
      }
    });
    // The billing frame has its own handler, separate from the four plan frames.
    view = Utils.findRequiredView(source, R.id.fl_in_app_billing_frame, "method 'onInAppBillingClick'");
    viewInAppBillingFrame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInAppBillingClick(v);
      }
    });
    // The back icon has no field; viewIcBack is kept only so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.ic_back, "method 'onIcBackClick'");
    viewIcBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIcBackClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fourteen view fields releases the activity's hold on the old view tree, and
    // reads after unbind see null.
    target.mTitle = null;
    target.mRecoverBtn = null;
    target.mPlan1Icon = null;
    target.mPlan2Icon = null;
    target.mPlan3Icon = null;
    target.mPlan4Icon = null;
    target.mPlan1Btn = null;
    target.mPlan2Btn = null;
    target.mPlan3Btn = null;
    target.mPlan4Btn = null;
    target.mPlan1Text = null;
    target.mPlan2Text = null;
    target.mPlan3Text = null;
    target.mPlan4Text = null;

    // Detaching each listener removes the views' captured reference to the activity.
    viewAlreadyVip.setOnClickListener(null);
    viewAlreadyVip = null;
    viewSubscribeFrame1.setOnClickListener(null);
    viewSubscribeFrame1 = null;
    viewSubscribeFrame2.setOnClickListener(null);
    viewSubscribeFrame2 = null;
    viewSubscribeFrame3.setOnClickListener(null);
    viewSubscribeFrame3 = null;
    viewSubscribeFrame4.setOnClickListener(null);
    viewSubscribeFrame4 = null;
    viewInAppBillingFrame.setOnClickListener(null);
    viewInAppBillingFrame = null;
    viewIcBack.setOnClickListener(null);
    viewIcBack = null;

    // Cleared last, so a second unbind fails at the guard.
    this.target = null;
  }
}
