/*
 * Drives the two ways the app posts notifications under Robolectric and reads each result from the
 * shadow NotificationManager. One test schedules the new-match alarm, fires it through
 * ShadowAlarmManager, and checks the posted text and that tapping it opens MainMenu. The other
 * hands a challenge push straight to the Firebase messaging service and checks the title, text and
 * channel, and that tapping it opens Splash carrying the invite.
 */
package com.galrelio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.galrelio.buraco.R;
import com.galrelio.menu.MainMenu;
import com.galrelio.menu.Splash;
import com.google.firebase.messaging.RemoteMessage;
import com.lormeren.onlineservicespushsdk.CustomFirebaseMessagingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void newMatchAlarmPostsANotificationThatOpensTheMainMenu() {
        GameNotificationManager.INSTANCE.scheduleNewMatchNotification(app, 60000);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());

        // Firing the alarm sends its PendingIntent, and idling the main looper then runs the work
        // that broadcast queued, so the notification exists before it is looked up.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.notification_one_match), shadowOf(shown).getContentText());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(MainMenu.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void challengePushPostsANotificationThatOpensTheGameWithItsPayload() throws Exception {
        // Binds a free port and closes it straight away, so the photo URL names a local port with
        // nothing listening and fetching the picture cannot reach the network.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String invite = "{\"facebookFriendId\":\"10\",\"facebookName\":\"Ana\",\"facebookPhotoUrl\":\"http://localhost:"
                + closedPort + "/10/picture\",\"type\":\"CHALLENGE\",\"payload\":[{}]}";
        Map<String, String> data = new HashMap<>();
        data.put("inviteData", invite);
        data.put("alert", "Ana desafiou você para uma partida de Buraco!");

        CustomFirebaseMessagingService service = Robolectric.setupService(CustomFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));

        // The notification is read with no looper idle, so the push path has to post it before
        // onMessageReceived returns.
        Notification shown = shadowOf(notifications).getNotification(57);
        assertEquals("Ana", shadowOf(shown).getContentTitle());
        assertEquals("Ana desafiou você para uma partida de Buraco!", shadowOf(shown).getContentText());
        assertEquals("91029", shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opens.getComponent().getClassName());
        // The whole inviteData string reaches Splash unchanged as the payload extra.
        assertEquals(invite, opens.getStringExtra("payload"));
    }
}
