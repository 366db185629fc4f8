/*
 * Runs as the configuration screen for a newly placed widget. It reads the widget id from the
 * launching intent, presets the toggles and checkboxes, and on Save turns the checked options into
 * a dash-separated code list. That list is stored per widget through LiMemApp.saveElementsPref and
 * the widget is redrawn through Widget.updateWidget. The id is then returned to the host with
 * RESULT_OK and registered with LiMemApp before the screen closes. The static view and string
 * fields are shared between onCreate and the click listener.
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

public class WidgetConfigure  extends Activity {

	static ToggleButton cpu;
	static ToggleButton ram;
	static ToggleButton bat;
	static ToggleButton up;
	static ToggleButton swap;
	static ToggleButton batt;
	static ToggleButton batv;
	static CheckBox unit;
	static CheckBox max;
	static CheckBox desc;
	static Button save;
	/**
	 * Each of these holds the code fragment for one option while Save is handled: an empty string
	 * when unchecked, otherwise the option's number followed by a dash.
	 */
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
	/**
	 * Stays 0 when the intent carries no extras; onCreate compares it with INVALID_APPWIDGET_ID.
	 */
	int mAppWidgetId = 0;
	static String elements;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Set first so that leaving the screen any way other than Save reports a cancelled
        // configuration, and the widget host then drops the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.configure);
        elements="";
        cpu = (ToggleButton) findViewById(R.id.cpu);
        ram = (ToggleButton) findViewById(R.id.ram);
        bat = (ToggleButton) findViewById(R.id.bat);
        batt = (ToggleButton) findViewById(R.id.batt);
        batv = (ToggleButton) findViewById(R.id.batv);
        up = (ToggleButton) findViewById(R.id.up);
        swap = (ToggleButton) findViewById(R.id.swap);
        unit = (CheckBox) findViewById(R.id.units);
        max = (CheckBox) findViewById(R.id.max);
        desc = (CheckBox) findViewById(R.id.desc);
        
        save = (Button)findViewById(R.id.button);
        

        save.setOnClickListener(mOnClickListener);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing key yields INVALID_APPWIDGET_ID, which the check below handles the same as
            // having no extras at all.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } 
        // Default selection is every metric except swap, with maximum values shown and units and
        // descriptions off.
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

            if(v == save) {
            	if(cpu.isChecked()){
            	cpus = "1-";
            	} else {
            		cpus = "";
            	}
            	if(ram.isChecked()){
                	rams = "2-";
                	} else {
                		rams = "";
                	}
            	if(bat.isChecked()){
                	bats = "3-";
                	} else {
                		bats = "";
                	}
            	if(batt.isChecked()){
                	batts = "4-";
                	} else {
                		batts = "";
                	}
            	if(up.isChecked()){
                	ups = "5-";
                	} else {
                		ups = "";
                	}
            	if(swap.isChecked()){
                	swaps = "6-";
                	} else {
                		swaps = "";
                	}
            	if(batv.isChecked()){
                	batvs = "7-";
                	} else {
                		batvs = "";
                	}
            	if(unit.isChecked()){
                	units = "1000-";
                	} else {
                		units = "";
                	}
            	if(max.isChecked()){
                	maxs = "1001-";
                	} else {
                		maxs = "";
                	}
            	if(desc.isChecked()){
                	descs = "1002-";
                	} else {
                		descs = "";
                	}
            	// The concatenation order fixes the code order in the saved list, so temperature
            	// and voltage come before swap and uptime; the defaults give 1-2-3-4-7-5-1001-.
            	elements = cpus+rams+bats+batts+batvs+swaps+ups+units+maxs+descs;
            	// strip the trailing separator
            	if(!elements.equals("")){
            		if(elements.charAt(elements.length()-1) == '-'){
            			// The second substring starts at the string's length and is always empty,
            			// so this only drops the last character, turning 1-2-1001- into 1-2-1001.
            			elements =elements.substring(0, elements.length()-1)+elements.substring((elements.length()-1)+1);	
            		}
            	}
            	// With nothing checked, the saved list falls back to CPU, RAM, battery level and
            	// temperature.
            	if (elements.equals("")){
            			elements="1-2-3-4";
            	}
            	Log.i("elements= "+elements);
            	// The list is stored under this widget's id. The metric fragments are cleared
            	// afterwards so the next Save builds from empty strings.
            	LiMemApp.saveElementsPref(mAppWidgetId, elements);
            	elements="";
            	cpus = "";
            	rams = "";
            	bats = "";
            	batvs = "";
            	batts = "";
            	ups = "";
            	swaps = "";
            	
            	Context context = WidgetConfigure.this;
            	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            	Widget.updateWidget(context, appWidgetManager, mAppWidgetId);
            	
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // RESULT_OK with the widget id in the result intent tells the host that
                // configuration finished and the widget should stay.
                setResult(RESULT_OK, resultValue);
                
                LiMemApp.addWidgetType("norm");
    			LiMemApp.addWidget(mAppWidgetId);
    			
                finish(); 
            } 
        } 
	}; 
}
