/*
 * Activity that stores the application context and the service's ActivityManager in static fields.
 * It offers two queries: free memory in megabytes, and whether a running task's base activity
 * class name contains one of a fixed set of substrings.
 */
package ru.fenbevex.limem_free;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class Act extends Activity {
	public static Context context;
	public static ActivityManager activityManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		activityManager = LiMemService.activityManager;
	}
	
	
	/**
	 * Reads through LiMemService.activityManager and divides availMem by 1024 twice in long
	 * arithmetic before widening, so 1,610,612,736 bytes gives 1536.0. Any exception leaves -1.
	 */
	public synchronized float getMemory(ActivityManager am) {
		float avalibleRam = -1;
		try {
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        LiMemService.activityManager.getMemoryInfo(mi);
	        avalibleRam = mi.availMem / 1024 / 1024;
		} catch (Exception e) {
		}
		
        return avalibleRam;
	}
	
	public boolean isVisible(){
		boolean isActive = true;
		try {
			// Up to two tasks are examined, and the first running one with a base activity
			// decides. The result is false when its lowercased class name contains none of the
			// listed substrings, and true otherwise, with no such task, or on any exception.
			List<ActivityManager.RunningTaskInfo> taskInfo = LiMemService.activityManager.getRunningTasks(2);

			for(ActivityManager.RunningTaskInfo t: taskInfo) {
				if (t != null && t.numRunning > 0) 
				{
					ComponentName cn = t.baseActivity;
					if (cn != null) {
						String clz = cn.getClassName(), pkg = cn.getPackageName();
						
						if (pkg != null && clz != null) {
							String clzl = clz.toLowerCase();
							if (clzl.indexOf("launch") < 0 && clzl.indexOf("shell") < 0 && clzl.indexOf("home") < 0
									&& clzl.indexOf("regina") < 0 && clzl.indexOf("zeam") < 0
									 && clzl.indexOf("sense") < 0 && clzl.indexOf("htc") < 0) 
							{
								return false;
							}
							isActive = true;
						}
						// Only the first task with a base activity is checked
						return isActive;
					}
				}
			}	
			return isActive;
		}
		catch (Exception e) {
		}

		return isActive;
	}
}
