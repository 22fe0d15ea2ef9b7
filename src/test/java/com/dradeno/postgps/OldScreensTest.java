/*
 * Robolectric tests cover the earlier main screen and the screens it opens: route and car roll
 * call through the AutoCompleteActivity picker, the lost-signal and car-status counts checked
 * against their detail lists, the alarm list with pull-to-refresh and its unread badge, the car
 * call query, and two static screens. Most tests log in, build the screen directly, then follow
 * each started intent with next, or check the intent sent to DtjkActivity and its string extras.
 * State shared through MyApplication (token, unread alarm count, cached alarm rows) is read back
 * to see what the screens changed.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeno.postgps.activity.*;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.DtjkActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The earlier main screen and what it opens, the car query, the static screens. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /** Logs in, then opens the earlier main screen as its own entry: nothing in the app starts it. */
    private static ActivityController<MainActivity> oldMain() {
        // The login sets up the session that gives the organisation and user names the first test
        // checks.
        login("350000", "admin");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the picker from started last (with requestCode), taps its row, hands the result back. */
    private static void pick(Activity from, int requestCode, int row) {
        // getNextStartedActivityForResult removes the oldest started intent not yet checked, so
        // pick must follow the click that opened the picker, with no other start in between.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(AutoCompleteActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code tells which field the pick fills: 2 for the route button, 1 for the car
        // button, 99 on the car call query.
        assertEquals(requestCode, started.requestCode);
        // The picker is built from the same intent, so it gets the extras the caller sent.
        AutoCompleteActivity picker = Robolectric.buildActivity(AutoCompleteActivity.class, started.intent).setup().get();
        ListView list = picker.findViewById(R.id.autocplActivity_list);
        // Rows load asynchronously; waiting until there are more rows than the requested index
        // makes that index valid.
        waitFor(() -> list.getAdapter().getCount() > row);
        pickRow(from, picker, row);
    }

    /** Waits until the screen's loading dialog (99) has been shown and removed. */
    private static void loaded(Activity a) {
        // Both checks are needed. Before the dialog is first shown, getDialogById(99) is already
        // null, but the last shown id is also null, so the wait goes on until loading has started
        // and ended.
        waitFor(() -> shadowOf(a).getLastShownDialogId() != null && shadowOf(a).getDialogById(99) == null);
    }

    /** The map monitor a started last, with its extras. */
    private static Intent mapMonitor(Activity a) {
        // Each call removes the intent it returns, so successive calls check starts in order; a
        // null intent fails with NullPointerException before the assert.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DtjkActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    // Names, route and car roll call to the map monitor, back logs out, closing stops the polling.
    @Test
    public void oldMainScreenRollCallsAndLogout() {
        // These are the threads that exist before the screen opens; after destroy, every remaining
        // thread must be among them, so none started by this screen survive.
        Set<Thread> before = threadsOf(MainActivity.class);
        ActivityController<MainActivity> c = oldMain();
        MainActivity main = c.get();
        assertEquals("福建省邮政公司", text(main, R.id.mainActivity_txtJgmc));
        assertEquals("省公司管理员", text(main, R.id.mainActivity_txtYhmc));

        click(main, R.id.mainActivity_btnYldm);
        // Route roll call uses request code 2 and the first row, and the map monitor receives that
        // route's id and name.
        pick(main, 2, 0);
        Intent map = mapMonitor(main);
        assertEquals("201", map.getStringExtra("n_yldh"));
        assertEquals("省中心-莆田一级干线", map.getStringExtra("c_ylmc"));

        click(main, R.id.mainActivity_btnCldm);
        pick(main, 1, 0);
        map = mapMonitor(main);
        assertEquals("8101", map.getStringExtra("n_cldh"));
        assertEquals("闽A12345", map.getStringExtra("c_cph"));

        // The back key does not close the screen directly; it first asks to log out.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定注销当前帐号吗？", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        // The logout is seen through the shared MyApplication token becoming null, not through the
        // screen itself.
        assertNull(MyApplication.getInstance().Token);
        // The polling threads end some time after destroy, so the check below waits on the thread
        // sets instead of asserting once.
        c.pause().stop().destroy();
        waitFor(() -> before.containsAll(threadsOf(MainActivity.class)));
    }

    // The lost-signal count is the number of rows its detail list shows.
    @Test
    public void lostSignalCountMatchesDetails() {
        MainActivity main = oldMain().get();
        click(main, R.id.mainActivity_btnDqsb);
        DqsbActivity dqsb = next(main);
        // The count label shows the in-progress text until the reply arrives.
        waitFor(() -> !"查询中".equals(text(dqsb, R.id.carlostCount)));
        click(dqsb, R.id.gotodetails);
        Dqsb_detailsActivity details = next(dqsb);
        ListView list = details.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // The count text must equal the row count; a label of 3 needs exactly 3 rows.
        assertEquals(text(dqsb, R.id.carlostCount), String.valueOf(list.getAdapter().getCount()));
        // 闽B45678 (莆田) last reported 95 minutes before the server started: lost for good.
        int row = column(list, 0, R.id.tv_cph).indexOf("闽B45678");
        // indexOf returns -1 if the plate is missing, which makes get throw and the test fail.
        assertEquals("莆田市邮政局", column(list, 0, R.id.tv_jg).get(row));
        // Only the length of the time cell is checked, so the assertion does not depend on the
        // clock.
        assertEquals(8, column(list, 0, R.id.tv_wzsj).get(row).length());
    }

    // Each car-status count is the size of that state's list; a row opens the map monitor.
    @Test
    public void carStatusCountsMatchEachList() {
        MainActivity main = oldMain().get();
        click(main, R.id.mainActivity_btnClzt);
        ClztActivity clzt = next(main);
        // The loop below reads all four counts once this last label has text, so it assumes the
        // other three are filled by then.
        waitFor(() -> text(clzt, R.id.carCount_rwzt).length() > 0);
        // The three arrays run in parallel: index k pairs a count label, the button that opens its
        // list, and the title that list shows.
        int[] counts = {R.id.carCount_dhcl, R.id.carCount_xhcl, R.id.carCount_jznc, R.id.carCount_rwzt};
        int[] buttons = {R.id.gotodetails_dhcl, R.id.gotodetails_xhcl, R.id.gotodetails_jznc, R.id.gotodetails_rwzt};
        String[] titles = {"点火车辆", "熄火车辆", "局站内车辆", "任务在途车辆"};
        for (int k = 0; k < 4; k++) {
            click(clzt, buttons[k]);
            Clzt_detailsActivity details = next(clzt);
            // Each detail screen loads under dialog 99, so its list is read only after that dialog
            // is gone.
            loaded(details);
            assertEquals("车辆状态-" + titles[k], text(details, R.id.tv_activity_title));
            ListView list = details.findViewById(R.id.listview);
            // The title is the assertion message, so a failure names the state whose count is
            // wrong.
            assertEquals(titles[k], text(clzt, counts[k]), String.valueOf(list.getAdapter().getCount()));
            // Only the second state, 熄火车辆, is checked row by row and followed into the map
            // monitor.
            if (k == 1) {
                assertEquals(Arrays.asList("闽A34567"), column(list, 0, R.id.tv_cph));
                assertEquals(Arrays.asList("熄火"), column(list, 0, R.id.tv_fdjzt));
                list.performItemClick(null, 0, 0);
                Intent map = mapMonitor(details);
                assertEquals("8103", map.getStringExtra("n_cldh"));
                assertEquals("闽A34567", map.getStringExtra("c_cph"));
                assertEquals("11", map.getStringExtra("n_jgdh"));
            }
        }
    }

    // The badge; the alarms newest first; pull to refresh keeps them once and marks them read;
    // a row opens the map monitor with the alarm; the badge is gone on return.
    @Test
    public void alarmsNewestFirstRefreshAndBadge() {
        login("350000", "admin");
        MyApplication app = MyApplication.getInstance();
        // The count is set before the screen is built, so the badge shows it as soon as setup
        // ends.
        app.noReadAlarmCount = 2;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        View badge = main.findViewById(R.id.linearlayout_ycsj_count_noread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", text(main, R.id.textview_ycsj_count_noread));

        click(main, R.id.mainActivity_btnYcsj);
        YcsjActivity ycsj = next(main);
        ListView list = ycsj.findViewById(R.id.ycsjActivity_list);
        waitFor(() -> text(ycsj, R.id.ycsjActivity_txtDataTime).length() > 0);
        // rows holds the list object present at this point; the checks after the refresh pass only
        // if that same list is updated in place.
        List<Map<String, Object>> rows = app.localAlarmData;
        List<String> times = new ArrayList<String>();
        rows.forEach(r -> times.add((String) r.get("d_wzsj")));
        List<String> newestFirst = new ArrayList<String>(times);
        // Reverse string order gives newest first only while the times share one fixed-width
        // format; the list must already be in that order.
        newestFirst.sort(Collections.reverseOrder());
        assertEquals(9, times.size());
        assertEquals(newestFirst, times);
        assertEquals("闽B56789", column(list, 1, R.id.jcsjActivity_txtCarNumber).get(0)); // after the header row
        assertEquals("终点晚到", column(list, 1, R.id.jcsjActivity_txtAlarmStyle).get(0));
        // n_new of "1" marks an alarm as unread before the refresh.
        assertEquals("1", rows.get(0).get("n_new"));

        // A synthetic drag from y 10 to y 400, 390 pixels downward over 100 ms, triggers
        // pull-to-refresh, and the header shows the refreshing text at once.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("正在刷新...", header.getText().toString());
        waitFor(() -> "下拉刷新".equals(header.getText().toString()));
        // There are still 9 rows, so the refresh adds no duplicates, and every row now has n_new
        // of "0".
        assertEquals(9, rows.size());
        rows.forEach(r -> assertEquals("0", r.get("n_new")));

        // Position 1 and id 1 select the newest alarm, because position 0 is the header.
        list.performItemClick(null, 1, 1);
        Intent map = mapMonitor(ycsj);
        assertEquals(Arrays.asList("8105", "闽B56789", "1", "终点晚到", "1"), Arrays.asList(map.getStringExtra("n_cldh"),
                map.getStringExtra("c_cph"), map.getStringExtra("n_jgdh"), map.getStringExtra("bj_o_bjlx"),
                map.getStringExtra("bj_n_bjlx")));
        assertTrue(map.getStringExtra("bj_c_jd").length() > 0);

        // After the main screen pauses and resumes, the badge is hidden, which shows the unread
        // count the alarm screen cleared is applied on resume.
        c.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    // Nothing picked shows a toast; a pick opens the map monitor; clear empties the pick.
    @Test
    public void carCallQuery() {
        login("350000", "admin");
        CarCallQueryActivity q = Robolectric.buildActivity(CarCallQueryActivity.class).setup().get();
        // Intents started during setup are cleared, so the null checks below see only starts
        // caused by the query button.
        shadowOf(q).clearNextStartedActivities();
        click(q, R.id.carCallQueryActivity_btnQuery);
        assertEquals("请先选择要查询的车辆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(q).peekNextStartedActivity());

        click(q, R.id.carCallQueryActivity_txtCarNo);
        // Request code 99 with row 1 selects the second car in the picker.
        pick(q, 99, 1);
        assertEquals("闽A23456", text(q, R.id.carCallQueryActivity_txtCarNo));
        assertEquals(View.VISIBLE, q.findViewById(R.id.carCallQueryActivity_btnCleanCar).getVisibility());
        click(q, R.id.carCallQueryActivity_btnQuery);
        Intent map = mapMonitor(q);
        assertEquals("8102", map.getStringExtra("n_cldh"));
        assertEquals("闽A23456", map.getStringExtra("c_cph"));

        click(q, R.id.carCallQueryActivity_btnCleanCar);
        assertEquals("", text(q, R.id.carCallQueryActivity_txtCarNo));
        assertEquals(View.GONE, q.findViewById(R.id.carCallQueryActivity_btnCleanCar).getVisibility());
        // The toast record is reset so the assertion below sees a new toast, not the one left from
        // the first empty query.
        ShadowToast.reset();
        shadowOf(q).clearNextStartedActivities();
        click(q, R.id.carCallQueryActivity_btnQuery);
        assertEquals("请先选择要查询的车辆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(q).peekNextStartedActivity());
    }

    // The static roll-call screens start and show their layout (SkyYldmActivity sets none).
    @Test
    public void staticScreens() {
        YldmActivity yldm = Robolectric.buildActivity(YldmActivity.class).setup().get();
        assertEquals("邮路点名选择一条邮路，在地图上查看该邮路上车辆的位置。", texts(yldm.findViewById(android.R.id.content)));
        SkyYldmActivity sky = Robolectric.buildActivity(SkyYldmActivity.class).setup().get();
        assertEquals("", texts(sky.findViewById(android.R.id.content)));
    }
}
