package leyi.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import leyi.warages.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private Activity game;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void launchGame() {
		game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the receiver's static mNM so each test starts without one.
		AlarmReceiver.mNM = null;
	}

	/**
	 * Sends the pending intent as the system would when the alarm goes off. Idling the main looper
	 * then runs the queued broadcast, so the receiver's work is done before any assertion.
	 */
	private void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets one alarm 60 seconds ahead and returns the next scheduled alarm, which is the one just
	 * set.
	 */
	private ScheduledAlarm schedule() {
		AlarmReceiver.startAlarm("daily", "Title", "Label", 60);
		return shadowOf(alarms).getNextScheduledAlarm();
	}

	@Test
	public void startAlarmSetsAlarmWithRecord() {
		long now = System.currentTimeMillis();
		ScheduledAlarm alarm = schedule();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 60 seconds becomes 60000 ms; the 2000 ms tolerance covers the time between reading now
		// and the call.
		assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("daily", intent.getStringExtra("name"));
		assertEquals("Title", intent.getStringExtra("title"));
		assertEquals("Label", intent.getStringExtra("label"));
		assertEquals(UnityPlayerNativeActivity.class.getName(), intent.getStringExtra("activity"));
		// The record file must already exist when the alarm is scheduled, before it fires.
		assertTrue(new File(intent.getStringExtra("record")).exists());
	}

	@Test
	// Robolectric's clock stands still in code that it instruments: the three calls share one millisecond.
	@Config(instrumentedPackages = "leyi.android.notification")
	public void callsInARowEachGetTheirOwnAlarm() {
		for (String title : new String[] {"A", "B", "C"}) {
			AlarmReceiver.startAlarm("daily", title, "Label", 60);
		}
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(3, scheduled.size());
		Set<String> recordsAndTitles = new HashSet<>();
		for (ScheduledAlarm alarm : scheduled) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			recordsAndTitles.add(intent.getStringExtra("record"));
			recordsAndTitles.add(intent.getStringExtra("title"));
		}
		// Three alarms yield six distinct strings only if all three records and all three titles
		// differ, so no two record paths collided.
		assertEquals(6, recordsAndTitles.size());
	}

	@Test
	public void recordNotificationOnlyOncePerId() {
		File dir = game.getFilesDir();
		// The first call for id "7" creates the record under the notifiction directory and returns
		// its path. A second call with the same id returns an empty string.
		assertEquals(dir.getPath() + "/notifiction/7", AlarmReceiver.RecordNotification(dir, "7"));
		assertEquals("", AlarmReceiver.RecordNotification(dir, "7"));
	}

	@Test
	public void firedAlarmPostsOnce() throws Exception {
		ScheduledAlarm alarm = schedule();
		fire(alarm);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Title", shadowOf(posted).getContentTitle());
		assertEquals("Label", shadowOf(posted).getContentText());
		assertEquals("Label", posted.tickerText);
		assertNotEquals(0, posted.icon);
		// A nonzero icon that equals the app's icon shows it was taken from the application info.
		assertEquals(game.getApplicationInfo().icon, posted.icon);
		// Masking keeps the check to auto-cancel, so other flags may also be set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
		// Firing the same alarm again must leave the count at one.
		fire(alarm);
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void tapOpensActivityInAppPackage() throws Exception {
		// Launching Game makes it the current activity, so the tap intent must name Game rather
		// than the base activity.
		Robolectric.buildActivity(Game.class).setup();
		fire(schedule());
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(Game.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cancelAllPostsNothing() throws Exception {
		ScheduledAlarm alarm = schedule();
		// cancelAll runs after scheduling, but the alarm is still fired by hand.
		AlarmReceiver.cancelAll();
		fire(alarm);
		assertEquals(0, shadowOf(notifications).size());
		// The notifiction directory must exist and hold no record files.
		assertEquals(0, new File(game.getFilesDir(), "notifiction").list().length);
	}
}
