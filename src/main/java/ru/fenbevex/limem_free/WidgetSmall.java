/*
 * Renders and refreshes every small widget instance from a per-widget code string kept by
 * LiMemApp. onUpdate handles each id in turn. For an enabled widget it may start or retune the
 * background service through Broadcast broadcasts, and it parses the codes to read cpu, ram,
 * battery, uptime and swap values. It then grades the values into a style that picks the ok,
 * middle or low layout, and fills in texts, visibility and tap intents. A disabled widget gets the
 * dis layout, where a tap switches it back on. onReceive turns the custom update and disable
 * actions into a fresh onUpdate over all instances, while onDeleted and onDisabled tidy LiMemApp's
 * registry and stop the service.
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

public class WidgetSmall extends AppWidgetProvider implements Const {

	/**
	 * Static, so the code string read for one widget is shared by the class and gets overwritten
	 * for each id in the onUpdate loop.
	 */
	static String elements;
    /**
     * Per-metric grades for ram, battery level and temperature; null means the metric was not
     * requested and does not affect the combined grade. style holds the cpu grade, then the
     * combined grade.
     */
    Style ramStyle;
    Style batStyle;
    Style battStyle;
    Style style;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // LiMemApp.delWidgetType("small") runs once per deleted id, so removing three widgets at
        // once calls it three times.
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
        	Log.e("appWidgetIds["+i+"]= " + appWidgetIds[i]);
        	LiMemApp.delWidgetType("small");
        	LiMemApp.delWidget(appWidgetIds[i]);
        }
        LiMemApp.disWidget();
    }
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// onDisabled runs when the last instance of this provider is removed, so the service is
		// asked to stop and LiMemApp clears everything.
		Intent intent = new Intent(context, Broadcast.class);
		intent.setAction(STOP_SERVICE);
		context.sendBroadcast(intent);
		LiMemApp.disabledAll();
	}
	
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		for (int i=0; i<N; i++) {
			
			int appWidgetId = appWidgetIds[i];
			
		    // The off flag and the code string are read per widget id, so each instance can show
		    // different metrics or be disabled on its own.
		    boolean disable = LiMemApp.getOff(appWidgetId);
			elements = LiMemApp.getParams(appWidgetId);
			    
			if(!disable) {
			    		    		
				// A start request is sent only when the service is not running and
				// LiMemService.display is true; otherwise the current state is left alone.
				if(!LiMemService.runing) {
					if(LiMemService.display) {
						Intent runService = new Intent(context, Broadcast.class);
						runService.setAction(START_SERVICE);
						context.sendBroadcast(runService);
					}
				}

				final Act act = new Act();
				
				RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.ok);
				
				style = Style.OK;
				// These are instance fields, so they are reset for each id; a metric left out of
				// the codes must not inherit the previous widget's grade.
				ramStyle = batStyle = battStyle = null;
				
				Intent restartService = new Intent(context, Broadcast.class);
				restartService.setAction(RESTART_SERVICE);
				
				// refresh more often while visible, less often otherwise
				boolean vis = act.isVisible();
				// Example: visible with INTERVAL 30000 sets 5000 and restarts; hidden with
				// INTERVAL 5000 sets 30000 and restarts. Any other value while hidden, such as
				// 10000, is left unchanged and nothing is sent.
				int interval = LiMemService.INTERVAL;
				if(vis && interval != 5000) {
					LiMemService.INTERVAL = 5000;
					context.sendBroadcast(restartService);
				} else if(!vis && interval == 5000) {
					LiMemService.INTERVAL = 30000;
					context.sendBroadcast(restartService);
				}
					
				int cpu = 0;
				int ram = 0;
				int swap = 0;
				int bat = 0;
				float batv = 0;
				float batt = 0;
				String up = "";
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
				
				int totalRam = 0;
				int middleRam = 0;
				
				// An empty code string falls back to cpu, ram, battery level, temperature, hidden
				// units and long descriptions.
				if("".equals(elements)) {
					elements = "1-2-3-4-1000-1002";
				}
				String[] element = elements.split("-");
				
				for (int ii = 0; ii < element.length; ii++) {
					// Codes not listed below are skipped because the switch has no default; a
					// token that is not a number makes parseInt throw.
					switch (Integer.parseInt(element[ii])) {
						case 1:
							// The usage value is scaled by 100 and rounded, so 0.55 becomes 55,
							// which grades as MIDDLE; above 90 is LOW and under 50 is OK.
							cpu = Math.round(LiMemApp.readUsage()*100);
							if(cpu > 90) {
								style = Style.LOW;
							} else if(cpu >= 50 && cpu <= 90) {
								style = Style.MIDDLE;
							} else {
								style = Style.OK;
							}
							cpub = true;
							break;
						case 2:
							ram = Math.round(act.getMemory(LiMemService.activityManager));
							// A value of -1 shows the loading view and broadcasts
							// ACTION_WIDGET_UPDATE to ask for a redraw; this break leaves only the
							// switch, so the loop goes on to the remaining codes.
							if(ram == -1) {
								updateViews.setViewVisibility(R.id.load, View.VISIBLE);
								updateViews.setViewVisibility(R.id.indicators, View.GONE);
								final Intent updateIntent = 
										new Intent(context, WidgetSmall.class)
												.setAction(ACTION_WIDGET_UPDATE)
												.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
								context.sendBroadcast(updateIntent);
								break;
							}
							
							totalRam = LiMemApp.getTotalRam();
							// The middle threshold is 32 percent of the total. Example: with a
							// total of 1000, the threshold is 320, so 25 grades LOW, 200 grades
							// MIDDLE and 400 grades OK.
							middleRam = (int)Math.round(totalRam*0.32);
							
							if(ram < 30) {
								ramStyle = Style.LOW;
							} else if(ram >= 30 && ram <= middleRam) {
								ramStyle = Style.MIDDLE;
							} else {
								ramStyle = Style.OK;
							}
							ramb = true;
							break;
						case 3:
							bat = LiMemService.battery;
							// Example: 15 grades LOW, 30 grades MIDDLE, and 50 or more grades OK.
							if(bat <= 15) {
								batStyle = Style.LOW;
							} else if(bat > 15 && bat < 50) {
								batStyle = Style.MIDDLE;
							} else {
								batStyle = Style.OK;
							}
							batb = true;
							break;
						case 4:
							batt = LiMemService.batterytemp;
							// A temperature above 50 counts as low. Above 40 up to 50 counts as
							// middle. Every other value counts as ok.
							if(batt > 50) {
								battStyle = Style.LOW;
							} else if(batt > 40 && batt <= 50) {
								battStyle = Style.MIDDLE;
							} else {
								battStyle = Style.OK;
							}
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
				
				// The worst grade wins, with LOW over MIDDLE over OK. Example: cpu OK, ram MIDDLE
				// and battery LOW give LOW.
				if(style == Style.LOW || ramStyle == Style.LOW || batStyle == Style.LOW || battStyle == Style.LOW) {
					style = Style.LOW;
				} else if(style == Style.MIDDLE || ramStyle == Style.MIDDLE || batStyle == Style.MIDDLE || battStyle == Style.MIDDLE) {
					style = Style.MIDDLE;
				} else {
					style = Style.OK;
				}
				
					// A new RemoteViews replaces the one built at 253, so everything below is set
					// on the layout for the final grade.
					updateViews = getRemoteViews(context, style);
					
					// Code 1000 present means the unit labels are hidden; without it they are
					// shown.
					if(unit) {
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
					String rams;
					String swaps;
					// Code 1001 appends the totals. Example: ram 200 with a total of 1000 shows
					// "200/1000"; without the code it shows "200".
					if(max) {
						rams = String.valueOf(ram) + "/" + String.valueOf(totalRam);
						swaps = String.valueOf(swap) + "/" + String.valueOf(LiMemApp.getTotalSwap());
					} else {
						rams = String.valueOf(ram);
						swaps = String.valueOf(swap);
					}
					
					// Code 1002 selects the _ws string set for the labels; without it the _w set
					// is used.
					if(desc) {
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
	                // Every value is written even when its row is hidden; visibility of each row
	                // is decided separately below.
	                updateViews.setTextViewText(R.id.cpu, String.valueOf(cpu));
	                updateViews.setTextViewText(R.id.ram, rams);
	                updateViews.setTextViewText(R.id.bat, String.valueOf(bat));
	                updateViews.setTextViewText(R.id.batv, String.valueOf(batv));
	                updateViews.setTextViewText(R.id.batt, String.valueOf(batt));
	                updateViews.setTextViewText(R.id.up, up);
	                updateViews.setTextViewText(R.id.swap, swaps);
	                // The loading view and the indicators are mutually exclusive, chosen by
	                // whether ram came back as -1.
	                updateViews.setViewVisibility(R.id.load, ram == -1 ? View.VISIBLE : View.GONE);
					updateViews.setViewVisibility(R.id.indicators, ram == -1 ? View.GONE : View.VISIBLE);
					
                	// Each graded row repeats the thresholds from the switch to show at most one
                	// of its low and middle markers; a value that grades OK hides both.
                	if(!cpub) {
                		updateViews.setViewVisibility(R.id.cpu_layout, View.GONE);
                	} else {
                		updateViews.setViewVisibility(R.id.cpu_layout, View.VISIBLE);
                		if(cpu > 90) {
                			updateViews.setViewVisibility(R.id.cpu_low, View.VISIBLE);
                			updateViews.setViewVisibility(R.id.cpu_middle, View.GONE);
                        } else if(cpu >= 50 && cpu <= 90) {
                        	updateViews.setViewVisibility(R.id.cpu_middle, View.VISIBLE);
                        	updateViews.setViewVisibility(R.id.cpu_low, View.GONE);
                        } else {
                        	updateViews.setViewVisibility(R.id.cpu_low, View.GONE);
                        	updateViews.setViewVisibility(R.id.cpu_middle, View.GONE);
                        }
                	}

                	if(!ramb) {
                		updateViews.setViewVisibility(R.id.ram_layout, View.GONE);
                	} else {
                		updateViews.setViewVisibility(R.id.ram_layout, View.VISIBLE);
                        if(ram < 30) {
                        	updateViews.setViewVisibility(R.id.ram_low, View.VISIBLE);
                			updateViews.setViewVisibility(R.id.ram_middle, View.GONE);
                        } else if(ram >= 30 && ram <= middleRam) {
                        	updateViews.setViewVisibility(R.id.ram_middle, View.VISIBLE);
                        	updateViews.setViewVisibility(R.id.ram_low, View.GONE);
                        } else {
                        	updateViews.setViewVisibility(R.id.ram_low, View.GONE);
                        	updateViews.setViewVisibility(R.id.ram_middle, View.GONE);
                        }
                	}

                	if(!batb) {
                		updateViews.setViewVisibility(R.id.bat_layout, View.GONE);
                	} else {
                		updateViews.setViewVisibility(R.id.bat_layout, View.VISIBLE);
	                	if(bat <= 15) {
	                		updateViews.setViewVisibility(R.id.bat_low, View.VISIBLE);
	                		updateViews.setViewVisibility(R.id.bat_middle, View.GONE);
	                    } else if(bat > 15 && bat < 50) {
	                    	updateViews.setViewVisibility(R.id.bat_middle, View.VISIBLE);
	                    	updateViews.setViewVisibility(R.id.bat_low, View.GONE);
	                    } else {
	                    	updateViews.setViewVisibility(R.id.bat_low, View.GONE);
	                    	updateViews.setViewVisibility(R.id.bat_middle, View.GONE);
	                    }
                	}
                	                	
                	if(!battb) {
                		updateViews.setViewVisibility(R.id.batt_layout, View.GONE);
                	} else {
                		updateViews.setViewVisibility(R.id.batt_layout, View.VISIBLE);
	                	if(batt > 50) {
	                		updateViews.setViewVisibility(R.id.batt_low, View.VISIBLE);
	                		updateViews.setViewVisibility(R.id.batt_middle, View.GONE);
	                    } else if(batt > 40 && batt <= 50) {
	                    	updateViews.setViewVisibility(R.id.batt_middle, View.VISIBLE);
	                    	updateViews.setViewVisibility(R.id.batt_low, View.GONE);
	                    } else {
	                    	updateViews.setViewVisibility(R.id.batt_low, View.GONE);
	                    	updateViews.setViewVisibility(R.id.batt_middle, View.GONE);
	                    }
                	}
                	
                	// Voltage, uptime and swap have no grade, so only their whole rows are shown
                	// or hidden.
                	if(!batvb) {
                		updateViews.setViewVisibility(R.id.batv_layout, View.GONE);
                	} else {
                		updateViews.setViewVisibility(R.id.batv_layout, View.VISIBLE);
                	}
                	                	
                	if(!upb) {
                		updateViews.setViewVisibility(R.id.up_layout, View.GONE);
                	} else {
                		updateViews.setViewVisibility(R.id.up_layout, View.VISIBLE);
                	}
                	if(!swapb) {
                		updateViews.setViewVisibility(R.id.swap_layout, View.GONE);
                	} else {
                		updateViews.setViewVisibility(R.id.swap_layout, View.VISIBLE);
                	}
                	                               	
	                // The request code is the widget id, so each instance gets its own
	                // PendingIntent; extras are not compared when matching PendingIntents, so a
	                // shared code would reuse another widget's id.
	                final PendingIntent widgetPendingIntent = PendingIntent.getBroadcast(
	                		context, 
	                		appWidgetId,
	                		new Intent(context, WidgetSmall.class)
	                		.setAction(ACTION_WIDGET_UPDATE)
	                		.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
	                		0);

	                updateViews.setOnClickPendingIntent(R.id.widget, widgetPendingIntent);
	                
	                // Same request code as the update intent but a different action, so the two
	                // PendingIntents stay separate.
	                final PendingIntent stopPendingIntent = PendingIntent.getBroadcast(
	                		context,
	                		appWidgetId, 
	                		new Intent(context, WidgetSmall.class)
	                		.setAction(ACTION_WIDGET_DISABLE)
	                		.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 
	                		0);
	                
	                updateViews.setOnClickPendingIntent(R.id.button, stopPendingIntent);
                            
	                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	                
			} else {
				
				// A disabled widget shows the dis layout, and both of its tap areas send
				// ACTION_WIDGET_DISABLE, which flips the off flag back.
				LiMemApp.disWidget();
				
				RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.dis);

                final PendingIntent stopPendingIntent = PendingIntent.getBroadcast(
                		context,
                		appWidgetId, 
                		new Intent(context, WidgetSmall.class)
                		.setAction(ACTION_WIDGET_DISABLE)
                		.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 
                		0);
                
                updateViews.setOnClickPendingIntent(R.id.widget, stopPendingIntent);
                updateViews.setOnClickPendingIntent(R.id.widget2, stopPendingIntent);
                
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
			}
        }
	}
		
	private RemoteViews getRemoteViews(Context context, Style style) {
    	RemoteViews updateViews;
        if (style == Style.OK)
        {
        	updateViews = new RemoteViews(context.getPackageName(), R.layout.ok);
        }
        else if (style == Style.MIDDLE)
        {
        	updateViews = new RemoteViews(context.getPackageName(), R.layout.middle);
        }
        else
        {
        	updateViews = new RemoteViews(context.getPackageName(), R.layout.low);
        }
        return updateViews;
	}

    @Override
	public void onReceive(final Context context, Intent intent) 
    {
    	final String action = intent.getAction();
    	// Falls back to 0 when the intent carries no widget id.
    	final int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    	
        // The update action refreshes every instance of this provider, not only the widget that
        // sent it.
        if (ACTION_WIDGET_UPDATE.equalsIgnoreCase(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetSmall.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (ACTION_WIDGET_DISABLE.equalsIgnoreCase(action)) {

        	// Flips the off flag for the tapped id only, then redraws every instance so the change
        	// shows right away.
        	if(LiMemApp.getOff(id)) {
        		LiMemApp.setOff(id, false);
        	} else {
        		LiMemApp.setOff(id, true);
        	}
            
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetSmall.class.getName());
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
    		onUpdate(context, appWidgetManager, appWidgetIds);
    		
        }
        // Called last so the standard widget broadcasts still reach onUpdate, onDeleted and
        // onDisabled through the base class.
        super.onReceive(context, intent);
    }
    
	/**
	 * Lets other classes refresh the small widgets. It looks up every instance of this provider
	 * and runs onUpdate on a new provider object over all of them.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int mAppWidgetId) {
	    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetSmall.class.getName());
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
	    WidgetSmall widget = new WidgetSmall();
	    widget.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
