package leyi.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private Activity game;
	private AlarmManager alarms;

	@Before
	public void launchGame() {
		game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void startAlarmSetsAlarmWithRecord() {
		long now = System.currentTimeMillis();
		AlarmReceiver.startAlarm("daily", "Energy full", "Come back and play", 60);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("daily", intent.getStringExtra("name"));
		assertEquals("Energy full", intent.getStringExtra("title"));
		assertEquals("Come back and play", intent.getStringExtra("label"));
		assertEquals(UnityPlayerNativeActivity.class.getName(), intent.getStringExtra("activity"));
		assertTrue(new File(intent.getStringExtra("record")).exists());
	}

	@Test
	public void recordNotificationOnlyOncePerId() {
		File dir = game.getFilesDir();
		assertEquals(dir.getPath() + "/notifiction/7", AlarmReceiver.RecordNotification(dir, "7"));
		assertEquals("", AlarmReceiver.RecordNotification(dir, "7"));
	}
}
