/*
 * Runs the home screen of the task-and-reward app: it shows the user's name, referral code and
 * balance, handles share buttons, and turns the "start" label into one of several task flows
 * chosen by a task number kept in PrefHelper. Click tasks (2) and install tasks (3) show an
 * interstitial ad; the ad listener then either starts a Timer that reports a click or sets the
 * static pending flags that onResume later checks against a count of launcher apps. Every server
 * call goes through one Volley RequestQueue whose HTTPS connections use a socket factory built
 * from a bundled certificate and a custom host name verifier. Server replies carry a status ("1"
 * success, "9" send the same request again) and a "rendom" header value handed to SessionHelper.
 * fetchTaskStatus saves decrypted task counts, timers and the current task number, then calls
 * fetchBalance, which puts the decrypted total in the balance label.
 */
package com.dralevo.loancreditmaster.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sdsmdg.tastytoast.TastyToast;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView1;
import com.dralevo.loancreditmaster.MCrypt;
import com.dralevo.loancreditmaster.R;
import com.dralevo.loancreditmaster.SlideMenuActivity;
import com.dralevo.loancreditmaster.TaskActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.FragmentTransaction;
import com.android.volley.NetworkError;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import unnamed.CustomJsonRequest;
import unnamed.NetworkUtils;
import unnamed.PrefHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import unnamed.SessionHelper;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class HomeFragment extends Fragment {

    /**
     * Set true when the user leaves the app from an install-task ad, and cleared once onResume has
     * reported the outcome; static, so it outlives a recreated fragment.
     */
    public static volatile boolean taskPending;
    /**
     * Result of the latest launcher-count comparison in onResume: true when more launcher
     * activities exist now than in the saved APP_COUNT baseline.
     */
    public static volatile boolean installPending;
    RelativeLayout adsLayout;
    ImageView whatsappButton, facebookButton, moreButton;
    RelativeLayout topLayout;
    /**
     * HurlStack whose connections get the pinned socket factory and host name verifier; it is
     * passed to the queue so every request in this fragment uses it.
     */
    HurlStack httpStack;
    /**
     * Created in onCreateView and stopped in onDestroyView; all five request methods add to it, so
     * none may be called before the view exists.
     */
    RequestQueue requestQueue;
    public static int  pendingRequests;
    /**
     * Decrypts the string fields of the task-status and balance replies before they are parsed or
     * shown.
     */
    MCrypt cipher;
    /**
     * Holds the pending click report for a click task; onAdClosed cancels it, so it fires only if
     * the ad stays open for the full timerInterval.
     */
    Timer timer;
    /**
     * Delay in milliseconds before a click task is reported; read from PrefHelper.TIMER (60000 if
     * unset) and refreshed by each task-status reply.
     */
    int timerInterval;
    HomeCustomTextView nameLabel, referralLabel, redeemLabel, copyLabel, startLabel;
    HomeCustomTextView1 balanceLabel;
    /**
     * Task number as used by the start label: 0 means today's tasks are done, 1 opens
     * TaskActivity, 2 is a click task, 3 is an install task; starts at 1 until a click or a
     * task-status reply sets it.
     */
    int taskType = 1;
    /**
     * Read once in onCreateView and put into every share message, so a code changed later shows up
     * only after the view is rebuilt.
     */
    String referralCode = "";
    View rootView;
    private AdView adView;
    String interstitialAdUnitId;
    InterstitialAd interstitialAd;
    CountDownTimer countDownTimer=null;

    /**
     * Either judges an install task or refreshes the task status. For task 3 it counts launcher
     * activities and compares them with the baseline from onCreateView; combined with taskPending
     * this decides whether to report success ("1"), report rejection ("0") or only show a toast.
     * Any other task type fetches the task status when a network is available.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (taskType == 3) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List pkgAppsList = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
            Log.e("package", pkgAppsList.size() + "size");
            // The current count is saved before the comparison so the check reads both values from
            // the same store; e.g. baseline 40 and 41 launcher activities now means one new app.
            PrefHelper.setInt(getActivity(), PrefHelper.CURRENT_APP_COUNT, pkgAppsList.size());
            // a higher launcher app count than the saved one means an app was installed
            if (PrefHelper.getInt(getActivity(), PrefHelper.APP_COUNT, 0) < PrefHelper.getInt(getActivity(), PrefHelper.CURRENT_APP_COUNT, 0)) {
                installPending = true;
            } else {
                installPending = false;
            }
            // if an install was detected, check whether an install task is pending
            if (installPending) {
                if (taskPending) {
                    // task is pending, so submit it to the server for the earning
                    if (NetworkUtils.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), "App install Done", Toast.LENGTH_LONG).show();
                        // The baseline moves up to the new count only after a successful report,
                        // so the same install cannot be counted on a later resume.
                        PrefHelper.setInt(getActivity(), PrefHelper.APP_COUNT, pkgAppsList.size());
                        taskPending=false;
                        submitTaskResult("1");
                        installPending=false;
                    } else {
                        // Offline: taskPending stays true and the baseline is unchanged, so the
                        // next resume with a network repeats the check and can still report the
                        // install.
                        Toast.makeText(getActivity(), "Fail,Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // an app was installed but no task is pending
                    Toast.makeText(getActivity(), "Not Valid Try Again", Toast.LENGTH_LONG).show();
                }
            } else {
                // Here the launcher count did not rise, so a pending install task counts as not
                // done.
                if (taskPending) {
                    // task is pending but nothing was installed, so it is submitted as rejected
                    taskPending=false;
                    installPending=false;
                    Toast.makeText(getActivity(), "Your Task Rejected", Toast.LENGTH_LONG).show();
                    // Flags are cleared before the call so a second resume cannot send a second
                    // rejection.
                    submitTaskResult("0");
                }
            }
        } else {
            // Task types other than 3 refresh task status and balance on every resume.
            if (NetworkUtils.isConnected(getActivity()))
                fetchTaskStatus();
            else
                Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeFragment() {
    }

    /**
     * Binds the labels and buttons, builds the HTTPS-backed request queue, may add a banner ad,
     * records the launcher-app baseline for install tasks, starts the version check and attaches
     * every click handler. The queue must exist before checkForUpdate runs at the end.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        nameLabel = (HomeCustomTextView) rootView.findViewById(R.id.lblname);
        referralLabel = (HomeCustomTextView) rootView.findViewById(R.id.lblreferal);
        redeemLabel = (HomeCustomTextView) rootView.findViewById(R.id.lblredeem);
        copyLabel = (HomeCustomTextView) rootView.findViewById(R.id.lblcopy);
        startLabel = (HomeCustomTextView) rootView.findViewById(R.id.lblstart);
        balanceLabel = (HomeCustomTextView1) rootView.findViewById(R.id.lblbalance);
        whatsappButton = (ImageView) rootView.findViewById(R.id.imgwhats);
        facebookButton = (ImageView) rootView.findViewById(R.id.imgfb);
        moreButton = (ImageView) rootView.findViewById(R.id.imgmore);
        // Name and referral code come from PrefHelper with "" as default, so a missing value shows
        // as an empty name or "Referal- " with nothing after it.
        String name = PrefHelper.getString(getActivity(), PrefHelper.USER_NAME, "");
        referralCode = PrefHelper.getString(getActivity(), PrefHelper.REFERRAL_CODE, "");
        nameLabel.setText(name);
        referralLabel.setText("Referal- " + referralCode);
        cipher = new MCrypt(getActivity());
        // Each connection is cast to HttpsURLConnection, then given the pinned socket factory and
        // the fixed-name verifier built below.
        httpStack = new HurlStack() {
            @Override
            public HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);

                // If building the socket factory throws, the error is printed and the connection
                // is returned with its default SSL settings.
                try {
                    httpsURLConnection.setSSLSocketFactory(createSslSocketFactory());
                    httpsURLConnection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        requestQueue = Volley.newRequestQueue(getActivity(),httpStack);

        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl1);
        // An empty listener still makes the layout clickable, so taps on it are consumed here and
        // not passed on.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.rlads);
        // Generate an Instance of admob
        if (isNetworkAvailable()) {
            // The banner is added only when a network is available at view creation; otherwise the
            // ads layout stays empty until the view is rebuilt.
            adView = new AdView(getContext());
            adView.setAdSize(AdSize.BANNER);
            // The banner ad unit id comes from PrefHelper; an empty default is used if none is
            // stored.
            adView.setAdUnitId(PrefHelper.getString(getActivity(), PrefHelper.BANNER_AD_ID, ""));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adsLayout.addView(adView);
        }
        // 60000 ms is the fallback click-task delay until a task-status reply stores a real TIMER
        // value.
        timerInterval = PrefHelper.getInt(getActivity(), PrefHelper.TIMER, 60000);

        // The number of launcher activities at this point becomes the APP_COUNT baseline that
        // onResume compares against during install tasks.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packageList = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
        PrefHelper.setInt(getActivity(), PrefHelper.APP_COUNT, packageList.size());


        startLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task number is read again at click time, since a task-status reply may have
                // changed it after the view was built.
                taskType = PrefHelper.getInt(getContext(), PrefHelper.CURRENT_TASK, 1);


                // Only task 1 opens its own screen; tasks 2, 3 and 0 show a toast and load an
                // interstitial, whose listener decides what counts for the task.
                if (taskType == 1) {
                    Intent i = new Intent(getActivity(), TaskActivity.class);
                    startActivity(i);
                } else if (taskType == 2) {
                    TastyToast.makeText(getActivity(), "This Task For Click", TastyToast.LENGTH_LONG, TastyToast.INFO);
                    loadInterstitialAd();

                } else if (taskType == 3) {
                    TastyToast.makeText(getActivity(), "This Task For Install", TastyToast.LENGTH_LONG, TastyToast.INFO);
                    loadInterstitialAd();
                } else if (taskType == 0) {
                    TastyToast.makeText(getActivity(), "Your Today Task Completed", TastyToast.LENGTH_LONG, TastyToast.INFO);
                    loadInterstitialAd();
                }
            }
        });
        // The version check is sent only when NetworkUtils reports a connection; it is not
        // repeated until the view is recreated.
        if (NetworkUtils.isConnected(getActivity()))
            checkForUpdate();

        redeemLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared title view in SlideMenuActivity is updated by hand because the
                // fragment swap does not change it.
                SlideMenuActivity.titleView.setText("Redeem");
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                RechargeFragment rechargeFragment = new RechargeFragment();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                // Replaces whatever is in content_frame with the redeem screen under the tag
                // "redeem"; the transaction is not added to the back stack.
                ft.replace(R.id.content_frame, rechargeFragment, "redeem");
                ft.commit();
            }
        });
        copyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same share text is built in four handlers, so any wording change must be
                // made in each copy.
                String repCode = referralCode;
                String packageName = getActivity().getPackageName();
                String shareUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                String value = "Earn Real E - Money...Try this amazing app which gives great rewards and referral amount everyday.\n" +
                        "Download app and join our team and my referral code is " + repCode + "\n" +
                        "\n Download app \n" +
                        "\n" + shareUrl;
                // Puts the full share message, not just the code, on the clipboard under the label
                // "code".
                ClipboardManager myCp = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("code", value);
                myCp.setPrimaryClip(myClip);
                Toast.makeText(getActivity(), "Referal Link Copy", Toast.LENGTH_LONG).show();
            }
        });


        whatsappButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  String repCode = referralCode;
                                                  String packageName = getActivity().getPackageName();
                                                  String shareUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                                                  String value =
                                                          "Earn Real E - Money...Try this amazing app which gives great rewards and referral amount everyday.\n" +
                                                                  "Download app and join our team and my referral code is " + repCode + "\n" +
                                                                  "\n Download app \n" +
                                                                  "\n" + shareUrl;
                                                  Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                                  sendIntent.setType("text/plain");
                                                  // Setting a package sends the text to that one app;
                                                  // if it is not installed, startActivity throws
                                                  // ActivityNotFoundException, caught below.
                                                  sendIntent.setPackage("com.whatsapp");
                                                  sendIntent.putExtra(Intent.EXTRA_TEXT, value);
                                                  try {
                                                      startActivity(sendIntent);
                                                  } catch (ActivityNotFoundException ex) {
                                                      Toast.makeText(getActivity(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                                                  }
                                              }
                                          }
        );
        facebookButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  String repCode = referralCode;
                                                  String packageName = getActivity().getPackageName();
                                                  String shareUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                                                  String value =
                                                          "Earn Real E - Money...Try this amazing app which gives great rewards and referral amount everyday.\n" +
                                                                  "Download app and join our team and my referral code is " + repCode + "\n" +
                                                                  "\n Download app \n" +
                                                                  "\n" + shareUrl;
                                                  Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                                  sendIntent.setType("text/plain");
                                                  // Same as the handler above but targeting a
                                                  // different messaging package, with its own
                                                  // not-installed toast.
                                                  sendIntent.setPackage("com.facebook.orca");
                                                  sendIntent.putExtra(Intent.EXTRA_TEXT, value);
                                                  try {
                                                      startActivity(sendIntent);
                                                  } catch (ActivityNotFoundException ex) {
                                                      Toast.makeText(getActivity(), "FACEBOOK have not been installed.", Toast.LENGTH_SHORT).show();
                                                  }
                                              }
                                          }
        );
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String repCode = referralCode;
                String packageName = getActivity().getPackageName();
                String shareUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                String value =
                        "Earn Real E - Money...Try this amazing app which gives great rewards and referral amount everyday.\n" +
                                "Download app and join our team and my referral code is " + repCode + "\n" +
                                "\n Download app \n" +
                                "\n" + shareUrl;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Loan Credit Master");
                sendIntent.putExtra(Intent.EXTRA_TEXT, value);
                // A chooser lets the user pick any app that accepts plain text, with a fixed
                // subject extra.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts dispatch when the view goes; onCreateView builds a new queue
        // the next time.
        requestQueue.stop();
    }

    // for checking internet connectivity
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True while connecting as well as when connected; false when there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Posts the installed versionName to the version-check endpoint. Status "0" opens the update
     * dialog, "1" does nothing, and "9" sends the check again with no limit on repeats. Network
     * errors are ignored, and a missing package name only prints the stack trace.
     */
    private void checkForUpdate() {
        String versionName = "";

        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            String url = NetworkUtils.BASE_URL + NetworkUtils.VERSION_CHECK;

            Map<String, String> params = new HashMap();
            // The version is sent as a string; an empty versionName is sent as "".
            params.put("version", versionName + "");
            CustomJsonRequest req = new CustomJsonRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String status = response.getJSONObject("data").getString("status");
                                String rendom = response.getJSONObject("headers").getString("rendom");
                                // The rendom value is handed to SessionHelper before the status is
                                // checked, so it is updated even when status "9" causes a resend.
                                SessionHelper.setRandom(rendom);
                                if (status.equals("1")) {
                                } else if (status.equals("0")) {
                                    showUpdateDialog();
                                } else if (status.equals("9")) {
                                    checkForUpdate();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            req.setShouldCache(false);
            // 5000 ms initial timeout with Volley's default retry count and backoff multiplier;
            // every request in this fragment uses the same policy.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that can be closed only with its two buttons; "Update" opens the store
     * listing for this package through a market: URI.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.logo);
        builder.setTitle("New Update Available");
        builder.setMessage("Download the latest update you will get latest feature, improvements and bug fixes of Loan Credit Master App.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back presses and outside taps do not close it.
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Builds a new interstitial on each call, loads it and shows it as soon as it loads. The
     * listener's other callbacks carry the task logic: leaving the app from the ad starts a click
     * report or marks an install as pending, and closing the ad cancels a click timer not yet
     * fired.
     */
    public void loadInterstitialAd() {
        interstitialAdUnitId = PrefHelper.getString(getActivity(), PrefHelper.INTERSTITIAL_AD_ID, "");
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The listener reads taskType when each callback fires, not when the ad was requested, so
        // a task-status reply in between changes the behaviour.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("admob","adfail"+i);
            }

            @Override
            public void onAdClosed() {
                Log.i("admob","adclose");
                // Both branches cancel the timer for every type except 0; e.g. with a 60000 ms
                // interval, closing the ad after 30 s stops the click report.
                if (taskType == 2) {
                    if (timer != null) {
                        timer.cancel();
                    }
                } else if (taskType == 0) {

                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("admob","adleft");
                super.onAdLeftApplication();
                // For a click task the report is sent only after timerInterval milliseconds, and
                // only if the ad has not been closed by then.
                if (taskType == 2) {
                    // A new Timer replaces the field each time; onAdClosed cancels only the one
                    // the field holds at that moment.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("admob","fun_call");
                            // The TimerTask runs on the Timer's own thread, so the offline toast
                            // is posted to the UI thread with runOnUiThread.
                            if (NetworkUtils.isConnected(getActivity())) submitClickTask();
                            else getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(),"Fail,Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }, timerInterval);
                } else if (taskType == 3) {
                    // Marks the install task as started; onResume later compares launcher counts
                    // to decide whether an app was installed.
                    taskPending = true;
                    installPending = false;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown right from onAdLoaded; isLoaded guards the show call.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                Log.i("admob","adload");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("admob","adimpression");

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i("admob","adclick");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("admob","adopen");
            }
        });
    }

    /**
     * Reports an install task (task "3") with dump "1" for done or "0" for rejected, along with
     * the stored user, device and app ids. On status "1" a completed install also gets a toast, a
     * 2 s vibration and a sound, and both outcomes refresh the task status; on "9" the same report
     * is sent again.
     */
    private void submitTaskResult(final String dump) {
        String url = NetworkUtils.BASE_URL + NetworkUtils.TASK_SUBMIT;
        // ANDROID_ID is sent as the imei1 field next to the stored IMEI value.
        String device_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap();
        params.put("user_id", PrefHelper.getString(getActivity(), PrefHelper.USER_ID, ""));
        params.put("unique_id", PrefHelper.getString(getActivity(), PrefHelper.UNIQUE_ID, ""));
        params.put("task", "3");
        // Appending "" turns every value into a String before it goes in the map.
        params.put("dump", dump + "");
        params.put("referral", PrefHelper.getString(getActivity(), PrefHelper.REFERRAL, "") + "");
        params.put("imei", PrefHelper.getString(getActivity(), PrefHelper.IMEI, "") + "");
        params.put("imei1", device_id.toString() + "");
        params.put("app_id", PrefHelper.getString(getActivity(), PrefHelper.APP_ID, "") + "");

        CustomJsonRequest req = new CustomJsonRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getJSONObject("data").getString("status");
                            String rendom = response.getJSONObject("headers").getString("rendom");
                            SessionHelper.setRandom(rendom);
                            if (status.equals("1")) {
                                // Only a completed install gets the success feedback; an accepted
                                // rejection just refreshes the status.
                                if (dump.equals("1")) {
                                    Toast.makeText(getActivity(), "Your Task Completed Successfully !", Toast.LENGTH_LONG).show();
                                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(2000);
                                    MediaPlayer mp;
                                    mp = MediaPlayer.create(getActivity(), R.raw.coindrop);
                                    // The player frees itself when the sound ends, so no field
                                    // keeps a reference to it.
                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer player) {
                                            player.release();
                                        }
                                    });
                                    mp.start();
                                }
                                // Refreshing the status here also reloads the balance, since
                                // fetchTaskStatus calls fetchBalance on success.
                                if(NetworkUtils.isConnected(getContext()))
                                    fetchTaskStatus();
                            } else if (status.equals("9")) {
                                // Status "9" sends the same report again with the same dump; there
                                // is no limit on repeats.
                                submitTaskResult(dump);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The generic text is kept when the error matches none of the Volley subclasses
                // tested below; the first matching instanceof test sets the message.
                String message = "Try Again...";
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
            }
        });
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Reports a finished click task (task "2") with the same user and device fields as the install
     * report but no dump. Status "1" gives the success toast, vibration and sound and then a
     * status refresh; status "9" sends the report again. It runs on the Timer thread when started
     * from onAdLeftApplication.
     */
    private void submitClickTask() {
        String url = NetworkUtils.BASE_URL + NetworkUtils.TASK_SUBMIT;
        String device_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap();
        params.put("user_id", PrefHelper.getString(getActivity(), PrefHelper.USER_ID, ""));
        params.put("unique_id", PrefHelper.getString(getActivity(), PrefHelper.UNIQUE_ID, ""));
        params.put("task", "2");
        params.put("referral", PrefHelper.getString(getActivity(), PrefHelper.REFERRAL, "") + "");
        params.put("imei", PrefHelper.getString(getActivity(), PrefHelper.IMEI, "") + "");
        params.put("imei1", device_id.toString() + "");
        params.put("app_id", PrefHelper.getString(getActivity(), PrefHelper.APP_ID, "") + "");
        CustomJsonRequest req = new CustomJsonRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getJSONObject("data").getString("status");
                            String rendom = response.getJSONObject("headers").getString("rendom");
                            SessionHelper.setRandom(rendom);
                            // Any other status falls through silently; only "1" and "9" are
                            // handled.
                            if (status.equals("1")) {
                                Toast.makeText(getActivity(), "Your Task Completed Successfully !", Toast.LENGTH_LONG).show();
                                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(2000);
                                MediaPlayer mp;
                                mp = MediaPlayer.create(getActivity(), R.raw.coindrop);
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                                if(NetworkUtils.isConnected(getContext()))
                                    fetchTaskStatus();
                            } else if (status.equals("9")) {
                                submitClickTask();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String message = "Try Again...";
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
            }
        });
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Fetches the day's task setup. On status "1" it decrypts and saves the total, completed and
     * remaining counts for clicks, impressions and installs, the two timer values, the current
     * task number and the three earning prices, then calls fetchBalance. Status "9" sends the
     * request again, any other status shows a failure toast, and network errors are ignored.
     */
    private void fetchTaskStatus() {

        String url = NetworkUtils.BASE_URL + NetworkUtils.TASK_STATUS;
        String device_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap();

        params.put("user_id", PrefHelper.getString(getActivity(), PrefHelper.USER_ID, ""));
        params.put("unique_id", PrefHelper.getString(getActivity(), PrefHelper.UNIQUE_ID, ""));
        params.put("imei", PrefHelper.getString(getActivity(), PrefHelper.IMEI, "") + "");
        params.put("imei1", device_id.toString() + "");
        params.put("app_id", PrefHelper.getString(getActivity(), PrefHelper.APP_ID, "") + "");

        CustomJsonRequest req = new CustomJsonRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            String status = data.getString("status");
                            String rendom = response.getJSONObject("headers").getString("rendom");
                            // The rendom value is saved before the status is read, as in every
                            // other reply handler here.
                            SessionHelper.setRandom(rendom);
                            if (status.equals("1")) {
                                JSONObject task = data.getJSONObject("task");
                                try {
                                    // Totals are saved as decrypted strings, then decrypted again
                                    // below to be parsed as ints.
                                    PrefHelper.setString(getActivity(), PrefHelper.TASK_CLICK, new String(cipher.decrypt(task.getString("click"))));
                                    PrefHelper.setString(getActivity(), PrefHelper.TASK_IMPRESSION, new String(cipher.decrypt(task.getString("impression"))));
                                    PrefHelper.setString(getActivity(), PrefHelper.TASK_INSTALL, new String(cipher.decrypt(task.getString("installed"))));
                                    int totalClicks = Integer.parseInt(new String(cipher.decrypt(task.getString("click"))));
                                    int totalImpressions = Integer.parseInt(new String(cipher.decrypt(task.getString("impression"))));
                                    int totalInstalled = Integer.parseInt(new String(cipher.decrypt(task.getString("installed"))));
                                    JSONObject completed = data.getJSONObject("completed");
                                    int completedClick = Integer.parseInt(new String(cipher.decrypt(completed.getString("click"))));
                                    int completedImpression = Integer.parseInt(new String(cipher.decrypt(completed.getString("impression"))));
                                    int completedInstalled = Integer.parseInt(new String(cipher.decrypt(completed.getString("installed"))));
                                    PrefHelper.setString(getActivity(), PrefHelper.COMPLETED_CLICK, completedClick + "");
                                    PrefHelper.setString(getActivity(), PrefHelper.COMPLETED_IMPRESSION, completedImpression + "");
                                    PrefHelper.setString(getActivity(), PrefHelper.COMPLETED_INSTALL, completedInstalled + "");
                                    // Remaining is total minus completed; e.g. 10 clicks set and 4
                                    // done stores "6" as REMAINING_CLICK.
                                    int currentTotalClick = totalClicks - completedClick;
                                    int currentTotalImpres = totalImpressions - completedImpression;
                                    int currentTotalInstalled = totalInstalled - completedInstalled;
                                    PrefHelper.setString(getActivity(), PrefHelper.REMAINING_CLICK, currentTotalClick + "");
                                    PrefHelper.setString(getActivity(), PrefHelper.REMAINING_IMPRESSION, currentTotalImpres + "");
                                    PrefHelper.setString(getActivity(), PrefHelper.REMAINING_INSTALL, currentTotalInstalled + "");
                                    // TIMER becomes the click-task delay used on the next line;
                                    // TIMER1 is only stored here.
                                    PrefHelper.setInt(getActivity(), PrefHelper.TIMER, Integer.parseInt(new String(cipher.decrypt(data.getString("timer")))));
                                    PrefHelper.setInt(getActivity(), PrefHelper.TIMER1, Integer.parseInt(new String(cipher.decrypt(data.getString("timer1")))));
                                    // The fallback here is 0, but it is used only if the value
                                    // just written cannot be read back.
                                    timerInterval = PrefHelper.getInt(getActivity(), PrefHelper.TIMER, 0);
                                    // This first read is overwritten two lines later by the task
                                    // number decrypted from the reply, which is also stored as
                                    // CURRENT_TASK for the start label.
                                    taskType = PrefHelper.getInt(getContext(), PrefHelper.CURRENT_TASK, 0);
                                    int taskNo = Integer.parseInt(new String(cipher.decrypt(data.getString("currunt_task"))));
                                    PrefHelper.setInt(getActivity(), PrefHelper.CURRENT_TASK, taskNo);
                                    taskType = taskNo;
                                    // Earning prices are stored as decrypted strings without being
                                    // parsed as numbers.
                                    JSONObject estimate = data.getJSONObject("earning_price");
                                    String impressionPrice = new String(cipher.decrypt(estimate.getString("impression_earn")));
                                    String clickPrice = new String(cipher.decrypt(estimate.getString("click_earn")));
                                    String installPrice = new String(cipher.decrypt(estimate.getString("install_earn")));
                                    PrefHelper.setString(getActivity(), PrefHelper.CLICK_EARN, "" + clickPrice);
                                    PrefHelper.setString(getActivity(), PrefHelper.IMPRESSION_EARN, "" + impressionPrice);
                                    PrefHelper.setString(getActivity(), PrefHelper.INSTALL_EARN, "" + installPrice);
                                } catch (Exception e) {
                                    Log.i("exception", "e-->" + e.getMessage());
                                }
                                // The balance is fetched only after a status-"1" reply, so the
                                // label is refreshed together with the task data.
                                fetchBalance();

                            } else if (status.equals("9")) {
                                // Status "9" sends the same request again without delay and with
                                // no limit on repeats.
                                fetchTaskStatus();
                            } else {
                                Toast.makeText(getActivity(), "Fail to Login Try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Posts the user and device fields to the balance endpoint and, on status "1", shows the
     * decrypted "total" with the rupee sign. Status "9" sends the request again, other statuses
     * show a toast, and JSON or decrypt failures only print a stack trace.
     */
    private void fetchBalance() {
        String url = NetworkUtils.BASE_URL + NetworkUtils.BALANCE;
        String device_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap();

        params.put("user_id", PrefHelper.getString(getActivity(), PrefHelper.USER_ID, ""));
        params.put("unique_id", PrefHelper.getString(getActivity(), PrefHelper.UNIQUE_ID, ""));
        params.put("imei", PrefHelper.getString(getActivity(), PrefHelper.IMEI, "") + "");
        params.put("imei1", device_id.toString() + "");
        params.put("app_id", PrefHelper.getString(getActivity(), PrefHelper.APP_ID, "") + "");
        CustomJsonRequest req = new CustomJsonRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            String status = data.getString("status");
                            String rendom = response.getJSONObject("headers").getString("rendom");
                            SessionHelper.setRandom(rendom);
                            if (status.equals("1")) {
                                JSONObject balance = data.getJSONObject("balance");
                                // The decrypted bytes become a String as is; e.g. a total of "125"
                                // appears as "125 ₹".
                                balanceLabel.setText(new String(cipher.decrypt(balance.getString("total"))) + " \u20b9");

                            } else if (status.equals("9")) {
                                fetchBalance();
                            } else {
                                Toast.makeText(getActivity(), "Fail to Login Try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }


    /**
     * Builds a TLS socket factory that trusts the single certificate in the raw resource my_cert,
     * read through the "BC" provider, put into an empty BKS key store under the alias "ca", and
     * checked through the wrapped trust managers below.
     */
    private SSLSocketFactory createSslSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        // Load CAs from an InputStream
        CertificateFactory cf = null;
        try {
            // If the "BC" provider is missing, the exception is printed and cf stays null.
            cf = CertificateFactory.getInstance("X.509","BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        // The stream is closed by hand after parsing; an exception while parsing leaves it open.
        InputStream caInput = getResources().openRawResource(R.raw.my_cert);
        Certificate ca;
        ca = cf.generateCertificate(caInput);

        caInput.close();

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null stream and password creates an empty key store, so the bundled
        // certificate is its only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        // The factory uses the platform default algorithm; initialised with this key store, its
        // trust managers accept chains that lead to the bundled certificate.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // The factory's trust managers are wrapped so the date check and logging below come before
        // the usual check.
        TrustManager[] wrappedTrustManagers = wrapTrustManagers(tmf.getTrustManagers());

        // Passing null key managers means no client certificate is offered; null randomness uses
        // the default source.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, wrappedTrustManagers, null);

        return context.getSocketFactory();
    }

    /**
     * Returns a verifier that passes the session to the platform default verifier under one fixed
     * host name, so the server certificate is matched against that name whatever host was
     * requested.
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            // the session is checked against the certificate's fixed host name
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify("selfsigned.cloudwaysapps.com", session);
            }
        };
    }

    /**
     * Takes the first trust manager from the factory as an X509TrustManager and wraps it; a
     * different first element would fail the cast with ClassCastException.
     */
    private TrustManager[] wrapTrustManagers(final TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    // With a non-empty chain only the first certificate's validity dates are
                    // checked; with a null or empty one the call goes to the original manager. A
                    // CertificateException from either path is logged with Log.w and the method
                    // returns normally.
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                        }
                    }

                    // For a non-empty chain the leaf's dates are checked first and then the
                    // original manager checks the whole chain; either failure is thrown to the
                    // caller.
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        if (certs != null && certs.length > 0) {
                            certs[0].checkValidity();
                            originalTrustManager.checkServerTrusted(certs, authType);
                        } else {
                            // With a null or empty chain a failure from the original manager is
                            // logged and not thrown.
                            try {
                                originalTrustManager.checkServerTrusted(certs, authType);
                            } catch (CertificateException e) {
                                Log.w("checkServerTrusted", e.toString());
                            }
                        }
                    }
                }
        };
    }

}
