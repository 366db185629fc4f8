/*
 * Stands in for Android around the app in Robolectric tests. It resets the app's static fields,
 * runs the main looper, builds LiMemService, fires its scheduled alarm, and binds widget ids and
 * drives configure screens as a home screen would. Tests place a widget with bind, with
 * openConfigure followed by save, or with place for both. They then read the widget back with
 * viewOf, layoutOf, shown and text, which need it to have been drawn, because viewOf is null for a
 * widget that never was.
 */
package ru.fenbevex.limem_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The part that Android plays around the app and that Robolectric leaves undone: creating the
 * started service, firing its alarm, and a home screen placing widgets.
 */
final class Host {
    /**
     * Static and only ever incremented, so ids stay distinct across every test in one run and are
     * never reused, even after a widget is removed.
     */
    static int nextWidgetId = 100;

    /** The app keeps its state in static fields, which outlive one test's application. */
    static void clearAppState() {
        // Resets every static the tests depend on; INTERVAL goes back to 5000 ms, the interval
        // AppTest expects on the first alarm, and the maps are emptied in place.
        LiMemService.runing = false;
        LiMemService.context = null;
        LiMemService.activityManager = null;
        LiMemService.INTERVAL = 5000;
        LiMemService.widgets = 0;
        LiMemService.widgetsDis = 0;
        LiMemService.widParam.clear();
        LiMemService.widNumb.clear();
        LiMemService.disabled.clear();
        LiMemService.battery = 0;
        LiMemService.batterytemp = 0;
        LiMemService.batteryvolt = 0;
        LiMemService.totalRam = 0;
        LiMemService.swapSize = 0;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs everything queued on the main looper, such as broadcast receivers and posted work,
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android creates the service that startService asked for. */
    static LiMemService createService() {
        // Only create() is driven, so onCreate runs and onStartCommand does not.
        return Robolectric.buildService(LiMemService.class).create().get();
    }

    /** What ActivityManager reports as free memory. */
    static void freeMemory(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // availMem is in bytes; callers holding megabytes multiply by 1024 × 1024 first.
        info.availMem = bytes;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Android fires the service's repeating alarm once. */
    static void fireAlarm() {
        ShadowAlarmManager alarms = alarms();
        // Fires only the next scheduled alarm, which exists only once the service has been created
        // and has armed it.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
    }

    /** A home screen takes a new widget id for the provider. */
    static int bind(Class<? extends AppWidgetProvider> provider) {
        int id = nextWidgetId++;
        // Binding records the id against the provider in the shadow manager; nothing is drawn
        // until the provider updates that id.
        AppWidgetManager.getInstance(app()).bindAppWidgetIdIfAllowed(id, new ComponentName(app(), provider));
        return id;
    }

    /** A home screen opens the configure screen with a new widget id. */
    static ActivityController<? extends Activity> openConfigure(
            Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configure) {
        int id = bind(provider);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs the screen through create, start and resume, so it has read the id from the
        // intent before it is returned.
        return Robolectric.buildActivity(configure, intent).setup();
    }

    /** Presses Save on an open configure screen and returns the widget id it reported. */
    static int save(Activity configure) {
        // R.id.button is the configure screen's Save; idling lets whatever it sent run before the
        // result is read, and -1 comes back if no id was set.
        configure.findViewById(R.id.button).performClick();
        idle();
        return shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    static int place(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configure) {
        return save(openConfigure(provider, configure).get());
    }

    static View viewOf(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    /** Name of the layout the widget shows now: ok, middle, low or dis. */
    static String layoutOf(int widgetId) {
        // The shadow keeps each widget's last layout in its private widgetInfos map; the layoutId
        // found there is turned into its resource entry name, such as low.
        Map<Integer, Object> infos = ReflectionHelpers.getField(
                shadowOf(AppWidgetManager.getInstance(app())), "widgetInfos");
        int layout = ReflectionHelpers.getField(infos.get(widgetId), "layoutId");
        return app().getResources().getResourceEntryName(layout);
    }

    static boolean shown(int widgetId, int viewId) {
        // Throws if the widget has never been drawn or its layout lacks that view.
        return viewOf(widgetId).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    static String text(int widgetId, int viewId) {
        return ((TextView) viewOf(widgetId).findViewById(viewId)).getText().toString();
    }
}
