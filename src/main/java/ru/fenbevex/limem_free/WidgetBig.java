/*
 * Home-screen widget provider that shows CPU, RAM, battery charge, temperature, voltage, uptime
 * and swap readings for each placed instance. Which readings and display options appear is set by
 * a per-widget string of dash-separated numeric codes. onUpdate does all the work for every id it
 * is given: it either draws the switched-off layout or reads the requested values and draws one of
 * three layouts. The layout is picked by the worst level among CPU, RAM, battery and temperature.
 * onReceive and the static updateWidget both end by re-running onUpdate for every instance of this
 * provider, so a tap on one widget refreshes them all.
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

/**
 * Implementing Const lets the action names (START_SERVICE, ACTION_WIDGET_UPDATE and the rest) be
 * used unqualified.
 */
public class WidgetBig extends AppWidgetProvider implements Const{

	/**
	 * Level from the CPU reading. ramStyle, batStyle and battStyle hold the RAM, battery charge
	 * and battery temperature levels.
	 */
	Style style;
	Style ramStyle;
	Style batStyle;
	Style battStyle;
	/**
	 * Static, so it is shared by every WidgetBig object; onUpdate overwrites it with each widget's
	 * code string in turn.
	 */
	static String elements;

	
	/**
	 * Called with the ids the host removed; for each id the "big" widget type and the id are both
	 * unregistered, so removing two ids at once calls delWidgetType twice, and disWidget runs once
	 * after the loop.
	 */
	public void onDeleted (Context context, int[] appWidgetIds)
	{
		super.onDeleted(context , appWidgetIds);
		
		int N = appWidgetIds.length;
    	for (int i=0; i<N; i++) {
    		Log.e("appWidgetIds["+i+"]= "+ appWidgetIds[i]);
    		LiMemApp.delWidgetType("big");
    		LiMemApp.delWidget(appWidgetIds[i]);

		}
    	LiMemApp.disWidget();
	}
	
    @Override
    public void onDisabled(Context context){
    	super.onDisabled(context);
    	// просим Broadcast остановить сервис
        Intent intent = new Intent(context, Broadcast.class);
        intent.setAction(STOP_SERVICE);
        context.sendBroadcast(intent);
    	LiMemApp.disabledAll();
    }
	
