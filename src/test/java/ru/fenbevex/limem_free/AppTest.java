/*
 * Drives the app as Android would around it. Broadcasts go out through the application, and
 * Host.idle runs the main looper so the receivers have acted before anything is checked. The
 * assertions read LiMemService's static fields, the shared preferences, and Robolectric's queues
 * of started and stopped services and scheduled alarms. Each test starts from AppCase's cleared
 * state, so values set in one test never reach the next. WidgetTest also uses
 * assertReachesService, which checks that an intent resolves to LiMemService through the package
 * manager.
 */
package ru.fenbevex.limem_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.backup.FileBackupHelper;
import android.content.Intent;
import android.os.SystemClock;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The app's start, its service and receivers, the launcher screen, backup, and LiMemApp's rules. */
public class AppTest extends AppCase {

    /** The intent Broadcast sent reaches LiMemService, as Android resolves it. */
    static void assertReachesService(Intent intent) {
        assertNotNull(intent);
        assertEquals(LiMemService.class.getName(),
                Host.app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
    }

    /**
     * Addresses Broadcast explicitly, then idles the main looper so its onReceive has run before
     * the caller reads the service queues.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, Broadcast.class));
        Host.idle();
    }

    @Test
    public void startingTheAppSetsUpAcraStartsTheServiceAndListens() {
        // ACRA keeps the application in a static field, read here by reflection. The next started
        // service is the one asked for at start, and each of the three actions needs a registered
        // receiver for screen and battery changes to reach the app.
        assertSame(app, ReflectionHelpers.getStaticField(ACRA.class, "mApplication"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        assertEquals(LiMemService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_BATTERY_CHANGED}) {
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
    }

    @Test
    public void aBatteryChangeStoresLevelVoltageAndTemperature() {
        // Raw extras as Android sends them: voltage in millivolts and temperature in tenths of a
        // degree, so 4150 is stored as 4.15 and 305 as 30.5.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("voltage", 4150).putExtra("temperature", 305));
        Host.idle();
        assertEquals(80, LiMemService.battery);
        assertEquals(4.15f, LiMemService.batteryvolt, 0.0001f);
        assertEquals(30.5f, LiMemService.batterytemp, 0.0001f);
    }

    @Test
    public void screenAndServiceActionsReachTheService() {
        // Drops the start queued at launch, so the start checked after screen on is the one that
        // broadcast caused; screen off must stop the service and clear display.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertFalse(LiMemService.display);
        assertReachesService(shadowOf(app).getNextStoppedService());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        assertTrue(LiMemService.display);
        assertReachesService(shadowOf(app).getNextStartedService());

        broadcast(Const.STOP_SERVICE);
        assertReachesService(shadowOf(app).getNextStoppedService());
        broadcast(Const.START_SERVICE);
        assertReachesService(shadowOf(app).getNextStartedService());
        shadowOf(app).clearStartedServices();
        // Cleared again so the start checked next belongs to the restart, which must both stop and
        // then start the service.
        broadcast(Const.RESTART_SERVICE);
        assertReachesService(shadowOf(app).getNextStoppedService());
        assertReachesService(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theServiceRestoresItsStateAndArmsItsAlarm() {
        // Two widgets, of which 9 is off, one counted small widget, and stored codes only for
        // widget 5.
        prefs.edit().putInt("numbers", 2).putInt("numbersDis", 1).putInt("small", 1).putString("ids", "5-9")
                .putString("el_5", "3-4").putString("ids_dis", "9").commit();
        LiMemService service = Host.createService();
        assertTrue(LiMemService.runing);
        assertEquals(2, LiMemService.widgets);
        assertEquals(1, LiMemService.widgetsDis);
        assertEquals(1, (int) LiMemService.widNumb.get("small"));
        // There is no el_9 entry, so widget 9 is given 1-2-3-4 as its default codes.
        assertEquals(Map.of(5, "3-4", 9, "1-2-3-4"), LiMemService.widParam);
        assertEquals(Map.of(9, true), LiMemService.disabled);

        ScheduledAlarm alarm = Host.alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The first trigger is Const.FIRST_RUN after now, and it then repeats every INTERVAL,
        // which clearAppState set to 5000 ms.
        assertEquals(SystemClock.elapsedRealtime() + Const.FIRST_RUN, alarm.triggerAtTime);
        assertEquals(5000, alarm.interval);
        assertEquals(Update.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The new interval replaces the alarm instead of adding one, so exactly one alarm remains,
        // at 30000 ms; onDestroy then clears runing and cancels it.
        service.changeInterval(30000);
        List<ScheduledAlarm> alarms = Host.alarms().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(30000, alarms.get(0).interval);

        service.onDestroy();
        assertFalse(LiMemService.runing);
        assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theAlarmRedrawsOnlyPlacedKinds() {
        Host.createService();
        // Placed through its configure screen, Widget is counted; WidgetSmall is only bound, its
        // count stays 0, and the alarm leaves it undrawn.
        int placed = Host.place(Widget.class, WidgetConfigure.class);
        int unplaced = Host.bind(WidgetSmall.class);
        LiMemService.battery = 42;
        Host.fireAlarm();
        assertEquals("42", Host.text(placed, R.id.bat));
        assertNull(Host.viewOf(unplaced));
    }

    @Test
    public void theAlarmStopsTheServiceOnceEveryWidgetIsOff() {
        // Both counted widgets are off, so the first alarm asks the service to stop.
        prefs.edit().putInt("numbers", 2).putInt("numbersDis", 2).commit();
        Host.createService();
        Host.fireAlarm();
        assertReachesService(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void theLauncherScreenShowsTheOkLayout() {
        Activity screen = Robolectric.buildActivity(LiMemWidgetActivity.class).setup().get();
        assertEquals(R.drawable.bkg_ok,
                shadowOf(screen.findViewById(R.id.widget).getBackground()).getCreatedFromResId());
        assertNotNull(screen.findViewById(R.id.indicators));
    }

    @Test
    public void theBackupAgentBacksUpScoresUnderMyfiles() {
        LiMemBackupAgent agent = Robolectric.buildBackupAgent(LiMemBackupAgent.class).create().get();
        // The agent's helpers are read by reflection: the file list backed up is registered under
        // the key myfiles.
        Map<String, Object> helpers = ReflectionHelpers.getField(
                ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        FileBackupHelper helper = (FileBackupHelper) helpers.get("myfiles");
        assertArrayEquals(new String[] {"scores"}, ReflectionHelpers.getField(helper, "mFiles"));
    }

    @Test
    public void widgetIdListsAddAndRemoveIds() {
        for (int id : new int[] {7, 12, 30, 44}) {
            LiMemApp.addWidget(id);
        }
        // Widget 12 is switched off before it is deleted, and numbersDis ends at 0, so deleting an
        // off widget also lowers the off count.
        LiMemApp.setOff(12, true);
        assertEquals("7-12-30-44", prefs.getString("ids", null));
        // Removals hit the middle (12), the first (7), the last (44) and the only remaining id
        // (30), which leaves an empty string.
        String[] after = {"7-30-44", "30-44", "30", ""};
        int[] removed = {12, 7, 44, 30};
        for (int i = 0; i < removed.length; i++) {
            LiMemApp.delWidget(removed[i]);
            assertEquals(after[i], prefs.getString("ids", null));
        }
        assertEquals(0, prefs.getInt("numbers", -1));
        assertEquals(0, prefs.getInt("numbersDis", -1));
    }

    @Test
    public void emptyIdListsReadBackFromThePreferencesFileCountAsEmpty() {
        // Equal to "" but not the literal, as after a restart.
        prefs.edit().putString("ids", new String("")).putString("ids_dis", new String("")).commit();
        Host.createService();
        assertFalse(LiMemApp.getOff(5));
        LiMemApp.addWidget(5);
        LiMemApp.setOff(5, true);
        // The empty stored list must count as having no ids, so both lists hold just 5, with no
        // separator.
        assertEquals("5", prefs.getString("ids", null));
        assertEquals("5", prefs.getString("ids_dis", null));
    }

    @Test
    public void theOffListIsReadFromPreferencesWhenNothingIsCached() {
        // clearAppState emptied LiMemService.disabled, so getOff falls back to the stored list: 8
        // is in 3-8, and 5 is not.
        prefs.edit().putString("ids_dis", "3-8").commit();
        assertTrue(LiMemApp.getOff(8));
        assertFalse(LiMemApp.getOff(5));
    }

    @Test
    public void widgetsAreCountedByKind() {
        LiMemApp.addWidgetType("big");
        LiMemApp.addWidgetType("big");
        // Two adds and one delete leave 1, both in the preferences and in the service's widNumb
        // map; a name that is not a kind writes nothing.
        LiMemApp.delWidgetType("big");
        assertEquals(1, prefs.getInt("big", -1));
        assertEquals(1, (int) LiMemService.widNumb.get("big"));
        LiMemApp.addWidgetType("other");
        assertFalse(prefs.contains("other"));
    }

    private static int megabytes(String meminfoLine) {
        // Keeps only the digits of a meminfo line, its kB figure, and divides by 1024 with integer
        // division: 8192000 kB gives 8000 MB, and 1500 kB gives 1.
        return Integer.parseInt(meminfoLine.replaceAll("[^0-9]", "")) / 1024;
    }

    @Test
    public void readingsAreParsedFromProc() throws Exception {
        // The expected values come from this machine's /proc/meminfo, taken by line position, so
        // this test needs a Linux host.
        List<String> meminfo = Files.readAllLines(Paths.get("/proc/meminfo"));
        assertEquals(megabytes(meminfo.get(0)), LiMemApp.getTotalRam());
        assertEquals(megabytes(meminfo.get(13)), LiMemApp.readTotalSwap());
        assertEquals(megabytes(meminfo.get(14)), LiMemApp.readFreeSwap());
        float usage = LiMemApp.readUsage();
        assertTrue(usage >= 0 && usage <= 1);

        // Counts the process's open descriptors, then makes 60 reads; fewer than 10 new
        // descriptors means each read closes its file.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            LiMemApp.getTotalRam();
            LiMemApp.readTotalSwap();
            LiMemApp.readFreeSwap();
        }
        assertTrue("meminfo left open", new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void uptimeReadsAsHoursMinutesAndSeconds() {
        // Moves the clock so uptimeMillis reads 3,725,000 ms, which is 3725 s = 3600 + 120 + 5,
        // written by readUptime as 1h 2m 5s.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_725_000 - SystemClock.uptimeMillis()));
        assertEquals("1h 2m 5s", LiMemApp.readUptime());
    }
}
