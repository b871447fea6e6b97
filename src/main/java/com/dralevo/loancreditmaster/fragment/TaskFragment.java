/*
 * Runs a timed task screen: two banner ads load into fixed containers while a countdown read from
 * preferences ticks down a seconds label. When the countdown finishes, and only if the device
 * reports a connection, submitTask posts the user's ids and a task marker to the server through
 * Volley. A successful response navigates to a fresh HomeFragment; a failure only shows a retry
 * toast. The timer is kept in a field so onDestroyView can cancel it.
 */
package com.dralevo.loancreditmaster.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView1;
import com.dralevo.loancreditmaster.R;

import java.util.HashMap;
import java.util.Map;

import android.support.v4.app.FragmentTransaction;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import unnamed.PrefHelper;
import unnamed.NetworkUtils;

public class TaskFragment extends Fragment {
    View rootView;
    RelativeLayout topAdContainer;
    private AdView topAdView;
    private AdView bottomAdView;
    RelativeLayout bottomAdContainer;
    HomeCustomTextView1 countLabel;
    CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task,container,false);
        topAdContainer = (RelativeLayout)rootView.findViewById(R.id.rltopad);
        bottomAdContainer = (RelativeLayout)rootView.findViewById(R.id.rlbottamad);
        countLabel = (HomeCustomTextView1)rootView.findViewById(R.id.lblcount);

        // Each banner is created in code, sized as a standard banner, given an ad unit id stored
        // in preferences (empty when unset), then loaded and attached to its container.
        topAdView = new AdView(getContext());
        topAdView.setAdSize(AdSize.BANNER);
        topAdView.setAdUnitId(PrefHelper.getString(getContext(),PrefHelper.BANNER2_AD_ID,""));
        topAdView.setAdListener(new TaskAdListener());
        AdRequest adRequest = new AdRequest.Builder().build();
        topAdView.loadAd(adRequest);
        topAdContainer.addView(topAdView);

        // The bottom banner repeats the top setup with its own preference key and its own request.
        bottomAdView = new AdView(getContext());
        bottomAdView.setAdSize(AdSize.BANNER);
        bottomAdView.setAdUnitId(PrefHelper.getString(getContext(),PrefHelper.BANNER3_AD_ID,""));
        bottomAdView.setAdListener(new TaskAdListener());
        AdRequest bottomAdRequest = new AdRequest.Builder().build();
        bottomAdView.loadAd(bottomAdRequest);
        bottomAdContainer.addView(bottomAdView);

        // Duration in milliseconds; with the default 0 the timer finishes at once, so the task can
        // be submitted with no wait.
        int interval = PrefHelper.getInt(getContext(),PrefHelper.TIMER1,0);
        countDownTimer = new CountDownTimer(interval, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds and truncates: 4500 ms remaining displays
                // 4.
                countLabel.setText(""+millisUntilFinished / 1000);
            }

            public void onFinish() {
                // Submission happens only while connected; otherwise nothing is retried and the
                // user just sees a toast.
                if(NetworkUtils.isConnected(getContext())) {
                    submitTask();
                }
                else{
                    Toast.makeText(getContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops pending ticks and onFinish, which would otherwise write to countLabel
        // and start a request after the view is destroyed.
        countDownTimer.cancel();
    }

    /**
     * Calls through to the base listener and adds no behaviour; each banner gets its own instance.
     */
    class TaskAdListener extends AdListener {
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

    private void submitTask(){
        // A new request queue is made per submission and stopped in both callbacks, so its worker
        // threads end once the single request settles.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url = NetworkUtils.BASE_URL+NetworkUtils.TASK_SUBMIT;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        // The response can arrive after the fragment is detached, when getContext
                        // and getFragmentManager may return null; returning here skips the toast
                        // and navigation.
                        if (!isAdded()) return;
                        Toast.makeText(getContext(),"Your Task Complete",Toast.LENGTH_SHORT).show();
                        // Replaces the main content frame with a new home screen, sliding it in
                        // from the right, and adds the transaction to the back stack so Back
                        // returns to this screen.
                        HomeFragment homeFragment = new HomeFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.replace(R.id.content_frame, homeFragment,"Task");
                        // commitAllowingStateLoss avoids the exception a plain commit throws once
                        // the activity has saved its state, at the cost of the transaction
                        // possibly being lost on restore.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        // Errors, including timeouts after retries, only produce a toast; the task
                        // is not resent.
                        if (isAdded())
                            Toast.makeText(getContext(),"Try Again...",Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {

                // Sent as a form-encoded POST body; any missing preference goes out as an empty
                // string, and the task field is always "1".
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefHelper.getString(getContext(),PrefHelper.USER_ID,""));
                params.put("unique_id", PrefHelper.getString(getContext(),PrefHelper.UNIQUE_ID,""));
                params.put("task", "1");
                params.put("referral", PrefHelper.getString(getContext(),PrefHelper.REFERRAL,""));

                return params;
            }

        };
        // Disables response caching for this request.
        stringRequest.setShouldCache(false);
        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

}
