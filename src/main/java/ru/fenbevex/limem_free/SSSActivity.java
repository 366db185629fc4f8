/*
 * Measures the screen height in both orientations. It records the height in the current
 * orientation, requests the opposite one and records the height again when the configuration
 * change arrives. It then restores the first orientation and finishes. The outcome goes to Act's
 * static flags and the stored "sss" flag, and a square display reports failure.
 */
package ru.fenbevex.limem_free;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

public class SSSActivity extends Activity implements Const {
	Display display;
	private int os = 0;
	boolean result = false;
	DisplayMetrics metrics = new DisplayMetrics();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.sss); 
		Preferences.check(this);
		LiMemApp.context = this.getApplicationContext();
		
		// Resets all three height slots to the 9999 default before measuring, so a slot not
		// measured in this run keeps that value.
		Preferences.saveIPref("screen-height-0", 9999);
		Preferences.saveIPref("screen-height-1", 9999);
		Preferences.saveIPref("screen-height-2", 9999);
		
		display = this.getWindowManager().getDefaultDisplay();

		//create hidden window for start on top any activity
		if ((WindowsManager.transparentW == null) & (WindowsManager.transparentH == null))
			WindowsManager.createTransparentWindow(LiMemApp.context);
		os = getOrientation();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The key suffix is the orientation constant, 1 for portrait and 2 for landscape; on a
		// portrait screen heightPixels goes to "screen-height-1" and landscape is requested next.
		Preferences.saveIPref("screen-height-" + getOrientation(), metrics.heightPixels);
		
		if (os == 1) 
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (os == 2)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			result(false);
	}
	
	/**
	 * Records pass or fail, then asks for the orientation measured first before finishing.
	 */
	void result(boolean passed) {
		result=passed;
		Act.sss=true;
		Act.sssr=passed;
		Preferences.saveBPref("sss", passed);
		if (os == 1) 
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (os == 2) 
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("onConfigurationChanged");
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Preferences.saveIPref("screen-height-" + getOrientation(), metrics.heightPixels);
		
		// Reaching this point means the second orientation has been measured, so it counts as a
		// pass.
		result(true);
	}
	
	/**
	 * Equal width and height give 0 and end the measurement as a failure.
	 */
	private synchronized int getOrientation() {
		int orientation = 0;
		if (display.getWidth() < display.getHeight()) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		} else if (display.getWidth() > display.getHeight()) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			result(false);
		}
		return orientation;
	}
	


	
}
