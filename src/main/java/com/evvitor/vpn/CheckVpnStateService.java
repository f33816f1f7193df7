/*
 * Checks on a worker thread whether the device's allowed internet time has run out, and if so
 * disconnects the VPN. Each intent posts the device parameters, wrapped under "user", to the
 * server through the shared Volley queue. On an OK reply the "data" object is parsed into a
 * DeviceInfo, and its last internet time is compared with the server's own timestamp. When that
 * time has been reached, the code calls disconnect directly if VpnStateService is already bound,
 * or binds to it first, in which case the connection callback calls disconnect. The vpnService
 * field is shared by the bind callbacks, the response handler and onDestroy.
 */
package com.evvitor.vpn;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.evvitor.vpn.connection.VpnStateService;
import com.evvitor.vpn.model.DeviceInfo;
import com.evvitor.vpn.model.ApiClient.ApiHelper;
import com.evvitor.vpn.model.ApiClient.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVpnStateService extends IntentService {

    /**
     * Set when the bind to VpnStateService completes and cleared when that service drops; non-null
     * means disconnect can be called at once without binding again.
     */
    private VpnStateService vpnService;

    private final ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works if VpnStateService hands back its LocalBinder from onBind, which
            // requires it to run in this process.
            CheckVpnStateService.this.vpnService = ((VpnStateService.LocalBinder) service).getService();
            // The only bind in this class is made to cut the VPN, so disconnect runs as soon as
            // the service is reached.
            CheckVpnStateService.this.vpnService.disconnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CheckVpnStateService.this.vpnService = null;
        }
    };

    public CheckVpnStateService() {
        // IntentService uses this name for its worker thread.
        super("CheckVpnStateService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while a service reference is held; after onServiceDisconnected the field is
        // null and no unbind is attempted.
        if (vpnService != null) {
            getApplicationContext().unbindService(vpnConnection);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JSONObject params = new JSONObject(ApiHelper.buildDeviceParams(getApplicationContext()));
        JSONObject obj = new JSONObject();
        try {
            obj.put("user", params);
        } catch (JSONException e) {
            // If the put fails, the stack trace is printed and the request still goes out with
            // whatever obj holds.
            e.printStackTrace();
        }
        String url = ApiHelper.buildUrl("/openfinvpnweb/api/v1/user/basic/data");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ApiHelper.isResponseOk(getApplicationContext(), response)) {
                            Context context = CheckVpnStateService.this.getApplicationContext();
                            // The server's clock is used rather than the device's, and optLong
                            // yields 0 when the field is missing. Example: a last internet time of
                            // 1000 against a timestamp of 1500 gives -500, which is <= 0, so the
                            // VPN is cut.
                            long currentTimestamp = response.optLong("systemTimeInMillis");
                            JSONObject dataObject = response.optJSONObject("data");
                            Gson gson = new Gson();
                            DeviceInfo deviceInfo = gson.fromJson(dataObject.toString(), DeviceInfo.class);

                            // Disconnect once the last allowed internet time has passed
                            if (deviceInfo.getLastInternetTime() - currentTimestamp <= 0) {
                                // With BIND_AUTO_CREATE the service is created if it isn't
                                // running; the actual disconnect then happens in
                                // onServiceConnected.
                                if (vpnService == null) {
                                    context.bindService(new Intent(context, VpnStateService.class),
                                            vpnConnection, Context.BIND_AUTO_CREATE);
                                } else {
                                    vpnService.disconnect();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and server errors are dropped, with no retry, so the VPN state is
                    // left as it is.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        // The tag lets the Volley queue cancel this request by name.
        request.setTag("doUploadBasicInfo");
        VolleyManager.addRequest(request);
    }
}
