/*
 * Exercises each of the four widget kinds along two paths. On the user's path, a configure screen
 * is opened and Save is pressed through Host. On the direct path, draw stores a code list for
 * fresh ids and calls the provider's onUpdate with them. Readings are set in LiMemService's static
 * fields and as ActivityManager's free memory before drawing, and the layout name and visible rows
 * are then read back from AppWidgetManager's shadow. The service is created before every test,
 * after AppCase has cleared its state.
 */
package ru.fenbevex.limem_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.widget.CompoundButton;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The four widget kinds, each placed, drawn, tapped, switched off and removed as a user would. */
public class WidgetTest extends AppCase {

    /**
     * count is both the preference key and the widNumb key for the kind's number of placed
     * widgets; defaults are the codes Save stores when nothing is changed, and fallback those it
     * stores when every box is unticked.
     */
    record Kind(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configure,
            String count, String defaults, String fallback) {}

    /**
     * Codes as the tests show them: 2 RAM, 3 battery level, 4 temperature, 5 uptime, 6 swap; 1000
     * to 1002 change how rows are shown instead of adding a row.
     */
    static final Kind[] KINDS = {
        new Kind(Widget.class, WidgetConfigure.class, "norm", "1-2-3-4-7-5-1001", "1-2-3-4"),
        new Kind(WidgetSmall.class, WidgetSmallConfigure.class, "small", "1-2-3-4-1000-1002", "0-1-2-3-4"),
        new Kind(WidgetBig.class, WidgetBigConfigure.class, "big", "1-2-3-4-7-5-1001", "0-1-2-3-4"),
        new Kind(WidgetLong.class, WidgetLongConfigure.class, "long", "1-2-3-4-1000-1002",
                "1-2-3-4-5-6-7-1000-1002"),
    };

    @Before
    public void createService() {
        Host.createService();
    }

    /**
     * Host.freeMemory takes bytes: 500 MB is 524,288,000.
     */
    private static void freeMemory(long megabytes) {
        Host.freeMemory(megabytes * 1024 * 1024);
    }

    /** Draws a new widget of the kind with these codes, the way Update draws each kind. */
    private int draw(Kind kind, String codes) {
        return drawInOnePass(kind, codes)[0];
    }

