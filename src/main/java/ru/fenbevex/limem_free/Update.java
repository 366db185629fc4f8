/*
 * Refreshes the app's home-screen widgets whenever this receiver gets a broadcast. It first sends
 * a STOP_SERVICE broadcast to the Broadcast class if LiMemService is running and its
 * disabled-widget count has reached its widget count. It then reads a count for each widget type
 * from LiMemService.widNumb. For each type with a positive count, it looks up that provider's
 * widget ids and calls its onUpdate directly. All shared state lives in LiMemService static
 * fields.
 */
package ru.fenbevex.limem_free;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class Update extends BroadcastReceiver implements Const{

public void onReceive(Context context, Intent intent) {
		// stop the service once every widget is disabled
		if(LiMemService.widgetsDis>=LiMemService.widgets && LiMemService.runing){
			// The stop request is sent through LiMemService.context, so that static must already
			// be set; the widget refresh below still runs afterwards.
			Intent broadcastIntent = new Intent(LiMemService.context, Broadcast.class);
			broadcastIntent.setAction(STOP_SERVICE);
			LiMemService.context.sendBroadcast(broadcastIntent);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int norm;
        int small;
        int big;
        int wlong;
        try {
        norm = LiMemService.widNumb.get("norm");
        small = LiMemService.widNumb.get("small");
        big = LiMemService.widNumb.get("big");
        wlong = LiMemService.widNumb.get("long");
        } catch (Exception e){
			Log.e("WTF?!",e);
			norm = 1;
			small = 1;
			big = 1;
			wlong = 1;
		}

        if(norm>0){
        	Log.e("norm "+norm);
            Widget widget = new Widget();
            // The ids come from the provider's class name, so only instances of this provider are
            // returned; an empty array is passed on unchanged.
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widget.getClass().getName());
            int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            widget.onUpdate(context, appWidgetManager, widgetIds);
        }

        if(small>0){
        	Log.e("small "+small);
        	WidgetSmall widget = new WidgetSmall();
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widget.getClass().getName());
            int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            widget.onUpdate(context, appWidgetManager, widgetIds);
        }

        if(big>0){
        	Log.e("big "+big);
        	WidgetBig widget = new WidgetBig();
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widget.getClass().getName());
            int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            widget.onUpdate(context, appWidgetManager, widgetIds);
        }

        if(wlong>0){
        	Log.e("long "+wlong);
        	WidgetLong widget = new WidgetLong();
            ComponentName thisWidget = new ComponentName(context.getPackageName(), widget.getClass().getName());
            int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            widget.onUpdate(context, appWidgetManager, widgetIds);
        }
	}
}
