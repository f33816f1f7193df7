/*
 * Wires a MainContentFragment to the views in its inflated layout. The constructor finds each view
 * by resource id and stores it in the fragment's field. For each clickable view it also installs a
 * debounced listener that forwards to a handler method on the fragment. The constructor runs once
 * per layout, and unbind must follow once when the views go away: it clears the fragment's view
 * fields, detaches every listener and drops the target, so a second unbind throws.
 */
package com.evvitor.vpn;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnetor.test.R;

public class MainContentFragment_ViewBinding<T extends MainContentFragment> implements Unbinder {
  /**
   * Fragment that receives the views and the clicks. The constructor sets it and unbind nulls it,
   * and unbind checks for that null to catch a repeated call.
   */
  protected T target;

  /**
   * Each private view field here is kept only so unbind can detach the listener installed on it;
   * the fragment gets its own reference through its fields.
   */
  private View viewStartVpn;

  private View viewStopVpn;

  private View viewConnectInfo;

  private View viewPopupItemGift;

  private View viewPopupItemVip;

  private View viewPopupItemVipUpgrade;

  private View viewPopupItemBigDeal;

  private View viewIcVip;

  private View viewIcMenu;

  public MainContentFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, if the id is
    // missing from the layout or the view has another type. A layout change that drops one of
    // these ids therefore fails here at bind time rather than later on use.
    target.mVpnConnectActionView = Utils.findRequiredViewAsType(source, R.id.connect_actions, "field 'mVpnConnectActionView'", TextView.class);
    target.mVpnConnectStateView = Utils.findRequiredViewAsType(source, R.id.connect_status, "field 'mVpnConnectStateView'", TextView.class);
    target.mConnectAnimView = Utils.findRequiredViewAsType(source, R.id.connect_anim, "field 'mConnectAnimView'", ImageView.class);
    // A view that is both a field and a click target is found once as a plain View and then cast
    // for the field, so the same instance carries the listener. The description names both members
    // for the error message.
    view = Utils.findRequiredView(source, R.id.btn_start_vpn, "field 'mStartVpnButton' and method 'onBtnStartVpnClick'");
    target.mStartVpnButton = Utils.castView(view, R.id.btn_start_vpn, "field 'mStartVpnButton'", ImageView.class);
    viewStartVpn = view;
    // DebouncingOnClickListener ignores further clicks until the main thread next runs its queue,
    // so a fast double tap on start calls onBtnStartVpnClick once. Its enabled flag is shared by
    // all such listeners, so taps on two bound views in the same frame also yield a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnStartVpnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_stop_vpn, "field 'mStopVpnButton' and method 'onBtnStopVpnClick'");
    target.mStopVpnButton = Utils.castView(view, R.id.btn_stop_vpn, "field 'mStopVpnButton'", ImageView.class);
    viewStopVpn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnStopVpnClick(v);
      }
    });
    target.mVpnButtonBg = Utils.findRequiredViewAsType(source, R.id.btn_vpn_bg, "field 'mVpnButtonBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.connect_info, "field 'mVpnListSelectView' and method 'onConnectInfoClick'");
    target.mVpnListSelectView = Utils.castView(view, R.id.connect_info, "field 'mVpnListSelectView'", TextView.class);
    viewConnectInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConnectInfoClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.popup_item_gift, "field 'mShareContainer' and method 'onPopupItemGiftClick'");
    target.mShareContainer = Utils.castView(view, R.id.popup_item_gift, "field 'mShareContainer'", LinearLayout.class);
    viewPopupItemGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPopupItemGiftClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.popup_item_vip, "field 'mBecomeVIPView' and method 'onPopupItemVipClick'");
    target.mBecomeVIPView = Utils.castView(view, R.id.popup_item_vip, "field 'mBecomeVIPView'", LinearLayout.class);
    viewPopupItemVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPopupItemVipClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.popup_item_vip_upgrade, "field 'mVIPUpgradeView' and method 'onPopupItemVipUpgradeClick'");
    target.mVIPUpgradeView = Utils.castView(view, R.id.popup_item_vip_upgrade, "field 'mVIPUpgradeView'", LinearLayout.class);
    viewPopupItemVipUpgrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPopupItemVipUpgradeClick(v);
      }
    });
    target.mVIPUpgradeIconView = Utils.findRequiredViewAsType(source, R.id.popup_item_vip_upgrade_icon, "field 'mVIPUpgradeIconView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.popup_item_big_deal, "field 'mVIPBigDealView' and method 'onPopupItemVipBigDealClick'");
    target.mVIPBigDealView = Utils.castView(view, R.id.popup_item_big_deal, "field 'mVIPBigDealView'", LinearLayout.class);
    viewPopupItemBigDeal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPopupItemVipBigDealClick(v);
      }
    });
    target.mBigDealTimeView = Utils.findRequiredViewAsType(source, R.id.big_deal_time, "field 'mBigDealTimeView'", TextView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.session_time, "field 'mTimeView'", TextView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.facebook_share, "field 'mShareView'", TextView.class);
    target.mGiftIcon = Utils.findRequiredViewAsType(source, R.id.gift_icon, "field 'mGiftIcon'", ImageView.class);
    // The separator is not cast, so the field accepts whatever View type the layout uses.
    target.mSeperatorView = Utils.findRequiredView(source, R.id.seperator, "field 'mSeperatorView'");
    view = Utils.findRequiredView(source, R.id.ic_vip, "field 'mVipMenuView' and method 'onIcVipClick'");
    target.mVipMenuView = Utils.castView(view, R.id.ic_vip, "field 'mVipMenuView'", ImageView.class);
    viewIcVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIcVipClick(v);
      }
    });
    target.mUpgradeToPremiumTitleView = Utils.findRequiredViewAsType(source, R.id.upgrade_to_premium_title, "field 'mUpgradeToPremiumTitleView'", TextView.class);
    target.mUpgradeToPremiumIconView = Utils.findRequiredViewAsType(source, R.id.upgrade_to_premium_icon, "field 'mUpgradeToPremiumIconView'", ImageView.class);
    target.mUpgradeToPremiumSummaryView = Utils.findRequiredViewAsType(source, R.id.upgrade_to_premium_summary, "field 'mUpgradeToPremiumSummaryView'", TextView.class);
    // The menu icon has no field on the fragment and is bound only to its click handler, so
    // viewIcMenu is the sole reference kept for unbind.
    view = Utils.findRequiredView(source, R.id.ic_menu, "method 'onIcMenuClick'");
    viewIcMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIcMenuClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails fast instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's fields lets the old view tree be collected while the fragment lives
    // on, and any read of these fields after unbind sees null.
    target.mVpnConnectActionView = null;
    target.mVpnConnectStateView = null;
    target.mConnectAnimView = null;
    target.mStartVpnButton = null;
    target.mStopVpnButton = null;
    target.mVpnButtonBg = null;
    target.mVpnListSelectView = null;
    target.mShareContainer = null;
    target.mBecomeVIPView = null;
    target.mVIPUpgradeView = null;
    target.mVIPUpgradeIconView = null;
    target.mVIPBigDealView = null;
    target.mBigDealTimeView = null;
    target.mTimeView = null;
    target.mShareView = null;
    target.mGiftIcon = null;
    target.mSeperatorView = null;
    target.mVipMenuView = null;
    target.mUpgradeToPremiumTitleView = null;
    target.mUpgradeToPremiumIconView = null;
    target.mUpgradeToPremiumSummaryView = null;

    // Each listener is an anonymous class that holds the fragment, so removing it breaks the link
    // from the view back to the fragment.
    viewStartVpn.setOnClickListener(null);
    viewStartVpn = null;
    viewStopVpn.setOnClickListener(null);
    viewStopVpn = null;
    viewConnectInfo.setOnClickListener(null);
    viewConnectInfo = null;
    viewPopupItemGift.setOnClickListener(null);
    viewPopupItemGift = null;
    viewPopupItemVip.setOnClickListener(null);
    viewPopupItemVip = null;
    viewPopupItemVipUpgrade.setOnClickListener(null);
    viewPopupItemVipUpgrade = null;
    viewPopupItemBigDeal.setOnClickListener(null);
    viewPopupItemBigDeal = null;
    viewIcVip.setOnClickListener(null);
    viewIcVip = null;
    viewIcMenu.setOnClickListener(null);
    viewIcMenu = null;

    // Cleared last, so the guard at the top trips on any later call.
    this.target = null;
  }
}
