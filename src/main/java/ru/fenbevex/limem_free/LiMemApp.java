/*
 * Application that starts crash reporting, preferences, LiMemService and a runtime receiver, and
 * holds static helpers for widget bookkeeping and system readings. Widget ids are kept in
 * preferences as dash-separated lists, "ids" for all widgets and "ids_dis" for disabled ones.
 * Counts live in "numbers", "numbersDis" and one key per widget type, mirrored in LiMemService's
 * static fields. Each helper writes through the shared editor and commits.
 */
package ru.fenbevex.limem_free;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		formKey = "YOUR_ACRA_FORM_KEY",
		logcatArguments = { "-t", "50" }
)

public class LiMemApp extends Application implements Const {	
	static Context context;
	static SharedPreferences settings;
	static SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(){
	    
        ACRA.init(this);
        ErrorReporter.getInstance().checkReportsOnApplicationStart();
		
		super.onCreate();

		context = getApplicationContext();
        
        LiMemService.display = true;
        
        settings = PreferenceManager.getDefaultSharedPreferences(context);
	    editor = settings.edit();
        
        LiMemService.disable = false;
        
        if (! LiMemService.disable) {

        	startService(new Intent(this,LiMemService.class));
        }

        // Screen on/off broadcasts reach only receivers registered at runtime. The battery
        // broadcast is sticky, so the current level arrives right after registration.
        IntentFilter itf = new IntentFilter(Intent.ACTION_SCREEN_ON);
        itf.addAction(Intent.ACTION_SCREEN_OFF);
        itf.addAction(Intent.ACTION_BATTERY_CHANGED);

        BroadcastReceiver mReceiver = new Broadcast();
        registerReceiver(mReceiver, itf);

	}

	// The id is appended with a dash only when the list is not empty: "" becomes "7", then "7"
	// becomes "7-12".
	static void addWidget(int mAppWidgetId){
		LiMemService.widgets++;
	    String ids = settings.getString("ids", "");
	    if (!"".equals(ids)) {
	        ids = ids + "-" + mAppWidgetId;
	    } else {
	        ids = ids + mAppWidgetId;
	    }

	    editor.putString("ids", ids);
	    editor.putInt("numbers", LiMemService.widgets);
	    editor.commit();
	}

	// The four type counts are loaded first if the map is empty. A type other than norm, small,
	// big or long yields null, whose unboxing throws into the catch, so nothing is stored.
	static void addWidgetType(String t){
		if (LiMemService.widNumb.isEmpty()) {
		    settings = PreferenceManager.getDefaultSharedPreferences(context);
			LiMemService.widNumb.put("norm",settings.getInt("norm", 0));
			LiMemService.widNumb.put("small",settings.getInt("small", 0));
			LiMemService.widNumb.put("big",settings.getInt("big", 0));
			LiMemService.widNumb.put("long",settings.getInt("long", 0));
		}
		
		try {
			int numb = LiMemService.widNumb.get(t);
			LiMemService.widNumb.put(t, numb + 1);
		    editor.putInt(t, numb + 1);
		    editor.commit();
		} catch (Exception e) {
			Log.e("WTF?!", e);
		}
	}

	// Lowers the widget count, and the disabled count when the widget is off. The disabled count
	// is persisted only when the widget's own boolean preference is false.
	static void delWidget(int mAppWidgetId){
		LiMemService.widgets--;
		
		boolean state = settings.getBoolean("" + mAppWidgetId, false );
		
		// This must run before the id leaves the disabled map below, or a cached widget would read
		// as enabled.
		if (getOff(mAppWidgetId)) {
			LiMemService.widgetsDis--;
		}
		if (!state) {
			editor.putInt("numbersDis", LiMemService.widgetsDis);
		}
		LiMemService.disabled.remove(mAppWidgetId);
		
	    LiMemService.widParam.remove(mAppWidgetId);
	    
	    String ids = settings.getString("ids", "");
	    String ids_dis= settings.getString("ids_dis", "");
	    Log.i("ids=" + ids + " ids_dis=" + ids_dis);
	    ids = delItem(ids, mAppWidgetId);
	    ids_dis = delItem(ids_dis, mAppWidgetId);

	    editor.putString("ids", ids);
	    editor.putString("ids_dis", ids_dis);
	    editor.remove(PREF_PREFIX_KEY_ELEMENTS + mAppWidgetId);
	    editor.remove("" + mAppWidgetId);
	    
	    editor.putInt("numbers", LiMemService.widgets);
	    editor.commit();
	}

	static void delWidgetType(String t){
		int numb = LiMemService.widNumb.get(t);
		LiMemService.widNumb.put(t, numb - 1);
	    editor.putInt(t, numb - 1);
	    editor.commit();
	}

