/*
 * Base for the app's Robolectric tests: before every test it clears the app's static state through
 * Host, then keeps the application and its default shared preferences in fields for subclasses.
 */
package ru.fenbevex.limem_free;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app as Robolectric starts it, with the app's static state cleared. */
@RunWith(RobolectricTestRunner.class)
abstract class AppCase {
    Application app;
    SharedPreferences prefs;

    @Before
    public void clearAppState() {
        Host.clearAppState();
        app = Host.app();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }
}
