/*
 * Opens the late-task screen from dashboard tile l_fn5 as the province administrator and checks it
 * against fixed rows of the test data. The list reloads through two inputs: checking a route-class
 * radio button, and confirming a date in the picker, which pick() drives like a user would. Both
 * the shown date and the expected rows are built from today's calendar, so the tests hold on any
 * day.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.cell;
import static com.dradeno.postgps.TestSupport.rows;
import static com.dradeno.postgps.TestSupport.click;
import static com.dradeno.postgps.TestSupport.text;
import static com.dradeno.postgps.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.LateTaskActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 晚点任务, yesterday's late tasks with their count; the date picker and the route-class radio reload it. */
@RunWith(RobolectricTestRunner.class)
public class LateTaskTest {
    private Activity t;
    private ListView list;

    private void open() {
        Activity main = TestSupport.login("350000", "admin");
        click(main, R.id.l_fn5);
        t = TestSupport.next(main);
        list = t.findViewById(R.id.lateTaskActivity_list);
        waitFor(() -> rows(list).getCount() > 0);
        TestSupport.settle(LateTaskActivity.class);
    }

    /** The date as the screen shows it, days from today. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        // Calendar months count from 0, hence the +1. The parts are not zero-padded and a trailing
        // space is kept, so month index 2, day 5 ends in "-3-5 ".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " ";
    }

    private void pick(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        click(t, R.id.lateTaskActivity_btnFilter);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes the zero-based month as Calendar returns it, so there is no +1 here.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper
    }

    /**
     * The list reloads from the check change alone; no button is pressed.
     */
    private void check(int radio) {
        ((RadioButton) t.findViewById(radio)).setChecked(true);
    }

    @Test
    public void listsYesterdaysLateFirstClassTasksWithTheirCount() {
        open();
        // The defaults on opening are yesterday's date and the route class behind rdogRouteTyle_1.
        assertEquals(day(-1), text(t, R.id.dateDisplay));
        assertTrue(((RadioButton) t.findViewById(R.id.lateTaskActivity_rdogRouteTyle_1)).isChecked());
        // data.json: of yesterday's first-class tasks only 29001 ended late, by 25 minutes
        assertEquals("晚点信息(1)", text(t, R.id.lateTaskActivity_mainTitle));
        assertEquals(1, rows(list).getCount());
        assertEquals("省中心-莆田一级干线", cell(list, 0, R.id.lateTaskActivity_roadname));
        assertEquals("25", cell(list, 0, R.id.lateTaskActivity_lateTime));
    }

    @Test
    public void routeClassAndDatePickerReloadAndAFutureDateIsRefused() {
        open();
        check(R.id.lateTaskActivity_rdogRouteTyle_0);
        waitFor(() -> rows(list).getCount() > 1);
        // The count in the title follows the row count, whatever the chosen class returns.
        assertEquals("晚点信息(" + rows(list).getCount() + ")", text(t, R.id.lateTaskActivity_mainTitle));

        check(R.id.lateTaskActivity_rdogRouteTyle_2);
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("仙游-福州二级干线", cell(list, 0, R.id.lateTaskActivity_roadname)); // 莆田-福州 was on time
        assertEquals("晚点信息(1)", text(t, R.id.lateTaskActivity_mainTitle));

        // Tomorrow is refused with a toast, and the shown date stays at yesterday.
        pick(1);
        assertEquals("日期不能超出限定时间！", ShadowToast.getTextOfLatestToast());
        assertEquals(day(-1), text(t, R.id.dateDisplay));

        pick(-2);
        assertEquals(day(-2), text(t, R.id.dateDisplay));
        // Two days back the data holds no late tasks, so the list empties and the title reads 0.
        waitFor(() -> rows(list).getCount() == 0);
        assertEquals("晚点信息(0)", text(t, R.id.lateTaskActivity_mainTitle));
    }
}
