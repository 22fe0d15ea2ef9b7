/*
 * Drives the app's alarm screens under Robolectric against the data in data.json. open() logs in,
 * waits until the dashboard shows its alarm total, keeps that number in the field total, and taps
 * through to the alarm screen. Each test then checks that screen's five tile counts against that
 * total. It opens one type's list through type(), which waits until the list holds as many rows as
 * the tile showed. Cells are read through the TestSupport helpers. The speeding test follows a row
 * into the map screen, while the late-arrival test checks row colours, the summary line, the
 * refusal toast and the route-class filter.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.cell;
import static com.dradeno.postgps.TestSupport.click;
import static com.dradeno.postgps.TestSupport.text;
import static com.dradeno.postgps.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.YcsjListActivity;
import com.dradeno.postgps.activity2015.YcsjMapActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 异常事件, the five types' counts, a type's list with its summary, the map for speeding. */
@RunWith(RobolectricTestRunner.class)
public class YcsjTest {
    /**
     * Captures the dashboard total's digits. For example, a text of 今日异常事件 followed by spaces,
     * then 5 个, gives group 1 = "5"; any other text does not match at all.
     */
    private static final Pattern TOTAL = Pattern.compile("今日异常事件\\s+(\\d+) 个");
    /**
     * Set only by open(), so each test must call open() before it compares tile counts with it.
     */
    private int total;

    /** Logs in, waits for the dashboard's alarm total (its counts are what the alarm screen shows), opens the alarm screen. */
    private Activity open() {
        Activity main = TestSupport.login("350000", "admin");
        // The dashboard fills in after login, so this polls until the text has the expected shape
        // rather than reading it at once.
        waitFor(() -> TOTAL.matcher(text(main, R.id.tv_jrycsj)).matches());
        // The lambda's matcher is not kept, so a fresh one is made, and matches() must run before
        // group(), which otherwise throws IllegalStateException.
        Matcher m = TOTAL.matcher(text(main, R.id.tv_jrycsj));
        m.matches();
        total = Integer.parseInt(m.group(1));
        click(main, R.id.l_fn2);
        return TestSupport.next(main);
    }

    /**
     * Taps the given type's tile and waits until the list's adapter holds exactly rows entries.
     * Only then does it call TestSupport.settle for the list activity, so callers read a list that
     * has finished filling.
     */
    private static YcsjListActivity type(Activity y, int tile, int rows) {
        click(y, tile);
        YcsjListActivity l = TestSupport.next(y);
        waitFor(() -> list(l).getAdapter().getCount() == rows);
        TestSupport.settle(YcsjListActivity.class);
        return l;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview_ycsj_list_main);
    }

    /**
     * Tile texts are bare integers; anything else fails the test with NumberFormatException.
     */
    private static int count(Activity a, int id) {
        return Integer.parseInt(text(a, id));
    }

    @Test
    public void countsAddUpAndASpeedingRowOpensTheMap() {
        Activity y = open();
        int cs = count(y, R.id.textview_ycsj_cs_count);
        // The five tiles must add up to the dashboard's total. For example, 1 + 1 + 2 + 0 + 1 must
        // equal 5.
        assertEquals(total, count(y, R.id.textview_ycsj_zdwd_count) + count(y, R.id.textview_ycsj_fcwd_count) + cs
                + count(y, R.id.textview_ycsj_pl_count) + count(y, R.id.textview_ycsj_sb_count));

        YcsjListActivity l = type(y, R.id.layout_ycsj_cs, cs);
        assertEquals("异常事件(超速)", text(l, R.id.textview_ycsj_title));
        assertEquals("超速" + cs + "次", text(l, R.id.textview_ycsj_list_stat));
        // place and speed are read out of the alarm's text (data.json: alarms 6 and 7)
        assertEquals("福州市仓山区南江滨大道", cell(list(l), 0, R.id.textview_ycsj_fswz));
        assertEquals("92", cell(list(l), 0, R.id.textview_ycsj_dssd));
        assertEquals("118", cell(list(l), 1, R.id.textview_ycsj_dssd));

        // Read before the click so the map screen's type, time and plate can be compared with the
        // row that opened it.
        String time = cell(list(l), 0, R.id.textview_ycsj_fssj), plate = cell(list(l), 0, R.id.textview_ycsj_cp);
        list(l).performItemClick(null, 0, 0);
        // Peeked rather than taken, so TestSupport.next can still pick up the same started
        // activity on the next line.
        assertEquals("3", shadowOf(l).peekNextStartedActivity().getStringExtra("n_lx"));
        YcsjMapActivity m = TestSupport.next(l);
        assertEquals("超速", text(m, R.id.tv_sjlx));
        assertEquals(time, text(m, R.id.tv_sjsj));
        assertEquals(plate, text(m, R.id.carCallMapActivity_txtCarNo));
    }

    @Test
    public void lateArrivalsSummaryColoursRouteClassAndNoMap() {
        Activity y = open();
        int zdwd = count(y, R.id.textview_ycsj_zdwd_count);
        YcsjListActivity l = type(y, R.id.layout_ycsj_zdwd, zdwd);
        // Counts rows whose actual-arrival cell is not "--". Those must be coloured forecast_late,
        // and the rest forecast_early.
        int arrived = 0;
        for (int i = 0; i < zdwd; i++) {
            boolean came = !cell(list(l), i, R.id.textview_ycsj_sjd).equals("--");
            arrived += came ? 1 : 0;
            int colour = l.getColor(came ? R.color.forecast_late : R.color.forecast_early);
            assertEquals(colour, TestSupport.view(list(l), i, R.id.textview_ycsj_sjd).getCurrentTextColor());
        }
        // The data must hold both arrived and still-running late tasks, or the summary check below
        // could not tell the two numbers apart.
        assertTrue(arrived > 0 && arrived < zdwd);
        // For example, with zdwd = 3 and 1 arrived, the line reads 实际晚点1辆，预计晚点2辆.
        assertEquals("实际晚点" + arrived + "辆，预计晚点" + (zdwd - arrived) + "辆", text(l, R.id.textview_ycsj_list_stat));

        // Only speeding and route-deviation rows open a map, so tapping this type must show the
        // toast and start nothing.
        list(l).performItemClick(null, 0, 0);
        assertEquals("仅超速报警、线路偏离报警支持地图方式查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(l).getNextStartedActivity());

        // route class 2: second-class trunks only (the 福州-连江邮路 row goes); both still on the way
        ((RadioButton) l.findViewById(R.id.ycsjListActivity_radioButton_2)).setChecked(true);
        // The filter reloads the list asynchronously. This waits until the list is non-empty and
        // shorter than before, and until every row's route name ends with the second-class suffix.
        waitFor(() -> {
            int n = list(l).getAdapter().getCount();
            for (int i = 0; i < n; i++) if (!cell(list(l), i, R.id.textview_ycsj_ylm).endsWith("二级干线")) return false;
            return n > 0 && n < zdwd;
        });
        // After filtering, none of the remaining rows has arrived, so the whole filtered count
        // appears as expected-late.
        assertEquals("实际晚点0辆，预计晚点" + list(l).getAdapter().getCount() + "辆", text(l, R.id.textview_ycsj_list_stat));
    }
}
