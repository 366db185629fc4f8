/*
 * Holds the app's system-overlay views in static fields and creates them through the window
 * manager: the on-top indicator, the battery line and a pair of invisible strips. Each overlay is
 * created not focusable and not touchable, so touches pass through to what lies below. The
 * indicator and the battery line take their look from the Preferences caches, which must be loaded
 * first, since a missing key fails when it is unboxed.
 */
package ru.fenbevex.limem_free;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class WindowsManager {
	static WindowManager wm;
	
	public static OnTopInd oti=null;
	public static LinearLayout transparentW=null;
	public static LinearLayout transparentH=null;
	public static BatLine batLine=null;
	
	/**
	 * Set once both transparent strips are added, so createTransparentWindow does not add them
	 * again.
	 */
	static boolean tr=false;
	
	WindowsManager() {
		wm = (WindowManager) LiMemApp.context.getSystemService(Context.WINDOW_SERVICE);
		Log.d("WindowManager= "+wm);
	}
	
	public synchronized static void createOTI(Context context) {
		Log.d("createOTI");
		int flags=0;
		// The flag constants are distinct bits, so adding them gives the same value as OR-ing
		// them.
		flags = flags + WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lpt = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				flags,
				PixelFormat.TRANSLUCENT);
		lpt.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		oti = new OnTopInd(context);
		oti.setTextSize(Preferences.is.get("ind-text-size"));
		oti.setTransparent(Preferences.is.get("ind-transparent"));
		wm.addView(oti,lpt);
	}
	
	public synchronized static void createTransparentWindow(Context context) {
		if (!tr) {
			int flags=0;
			flags = flags + WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams lpt = new WindowManager.LayoutParams(
					10,
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					flags,
					PixelFormat.TRANSLUCENT);
			lpt.gravity = Gravity.RIGHT;
			transparentH = new LinearLayout(context);
			// Alpha byte 0 makes this strip fully transparent; it is 10 px wide and full height at
			// the right edge.
			transparentH.setBackgroundColor(0x0000FF00);
			wm.addView(transparentH,lpt);
			lpt = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT,
					10,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					flags,
					PixelFormat.TRANSLUCENT);
			// Second strip: full width, 10 px high, at the top edge.
			lpt.gravity = Gravity.TOP;
			transparentW = new LinearLayout(context);
			transparentW.setBackgroundColor(0x0000FF00);
			wm.addView(transparentW,lpt);
			tr=true;
		}
	}
	
	public synchronized static void createBatLineWindow(Context context) {
		Log.d("createBatLineWindow");
		int flags=0;
		// FLAG_LAYOUT_IN_SCREEN also lays the window out against the whole screen, ignoring
		// decorations such as the status bar.
		flags = flags + WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE  + WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN ;
		
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lpt = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				10,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				flags,
				PixelFormat.TRANSLUCENT);

		// The same line_bottom value picks the edge here and is passed to setPos below.
		if (Preferences.bs.get("line_bottom")) 
			lpt.gravity = Gravity.BOTTOM;
		else
			lpt.gravity = Gravity.TOP;
		batLine = new BatLine(context);
		// The line starts from the battery values AppService last recorded.
		batLine.update(AppService.battery, AppService.batterycharger);
		batLine.setHeight(Preferences.is.get("bat-line-height"));
		batLine.setSeparator(Preferences.bs.get("hide_separator"));
		batLine.setPos(Preferences.bs.get("line_bottom"));
		batLine.setBlack(Preferences.bs.get("line_black"));
		wm.addView(batLine,lpt);
	}
}
