/*
 * Drives settings screens reached from the main menu after a real login through TestSupport. One
 * test changes the forecast hours and the reminder, then checks a newly created MyApplication and
 * a new settings screen read them back. The other builds a follow list from two monitorTask calls,
 * deletes or clears rows on the follows screen, and checks what the net service holds after each
 * save. It ends by destroying a follows screen before its list reply arrives.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.MainActivity;
import com.dradeno.postgps.activity2015.SoftwareSettingActivity;
import com.dradeno.postgps.activity2015.settings.WdgzszActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The forecast hours and the reminder are kept, and the next start reads them. */
    @Test
    public void forecastHoursAndReminderAreKept() {
        // l_fn7 is the menu entry that starts the software settings screen, opened by next.
        MainActivity m = login("350000", "admin");
        click(m, R.id.l_fn7);
        SoftwareSettingActivity s = next(m);
        // Before any change, the label shows the default of 2 hours.
        assertEquals("2小时", text(s, R.id.softwareSetting_txtForecastTime));
        ((Spinner) s.findViewById(R.id.softwareSetting_spinner_forecateTime)).setSelection(3);
        waitFor(() -> "8小时".equals(text(s, R.id.softwareSetting_txtForecastTime)));
        ((ToggleButton) s.findViewById(R.id.softwareSetting_tb_softwareRemind)).setChecked(true);

        // A second application object is attached to the same context by reflection, because
        // attachBaseContext is protected. Its onCreate then reads the stored values as a fresh
        // start would, without the running instance's fields.
        MyApplication restarted = new MyApplication();
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, s.getApplicationContext()));
        restarted.onCreate();
        assertEquals("8", restarted.forecastTime);
        assertTrue(restarted.isRemind);
        // Built with no intent, this screen can only get the hours and reminder from stored state.
        SoftwareSettingActivity again = Robolectric.buildActivity(SoftwareSettingActivity.class).setup().get();
        assertEquals("8小时", text(again, R.id.softwareSetting_txtForecastTime));
        assertTrue(((ToggleButton) again.findViewById(R.id.softwareSetting_tb_softwareRemind)).isChecked());
    }

    /** My follows: delete one, save sends it; clear all, save sends the rest. */
    @Test
    public void followsAreCancelled() throws Exception {
        MainActivity m = login("350300", "ptdd");
        MyApplication app = MyApplication.getInstance();
        // Following 202 and 205 gives the follows list exactly the two rows waited for below.
        app.mNetService.monitorTask("202");
        app.mNetService.monitorTask("205");
        click(m, R.id.l_fn7);
        Activity s = next(m);
        click(s, R.id.softwareSetting_myConcern);
        WdgzszActivity w = next(s);
        ListView list = w.findViewById(R.id.listview_wdgzsz_main);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The delete button lives in the row view, so the row is inflated with getView first. The
        // count drops before any save.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_wdgzsz_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        click(w, R.id.button_wdgzsz_sava);
        waitFor(() -> "保存完成！".equals(ShadowToast.getTextOfLatestToast()));
        // The "data" entry is JSON array text, so parsing it counts the follows still held.
        String left = String.valueOf(app.mNetService.getMonitorTasks().get("data"));
        assertEquals(1, new org.json.JSONArray(left).length());

        // Without the reset, the waitFor below would match the first save's toast at once.
        ShadowToast.reset();
        click(w, R.id.button_wdgzsz_clearall);
        assertEquals(0, list.getAdapter().getCount());
        click(w, R.id.button_wdgzsz_sava);
        waitFor(() -> "保存完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", String.valueOf(app.mNetService.getMonitorTasks().get("data")));

        // Left before the list arrives: the late reply is taken without a crash.
        ActivityController<WdgzszActivity> gone = Robolectric.buildActivity(WdgzszActivity.class).setup();
        gone.pause().stop().destroy();
        // Waits until the screen has shown a dialog and no longer holds dialog 111, meaning the
        // reply was handled after destroy without throwing.
        waitFor(() -> shadowOf(gone.get()).getLastShownDialogId() != null && shadowOf(gone.get()).getDialogById(111) == null);
    }
}
