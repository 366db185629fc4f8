/*
 * Runs as a long-lived service that reads preferences on creation and starts the AutoTask timers
 * ("widget", "bar", "oti") and the battery line window when they are enabled. Each start command
 * puts the service in the foreground through reflection, using startForeground or the older
 * setForeground. Static fields hold state shared with AutoTask and other classes, such as the
 * battery readings, the notify flags, the us gate and the running flag. setNotify posts or cancels
 * one notification per data source. getStatusBar and getOrientation compare the transparent
 * overlay windows with stored screen heights.
 */
package ru.fenbevex.limem_free;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class AppService extends Service implements Const{

	private static boolean isRunning = false;
	static boolean runing = false, disable=false, display=false, widget_visable=true, act_state=false;
	static Context context;
	static int battery=0;
	static float batterytemp=0, batteryvolt=0;
	static int batterycharger=0;
	static Notification notification;
	static NotificationManager notificationManager;
	/**
	 * One flag per notification kind: index 0–3 matches hwr 1–4 in setNotify and records whether
	 * that notification id is posted, so cancel is called only for shown ones.
	 */
	static boolean[] notify = new boolean[]{false,false,false,false};
	static ActivityManager activityManager;
	
	static HashMap<Integer,String> widget = new HashMap<Integer, String>();
	static HashMap<Integer,Boolean> widgetDisabled = new HashMap<Integer, Boolean>();

	/**
	 * Gate read by setNotify: while false, enabled calls do nothing; the AutoTask "bar" job clears
	 * it when getStatusBar returns false and sets it when true.
	 */
	static boolean us=true;
	
	private static final Class<?>[] mSetForegroundSignature = new Class[] {boolean.class};
	private static final Class<?>[] mStartForegroundSignature = new Class[] {int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class};

	public AppService(){
		Log.e("LiMem service init");
	}
	
    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
	private NotificationManager mNM;
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Log.w("Unable to invoke method", e);
		} catch (IllegalAccessException e) {
			Log.w("Unable to invoke method", e);
		}
	}

	/**
	 * Uses startForeground(id, notification) when onCreate found it; otherwise it sets
	 * setForeground(true) and posts the notification itself through mNM, so onCreate must have
	 * filled these fields first.
	 */
	void startForegroundCompat(int id, Notification notification) {
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			return;
		}

		mSetForegroundArgs[0] = Boolean.TRUE;
		invokeMethod(mSetForeground, mSetForegroundArgs);

		mNM.notify(id, notification);
	}

	void stopForegroundCompat(int id) {
		if (mStopForeground != null) {	
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
			return;
		}
		mNM.cancel(id);

		mSetForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
	}
	
	@Override
	public void onCreate() {
		Log.e("LiMem Service Run!");
		setRunning(true);
		context = getApplicationContext();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		Preferences.check(this);
		if (Preferences.widgetState.get("small") || Preferences.widgetState.get("norm") || Preferences.widgetState.get("long") || Preferences.widgetState.get("big")) {
			AutoTask.startTask("widget");
		}
		if (Preferences.bs.get("show_full_bat_line")) {
			setBatLine(true);
		}
		if (Preferences.bs.get("status_show_bat") || Preferences.bs.get("status_show_cpu") || Preferences.bs.get("status_show_ram") || Preferences.bs.get("status_show_swap")) {
			AutoTask.startTask("bar");
		}
		if (Preferences.bs.get("show_full_bat") || Preferences.bs.get("show_full_freq") || Preferences.bs.get("show_full_cpu") || Preferences.bs.get("show_full_ram") || Preferences.bs.get("show_full_swap")){
			AutoTask.startTask("oti");
		}
        // If both modern methods are found it returns early and mSetForeground stays null; if
        // either is missing, both are nulled and setForeground becomes required, or creation fails
        // with IllegalStateException.
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        try {
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
            return;
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
        try {
            mSetForeground = getClass().getMethod("setForeground",
                    mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
	}

	@Override
	public void onDestroy() {
		setRunning(false);
		stopForeground(true);
		AutoTask.stopTask("oti");
		AutoTask.stopTask("bar");
		AutoTask.stopTask("widget");
		Log.e("SERVICE STOPED!");
		Preferences.check(this);
		// When display is set, the START_SERVICE action is broadcast to the Broadcast receiver
		// after all three timers have stopped.
		if (display) {
			Intent i = new Intent(getApplicationContext(), Broadcast.class);
			i.setAction(START_SERVICE);
			sendBroadcast(i);
		}
		stopForegroundCompat(R.string.app_name);
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		handleCommand(intent);
		// START_REDELIVER_INTENT makes the system recreate the service after it is killed and
		// deliver the last intent again, which re-enters handleCommand.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Every start request reuses the id R.string.app_name, so repeated starts replace one
	 * foreground notification instead of adding more.
	 */
	void handleCommand(Intent intent) {
        Notification note = new Notification(0, "", System.currentTimeMillis());
        startForegroundCompat(R.string.app_name, note);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public static boolean isRunning() {
		return isRunning;
	}

	public static void setRunning(boolean running) {
		isRunning = running;
	}

	/**
	 * Synchronized so two callers cannot both see batLine as null and create two windows; removal
	 * also nulls the field so a later true call recreates it.
	 */
	public static synchronized void setBatLine(boolean is) {
		if (is) {
			if (WindowsManager.batLine == null) WindowsManager.createBatLineWindow(LiMemApp.context);
		} else {
			if (WindowsManager.batLine != null){
				WindowsManager.wm.removeView(WindowsManager.batLine);
				WindowsManager.batLine = null;
			}
		}
	}
	
	/**
	 * Returns true unless both transparent windows exist, WindowsManager.tr is set and the stored
	 * "screen-height-<orientation>" is at most the window height. Example: stored 800 with window
	 * height 800 gives false, and height 762 gives true. With enabled true and both windows
	 * absent, it creates them first.
	 */
	static boolean getStatusBar(boolean enabled) {
		int scr_height, height;
		boolean visible = true;

		if (WindowsManager.transparentH == null && WindowsManager.transparentW == null && enabled) {
			WindowsManager.createTransparentWindow(context);
		}
		if (WindowsManager.transparentH == null || WindowsManager.transparentW == null || !WindowsManager.tr) {
			visible = true;
		}
		else {
			height = WindowsManager.transparentH.getHeight();
			scr_height = Preferences.is.get("screen-height-"+getOrientation());
			Log.e("height="+height+" scr_height="+scr_height+ " getOrientation()="+getOrientation());
			if (scr_height <= height) {
				visible = false;
				Log.e("НЕ Виден");
			} else if (scr_height > height) {
				visible = true;
				Log.e("Виден");
			} else {
				visible = true;
			}
		}
		return visible;
	}
	
	/**
	 * Width below height gives 1, width above height gives 2, equal non-zero sizes give 0, and
	 * both zero keeps 1. Example: 480 wide and 800 high yields 1, so getStatusBar reads
	 * "screen-height-1". Both windows must exist.
	 */
	static synchronized int getOrientation() {
		int orientation = 1;
		if ((WindowsManager.transparentW.getWidth() >= WindowsManager.transparentH.getHeight())){
			if (WindowsManager.transparentW.getWidth() > WindowsManager.transparentH.getHeight()) {
				orientation = 2;
			} else if (WindowsManager.transparentW.getWidth() == 0 && WindowsManager.transparentH.getHeight() == 0) {
				Log.i("orient 0");
			}  else {
				orientation = 0;
			}
		}
		return orientation;
	}
	
	/**
	 * The argument is ignored; every call restarts the "oti" timer.
	 */
	public static void setInd(boolean is){
		AutoTask.updateTask("oti");
	}

	/**
	 * hwr picks the source and is also the notification id: 1 battery, 2 CPU, 3 free RAM, 4 free
	 * swap; proc then selects the icon through LiMemApp.getIcon.
	 */
	static void setNotify(Context context, int hwr, boolean enabled){
		int icon = 0, proc = 0, number = 0;
		String notTital;
		if (enabled){
			if (us) {
				switch (hwr) {
					case 1:
						proc = battery;
						notTital = proc + (String) context.getText(R.string.Bat_bar);
						notify[0] = true;
						break;
					case 2:
						String s = LiMemApp.getCPUb();
						if (!s.equals("")) {
							notTital = s + " " + context.getText(R.string.Cpu_bar);
						} else {
							notTital = "0" + context.getText(R.string.Cpu_bar);
						}
						Log.e("s=" + s.replace("%", ""));
						// The CPU text is parsed after "%" is removed, so "37%" becomes 37; if
						// parsing fails, proc stays 0 for the icon.
						try {
							proc = Float.valueOf(s.replace("%", "")).intValue();
						} catch (Exception e) {
							Log.e("----", e);
						}
						notify[1] = true;
						break;
					case 3:
						proc = LiMemApp.getMem("FreeRam");
						// Only RAM and swap set number, which is shown as the notification count;
						// battery and CPU leave it at 0.
						number = proc;
						notTital = proc + (String) context.getText(R.string.Ram_bar);
						notify[2] = true;
						break;
					case 4:
						proc = LiMemApp.getMem("FreeSwap");
						number = proc;
						notTital = proc + (String) context.getText(R.string.Swap_bar);
						notify[3] = true;
						break;
					default:
						notTital = "LiMem ERROR";
						break;
				}
				icon = LiMemApp.getIcon(hwr, proc);
				notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				notification = new Notification(icon, null, 0);
				Intent intent = new Intent(context, Act.class);
				PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 0);
				notification.setLatestEventInfo(context, notTital, null, activity);
				notification.flags = Notification.FLAG_NO_CLEAR;
				notification.number = number;
				notificationManager.notify(hwr, notification);
				AutoTask.startTask("bar");
			}
		} else {
			notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			switch (hwr) {
				case 1:
					if (notify[0]) {
						notificationManager.cancel(1);
					}
					notify[0] = false;
					break;
				case 2:
					if (notify[1]) {
						notificationManager.cancel(2);
					}
					notify[1] = false;
					break;
				case 3:
					if (notify[2]) {
						notificationManager.cancel(3);
					}
					notify[2] = false;
					break;
				case 4:
					if (notify[3]) {
						notificationManager.cancel(4);
					}
					notify[3] = false;
					break;
				default:
					break;
			}
			// Once Util.getFullState reports 0 for the flags, the bar timer is stopped.
			if (Util.getFullState(notify) == 0) {
				AutoTask.stopTask("bar");
			}
		}
	}
}
