/*
 * Shows the server list held in the shared VpnState and lets the user pick a server. onCreate
 * binds the views and builds the list, and onResume rebuilds it once after VpnState.connected is
 * raised, then clears that flag. refreshVpnList splits the servers into VIP and free groups and,
 * based on VpnState.selectedIndex, passes them to addVipFirst or addFreeFirst, which inflate one
 * row per server into the LinearLayout. Tapping a selectable row stores that server's id in
 * VpnState.lastIndex, sets RESULT_OK and closes the screen, so the caller reads the choice from
 * VpnState rather than from a result Intent.
 */
package com.evvitor.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.ralnetor.test.R;
import com.evvitor.vpn.connection.data.VpnInfo;
import com.evvitor.vpn.model.VpnState;
import com.evvitor.vpn.model.image.CountryFlagLoader;

import fraudect.sdk.global.FDSdk;

import java.util.ArrayList;
import java.util.List;

public class VpnListActivity extends AppCompatActivity {

    /**
     * Every row and the divider are added to this container. ButterKnife.bind fills it in
     * onCreate, so it is null before that call.
     */
    @BindView(R.id.vpn_list) LinearLayout mVpnListView;

    @OnClick(R.id.ic_close) void onCloseClick(View view) {
        finish();
    }

    /**
     * Opens the subscription screen and logs an analytics event, while this list screen stays open
     * underneath.
     */
    @OnClick(R.id.vip_bar) void onVipBarClick(View view) {
        startActivity(new Intent(this, SubscriptionsActivity.class));
        FlurryAgent.onEvent("Upgrade-location-bottom");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_list);
        // Binding must happen before refreshVpnList, which uses mVpnListView.
        ButterKnife.bind(this);
        refreshVpnList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FDSdk is started with the root view on each resume and stopped in onPause, so its start
        // and stop calls stay paired with the time the screen is visible.
        FDSdk.getInstance().onStart(this, findViewById(R.id.root_layout));
        if (VpnState.connected) {
            // The flag is cleared before the rebuild so that one connection event causes only one
            // refresh. Later resumes skip the rebuild until VpnState.connected is set again.
            VpnState.connected = false;
            refreshVpnList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FDSdk.getInstance().onStop();
    }

    private void refreshVpnList() {
        // Clearing first stops a rebuild from appending duplicate rows. With a null or empty list,
        // the screen is left empty.
        mVpnListView.removeAllViews();
        List<VpnInfo> vpnList = VpnState.vpnList;
        if (vpnList == null || vpnList.isEmpty()) {
            return;
        }
        List<VpnInfo> vipList = new ArrayList<>();
        List<VpnInfo> freeList = new ArrayList<>();
        for (VpnInfo vpn : vpnList) {
            // TextUtils.equals accepts null, so a server with no connect type goes into the free
            // group. Each group keeps the order of VpnState.vpnList.
            if (TextUtils.equals(VpnInfo.CONNECT_TYPE_VIP, vpn.getConnectType())) {
                vipList.add(vpn);
            } else {
                freeList.add(vpn);
            }
        }

        // A selected index of 0 or 2 lists VIP servers first. Any other value, for example 1,
        // lists free servers first, puts a divider between the groups and shows the recommended
        // entry.
        if (VpnState.selectedIndex == 0 || VpnState.selectedIndex == 2) {
            addVipFirst(vipList, freeList);
        } else {
            addFreeFirst(vipList, freeList);
        }
    }

