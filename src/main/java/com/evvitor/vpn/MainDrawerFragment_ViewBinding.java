/*
 * Binds the drawer menu's four items to click handlers on a MainDrawerFragment. No views are
 * stored on the fragment; the class keeps each item view only so unbind can detach its listener.
 * The constructor throws if any of the four ids is missing from the layout.
 */
package com.evvitor.vpn;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnetor.test.R;

public class MainDrawerFragment_ViewBinding<T extends MainDrawerFragment> implements Unbinder {
  protected T target;

  private View viewMenuVip;

  private View viewMenuShare;

  private View viewMenuFeedback;

  private View viewMenuRateUs;

  public MainDrawerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error raised when menu_vip is absent.
    view = Utils.findRequiredView(source, R.id.menu_vip, "method 'onMenuVipClick'");
    viewMenuVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuVipClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_share, "method 'onMenuShareClick'");
    viewMenuShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_feedback, "method 'onMenuFeedbackClick'");
    viewMenuFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuFeedbackClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_rate_us, "method 'onMenuRateUsClick'");
    viewMenuRateUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuRateUsClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Only the listeners need clearing here, because the fragment has no bound fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    viewMenuVip.setOnClickListener(null);
    viewMenuVip = null;
    viewMenuShare.setOnClickListener(null);
    viewMenuShare = null;
    viewMenuFeedback.setOnClickListener(null);
    viewMenuFeedback = null;
    viewMenuRateUs.setOnClickListener(null);
    viewMenuRateUs = null;

    // Nulled last, so a second unbind hits the guard above.
    this.target = null;
  }
}
