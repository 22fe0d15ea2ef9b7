/*
 * Robolectric tests drive the two offline-map screens end to end: the earlier list screen reached
 * from the old main screen, and the settings screen with a city tree and a local-package list.
 * Each test starts with no packages, because the @Before step removes every package MKOfflineMap
 * reports. The tests then click through search, download, progress and removal, and wait either on
 * main-looper tasks or on TestSupport.waitFor until a package's ratio reaches 100. The helpers
 * find rows and buttons by id or by their visible label, so the tests depend on layout ids and
 * label text.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.dradeno.postgps.activity.OfflineMapActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.SoftwareSettingActivity;
import com.dradeno.postgps.activity2015.settings.Offline_MapActivity;
import com.dradeno.postgps.activity2015.settings.Offline_Map_HelpActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Offline maps: the earlier OfflineMapActivity and settings.Offline_MapActivity. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

    /** The map stand-in keeps packages for the process: each test starts with none. */
    @Before
    public void noPackages() {
        MKOfflineMap m = new MKOfflineMap();
        for (MKOLUpdateElement e : m.getAllUpdateInfo()) {
            // done() and both local lists read these packages back, so a package left here would
            // show a ratio of 100 and let a later download wait pass before anything has run.
            m.remove(e.cityID);
        }
    }

    /** Runs the main looper's tasks one at a time until cond holds. */
    private static void stepUntil(BooleanSupplier cond) {
        // The loop is capped at 100 tasks, so a condition that never holds fails at the assert
        // below. Running queued main-looper tasks one at a time lets a test stop at an in-between
        // state, such as the progress dialog or a 25% row, before later tasks move past it.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The condition is checked once more after the loop, so the test fails here if all 100
        // tasks ran and it still does not hold.
        assertTrue(cond.getAsBoolean());
    }

    private static String rowText(View row, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the first view under a's content showing exactly the label (buttons wired by android:onClick). */
    private static void press(Activity a, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        a.findViewById(android.R.id.content).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches views whose text only contains the label, so this line
        // keeps exact matches only; a longer text that contains 下载 would otherwise be clicked
        // first.
        found.removeIf(v -> !label.equals(((TextView) v).getText().toString()));
        // get(0) throws IndexOutOfBoundsException when no view shows the label, and the test fails
        // at that point.
        found.get(0).performClick();
    }

    private static boolean done(int cityId) {
        // A package counts as finished only when its ratio is exactly 100. This is the end
        // condition that waitFor uses, for example done(103) in the settings test.
        return new MKOfflineMap().getUpdateInfo(cityId).ratio == 100;
    }

    // Search a city, download it with progress, search its province, then delete it.
    @Test
    public void oldScreenSearchDownloadDelete() {
        login("350000", "admin");
        com.dradeno.postgps.activity.MainActivity main =
                Robolectric.buildActivity(com.dradeno.postgps.activity.MainActivity.class).setup().get();
        click(main, R.id.mainActivity_btnOfflinemap);
        OfflineMapActivity off = next(main);
        ListView list = off.findViewById(R.id.offlinemapActivity_list);
        // The old screen first lists only downloaded packages, so the list must be empty after the
        // @Before cleanup.
        assertEquals(0, list.getAdapter().getCount());

        click(off, R.id.offlinemapActivity_btnSearch);
        assertEquals(View.VISIBLE, off.findViewById(R.id.offlinemapActivity_layoutSearch).getVisibility());
        click(off, R.id.offlinemapActivity_btnNetSearch);
        // Searching with the box empty shows only this toast.
        assertEquals("请输入城市名称", ShadowToast.getTextOfLatestToast());
        ((TextView) off.findViewById(R.id.offlinemapActivity_txtSearch)).setText("成都");
        click(off, R.id.offlinemapActivity_btnNetSearch);
        // column(list, 0, id) reads the text with that id from each row, starting at position 0;
        // this list has no header row.
        assertEquals(Arrays.asList("成都市"), column(list, 0, R.id.offlinemapActivity_txtCityName));
        assertEquals(Arrays.asList("5.73M"), column(list, 0, R.id.offlinemapActivity_txtServersize));
        assertEquals(Arrays.asList("0"), column(list, 0, R.id.offlinemapActivity_txtRatio));

        // Tapping a row that is not yet downloaded asks to download it; the same tap on a
        // downloaded row near the end of the test asks to delete it instead.
        list.performItemClick(null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载离线地图包", shadowOf(ask).getTitle().toString());
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("成都市[5.73M]"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The progress dialog appears only after queued main-looper tasks have run, so the test
        // steps until it is the latest dialog rather than reading it right after the click.
        stepUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载离线地图包 成都市", shadowOf(progress).getTitle().toString());
        // The dialog closes when the download ends; by then its progress is 100 and its message
        // reads downloaded size over total size.
        waitFor(() -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        assertEquals("5.73M/5.73M", shadowOf(progress).getMessage().toString());
        assertEquals(Arrays.asList("100"), column(list, 0, R.id.offlinemapActivity_txtRatio));
        assertEquals(Arrays.asList("5.73M"), column(list, 0, R.id.offlinemapActivity_txtSize));
        // A province's name lists its cities, the downloaded one marked.
        ((TextView) off.findViewById(R.id.offlinemapActivity_txtSearch)).setText("四川");
        click(off, R.id.offlinemapActivity_btnNetSearch);
        // A province search lists three cities, and only 成都市 shows ratio 100 because it alone was
        // downloaded.
        assertEquals(Arrays.asList("成都市", "绵阳市", "乐山市"), column(list, 0, R.id.offlinemapActivity_txtCityName));
        assertEquals(Arrays.asList("100", "0", "0"), column(list, 0, R.id.offlinemapActivity_txtRatio));

        click(off, R.id.offlinemapActivity_btnCancel); // back to the downloaded cities
        assertEquals(Arrays.asList("成都市"), column(list, 0, R.id.offlinemapActivity_txtCityName));
        list.performItemClick(null, 0, 0);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除离线地图包", shadowOf(ask).getTitle().toString());
        assertEquals("成都市[5.73M]", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting empties the downloaded list asynchronously, so the test waits instead of
        // asserting at once.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    // From the settings, the city list, a download from it, the downloaded list with its size, remove.
    @Test
    public void settingsCityListDownloadRemove() {
        // Here the 2015 dashboard returned by login is the starting point, and its l_fn7 tile
        // opens software settings.
        com.dradeno.postgps.activity2015.MainActivity dash = login("350000", "admin");
        dash.findViewById(R.id.l_fn7).performClick();
        SoftwareSettingActivity settings = next(dash);
        click(settings, R.id.softwareSetting_offlineMap);
        Offline_MapActivity off = next(settings);
        ExpandableListView cities = off.findViewById(R.id.listview_offline_map_allcity);
        ExpandableListAdapter adapter = cities.getExpandableListAdapter();
        // The tree has five groups. A province group shows its child count in brackets, for
        // example 广东省(3), while 北京市 stands as a group by itself.
        assertEquals(5, adapter.getGroupCount());
        assertEquals("北京市", rowText(adapter.getGroupView(0, false, null, cities), R.id.offline_map_city_name));
        assertEquals("广东省(3)", rowText(adapter.getGroupView(2, false, null, cities), R.id.offline_map_city_name));
        // Child 2 of group 2 is the third city under that province. getChildView builds the row
        // outside the visible list, so its start button can be clicked directly.
        View zhuhai = adapter.getChildView(2, 2, true, null, cities);
        assertEquals("珠海市", rowText(zhuhai, R.id.offline_map_city_name));
        assertEquals("1.8M", rowText(zhuhai, R.id.offline_map_city_size));

        zhuhai.findViewById(R.id.offline_map_city_btnStart).performClick();
        assertEquals("开始下载离线地图: 珠海市", ShadowToast.getTextOfLatestToast());
        // Starting a download switches the screen from the city list to the local list.
        assertEquals(View.VISIBLE, off.findViewById(R.id.layout_offline_map_localmap).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.layout_offline_map_citylist).getVisibility());
        ListView local = off.findViewById(R.id.listview_offline_map_localmap);
        // stepUntil stops as soon as the row appears, while the download is still partway: the row
        // shows 25% and its display button is disabled.
        stepUntil(() -> local.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("25%"), column(local, 0, R.id.offline_map_ratio));
        assertFalse(local.getAdapter().getView(0, null, local).findViewById(R.id.offline_map_display).isEnabled());

        // 103 is the package started above from the 珠海市 row.
        waitFor(() -> done(103));
        View row = local.getAdapter().getView(0, null, local);
        assertEquals("珠海市", rowText(row, R.id.offline_map_title));
        // Once the download finishes, the ratio column shows the package size instead of a
        // percentage, and the screen total equals it because this is the only package.
        assertEquals("1.8M", rowText(row, R.id.offline_map_ratio));
        assertTrue(row.findViewById(R.id.offline_map_display).isEnabled());
        assertEquals("1.8M", text(off, R.id.textview_offline_map_yxzcslb));

        // Removal updates the list and the total to 0K without any waiting.
        row.findViewById(R.id.offline_map_remove).performClick();
        assertEquals(0, local.getAdapter().getCount());
        assertEquals("0K", text(off, R.id.textview_offline_map_yxzcslb));
    }

    // A typed name starts a download only when it names exactly one package; the help screen.
    @Test
    public void settingsTypedNameAndHelp() {
        // The screen is built directly, without login or the settings screen.
        Offline_MapActivity off = Robolectric.buildActivity(Offline_MapActivity.class).setup().get();
        TextView name = off.findViewById(R.id.edittext_offline_map_city);
        // The toast count is taken before the two refused downloads so the test can prove that
        // neither of them showed a toast.
        int toasts = ShadowToast.shownToastCount();
        name.setText("州"); // 广州市, 苏州市
        press(off, "下载");
        // Neither typed name names exactly one package, so neither starts a download or shows the
        // local list.
        name.setText("杭州");
        press(off, "下载");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.GONE, off.findViewById(R.id.layout_offline_map_localmap).getVisibility());

        name.setText("苏州");
        press(off, "下载");
        assertEquals("开始下载离线地图: 苏州市", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, off.findViewById(R.id.layout_offline_map_localmap).getVisibility());
        // 202 is the package started for 苏州市 by the typed name.
        waitFor(() -> done(202));
        ListView local = off.findViewById(R.id.listview_offline_map_localmap);
        assertEquals(Arrays.asList("苏州市"), column(local, 0, R.id.offline_map_title));

        // The help button opens the help screen, whose back button closes it.
        press(off, "帮助");
        Activity help = next(off);
        assertTrue(help instanceof Offline_Map_HelpActivity);
        // Only the start of the help screen's text is checked.
        assertTrue(texts(help.findViewById(android.R.id.content)).startsWith("离线地图帮助城市列表："));
        press(help, "返回");
        assertTrue(help.isFinishing());
        // Back on the settings screen, its own 返回 button finishes that screen too.
        press(off, "返回");
        assertTrue(off.isFinishing());
    }
}