    /** Draws a new widget of the kind for each code list, all in one onUpdate as Update does. */
    private int[] drawInOnePass(Kind kind, String... codes) {
        int[] ids = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
            ids[i] = Host.bind(kind.provider);
            // Codes are stored under el_ plus the id before onUpdate, which reads them back for
            // each id it is given.
            LiMemApp.saveElementsPref(ids[i], codes[i]);
        }
        // A new provider instance gets every id in one call, so any level or state left over from
        // one id would show on the next.
        ReflectionHelpers.callConstructor(kind.provider).onUpdate(app, AppWidgetManager.getInstance(app), ids);
        Host.idle();
        return ids;
    }

    private void tap(int widgetId, int viewId) {
        // performClick fires the click intent that the drawn widget set on that view; idling lets
        // its receiver redraw.
        Host.viewOf(widgetId).findViewById(viewId).performClick();
        Host.idle();
    }

    @Test
    public void placingAWidgetSavesItsCodesDrawsItAndCountsIt() {
        for (Kind kind : KINDS) {
            Activity screen = Host.openConfigure(kind.provider, kind.configure).get();
            int id = Host.save(screen);
            // Save must return RESULT_OK and finish the screen, with the kind's defaults stored,
            // the widget drawn and the kind's count at 1.
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
            assertEquals(kind.defaults, prefs.getString("el_" + id, null));
            assertNotNull(kind.count + " drawn on Save", Host.viewOf(id));
            assertEquals(1, prefs.getInt(kind.count, 0));
            assertEquals(1, (int) LiMemService.widNumb.get(kind.count));
        }
        // Four kinds placed once each give four widgets in total and four ids in the list.
        assertEquals(4, prefs.getInt("numbers", 0));
        assertEquals(4, prefs.getString("ids", "").split("-").length);
    }

    @Test
    public void drawingFillsTheRowsAskedForInTheLayoutOfTheWorstLevel() {
        // 500 of 1000 MB free is above the RAM middle limit, so only battery 10 makes the layout
        // low.
        freeMemory(500);
        LiMemService.totalRam = 1000;
        LiMemService.battery = 10;
        LiMemService.batterytemp = 30.5f;
        LiMemService.batteryvolt = 4.15f;
        for (Kind kind : KINDS) {
            int id = draw(kind, "1-2-3-4-5-6-7");
            assertEquals("low", Host.layoutOf(id));
            int cpu = Integer.parseInt(Host.text(id, R.id.cpu));
            assertTrue(cpu >= 0 && cpu <= 100);
            assertEquals("500", Host.text(id, R.id.ram));
            assertEquals("10", Host.text(id, R.id.bat));
            assertEquals("30.5", Host.text(id, R.id.batt));
            assertEquals("4.15", Host.text(id, R.id.batv));
            // The swap row shows the real free swap read from /proc.
            assertEquals(LiMemApp.readFreeSwap() + "", Host.text(id, R.id.swap));
            assertTrue(Host.text(id, R.id.up).endsWith("s"));
            assertTrue(Host.shown(id, R.id.bat_low));

            // Only codes 3 and 5 ask for rows, so every other row's layout is hidden.
            int some = draw(kind, "3-5");
            assertTrue(Host.shown(some, R.id.bat_layout));
            assertTrue(Host.shown(some, R.id.up_layout));
            for (int row : new int[] {R.id.cpu_layout, R.id.ram_layout, R.id.batt_layout, R.id.batv_layout,
                    R.id.swap_layout}) {
                assertFalse(Host.shown(some, row));
            }
        }
    }

    @Test
    public void eachReadingHasItsLevelsAndMarker() {
        LiMemService.totalRam = 1000; // middle RAM goes up to 32%: 320 MB
        Object[][] cases = {
            // codes, battery, temperature, free MB, level, its low marker, its middle marker
            {"3", 15, 0f, 0, "low", R.id.bat_low, R.id.bat_middle},
            {"3", 16, 0f, 0, "middle", R.id.bat_low, R.id.bat_middle},
            {"3", 50, 0f, 0, "ok", R.id.bat_low, R.id.bat_middle},
            {"4", 0, 50.5f, 0, "low", R.id.batt_low, R.id.batt_middle},
            {"4", 0, 45f, 0, "middle", R.id.batt_low, R.id.batt_middle},
            {"4", 0, 50f, 0, "middle", R.id.batt_low, R.id.batt_middle},
            {"2", 0, 0f, 29, "low", R.id.ram_low, R.id.ram_middle},
            {"2", 0, 0f, 320, "middle", R.id.ram_low, R.id.ram_middle},
            {"2", 0, 0f, 321, "ok", R.id.ram_low, R.id.ram_middle},
        };
        // Each case asks for one reading, so that reading alone sets the level. The limits shown
        // are: battery 15 low and 16 middle; temperature 45 and 50 middle and 50.5 low; free RAM
        // 29 MB low, 320 middle and 321 ok.
        for (Kind kind : KINDS) {
            for (Object[] c : cases) {
                LiMemService.battery = (Integer) c[1];
                LiMemService.batterytemp = (Float) c[2];
                freeMemory((Integer) c[3]);
                int id = draw(kind, (String) c[0]);
                String where = kind.count + " " + c[0] + " " + c[1] + " " + c[2] + " " + c[3];
                // The layout follows the level, and the row's low and middle markers show only at
                // their own level.
                assertEquals(where, c[4], Host.layoutOf(id));
                assertEquals(where, c[4].equals("low"), Host.shown(id, (Integer) c[5]));
                assertEquals(where, c[4].equals("middle"), Host.shown(id, (Integer) c[6]));
            }
        }
    }

    @Test
    public void theWorstLevelPicksTheLayout() {
        for (Kind kind : KINDS) {
            // At 55 degrees the layout is low whatever battery 30 gives; at 45 with battery 80 it
            // is middle, so the worse reading wins.
            LiMemService.battery = 30;
            LiMemService.batterytemp = 55f;
            assertEquals("low", Host.layoutOf(draw(kind, "3-4")));
            LiMemService.battery = 80;
            LiMemService.batterytemp = 45f;
            assertEquals("middle", Host.layoutOf(draw(kind, "3-4")));
        }
    }

    @Test
    public void eachWidgetOfAPassTakesItsOwnLevel() {
        // Battery 10 is low. The first widget shows the battery and is low, while the second shows
        // only uptime and must be ok, so a level cannot carry over to the next id.
        LiMemService.battery = 10;
        for (Kind kind : KINDS) {
            int[] ids = drawInOnePass(kind, "3", "5");
            assertEquals(kind.count, "low", Host.layoutOf(ids[0]));
            assertEquals(kind.count, "ok", Host.layoutOf(ids[1]));
        }
    }

    @Test
    public void anEmptyStoredListDrawsTheKindsDefaults() {
        for (Kind kind : KINDS) {
            // As the preferences file gives it back: equal to "" but not the literal.
            int id = draw(kind, new String(""));
            // A shown cpu row means the kind drew a list of its own in place of the empty one.
            assertTrue(kind.count, Host.shown(id, R.id.cpu_layout));
        }
    }

    @Test
    public void flagsHideUnitsShowTotalsAndPickLongLabels() {
        freeMemory(500);
        LiMemService.totalRam = 1000;
        for (Kind kind : KINDS) {
            int plain = draw(kind, "2-6");
            // Without flags the RAM unit shows, the value is the free MB alone, and the short
            // label RAM_w is used.
            assertTrue(Host.shown(plain, R.id.ram_unit));
            assertEquals("500", Host.text(plain, R.id.ram));
            assertEquals(app.getString(R.string.RAM_w), Host.text(plain, R.id.ram_desc));

            // With the three flags, units are hidden, values read free/total (500/1000), and the
            // long label RAM_ws replaces RAM_w.
            int flagged = draw(kind, "2-6-1000-1001-1002");
            assertFalse(Host.shown(flagged, R.id.ram_unit));
            assertFalse(Host.shown(flagged, R.id.swap_unit));
            assertEquals("500/1000", Host.text(flagged, R.id.ram));
            assertEquals(LiMemApp.readFreeSwap() + "/" + LiMemApp.readTotalSwap(), Host.text(flagged, R.id.swap));
            assertEquals(app.getString(R.string.RAM_ws), Host.text(flagged, R.id.ram_desc));
        }
    }

    @Test
    public void configureScreensFallBackWhenNothingIsTicked() {
        // Every row and flag box is unticked; Save must still store the kind's non-empty fallback
        // list.
        int[] choices = {R.id.cpu, R.id.ram, R.id.bat, R.id.batt, R.id.batv, R.id.up, R.id.swap, R.id.units,
            R.id.max, R.id.desc};
        for (Kind kind : KINDS) {
            Activity screen = Host.openConfigure(kind.provider, kind.configure).get();
            for (int choice : choices) {
                ((CompoundButton) screen.findViewById(choice)).setChecked(false);
            }
            int id = Host.save(screen);
            assertEquals(kind.fallback, prefs.getString("el_" + id, null));
        }
    }

    @Test
    public void aConfigureScreenWithoutWidgetIdClosesCancelled() {
        for (Kind kind : KINDS) {
            // The intent has no EXTRA_APPWIDGET_ID, so the screen finishes at once as cancelled,
            // and no preference is written.
            Activity screen = Robolectric.buildActivity(kind.configure).setup().get();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void tappingAWidgetRedrawsItsKind() {
        for (Kind kind : KINDS) {
            LiMemService.battery = 80;
            int id = draw(kind, "3");
            // The redraw caused by the tap must read the new level 42 in place of the 80 drawn
            // first.
            LiMemService.battery = 42;
            tap(id, R.id.widget);
            assertEquals(kind.count, "42", Host.text(id, R.id.bat));
        }
    }

    @Test
    public void switchingAWidgetOffAndOn() {
        LiMemService.battery = 80;
        for (Kind kind : KINDS) {
            int id = draw(kind, "3");
            // R.id.button switches the widget off, giving the dis layout and putting its id in
            // ids_dis; R.id.widget2 on that layout switches it back on. ids_dis holds only this id
            // because the previous kind's widget was switched back on.
            tap(id, R.id.button);
            assertEquals(kind.count, "dis", Host.layoutOf(id));
            assertEquals("" + id, prefs.getString("ids_dis", ""));

            tap(id, R.id.widget2);
            assertEquals(kind.count, "ok", Host.layoutOf(id));
            assertEquals("", prefs.getString("ids_dis", ""));
        }
    }

    @Test
    public void removingWidgetsDropsTheirRecordsAndTheLastStopsTheService() {
        for (Kind kind : KINDS) {
            int id = Host.place(kind.provider, kind.configure);
            // Deleting this id removes its codes, its place in ids and its count, all back to
            // zero, since each kind's pass starts with no placed widgets.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, kind.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            Host.idle();
            assertFalse(prefs.contains("el_" + id));
            assertEquals("", prefs.getString("ids", null));
            assertEquals(0, prefs.getInt(kind.count, -1));
            assertEquals(0, prefs.getInt("numbers", -1));

            while (shadowOf(app).getNextStoppedService() != null) {
                // only the stop that onDisabled asks for counts below
            }
            // DISABLED is what the host sends once a provider's last widget has gone, and it must
            // stop the service.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, kind.provider));
            Host.idle();
            AppTest.assertReachesService(shadowOf(app).getNextStoppedService());
        }
    }
}
