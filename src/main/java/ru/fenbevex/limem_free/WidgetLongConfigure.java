/*
 * Configuration screen for a long widget. It reads the widget id from the launching intent,
 * presets the toggles and check boxes, and then waits for the save button. On save it turns each
 * checked control into a numeric code followed by a dash and joins them into one string. It stores
 * that string for the widget id through LiMemApp.saveElementsPref, calls WidgetLong.updateWidget,
 * returns RESULT_OK with the id and registers the widget with LiMemApp. The static fields carry
 * the views and the per-code pieces from onCreate into the click handler.
 */
package ru.fenbevex.limem_free;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ToggleButton;

public class WidgetLongConfigure extends Activity {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID; the click
	 * handler passes it to storage, to the update call and to the result intent.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	static CheckBox unit;
	static CheckBox max;
	static CheckBox desc;
	static Button save;
	static ToggleButton cpu;
	static ToggleButton ram;
	static ToggleButton bat;
	static ToggleButton batt;
    static ToggleButton batv;
    static ToggleButton up;
    static ToggleButton swap;
    /**
     * Dash-separated code list built on save: codes 1 to 7 pick metrics, and 1000, 1001 and 1002
     * pick the unit, max and description display options.
     */
    static String elements;
    static String cpus = "";
    static String rams = "";
    static String bats = "";
    static String batts = "";
    static String batvs = "";
    static String ups = "";
    static String swaps = "";
    static String units = "";
    static String maxs = "";
    static String descs = "";
    
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		// Set first so that leaving the screen by any path other than save reports a cancelled
		// configuration to the widget host.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.configure);

		elements = "";
		cpu = (ToggleButton) findViewById(R.id.cpu);
		ram = (ToggleButton) findViewById(R.id.ram);
		bat = (ToggleButton) findViewById(R.id.bat);
		batt = (ToggleButton) findViewById(R.id.batt);
		batv = (ToggleButton) findViewById(R.id.batv);
		up = (ToggleButton) findViewById(R.id.up);
		swap = (ToggleButton) findViewById(R.id.swap);
		unit =  (CheckBox) findViewById(R.id.units);
        max =  (CheckBox) findViewById(R.id.max);
        desc =  (CheckBox) findViewById(R.id.desc);
        
		save = (Button) findViewById(R.id.button);
		save.setOnClickListener(mOnClickListener);
    	
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
        	mAppWidgetId = extras.getInt(
        			AppWidgetManager.EXTRA_APPWIDGET_ID,
        			AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id there is no widget to configure.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {            
        	finish();
        }
        
        // Defaults: cpu, ram, battery level, battery temperature, units and descriptions are on;
        // voltage, uptime and max are off. The swap toggle keeps whatever state the layout gives
        // it.
        cpu.setChecked(true);
		ram.setChecked(true);
		bat.setChecked(true);
		batt.setChecked(true);
		batv.setChecked(false);
		up.setChecked(false);
		max.setChecked(false);
		unit.setChecked(true);
		desc.setChecked(true);
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			final Context context = WidgetLongConfigure.this;
			
			if(v == save) {
				if(cpu.isChecked()) {
					cpus ="1-";
				} else {
					cpus ="";
				}
				if(ram.isChecked()) {
					rams ="2-";
				} else {
					rams ="";
				}
				if(bat.isChecked()) {
					bats ="3-";
				} else {
					bats ="";
				}
				if(batt.isChecked()) {
					batts ="4-";
				} else {
					batts ="";
				}
				if(batv.isChecked()) {
					batvs ="7-";
				} else {
					batvs ="";
				}
				if(up.isChecked()) {
					ups ="5-";
				} else {
					ups ="";
				}
				if(swap.isChecked()) {
					swaps ="6-";
				} else {
					swaps ="";
				}
				if(unit.isChecked()) {
					units ="1000-";
				} else {
					units ="";
				}
				if(max.isChecked()) {
					maxs ="1001-";
				} else {
					maxs ="";
				}
				if(desc.isChecked()) {
					descs ="1002-";
				} else {
					descs ="";
				}
				// The join order fixes the code order, so swap (6) comes before uptime (5).
				// Example: with only cpu and ram on, the result is "1-2-".
				elements = cpus + rams + bats + batts + batvs + swaps + ups +  units + maxs + descs;
				
				// drop the trailing separator
				if(!elements.isEmpty()) {
					// Removes only the final character, so "1-2-" becomes "1-2"; every piece ends
					// in a dash, so any non-empty result ends in one.
					int last = elements.length();
					last--;
					if(elements.charAt(last) == '-') {
						elements = elements.substring(0, last) + elements.substring(last+1);
					}
				}
				// Reached only when no control was checked, so an empty selection is stored as
				// this full list instead.
				if(elements.isEmpty()) {
					elements = "1-2-3-4-5-6-7-1000-1002";
				}
				
				Log.i("elements= " + elements);
            
				LiMemApp.saveElementsPref(mAppWidgetId, elements);

				// The pieces are static and outlive this activity, so they are cleared after
				// storing; units, maxs and descs are reassigned on every save.
				elements = "";
				cpus="";
				rams="";
				bats="";
				batvs="";
				batts="";
				ups="";
				swaps="";
            
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				      	
				WidgetLong.updateWidget(context, appWidgetManager, mAppWidgetId);
            
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				// RESULT_OK with the id tells the host to keep the placed widget.
				setResult(RESULT_OK, resultValue);
				
				LiMemApp.addWidgetType("long");
				LiMemApp.addWidget(mAppWidgetId);
            
				finish();
			}
		}
	};

}
