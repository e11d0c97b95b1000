/*
 * Schedules local notifications for a Unity app and posts them when the alarm fires. startAlarm
 * creates an empty record file named by a unique id, then sets an alarm whose broadcast comes back
 * to onReceive with the texts, the activity class name and the record path. onReceive posts the
 * notification only while that record still exists, so cancelAll silences pending alarms by
 * deleting records. startAlarm and cancelAll read UnityPlayer.currentActivity, so they need a live
 * Unity activity.
 */
package leyi.android.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver{
/**
 * Fetched on the first onReceive and reused by later broadcasts in the same process.
 */
public static NotificationManager mNM=null;
/**
 * Last id handed out; with the max in startAlarm ids strictly increase, e.g. two calls at time
 * 1000 get 1000 and 1001.
 */
private static long lastId=0;
	/**
	 * TimeBefore is seconds added to the current time, so 3600 fires an hour from now.
	 */
	public static void startAlarm(String name,String title,String label,int TimeBefore){
		Activity act=UnityPlayer.currentActivity;
		act.getPackageManager();
		Log.e("Unity","[Long In Java]"+act.getPackageName()+"|"+  act.getLocalClassName());
	      Log.i("Unity", "startAlarm...");
	      Calendar c = Calendar.getInstance();
	      c.add(Calendar.SECOND, TimeBefore);
	      long alarmTime = c.getTimeInMillis();
	      Log.i("Unity", "alarm time +"+TimeBefore);
	      // The record must exist before the alarm is set, because onReceive posts nothing without
	      // it.
	      // Never the previous call's id, even within the same millisecond.
	      long id=lastId=Math.max(System.currentTimeMillis(),lastId+1);
	      String recordPath=RecordNotification(act.getApplicationContext().getFilesDir(),Long.toString(id));
	      
	      // An empty path means the record already existed or could not be created, so no alarm is
	      // set.
	      if(recordPath!=""){
	    	 
	    	  AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
	    	  Intent ii = new Intent(act, AlarmReceiver.class);
	    	  ii.putExtra("name", name);
	    	  ii.putExtra("title", title);
	    	  ii.putExtra("label",label);
	    	  ii.putExtra("activity",act.getClass().getName());
	    	  ii.putExtra("record", recordPath);
	    	  // The call's own request code keeps its PendingIntent, and so its extras, separate.
	    	  PendingIntent operation = PendingIntent.getBroadcast(act,  (int)id,ii,0);
	    	  // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when due.
	    	  am.set(AlarmManager.RTC_WAKEUP, alarmTime, operation);
	      }
	      else{
	    	  Log.e("Unity", "Record Notification Failed!");
	      }
	}
	/**
	 * Only record files are removed; the alarms stay scheduled, and onReceive drops them because
	 * their records are gone.
	 */
	public static void cancelAll(){
		Activity act=UnityPlayer.currentActivity;
		File filedir=act.getApplicationContext().getFilesDir();
		File noticedir=new File(filedir.getPath()+"/notifiction/");
		if(noticedir.exists()){
			for(File f:noticedir.listFiles()){
				f.delete();
			}
		}
	}
	@Override
	  public void onReceive(Context context, Intent intent) {
	      Log.d("Unity", "Alarm Recieved!");  
	      if(mNM==null){
	    	  mNM=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	  Log.e("Unity", "Get Notification Manager！");
	      }
	      Bundle bb=intent.getExtras();

	      // Without the Unity activity class in this class loader, nothing is posted.
	      try {
			context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
	     
	      PackageManager pm = context.getPackageManager();
	      ApplicationInfo applicationInfo;
		try {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
	      // The notification uses the app's own icon.
	      int appIcon = applicationInfo.icon;
	      Notification notification = new Notification(appIcon, (String)bb.get("name"), System.currentTimeMillis());

	      Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Tapping relaunches the activity class stored by startAlarm, within this package.
			launchIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(), bb.getString("activity")));
	      launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	    		    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	      Log.e("Unity","[Log in Java]"+intent.getComponent()+"&&"+intent.getAction()+"&&"+applicationInfo.backupAgentName+"&&"+applicationInfo.manageSpaceActivityName);
	      // Random value from 1 to 10000, used as both request code and notification id; e.g.
	      // Math.random() 0.42 gives 4200 + 1 = 4201, and a repeated value replaces the earlier
	      // notification.
	      int notificationCode=(int) (Math.random()*10000)+1 ;
	      PendingIntent contentIntent = PendingIntent.getActivity(context,notificationCode,launchIntent,0);  
	      notification.tickerText = (String)bb.get("label");
	      notification.setLatestEventInfo(context, (String)bb.get("title"),(String)bb.get("label") , contentIntent);
	      // The notification disappears once tapped.
	      notification.flags |= Notification.FLAG_AUTO_CANCEL;  
	      // cancelAll deletes the record files, so a missing record means the alarm was cancelled
	      File f= new File(bb.getString("record"));
	      if(f.exists()){
	    	  // Deleting before notifying means a second delivery for this record finds nothing
	    	  // and posts nothing.
	    	  f.delete();
	    	  Log.i("Unity", "notify("+notificationCode+") with "+bb.get("title")+", "+bb.get("label"));  
	    	  mNM.notify(notificationCode,notification);
	      }
	      else{
	    	  Log.e("Unity", "notification doesn't exit:"+f.getPath());
	      }
	      
	}
	 /**
	  * Creates an empty file named id under the notifiction folder of path and returns its path,
	  * or "" if that file exists or creation throws; mkdir makes only one level, so path itself
	  * must exist.
	  */
	 public static String RecordNotification(File path,String id){
		 String recordPath="";
		 File f= new File(path.getPath()+"/notifiction/"+id);
		 if(f.getParentFile().exists()==false){
			 f.getParentFile().mkdir();
		 }
		 else{
			 Log.e("Unity", "make parent dir");
		 }
     
         if (!f.exists()) {
                 try {
                         f.createNewFile();
                         recordPath=f.getPath();
                 } catch (IOException e) {
                         Log.e("Unity", "Record Exception"+e.getMessage());
                 }
         }
         Log.e("Unity", "[Record Path]"+recordPath);
         return recordPath;
	}
	
}
