/*
 * Receives battery and screen broadcasts plus the app's own service actions. Battery extras are
 * converted and stored in LiMemService's static fields. The screen state is recorded, and the
 * service is stopped or started with it. The start, stop and restart actions from Const drive the
 * service the same way. Branches are tried in order and the first matching action wins; an
 * unmatched action does nothing.
 */
package ru.fenbevex.limem_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class Broadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    	
        if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            LiMemService.battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);  	
            // EXTRA_VOLTAGE is in millivolts, so 4150 becomes 4.15 volts; a missing extra gives 0.
            LiMemService.batteryvolt = (float)intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)/1000;
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 275 becomes 27.5.
            LiMemService.batterytemp = (float)intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10;
            	Log.e("batt=" + intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
        	LiMemService.display=false;
	        // The service is addressed by this action name rather than by its class; the package keeps
	        // the intent explicit, which Android 5 and later require of a service intent.
	        Intent myService = new Intent();
	        myService.setAction("ru.fenbevex.limem_free.StartService").setPackage(context.getPackageName());
	        context.stopService(myService);

	        Log.i("Screen OFF");
        	
        } else 
        if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
        	LiMemService.display=true;
	        Intent myService = new Intent();
	        myService.setAction("ru.fenbevex.limem_free.StartService").setPackage(context.getPackageName());
	        context.startService(myService);

	        Log.i("Screen ON");
       	
        } else
        if (action.equalsIgnoreCase(Const.RESTART_SERVICE)) {
        	
            Intent myService = new Intent();
            myService.setAction("ru.fenbevex.limem_free.StartService").setPackage(context.getPackageName());
            // Stopping first means the next start runs onCreate afresh, which reloads widget state
            // from preferences and re-arms the update alarm.
            context.stopService(myService);
            context.startService(myService);
            Log.i("Service restarted");
        	
        } else 
        if (action.equalsIgnoreCase(Const.START_SERVICE)) {
                Intent myService = new Intent();
                myService.setAction("ru.fenbevex.limem_free.StartService").setPackage(context.getPackageName());
                context.startService(myService);
                Log.i("Service ON");
                
        } else
        if (action.equalsIgnoreCase(Const.STOP_SERVICE)) {
            Intent myService = new Intent();
            myService.setAction("ru.fenbevex.limem_free.StartService").setPackage(context.getPackageName());
            context.stopService(myService);
            Log.i("Service OFF");
        }

    }

}
