/*
 * Plays the host around a real start and prints the result. The clock, the free memory and the
 * battery are taken from this Linux machine, LiMemService is created, the launcher screen is
 * opened, one widget of every kind is placed, and the alarm is fired once. Each widget's layout
 * name and shown rows are then printed. The readings are set before the alarm fires, so the redraw
 * shows them.
 */
package ru.fenbevex.limem_free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app's start in Robolectric, its host (README: mvn -B -q test -Dtest=Start 2>/dev/null). Robolectric creates
 * LiMemApp from the manifest; this plays only the host's part and prints what the widgets show.
 * It asserts nothing; the name keeps the plain test command from running it.
 */
public class Start extends AppCase {

    @Test
    public void start() throws Exception {
        // The host's clock starts where this machine's does.
        String uptime = Files.readAllLines(Paths.get("/proc/uptime")).get(0).split(" ")[0];
        // The first field of /proc/uptime is seconds with a fraction, so 12345.67 moves the clock
        // forward by 12,345,670 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis((long) (Double.parseDouble(uptime) * 1000)));
        // LiMemApp's start has only asked for the service; it is created by hand next, as Host's
        // createService does for Android.
        Intent asked = shadowOf(app).getNextStartedService();
        System.out.println("LiMemApp started, asked for " + asked.getComponent().getClassName());
        Host.createService();
        // What Android's ActivityManager would read on this machine.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                // MemAvailable is in kB, so 2048 kB becomes 2,097,152 bytes.
                Host.freeMemory(Long.parseLong(line.replaceAll("\\D", "")) * 1024);
            }
        }
        // Android sends the battery's state as soon as the app registers for it.
        File battery = new File("/sys/class/power_supply/BAT0");
        if (battery.isDirectory()) {
            // voltage_now is divided by 1000 to reach the scale the receiver reads, where 4150 is
            // stored as 4.15; capacity and temp pass through unchanged.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra("level", read(battery, "capacity"))
                    .putExtra("voltage", read(battery, "voltage_now") / 1000)
                    .putExtra("temperature", read(battery, "temp")));
            Host.idle();
        } else {
            System.out.println("This machine has no battery: battery rows read 0");
        }

        Robolectric.buildActivity(LiMemWidgetActivity.class).setup();
        System.out.println("Launcher screen opened");

        // The kinds come from WidgetTest, so a kind added there is placed here too.
        WidgetTest.Kind[] kinds = WidgetTest.KINDS;
        int[] ids = new int[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            ids[i] = Host.place(kinds[i].provider(), kinds[i].configure());
        }
        Host.fireAlarm();
        System.out.println("Alarm fired once");

        Resources res = app.getResources();
        String pkg = app.getPackageName();
        for (int i = 0; i < ids.length; i++) {
            System.out.println(kinds[i].provider().getSimpleName() + " #" + ids[i] + ": " + Host.layoutOf(ids[i]));
            for (String row : new String[] {"cpu", "ram", "bat", "batt", "batv", "swap", "up"}) {
                // Each row has ids named row_layout, row_desc, row and row_unit. Rows whose layout
                // is hidden are skipped, and a unit is printed only where the layout has such a
                // view (getIdentifier gives 0 otherwise) and it is shown.
                if (!Host.shown(ids[i], res.getIdentifier(row + "_layout", "id", pkg))) continue;
                String line = "    " + Host.text(ids[i], res.getIdentifier(row + "_desc", "id", pkg))
                        + " " + Host.text(ids[i], res.getIdentifier(row, "id", pkg));
                int unit = res.getIdentifier(row + "_unit", "id", pkg);
                if (unit != 0 && Host.shown(ids[i], unit)) line += " " + Host.text(ids[i], unit);
                System.out.println(line);
            }
        }
    }

    /** A number from the battery's folder, or 0 where the machine gives none. */
    private static int read(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // Only the first line, trimmed, is parsed; a missing file gives 0, while content that is
        // not a number throws.
        return file.exists() ? Integer.parseInt(Files.readAllLines(file.toPath()).get(0).trim()) : 0;
    }
}
