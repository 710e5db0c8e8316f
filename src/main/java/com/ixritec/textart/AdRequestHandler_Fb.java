/*
 * Keeps a context and an activity. showInterstitial posts the displayAd runnable on a Handler for
 * the main looper with a 1 ms delay, and requestIntrestial_handler passes its context on to
 * loadrequestIntrestial.
 */
package com.ixritec.textart;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdRequestHandler_Fb {
    Context ctx;
    private Handler mHandler;
    private Runnable displayAd;
    final Activity activity;

    public AdRequestHandler_Fb(Context context, Activity activity) {
        this.ctx = context;
        this.activity = activity;
    }

    public void showInterstitial() {
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(displayAd, 1);

    }


    public void requestIntrestial_handler(Context context) {
        loadrequestIntrestial(context);
    }

    public void loadrequestIntrestial(Context context) {

    }
}
