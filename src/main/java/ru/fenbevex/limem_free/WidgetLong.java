/*
 * Draws a home-screen panel of system readings for each placed instance of this provider. For
 * every widget id, onUpdate reads a stored on/off flag and a dash-separated list of codes, starts
 * the background service when needed, and adjusts its polling interval by visibility. It then
 * reads each listed metric, grades CPU, RAM, battery level and temperature as OK, MIDDLE or LOW,
 * and picks the layout for the worst grade. Texts, row visibility and click intents are filled in
 * before the result is pushed. onReceive and updateWidget both re-run onUpdate for all instances,
 * and readings and the interval are shared through static LiMemService fields.
 */
package ru.fenbevex.limem_free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetLong extends AppWidgetProvider implements Const{

	/**
	 * Overall grade and per-metric grades; these are instance fields reused across loop
	 * iterations, so each iteration resets them before use.
	 */
	Style style;
	Style ramStyle;
	Style batStyle;
	Style battStyle;
	/**
	 * Code list of the widget currently being drawn, overwritten on every loop iteration.
	 */
	static String elements;
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// For each removed id, one "long" type entry and the id itself are removed; disWidget runs
		// once after the loop.
		final int N = appWidgetIds.length;
	    for (int i=0; i<N; i++) {
	    	Log.e("appWidgetIds["+i+"]= "+appWidgetIds[i]);
	    	LiMemApp.delWidgetType("long");
	    	LiMemApp.delWidget(appWidgetIds[i]);
	    }
	    LiMemApp.disWidget();
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The host calls onDisabled when the last instance of this provider is removed, so the
		// service is told to stop through the Broadcast receiver.
		Intent intent = new Intent(context, Broadcast.class);
		intent.setAction(STOP_SERVICE);
		context.sendBroadcast(intent);
		LiMemApp.disabledAll();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			// True means the user switched this widget off; it then gets the dis layout instead of
			// readings.
			boolean disable = LiMemApp.getOff(appWidgetId);
			 
			elements = LiMemApp.getParams(appWidgetId);
			
			// Placeholder view set; it is replaced by the layout matching the overall grade once
			// all metrics are read.
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.ok);
			if(!disable) { 
				// The service is started only if it is not already running and its display flag is
				// set.
				if(!LiMemService.runing && LiMemService.display){
					Intent intent = new Intent(context, Broadcast.class);
					intent.setAction(START_SERVICE);
					context.sendBroadcast(intent);
				}
			
			Act act = new Act();
	        // style is reset to OK and ramStyle, batStyle and battStyle are cleared for every widget;
	        // each is assigned only when its code is present in the list.
	        style = Style.OK;
	        ramStyle = batStyle = battStyle = null;
	        // Built once and sent only when the interval actually changes. For example, a visible
	        // widget at 30000 ms switches to 5000 and restarts the service, and a hidden one at
	        // 5000 drops back to 30000.
	        Intent intent = new Intent(context, Broadcast.class);
			intent.setAction(RESTART_SERVICE);
	        
			// poll faster while the widget is visible
			boolean vis = act.isVisible();
	        if(vis && LiMemService.INTERVAL != 5000) {
		    	LiMemService.INTERVAL = 5000;
		    	context.sendBroadcast(intent);
		    } else if(!vis && LiMemService.INTERVAL == 5000) {
		    	LiMemService.INTERVAL = 30000;
		    	context.sendBroadcast(intent);
		    }
			
			// Flags record which codes appeared in the list and later decide which rows are shown.
			boolean cpub = false;
			boolean ramb = false;
			boolean batb = false;
			boolean battb = false;
			boolean batvb = false;
			boolean upb = false;
			boolean swapb = false;
			boolean unit = false;
			boolean max = false;
			boolean desc = false;
			
			int cpu = 0;
			int ram = 0;
			int bat = 0;
			float batv = 0;
			float batt = 0;
			int swap = 0;
			String up = "";
			int middleRam = 0; 
			int totalRam = 0;
			
			// An empty stored list means every metric plus the unit and description options, but
			// not the max option.
			if("".equals(elements)){
				elements = "1-2-3-4-5-6-7-1000-1002";
			}
			// Each token must parse as an int or parseInt throws; codes without a case are
			// ignored.
			String[] element = elements.split("-");
			for(int ii = 0;ii< element.length;ii++){
				switch (Integer.parseInt(element[ii])) {
				case 1:
					// The usage value is multiplied by 100 and rounded, so 0.734 becomes 73, which
					// is graded MIDDLE.
					cpu = Math.round((LiMemApp.readUsage())*100);
					if(cpu > 90) style = Style.LOW;
					else if(cpu >=50 && cpu <=90) style = Style.MIDDLE;
					else style = Style.OK;
					cpub = true;
					break;
				case 2:
					// A reading of -1 shows the loading panel and broadcasts ACTION_WIDGET_UPDATE
					// so this provider tries again. The break leaves ramb false, so the RAM row
					// stays hidden.
					ram = Math.round(act.getMemory(LiMemService.activityManager));
					if(ram == -1) {
						updateViews.setViewVisibility(R.id.load, View.VISIBLE);
						updateViews.setViewVisibility(R.id.indicators, View.GONE);
						
						context.sendBroadcast(new Intent(context, WidgetLong.class)
						.setAction(ACTION_WIDGET_UPDATE)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
						break;
					}
					totalRam = LiMemApp.getTotalRam();
					// With a total of 2000, middleRam is 640; a free value of 20 grades LOW, 500
					// MIDDLE and 700 OK.
					middleRam = (int) Math.round(totalRam*0.32);
					if(ram < 30) ramStyle = Style.LOW;
					else if(ram >=30 && ram <=middleRam) ramStyle = Style.MIDDLE;
					else ramStyle = Style.OK;
					ramb = true;
					break;
				case 3:
					bat = LiMemService.battery;
					// 15 or less is LOW, 16 to 49 MIDDLE, 50 and above OK.
					if(bat <= 15) batStyle = Style.LOW;
					else if(bat > 15 && bat < 50) batStyle = Style.MIDDLE;
					else batStyle = Style.OK;
					batb = true;
					break;
				case 4:
					batt = LiMemService.batterytemp;
					// Above 50 is LOW and above 40 up to 50 is MIDDLE. Everything else is OK.
					if(batt > 50) battStyle = Style.LOW;
					else if(batt > 40 && batt <= 50) battStyle = Style.MIDDLE;
					else battStyle = Style.OK;
					battb = true;
					break;
				case 5:
					up = LiMemApp.readUptime();
					upb = true;
					break;
				case 6:
					swap = LiMemApp.readFreeSwap();
					swapb = true;
					break;
				case 7:
					batv = LiMemService.batteryvolt;
					batvb = true;
					break;
				// Codes from 1000 upward are display options rather than metrics.
				case 1000:
					unit = true;
					break;
				case 1001:
					max = true;
					break;
				case 1002:
					desc = true;
					break;
				}
			}
			
			// Any LOW grade wins, then any MIDDLE; grades still null because their code was absent
			// match neither. For example, CPU at 30 and battery at 20 give MIDDLE.
			if(style == Style.LOW || ramStyle == Style.LOW || batStyle == Style.LOW || battStyle == Style.LOW){
				style = Style.LOW;
			}else if(style == Style.MIDDLE || ramStyle == Style.MIDDLE || batStyle == Style.MIDDLE || battStyle == Style.MIDDLE){
				style =  Style.MIDDLE;
			} else {
				style = Style.OK;
			}
			updateViews = getRemoteViews(context, style);	
			
			if(unit){
				updateViews.setViewVisibility(R.id.cpu_unit, View.GONE);
				updateViews.setViewVisibility(R.id.ram_unit, View.GONE);
				updateViews.setViewVisibility(R.id.bat_unit, View.GONE);
				updateViews.setViewVisibility(R.id.batt_unit, View.GONE);
				updateViews.setViewVisibility(R.id.batv_unit, View.GONE);
				updateViews.setViewVisibility(R.id.swap_unit, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.cpu_unit, View.VISIBLE);
				updateViews.setViewVisibility(R.id.ram_unit, View.VISIBLE);
				updateViews.setViewVisibility(R.id.bat_unit, View.VISIBLE);
				updateViews.setViewVisibility(R.id.batv_unit, View.VISIBLE);
				updateViews.setViewVisibility(R.id.batt_unit, View.VISIBLE);
				updateViews.setViewVisibility(R.id.swap_unit, View.VISIBLE);
			}
			
			String rams = "";
			String swaps = "";
			
			// With max set, RAM reads like 700/2000 and swap shows its total too; otherwise only
			// the current value is shown.
			if(max){
				rams = ram+"/"+totalRam;
				swaps = swap+"/"+LiMemApp.getTotalSwap();
			} else {
				rams = ""+ram;
				swaps = ""+swap;
			}
				
			// The desc option switches every label between the _ws and _w string resources.
			if(desc){
				updateViews.setTextViewText(R.id.cpu_desc, context.getText(R.string.CPU_ws));
				updateViews.setTextViewText(R.id.ram_desc, context.getText(R.string.RAM_ws));
				updateViews.setTextViewText(R.id.bat_desc, context.getText(R.string.Battery_ws));
				updateViews.setTextViewText(R.id.batt_desc, context.getText(R.string.Temperature_ws));
				updateViews.setTextViewText(R.id.batv_desc, context.getText(R.string.Voltage_ws));
				updateViews.setTextViewText(R.id.swap_desc, context.getText(R.string.Swap_ws));
				updateViews.setTextViewText(R.id.up_desc, context.getText(R.string.Uptime_ws));
				
			} else {
				updateViews.setTextViewText(R.id.cpu_desc, context.getText(R.string.CPU_w));
				updateViews.setTextViewText(R.id.ram_desc, context.getText(R.string.RAM_w));
				updateViews.setTextViewText(R.id.bat_desc, context.getText(R.string.Battery_w));
				updateViews.setTextViewText(R.id.batt_desc, context.getText(R.string.Temperature_w));
				updateViews.setTextViewText(R.id.batv_desc, context.getText(R.string.Voltage_w));
				updateViews.setTextViewText(R.id.swap_desc, context.getText(R.string.Swap_w));
				updateViews.setTextViewText(R.id.up_desc, context.getText(R.string.Uptime_w));
			}
			
			// Values are written for every row, including rows hidden below.
			updateViews.setTextViewText(R.id.cpu, ""+cpu);
			updateViews.setTextViewText(R.id.ram, ""+rams);
			updateViews.setTextViewText(R.id.bat, ""+bat);
			updateViews.setTextViewText(R.id.batv, ""+batv);
			updateViews.setTextViewText(R.id.batt, ""+batt);
			updateViews.setTextViewText(R.id.up, up);
			updateViews.setTextViewText(R.id.swap, ""+swaps);
			// Every full render ends with the indicators shown and the loading panel hidden,
			// unless the memory could not be read yet.
			updateViews.setViewVisibility(R.id.load, ram == -1 ? View.VISIBLE : View.GONE);
			updateViews.setViewVisibility(R.id.indicators, ram == -1 ? View.GONE : View.VISIBLE);
			
			// Each graded row repeats its metric's thresholds to show at most one of its low or
			// middle markers, and neither when the reading is OK.
			if(!cpub) updateViews.setViewVisibility(R.id.cpu_layout, View.GONE);
			else {
				updateViews.setViewVisibility(R.id.cpu_layout, View.VISIBLE);
        		if(cpu > 90){
        			updateViews.setViewVisibility(R.id.cpu_low, View.VISIBLE);
        			updateViews.setViewVisibility(R.id.cpu_middle, View.GONE);
        		}else if(cpu >=50 && cpu <=90) {
        			updateViews.setViewVisibility(R.id.cpu_middle, View.VISIBLE);
        			updateViews.setViewVisibility(R.id.cpu_low, View.GONE);
        		} else {
        			updateViews.setViewVisibility(R.id.cpu_low, View.GONE);
        			updateViews.setViewVisibility(R.id.cpu_middle, View.GONE);
        		}
			}
			
			if(!ramb) updateViews.setViewVisibility(R.id.ram_layout, View.GONE);
			else {
				updateViews.setViewVisibility(R.id.ram_layout, View.VISIBLE);
        		if(ram < 30){
        			updateViews.setViewVisibility(R.id.ram_low, View.VISIBLE);
        			updateViews.setViewVisibility(R.id.ram_middle, View.GONE);
        		}else if(ram >=30 && ram <=middleRam) {
        			updateViews.setViewVisibility(R.id.ram_middle, View.VISIBLE);
        			updateViews.setViewVisibility(R.id.ram_low, View.GONE);
        		} else {
        			updateViews.setViewVisibility(R.id.ram_low, View.GONE);
        			updateViews.setViewVisibility(R.id.ram_middle, View.GONE);
        		}
			}
			
			if(!batb) updateViews.setViewVisibility(R.id.bat_layout, View.GONE);
			else {
				updateViews.setViewVisibility(R.id.bat_layout, View.VISIBLE);
				if(bat <= 15){
					updateViews.setViewVisibility(R.id.bat_low, View.VISIBLE);
					updateViews.setViewVisibility(R.id.bat_middle, View.GONE);
				}else if(bat > 15 && bat < 50) {
					updateViews.setViewVisibility(R.id.bat_middle, View.VISIBLE);
					updateViews.setViewVisibility(R.id.bat_low, View.GONE);
				} else {
					updateViews.setViewVisibility(R.id.bat_low, View.GONE);
					updateViews.setViewVisibility(R.id.bat_middle, View.GONE);
				}
			}
			
			if(!battb) updateViews.setViewVisibility(R.id.batt_layout, View.GONE);
			else {
				updateViews.setViewVisibility(R.id.batt_layout, View.VISIBLE);
				if(batt > 50){
					updateViews.setViewVisibility(R.id.batt_low, View.VISIBLE);
					updateViews.setViewVisibility(R.id.batt_middle, View.GONE);
				}else if(batt > 40 && batt <= 50) {
					updateViews.setViewVisibility(R.id.batt_middle, View.VISIBLE);
					updateViews.setViewVisibility(R.id.batt_low, View.GONE);
				} else {
					updateViews.setViewVisibility(R.id.batt_low, View.GONE);
					updateViews.setViewVisibility(R.id.batt_middle, View.GONE);
				}
			}
			
			if(!batvb) updateViews.setViewVisibility(R.id.batv_layout, View.GONE);
			else {
				updateViews.setViewVisibility(R.id.batv_layout, View.VISIBLE);
			}
			
			if(!upb) updateViews.setViewVisibility(R.id.up_layout, View.GONE);
			else {
				updateViews.setViewVisibility(R.id.up_layout, View.VISIBLE);
			}
			
			if(!swapb) updateViews.setViewVisibility(R.id.swap_layout, View.GONE);
			else {
				updateViews.setViewVisibility(R.id.swap_layout, View.VISIBLE);
			}
			
			// The requestCode is the widget id, so each instance keeps its own PendingIntent even
			// though the intents differ only in their extra. Tapping the body forces a redraw and
			// the button toggles the on/off flag.
			updateViews.setOnClickPendingIntent(R.id.widget, PendingIntent.getBroadcast(context, appWidgetId, 
					new Intent(context, WidgetLong.class)
					.setAction(ACTION_WIDGET_UPDATE)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
			updateViews.setOnClickPendingIntent(R.id.button, PendingIntent.getBroadcast(context,
					appWidgetId, new Intent(context, WidgetLong.class)
					.setAction(ACTION_WIDGET_DISABLE)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));	
			
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
			}
			else {
			// In the switched-off layout both clickable areas send ACTION_WIDGET_DISABLE, which
			// toggles the widget back on.
			LiMemApp.disWidget();
			updateViews = new RemoteViews(context.getPackageName(), R.layout.dis);
			updateViews.setOnClickPendingIntent(R.id.widget, PendingIntent.getBroadcast(context, appWidgetId,
					new Intent(context, WidgetLong.class)
					.setAction(ACTION_WIDGET_DISABLE)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
			updateViews.setOnClickPendingIntent(R.id.widget2, PendingIntent.getBroadcast(context,
					appWidgetId, new Intent(context, WidgetLong.class)
					.setAction(ACTION_WIDGET_DISABLE)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
			}
		}	
	}
	
	/**
	 * Anything that is neither OK nor MIDDLE gets the low layout.
	 */
	private RemoteViews getRemoteViews(Context context, Style style) {
	    RemoteViews remoteViews;
	        if (style == Style.OK) {
	            remoteViews = new RemoteViews(context.getPackageName(), R.layout.ok);
	        } else if (style == Style.MIDDLE) {
	            remoteViews = new RemoteViews(context.getPackageName(), R.layout.middle);
	        } else{
	            remoteViews = new RemoteViews(context.getPackageName(), R.layout.low);
	        }
	    return remoteViews;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Defaults to 0 when the intent carries no widget id.
		int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		if (ACTION_WIDGET_UPDATE.equalsIgnoreCase(action)) {
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context.getPackageName(), WidgetLong.class.getName());
			int[] appWidgetIds = mgr.getAppWidgetIds(cn);
		    onUpdate(context, mgr, appWidgetIds);
		} else if (ACTION_WIDGET_DISABLE.equalsIgnoreCase(action)) {
			// Flips the stored flag for the tapped widget, then redraws every instance of this
			// provider.
			if(LiMemApp.getOff(id)) LiMemApp.setOff(id, false);
			else LiMemApp.setOff(id, true);
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context.getPackageName(), WidgetLong.class.getName());
			int[] appWidgetIds = mgr.getAppWidgetIds(cn);
		    onUpdate(context, mgr, appWidgetIds);
		}
	    // Lets AppWidgetProvider dispatch the standard widget broadcasts to onUpdate, onDeleted
	    // and onDisabled.
	    super.onReceive(context, intent);
	}
	
	/**
	 * Static entry point that redraws every instance of this provider through a new provider
	 * object, since onUpdate is an instance method.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		ComponentName cn = new ComponentName(context.getPackageName(), WidgetLong.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
		WidgetLong widget = new WidgetLong();
	    widget.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
