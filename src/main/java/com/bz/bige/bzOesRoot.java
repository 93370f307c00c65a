/*
 * Gives the game's native side one object for device queries, network requests, file downloads,
 * dialogs and leaderboard calls, all reached through the hosting BigeMain activity passed to the
 * constructor. Most methods fetch a system service from that activity on each call and return a
 * plain value. The memory methods share one reused MemoryInfo buffer, and showMessageBox shares
 * its id counter, id queue and text fields with a Runnable that later runs on the UI thread. The
 * network methods block the calling thread and turn any failure into an empty string or false
 * rather than throwing.
 */
package com.bz.bige;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class bzOesRoot {
    /**
     * Network state codes returned by getNetworkStatus; only one code is returned per call, so the
     * values are never combined.
     */
    static final int NET_STATE_NONE = 0;
    static final int NET_STATE_MOBILE = 1;
    static final int NET_STATE_WIFI = 2;
    static final int NET_STATE_CONNECT = 4;
    private BigeMain mActivity = null;
    private ActivityManager.MemoryInfo mInfo = null;
    private ActivityManager mActivityManager = null;
    /**
     * Last id handed out by showMessageBox; starts at 0, so the first dialog gets id 1.
     */
    private int messageBoxId = 0;
    /**
     * FIFO of ids whose dialogs have been requested but not yet built on the UI thread; each
     * Runnable takes the head.
     */
    private Vector<Integer> messageBoxIdList = new Vector<Integer>();


    /**
     * Keeps the activity for later service lookups and creates one MemoryInfo that getAvailMem and
     * getTotalMem refill on every call.
     */
    public bzOesRoot(BigeMain activity) {
        mActivity = activity;

        mActivityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        mInfo = new ActivityManager.MemoryInfo();
    }

    public void setFps(int fps) {
    }

    /**
     * Returns the operator name only for CDMA or GSM phones; any other phone type, such as a
     * device with no radio, gives "".
     */
    public String getNetworkOperatorName() {
        TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String ret;
        switch (telManager.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_CDMA:
        case TelephonyManager.PHONE_TYPE_GSM:
            ret = telManager.getNetworkOperatorName();
            break;
        default:
            ret = "";
            break;
        }
        return ret;
    }

    public String getDeviceID() {
        TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getDeviceId();
    }

    public String getDeviceName() {
        return  Build.DEVICE;
    }
    
    public String getDeviceModel() {
        return  Build.MODEL;
    }

    /**
     * Builds a stable id from three device values: the ANDROID_ID hash fills the high 64 bits,
     * while the device id hash shifted left 32 bits, OR'd with the SIM serial hash, fills the low
     * 64 bits.
     */
    public String getUUID() {
        final TelephonyManager tm = (TelephonyManager) mActivity.getBaseContext().getSystemService
                (Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null from the telephony manager into the text "null", so
        // hashCode never sees null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString
                (mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
    
    public void vibrate() {
        ((Vibrator) (mActivity.getSystemService(Context.VIBRATOR_SERVICE))).vibrate(300);
    }

    public String getPhoneNumber() {
        TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = telManager.getLine1Number();
        return phoneNumber;
    }

    /**
     * Refills the shared MemoryInfo and returns the free memory in bytes as reported by the
     * system.
     */
    public long getAvailMem() {
        mActivityManager.getMemoryInfo(mInfo);
        return mInfo.availMem;
    }

    /**
     * totalMem exists only from API 16, so older systems get 0 instead of a value.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public long getTotalMem() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mActivityManager.getMemoryInfo(mInfo);
            return mInfo.totalMem;
        }
        return 0;
    }

    public void openUrl(String url) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(goToMarket);
    }

    /**
     * Returns a language tag, not a country: zh_CN gives "zh-Hans", while zh_TW is not equal to
     * SIMPLIFIED_CHINESE and falls through to "zh". JAPANESE has no country, so ja_JP also falls
     * through, but getLanguage still yields "ja"; fr_FR gives "fr".
     */
    public String getCountryCode() {
        Resources res = mActivity.getResources();
        Configuration config = res.getConfiguration();
        String lang;
        if (config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            lang = "zh-Hans";
        } else if (config.locale.equals(Locale.JAPANESE)) {
            lang = "ja";
        } else {
            lang = config.locale.getLanguage();
        }
        return lang;
    }

    public int getAndroidOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    private boolean isHoneycomb() {
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Masks out the screen size bits and accepts the large size or anything above it.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A device counts as a tablet only on Honeycomb or later with a large or bigger screen.
     */
    public boolean isTablet() {
        return (isHoneycomb() && isTablet(mActivity));
    }

    /**
     * Blocking GET. The result is "" when return_result is false, when the response has no entity,
     * or when any exception occurs; otherwise it is the whole body as text.
     */
    public String connectHttpServerAndReceiveStringViaGet(String url, boolean return_result) {
        String response = "";
        try {
            HttpClient httpClientGet = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);

            HttpResponse responseGet = httpClientGet.execute(httpGet);
            if (return_result) {
                HttpEntity resEntityGet = responseGet.getEntity();

                if (resEntityGet != null) {
                    response = EntityUtils.toString(resEntityGet);
                    Log.d("bzOesRoot.connectHttpServerAndReceiveStringViaGet",
                            "response = " + response);
                }
            }
        } catch (Exception ex) {
            Log.e("bzOesRoot.connectHttpServerAndReceiveStringViaGet",
                    ex.toString());
            ex.printStackTrace();
            response = new String("");
        }
        return response;
    }

    /**
     * Blocking POST of a form-encoded UTF-8 body. The response is read line by line, rejoined with
     * "\n" and trimmed, so CRLF endings and trailing blank lines do not survive. The result is ""
     * when return_result is false or when any exception occurs.
     */
    public String connectHttpServerAndReceiveStringViaPost(String url, String post_body, boolean return_result) {
        try {
            // Set URL to post
            URL postUrl = new URL(url);
            // Open Connection to url
            HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();

            // Set Request Header
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // Change Request mode to POST
            conn.setRequestMethod("POST");
            // Set TimeOut
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);
            // Output must be enabled before getOutputStream, or the body cannot be written.
            conn.setDoOutput(true);

            // ******** Open Connection and Post data to it ********

            // Get Output and send post data
            OutputStream out_stream = conn.getOutputStream();
            out_stream.write(post_body.getBytes("UTF-8"));
            out_stream.flush();
            out_stream.close();

            // ******* Open Connection and Get data from it ********

            // Get Input and read post data
            InputStream is = conn.getInputStream();
            if (return_result) {
                BufferedReader in = new BufferedReader(new InputStreamReader(is), 8 * 1024);

                StringBuffer buff = new StringBuffer();
                String line = "";
                while ((line = in.readLine()) != null) {
                    buff.append(line + "\n");
                }
                return buff.toString().trim();
            }
        } catch (Exception ex) {
            Log.e("bzOesRoot.connectHttpServerAndReceiveStringViaPost",
                    ex.toString());
            ex.printStackTrace();
        }
        return new String("");
    }

    /**
     * The gc methods only forward to the activity, which owns the game service client and its
     * sign-in state.
     */
    public void gcReportScore(int hiscore, String ofId) {
        mActivity.gcReportScore(hiscore, ofId);
    }

    public void gcShowLeaderboard(String gcLeaderboardId) {
        mActivity.gcShowLeaderboard(gcLeaderboardId);
    }

    public void gcShowAchievement() {
        mActivity.gcShowAchievement();
    }

    public void gcSubmitAchievement(String identifier, double percentComplete) {
        mActivity.gcSubmitAchievement(identifier, percentComplete);
    }

    public void gcSignIn() {
        mActivity.gcSignIn();
    }

    public void gcSignOut() {
        mActivity.gcSignOut();
    }

    public boolean gcIsSignedIn() {
        return mActivity.isSignedIn();
    }

    /**
     * Downloads url into the app's internal files directory under savefilename; FileOutputStream
     * replaces any existing file of that name. It returns true only after the whole body is
     * written, and false on a non-OK status or any exception.
     */
    public boolean downloadFileFromUrlWrapper(String url, String savefilename){
        try{
            // Only spaces are escaped, so a URL such as "a b.png" becomes "a%20b.png" and other
            // characters pass through unchanged.
            String encodedUrl =  url.replaceAll(" " , "%20");
            URL fileUrl = new URL(encodedUrl);
            HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);
            int j = 0;
            // Poll the response code up to 10 times
            while (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Thread.sleep(10);
                j=j+1;
                if (j>=10)
                     {
                          break;
                     }
            }
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                // The file is downloaded in this directory.
                File f = mActivity.getApplicationContext().getFilesDir();
                File file = new File (f + "/" + savefilename);
                FileOutputStream fileOutput = new FileOutputStream(file);
                InputStream is = conn.getInputStream();
                int downloadedSize = 0;
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // read returns -1 at end of stream, which ends the loop; a positive count is
                // written exactly as read.
                while ( (bufferLength = is.read(buffer)) > 0 ) {
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                }
                fileOutput.close();
                return true;
            } else {
                // Show error message
                Log.e("downloadFileFromUrlWrapper", "response code " + conn.getResponseCode());
                conn.disconnect();
            }

        }catch(Exception e){
            Log.e("downloadFileFromUrlWrapper", e.toString());
        }
        return false;
    }

    /**
     * Checks mobile first, then Wi-Fi, then any active network. If mobile and Wi-Fi are both up,
     * the result is NET_STATE_MOBILE, and a connecting network counts as connected.
     */
    public int getNetworkStatus() {
        ConnectivityManager netMgr = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netMobile = netMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (netMobile != null && netMobile.isConnectedOrConnecting()) {
            return NET_STATE_MOBILE;
        }

        NetworkInfo netWifi = netMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netWifi != null && netWifi.isConnectedOrConnecting()) {
            return NET_STATE_WIFI;
        }

        NetworkInfo netInfo = netMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return NET_STATE_CONNECT;
        }

        return NET_STATE_NONE;
    }

    public void scheduleNotificationWithItem(int push_id, String title,
                                             String msg, String actionMsg, int secondsAfter) {
    }

    public void cancelNotification(int push_id) {
    }

    public void cancelAllNotification() {
    }

    public void gc() {
        System.gc();
    }

    public void setIdleTimerDisabled(boolean disable) {
        mActivity.setIdleTimerDisabled(disable);
    }

    /**
     * Text for the pending dialog; the Runnable reads these when it runs on the UI thread, not
     * when showMessageBox is called.
     */
    private String mType;
    private String mMsg;
    private String mBtnOk;
    private String mBtnCancel;

    /**
     * Assigns the next id, queues it and posts the dialog to the UI thread, returning the id at
     * once without waiting for the user. The id travels to the ok or cancel listener, so the
     * caller can match the button press to this call.
     */
    public int showMessageBox(String type, String msg, String btnOk, String btnCancel) {
        mType = type;
        mMsg = msg;
        mBtnOk = btnOk;
        mBtnCancel = btnCancel;

        Log.i("showMessageBox", "showMessageBox " + msg);

        messageBoxId++;
        messageBoxIdList.add(messageBoxId);
        Runnable runnable = new Runnable() {
            public void run() {
                // Auto create popup
                int id;
                // An empty queue means no id is waiting, so the latest counter value is used
                // instead.
                if (messageBoxIdList.size() == 0) {
                    Log.e("showMessageBox", "messageBoxIdList.size() == 0");
                    id = messageBoxId;
                } else {
                    id = messageBoxIdList.elementAt(0);
                    messageBoxIdList.removeElementAt(0);
                }
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
                alt_bld.setMessage(mMsg);
                DialogOkListener okListener = new DialogOkListener(mActivity);
                okListener.mId = id;
                alt_bld.setPositiveButton(mBtnOk, okListener);

                // A cancel button is added when btnCancel is null or non-empty; passing "" is the
                // way to get a dialog with only an ok button.
                if (mBtnCancel==null || !mBtnCancel.equals("")) {
                    DialogCancelListener listener = new DialogCancelListener(mActivity);
                    listener.mId = id;
                    alt_bld.setNegativeButton(mBtnCancel, listener);
                }
                // Not cancelable, so the back button cannot close the dialog without one of the
                // buttons reporting its id.
                alt_bld.setCancelable(false);
                AlertDialog alert = alt_bld.create();

                alert.setTitle(mType);
                alert.show();
                Log.i("showMessageBox", "showMessageBox 1 ret " + id);
            }
        };
        mActivity.runOnUiThread(runnable);

        Log.i("showMessageBox", "showMessageBox 2 ret " + messageBoxId);
        
        // Read after the post, so if another thread calls showMessageBox in between, the value
        // returned can be a later id.
        return messageBoxId;
    }
}
