/*
 * Tests that a data message to MyFirebaseMessagingService posts a notification whose text comes
 * from "titol" and whose title comes from "title". Tapping it must open AndroidXMLParsingActivity.
 */
package com.sylavik.jocdelabola;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppCase {

	@Test
	public void aMessageIsNotifiedAndOpensComunicats() {
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

		service.onMessageReceived(new RemoteMessage.Builder("portal").addData("titol", "Festa dijous").addData("title", "Escola").build());
		// Both messages are read at id 0, so the second notification replaces the first.
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals("Escola", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Festa dijous", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AndroidXMLParsingActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Without "title", the notification falls back to "Sample School".
		service.onMessageReceived(new RemoteMessage.Builder("portal").addData("titol", "Sense títol").build());
		assertEquals("Sample School", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
	}
}
