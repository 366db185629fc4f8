/*
 * Lets the user choose which items a home-screen widget shows, then stores that choice and places
 * the widget. onCreate binds the toggles and checkboxes, reads the widget id from the launching
 * intent and sets the default choices. The save listener turns each checked control into a numeric
 * code, joins the codes with hyphens, saves the string under the widget id through LiMemApp,
 * redraws the widget via WidgetSmall and returns RESULT_OK. Static fields carry the controls and
 * the per-code fragments from onCreate to the click.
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

/**
 * This class configures the widget
 */
public class WidgetSmallConfigure extends Activity {

	static String elements, cpus = "", rams = "", bats = "", batts = "",
			batvs = "", ups = "", swaps = "", units = "", maxs = "", descs = "";

	static ToggleButton cpu, ram, bat, batt, batv, up, swap;
	static Button save;
	static CheckBox unit, max, desc;
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Starting with RESULT_CANCELED means that leaving this screen without saving tells the
		// host the widget was not configured.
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
		unit = (CheckBox) findViewById(R.id.units);
		max = (CheckBox) findViewById(R.id.max);
		desc = (CheckBox) findViewById(R.id.desc);
		save = (Button) findViewById(R.id.button);

		save.setOnClickListener(mOnClickListener);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The host supplies the id of the widget being set up, and the settings are saved
			// under that id.
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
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
			if (v == save) {
				if (cpu.isChecked())
					cpus = "1-";
				else
					cpus = "";
				if (ram.isChecked())
					rams = "2-";
				else
					rams = "";
				if (bat.isChecked())
					bats = "3-";
				else
					bats = "";
				if (batt.isChecked())
					batts = "4-";
				else
					batts = "";
				if (batv.isChecked())
					batvs = "7-";
				else
					batvs = "";
				if (up.isChecked())
					ups = "5-";
				else
					ups = "";
				if (swap.isChecked())
					swaps = "6-";
				else
					swaps = "";
				if (unit.isChecked())
					units = "1000-";
				else
					units = "";
				if (max.isChecked())
					maxs = "1001-";
				else
					maxs = "";
				if (desc.isChecked())
					descs = "1002-";
				else
					descs = "";
				// Fragments are joined in a fixed order, with the swap code 6 placed before the up
				// code 5. For example, checking only cpu, ram and unit gives "1-2-1000-".
				elements = cpus + rams + bats + batts + batvs + swaps + ups
						+ units + maxs + descs;
				// Drop the trailing separator
				if (elements.length() != 0)
					if (elements.charAt(elements.length() - 1) == '-') {
						// Cutting the last character drops the final hyphen, so "1-2-1000-"
						// becomes "1-2-1000"; the second substring is always empty.
						int count = elements.length();
						elements = elements.substring(0, count - 1)
								+ elements.substring(count);
					}
				// With nothing checked, the stored string falls back to a default list of codes.
				if (elements.length() == 0)
					elements = "0-1-2-3-4";
				Log.i("elements= " + elements);
				LiMemApp.saveElementsPref(mAppWidgetId, elements);
				elements = "";
				cpus = "";
				rams = "";
				bats = "";
				batvs = "";
				batts = "";
				ups = "";
				swaps = "";
				
				Context context = WidgetSmallConfigure.this;

				// Push widget update with the newly set elements
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// Redraws the widget right away so the chosen items show as soon as it is placed.
				WidgetSmall.updateWidget(context, appWidgetManager, mAppWidgetId);

				// Make sure we pass back the original appWidgetId
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);
				// Sending back the original id with RESULT_OK tells the host to keep the widget.
				setResult(RESULT_OK, resultValue);
				LiMemApp.addWidgetType("small");
				LiMemApp.addWidget(mAppWidgetId);
				finish();
			}
		}
	};
}
