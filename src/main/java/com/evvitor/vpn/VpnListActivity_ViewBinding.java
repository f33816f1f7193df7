/*
 * Connects VpnListActivity to its layout. The constructor assigns the list field and wires the VIP
 * bar and the close icon to the activity's click handlers, and unbind undoes all of it.
 * DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap does not
 * open two subscription screens.
 */
package com.evvitor.vpn;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnetor.test.R;

public class VpnListActivity_ViewBinding<T extends VpnListActivity> implements Unbinder {
  protected T target;

  private View vipBar;

  private View closeIcon;

  public VpnListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The findRequired helpers throw if an id is missing, so the layout must contain all three
    // views.
    target.mVpnListView = Utils.findRequiredViewAsType(source, R.id.vpn_list, "field 'mVpnListView'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.vip_bar, "method 'onVipBarClick'");
    vipBar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVipBarClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_close, "method 'onCloseClick'");
    closeIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here, because target is set to null at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVpnListView = null;

    vipBar.setOnClickListener(null);
    vipBar = null;
    closeIcon.setOnClickListener(null);
    closeIcon = null;

    this.target = null;
  }
}
