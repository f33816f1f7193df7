/*
 * Sends one POST to /api/v1/log/pay per payment outcome on the app's Volley queue, with a body of
 * the device fields under "user" plus "result" and "sku".
 */
package com.evvitor.vpn.model.report;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvitor.vpn.VPNApplication;
import com.evvitor.vpn.model.ApiClient.ApiHelper;
import com.evvitor.vpn.model.ApiClient.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports payment outcomes to the server. Nothing waits for the answer; a failure is only logged.
 */
public class LogUploader {

    public static void uploadPayResult(String result, String sku) {
        final Context context = VPNApplication.getAppContext();
        JSONObject body = new JSONObject();
        try {
            body.put("user", new JSONObject(ApiHelper.buildDeviceParams(context)));
            body.put("result", result);
            body.put("sku", sku);
        } catch (JSONException e) {
            // On a JSONException the request is still sent with whatever keys were already put.
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                ApiHelper.buildUrl("/api/v1/log/pay"), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The boolean is discarded; the call serves only to log a refusal.
                        ApiHelper.isResponseOk(context, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ApiHelper.handleRequestError(context, error);
                    }
                });
        // The tag lets VolleyManager.cancelAll("uploadPayResult") drop uploads still pending.
        request.setTag("uploadPayResult");
        // VolleyManager.init must have run, or there is no queue to add to.
        VolleyManager.addRequest(request);
    }
}
