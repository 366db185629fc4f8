/*
 * Background service that, once created, marks itself running, loads widget state from preferences
 * into static fields, and sets a repeating wakeup alarm. The alarm broadcasts to Update every
 * INTERVAL ms after a FIRST_RUN delay. LiMemApp, Broadcast and Act also read and write these
 * static fields. Destroying the service clears the running flag and cancels the alarm.
 */
package ru.fenbevex.limem_free;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class LiMemService extends Service implements Const{
    private static final int ALARM_ID = 9;

    /**
     * LiMemApp reads this to decide whether a stop broadcast is needed.
     */
    static boolean runing = false;
	static Context context;

	static int time;

	static boolean disable;
	static boolean display;

	static int INTERVAL = 5000; // 5s

	static int battery = 0;
	/**
	 * Set by Broadcast in degrees Celsius; batteryvolt holds volts.
	 */
	static float batterytemp = 0;
	static float batteryvolt = 0;
	/**
	 * Zero means not yet known, which makes LiMemApp read /proc/meminfo instead.
	 */
	static int totalRam = 0;
	static int swapSize = 0;
	
	// Widgets numbers
	
	static int widgets = 0;
	static int widgetsDis = 0;
	/**
	 * Holds element strings per widget id; widNumb holds per-type widget counts and disabled holds
	 * flags per widget id. getData fills them and LiMemApp keeps them in step with preferences.
	 */
	static HashMap<Integer, String> widParam = new HashMap<Integer, String>();
	static HashMap<String, Integer> widNumb = new HashMap<String, Integer>();
	static HashMap<Integer, Boolean> disabled = new HashMap<Integer, Boolean>();

    static SharedPreferences settings;
    static SharedPreferences.Editor editor;
    
    static ActivityManager activityManager;
    AlarmManager alarmManager;
    static PendingIntent pendingIntent;
    static Intent intent;

    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onCreate()
    {
    	runing = true;
    	
        intent = new Intent(this, Update.class);
        
		context = getApplicationContext();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        
        getData();

        autoUpdate(intent);

    }
    
    private synchronized void getData(){
	    settings = PreferenceManager.getDefaultSharedPreferences(context);
	    editor = settings.edit();
	    
	    LiMemService.widgets = settings.getInt("numbers", 0);
	    LiMemService.widgetsDis = settings.getInt("numbersDis", 0);
	    widNumb.put("norm",settings.getInt("norm", 0));
	    widNumb.put("small",settings.getInt("small", 0));
	    widNumb.put("big",settings.getInt("big", 0));
	    widNumb.put("long",settings.getInt("long", 0));
	    String ids = settings.getString("ids", "");
	    Log.i(ids);
	    if (!"".equals(ids)) {
	        String[] id = ids.split("-");
	        for (int ii = 0; ii < id.length; ii++) {
	            int el = Integer.parseInt(id[ii]);
	            // A widget with no stored element string gets "1-2-3-4" here, unlike
	            // LiMemApp.loadElementsPref, which yields "0".
	            String par = settings.getString(PREF_PREFIX_KEY_ELEMENTS + el, "1-2-3-4");
	            widParam.put(el, par);
	        }
	    }
	    
	    ids = settings.getString("ids_dis", "");
	    Log.i(ids);
	    if (!"".equals(ids)) {
	        String[] id = ids.split("-");
	        for (int ii = 0; ii < id.length; ii++) {
	            int el = Integer.parseInt(id[ii]);
	            disabled.put(el, true);
	        }
	    }
    }

    private void autoUpdate( Intent intent ) {
        try {
            // Request code ALARM_ID and the Update intent identify this PendingIntent, so
            // onDestroy can build an equal one to cancel the alarm.
            pendingIntent = PendingIntent.getBroadcast(this, ALARM_ID, intent, 0);
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            								SystemClock.elapsedRealtime() + FIRST_RUN,
            								INTERVAL, pendingIntent);
        } catch (Exception e) {
            Log.e("WTF?!" , e);
        }
        
    }

    /**
     * Setting a repeating alarm with the same PendingIntent replaces the existing one, restarting
     * the schedule FIRST_RUN ms from now with the new period.
     */
    public void changeInterval(int interval) {
    		try {
                AlarmManager alarmManagers = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManagers.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + FIRST_RUN,
						interval, pendingIntent);
        	}
        	catch(Exception e) { Log.e("WTF?!" , e);	}

    }

    @Override
    public void onDestroy() {
    	runing = false;
        if (alarmManager != null) {
            alarmManager.cancel(PendingIntent.getBroadcast(this, ALARM_ID, intent, 0));
        }

     }
}
