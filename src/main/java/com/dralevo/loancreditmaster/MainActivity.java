/*
 * Runs the sign-up screen as a chain of Volley POSTs: an optional referral check, then user
 * registration, then an ads request, all sent through an HTTPS stack that trusts the certificate
 * bundled in raw resources. Each response's "rendom" header is stored via SessionHelper before its
 * status is read; "1" moves to the next step, "9" usually resends, and other values show a toast.
 * Encrypted user and ad fields are decrypted with MCrypt and saved through PrefHelper, then the
 * login flag is set and SlideMenuActivity replaces this screen. One progressDialog spans the
 * chain, and each terminal branch dismisses it.
 */
package com.dralevo.loancreditmaster;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomEditText;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView1;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import unnamed.AppStartup;
import unnamed.CustomJsonRequest;
import unnamed.PrefHelper;
import unnamed.SessionHelper;
import unnamed.NetworkUtils;

public class MainActivity extends Activity {
    ImageView logoView;
    MCrypt crypt;
    HurlStack httpStack;
    RequestQueue requestQueue;
    public  static String sampleEnv="test";

    /**
     * Sent unchanged as the fbid parameter of every registration request.
     */
    public static String fbId="YOUR_FACEBOOK_APP_ID";
    /**
     * Sent as the profile parameter on registration.
     */
    public static String profileName="testing";

    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE};
    private static final int PERMISSION_REQUEST_CODE = 1234;
    HomeCustomEditText referralInput,mobileInput,nameInput;
    HomeCustomTextView1 loginButton;
    ProgressDialog progressDialog;
    /**
     * imei, fcmToken, androidId and appId are filled in by registerUser just before its request is
     * built. fetchAdsAndOpenHome reuses appId, so it must run after registration on the same
     * activity instance.
     */
    String imei="";
    String fcmToken="";
    private String androidId = "";

    private String appId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppStartup.init(this);
        // Asks for READ_PHONE_STATE early so registerUser can read the device id. registerUser
        // checks again and stops if the permission is still missing.
        requestPhoneStatePermission();
        logoView=(ImageView)findViewById(R.id.imgview);
        // Created once per activity and shared by every response handler that decrypts fields.
        crypt=new MCrypt(this);

        // Every request on the queue goes through this stack. The cast requires request URLs to
        // use https; an http URL would fail with ClassCastException.
        httpStack = new HurlStack() {
            @Override
            public HttpURLConnection createConnection(URL url) throws IOException
            {
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                try
                {
                    connection.setSSLSocketFactory(createSocketFactory());
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch(Exception e) {
                    e.printStackTrace();
                }

                return connection;
            }
        };
        // Built with the custom stack; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this,httpStack);
        referralInput=(HomeCustomEditText)findViewById(R.id.txtreferral);
        mobileInput=(HomeCustomEditText)findViewById(R.id.txtmobile);
        nameInput=(HomeCustomEditText)findViewById(R.id.txtname);
        loginButton=(HomeCustomTextView1) findViewById(R.id.btnlogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is required; name and referral may be left empty.
                if(mobileInput.getText().toString().trim().equals("")) {
                    mobileInput.setError("Please Enter Mobile No");
                    mobileInput.requestFocus();
                }else {
                     // Each click creates a new non-cancellable dialog. It stays up across the
                     // whole request chain until a final branch dismisses it.
                     progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.show();
                    // A non-empty referral is validated first, and the connectivity check applies
                    // only on that path. A referral of only spaces counts as present here and is
                    // then sent trimmed to an empty string.
                    if (!referralInput.getText().toString().equals("")) {
                        if (NetworkUtils.isConnected(MainActivity.this)){
                            sendReferral(referralInput.getText().toString().trim());
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this,"Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        registerUser();
                    }
                }
            }
        });
    }
    /**
     * Posts the referral for validation. On status "1" it continues into registerUser with the
     * dialog still showing.
     */
    private void sendReferral(final String referral) {

        String url=NetworkUtils.BASE_URL+NetworkUtils.REFERRAL_ENDPOINT;

        Map<String, String> params = new HashMap<>();
        params.put("referral", referral.toString());

        CustomJsonRequest jsonRequest = new CustomJsonRequest(Request.Method.POST,url,params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject responseObject=response.getJSONObject("data");
                    String status=responseObject.getString("status");
                    JSONObject headerObject = response.getJSONObject("headers");
                    // The header key is spelled "rendom" in the response. Its value is stored
                    // before the status is checked, so it is saved whatever the status.
                    String token=headerObject.getString("rendom");
                    SessionHelper.setRandom(token);
                    if(status.equals("1")){
                        registerUser();
                    }else if(status.equals("9")) {
                        progressDialog.dismiss();
                        // Status "9" dismisses the dialog and resends the same referral, with no
                        // limit on repeats. The dialog stays hidden while the resend runs.
                        sendReferral(referral);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this,"Enter Valid Referral Code",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this,"Try Again...",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps the Volley error subclass to a message; any type not listed keeps the
                // generic text. NoConnectionError extends NetworkError, so the NetworkError branch
                // catches it first.
                String errormsg = "Try Again...";
                if (error instanceof NetworkError) {
                    errormsg = "Cannot connect to Internet...Please check your connection!";

                } else if (error instanceof ServerError) {
                    errormsg = "The server could not be found. Please try again after some time!!";

                } else if (error instanceof AuthFailureError) {
                    errormsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errormsg = "Parsing error! Please try again after some time!!";

                } else if (error instanceof NoConnectionError) {
                    errormsg = "Cannot connect to Internet...Please check your connection!";


                } else if (error instanceof TimeoutError) {
                    errormsg = "Connection TimeOut! Please check your internet connection.";
                }
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this,""+errormsg,Toast.LENGTH_SHORT).show();
            }
        });
        jsonRequest.setShouldCache(false);
        // Sets a 5000 ms initial timeout with Volley's default retry count and backoff multiplier.
        // Caching is off, so every POST reaches the network.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);

    }
    /**
     * Gathers form values and device identifiers and posts them for registration. On success it
     * stores the decrypted user record and continues to fetchAdsAndOpenHome.
     */
    private void registerUser() {

        String url=NetworkUtils.BASE_URL+NetworkUtils.REGISTER_ENDPOINT;
        // The token may be null if Firebase has none yet; the null case is sent as an empty string
        // below.
        fcmToken= FirebaseInstanceId.getInstance().getToken();

        TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission, the dialog is dismissed, the permission is requested again and
        // nothing is sent. The user has to press the button again once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            progressDialog.dismiss();
            requestPhoneStatePermission();
            return;
        } else{
            // getDeviceId may return null, which is replaced by an empty string.
            imei=telephonyManager.getDeviceId();
            if(imei==null) imei="";
            androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
             // A fresh random UUID is made for each registration attempt. It is sent here, saved
             // on success and reused by fetchAdsAndOpenHome.
             appId= UUID.randomUUID().toString();
        }
        Map<String, String> params = new HashMap<>();
        // The referral is included only when entered, and here it is sent untrimmed, unlike in
        // sendReferral.
        if(!referralInput.getText().toString().equals("")) {
            params.put("referral",referralInput.getText().toString());
        }
        params.put("mobile",mobileInput.getText().toString());
        params.put("fbid",fbId.toString());
        params.put("uname",nameInput.getText().toString());
        params.put("imei", imei.toString());
        params.put("profile",profileName.toString());
        if(fcmToken!=null)  params.put("token",fcmToken.toString()); else params.put("token","");
        params.put("imei1", androidId.toString());
        params.put("app_id",appId.toString());
        CustomJsonRequest jsonRequest = new CustomJsonRequest(Request.Method.POST,url,params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject responseObject=response.getJSONObject("data");
                    String status=responseObject.getString("status");
                    JSONObject headerObject = response.getJSONObject("headers");
                    String token=headerObject.getString("rendom");
                    SessionHelper.setRandom(token);
                    String message=responseObject.getString("message");
                    if(status.equals("1")){
                        JSONObject userData=responseObject.getJSONObject("user_data");
                        // Each user_data field arrives as hex, is decrypted by MCrypt and decoded
                        // with the platform charset. If any decryption throws, the Exception catch
                        // stops the chain; fields saved before it stay saved.
                        PrefHelper.setString(MainActivity.this,PrefHelper.USER_ID,""+new String(crypt.decrypt(userData.getString("user_id"))));
                        PrefHelper.setString(MainActivity.this,PrefHelper.UNIQUE_ID,""+new String(crypt.decrypt(userData.getString("unique_id"))));
                        PrefHelper.setString(MainActivity.this,PrefHelper.MOBILE,""+new String(crypt.decrypt(userData.getString("mobile"))));
                        PrefHelper.setString(MainActivity.this,PrefHelper.USER_NAME,""+new String(crypt.decrypt(userData.getString("username"))));
                        PrefHelper.setString(MainActivity.this,PrefHelper.REFERRAL,""+new String(crypt.decrypt(userData.getString("referral"))));
                        PrefHelper.setString(MainActivity.this,PrefHelper.REFERRAL_CODE,""+new String(crypt.decrypt(userData.getString("refferal_key"))));
                        // appId and imei are saved as they were sent, without decryption.
                        PrefHelper.setString(MainActivity.this,PrefHelper.APP_ID,"" + appId);
                        PrefHelper.setString(MainActivity.this,PrefHelper.IMEI,""+imei);

                        // The dialog stays up while the ads request runs.
                        fetchAdsAndOpenHome();

                    }else if(status.equals("9")) {
                        // Here status "9" only shows a toast; the referral and ads requests resend
                        // on "9" instead.
                        progressDialog.dismiss();
                            Toast.makeText(MainActivity.this,"Fail,Please Try Again",Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this,"Try Again...",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this,"Try Again...",Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.i("error","e-->"+error.getMessage());
                Toast.makeText(MainActivity.this,"Try Again...",Toast.LENGTH_SHORT).show();
            }
        });
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);

    }
    private void fetchAdsAndOpenHome() {
        String url=NetworkUtils.BASE_URL+NetworkUtils.ADS_ENDPOINT;
        // Reads ANDROID_ID again into a local variable that shadows the field.
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        // user_id, unique_id and imei come from the preferences registerUser just wrote. appId is
        // the field set by registerUser on this activity instance.
        params.put("user_id", PrefHelper.getString(MainActivity.this, PrefHelper.USER_ID,""));
        params.put("unique_id",PrefHelper.getString(MainActivity.this, PrefHelper.UNIQUE_ID,""));
        params.put("imei", PrefHelper.getString(MainActivity.this, PrefHelper.IMEI,""));
        params.put("imei1", androidId.toString());
        params.put("app_id",appId.toString());

        CustomJsonRequest jsonRequest = new CustomJsonRequest(Request.Method.POST,url,params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject responseObject=response.getJSONObject("data");
                    String status=responseObject.getString("status");
                    JSONObject headerObject = response.getJSONObject("headers");
                    String token=headerObject.getString("rendom");
                    SessionHelper.setRandom(token);
                    if(status.equals("1")){
                        // Each ad field is decrypted like the user fields. "interstrial" is the
                        // key as the response spells it.
                        JSONObject adsData=responseObject.getJSONObject("ads");
                        PrefHelper.setString(MainActivity.this,PrefHelper.BANNER_AD_ID,""+new String(crypt.decrypt(adsData.getString("banner"))));
                        PrefHelper.setString(MainActivity.this,PrefHelper.BANNER2_AD_ID,""+new String(crypt.decrypt(adsData.getString("banner2"))));
                        PrefHelper.setString(MainActivity.this,PrefHelper.BANNER3_AD_ID,""+new String(crypt.decrypt(adsData.getString("banner3"))));
                        PrefHelper.setString(MainActivity.this,PrefHelper.INTERSTITIAL_AD_ID,""+new String(crypt.decrypt(adsData.getString("interstrial"))));
                        progressDialog.dismiss();
                        // The login flag is set only after all four ad values are saved, so a
                        // decryption failure leaves it unset.
                        PrefHelper.setBoolean(MainActivity.this,PrefHelper.LOGGED_IN,true);
                        Intent i = new Intent(MainActivity.this, SlideMenuActivity.class);
                        startActivity(i);
                        // finish drops this screen, so pressing back from SlideMenuActivity does
                        // not return to the sign-up form.
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }else if(status.equals("9")) {
                        progressDialog.dismiss();
                                // Status "9" repeats the ads request with the same parameters,
                                // with no limit. The dialog is already dismissed while the repeat
                                // runs.
                                fetchAdsAndOpenHome();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this,"Fail to Login Try again",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this,"Try Again...",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this,"Try Again...",Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Toast.makeText(MainActivity.this,"Try Again...",Toast.LENGTH_SHORT).show();
            }
        });
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the activity is destroyed.
        requestQueue.stop();
    }
    @SuppressLint("InlinedApi")
    private void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Builds an SSL socket factory whose trust store holds only the certificate read from raw
     * resource my_cert. If the "BC" provider is missing, cf stays null and generateCertificate
     * throws, which createConnection catches and prints.
     */
    private SSLSocketFactory createSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException
    {
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        InputStream caInput = getResources().openRawResource(R.raw.my_cert);

        java.security.cert.Certificate ca = null;
        ca = cf.generateCertificate(caInput);

        caInput.close();

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null creates an empty keystore, so the single certificate can be added
        // under the alias "ca".
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // Only the first manager from the factory is wrapped, and the returned array holds just
        // that wrapper.
        TrustManager[] trustManagers = wrapTrustManagers(tmf.getTrustManagers());

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom uses the
        // default source.
        context.init(null, trustManagers, null);

        return context.getSocketFactory();
    }
    /**
     * Accepts a host when the platform verifier accepts it. Otherwise it accepts only the BASE_URL
     * host, and only when the session's certificate passes the platform check for a fixed
     * alternate name.
     */
    private HostnameVerifier createHostnameVerifier()
    {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                if (defaultVerifier.verify(s, sslSession)) {
                    return true;
                }
                String serviceHost;
                try {
                    // A malformed BASE_URL makes the fallback reject every host.
                    serviceHost = new URL(NetworkUtils.BASE_URL).getHost();
                } catch (MalformedURLException e) {
                    return false;
                }
                return s != null && s.equalsIgnoreCase(serviceHost)
                        && defaultVerifier.verify("selfsigned.cloudwaysapps.com", sslSession);
            }
        };
    }

    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers)
    {
        // The cast requires the factory's first manager to be an X509TrustManager.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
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

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
                        // The server chain must lead to the bundled certificate
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }
}
