/*
 * Lets a screen show a non-cancellable progress dialog while it waits for an ad and dismiss it
 * afterwards; adLoadingDialog keeps only the most recently shown dialog.
 */
package com.ixritec.textart.activities;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that ask for ads: shows a small loading dialog while an ad is asked for.
 */
public class BaseActivity extends AppCompatActivity {
    ProgressDialog adLoadingDialog;

    public void showAdLoadingDialog() {
        adLoadingDialog = new ProgressDialog(this);
        adLoadingDialog.setMessage("Loading Ad...");
        adLoadingDialog.setCancelable(false);
        adLoadingDialog.show();
    }

    public void dismissAdLoadingDialog() {
        // Does nothing when no dialog was shown or it is already closed.
        if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
            adLoadingDialog.dismiss();
        }
    }
}
