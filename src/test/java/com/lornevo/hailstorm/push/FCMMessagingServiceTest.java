package com.lornevo.hailstorm.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lornevo.data.LocationEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.runtime.Runtime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * An FCM data push is read by its "extra" JSON: a new message posts a notification that opens
 * the chat, a location request starts the reporting in HailStormService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FCMMessagingServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(app);
    }

    private static RemoteMessage push(String extra) {
        return new RemoteMessage.Builder("sender")
                .addData("title", "Alice Archer")
                .addData("body", "hello")
                .addData("collapseId", "t1000")
                .addData("extra", extra)
                .build();
    }

    @Test
    public void newMessagePushPostsNotificationOpeningItsChat() {
        new FCMMessagingService().onMessageReceived(push("{\"eventType\":11,\"topicEntityId\":\"t1000\",\"seq\":4}"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Alice Archer", shadowOf(notifications.get(0)).getContentTitle().toString());
        Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("t1000", opened.getStringExtra("topicId"));
        assertEquals("11", opened.getStringExtra("eventType"));
    }

    @Test
    public void locationRequestPushStartsReportingForItsChat() {
        new FCMMessagingService().onMessageReceived(push(
                "{\"eventType\":42,\"teid\":\"t1000\",\"eventUid\":\"u1001\",\"locationType\":2}"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HailStormService.class.getName(), started.getComponent().getClassName());
        LocationEntity entity = (LocationEntity) started.getSerializableExtra("data");
        assertEquals("t1000", entity.getTeId());
        assertEquals("u1001", entity.getUserId());
        assertEquals(2, entity.getReportType());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
