/*
 * Static helpers: literal substring replacement, a start time fixed on first use, all-true or
 * all-false summaries of boolean sets, and a check on whether a launcher-like task is in front.
 */
package ru.fenbevex.limem_free;

import android.app.ActivityManager;
import android.content.ComponentName;

import java.util.HashMap;
import java.util.List;

public class Util {
	
	/**
	 * Replaces every non-overlapping occurrence left to right without regular expressions; for
	 * example ("a-b-c", "-", "+") gives "a+b+c". pattern must not be empty, because indexOf would
	 * keep matching at s without s advancing.
	 */
	static String replaceAll(String str, String pattern, String replace) {
		int s = 0;
		int e = 0;
		StringBuffer result = new StringBuffer();
		while ((e = str.indexOf(pattern, s)) >= 0) {
			result.append(str.substring(s, e));
			result.append(replace);
			s = e + pattern.length();
		}
		result.append(str.substring(s));
		return result.toString();
	}
	
	/**
	 * Returns the time of the first call, kept in LiMemApp.when, where 0 means not yet set.
	 */
	static long when() {
		if (LiMemApp.when==0)
			LiMemApp.when=System.currentTimeMillis();
		return LiMemApp.when;
	}
	
	/**
	 * Returns 1 when all values are true, 0 when all are false and 2 when they are mixed; for
	 * example {true,false} gives 2, and an empty array counts as all true and gives 1.
	 */
	public static int getFullState(boolean[] ba) {
		int t=0,f=0, l,state;
		l=ba.length;
		for (Boolean b : ba) {
			if (b)
				t++;
			else
				f++;
		}
		state=(t==l?1:(f==l?0:2));
		return state;
	}
	
	/**
	 * Same result codes, found by counting "true" or "false" in the map's string form: "{a=true,
	 * b=true}" splits into 3 pieces, so 2 matches for 2 entries gives 1. An empty map gives 2, and
	 * a key containing "true" or "false" adds to the count.
	 */
	public static int getFullState(HashMap<String,Boolean> hm) {
		int l=0,state = 2;
		l=hm.size();
		if (!hm.isEmpty()) {
			if ( ( hm.toString().split("true").length - 1 ) == l ) {
				state= 1;
			} else if (( hm.toString().split("false").length - 1 ) == l) {
				state= 0;
			}
		}
		return state;
	}
	
	/**
	 * Only the first of up to three running tasks that has a non-null base activity decides the
	 * result; when no task qualifies or an exception is thrown, true is returned.
	 */
	public static boolean isVisible() {
		boolean result=true;
		try {
		    List<ActivityManager.RunningTaskInfo> runningTasks = AppService.activityManager.getRunningTasks(3);
		    for (ActivityManager.RunningTaskInfo t : runningTasks) {
		        if (t != null && t.numRunning > 0) {
		        	ComponentName name = t.baseActivity;
		        	if (name!=null) {
		        		String clz = name.getClassName();
		        		String pkg = name.getPackageName();
		        		if (pkg==null || clz==null)
		        			return true;
		        		String clzl=clz.toLowerCase();
		        		// a non-launcher activity on top hides the app, except on HTC
		        		if (clzl.indexOf("launch")<0 &&
			        		clzl.indexOf("shell")<0 &&
			        		clzl.indexOf("home")<0 &&
			        		clzl.indexOf("regina")<0 &&
			        		clzl.indexOf("zeam")<0 &&
			        		clzl.indexOf("sense")<0) {
				        	if (clzl.indexOf("htc")>=0)
				        		return true;
				        	else return false;
		        		}
		        		return true;
		        	}
		        }
		    }
		} catch (Exception e) {
			Log.e("isVisible()",e);
		}
		return result;
	}
	
}