    /**
     * Runs the whole read-and-draw pass once per id, in array order; nothing is drawn for an id
     * until updateAppWidget at the end of its branch.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds)
    {
    	final int N = appWidgetIds.length;
    	for (int i=0; i<N; i++) {
    		int appWidgetId = appWidgetIds[i];
    		    		
    		// A true flag means the user switched this widget off with its button, which selects
    		// the dis layout branch below.
    		boolean disable = LiMemApp.getOff(appWidgetId); 
    		
    		// Read before the off check, so the static field holds the last id's codes even when
    		// that widget is off.
    		elements = LiMemApp.getParams(appWidgetId);
    		
    		if(!disable)
    		{

    			// The start broadcast is sent only while the service is not running and its
    			// display flag is set, so repeated updates don't keep asking for it.
    			if(!LiMemService.runing && LiMemService.display)
    			{
    				Intent intent = new Intent(context, Broadcast.class);
    				intent.setAction(START_SERVICE);
    				context.sendBroadcast(intent);    			
    			}
    			// The three category levels are reset for every id, because the fields live on the
    			// provider object and would otherwise carry one widget's levels into the next;
    			// null means "not requested" and never matches LOW or MIDDLE in the combining
    			// step.
    			Act act = new Act();
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ok);
                style = Style.OK;
                ramStyle = batStyle = battStyle = null;
        		
        		// частота обновления сервиса зависит от видимости
                Intent restartService = new Intent(context, Broadcast.class);
                restartService.setAction(RESTART_SERVICE);
                // Two cases change the interval: visible with any interval other than 5000 sets
                // 5000, and hidden with 5000 sets 30000, each followed by a restart broadcast; a
                // hidden widget with some other interval, such as 10000, keeps it and sends
                // nothing.
                boolean vis = act.isVisible();
                int interval = LiMemService.INTERVAL;
        		if(vis && (interval != 5000))
        		{
        			LiMemService.INTERVAL = 5000;
        			context.sendBroadcast(restartService); 
        		}
        		else if(!vis && interval == 5000)
        		{
        			LiMemService.INTERVAL = 30000;
        			context.sendBroadcast(restartService); 
        		}
        		
        		// The flags ending in b record which readings were requested and drive row
        		// visibility later; unit, max and desc are display options from codes 1000, 1001
        		// and 1002.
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
        		
        		// Zero and empty defaults give every text view a value, even for rows that end up
        		// hidden.
        		int cpu = 0;
        		int ram = 0;
        		int bat = 0;
        		float batv= 0;
        		float batt= 0;
        		int swap = 0;
        		String up = "";
        		
        		int middleRam = 0;
        		int totalRam = 0;
        		
        		// An empty setting falls back to all seven readings plus code 1001, so RAM and
        		// swap are shown with their totals.
        		if("".equals(elements))
        		{
        			elements = "1-2-3-4-5-6-7-1001";
        		}
        		// Each piece goes through Integer.parseInt, so a non-numeric piece throws
        		// NumberFormatException; numbers with no case, such as 0, are skipped, and a
        		// repeated code just reads its value again.
        		String[] el = elements.split("-");
        		for (int ii=0; ii<el.length; ii++) {
        			switch(Integer.parseInt(el[ii]))
        			{
        			case 1:
            			// The reading is scaled by 100 and rounded; for example 0.93 gives 93,
            			// which is above 90 and so LOW, while 50 through 90 is MIDDLE and anything
            			// below 50 is OK.
            			cpu = Math.round(LiMemApp.readUsage()*100);
                		if(cpu > 90 )
                		{
                			style = Style.LOW;
                		}
                		else
                			if(cpu >= 50 && cpu <= 90)
                			{
                				style = Style.MIDDLE;
                			}
                			else
                			{
                				style = Style.OK;
                			}
                		cpub = true;
        				break;
        				
        			case 2:
            			ram = Math.round(act.getMemory(LiMemService.activityManager));
            			// -1 is treated as "memory not yet available": the loading view is shown
            			// and an update broadcast for this id is sent, which makes onReceive run
            			// onUpdate again; the break leaves ramb false, and the loop still goes on
            			// with the remaining codes.
            			if(ram == -1)
            			{
            				remoteViews.setViewVisibility(R.id.load, View.VISIBLE);
            				remoteViews.setViewVisibility(R.id.indicators, View.GONE);

                    	     Intent intent = new Intent(context, WidgetBig.class)
                    	              .setAction(ACTION_WIDGET_UPDATE)
                    	              .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    	           context.sendBroadcast(intent);
            				break;
            			}
            			else
            			{
                			totalRam = LiMemApp.getTotalRam();
                			// The MIDDLE upper bound is 32% of total RAM, rounded; with a total of
                			// 512 that is 163.84, rounded to 164, so below 30 is LOW, 30 to 164 is
                			// MIDDLE and above 164 is OK.
                			middleRam = (int)Math.round(totalRam*0.32);

                    		if(ram < 30)
                    		{
                    			ramStyle = Style.LOW ;
                    		}
                    		else
                    			if(ram >= 30 && ram <= middleRam)
                    			{
                    				ramStyle = Style.MIDDLE;
                    			}
                    			else
                    			{
                    				ramStyle = Style.OK;
                    			}
                    		ramb = true;
            			}
        				break;
        				
        			case 3:
        				// Taken from the service's last stored value; for example 15 is LOW, 16 to
        				// 49 are MIDDLE and 50 or more is OK.
        				bat = LiMemService.battery;

                		if(bat <= 15 )
                		{
                			batStyle = Style.LOW;
                		}
                		else
                			if(bat > 15 && bat < 50 )
                			{
                				batStyle = Style.MIDDLE;
                			}
                			else
                			{
                				batStyle = Style.OK;
                			}
                		batb = true;
        				break;
        				
        			case 4:
        				// Above 50 is LOW, above 40 up to 50 is MIDDLE, and anything else is OK.
        				batt = LiMemService.batterytemp;
                		if(batt > 50 )
                		{
                			battStyle = Style.LOW;
                		}
                		else
                			if(batt > 40 && batt <= 50 )
                			{
                				battStyle = Style.MIDDLE;
                			}
                			else
                			{
                				battStyle = Style.OK;
                			}
                		battb = true;
        				break;
        				
        			case 5:
        				// Uptime is shown exactly as the string returned; swap and voltage are
        				// only stored here and have no level.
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
        				
        			// Option codes only set flags and read nothing, so their order in the string
        			// does not matter.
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
        		// The worst requested level wins: any LOW gives LOW, otherwise any MIDDLE gives
        		// MIDDLE, otherwise OK; for example CPU OK, battery MIDDLE and RAM LOW gives LOW.
        		if(style == Style.LOW || ramStyle == Style.LOW || batStyle == Style.LOW || battStyle == Style.LOW)
        		{
        			style = Style.LOW;
        		}
        		else
        			if(style == Style.MIDDLE || ramStyle == Style.MIDDLE || batStyle == Style.MIDDLE || battStyle == Style.MIDDLE)
        			{
        				style = Style.MIDDLE;
        			}
        			else
        			{
        				style = Style.OK;
        			}
        		// A fresh RemoteViews for the chosen layout replaces the earlier one, so
        		// everything set on the earlier object is dropped and every view setting has to
        		// come after this line.
        		remoteViews = getRemoteViews(context, style);

        		// The flag hides or shows the six unit labels together; uptime has no unit view.
        		if(unit)
        		{
            		remoteViews.setViewVisibility(R.id.cpu_unit, View.GONE);
            		remoteViews.setViewVisibility(R.id.ram_unit, View.GONE);
            		remoteViews.setViewVisibility(R.id.bat_unit, View.GONE);
            		remoteViews.setViewVisibility(R.id.batt_unit, View.GONE);
            		remoteViews.setViewVisibility(R.id.batv_unit, View.GONE);
            		remoteViews.setViewVisibility(R.id.swap_unit, View.GONE);
        		}
        		else
        		{
            		remoteViews.setViewVisibility(R.id.cpu_unit, View.VISIBLE);
            		remoteViews.setViewVisibility(R.id.ram_unit, View.VISIBLE);
            		remoteViews.setViewVisibility(R.id.bat_unit, View.VISIBLE);
            		remoteViews.setViewVisibility(R.id.batv_unit, View.VISIBLE);
            		remoteViews.setViewVisibility(R.id.batt_unit, View.VISIBLE);
            		remoteViews.setViewVisibility(R.id.swap_unit, View.VISIBLE);
        		}
        		
        		String rams = "";
        		String swaps = "";
        		// With max set, the texts become value/total, for example 120/512; if RAM was not
        		// requested, ram and totalRam are both still 0 and the text is 0/0.
        		if(max)
        		{
        			rams = Integer.toString(ram)+"/"+Integer.toString(totalRam);
        			swaps = Integer.toString(swap)+"/"+Integer.toString(LiMemApp.getTotalSwap());
        		}
        		else
        		{
        			rams = Integer.toString(ram);
        			swaps = Integer.toString(swap);
        		}
        		
            	// The flag selects between the _ws and _w string resources for all seven labels.
            	if(desc) 
            	{
            		remoteViews.setTextViewText(R.id.cpu_desc, context.getText(R.string.CPU_ws));
            		remoteViews.setTextViewText(R.id.ram_desc, context.getText(R.string.RAM_ws));
            		remoteViews.setTextViewText(R.id.bat_desc, context.getText(R.string.Battery_ws));
            		remoteViews.setTextViewText(R.id.batt_desc, context.getText(R.string.Temperature_ws));
            		remoteViews.setTextViewText(R.id.batv_desc, context.getText(R.string.Voltage_ws));
            		remoteViews.setTextViewText(R.id.swap_desc, context.getText(R.string.Swap_ws));
            		remoteViews.setTextViewText(R.id.up_desc, context.getText(R.string.Uptime_ws));
            	}
            	else
            	{
            		remoteViews.setTextViewText(R.id.cpu_desc, context.getText(R.string.CPU_w));
            		remoteViews.setTextViewText(R.id.ram_desc, context.getText(R.string.RAM_w));
            		remoteViews.setTextViewText(R.id.bat_desc, context.getText(R.string.Battery_w));
            		remoteViews.setTextViewText(R.id.batt_desc, context.getText(R.string.Temperature_w));
            		remoteViews.setTextViewText(R.id.batv_desc, context.getText(R.string.Voltage_w));
            		remoteViews.setTextViewText(R.id.swap_desc, context.getText(R.string.Swap_w));
            		remoteViews.setTextViewText(R.id.up_desc, context.getText(R.string.Uptime_w));
            	}

        		// Values are written even for rows that are hidden below; the floats use
        		// Float.toString, so a voltage of 4.1 shows as "4.1".
        		remoteViews.setTextViewText(R.id.cpu, Integer.toString(cpu));
                remoteViews.setTextViewText(R.id.ram, rams);
                remoteViews.setTextViewText(R.id.bat, Integer.toString(bat));
                remoteViews.setTextViewText(R.id.batv,Float.toString(batv));
                remoteViews.setTextViewText(R.id.batt, Float.toString(batt));
                remoteViews.setTextViewText(R.id.up, up);
                remoteViews.setTextViewText(R.id.swap, swaps);

                // The readings replace the loading view once the memory has been read.
                remoteViews.setViewVisibility(R.id.load, ram == -1 ? View.VISIBLE : View.GONE);
                remoteViews.setViewVisibility(R.id.indicators, ram == -1 ? View.GONE : View.VISIBLE);

                // Each row is shown only if its code was read, and its low or middle marker uses
                // the same thresholds as the level step above; both markers are hidden for OK, so
                // any threshold change has to be made in both places.
                if(!cpub)
                {
                	remoteViews.setViewVisibility(R.id.cpu_layout, View.GONE);    	   		   		        	   		   		
                }
                else
                {
                	remoteViews.setViewVisibility(R.id.cpu_layout, View.VISIBLE);    	
                	if(cpu > 90 )
                	{
                		remoteViews.setViewVisibility(R.id.cpu_low, View.VISIBLE);    	   		   		        	   		   		
                		remoteViews.setViewVisibility(R.id.cpu_middle, View.GONE);
                	}
                	else
                		if(cpu >= 50 && cpu <= 90)
                		{
                			remoteViews.setViewVisibility(R.id.cpu_middle, View.VISIBLE);
                			remoteViews.setViewVisibility(R.id.cpu_low, View.GONE);    	           		           		
                		}
                		else
                		{
                			remoteViews.setViewVisibility(R.id.cpu_low, View.GONE);    	           		           			
                			remoteViews.setViewVisibility(R.id.cpu_middle, View.GONE);
                		}

                }                
                if(!ramb)
                {
                	remoteViews.setViewVisibility(R.id.ram_layout, View.GONE);
                }
                else
                {
                	remoteViews.setViewVisibility(R.id.ram_layout, View.VISIBLE);    	
                	if(ram < 30)
                	{
                		remoteViews.setViewVisibility(R.id.ram_low, View.VISIBLE);    	   		   		        	   		   		
                		remoteViews.setViewVisibility(R.id.ram_middle, View.GONE);
                	}
                	else
                		if(ram >= 30 && ram <= middleRam)
                		{
                			remoteViews.setViewVisibility(R.id.ram_middle, View.VISIBLE);
                			remoteViews.setViewVisibility(R.id.ram_low, View.GONE);    	           		           		
                		}
                		else
                		{
                			remoteViews.setViewVisibility(R.id.ram_low, View.GONE);    	           		           			
                			remoteViews.setViewVisibility(R.id.ram_middle, View.GONE);
                		}
                    	
                }
                if(!batb)
                {
                	remoteViews.setViewVisibility(R.id.bat_layout, View.GONE);
                }
                else
                {
                	remoteViews.setViewVisibility(R.id.bat_layout, View.VISIBLE); 
                	if(bat <= 15 )
                	{
                		remoteViews.setViewVisibility(R.id.bat_low, View.VISIBLE);    	   		   		        	   		   		
                		remoteViews.setViewVisibility(R.id.bat_middle, View.GONE);
                	}
                	else
                		if(bat > 15 && bat < 50 )
                		{
                			remoteViews.setViewVisibility(R.id.bat_middle, View.VISIBLE);
                			remoteViews.setViewVisibility(R.id.bat_low, View.GONE);    	           		           		
                		}
                		else
                		{
                			remoteViews.setViewVisibility(R.id.bat_low, View.GONE);    	           		           			
                			remoteViews.setViewVisibility(R.id.bat_middle, View.GONE);
                		}
                    	
                }
                if(!battb)
                {
                	remoteViews.setViewVisibility(R.id.batt_layout, View.GONE);
                }
                else
                {
                	remoteViews.setViewVisibility(R.id.batt_layout, View.VISIBLE);
                	if(batt > 50 )
                	{
                		remoteViews.setViewVisibility(R.id.batt_low, View.VISIBLE);    	   		   		        	   		   		
                		remoteViews.setViewVisibility(R.id.batt_middle, View.GONE);
                	}
                	else
                		if(batt > 40 && batt <= 50 )
                		{
                			remoteViews.setViewVisibility(R.id.batt_middle, View.VISIBLE);
                			remoteViews.setViewVisibility(R.id.batt_low, View.GONE);    	           		           		
                		}
                		else
                		{
                			remoteViews.setViewVisibility(R.id.batt_low, View.GONE);    	           		           			
                			remoteViews.setViewVisibility(R.id.batt_middle, View.GONE);
                		}                	
                }
                // Voltage, uptime and swap rows have no level markers, only shown or hidden.
                if(!batvb)
                {
                	remoteViews.setViewVisibility(R.id.batv_layout, View.GONE);
                }
                else
                {
                	remoteViews.setViewVisibility(R.id.batv_layout, View.VISIBLE);                                    	                                    	
                }
                if(!upb)
                {
                	remoteViews.setViewVisibility(R.id.up_layout, View.GONE);
                }
                else
                {
                	remoteViews.setViewVisibility(R.id.up_layout, View.VISIBLE);                	
                }
                if(!swapb)
                {
                	remoteViews.setViewVisibility(R.id.swap_layout, View.GONE);
                }
                else
                {
                	remoteViews.setViewVisibility(R.id.swap_layout, View.VISIBLE);                	
                }

            	// Both PendingIntents use the widget id as the request code, and the two differ by
            	// action; PendingIntent matching ignores extras, so without the distinct request
            	// code every widget's tap would share one intent and carry the same id.
            	remoteViews.setOnClickPendingIntent(R.id.widget, PendingIntent.getBroadcast(context, appWidgetId, new Intent(context, WidgetBig.class)
    			.setAction(ACTION_WIDGET_UPDATE)
    			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));

            	remoteViews.setOnClickPendingIntent(R.id.button, PendingIntent.getBroadcast(context, appWidgetId, new Intent(context, WidgetBig.class)
        			.setAction(ACTION_WIDGET_DISABLE)
        			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));

            	// Pushes this id's finished views; ids already handled in the loop are not touched
            	// again.
            	appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    		}
    		else
    		{
    			// Switched-off branch: both tappable areas send the disable action, which
    			// onReceive turns back into "on".
    			LiMemApp.disWidget();
    			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.dis);

                remoteViews.setOnClickPendingIntent(R.id.widget, PendingIntent.getBroadcast(context, appWidgetId, new Intent(context, WidgetBig.class)
                .setAction(ACTION_WIDGET_DISABLE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
                remoteViews.setOnClickPendingIntent(R.id.widget2, PendingIntent.getBroadcast(context, appWidgetId, new Intent(context, WidgetBig.class)
                    .setAction(ACTION_WIDGET_DISABLE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
    	           appWidgetManager.updateAppWidget(appWidgetId, remoteViews);    			
    		}
    	}
    }
    /**
     * Maps the combined level to a layout; anything other than OK or MIDDLE, including null, gets
     * the low layout.
     */
    private RemoteViews getRemoteViews(Context context, Style style) {
		RemoteViews remoteViews;
		if (style == Style.OK)
		{
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.ok);
		}
		else
		if (style == Style.MIDDLE){
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.middle);
		} else{
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.low);
		}
		return remoteViews;
	}  	  
    	
    
    /**
     * A missing id extra defaults to 0; both custom actions refresh every instance of this
     * provider, not only the one tapped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
       final String action = intent.getAction();
       int appWidgetId = intent.getIntExtra(
    		   AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
       if (ACTION_WIDGET_UPDATE.equalsIgnoreCase(action)) {
           AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
           ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetBig.class.getName());
           int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
           onUpdate(context , appWidgetManager ,  appWidgetIds);
       }
       else if (ACTION_WIDGET_DISABLE.equalsIgnoreCase(action))
       {
    		// Flips the stored off flag for the tapped id before the refresh, so onUpdate picks
    		// the matching branch.
    		if(LiMemApp.getOff(appWidgetId))
    		{
    			LiMemApp.setOff(appWidgetId, false);
    		}
    		else
    		{
    			LiMemApp.setOff(appWidgetId, true);
    		}
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetBig.class.getName());
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
    		onUpdate(context , appWidgetManager ,  appWidgetIds);

       }       
       // Passed on for every action, so the standard framework broadcasts still reach onUpdate,
       // onDeleted and onDisabled through the superclass.
       super.onReceive(context, intent);
    }    	
    /**
     * Refreshes all instances found by getAppWidgetIds through a new WidgetBig object, because
     * onUpdate and the level fields belong to an instance.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
            WidgetBig.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            WidgetBig widget= new WidgetBig();
            widget.onUpdate(context, appWidgetManager, appWidgetIds);
            }

}
