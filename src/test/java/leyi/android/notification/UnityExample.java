package leyi.android.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start: plays the engine's and Android's parts around the plug-in. Run: mvn -B test -Dtest=UnityExample */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() {
		// setup() stores the activity in UnityPlayer.currentActivity, where the code below reads
		// it.
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		// 3600 seconds is one hour; the gift alarm's 86400 seconds is one day.
		AlarmReceiver.startAlarm("energy", "Energy full", "Your energy is full again", 3600);
		AlarmReceiver.startAlarm("gift", "Daily gift", "A new gift is waiting", 86400);

		Context game = UnityPlayer.currentActivity;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		// The loop repeats until no alarm is left scheduled.
		while (alarms.peekNextScheduledAlarm() != null) {
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		}
		// One idle after the loop runs all the queued broadcasts, so every notification is posted
		// before printing.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println(shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText() + " (tap opens "
					+ shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName() + ")");
		}
	}
}