	// Matching entries are replaced with NaN, the list is rejoined with a trailing dash, then the
	// markers are stripped. Removing 7 from "3-7-9" builds "3-NaN-9-", the "-NaN-" pass gives
	// "3-9-", and dropping the last dash gives "3-9". A one-entry list empties only when it equals
	// the id; an absent id leaves the list as it was.
	private static String delItem (String ids, int mAppWidgetId){
	    try{
	    	if (ids != "") {
		    	String[] id = ids.split("-");
		    	Log.i("ids=" + ids + " split=" + id.length);
		    	if (id.length > 1) {
		    		ids ="";
			    	  for (int ii = 0; ii < id.length; ii++) {
			    	      String el = id[ii];
			    	      if (el.equals(mAppWidgetId + "")) {
			    	          el="NaN";
			    	      }
			    	      ids = ids + el + "-";
			    	  }
			    	if (ids != "") {
			  	        // The middle pattern runs first so a marker between two ids leaves one
			  	        // dash; "NaN-" then clears a marker at the start.
			  	        ids = replaceAll(ids, "-NaN-", "-");
			  	        ids = replaceAll(ids, "NaN-", "");
			  	        ids = replaceAll(ids, "-NaN", "");
			
			  	        // Drop the trailing separator
			  	        int len = ids.length()-1;
			  	        if (ids.charAt(len) == ('-')) {
			  	            ids = ids.substring(0, len) + ids.substring(len + 1);
			  	        }
			    	}
		    	} else{
		    		if (ids.equals(mAppWidgetId + "")){
				    	 	Log.i("true");
		    			 ids = "";
		    		}
		    	}

	    	}
	    } catch (Exception e) {
	        Log.e("delItem " + ids, e);
	    }
	    return ids;
	}

	// Replacement is literal, left to right and non-overlapping: in "1-NaN-NaN-2" the pattern
	// "-NaN-" matches once at index 1, giving "1-NaN-2". The pattern must be non-empty, since an
	// empty one matches at the same index forever.
	static String replaceAll(String str, String pattern, String replace) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();

