/*
 * Tests cover the forecast screen opened from the dashboard's l_fn3 tile, which lists tasks due
 * within MyApplication.forecastTime hours above a summary line. TOTAL parses that line into the
 * end time, the total in tons and the bag count. open sets the hours, logs in, opens the screen,
 * waits until the summary matches and returns the matcher; routes and the sums read rows through
 * TestSupport.rows and cell. One test checks the sums and the detail intent, the other that four
 * hours widens the window.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.cell;
import static com.dradeno.postgps.TestSupport.rows;
import static com.dradeno.postgps.TestSupport.click;
import static com.dradeno.postgps.TestSupport.text;
import static com.dradeno.postgps.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.ZdddYbmxActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 到达预测, the tasks arriving within the forecast hours with their total. */
@RunWith(RobolectricTestRunner.class)
public class PredictTest {
    /**
     * Group 1 is the 16-character yyyy-MM-dd HH:mm end time, group 2 the total weight in tons, and
     * group 3 the bag count.
     */
    private static final Pattern TOTAL = Pattern.compile("预计至(.{16})为止，即将到达本省的车次和邮路如下，共(.+)吨邮件，(\\d+)袋。");
    /**
     * The field is set by open and read by routes and the tests, so open must run first.
     */
    private ListView list;

    private Matcher open(String hours) {
        Activity main = TestSupport.login("350000", "admin");
        // The hours are set before the tile is clicked, so the screen reads them when it opens.
        MyApplication.getInstance().forecastTime = hours; // as the settings screen keeps it
        click(main, R.id.l_fn3);
        Activity p = TestSupport.next(main);
        list = p.findViewById(R.id.activity2015_predictActivity_list);
        waitFor(() -> TOTAL.matcher(text(p, R.id.predictActivity_totalmsg)).matches());
        Matcher m = TOTAL.matcher(text(p, R.id.predictActivity_totalmsg));
        // This matcher is new, so matches() must be called on it before group() can be read.
        m.matches();
        return m;
    }

    private List<String> routes() {
        List<String> l = new ArrayList<>();
        // rows and cell index data rows only, so index 0 is the first task, while item clicks
        // count the header at position 0.
        for (int i = 0; i < rows(list).getCount(); i++) l.add(cell(list, i, R.id.predictActivity_txtRoadname));
        return l;
    }

    @Test
    public void listsArrivalsWithTheirTotalAndOpensTaskDetail() {
        Matcher total = open("2");
        assertTrue(rows(list).getCount() > 0);
        assertFalse(routes().contains("仙游-福州二级干线")); // due in 190 minutes
        // Weights are summed in kilograms and then converted; for example 1500 + 750 = 2250 kg
        // formats as 2.250 tons, with three decimals as in the summary.
        int kg = 0, bags = 0;
        for (int i = 0; i < rows(list).getCount(); i++) {
            kg += Integer.parseInt(cell(list, i, R.id.predictActivity_txtPackWeight));
            bags += Integer.parseInt(cell(list, i, R.id.predictActivity_txtPackCount));
        }
        assertEquals(String.format("%.3f", kg / 1000.0), total.group(2));
        assertEquals(String.valueOf(bags), total.group(3));

        String plate = cell(list, 0, R.id.predictActivity_txtCarNo);
        list.performItemClick(null, 1, 0); // position 0 is the pull-to-refresh header
        // The list's context is the forecast activity, and that activity started the detail
        // screen.
        Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ZdddYbmxActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(plate, detail.getStringExtra("c_cph"));
        Map<?, ?> first = (Map<?, ?>) rows(list).getItem(0);
        assertEquals(first.get("n_cldh"), detail.getStringExtra("n_cldh"));
        assertEquals(first.get("n_yldh"), detail.getStringExtra("n_yldh"));
        assertEquals(first.get("c_ylmc"), detail.getStringExtra("c_ylmc"));
        assertEquals("1", detail.getStringExtra("n_jgdh"));

        // The pull hint at the top of the table, which is wider than the screen, shows within the screen.
        TextView hint = (TextView) list.getChildAt(0);
        // The check that the list is wider than the screen confirms the table really overflows;
        // without it the hint-width check would prove nothing.
        int screen = list.getResources().getDisplayMetrics().widthPixels;
        assertEquals("下拉刷新", hint.getText().toString());
        assertTrue(list.getWidth() > screen && hint.getWidth() <= screen);
    }

    @Test
    public void forecastHoursSetTheWindow() throws Exception {
        // The time is taken before opening. The end time must then be later than before + 4 h − 1
        // min and no later than now + 4 h; opening at 10:00:30 gives a lower bound of 13:59:30, so
        // a parsed 14:00 passes.
        long before = System.currentTimeMillis();
        Matcher total = open("4");
        assertTrue(routes().contains("仙游-福州二级干线"));
        long until = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(total.group(1)).getTime();
        assertTrue(until > before + 4 * 3600_000L - 60_000 && until <= System.currentTimeMillis() + 4 * 3600_000L);
    }
}