    /**
     * Adds the VIP rows and then the free rows, with no divider. In this order the recommended
     * entry (id Integer.MAX_VALUE) is left out and every VIP row can be selected.
     */
    private void addVipFirst(List<VpnInfo> vipList, List<VpnInfo> freeList) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (VpnInfo vip : vipList) {
            // Passing the parent with attachToRoot false lets the row's layout params resolve
            // against the list, while the row itself is added explicitly further down.
            View vpnItem = inflater.inflate(R.layout.vpn_list_item, mVpnListView, false);
            ImageView vpnIcon = ButterKnife.findById(vpnItem, R.id.icon_vpn);
            TextView vpnName = ButterKnife.findById(vpnItem, R.id.vpn_name);
            ImageView vipIcon = ButterKnife.findById(vpnItem, R.id.icon_vip);
            ImageView signalIcon = ButterKnife.findById(vpnItem, R.id.icon_signal);

            String iconUrl = vip.getIconUrl();
            // A null or empty URL falls back to the blank flag instead of calling the loader.
            if (!TextUtils.isEmpty(iconUrl)) {
                CountryFlagLoader flagLoader = CountryFlagLoader.getInstance(getApplicationContext());
                flagLoader.loadFlag(iconUrl, flagLoader.createImageViewListener(vpnIcon));
            } else {
                vpnIcon.setImageResource(R.mipmap.ic_country_blank);
            }
            vpnName.setText(vip.getCountry());
            vipIcon.setImageResource(R.mipmap.icon_vip_small);
            // getSignal is used directly as an array index, so it must lie within SIGNAL_ICONS or
            // this line throws ArrayIndexOutOfBoundsException.
            signalIcon.setImageResource(VpnInfo.SIGNAL_ICONS[vip.getSignal()]);
            // The tag carries the server to the click listener, which reads it back from the
            // clicked view instead of capturing the loop variable.
            vpnItem.setTag(vip);
            vpnItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VpnInfo vpn = (VpnInfo) view.getTag();
                    // The server's id, not its position in the list, is what gets stored in
                    // lastIndex.
                    VpnState.lastIndex = vpn.getId();
                    // RESULT_OK carries no data, because the choice travels through the shared
                    // VpnState.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            mVpnListView.addView(vpnItem);
        }
        for (VpnInfo free : freeList) {
            // The recommended-server entry is not listed in this order
            if (free.getId() == Integer.MAX_VALUE) {
                continue;
            }
            View vpnItem = inflater.inflate(R.layout.vpn_list_item, mVpnListView, false);
            ImageView vpnIcon = ButterKnife.findById(vpnItem, R.id.icon_vpn);
            TextView vpnName = ButterKnife.findById(vpnItem, R.id.vpn_name);
            ImageView vipIcon = ButterKnife.findById(vpnItem, R.id.icon_vip);
            ImageView signalIcon = ButterKnife.findById(vpnItem, R.id.icon_signal);

            String iconUrl = free.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                CountryFlagLoader flagLoader = CountryFlagLoader.getInstance(getApplicationContext());
                flagLoader.loadFlag(iconUrl, flagLoader.createImageViewListener(vpnIcon));
            } else {
                vpnIcon.setImageResource(R.mipmap.ic_country_blank);
            }
            vpnName.setText(free.getCountry());
            vipIcon.setImageResource(R.mipmap.icon_free);
            signalIcon.setImageResource(VpnInfo.SIGNAL_ICONS[free.getSignal()]);
            vpnItem.setTag(free);
            // Servers with signal level 4 cannot be selected
            if (free.getSignal() != VpnInfo.SIGNAL_FULL) {
                vpnItem.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        VpnInfo vpn = (VpnInfo) v.getTag();
                        VpnState.lastIndex = vpn.getId();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
            mVpnListView.addView(vpnItem);
        }
    }

    /**
     * Adds the free rows, then a divider, then the VIP rows using a separate VIP layout. In this
     * order the recommended entry appears with a star icon and a fixed label. The VIP rows get
     * neither a tag nor a click listener, so none of them can be chosen from this screen.
     */
    private void addFreeFirst(List<VpnInfo> vipList, List<VpnInfo> freeList) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (VpnInfo free : freeList) {
            View vpnItem = inflater.inflate(R.layout.vpn_list_item, mVpnListView, false);
            ImageView vpnIcon = ButterKnife.findById(vpnItem, R.id.icon_vpn);
            TextView vpnName = ButterKnife.findById(vpnItem, R.id.vpn_name);
            ImageView vipIcon = ButterKnife.findById(vpnItem, R.id.icon_vip);
            ImageView signalIcon = ButterKnife.findById(vpnItem, R.id.icon_signal);

            // The entry with id Integer.MAX_VALUE stands for the recommended server, so its
            // country and flag URL are not used.
            if (free.getId() == Integer.MAX_VALUE) {
                vpnIcon.setImageResource(R.mipmap.icon_xing);
                vpnName.setText(getString(R.string.recommended_server));
            } else {
                String iconUrl = free.getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    CountryFlagLoader flagLoader = CountryFlagLoader.getInstance(getApplicationContext());
                    flagLoader.loadFlag(iconUrl, flagLoader.createImageViewListener(vpnIcon));
                } else {
                    vpnIcon.setImageResource(R.mipmap.ic_country_blank);
                }
                vpnName.setText(free.getCountry());
            }
            vipIcon.setImageResource(R.mipmap.icon_free);
            signalIcon.setImageResource(VpnInfo.SIGNAL_ICONS[free.getSignal()]);
            vpnItem.setTag(free);
            // Same rule as in addVipFirst: a free row at SIGNAL_FULL is shown but cannot be
            // clicked.
            if (free.getSignal() != VpnInfo.SIGNAL_FULL) {
                vpnItem.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        VpnInfo vpn = (VpnInfo) v.getTag();
                        VpnState.lastIndex = vpn.getId();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
            mVpnListView.addView(vpnItem);
        }

        // The divider is added even when vipList is empty, in which case it ends the list.
        View divider = inflater.inflate(R.layout.vpn_list_item_divider, mVpnListView, false);
        mVpnListView.addView(divider);

        for (VpnInfo vip : vipList) {
            View vpnItem = inflater.inflate(R.layout.vpn_list_item_vip, mVpnListView, false);
            ImageView vpnIcon = ButterKnife.findById(vpnItem, R.id.icon_vpn);
            TextView vpnName = ButterKnife.findById(vpnItem, R.id.vpn_name);
            ImageView vipIcon = ButterKnife.findById(vpnItem, R.id.icon_vip);
            ImageView signalIcon = ButterKnife.findById(vpnItem, R.id.icon_signal);

            String iconUrl = vip.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                CountryFlagLoader flagLoader = CountryFlagLoader.getInstance(getApplicationContext());
                flagLoader.loadFlag(iconUrl, flagLoader.createImageViewListener(vpnIcon));
            } else {
                vpnIcon.setImageResource(R.mipmap.ic_country_blank);
            }
            vpnName.setText(vip.getCountry());
            vipIcon.setImageResource(R.mipmap.icon_vip_small);
            // The same index bound on getSignal applies here.
            signalIcon.setImageResource(VpnInfo.SIGNAL_ICONS[vip.getSignal()]);
            mVpnListView.addView(vpnItem);
        }
    }
}
