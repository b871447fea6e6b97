/*
 * Collects a mobile number and an amount and posts a redeem request. The mobile field is prefilled
 * from stored preferences, and tapping the button validates both fields. redeem then builds the
 * form from the stored ids plus the typed values and sends it through CustomJsonRequest. Each
 * answer's rendom header is stored as the token for the next request. The status field then
 * decides between returning to Home, resending, or showing the server's message.
 */
package com.dralevo.loancreditmaster.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomEditText;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView1;
import com.dralevo.loancreditmaster.R;
import com.dralevo.loancreditmaster.SlideMenuActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import unnamed.CustomJsonRequest;
import unnamed.NetworkUtils;
import unnamed.PrefHelper;
import unnamed.SessionHelper;

public class RechargeFragment extends Fragment {
    View rootView;
    HomeCustomEditText mobileInput, amountInput;
    HomeCustomTextView1 redeemButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        mobileInput = (HomeCustomEditText) rootView.findViewById(R.id.txtmobile);
        amountInput = (HomeCustomEditText) rootView.findViewById(R.id.txtamount);
        redeemButton = (HomeCustomTextView1) rootView.findViewById(R.id.btnredeem);
        // Prefilled with the stored mobile number, or left empty when none is stored.
        mobileInput.setText(PrefHelper.getString(getActivity(), PrefHelper.MOBILE, ""));
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first empty field, so with both blank only
                // the mobile field shows an error. Whitespace alone counts as empty.
                if (mobileInput.getText().toString().trim().equals("")) {
                    mobileInput.setError("Please Enter Mobile No");
                    mobileInput.requestFocus();
                } else if (amountInput.getText().toString().trim().equals("")) {
                    amountInput.setError("Please Enter Amount");
                    amountInput.requestFocus();
                } else {
                    redeem();
                }
            }
        });
        return rootView;
    }

    /**
     * Creates a new request queue on every call, including each resend on status 9.
     */
    private void redeem() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url = NetworkUtils.BASE_URL + NetworkUtils.REDEEM;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrefHelper.getString(getActivity(), PrefHelper.USER_ID, ""));
        params.put("unique_id", PrefHelper.getString(getActivity(), PrefHelper.UNIQUE_ID, ""));
        params.put("imei", PrefHelper.getString(getActivity(), PrefHelper.IMEI, ""));
        // The "" + turns a null ANDROID_ID into the text "null".
        params.put("imei1", "" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("app_id", PrefHelper.getString(getActivity(), PrefHelper.APP_ID, ""));
        // Mobile and amount are sent trimmed, as they were validated; the amount goes out as typed
        // text, with no numeric check here.
        params.put("mobile", mobileInput.getText().toString().trim());
        params.put("amount", amountInput.getText().toString().trim());
        CustomJsonRequest req = new CustomJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    String status = data.getString("status");
                    // The token is stored before the status is read, so a resend on status 9
                    // already carries the fresh token. A missing header or data field throws
                    // JSONException, which is only printed, so no toast or navigation follows.
                    SessionHelper.setRandom(response.getJSONObject("headers").getString("rendom"));
                    // Status is compared as text: "1" succeeds, "9" resends, and any other value
                    // shows the server's message.
                    if (status.equals("1")) {
                        Toast.makeText(getActivity(), data.getString("message"), Toast.LENGTH_LONG).show();
                        // On success the shared title is rewritten and this screen is replaced by
                        // a new HomeFragment that slides in from the right.
                        SlideMenuActivity.titleView.setText("Home");
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        ft.replace(R.id.content_frame, new HomeFragment(), "Home");
                        ft.commit();
                    } else if (status.equals("9")) {
                        // Repeats the whole request with the current field values;
                        // CustomJsonRequest now sends the token stored above.
                        redeem();
                    } else {
                        Toast.makeText(getActivity(), data.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP errors and bodies that are not a JSON object, which become a
                // ParseError, all end here.
                Toast.makeText(getActivity(), "Try Again...", Toast.LENGTH_SHORT).show();
            }
        });
        // Caching is off, so each redeem reaches the server.
        req.setShouldCache(false);
        // Worked timeouts: the first attempt waits 5000 ms. With Volley's default of one retry and
        // a backoff multiplier of 1, the retry waits 5000 + 5000 × 1 = 10000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }
}
