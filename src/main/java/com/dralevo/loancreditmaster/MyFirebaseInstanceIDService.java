/*
 * Sends each refreshed Firebase registration token to the server, together with the user_id and
 * unique_id saved at registration. onTokenRefresh reads the new token and hands it to
 * sendRegistrationToServer, which posts it and resends while the server answers status "9". The
 * "rendom" header of every parsed response is stored via SessionHelper.
 */
package com.dralevo.loancreditmaster;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import unnamed.CustomJsonRequest;
import unnamed.NetworkUtils;
import unnamed.PrefHelper;
import unnamed.SessionHelper;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("FirebaseIDService", "Refreshed token");

        // This can run before the user has registered; the ids then default to empty strings.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String refreshedToken) {
        // A new queue is created for every send, including each resend on status "9".
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrefHelper.getString(this, PrefHelper.USER_ID, ""));
        params.put("unique_id", PrefHelper.getString(this, PrefHelper.UNIQUE_ID, ""));
        // Prefixing with an empty string turns a null token into the text "null".
        params.put("token", "" + refreshedToken);
        CustomJsonRequest req = new CustomJsonRequest(Request.Method.POST, NetworkUtils.BASE_URL + NetworkUtils.TOKEN, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getJSONObject("data").getString("status");
                            SessionHelper.setRandom(response.getJSONObject("headers").getString("rendom"));
                            // Status "9" resends the same token with no limit; other statuses are
                            // ignored. A JSON failure is only printed, so the status is not
                            // checked.
                            if (status.equals("9")) sendRegistrationToServer(refreshedToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("FirebaseIDService", "e-->" + error.getMessage());
            }
        });
        req.setShouldCache(false);
        // Sets a 5000 ms timeout with Volley's default retry count and backoff, and no caching.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }
}
