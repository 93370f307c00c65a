/*
 * Forwards game analytics to Google Analytics through EasyTracker. It sends screen views, custom
 * events, and purchase transactions with their items. The constructor caches the activity, an
 * ActivityManager and a reusable MemoryInfo. Screen tracking can sample that MemoryInfo to report
 * free memory as an event. onStart and onStop bracket the activity session, and analyticsDispath
 * pushes queued hits out at once.
 */
package com.bz.bige.track;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

public class bzAnalytics {
    public bzAnalytics(Activity activity,GLSurfaceView glView)
    {
        mActivity = activity;
        mGLView = glView;
        activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        info = new ActivityManager.MemoryInfo();
    }

    /**
     * Call from the activity's onStart, and onStop from its onStop, so EasyTracker can open and
     * close the session around the activity.
     */
    public void onStart()
    {
        EasyTracker.getInstance(mActivity).activityStart(mActivity);
    }

    public void onStop()
    {
        EasyTracker.getInstance(mActivity).activityStop(mActivity);
    }

    public void analyticsTrackPage(String page)
    {
        analyticsTrackPage2(page, false);
    }

    public void analyticsTrackPage2(String page,boolean asMemInfo)
    {
        // The field is set on the tracker, not on a single hit, so the page stays attached to this
        // app view and to every later hit until the next call replaces it.
        EasyTracker.getInstance(mActivity).set("&cd", page);
        EasyTracker.getInstance(mActivity).send(MapBuilder.createAppView().build());
        if (asMemInfo)
        {
            activityManager.getMemoryInfo(info);
            // availMem is in bytes, and two divisions by 1024 give whole mebibytes: 1,610,612,736
            // bytes reports 1536.
            int frem = (int) (info.availMem / 1024l / 1024l);
            // The free-memory figure travels as the event value, labelled with the page just
            // tracked.
            analyticsTrackEvent("check memory", "check free", page, frem);
        }
    }

    public void analyticsTrackEvent(String category,String action,String label,int value)
    {
        EasyTracker.getInstance(mActivity).send(MapBuilder
                .createEvent(category,     // category
                        action,     // action
                        label,   // label
                        (long) value)            // value
                .build());

    }

    /**
     * Sends two hits that share the transaction ID so they are joined: first a transaction with
     * zero tax and shipping, then one item in the Game category, both in USD.
     */
    public void analyticsBuyItem(String transaction,String name,String skuName, int num, double price)
    {
        EasyTracker.getInstance(mActivity).send(MapBuilder.createTransaction(
                transaction,    // (String) Transaction ID
                "Android", // (String) Affiliation
                price,              // (Double) Order revenue
                (double) 0,           // (Double) Tax
                (double) 0,                   // (Double) Shipping
                "USD")            // (String) Currency code
                .build());

        EasyTracker.getInstance(mActivity).send(MapBuilder.createItem(
                transaction,        // (String) Transaction ID
                name,   // (String) Product name
                skuName,   // (String) Product SKU
                "Game", // (String) Product category
                price,              // (Double) Product price
                (long) num,                 // (Long) Product quantity
                "USD")               // (String) Currency code
                .build());
    }

    public void analyticsDispath()
    {
        // Sends hits held locally now instead of waiting for the next periodic dispatch.
        GAServiceManager.getInstance().dispatchLocalHits();
    }


    private Activity mActivity = null;
    private GLSurfaceView mGLView = null;

    private ActivityManager activityManager = null;
    /**
     * One MemoryInfo is reused by each memory sample, so no object is allocated per tracked page.
     */
    private ActivityManager.MemoryInfo info = null;
}
