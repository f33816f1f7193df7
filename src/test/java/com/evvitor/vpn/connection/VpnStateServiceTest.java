/*
 * Tests that VpnStateService, bound through its LocalBinder as the screens bind it, ends up
 * DISABLED and shows the failure toast when the VPN builder refuses to create an interface. bind
 * registers the service for in-process binding and waits for the connection callback. The refusal
 * switch on ShadowVpnBuilder is static, so the test turns it off again in a finally block.
 */
package com.evvitor.vpn.connection;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvitor.vpn.TestUtil;
import com.evvitor.vpn.connection.VpnStateService.State;
import com.evvitor.vpn.connection.data.VpnInfo;
import com.ralnetor.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vpnhost.ShadowVpnBuilder;

@RunWith(RobolectricTestRunner.class)
public class VpnStateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Binds the service as the screens do and returns it from the LocalBinder. */
    private VpnStateService bind() {
        // Without this, bindService would have no binder to deliver.
        TestUtil.registerVpnStateService();
        VpnStateService[] bound = new VpnStateService[1];
        app.bindService(new Intent(app, VpnStateService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((VpnStateService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is delivered through the main looper, so the looper is pumped until
        // it has run.
        TestUtil.idleUntil(() -> bound[0] != null);
        return bound[0];
    }

    /**
     * A server with only its country set is enough for connect to try building the interface.
     */
    private static VpnInfo server() {
        VpnInfo info = new VpnInfo();
        info.setCountry("Japan");
        return info;
    }

    @Test
    public void noInterfaceEndsDisabledWithToast() {
        VpnStateService service = bind();
        ShadowVpnBuilder.setRefused(true);
        try {
            service.connect(server());
        } finally {
            // The switch is turned off even when connect throws, so later tests get a working
            // builder.
            ShadowVpnBuilder.setRefused(false);
        }
        // The refused interface leaves the service DISABLED, with the connect-failed message as
        // the latest toast.
        assertEquals(State.DISABLED, service.getState());
        assertEquals(app.getString(R.string.vpn_connect_failed), ShadowToast.getTextOfLatestToast());
    }
}
