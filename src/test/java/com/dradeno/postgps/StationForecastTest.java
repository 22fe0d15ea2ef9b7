/*
 * Drives the station forecast list and its filter screen after a login as the 350000 admin
 * account. The private helpers wrap TestSupport with this screen's list id. open waits for rows
 * and then for the screen's own threads to finish, so a repeated first request cannot swap the
 * list mid-test. The filter's result is handed back by hand through back, and that is what makes
 * the forecast screen reload. The tests check row colours against the summary counts, the detail
 * intent, radio and filter extras, and list narrowing by organ, route and car pickers.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.back;
import static com.dradeno.postgps.TestSupport.click;
import static com.dradeno.postgps.TestSupport.pickRow;
import static com.dradeno.postgps.TestSupport.text;
import static com.dradeno.postgps.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dradeno.postgps.activity.AutoCompleteActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity.StationForecastFilterActivity;
import com.dradeno.postgps.activity2015.StationForecastActivity;
import com.dradeno.postgps.activity2015.ZdddYbmxActivity;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 站点预报, its direction radio and its filter screen (StationForecastFilterActivity). */
@RunWith(RobolectricTestRunner.class)
public class StationForecastTest {

    /**
     * settle runs after rows appear because the screen can send its first request twice. A late
     * second reply could otherwise replace the list while a test reads it.
     */
    private static StationForecastActivity open() {
        Activity main = TestSupport.login("350000", "admin");
        click(main, R.id.l_fn1);
        StationForecastActivity a = TestSupport.next(main);
        waitFor(() -> rows(a).getCount() > 0);
        TestSupport.settle(StationForecastActivity.class);
        return a;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.statforecastActivity_list);
    }

    /**
     * Row counts and items come from the wrapped adapter, which skips the pull-to-refresh header.
     */
    private static ListAdapter rows(Activity a) {
        return TestSupport.rows(list(a));
    }

    private static String cell(Activity a, int row, int id) {
        return TestSupport.cell(list(a), row, id);
    }

    /**
     * A TreeSet merges repeated route names and ignores row order, so two sets compare on which
     * routes are shown.
     */
    private static TreeSet<String> routes(Activity a) {
        TreeSet<String> s = new TreeSet<>();
        for (int i = 0; i < rows(a).getCount(); i++) s.add(cell(a, i, R.id.statforecastActivity_txtRouteName));
        return s;
    }

    /**
     * setChecked fires the radio's change listener, and that listener is what reloads the list on
     * the forecast screen.
     */
    private static void check(Activity a, int radio) {
        ((RadioButton) a.findViewById(radio)).setChecked(true);
    }

    private static boolean checked(Activity a, int radio) {
        return ((RadioButton) a.findViewById(radio)).isChecked();
    }

    /** Opens the filter screen the forecast screen starts. */
    private static StationForecastFilterActivity filter(Activity a) {
        click(a, R.id.statforecastActivity_btnFilter);
        return TestSupport.next(a);
    }

    /**
     * The result is handed back after submit so the forecast screen reloads. The intent is
     * returned so callers can check its extras.
     */
    private static Intent submit(Activity sf, Activity f) {
        click(f, R.id.statforecastFilterActivity_btnSubmit);
        return back(sf, f);
    }

    /** Searches the picker for a keyword that matches one row, picks it and hands the result back to from. */
    private static Intent pickOne(Activity from, Activity picker, String keyword) {
        // searchOne waits for exactly one row, so row 0 is the match.
        TestSupport.searchOne(picker, keyword);
        return pickRow(from, picker, 0);
    }

    @Test
    public void showsTasksWithCountsAndColoursAndOpensTaskDetail() {
        StationForecastActivity a = open();
        assertEquals("福建省邮政公司", text(a, R.id.autocplActivity_textView));
        // Index k is shared by states, colours and n: 0 late, 1 early, 2 on time. A state outside
        // the three gives indexOf -1, and colours[-1] throws, so the loop also checks every row
        // shows one of them.
        List<String> states = List.of("晚到", "早到", "准点");
        int[] colours = {a.getColor(R.color.forecast_late), a.getColor(R.color.forecast_early), a.getColor(R.color.forecast_ontime)};
        int[] n = new int[3];
        for (int i = 0; i < rows(a).getCount(); i++) {
            int k = states.indexOf(cell(a, i, R.id.statforecastActivity_txtTaskStat));
            assertEquals(colours[k], TestSupport.view(list(a), i, R.id.statforecastActivity_txtCarNo).getCurrentTextColor());
            n[k]++;
        }
        assertEquals(String.valueOf(n[0]), text(a, R.id.statforecastActivity_lateCarNo));
        assertEquals(String.valueOf(n[1]), text(a, R.id.statforecastActivity_earlyCarNo));
        assertEquals(String.valueOf(n[2]), text(a, R.id.statforecastActivity_onTimeCarNo));

        // The wrapped adapter's item 0 is the first data row. The click below uses position 1
        // because the ListView still counts the header.
        Map<?, ?> first = (Map<?, ?>) rows(a).getItem(0);
        String plate = cell(a, 0, R.id.statforecastActivity_txtCarNo);
        list(a).performItemClick(null, 1, 0); // position 0 is the pull-to-refresh header
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ZdddYbmxActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(plate, detail.getStringExtra("c_cph"));
        assertEquals(first.get("n_cldh"), detail.getStringExtra("n_cldh"));
        assertEquals(first.get("n_yldh"), detail.getStringExtra("n_yldh"));
        assertEquals("1", detail.getStringExtra("n_jgdh"));
    }

    @Test
    public void directionRadioAndFilterConditionsReloadTheList() {
        StationForecastActivity a = open();
        // Checking radio 2 reloads the list. The wait ends once every shown route is a
        // second-class trunk route.
        check(a, R.id.statforecastActivity_radioButton_2);
        waitFor(() -> routes(a).stream().allMatch(r -> r.endsWith("二级干线")));

        StationForecastFilterActivity f = filter(a);
        // The filter opens with route type 2 already chosen, taken from the forecast screen's
        // radio.
        assertTrue(checked(f, R.id.statforecastFilterActivity_rdoRouteTyle_2));
        int[] status = {R.id.statforecastFilterActivity_rdoArrivalStatus_0, R.id.statforecastFilterActivity_rdoArrivalStatus_1,
                R.id.statforecastFilterActivity_rdoArrivalStatus_2, R.id.statforecastFilterActivity_rdoArrivalStatus_3};
        // Each arrival-status radio, sent with btnSubmit2, puts its paired value in n_ddqk. The
        // loop leaves status_3 checked for the submit below.
        String[] sent = {"", "1", "2", "0"};
        for (int i = 0; i < 4; i++) {
            check(f, status[i]);
            click(f, R.id.statforecastFilterActivity_btnSubmit2);
            assertEquals(sent[i], shadowOf(f).getResultIntent().getStringExtra("n_ddqk"));
        }
        // late, route class 2, any arrival time: the two running second-class trunk tasks (both late)
        check(f, R.id.statforecastFilterActivity_rdoArrivalTime_2);
        // Only after this hand-back does the forecast screen reload with the filter's n_gx and
        // n_dzsj.
        Intent result = submit(a, f);
        assertEquals("2", result.getStringExtra("n_gx"));
        assertEquals("0", result.getStringExtra("n_dzsj"));
        waitFor(() -> rows(a).getCount() == 2 && "2".equals(text(a, R.id.statforecastActivity_lateCarNo)));
        assertEquals(new TreeSet<>(List.of("仙游-福州二级干线", "莆田-福州二级干线")), routes(a));
        assertEquals("0", text(a, R.id.statforecastActivity_earlyCarNo));
        assertEquals("0", text(a, R.id.statforecastActivity_onTimeCarNo));
        // The direction radio stays on 2 after a filter reload.
        assertTrue(checked(a, R.id.statforecastActivity_radioButton_2));
    }

    @Test
    public void organAndRoutePickersNarrowTheListAndCleanEmptiesTheOrgan() {
        StationForecastActivity a = open();
        StationForecastFilterActivity f = filter(a);
        View cleanOrgan = f.findViewById(R.id.statforecastFilterActivity_btnCleanOrgan);
        assertEquals("福建省邮政公司", text(f, R.id.statforecastFilterActivity_txtOrgan));
        // Cleaning empties the organ and hides its own button. Picking an organ shows the button
        // again.
        cleanOrgan.performClick();
        assertEquals("", text(f, R.id.statforecastFilterActivity_txtOrgan));
        assertEquals(View.GONE, cleanOrgan.getVisibility());

        click(f, R.id.statforecastFilterActivity_txtOrgan);
        AutoCompleteActivity organs = TestSupport.next(f);
        pickOne(f, organs, "莆田");
        assertEquals("莆田市邮政局", text(f, R.id.statforecastFilterActivity_txtOrgan));
        assertEquals(View.VISIBLE, cleanOrgan.getVisibility());
        check(f, R.id.statforecastFilterActivity_rdoArrivalTime_2);
        Intent result = submit(a, f);
        // Picking 莆田 sets both the organ code (13) and the name sent back.
        assertEquals("13", result.getStringExtra("n_jgdh"));
        assertEquals("莆田市邮政局", result.getStringExtra("c_jgmc"));
        // data.json: the running tasks with a station of 莆田 after their first
        TreeSet<String> putian = new TreeSet<>(List.of("仙游-福州二级干线", "省中心-莆田一级干线"));
        // The whole set must match, so a wider or narrower list keeps waiting.
        waitFor(() -> routes(a).equals(putian));

        // The route and the car picked from the pickers' opening lists, before any search (kvSame: the names).
        f = filter(a);
        // The route picker's opening list holds seven rows. Its key equals the shown name, and
        // that key fills txtRoute and c_ylmc.
        assertEquals("仙游-福州二级干线", pickFromOpeningList(f, R.id.statforecastFilterActivity_btnQueryRoute, 7, "仙游-福州二级干线"));
        assertEquals("仙游-福州二级干线", text(f, R.id.statforecastFilterActivity_txtRoute));
        assertEquals("仙游-福州二级干线", submit(a, f).getStringExtra("c_ylmc"));
        waitFor(() -> rows(a).getCount() == 1);
        assertEquals("仙游-福州二级干线", cell(a, 0, R.id.statforecastActivity_txtRouteName));
        assertEquals("闽B45678", cell(a, 0, R.id.statforecastActivity_txtCarNo));

        f = filter(a);
        // Route and organ are cleaned first so the car alone narrows the list.
        click(f, R.id.statforecastFilterActivity_btnCleanRoute);
        click(f, R.id.statforecastFilterActivity_btnCleanOrgan);
        assertEquals("闽B56789", pickFromOpeningList(f, R.id.statforecastFilterActivity_btnQueryCar, 7, "闽B56789"));
        assertEquals("闽B56789", submit(a, f).getStringExtra("c_cph"));
        waitFor(() -> rows(a).getCount() == 1 && "莆田-福州二级干线".equals(cell(a, 0, R.id.statforecastActivity_txtRouteName)));
        f = filter(a);
        // A newly opened filter shows the car sent last, so the pick carries into later openings.
        assertEquals("闽B56789", text(f, R.id.statforecastFilterActivity_txtCar));

        // A plate typed over the picked one is what the filter sends.
        click(f, R.id.statforecastFilterActivity_txtCar);
        ((EditText) f.findViewById(R.id.statforecastFilterActivity_txtCar)).setText("闽B45678");
        // Typed text replaces the picked plate in c_cph.
        assertEquals("闽B45678", submit(a, f).getStringExtra("c_cph"));
        waitFor(() -> rows(a).getCount() == 1 && "仙游-福州二级干线".equals(cell(a, 0, R.id.statforecastActivity_txtRouteName)));
    }

    /** Opens a picker from the filter, waits for its opening list and picks the row shown as value; returns the key. */
    private static String pickFromOpeningList(Activity f, int button, int count, String value) {
        // Waiting for an exact count makes sure the full opening list has loaded before row()
        // searches it, so the pick cannot land on a partial list.
        AutoCompleteActivity picker = TestSupport.openPicker(f, button);
        ListView pl = picker.findViewById(R.id.autocplActivity_list);
        waitFor(() -> pl.getAdapter().getCount() == count); // the province's routes or cars, loaded at once
        // Finds the row by its shown value, taps it, and returns the "key" extra of the picker's
        // result.
        return pickRow(f, picker, TestSupport.row(pl, value)).getStringExtra("key");
    }
}
