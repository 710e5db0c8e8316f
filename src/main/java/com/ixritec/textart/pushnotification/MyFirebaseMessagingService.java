/*
 * Handles Firebase Cloud Messaging events. A refreshed registration token is saved to private
 * SharedPreferences. A data message is parsed to JSON and handed to handleDataMessage, which reads
 * title, message and type from a nested "data" object. Only for type "1" does it build an Intent
 * for MainActivity carrying the template URL, show a big-image notification through
 * NotificationUtils and log an analytics event. If any JSON field is missing, getString throws;
 * the exception is caught and logged, and no notification is shown.
 */
package com.ixritec.textart.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ixritec.textart.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Replaced with a new instance for each notification shown, so no state is kept between
     * messages.
     */
    private NotificationUtils notificationUtils;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Saved so other code can read the current token from the "ah_firebase" preferences under
        // "regId".
        storeRegIdInPref(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;

        // Messages with an empty data map are ignored here.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The data map's string form is parsed as JSON. A parse failure lands in the catch
                // below, and the message is dropped after logging.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());

                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously, so the token is stored before onNewToken returns.
        editor.commit();
    }


    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            String notificationType = data.getString("notificationType");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "notificationType: " + notificationType);


            // Compared against "1" ignoring case. Every other value is only logged and shows
            // nothing.
            if (notificationType.equalsIgnoreCase("1")) {
                // All four fields below are required. If any is absent, getString or getJSONObject
                // throws before the notification is built. payload is only logged.
                String imageUrl = data.getString("image");

                String templateUrl = data.getString("templateUrl");
                String timestamp = data.getString("timestamp");

                JSONObject payload = data.getJSONObject("payload");

                Log.e(TAG, "payload: " + payload.toString());

                Log.e(TAG, "imageUrl: " + imageUrl);
                Log.e(TAG, "templateUrl: " + templateUrl);
                Log.e(TAG, "timestamp: " + timestamp);


                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("templateUrl", templateUrl);
                resultIntent.putExtra("notificationType", notificationType);

                showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                // Kept in its own try after the notification call, so an analytics failure cannot
                // undo or block the notification already shown.
                try {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle = new Bundle();
                    bundle.putString("PUSH_NOTIFICATION", "PUSH_TEMPLATE");

                    mFirebaseAnalytics.logEvent("ACTION", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.d("TAG", "NotificaionType not Valid");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }


    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK lets the activity start from this non-activity context. CLEAR_TASK clears the
        // activity's existing task, so MainActivity opens fresh with the extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
}
