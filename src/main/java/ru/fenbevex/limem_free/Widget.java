/*
 * Draws a home-screen widget that shows system readings (CPU load, memory, battery level,
 * temperature and voltage, uptime, swap), chosen per widget by a dash-separated code string read
 * from LiMemApp. onUpdate walks each widget id. A widget flagged off gets the disabled layout.
 * Otherwise the readings are collected and graded OK, MIDDLE or LOW, the worst grade picks one of
 * three layouts, and the values, labels and warning bars are filled in. Taps come back as
 * ACTION_WIDGET_UPDATE or ACTION_WIDGET_DISABLE broadcasts, which onReceive handles by toggling
 * the off flag where needed and redrawing all widgets, while service start, stop and restart go
 * out as broadcasts to Broadcast.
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

public class Widget extends AppWidgetProvider implements Const {
	/**
	 * Grades set during one pass of the onUpdate loop; style holds the CPU grade until the loop
	 * ends, then becomes the worst of the four. The other three are reset to null per widget, so a
	 * reading that is not shown never affects the layout.
	 */
	Style style, ramStyle, batStyle, battStyle;
	/**
	 * Code string of the widget being drawn; being static, it is shared by every instance,
	 * including the one updateWidget creates.
	 */
	static String elements;

	/**
	 * For each removed id the stored entries are deleted from LiMemApp, and disWidget is called
	 * once after the loop.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			Log.e("appWidgetIds[" + i + "]= " + appWidgetIds[i]);
	// удаляем запись в СП
			LiMemApp.delWidgetType("norm");
			LiMemApp.delWidget(appWidgetIds[i]);
		}
		LiMemApp.disWidget();
	}

	/**
	 * Runs once the last widget of this provider is gone; asks Broadcast to stop the service
	 * before clearing state in LiMemApp.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// если удалили все - сервис отключаем
		Intent intent = new Intent(context, Broadcast.class);
		intent.setAction(STOP_SERVICE);
		context.sendBroadcast(intent);
		LiMemApp.disabledAll();
	}

	/**
	 * Redraws each id independently; the fields and elements are overwritten on every iteration,
	 * so nothing carries over from one widget to the next.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// The off flag is toggled by ACTION_WIDGET_DISABLE in onReceive; when set, the else
			// branch at the end shows the disabled layout instead of readings.
			boolean off = LiMemApp.getOff(appWidgetId);
			
			elements = LiMemApp.getParams(appWidgetId);
			
			// Replaced by getRemoteViews once the grade is known, which is why load and indicators
			// visibility is set again later from mem.
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.ok);
			
			if (!off) {
				// The service is only asked to start when it reports it is not running and its
				// display flag is set.
				if (!LiMemService.runing && LiMemService.display) {
					Intent intent = new Intent(context, Broadcast.class);
					intent.setAction(START_SERVICE);
					context.sendBroadcast(intent);
				}
				Act act = new Act();
				style = Style.OK;
				ramStyle = batStyle = battStyle = null;
		// сервис в ускоренный режим, если показали на экранчике любой виджет, или убираем из него, если нет виджетов на экране
				Intent restartService = new Intent(context, Broadcast.class);
				restartService.setAction(RESTART_SERVICE);
				 
				// While a widget is visible the interval is 5000, otherwise 30000; RESTART_SERVICE
				// goes out only when the interval actually changes, so repeated updates with the
				// same visibility send nothing.
				boolean onDisplay = act.isVisible();
	            
	            if(onDisplay && LiMemService.INTERVAL !=5000)
	            {
	            	LiMemService.INTERVAL = 5000;
					context.sendBroadcast(restartService);
				}else if(!onDisplay && LiMemService.INTERVAL ==5000) 
	            {
	            	LiMemService.INTERVAL = 30000;
	            	context.sendBroadcast(restartService);
	            }
				 
				// Each ...b flag records that its reading was requested and later decides whether
				// its row is shown; values of unrequested readings stay 0 or empty.
				boolean swapb=false, batvb=false, battb=false, upb=false, cpub=false, ramb=false, batb=false;
				boolean unit=false, total=false, descr=false;
				int cpuload = 0, mem = 0, batl=0, middle = 0;
				float batv=0, batt=0;
				int swap = 0;
				String uptime="";
				int totalram = 0;
				// An empty code string falls back to CPU, memory, battery level and temperature.
				if("".equals(elements))
				{elements="1-2-3-4";}
				String [] elem = elements.split("-");
				for(int j = 0; j < elem.length; j++)
				{
					// Codes 1 to 7 select readings and 1000 to 1002 are display options; a code
					// with no case is ignored. Order in the string does not matter, since each
					// case only sets variables.
					switch(Integer.parseInt(elem[j])){
					case 1:
						// Example: a usage of 0.734 rounds to 73, which falls in 50 to 90 and
						// grades MIDDLE; above 90 is LOW.
						cpuload = Math.round(LiMemApp.readUsage()*100);
						if (cpuload > 90) {
							style = Style.LOW;
						} else if (cpuload >= 50 && cpuload <= 90) {
							style = Style.MIDDLE;
						} else {
							style = Style.OK;
						}
						cpub=true;
						break;
					case 2:
						mem = Math.round(act.getMemory(LiMemService.activityManager));
						// A value of -1 is treated as memory not yet read. The progress view is
						// requested, an ACTION_WIDGET_UPDATE broadcast asks for another pass, and
						// the break leaves the switch without grading memory or setting ramb.
						if (mem == -1) {
							rv.setViewVisibility(R.id.load, View.VISIBLE);
							rv.setViewVisibility(R.id.indicators, View.GONE);
							context.sendBroadcast(new Intent(context, Widget.class)
													.setAction(ACTION_WIDGET_UPDATE)
													.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
						break;
				}
				totalram = LiMemApp.getTotalRam();
				// The MIDDLE ceiling is 32% of total RAM, rounded: with a total of 1000, middle is
				// 320, so mem 10 is LOW, 200 is MIDDLE and 400 is OK.
				middle = (int) Math.round(totalram*0.32);
				if (mem < 30) {
					ramStyle = Style.LOW;
				} else if (mem >= 30 && mem <= middle) {
					ramStyle = Style.MIDDLE;
				} else {
					ramStyle = Style.OK;
				}
				ramb=true;
				break;
			case 3:
				// A battery level of 15 or below is LOW, 16 to 49 is MIDDLE, and 50 and up is OK.
				batl=LiMemService.battery;
				if (batl <= 15)
				{
					batStyle = Style.LOW;
				} else if (batl>15 && batl < 50) 
				{
					batStyle = Style.MIDDLE;
				} else 
				{
					batStyle = Style.OK;
				}
				batb=true;
				break;
			case 4:
				batt=LiMemService.batterytemp;
				// Above 50 is LOW, above 40 up to 50 is MIDDLE, and 40 or less is OK.
				if (batt > 50)
				{
					battStyle = Style.LOW;
				} else if (batt>40 && batt <= 50) 
				{
					battStyle = Style.MIDDLE;
				} else 
				{
					battStyle = Style.OK;
				}
				battb=true;
				break;
			case 5:
				uptime=LiMemApp.readUptime();
				upb=true;
				break;
			case 6:
				swap = LiMemApp.readFreeSwap();
				swapb=true;
				break;
			case 7:
				batv=LiMemService.batteryvolt;
				batvb=true;
				break;
			// These flags only change presentation: 1000 hides units, 1001 adds totals, 1002 picks
			// the alternate description strings.
			case 1000:
				unit=true;
			    break;	
			case 1001:
				total=true;
				break;
			case 1002:
				descr=true;
				break;
			}
			
		}
				// The worst grade wins: any LOW makes the whole widget LOW, otherwise any MIDDLE
				// makes it MIDDLE. The null grades of unrequested readings match neither.
				if(style==Style.LOW || ramStyle==Style.LOW || batStyle==Style.LOW || battStyle==Style.LOW)
				{style=Style.LOW;} 
				else if(style==Style.MIDDLE || ramStyle==Style.MIDDLE || batStyle==Style.MIDDLE || battStyle==Style.MIDDLE)
				{style=Style.MIDDLE;} 
				else 
				{	style=Style.OK;}

				
				// The whole layout is swapped per grade, so every text and visibility below must
				// be set on this new object.
				rv=getRemoteViews(context,style);
				// Flag 1000 hides only the unit labels.
				if(unit==true)
				{	
					rv.setViewVisibility(R.id.cpu_unit, View.GONE);
					rv.setViewVisibility(R.id.ram_unit, View.GONE);
					rv.setViewVisibility(R.id.bat_unit, View.GONE);
					rv.setViewVisibility(R.id.batt_unit, View.GONE);
					rv.setViewVisibility(R.id.batv_unit, View.GONE);
					rv.setViewVisibility(R.id.swap_unit, View.GONE);
					}
				else {
					rv.setViewVisibility(R.id.cpu_unit, View.VISIBLE);
					rv.setViewVisibility(R.id.ram_unit, View.VISIBLE);
					rv.setViewVisibility(R.id.bat_unit, View.VISIBLE);
					rv.setViewVisibility(R.id.batv_unit, View.VISIBLE);
					rv.setViewVisibility(R.id.batt_unit, View.VISIBLE);
					rv.setViewVisibility(R.id.swap_unit, View.VISIBLE);
					}
				String ram_s, swap_s;
				// With totals on, memory reads like 412/1024 for mem 412 of 1024.
				if(total==true){
					ram_s=mem + "/" + totalram;
					swap_s=swap + "/" + LiMemApp.getTotalSwap();
					}
				else {
					ram_s=String.valueOf(mem);
					swap_s=String.valueOf(swap);
					}
				if(descr==true)
				{
					rv.setTextViewText(R.id.cpu_desc, (context.getText(R.string.CPU_ws)));
					rv.setTextViewText(R.id.ram_desc, (context.getText(R.string.RAM_ws)));
					rv.setTextViewText(R.id.bat_desc, (context.getText(R.string.Battery_ws)));
					rv.setTextViewText(R.id.batt_desc, (context.getText(R.string.Temperature_ws)));
					rv.setTextViewText(R.id.batv_desc, (context.getText(R.string.Voltage_ws)));
					rv.setTextViewText(R.id.swap_desc, (context.getText(R.string.Swap_ws)));
					rv.setTextViewText(R.id.up_desc, (context.getText(R.string.Uptime_ws)));
					}
				else
				{
					rv.setTextViewText(R.id.cpu_desc, (context.getText(R.string.CPU_w)));
					rv.setTextViewText(R.id.ram_desc, (context.getText(R.string.RAM_w)));
					rv.setTextViewText(R.id.bat_desc, (context.getText(R.string.Battery_w)));
					rv.setTextViewText(R.id.batt_desc, (context.getText(R.string.Temperature_w)));
					rv.setTextViewText(R.id.batv_desc, (context.getText(R.string.Voltage_w)));
					rv.setTextViewText(R.id.swap_desc, (context.getText(R.string.Swap_w)));
					rv.setTextViewText(R.id.up_desc, (context.getText(R.string.Uptime_w)));
				}
	// Заполняем новые вью данными
				rv.setTextViewText(R.id.cpu, String.valueOf(cpuload));
				rv.setTextViewText(R.id.ram, ram_s);
				rv.setTextViewText(R.id.bat, String.valueOf(batl));
				rv.setTextViewText(R.id.batv, String.valueOf(batv));
				rv.setTextViewText(R.id.batt, String.valueOf(batt));
				rv.setTextViewText(R.id.up,  uptime);
				rv.setTextViewText(R.id.swap,  swap_s);
				
// прячем прогресс бар, показываем цифры, если память уже прочитана
				rv.setViewVisibility(R.id.load, mem == -1 ? View.VISIBLE : View.GONE);
				rv.setViewVisibility(R.id.indicators, mem == -1 ? View.GONE : View.VISIBLE);
//Показываем шкалы для загруженных параметров
				if(!cpub){ rv.setViewVisibility(R.id.cpu_layout, View.GONE);}
				else {
				rv.setViewVisibility(R.id.cpu_layout, View.VISIBLE);
				// The bars repeat the thresholds used in the switch, so changing a grade boundary
				// means changing it in both places.
				if (cpuload > 90) {
					rv.setViewVisibility(R.id.cpu_low, View.VISIBLE);
					rv.setViewVisibility(R.id.cpu_middle, View.GONE);
				} else if (cpuload >= 50 && cpuload <= 90) {
					rv.setViewVisibility(R.id.cpu_middle, View.VISIBLE);
					rv.setViewVisibility(R.id.cpu_low, View.GONE);
				} else {
					rv.setViewVisibility(R.id.cpu_low, View.GONE);
					rv.setViewVisibility(R.id.cpu_middle, View.GONE);
				} }
				if(!ramb){rv.setViewVisibility(R.id.ram_layout, View.GONE);}
				else {
				rv.setViewVisibility(R.id.ram_layout, View.VISIBLE);
// Назначаем какой вью видно, какое прячем
				if (mem < 30) {
					rv.setViewVisibility(R.id.ram_low, View.VISIBLE);
					rv.setViewVisibility(R.id.ram_middle, View.GONE);
				} else if (mem >= 30 && mem <= middle) {
					rv.setViewVisibility(R.id.ram_middle, View.VISIBLE);
					rv.setViewVisibility(R.id.ram_low, View.GONE);
				} else {
					rv.setViewVisibility(R.id.ram_low, View.GONE);
					rv.setViewVisibility(R.id.ram_middle, View.GONE);
				}
				}
				if(!batb){rv.setViewVisibility(R.id.bat_layout, View.GONE);}
				else {
				rv.setViewVisibility(R.id.bat_layout, View.VISIBLE);
				if (batl <= 15) {
					rv.setViewVisibility(R.id.bat_low, View.VISIBLE);
					rv.setViewVisibility(R.id.bat_middle, View.GONE);
				} else if (batl>15 && batl < 50) {
					rv.setViewVisibility(R.id.bat_middle, View.VISIBLE);
					rv.setViewVisibility(R.id.bat_low, View.GONE);
				} else {
					rv.setViewVisibility(R.id.bat_low, View.GONE);
					rv.setViewVisibility(R.id.bat_middle, View.GONE);
				}}
				if(!battb){rv.setViewVisibility(R.id.batt_layout, View.GONE);}
				else {
				rv.setViewVisibility(R.id.batt_layout, View.VISIBLE);
				if (batt > 50) {
					rv.setViewVisibility(R.id.batt_low, View.VISIBLE);
					rv.setViewVisibility(R.id.batt_middle, View.GONE);
				} else if (batt>40 && batt <= 50) {
					rv.setViewVisibility(R.id.batt_middle, View.VISIBLE);
					rv.setViewVisibility(R.id.batt_low, View.GONE);
				} else {
					rv.setViewVisibility(R.id.batt_low, View.GONE);
					rv.setViewVisibility(R.id.batt_middle, View.GONE);
				}}
				if(!batvb){rv.setViewVisibility(R.id.batv_layout, View.GONE);}
				else {
				rv.setViewVisibility(R.id.batv_layout, View.VISIBLE);
				}
				if(!upb){rv.setViewVisibility(R.id.up_layout, View.GONE);}
				else {
					rv.setViewVisibility(R.id.up_layout, View.VISIBLE);
				}				
				if(!swapb){rv.setViewVisibility(R.id.swap_layout, View.GONE);}
				else {
					rv.setViewVisibility(R.id.swap_layout, View.VISIBLE);
				}	
				
	// Обновляем виджет по нажатию на любую область
				rv.setOnClickPendingIntent(R.id.widget, PendingIntent
								.getBroadcast(context, appWidgetId, new Intent(
										context, Widget.class)
										.setAction(ACTION_WIDGET_UPDATE)
									.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
	// Выключаем виджет по нажатию на иконку удаления
				rv.setOnClickPendingIntent(R.id.button, PendingIntent
								.getBroadcast(context, appWidgetId, new Intent(
										context, Widget.class)
										.setAction(ACTION_WIDGET_DISABLE)
										.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
		// Обновляем виджет
				appWidgetManager.updateAppWidget(appWidgetId, rv);
		   }
		   else {
		       // The readings loop is skipped here, so the interval and service checks are not
		       // made for an off widget.
		       LiMemApp.disWidget();
		    	// загружаем разметку
		    	rv = new RemoteViews(context.getPackageName(), R.layout.dis);	
		// Включаем виджет по нажатию
		    	rv.setOnClickPendingIntent(R.id.widget, PendingIntent
						.getBroadcast(context, appWidgetId, new Intent(
								context, Widget.class)
								.setAction(ACTION_WIDGET_DISABLE)
								.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
		    	// Either tap area sends ACTION_WIDGET_DISABLE, which flips the off flag back and
		    	// redraws. Using appWidgetId as the request code keeps each widget's pending
		    	// intent apart from the others', so the extra carries this widget's id.
		    	rv.setOnClickPendingIntent(R.id.widget2, PendingIntent
						.getBroadcast(context, appWidgetId, new Intent(
								context, Widget.class)
								.setAction(ACTION_WIDGET_DISABLE)
								.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), 0));
		    	
			   appWidgetManager.updateAppWidget(appWidgetId, rv);
		   }

		}
	}
	/**
	 * Maps a grade to its layout: OK to ok, MIDDLE to middle, and anything else, including LOW, to
	 * low.
	 */
	private RemoteViews getRemoteViews(Context context, Style style) 
	{
		RemoteViews rv;
		if (style == Style.OK) {
			rv = new RemoteViews(context.getPackageName(), R.layout.ok);
		} else if (style == Style.MIDDLE) {
			rv = new RemoteViews(context.getPackageName(), R.layout.middle);
		} else {
			rv = new RemoteViews(context.getPackageName(), R.layout.low);
		}
		return rv;
	}

	/**
	 * Handles the two tap actions before passing the intent to the base class, which dispatches
	 * the standard widget broadcasts to onUpdate, onDeleted and onDisabled.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Defaults to 0 when the extra is absent; only the disable branch uses it.
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		// Action names are compared ignoring case. An update tap redraws every widget of this
		// provider, not just the tapped one.
		if (ACTION_WIDGET_UPDATE.equalsIgnoreCase(action)) {
			final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			final ComponentName cn = new ComponentName(context, Widget.class);
			int[] appWidgetIds = mgr.getAppWidgetIds(cn);
			onUpdate(context, mgr, appWidgetIds);
		} else if (ACTION_WIDGET_DISABLE.equalsIgnoreCase(action)) {
   	   // Toggles the tapped widget's off flag, then redraws all widgets so the change shows.
   	   if (LiMemApp.getOff(widgetId)) {
			   	LiMemApp.setOff(widgetId, false);
		   } else {
			   LiMemApp.setOff(widgetId, true);
		   }
		   final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		   final ComponentName cn = new ComponentName(context, Widget.class);
		   int[] appWidgetIds = mgr.getAppWidgetIds(cn);
		   onUpdate(context, mgr, appWidgetIds);
		}
		super.onReceive(context, intent);
	}

	/**
	 * Lets other code trigger a redraw without an instance; a fresh Widget is made because
	 * onUpdate writes instance fields, and every widget of the provider is redrawn.
	 */
	static void updateWidget(Context ctx, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		ComponentName thisAppWidget = new ComponentName(ctx.getPackageName(),
				Widget.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		Widget myWidget = new Widget();
		myWidget.onUpdate(ctx, appWidgetManager, appWidgetIds);
	}

}
