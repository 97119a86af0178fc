package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class LocalPushNotification {
	private final String kFileName = "localpushnotification.dat";
	
    private AlarmManager mAlarmManager = null;
    private Activity mMainActivity = null;
    Hashtable<String, Notification> mNotifications = new Hashtable<String, Notification>();
    
    public LocalPushNotification(Activity activity) {
    	mMainActivity = activity;
    	mAlarmManager = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
    	load();
    }
    
	public void free() {
		save();
	}
    
    /**
     * A field given as -1 keeps its value from the current time, then the date becomes seconds
     * from now. With the current time 10:00:00, hour 10, minute 30 and the rest -1 give 1800. Date
     * setters use years since 1900 and 0-based months.
     */
    public void scheduleLocal(int year, int month, int day, int hour, int minute, int second, String todokey, String message, String desc, String userdata) {
    	Date date = new Date();
    	
		if (-1 != year) date.setYear(year);
		if (-1 != month) date.setMonth(month);
		if (-1 != day) date.setDate(day);
		
		if (-1 != hour) date.setHours(hour);
		if (-1 != minute) date.setMinutes(minute);
		if (-1 != second) date.setSeconds(second);
	
		scheduleLocal((int)((date.getTime() - System.currentTimeMillis()) / 1000), todokey, message, desc, userdata);
    }
	
	public void scheduleLocal(int interval, String todokey, String message, String desc, String userdata) {
		// Replaces any earlier alarm with this key before creating the new one.
		cancelLocal(todokey);
		
		// Past times clamp to 0 seconds and fire right away.
		int max = Math.max(0, interval);
		Notification notification = new Notification();
		
		notification.mInterval = max;
		notification.mTodoKey = todokey;
		notification.mMessage = message;
		notification.mDesc = desc;
		notification.mUserData = userdata;
		
		try {
			Bundle bundle = new Bundle();

			bundle.putString("todokey", notification.mTodoKey);
			bundle.putString("message", notification.mMessage);
			bundle.putString("desc", notification.mDesc);
			bundle.putString("userdata", notification.mUserData);
			bundle.putString("entry", mMainActivity.getClass().getName());
			bundle.putString("package", mMainActivity.getPackageName());
			
			Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
			
			intent.putExtras(bundle);
			// The key as category makes each key's intent distinct for PendingIntent matching,
			// which ignores extras; every key shares request code 0.
			intent.addCategory(notification.mTodoKey);
			
			// FLAG_UPDATE_CURRENT swaps the extras of an existing matching PendingIntent for the
			// new ones.
			PendingIntent pendIntent = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The long multiplier keeps the seconds-to-milliseconds product from overflowing int.
			long triggerAtTime = System.currentTimeMillis() + notification.mInterval * 1000L;

			mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendIntent);
			mNotifications.put(notification.mTodoKey, notification);
			// If anything above throws, the error is dropped and the key is not recorded.
			save();
		}
		catch (Exception e) {
		}
	}
    
    public void cancelLocal(String todokey) {
    	// Only keys in the table are cancelled; an unknown key does nothing.
    	Notification notification = mNotifications.get(todokey);

    	if (notification != null) {
    		cancelNotification(todokey);
    		mNotifications.remove(todokey);
    		save();
    	}
    }
    
    public void cancelAllLocal() {
    	Notification notification = null;
    	Enumeration<Notification> enumeration = mNotifications.elements();

    	if (enumeration != null) {
        	while (enumeration.hasMoreElements()) {
        		notification = enumeration.nextElement();
        		cancelNotification(notification.mTodoKey);
        	}
    	}
    	
    	mNotifications.clear();
    	save();
    }
    
    /**
     * Rebuilds an intent with the same component, category and request code as at scheduling, so
     * the PendingIntent matches and the alarm is cancelled.
     */
    private void cancelNotification(String todokey) {
    	 try {
    		 Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
    		 intent.addCategory(todokey);
    		 PendingIntent pendIntent = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		 mAlarmManager.cancel(pendIntent);
    	 }
    	 catch (Exception e) {
    	 }
    }
    
    /**
     * File layout is an int count followed by four UTF strings per entry. A missing or corrupt
     * file keeps whatever was read before the failure. Loaded entries have mInterval 0.
     */
    private void load() {
    	try {
			DataInputStream dis = new DataInputStream(new FileInputStream(new File(mMainActivity.getFilesDir(), kFileName)));
			int n = dis.readInt();
			Notification notification = null;
			
			for (int i = 0; i < n; i++) {
				notification = new Notification();
				
				notification.mTodoKey = dis.readUTF();
				notification.mMessage = dis.readUTF();
				notification.mDesc = dis.readUTF();
				notification.mUserData = dis.readUTF();
				
				mNotifications.put(notification.mTodoKey, notification);
			}
			
			dis.close();
		}
		catch (Exception e) {
		}
    }
    
    /**
     * Rewrites the whole file in the layout load reads; a write error is dropped and may leave a
     * partial file.
     */
    private void save() {
    	try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(mMainActivity.getFilesDir(), kFileName)));
			dos.writeInt(mNotifications.size());
			
	    	Notification notification = null;
	    	Enumeration<Notification> enumeration = mNotifications.elements();

	    	if (enumeration != null) {
	        	while (enumeration.hasMoreElements()) {
	        		notification = enumeration.nextElement();
	        	    dos.writeUTF(notification.mTodoKey);
	        	    dos.writeUTF(notification.mMessage);
	        	    dos.writeUTF(notification.mDesc);
	        	    dos.writeUTF(notification.mUserData);
	        	}
	    	}

			dos.flush();
			dos.close();
		}
		catch (Exception e) {
		}
    }
    
    class Notification {
    	public int mInterval = 0;
        public String mTodoKey = "";
        public String mMessage = "";
        public String mDesc = "";
        public String mUserData = "";
    }
}