	    while ((e = str.indexOf(pattern, s)) >= 0) {
	        result.append(str.substring(s, e));
	        result.append(replace);
	        s = e+pattern.length();
	    }
	    result.append(str.substring(s));
	    return result.toString();
	}

	static void disabledAll(){
		
	}
	
	static int getWidget(){
		return LiMemService.widgets;
	}

	// STOP_SERVICE goes to Broadcast only while the service runs, and only when no widgets remain
	// or every widget is disabled.
	static void disWidget(){
		Log.i(LiMemApp.getWidget()+"");
		if (LiMemApp.getWidget() < 1) {
			if (LiMemService.runing) {
		        Intent intent = new Intent(LiMemService.context, Broadcast.class);
		        intent.setAction(STOP_SERVICE);
		        LiMemService.context.sendBroadcast(intent);
			}
		} else if ((LiMemService.widgetsDis >= LiMemService.widgets) && LiMemService.runing){
	    	Intent intent = new Intent(LiMemService.context, Broadcast.class);
	        intent.setAction(STOP_SERVICE);
	        LiMemService.context.sendBroadcast(intent);
		}
	}
   
	// Falls back to the stored string, "0" when none, and caches it.
	static String getParams(int appWidgetId){
		String elements = LiMemService.widParam.get(appWidgetId);
		if (elements == null || elements == "0") {
			elements = loadElementsPref(appWidgetId);
			LiMemService.widParam.put(appWidgetId, elements);
		}
		
       return elements;
	}
   
	// true marks the widget disabled: the count rises, the id is appended to "ids_dis", and the
	// service is stopped once all widgets are disabled. false lowers the count and removes the id.
	static void setOff(int appWidgetId, boolean state){
	    String ids = settings.getString("ids_dis", "");
	    Log.e("ids_dis= "+ ids);
	    Log.e("state="+state);
    	if (state){
    		LiMemService.widgetsDis++;
		    editor.putInt("numbersDis", LiMemService.widgetsDis);
		    if (!"".equals(ids)) {
		        ids = ids + "-" + appWidgetId;
		    } else {
		        ids = ids + appWidgetId;
		    }
		    if ((LiMemService.widgetsDis >= LiMemService.widgets) && LiMemService.runing){
				Intent intent = new Intent(LiMemService.context, Broadcast.class);
				intent.setAction(STOP_SERVICE);
				LiMemService.context.sendBroadcast(intent);
		    }
    	} else {
    		LiMemService.widgetsDis--;
    		editor.putInt("numbersDis", LiMemService.widgetsDis);
    		ids = delItem(ids, appWidgetId);
    	}
	    editor.putString("ids_dis", ids);
	    editor.putInt("numbers", LiMemService.widgets);
	    LiMemService.disabled.put(appWidgetId, state);
		editor.commit();
	}
	
	// Until the disabled map has entries, "ids_dis" in preferences is scanned. After that, a
	// missing id unboxes null, throws and leaves false.
	static synchronized boolean getOff(int appWidgetId) {
		boolean dis = false;
		if (LiMemService.disabled.isEmpty()) {
		    settings = PreferenceManager.getDefaultSharedPreferences(context);
		    String ids = settings.getString("ids_dis", "");
		    if (!"".equals(ids)) {
		    	String[] id = ids.split("-");
		    	for (int ii = 0; ii < id.length; ii++) {
		    		int el = Integer.parseInt(id[ii]);
		    		if (el == appWidgetId) {
		    	        dis = true;
		    	    }
		    	}
		    }
		} else {
			try {
				dis = LiMemService.disabled.get(appWidgetId);
			} catch (Exception e) {
			}
		}
		
		Log.i(dis+"");
		return dis;
	}

	// A non-zero value cached in LiMemService wins; zero triggers a read of /proc/meminfo.
	static int getTotalRam(){
    	int tr;
    	if (LiMemService.totalRam != 0) {
    		tr = LiMemService.totalRam;
    	} else {
    		tr = readTotalRam();
    	}
    	return tr;
    }
	
	static int getTotalSwap(){
		int sz;
    	if (LiMemService.swapSize != 0) {
    		sz = LiMemService.swapSize; 
    	} else {
    		sz = readTotalSwap();
    	}
    	return sz;
    }
	
	// Samples the first line of /proc/stat 360 ms apart and returns busy ticks over total ticks.
	// That line starts "cpu" and two spaces, so splitting on one space leaves an empty token.
	// User, nice and system then sit at 2 to 4, idle at 5, and iowait, irq and softirq at 6 to 8,
	// all counted as busy. Busy up 30 and idle up 90 gives 30 / 120 = 0.25. No change gives NaN,
	// and an IOException gives 0.
	synchronized static float readUsage() {
		float f=0;
		  try {
		    RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

		    String[] toks = reader.readLine().split(" ");
		    long idle1 = Long.parseLong(toks[5]);
		    long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
		      + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

		    try {Thread.sleep(360);} catch (Exception e) {}

		    reader.seek(0);
		    String load = reader.readLine();
		    reader.close();
		    toks = load.split(" ");

		    long idle2 = Long.parseLong(toks[5]);
		    long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
		      + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

		    f = (float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
		      
		  } catch (IOException ex) {
		    ex.printStackTrace();
		  }
		  return f;
		}
	
	// Counts time since boot, excluding deep sleep, without wrapping hours into days. 3,725,000 ms
	// gives s = 5 and m = 62, split into "1h 2m 5s"; zero hours or minutes are left out.
	synchronized static String readUptime() {
        long ut = SystemClock.uptimeMillis();
        int s = (int) ((ut / 1000) % 60);
        int m = (int) ((ut / 1000) / 60);
        int h = 0;

        if (m >= 60) {
            h = m / 60;
            m = m - (h * 60);
        }

        String mm = "", hh = "";
        if (m > 0)
            mm = m+"m ";
        if (h > 0)
            hh = h+"h ";

        return hh + mm + s+"s";
    }

    // Cuts the first /proc/meminfo line at " kB", takes its last space-separated token and divides
    // by 1024, so 2048000 kB becomes 2000 MiB. An IOException keeps 1000.
    private synchronized static int readTotalRam() {
        int tm=1000;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String[] trm = reader.readLine().split(" kB")[0].split(" ");
			reader.close();
			tm = Integer.parseInt(trm[trm.length-1]);
			tm /= 1024;
		  } catch (IOException ex) {
		    ex.printStackTrace();
		  }
	    return tm;
    }
    
	// Parses the 14th line of /proc/meminfo the same way as readTotalRam.
	synchronized static int readTotalSwap() {
		int tm=1000;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String load="";
			for (int i = 0; i < 14; i++) {
			    load = reader.readLine();
			}
			reader.close();
			String[] trm = load.split(" kB")[0].split(" ");
			tm = Integer.parseInt(trm[trm.length-1]);
			tm /= 1024;
			return tm;
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		return tm;

    }
    
	// Same parsing, applied to the 15th line.
	synchronized static int readFreeSwap() {
		int tm=1000;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String load="";
			for (int i = 0; i < 15; i++) {
			    load = reader.readLine();
			}
			reader.close();
			String[] trm = load.split(" kB")[0].split(" ");
			tm = Integer.parseInt(trm[trm.length-1]);
			tm /= 1024;
			return tm;
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		return tm;
    }

    static String loadElementsPref(int appWidgetId) {
        String elements = settings.getString(PREF_PREFIX_KEY_ELEMENTS + appWidgetId, null);
        if (elements == null) {
        	elements = "0";
        }
        return elements;
    }
    
    static void saveElementsPref(int appWidgetId, String text) {
		
		editor.putString(PREF_PREFIX_KEY_ELEMENTS + appWidgetId, text);
		
		editor.commit();
	}

}
