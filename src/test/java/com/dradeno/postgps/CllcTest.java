/*
 * Opens the mileage list from dashboard tile l_fn4 as the province administrator and checks it
 * against its own rows: serial numbers, descending kilometres, the total in the heading and the
 * map-monitor intent of the first row. The second test drags the list with raw touch events to
 * fire pull-to-refresh. Both tests share c and list, which only open() sets, so each test calls it
 * first.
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
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.DtjkActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 车辆里程, today's kilometres per car with the total; pull to refresh; a row opens the map monitor. */
@RunWith(RobolectricTestRunner.class)
public class CllcTest {
    private Activity c;
    private ListView list;

    private void open() {
        Activity main = TestSupport.login("350000", "admin");
        click(main, R.id.l_fn4);
        c = TestSupport.next(main);
        list = c.findViewById(R.id.cllclistview);
        waitFor(() -> rows(list).getCount() > 0);
    }

    /**
     * Asks the adapter for position 0 with no view to reuse, which is the refresh header, and
     * reads it as a TextView.
     */
    private String header() {
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    private void touch(int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void listsKilometresPerCarWithTheTotalAndOpensTheMapMonitor() {
        open();
        // last starts at Integer.MAX_VALUE so the first row passes the ordering check.
        int sum = 0, last = Integer.MAX_VALUE;
        for (int i = 0; i < rows(list).getCount(); i++) {
            assertEquals(String.valueOf(i + 1), cell(list, i, R.id.cllcActivity_txtOrderNumber));
            String km = cell(list, i, R.id.cllcActivity_txtToadyLC);
            // Drops a trailing "km" before parsing, so "37km" gives 37. A fractional figure would
            // throw NumberFormatException.
            int n = Integer.parseInt(km.replaceFirst("km$", ""));
            assertTrue("most kilometres first", n <= last);
            last = n;
            sum += n;
        }
        assertEquals("今日已行驶里程：" + sum + "km", text(c, R.id.cllctop));

        String plate = cell(list, 0, R.id.cllcActivity_txtCarNumber);
        list.performItemClick(null, 1, 0); // position 0 is the pull-to-refresh header
        Intent map = shadowOf(c).getNextStartedActivity();
        assertEquals(DtjkActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(plate, map.getStringExtra("c_cph"));
        // getItem(0) is the first data row, which the ListView shows at position 1.
        assertEquals(((Map<?, ?>) rows(list).getItem(0)).get("n_cldh"), map.getStringExtra("n_cldh"));
        assertEquals("", map.getStringExtra("n_jgdh")); // the reply names no organ code
    }

    @Test
    public void pullToRefreshReloadsWithoutDoublingTheList() {
        open();
        int n = rows(list).getCount();
        String first = cell(list, 0, R.id.cllcActivity_txtCarNumber);
        // A 390-pixel drag down from near the top, in two moves, then released.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 200);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        // The header text changes as soon as the finger lifts, before any reply arrives.
        assertEquals("正在刷新...", header());
        waitFor(() -> header().equals("下拉刷新"));
        // The same count and the same first plate show that the reload replaced the rows instead
        // of appending them.
        assertEquals(n, rows(list).getCount());
        assertEquals(first, cell(list, 0, R.id.cllcActivity_txtCarNumber));
    }
}
