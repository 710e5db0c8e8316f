/*
 * Home menu screen. Two cards start MainActivity with a KEY_FOR extra of CREATE or TEMPLATE, one
 * opens the saved-images gallery, and the rate, share and feedback cards hand off to other apps
 * through intents. At the end of onCreate an interstitial ad is requested behind a loading dialog
 * and shown a second after it loads. Back must be pressed twice within two seconds to leave.
 */
package com.ixritec.textart;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.ixritec.textart.activities.BaseActivity;
import com.ixritec.textart.utilities.PreferencesUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class ActDashboardMenu extends BaseActivity {
    CardView cardView_create, cardView_rete_us, cardView_share, cardView_feedback, cardView_saved, cardView_template;
    PreferencesUtility preferencesUtility;
    InterstitialAd mInterstitialAd;

    /**
     * Extra key and values put on the intents that start MainActivity, naming the card that was
     * tapped; the fields are public and not final.
     */
    public static String KEY_FOR = "FOR";
    public static String VALUE_FOR_CREATE = "CREATE";
    public static String VALUE_FOR_TEMPLATE = "TEMPLATE";
    public static String VALUE_FOR_SAVED = "SAVED";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_main);
        preferencesUtility = PreferencesUtility.getInstance(this);

        cardView_create = findViewById(R.id.card_create);
        cardView_template = findViewById(R.id.card_template);
        cardView_saved = findViewById(R.id.card_saved);
        cardView_rete_us = findViewById(R.id.card_rate_us);
        cardView_share = findViewById(R.id.card_share);
        cardView_feedback = findViewById(R.id.card_feedback);

        cardView_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent objIntent = new Intent(ActDashboardMenu.this, MainActivity.class);
                objIntent.putExtra(KEY_FOR, VALUE_FOR_CREATE);
                startActivity(objIntent);
            }
        });

        cardView_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent objIntent = new Intent(ActDashboardMenu.this, ActSaveImages.class);
                startActivity(objIntent);
            }
        });

        cardView_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent objIntent = new Intent(ActDashboardMenu.this, MainActivity.class);
                objIntent.putExtra(KEY_FOR, VALUE_FOR_TEMPLATE);
                startActivity(objIntent);
            }
        });

        cardView_rete_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateUs();
            }
        });

        cardView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIt();
            }
        });

        cardView_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback needs a network; without one, only the no-internet message is shown.
                if (Utils.isNetworkAvailable(ActDashboardMenu.this)) {
                    sendMessage(Utils.getDeviceName());
                } else {
                    Utils.msg(ActDashboardMenu.this, getString(R.string.error_no_internet));

                }
            }
        });
        // Called last, once every card has its listener.
        loadAds();
    }

    public void loadAds() {
        try {
            // The dialog comes from BaseActivity; a failure to show it is printed and the ad
            // request still goes out.
            showAdLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading runs asynchronously with the ad unit taken from a string resource, and the
        // result arrives in one of the two callbacks below.
        InterstitialAd.load(this, getString(R.string.admob_unit_id_interstitialAd_MenuActivity), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;

                        // A Handler bound to the thread running this callback waits 1000 ms, then
                        // closes the dialog and shows the ad.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                dismissAdLoadingDialog();
                                showInterstitial();
                            }
                        }, 1000);

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On failure the dialog is closed and the field cleared, so
                        // showInterstitial would only log.
                        Log.i("TAG", loadAdError.getMessage());
                        dismissAdLoadingDialog();
                        mInterstitialAd = null;
                    }
                });
    }

    private void showInterstitial() {
        // Guards against showing before an ad has been stored.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    public void shareIt() {
        // Plain-text ACTION_SEND through a chooser. The text carries the store address built from
        // this package name, so it follows whatever package the build has.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at:   https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, "Share App"));
    }


    /**
     * Opens a feedback mail whose body carries the device name.
     */
    public void sendMessage(final String deviceName) {

        try {
            // Recipient, subject and a body carrying the device name are fixed here. Throwable is
            // caught, so anything composeEmail rethrows ends as the email_load_error message.
            String sub = "Feedback For Text Art";
            composeEmail(new String[]{"feedback@textart.example"}, sub, deviceName);
        } catch (Throwable thr) {
            Toast.makeText(ActDashboardMenu.this, getString(R.string.email_load_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void composeEmail(String[] addresses, String subject, String deviceName) {
        try {
            // ACTION_SENDTO with a bare "mailto:" limits handlers to mail apps. If none is
            // installed, startActivity throws, and the catch below logs it and hands it on to
            // sendMessage, which shows email_load_error.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The device line comes first, then blank lines and a greeting for the user to
            // continue.
            intent.putExtra(Intent.EXTRA_TEXT, "Device info (don't remove) : " + deviceName + "\n\n\n Hi,\n");
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void RateUs() {
        // Tries the store app's market scheme first; if no activity handles it,
        // ActivityNotFoundException leads to the same store page over http.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * True for two seconds after a first back press.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press inside the window runs the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag 2000 ms later, which closes the window.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
