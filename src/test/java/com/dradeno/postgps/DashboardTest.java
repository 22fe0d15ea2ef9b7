/*
 * Checks the dashboard after login, taking each expected figure from a direct call to the same
 * mNetService query so the assertions follow the server's data. The two logout tests confirm the
 * back dialog, then probe the server with the saved token. A result other than 1 means the session
 * was ended there; a result of 1 means it was left alone. The polling test compares snapshots of
 * threadsOf(MainActivity.class).
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.MainActivity;

import java.util.Date;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Replies are maps whose payload sits under "data". String.valueOf turns a number into text
     * and a missing entry into "null".
     */
    private static String data(java.util.Map<String, Object> rmap) {
        return String.valueOf(rmap.get("data"));
    }

    /** Names and the five figures the server computes; reload shows them again. */
    @Test
    public void showsTheDaysFigures() throws Exception {
        MainActivity m = login("350000", "admin");
        // The late-task line marks the end of loading: it must end in " 个" and contain no "?".
        waitFor(() -> text(m, R.id.tv_zrwdylrw).endsWith(" 个") && !text(m, R.id.tv_zrwdylrw).contains("?"));
        MyApplication app = MyApplication.getInstance();
        JSONObject alarms = new JSONObject(data(app.mNetService.getToDayAlarmCount()));
        int sum = 0;
        // The alarm figure on screen is the sum of five counts in the reply; for example, 2, 0, 1,
        // 3 and 0 give 6.
        for (String k : new String[] {"zdwd", "fcwd", "cs", "pl", "sb"}) {
            sum += alarms.getInt(k);
        }
        // 7200 seconds, the two-hour horizon named in the expected text below.
        JSONObject due = new JSONObject(data(app.mNetService.getYqddGl(2 * 3600)));
        // Yesterday is now minus 86,400,000 ms, formatted by the app's own date helper.
        String yesterday = com.dradeno.postgps.util.PublicUtil.getDateForYYYYMMDD(new Date(System.currentTimeMillis() - 86400000L));

        assertEquals("福建省邮政公司", text(m, R.id.mainActivity_txtJgmc));
        assertEquals("省公司管理员", text(m, R.id.mainActivity_txtYhmc));
        assertEquals("在途车辆 " + data(app.mNetService.getTodayTaskCount()) + " 台", text(m, R.id.tv_jrztrw));
        assertEquals("今日异常事件  " + sum + " 个", text(m, R.id.tv_jrycsj));
        assertEquals("未来 2 小时内到达本省 " + due.getInt("zcsl") + " 车次， " + due.getString("zyjzl") + "吨邮件",
                text(m, R.id.wlnxsddbjbscc));
        assertEquals("今日本单位车辆已行驶里程   " + data(app.mNetService.getTodayAllMileage()) + " 公里", text(m, R.id.cllctextinfo));
        assertEquals("昨日晚点邮路任务 " + data(app.mNetService.getYesterdayLateTaskCount(yesterday)) + " 个", text(m, R.id.tv_zrwdylrw));
        assertTrue(sum > 0);

        String alarmText = text(m, R.id.tv_jrycsj);
        ((android.widget.TextView) m.findViewById(R.id.tv_jrycsj)).setText("");
        click(m, R.id.mainActivity_btnReload);
        waitFor(() -> text(m, R.id.tv_jrycsj).equals(alarmText));

        // The badge follows the field without any click, so the dashboard must keep re-reading it
        // while open.
        app.noReadAttentionCount = 3;
        waitFor(() -> text(m, R.id.textview_wdgz_count_noread).equals("3"));
    }

    private static void backAndConfirm(MainActivity m) {
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The latest AlertDialog must be the logout prompt before its positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.mainActivity_isLogout), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Back asks to log out; yes ends the session at the server and closes the dashboard. */
    @Test
    public void backLogsOut() {
        MainActivity m = login("350000", "admin");
        MyApplication app = MyApplication.getInstance();
        String token = app.Token;
        backAndConfirm(m);
        waitFor(m::isFinishing);
        assertNull(app.Token);
        // The token is put back only to ask the server whether the old session still works.
        app.Token = token;
        assertNotEquals(1, app.mNetService.getTodayTaskCount().get("result"));
    }

    /** Recreated (as on rotation), then closed, the dashboard leaves none of its polling threads running. */
    @Test
    public void closedDashboardStopsPolling() {
        MainActivity m = login("350000", "admin");
        Set<Thread> before = threadsOf(MainActivity.class);
        // The first dashboard m is still running, so its threads are already in before. Only the
        // second dashboard's threads must appear and then go.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, m.getIntent()).setup();
        assertTrue(threadsOf(MainActivity.class).size() > before.size());
        c.recreate();
        c.pause().stop().destroy();
        waitFor(() -> before.containsAll(threadsOf(MainActivity.class)));
    }

    /** With no network, yes closes at once without asking the server. */
    @Test
    public void backWithoutNetworkClosesAtOnce() {
        MainActivity m = login("350000", "admin");
        MyApplication app = MyApplication.getInstance();
        String token = app.Token;
        shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        backAndConfirm(m);
        // Running the main looper's queue is enough here because no server call is made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(m.isFinishing());
        assertNull(app.Token);
        app.Token = token;
        assertEquals(1, app.mNetService.getTodayTaskCount().get("result"));
    }
}
