/*
 * Keeps process-wide caches of the app's settings in three static maps: flags for widget types,
 * general boolean flags and integer settings, each backed by the default SharedPreferences. The
 * constructor or update() fills all three maps, while check() reloads only the maps whose "test"
 * sentinel is missing. The get methods fall back to storage on a cache miss and write the loaded
 * value back. Save methods commit to storage and then update the matching map, and per-widget text
 * and disabled flags are cached in maps held by AppService. The load helpers read through the
 * static settings field, so it must be set before they run.
 */
package ru.fenbevex.limem_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class Preferences implements Const  {
	
	/**
	 * Flags keyed by widget type such as "small", "norm", "long" and "big"; the extra "test" entry
	 * set to true marks the map as loaded.
	 */
	static HashMap<String,Boolean> widgetState=new HashMap<String,Boolean>();
	/**
	 * Boolean settings cache filled by loadB() and saveBPref(); a key absent from storage loads as
	 * false.
	 */
	static HashMap<String,Boolean> bs=new HashMap<String,Boolean>();
	/**
	 * Integer settings cache; a key absent from storage takes its default from loadIPref().
	 */
	static HashMap<String,Integer> is=new HashMap<String,Integer>();
	
	static Context context;
	static SharedPreferences settings;
	static SharedPreferences.Editor editor;
	
	/**
	 * Must run before any load, because loadBPref and loadIPref read the static settings field
	 * assigned here; it then does a full reload through update().
	 */
	public Preferences(Context cont) {
		Log.d("Preferences load");
		context = cont;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		editor = settings.edit();
		update();
	}
	
	/**
	 * Logs every stored key with its value and runtime class, and changes nothing.
	 */
	synchronized void getAll() {
		Log.e("GET ALL START!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Map<String, ?> keys = settings.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()) {
        	Log.e("PREF: " + entry.getKey() + ": " + 
                     entry.getValue().toString()+ " class:"+
                     entry.getValue().getClass().toString());
        }   
        Log.e("GET ALL STOP!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}
	
	/**
	 * Overwrites the listed keys of each cache with stored values; other keys already cached, such
	 * as types added by addWidgetType, stay as they are.
	 */
	public synchronized static void update() {	
		loadWidgetState();
		loadB();
		loadI();
		Log.e("LOAD ALL!!!!!!!!!!!!!!!!!");
	}
	
	/**
	 * Reloads a cache only when its "test" sentinel is absent or not the loaded value (true, or 1
	 * for the integer map), so after the first load it does no reads. It stores the context but
	 * reads through the existing settings field, which must already be set.
	 */
	public static void check(Context cont) {
		context = cont;
		if (widgetState.isEmpty() ||
				!widgetState.containsKey("test") ||
				!widgetState.get("test"))
			loadWidgetState();
		if (is.isEmpty() ||
				!is.containsKey("test") ||
				is.get("test")!=1)
			loadI();
		if (bs.isEmpty() ||
				!bs.containsKey("test") ||
				!bs.get("test"))
			loadB();
	}
	
	/**
	 * Each type flag defaults to false when nothing is stored for it.
	 */
	public static void loadWidgetState() {
		widgetState.put("small",loadBPref("small"));
		widgetState.put("norm",loadBPref("norm"));
		widgetState.put("long",loadBPref("long"));
		widgetState.put("big",loadBPref("big"));
		widgetState.put("test",true);
	}
	
	private static void loadI() {
		is.put("interval-visable",loadIPref("interval-visable"));
		is.put("interval-hidden",loadIPref("interval-hidden"));
		is.put("interval-indicator",loadIPref("interval-indicator"));
		is.put("bat-line-height",loadIPref("bat-line-height"));
		is.put("ind-text-size",loadIPref("ind-text-size"));
		is.put("ind-transparent",loadIPref("ind-transparent"));
		is.put("display_cpu",loadIPref("display_cpu"));
		// Sentinel checked by check(); 1 means the integer map has been loaded.
		is.put("test",1);
	}
	
	private static void loadB() {
		bs.put("status_show_bat",loadBPref("status_show_bat"));
		bs.put("status_show_cpu",loadBPref("status_show_cpu"));
		bs.put("status_show_ram",loadBPref("status_show_ram"));
		bs.put("status_show_swap",loadBPref("status_show_swap"));
		bs.put("show_full_bat",loadBPref("show_full_bat"));
		bs.put("show_full_freq",loadBPref("show_full_freq"));
		bs.put("show_full_cpu",loadBPref("show_full_cpu"));
		bs.put("show_full_ram",loadBPref("show_full_ram"));
		bs.put("show_full_swap",loadBPref("show_full_swap"));
		bs.put("show_full_bat_line",loadBPref("show_full_bat_line"));
		bs.put("test",true);
		bs.put("top_units",loadBPref("top_units"));
		bs.put("top_full",loadBPref("top_full"));
		bs.put("hide_separator",loadBPref("hide_separator"));
		bs.put("line_bottom",loadBPref("line_bottom"));
		bs.put("line_black",loadBPref("line_black"));
	}
	
	static void saveBPref(String elements, Boolean state) {
		settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
		editor = settings.edit();
		editor.putBoolean(elements, state);
		editor.commit();
		bs.put(elements, state);
	}
	
	/**
	 * On a miss it loads the stored value (false if absent) and saves it back, which also caches
	 * it, so the next call for the same key is answered from the map.
	 */
	static boolean getBPref(String elements,Boolean state) {
		if (bs.containsKey(elements))
			return bs.get(elements);
		else {
			settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
			saveBPref(elements,loadBPref(elements));
			return bs.get(elements);
		}
	}
	
	/**
	 * Same miss handling as getBPref, using the per-key defaults of loadIPref; for example an
	 * unstored "interval-hidden" is written as 30 and returned.
	 */
	static int getIPref(String elements) {
		if (is.containsKey(elements))
			return is.get(elements);
		else {
			settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
			saveIPref(elements,loadIPref(elements));
			return is.get(elements);
		}
	}
	
	static void saveIPref(String elements, int value) {
		settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
		editor = settings.edit();
		editor.putInt(elements, value);
		editor.commit();
		is.put(elements, value);
	}
	
	private static boolean loadBPref(String elements) {
		return settings.getBoolean(elements, false);
	}
	
	/**
	 * Picks the default used only when the key is absent from storage: exact matches for the
	 * listed keys, prefix matches for "screen-height" (9999) and "WIDGET_SIZE_" (-1), and 0 for
	 * any other key such as "display_cpu". A stored value always wins over the default.
	 */
	private static int loadIPref(String elements) {
		int temp=0;
		if (elements.equals("bat-line-size"))
			temp = 2;
		else if (elements.equals("interval-visable"))
			temp = 5;	
		else if (elements.equals("interval-hidden"))
			temp = 30;
		else if (elements.equals("interval-indicator"))
			temp = 5;	
		else if (elements.equals("ind-text-size"))
			temp = 15;	
		else if (elements.equals("ind-transparent"))
			temp = 5;	
		else if (elements.equals("bat-line-height"))
			temp = 2;
		else if (elements.startsWith("screen-height"))
			temp = 9999;
		else if (elements.startsWith("WIDGET_SIZE_"))
			temp = -1;
		return settings.getInt(elements, temp);
	}
	
	
	/**
	 * Stores the widget's text under "WIDGET_" plus the id and mirrors it into AppService.widget.
	 */
	static void saveWidget(int appWidgetId, String text) {
		settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
		editor = settings.edit();
		editor.putString("WIDGET_" + appWidgetId, text);
		editor.commit();
		AppService.widget.put(appWidgetId, text);
	}

	/**
	 * A missing, null or "0" cache entry counts as unknown and storage is reread, where "0" is
	 * also the default, so a widget with nothing stored is reread on every call. The "" that
	 * delWidget leaves in the cache is returned as it is.
	 */
	static String getWidget(int appWidgetId) {
		String elements = AppService.widget.get(appWidgetId);
		if (AppService.widget.isEmpty() ||
				!AppService.widget.containsKey(appWidgetId) ||
				elements==null ||
				elements.equalsIgnoreCase("0")) {
			elements = settings.getString("WIDGET_" + appWidgetId, "0");
			AppService.widget.put(appWidgetId, elements);
		}
		return elements;
	}
	
	/**
	 * Leaves an empty string in the cache instead of removing the entry, so later getWidget calls
	 * return "" without reading storage.
	 */
	static void delWidget(int appWidgetId) {
		AppService.widget.put(appWidgetId, "");
		settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
		editor = settings.edit();
		editor.remove("WIDGET_" + appWidgetId);
		editor.commit();
	}

	/**
	 * The first lookup for an id caches the stored disabled flag (default false); it reads through
	 * the settings field set earlier.
	 */
	static synchronized boolean getOff(int appWidgetId) {
		Boolean dis = AppService.widgetDisabled.get(appWidgetId);
		if (AppService.widgetDisabled.isEmpty() ||
				!AppService.widgetDisabled.containsKey(appWidgetId)) {
			dis = settings.getBoolean("WIDGET_DISABLED_" + appWidgetId, false);
			AppService.widgetDisabled.put(appWidgetId, dis);
		}
		return dis;
			
	}


	static void setOff(int appWidgetId, boolean state) {
		settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
		editor = settings.edit();
		AppService.widgetDisabled.put(appWidgetId, state);
		editor.putBoolean("WIDGET_DISABLED_" + appWidgetId, state);
		editor.commit();
	}
	
	
  
	/**
	 * Stores the flag under the type name itself, the same key loadWidgetState reads.
	 */
	static void addWidgetType(String type) {
		settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
		editor = settings.edit();
		widgetState.put(type, true);
		editor.putBoolean(type, true);
		editor.commit();
	}
	
	/**
	 * Same as addWidgetType but with false; any exception is logged and not rethrown.
	 */
	static void delWidgetType(String type) { 
		try {
			settings = PreferenceManager.getDefaultSharedPreferences(LiMemApp.context);
			editor = settings.edit();
			widgetState.put(type, false);
			editor.putBoolean(type, false);
			editor.commit();
		} catch (Exception e) { Log.e("WTF?!",e); }
	}	
}
