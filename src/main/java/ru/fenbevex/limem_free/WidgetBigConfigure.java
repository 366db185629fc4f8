/*
 * Configuration screen shown when a big widget is placed. Its toggles and checkboxes become the
 * dash-separated code string that WidgetBig.onUpdate parses. On save, the screen stores that
 * string for the widget id, refreshes the widgets and registers the id. It then returns RESULT_OK
 * to the host. The views and partial strings are kept in static fields that onCreate and the click
 * listener share.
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

public class WidgetBigConfigure extends Activity {

    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    static ToggleButton cpu;
    static ToggleButton ram;
    static ToggleButton bat;
    static ToggleButton batt;
    static ToggleButton batv;
    static ToggleButton up;
    static ToggleButton swap;
    static CheckBox unit;
    static CheckBox max;
    static CheckBox desc;
    static Button save; 
    static String elements;
	static String cpus="";
	static String rams="";
	static String bats="";
	static String batts="";
	static String batvs="";
	static String ups="";
	static String swaps="";
	static String units="";
	static String maxs="";
	static String descs="";

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set first so that leaving without saving returns a cancelled result, which under the App
        // Widget rules makes the host drop the new widget.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.configure);
        elements = "";
        cpu = (ToggleButton)findViewById(R.id.cpu);
        ram = (ToggleButton)findViewById(R.id.ram);
        bat = (ToggleButton)findViewById(R.id.bat);
        batt = (ToggleButton)findViewById(R.id.batt);
        batv = (ToggleButton)findViewById(R.id.batv);
        up = (ToggleButton)findViewById(R.id.up);
        swap = (ToggleButton)findViewById(R.id.swap);
        unit = (CheckBox)findViewById(R.id.units);
        max = (CheckBox)findViewById(R.id.max);
        desc = (CheckBox)findViewById(R.id.desc);
        save = (Button)findViewById(R.id.button);
        save.setOnClickListener(mOnClickListener);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id, the screen closes with the cancelled result already set.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        // Default choices: every reading except swap and the max option; swap's toggle is not set
        // here, so it keeps its layout state.
        cpu.setChecked(true);
        ram.setChecked(true);
        bat.setChecked(true);
        batt.setChecked(true);
        batv.setChecked(true);
        up.setChecked(true);
        max.setChecked(true);
        unit.setChecked(false);
        desc.setChecked(false);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
          if (v == save) {
            // Codes: CPU 1, RAM 2, battery 3, temperature 4, voltage 7, swap 6, uptime 5, options
            // 1000 to 1002; for example CPU, RAM and max give "1-2-1001-", then "1-2-1001" once
            // the trailing dash is removed.
            if(cpu.isChecked()){ cpus="1-";}else{ cpus="";}
        	if(ram.isChecked()){rams="2-";}else{rams="";}
        	if(bat.isChecked()){bats="3-";}else{bats="";}
        	if(batt.isChecked()){batts="4-";}else{batts="";}
        	if(batv.isChecked()){batvs="7-";}else{batvs="";}
        	if(up.isChecked()){ups="5-";}else{ups="";}
        	if(swap.isChecked()){swaps="6-";}else{swaps="";}
        	if(unit.isChecked()){units="1000-";}else{units="";}
        	if(max.isChecked()){maxs="1001-";}else{maxs="";}
        	if(desc.isChecked()){descs="1002-";}else{descs="";}
        	elements = cpus+rams+bats+batts+batvs+swaps+ups+units+maxs+descs;
        	{
            	// убираем завершающий '-'
            	if(!elements.equals(""))if(elements.charAt(elements.length()-1)=='-'){elements = elements.substring(0,elements.length()-1)+elements.substring(elements.length());}
            	// With nothing chosen the string falls back to "0-1-2-3-4"; WidgetBig has no case
            	// for 0, so CPU, RAM, battery and temperature are shown.
            	if(elements.equals(""))elements = "0-1-2-3-4";
                Log.i("elements= "+elements);
                LiMemApp.saveElementsPref(mAppWidgetId, elements);
                // Every part is reassigned at the start of each click, so no choice carries over
                // to the next save.
                elements="";
                cpus = "";
            	rams = "";
            	bats = "";
            	batvs = "";
            	batts = "";
            	ups = "";
            	swaps = "";
                
                Context context = WidgetBigConfigure.this;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The refresh uses the preference just saved, and it runs before the result is
                // returned.
                WidgetBig.updateWidget(context, appWidgetManager, mAppWidgetId);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);      
                // Registers the type and the id, matching the delWidgetType and delWidget calls in
                // WidgetBig.onDeleted.
                LiMemApp.addWidgetType("big");
                LiMemApp.addWidget(mAppWidgetId);

                finish();
        	}
          }
        }
      };
   
}
