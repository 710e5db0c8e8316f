/*
 * Checks the push-message service under Robolectric against a TemplateServer serving
 * stubs/templates on a free loopback port; start() and stop() give each test its own server,
 * service and Sky.png URL. receive() sends the fields of data() as one message and reads back
 * every notification posted so far. The first test then follows the notification's tap intent into
 * MainActivity and waits until the template picture shows.
 */
package com.ixritec.textart.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixritec.textart.Host;
import com.ixritec.textart.MainActivity;
import com.ixritec.textart.R;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import templateserver.TemplateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    HttpServer server;
    String sky;
    MyFirebaseMessagingService service;

    @Before
    public void start() throws Exception {
        // Port 0 takes a free port; the next line reads the port actually given, so the URL
        // matches it.
        server = TemplateServer.start(new File("stubs/templates"), 0);
        sky = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/Nature/Sky.png";
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Fields of a type-1 message whose picture and template both point at Sky.png; the timestamp
     * is a string of milliseconds that the first test expects back as Notification.when.
     */
    private JSONObject data(String type) throws Exception {
        return new JSONObject().put("title", "New template").put("message", "Try the sky")
                .put("notificationType", type).put("image", sky).put("templateUrl", sky)
                .put("timestamp", "1700000000000").put("payload", new JSONObject());
    }

    private List<Notification> receive(JSONObject data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // All fields travel as one JSON string under "data", which RemoteMessage.getData keeps,
        // while "from" is left out of it.
        bundle.putString("data", data.toString());
        service.onMessageReceived(new RemoteMessage(bundle));
        // Lists every notification posted since the test began, so a second call also counts what
        // the first call posted.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewTokenIsKeptInThePreferences() {
        service.onNewToken("token-1");
        assertEquals("token-1", service.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
    }

    @Test
    public void aTemplateMessageNotifiesWithItsPictureAndOpensTheEditorOnIt() throws Exception {
        List<Notification> shown = receive(data("1"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New template", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try the sky", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1700000000000L, notification.when);
        assertTrue(notification.extras.getParcelable(Notification.EXTRA_PICTURE) instanceof Bitmap);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        final MainActivity editor = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        final ImageView background = editor.findViewById(R.id.image_background);
        // The template is given as an HTTP URL on the test server, so the picture can arrive after
        // setup returns; this waits until the view holds a drawable.
        Host.waitFor(() -> background.getDrawable() != null);
        // One pixel is compared with Sky.png's colour, so a placeholder or error image would fail
        // here.
        assertEquals(0xFF42A5F5, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void aPictureThatCannotBeFetchedLeavesAPlainNotification() throws Exception {
        // No Missing.png is served, so the server answers 404; the notification still comes,
        // without a picture but with a tap intent.
        List<Notification> shown = receive(data("1").put("image", sky.replace("Sky", "Missing")));
        assertEquals(1, shown.size());
        assertNull(shown.get(0).extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(shown.get(0).contentIntent);
    }

    @Test
    public void anotherTypeOrAMissingFieldNotifiesNothing() throws Exception {
        assertEquals(0, receive(data("2")).size());
        JSONObject noImage = data("1");
        noImage.remove("image");
        // Notifications accumulate within the test, so this 0 shows that neither call posted one.
        assertEquals(0, receive(noImage).size());
    }
}
