package com.evvitor.vpn.connection;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ralnetor.support.DisplayUtils;
import com.ralnetor.support.IoUtils;
import com.ralnetor.test.R;
import com.evvitor.vpn.connection.data.VpnInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the VPN interface of the app. Components in this process bind it and get the LocalBinder;
 * only the platform's own bind (SERVICE_INTERFACE) gets the VpnService binder.
 */
public class VpnStateService extends VpnService {

    private static final String TAG = VpnStateService.class.getSimpleName();

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /**
     * Told on the main thread after each state change; read the new state with getState().
     */
    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile State mState = State.DISABLED;
    /**
     * The established interface; null while no VPN is up.
     */
    private ParcelFileDescriptor mInterface;

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public void onRevoke() {
        disconnect();
    }

    @Override
    public void onDestroy() {
        closeInterface();
        super.onDestroy();
    }

    public State getState() {
        return mState;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Builds the VPN interface for the server and establishes it; an interface already up is
     * closed first. No interface (the user's consent missing or revoked) ends DISABLED with a toast.
     */
    public void connect(VpnInfo info) {
        closeInterface();
        setState(State.CONNECTING);
        ParcelFileDescriptor descriptor = null;
        try {
            // The tunnel's own address, a route for all IPv4 traffic and a DNS server; the
            // session label names the server's country in the system's VPN dialogs.
            descriptor = new Builder()
                    .setSession(info.getCountry())
                    .addAddress(InetAddress.getByName(getString(R.string.vpn_interface_address)), 32)
                    .addRoute(InetAddress.getByName(getString(R.string.vpn_route_all)), 0)
                    .addDnsServer(InetAddress.getByName(getString(R.string.vpn_dns_server)))
                    .establish();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "VPN interface not established", e);
        }
        if (descriptor == null) {
            setState(State.DISABLED);
            DisplayUtils.showToast(this, R.string.vpn_connect_failed);
            return;
        }
        mInterface = descriptor;
        // Started as well as bound, so the VPN stays up when the screens unbind.
        startService(new Intent(this, VpnStateService.class));
        setState(State.CONNECTED);
    }

    public void disconnect() {
        if (mInterface != null) {
            setState(State.DISCONNECTING);
            closeInterface();
            stopSelf();
        }
        setState(State.DISABLED);
    }

    private void closeInterface() {
        IoUtils.closeQuietly(mInterface);
        mInterface = null;
    }

    private void setState(State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VpnStateListener listener : mListeners) {
                    listener.stateChanged();
                }
            }
        });
    }
}
