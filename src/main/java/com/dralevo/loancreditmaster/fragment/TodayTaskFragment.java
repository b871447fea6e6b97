/*
 * Displays today's task counters and earnings read from preferences, plus one banner ad.
 * onCreateView inflates the layout, reads twelve string values with PrefHelper, binds the matching
 * views and writes each value into its view unchanged. Nothing is computed or refreshed
 * afterwards, so the screen reflects preferences as of creation. The banner is created only when
 * isNetworkAvailable reports a connection, so offline the ad container stays empty.
 */
package com.dralevo.loancreditmaster.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView1;
import com.dralevo.loancreditmaster.R;

import unnamed.PrefHelper;

public class TodayTaskFragment extends Fragment {
    View rootView;
    HomeCustomTextView clickCountView;
    HomeCustomTextView impressionCountView;
    HomeCustomTextView remainClickView;
    HomeCustomTextView remainImpressionView;
    HomeCustomTextView impressionCompleteView;
    HomeCustomTextView clickCompleteView;
    HomeCustomTextView downloadCompleteView;
    HomeCustomTextView1 impressionCoinView;
    HomeCustomTextView1 clickCoinView;
    HomeCustomTextView1 downloadCoinView;
    TextView installCountView;
    TextView remainInstallView;
    private AdView adView;
    RelativeLayout adsContainer;
    RelativeLayout rl1Layout;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_today_task,container,false);

        // Click and impression targets and their remaining counts default to "5" when unset;
        // install, completion and earning values default to "0".
        final String clickCount = PrefHelper.getString(getActivity(), PrefHelper.TASK_CLICK,"5");
        final String impressionCount = PrefHelper.getString(getActivity(), PrefHelper.TASK_IMPRESSION,"5");
        String remainClick = PrefHelper.getString(getActivity(), PrefHelper.REMAINING_CLICK,"5");
        String remainImpression = PrefHelper.getString(getActivity(), PrefHelper.REMAINING_IMPRESSION,"5");
        String installCount = PrefHelper.getString(getActivity(), PrefHelper.TASK_INSTALL,"0");
        String remainInstall = PrefHelper.getString(getActivity(), PrefHelper.REMAINING_INSTALL,"0");
        String impressionComplete = PrefHelper.getString(getActivity(), PrefHelper.COMPLETED_IMPRESSION,"0");
        String clickComplete = PrefHelper.getString(getActivity(), PrefHelper.COMPLETED_CLICK,"0");
        String downloadComplete = PrefHelper.getString(getActivity(), PrefHelper.COMPLETED_INSTALL,"0");
        String impressionCoin = PrefHelper.getString(getActivity(), PrefHelper.IMPRESSION_EARN,"0");
        String clickCoin = PrefHelper.getString(getActivity(), PrefHelper.CLICK_EARN,"0");
        String downloadCoin = PrefHelper.getString(getActivity(), PrefHelper.INSTALL_EARN,"0");

        clickCountView = (HomeCustomTextView)rootView.findViewById(R.id.lblclcik);
        impressionCountView = (HomeCustomTextView)rootView.findViewById(R.id.lblimpression);
        remainClickView = (HomeCustomTextView)rootView.findViewById(R.id.lblremainclick);
        remainImpressionView = (HomeCustomTextView)rootView.findViewById(R.id.lblremainimpression);
        impressionCompleteView = (HomeCustomTextView)rootView.findViewById(R.id.txtImressCompleteValue);
        clickCompleteView = (HomeCustomTextView)rootView.findViewById(R.id.txtClikCompleteValue);
        downloadCompleteView = (HomeCustomTextView)rootView.findViewById(R.id.txtDownCompleteValue);
        installCountView = (TextView)rootView.findViewById(R.id.lblinstall);
        remainInstallView = (TextView)rootView.findViewById(R.id.lblremaininstall);
        impressionCoinView = (HomeCustomTextView1)rootView.findViewById(R.id.txtImpresCoin);
        clickCoinView = (HomeCustomTextView1)rootView.findViewById(R.id.txtClikCoin);
        downloadCoinView = (HomeCustomTextView1)rootView.findViewById(R.id.txtDownCoin);

        rl1Layout = (RelativeLayout)rootView.findViewById(R.id.rl1);


        // Attaching even an empty listener makes this layout clickable, so taps on it are consumed
        // here and do not reach views underneath.
        rl1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The values are already strings, so the concatenation leaves them unchanged; whatever
        // text is stored is shown as is.
        clickCountView.setText(""+clickCount);
        impressionCountView.setText(""+impressionCount);
        remainClickView.setText(""+remainClick);
        remainImpressionView.setText(""+remainImpression);
        installCountView.setText(""+installCount);
        remainInstallView.setText(""+remainInstall);
        impressionCompleteView.setText(""+impressionComplete);
        clickCompleteView.setText(""+clickComplete);
        downloadCompleteView.setText(""+downloadComplete);
        impressionCoinView.setText(""+impressionCoin);
        clickCoinView.setText(""+clickCoin);
        downloadCoinView.setText(""+downloadCoin);


        adsContainer = (RelativeLayout)rootView.findViewById(R.id.rlads);
        // Without a network the AdView is never created and adView stays null.
        if(isNetworkAvailable()){
            adView = new AdView(getContext());
            adView.setAdSize(AdSize.BANNER);
            // The ad unit id comes from preferences and is empty when unset.
            adView.setAdUnitId(PrefHelper.getString(getActivity(), PrefHelper.BANNER_AD_ID,""));
            adView.setAdListener(new TodayTaskAdListener());
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adsContainer.addView(adView);

        }
        return rootView;
    }

    /**
     * True for any active network that is connected or still connecting; getActiveNetworkInfo
     * returns null when there is none, which yields false. It calls getActivity, so it needs the
     * fragment attached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Delegates to the base listener only.
     */
    class TodayTaskAdListener extends AdListener {
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }


}
