/*
 * Drives the VPN main screen. It binds VpnStateService when created, registers as its listener,
 * and shows each state it reports in the connect button and state texts. User data is POSTed for
 * on each resume and after a share, and it sets the remaining time and the VIP offers. The server
 * list is fetched once at create into VpnState.vpnList. VpnState's static fields are the state
 * shared between the network answers and the view helpers. Each helper returns early while its
 * views are null, so answers that arrive without a view only update fields, and onCreateView
 * repaints from them.
 */
package com.evvitor.vpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.ralnetor.support.DisplayUtils;
import com.ralnetor.support.eventbus.GlobalBus;
import com.ralnetor.test.R;
import com.evvitor.vpn.connection.VpnStateService;
import com.evvitor.vpn.connection.VpnStateService.State;
import com.evvitor.vpn.connection.data.VpnInfo;
import com.evvitor.vpn.model.DeviceInfo;
import com.evvitor.vpn.model.VpnState;
import com.evvitor.vpn.model.ApiClient.ApiHelper;
import com.evvitor.vpn.model.ApiClient.VolleyManager;
import com.evvitor.vpn.model.event.OpenDrawerEvent;
import com.evvitor.vpn.model.event.ShareOnFacebookEvent;
import com.evvitor.vpn.model.event.VipChangedEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: remaining time, VIP state, the picked server and the connect button. It loads
 * the user's data and the server list, connects through VpnStateService and follows its state.
 */
public class MainContentFragment extends Fragment implements VpnStateService.VpnStateListener {

    /**
     * Request codes for onActivityResult: the system VPN consent screen and VpnListActivity. They
     * must differ so that each result reaches its own branch.
     */
    private static final int REQUEST_VPN_PERMISSION = 1;
    private static final int REQUEST_PICK_SERVER = 2;
    /**
     * The state in words and the word on the connect button, in State's order.
     */
    private static final int[] STATE_TEXTS = {R.string.main_state_disabled, R.string.main_state_connecting,
            R.string.main_state_connected, R.string.main_state_disconnecting};
    /**
     * Both arrays are indexed by State.ordinal() in showState, so each needs one entry per State
     * constant in declaration order. A State without an entry throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] ACTION_TEXTS = {R.string.main_action_connect, R.string.main_action_stop,
            R.string.main_action_disconnect, R.string.main_action_wait};

    /**
     * The views and click handlers below are bound by MainContentFragment_ViewBinding.
     */
    TextView mVpnConnectActionView;
    TextView mVpnConnectStateView;
    ImageView mConnectAnimView;
    ImageView mStartVpnButton;
    ImageView mStopVpnButton;
    ImageView mVpnButtonBg;
    TextView mVpnListSelectView;
    LinearLayout mShareContainer;
    LinearLayout mBecomeVIPView;
    LinearLayout mVIPUpgradeView;
    ImageView mVIPUpgradeIconView;
    LinearLayout mVIPBigDealView;
    TextView mBigDealTimeView;
    TextView mTimeView;
    TextView mShareView;
    ImageView mGiftIcon;
    View mSeperatorView;
    ImageView mVipMenuView;
    TextView mUpgradeToPremiumTitleView;
    ImageView mUpgradeToPremiumIconView;
    TextView mUpgradeToPremiumSummaryView;

