/*
 * Tests how VpnListActivity orders, labels and makes clickable the rows of the server list. setUp
 * first clears VpnState and registers a fresh device user. It then posts the device parameters to
 * /api/v1/vpn/list through VolleyManager and pumps the main looper until the answer comes. The
 * "data" array is parsed into VpnState.vpnList, which the activity reads when it is set up. The
 * helpers find rows by the text of their vpn_name view, and each test checks the rows, the flags,
 * or the result the activity returns.
 */
package com.evvitor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvitor.vpn.connection.data.VpnInfo;
import com.evvitor.vpn.model.ApiClient.ApiHelper;
import com.evvitor.vpn.model.ApiClient.VolleyManager;
import com.evvitor.vpn.model.VpnState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnetor.test.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The server list from the API stand-in, as VpnListActivity orders and offers it. */
@RunWith(RobolectricTestRunner.class)
public class VpnListActivityTest {
    /**
     * Shared server, kept so a test can count how often a path was requested.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Clears any selection left by an earlier test, since selectedIndex changes the row order.
        VpnState.reset();
        server = ApiServer.shared();
        TestUtil.newUser();
        JSONObject body = new JSONObject().put("user",
                new JSONObject(ApiHelper.buildDeviceParams(RuntimeEnvironment.getApplication())));
        // A one-slot array lets the response lambda store the answer; no error listener is given.
        JSONObject[] answer = new JSONObject[1];
        VolleyManager.addRequest(new JsonObjectRequest(Request.Method.POST, ApiHelper.buildUrl("/api/v1/vpn/list"),
                body, response -> answer[0] = response, null));
        // Volley answers on other threads and delivers on the main looper, so the looper is pumped
        // until the answer is set.
        TestUtil.idleUntil(() -> answer[0] != null);
        // The anonymous TypeToken subclass carries the generic List<VpnInfo> type to Gson.
        VpnState.vpnList = new Gson().fromJson(answer[0].getJSONArray("data").toString(),
                new TypeToken<List<VpnInfo>>() { }.getType());
    }

    /**
     * A row with no vpn_name view is recorded as "-", like the row between Canada and United
     * States in the free-first list.
     */
    private static List<String> names(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.vpn_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.vpn_name);
            names.add(name == null ? "-" : name.getText().toString());
        }
        return names;
    }

    /**
     * Takes the first row with that name; for an absent name, indexOf gives -1 and getChildAt
     * returns null.
     */
    private static View row(Activity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.vpn_list);
        return list.getChildAt(names(activity).indexOf(name));
    }

    /**
     * Reads the ImageView's private mResource field, the last resource id set on it; the flag test
     * treats 0 as an image loaded from a URL having replaced it.
     */
    private static int iconResource(Activity activity, String name) {
        return ReflectionHelpers.getField(row(activity, name).findViewById(R.id.icon_vpn), "mResource");
    }

    @Test
    public void freeFirstShowsRecommendedAndPicksFreeRows() {
        Activity activity = Robolectric.setupActivity(VpnListActivity.class);
        String recommended = activity.getString(R.string.recommended_server);
        // With selectedIndex left at -1 by reset(), the recommended row comes first, then the free
        // servers, a "-" row, and the VIP ones.
        assertEquals(Arrays.asList(recommended, "Germany", "Singapore", "United Kingdom", "Canada", "-",
                "United States", "Japan"), names(activity));
        assertEquals(R.mipmap.icon_xing, iconResource(activity, recommended));
        assertFalse(row(activity, "United Kingdom").hasOnClickListeners());
        assertFalse(row(activity, "United States").hasOnClickListeners());
        // A flag comes from its URL; a row without one keeps the blank flag.
        TestUtil.idleUntil(() -> iconResource(activity, "Singapore") == 0);
        assertTrue(server.requestCount("/flags/sg.png") > 0);
        assertEquals(R.mipmap.ic_country_blank, iconResource(activity, "Canada"));

        row(activity, "Germany").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Germany is the second row, yet lastIndex is 3, so the stored index is not the row
        // position.
        assertEquals(3, (int) VpnState.lastIndex);
    }

    @Test
    public void vipFirstHidesRecommendedAndPicksVipRows() {
        // A selected index of 0 switches to VIP-first order with no recommended row and no "-"
        // row.
        VpnState.selectedIndex = 0;
        Activity activity = Robolectric.setupActivity(VpnListActivity.class);
        assertEquals(Arrays.asList("United States", "Japan", "Germany", "Singapore", "United Kingdom", "Canada"),
                names(activity));
        assertFalse(row(activity, "United Kingdom").hasOnClickListeners());

        row(activity, "Japan").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, (int) VpnState.lastIndex);
    }

    @Test
    public void vipBarOpensSubscriptionsAndCloseFinishesWithoutPick() {
        Activity activity = Robolectric.setupActivity(VpnListActivity.class);
        activity.findViewById(R.id.vip_bar).performClick();
        assertEquals(SubscriptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Lets the main looper run the work queued by the click before the close button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ic_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Closing without a pick leaves the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
