/*
 * Exercises the dashboard's three monitor tiles. The car and route tiles open AutoCompleteActivity
 * through openPicker, with a cplType of "3" or "2". choose() then hands the picked row back to the
 * dashboard and takes the ZdddYbmxActivity it starts. The followed-events tile opens WdgzActivity,
 * which lists app.localAttentionData and resets app.noReadAttentionCount on opening; pull() is the
 * drag that reloads it.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeno.postgps.activity.AutoCompleteActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.MainActivity;
import com.dradeno.postgps.activity2015.WdgzActivity;
import com.dradeno.postgps.activity2015.YcsjMapActivity;
import com.dradeno.postgps.activity2015.ZdddYbmxActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    /** Picks a row and hands the picker's result back to the dashboard; returns the next screen. */
    private static ZdddYbmxActivity choose(MainActivity m, AutoCompleteActivity p, int position) {
        pickRow(m, p, position);
        // The picker must close once its row is taken.
        assertTrue(p.isFinishing());
        return next(m);
    }

    /** The organ's cars at once, a search by plate, and the pick opens the task detail. */
    @Test
    public void carMonitorOpensTaskDetail() {
        MainActivity m = login("350100", "fzdd");
        AutoCompleteActivity p = openPicker(m, R.id.t_fn6_1);
        assertEquals("3", p.getIntent().getStringExtra("cplType"));
        ListView list = p.findViewById(R.id.autocplActivity_list);
        // Organ 350100 lists three cars before anything is typed.
        assertEquals(3, list.getAdapter().getCount());

        searchOne(p, "A234");
        clickFollow(list, 0);
        // A car without a route cannot be followed, and the toast says so.
        assertEquals("没有邮路，不能关注", ShadowToast.getTextOfLatestToast());

        ZdddYbmxActivity detail = choose(m, p, 0);
        // Searching A234 leaves plate 闽A23456, car 8102, whose detail screen opens.
        assertEquals("8102", detail.getIntent().getStringExtra("n_cldh"));
        assertEquals("闽A23456", text(detail, R.id.carCallMapActivity_txtCarNo));
        waitFor(() -> text(detail, R.id.carCallCarTaskActivity_txtDriver).length() > 0);
    }

    /** The organ's routes at once, a search by name; 关注 follows the found route; the pick opens its task detail. */
    @Test
    public void routeMonitorFollowsAndOpensTaskDetail() throws Exception {
        MainActivity m = login("350000", "admin");
        AutoCompleteActivity p = openPicker(m, R.id.t_fn6_2);
        assertEquals("2", p.getIntent().getStringExtra("cplType"));
        ListView list = p.findViewById(R.id.autocplActivity_list);
        // The province administrator sees seven routes.
        assertEquals(7, list.getAdapter().getCount());

        searchOne(p, "仙游");
        // Unfollowing route 205 first makes the follow below succeed, whatever earlier tests left
        // on the server.
        MyApplication.getInstance().mNetService.cancelMonitorTask("205");
        clickFollow(list, 0);
        waitFor(() -> "关注任务成功".equals(ShadowToast.getTextOfLatestToast()));
        // The followed list from the server must now hold route id 205, quoted as a JSON string.
        assertTrue(String.valueOf(MyApplication.getInstance().mNetService.getMonitorTasks().get("data")).contains("\"205\""));

        ZdddYbmxActivity detail = choose(m, p, 0);
        assertEquals("8104", detail.getIntent().getStringExtra("n_cldh"));
        assertEquals("闽B45678", detail.getIntent().getStringExtra("c_cph"));
        assertEquals("205", detail.getIntent().getStringExtra("n_yldh"));
        assertEquals("仙游-福州二级干线", detail.getIntent().getStringExtra("c_ylmc"));
    }

    /** Events on followed routes, newest first; a row opens the event on the map. */
    @Test
    public void followedEventsNewestFirst() {
        MainActivity m = login("350100", "fzdd");
        MyApplication app = MyApplication.getInstance();
        app.mNetService.monitorTask("203");
        app.mNetService.monitorTask("204");
        // Two unread events are set so the reset to 0 on opening can be seen.
        app.noReadAttentionCount = 2;
        click(m, R.id.t_fn6_3);
        WdgzActivity w = next(m);
        assertEquals(0, app.noReadAttentionCount);
        ListView list = w.findViewById(R.id.listview_wdgz_main);
        // The refresh-time label is filled once the events have loaded.
        waitFor(() -> text(w, R.id.textview_wdgz_sxsj).length() > 0);
        int n = app.localAttentionData.size();
        assertTrue(n > 1);
        // c_fssj is compared as text, which orders fixed-width timestamps the same way as time.
        // Each must be no later than the one before it.
        for (int i = 1; i < n; i++) {
            String before = String.valueOf(app.localAttentionData.get(i - 1).get("c_fssj"));
            assertTrue(before.compareTo(String.valueOf(app.localAttentionData.get(i).get("c_fssj"))) >= 0);
        }
        Map<String, Object> first = app.localAttentionData.get(0);
        // Adapter position 1 is the first event, since position 0 is the pull-to-refresh header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(first.get("c_ylmc"), ((TextView) row.findViewById(R.id.textview_wdgz_ylrw)).getText().toString());

        list.performItemClick(row, 1, 0);
        Intent map = shadowOf(w).getNextStartedActivity();
        assertEquals(YcsjMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(first.get("n_lx"), map.getStringExtra("n_lx"));
        assertEquals(first.get("c_lx"), map.getStringExtra("c_lx"));
        assertEquals(first.get("c_fssj"), map.getStringExtra("c_fssj"));

        // Pulling down reloads: nothing new is sent again, and the earlier rows turn read.
        ((TextView) w.findViewById(R.id.textview_wdgz_sxsj)).setText("");
        pull(list);
        waitFor(() -> text(w, R.id.textview_wdgz_sxsj).length() > 0);
        assertEquals(n, app.localAttentionData.size());
        // The reload marks the earlier first row as read, with n_new "0".
        assertEquals("0", app.localAttentionData.get(0).get("n_new"));
    }

    /**
     * Presses at y 10, moves to y 300 100 ms later and lifts 100 ms after that, all at x 100: a
     * 290-pixel downward drag.
     */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
    }
}