    /**
     * Set in onCreateView and released in onDestroyView. Unbinding clears the bound views, which
     * makes the show helpers skip their work.
     */
    private Unbinder mUnbinder;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. stateChanged reads it
     * without a check; it is first called from onServiceConnected right after the assignment.
     */
    private VpnStateService mVpnService;
    /**
     * Starts DISABLED, so the start button shows before the service binds. stateChanged compares
     * against it to spot the step into CONNECTED.
     */
    private State mLastState = State.DISABLED;
    /**
     * lastInternetTime - systemTimeInMillis of the last user data; null until it came.
     */
    private Long mRemainingMillis;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mVpnService = ((VpnStateService.LocalBinder) service).getService();
            mVpnService.registerListener(MainContentFragment.this);
            // Reads the service's current state at once instead of waiting for a change, so a VPN
            // that is already running shows as connected.
            stateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mVpnService = null;
        }
    };

    /**
     * Basic data and the share answer both carry the user: VIP state and remaining time.
     */
    private final Response.Listener<JSONObject> mUserListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // An answer without a data object changes nothing. post has already checked it with
            // ApiHelper.isResponseOk.
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return;
            }
            DeviceInfo info = new Gson().fromJson(data.toString(), DeviceInfo.class);
            // selectedIndex encodes the VIP kind for refreshVipViews: -1 is not VIP, 2 is a buy1
            // or buy2 product, and 0 is any other VIP product. For example, userType VIP with
            // product buy2 gives 2, which hides the upgrade popup and shows the big deal.
            String product = info.getEffectiveProductId();
            boolean vip = TextUtils.equals(info.getUserType(), "VIP");
            if (!vip) {
                VpnState.selectedIndex = -1;
            } else if ("buy1".equals(product) || "buy2".equals(product)) {
                VpnState.selectedIndex = 2;
            } else {
                VpnState.selectedIndex = 0;
            }
            // selectedName fills the VIP summary string and is cleared for free users.
            VpnState.selectedName = vip ? product : null;
            // For example, lastInternetTime 1,000,000 and systemTimeInMillis 400,000 give 600,000
            // ms left. Both values come from the same answer, so the device clock plays no part;
            // the result is negative once the time has run out.
            mRemainingMillis = info.getLastInternetTime() - response.optLong("systemTimeInMillis");
            refreshVipViews();
            showRemainingTime();
            // A running VPN gets the check moved to the new end of its time
            if (mLastState == State.CONNECTED) {
                VPNApplication.scheduleVpnStateCheck(mRemainingMillis);
            }
        }
    };

    public static MainContentFragment newInstance() {
        return new MainContentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, until onDestroy, so onVipChanged hears events
        // even while no view exists.
        GlobalBus.BUS.register(this);
        // Bound through the activity; onDestroy unbinds with the same connection object.
        getActivity().bindService(new Intent(getActivity(), VpnStateService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
        // Fetched once per fragment. showPickedServer then replaces the fallback label with the
        // picked server's country.
        post("/api/v1/vpn/list", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                if (data != null) {
                    VpnState.vpnList = new Gson().fromJson(data.toString(),
                            new TypeToken<List<VpnInfo>>() {
                            }.getType());
                    showPickedServer();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_content, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // The offers' fixed texts and art
        mGiftIcon.setImageResource(R.mipmap.ic_gift);
        mShareView.setText(R.string.main_share_gift);
        mVIPUpgradeIconView.setImageResource(R.mipmap.ic_vip_gold);
        mBigDealTimeView.setText(R.string.main_big_deal_time);
        // Paints from the fields already known, including answers that arrived before this view
        // existed.
        showState();
        showPickedServer();
        showRemainingTime();
        refreshVipViews();
        return view;
    }

    /**
     * The user is read on each return too, so a purchase made meanwhile shows its VIP state and time.
     */
    @Override
    public void onResume() {
        super.onResume();
        post("/api/v1/user/basic/data", mUserListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalBus.BUS.unregister(this);
        // post tags every request with this fragment, so this drops all pending answers before
        // their listeners can touch a destroyed fragment.
        VolleyManager.cancelAll(this);
        if (mVpnService != null) {
            mVpnService.unregisterListener(this);
        }
        getActivity().unbindService(mServiceConnection);
    }

    /**
     * The share was posted: the server credits its reward, and the new time is shown.
     */
    public void onFacebookShared() {
        post("/api/v1/user/share", mUserListener);
    }

    public void onMonthlyPurchase() {
        startActivity(new Intent(getActivity(), SubscriptionsActivity.class));
    }

    @Subscribe
    public void onVipChanged(VipChangedEvent event) {
        refreshVipViews();
    }

    /**
     * Follows VpnStateService; each connect schedules the check for the end of the user's time.
     */
    @Override
    public void stateChanged() {
        State state = mVpnService.getState();
        // Schedules only on the step into CONNECTED and only once the remaining time is known. If
        // user data arrives later, mUserListener schedules the check instead.
        if (state == State.CONNECTED && mLastState != state && mRemainingMillis != null) {
            VPNApplication.scheduleVpnStateCheck(mRemainingMillis);
        }
        mLastState = state;
        showState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused consent, or a picker closed without a choice, leaves everything unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_VPN_PERMISSION) {
            // Consent was granted, so the connect that onBtnStartVpnClick deferred runs now.
            connectPickedServer();
        } else if (requestCode == REQUEST_PICK_SERVER) {
            showPickedServer();
            // A new pick made while connected is passed to connect at once; while disconnected, it
            // is only shown.
            if (mLastState == State.CONNECTED) {
                connectPickedServer();
            }
        }
    }

    void onBtnStartVpnClick(View view) {
        // The user allows the app's VPN once; no Intent means it is allowed already
        Intent consent = android.net.VpnService.prepare(getActivity());
        if (consent != null) {
            startActivityForResult(consent, REQUEST_VPN_PERMISSION);
        } else {
            connectPickedServer();
        }
    }

    void onBtnStopVpnClick(View view) {
        if (mVpnService != null) {
            mVpnService.disconnect();
        }
    }

    void onConnectInfoClick(View view) {
        startActivityForResult(new Intent(getActivity(), VpnListActivity.class), REQUEST_PICK_SERVER);
    }

    void onPopupItemGiftClick(View view) {
        GlobalBus.BUS.post(ShareOnFacebookEvent.create());
    }

    void onPopupItemVipClick(View view) {
        onMonthlyPurchase();
    }

    void onPopupItemVipUpgradeClick(View view) {
        onMonthlyPurchase();
    }

    void onPopupItemVipBigDealClick(View view) {
        // SubscriptionsActivity offers the buy2 product right away
        startActivity(new Intent(getActivity(), SubscriptionsActivity.class).putExtra("extra_sku_buy2", true));
    }

    void onIcVipClick(View view) {
        onMonthlyPurchase();
    }

    void onIcMenuClick(View view) {
        GlobalBus.BUS.post(OpenDrawerEvent.create());
    }

    /**
     * The server VpnState.lastIndex names by id, the recommended entry for -1; null while the list
     * does not hold it.
     */
    private VpnInfo findPickedServer() {
        // For example, lastIndex 7 finds the entry with id 7, and lastIndex -1 looks for id
        // Integer.MAX_VALUE.
        int id = VpnState.lastIndex == -1 ? Integer.MAX_VALUE : VpnState.lastIndex;
        for (VpnInfo vpn : VpnState.vpnList) {
            if (vpn.getId() == id) {
                return vpn;
            }
        }
        // Null makes connectPickedServer do nothing and makes showPickedServer fall back to the
        // recommended label.
        return null;
    }

    private void connectPickedServer() {
        VpnInfo server = findPickedServer();
        // Does nothing while the service is unbound or while the list lacks the pick.
        if (server != null && mVpnService != null) {
            mVpnService.connect(server);
        }
    }

    private void showPickedServer() {
        if (mVpnListSelectView == null) {
            return;
        }
        VpnInfo server = findPickedServer();
        // The recommended entry gets the same label as a missing pick, not its country.
        if (server == null || server.getId() == Integer.MAX_VALUE) {
            mVpnListSelectView.setText(R.string.recommended_server);
        } else {
            mVpnListSelectView.setText(server.getCountry());
        }
    }

    private void showRemainingTime() {
        if (mTimeView != null && mRemainingMillis != null) {
            mTimeView.setText(DeviceInfo.forDateTimeAvailable(mRemainingMillis));
        }
    }

    /**
     * Start shows when disconnected, stop while connecting or connected, the animation while
     * connecting.
     */
    private void showState() {
        if (mVpnConnectStateView == null) {
            return;
        }
        State state = mLastState;
        mVpnConnectStateView.setText(STATE_TEXTS[state.ordinal()]);
        mVpnConnectActionView.setText(ACTION_TEXTS[state.ordinal()]);
        // For example, CONNECTING shows the animation and the stop button and hides start.
        // DISCONNECTING hides both buttons, so no action is offered until DISABLED.
        mConnectAnimView.setVisibility(state == State.CONNECTING ? View.VISIBLE : View.GONE);
        mStartVpnButton.setVisibility(state == State.DISABLED ? View.VISIBLE : View.GONE);
        mStopVpnButton.setVisibility(state == State.CONNECTING
                || state == State.CONNECTED ? View.VISIBLE : View.GONE);
        mVpnButtonBg.setImageResource(state == State.CONNECTED
                ? R.mipmap.ic_vpn_bg_on : R.mipmap.ic_vpn_bg_off);
    }

    /**
     * Not VIP: the VIP popup and the big deal. Subscribed: the upgrade popup. Product (buy1/buy2):
     * the big deal only. The header and ic_vip follow the VIP state.
     */
    private void refreshVipViews() {
        if (mVipMenuView == null) {
            return;
        }
        // Reads the static VpnState values rather than the event, so onVipChanged simply repaints
        // whatever VpnState holds.
        boolean vip = VpnState.selectedIndex != -1;
        boolean subscribed = VpnState.selectedIndex == 0;
        int vipIcon = vip ? R.mipmap.ic_vip_gold : R.mipmap.ic_vip_grey;
        mVipMenuView.setImageResource(vipIcon);
        mUpgradeToPremiumIconView.setImageResource(vipIcon);
        mUpgradeToPremiumTitleView.setText(vip ? R.string.main_premium_title_vip : R.string.main_premium_title_free);
        mUpgradeToPremiumSummaryView.setText(vip ? getString(R.string.main_premium_summary_vip, VpnState.selectedName)
                : getString(R.string.main_premium_summary_free));
        mBecomeVIPView.setVisibility(vip ? View.GONE : View.VISIBLE);
        mVIPUpgradeView.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        mVIPBigDealView.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        // The separator shows and hides together with the big deal view.
        mSeperatorView.setVisibility(subscribed ? View.GONE : View.VISIBLE);
    }

    /**
     * POSTs {"user": device params} to the API; a successful answer goes to the listener, a
     * failed one is logged and shown.
     */
    private void post(String path, final Response.Listener<JSONObject> listener) {
        // The callbacks use the application context, which stays valid after the fragment is gone.
        final Context context = VPNApplication.getAppContext();
        JSONObject body = new JSONObject();
        try {
            // On a JSONException the body has no user field, and the request is still sent.
            body.put("user", new JSONObject(ApiHelper.buildDeviceParams(context)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiHelper.buildUrl(path), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An answer that ApiHelper rejects never reaches the listener.
                        if (ApiHelper.isResponseOk(context, response)) {
                            listener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ApiHelper.handleRequestError(context, error);
                        DisplayUtils.showToast(context, R.string.main_net_error);
                    }
                });
        // The tag lets onDestroy cancel all of this fragment's pending requests.
        request.setTag(this);
        VolleyManager.addRequest(request);
    }
}
