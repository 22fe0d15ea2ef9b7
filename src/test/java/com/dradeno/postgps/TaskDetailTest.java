/*
 * Covers the task detail screen opened by picking a route in the dashboard's picker after a login
 * as the 350100 account. One test reads the driver, phone, distance and two stations. It follows
 * the four buttons to the map monitor, goods, events and event-map screens, checks the extras
 * passed on, and follows the task. The other picks a route without a car: the detail closes itself
 * and starts the map monitor, which draws the route alone.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.dradeno.postgps.activity.AutoCompleteActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.DtjkActivity;
import com.dradeno.postgps.activity2015.MainActivity;
import com.dradeno.postgps.activity2015.SjmxMapActivity;
import com.dradeno.postgps.activity2015.ZdddYbmxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    /** Picks a route in the dashboard's 邮路 picker, as the user does; returns the task detail it opens. */
    private static ZdddYbmxActivity open(String route) {
        // t_fn6_2 opens the route picker. The picked row's result makes the dashboard start the
        // detail screen, which next builds.
        MainActivity m = login("350100", "fzdd");
        AutoCompleteActivity p = openPicker(m, R.id.t_fn6_2);
        ListView list = p.findViewById(R.id.autocplActivity_list);
        pickRow(m, p, row(list, route));
        return next(m);
    }

    /** The task with its stations; the four buttons lead on with the task's extras. */
    @Test
    public void showsTaskAndLeadsOn() {
        ZdddYbmxActivity d = open("福州-长乐邮路");
        // The detail fills in after its reply arrives, so the test waits for the driver field
        // before reading any field.
        waitFor(() -> text(d, R.id.carCallCarTaskActivity_txtDriver).length() > 0);
        assertEquals("林建华", text(d, R.id.carCallCarTaskActivity_txtDriver));
        assertEquals("13905910001", text(d, R.id.carCallCarTaskActivity_txtTel));
        assertTrue(text(d, R.id.carCallCarTaskActivity_txtSumDistance).length() > 0);
        ListView stations = d.findViewById(R.id.carCallCarTaskActivity_list);
        assertEquals(2, stations.getAdapter().getCount());
        assertEquals("福州邮件处理中心", cell(stations, 0, R.id.carCallCarTaskActivity_txtStationName));
        assertEquals("长乐邮政支局", cell(stations, 1, R.id.carCallCarTaskActivity_txtStationName));

        click(d, R.id.bt_dtjk);
        // The map screen is only checked through its intent's extras, not built.
        Intent map = shadowOf(d).getNextStartedActivity();
        assertEquals(DtjkActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("8101", map.getStringExtra("n_cldh"));
        assertEquals("203", map.getStringExtra("n_yldh"));
        assertEquals("福州-长乐邮路", map.getStringExtra("c_ylmc"));

        click(d, R.id.bt_yjmx);
        Activity goods = next(d);
        // The goods screen loads on its own, so the test waits for the pack count first.
        waitFor(() -> text(goods, R.id.carCallCarGoodsActivity_txtPackNum).length() > 0);
        assertEquals("460", text(goods, R.id.carCallCarGoodsActivity_txtPackWeight));
        assertEquals("20", text(goods, R.id.carCallCarGoodsActivity_txtPackNum));
        ListView classes = goods.findViewById(R.id.carCallCarGoodsActivity_list);
        assertEquals("包裹", cell(classes, 1, R.id.carCallCarGoodsActivity_txtClassName));
        assertEquals("340", cell(classes, 1, R.id.carCallCarGoodsActivity_txtClassPackWeight));

        click(d, R.id.bt_sjmx);
        Activity events = next(d);
        // The events screen must get the task number as n_rwdh.
        assertEquals("30001", events.getIntent().getStringExtra("n_rwdh"));
        ListView eventList = events.findViewById(R.id.carCallCarGoodsActivity_list);
        waitFor(() -> eventList.getAdapter() != null && eventList.getAdapter().getCount() > 0);
        String type = cell(eventList, 0, R.id.carCallCarGoodsActivity_txtClassName);
        // Position 0 is the first event: this list has no header, unlike the forecast list.
        eventList.performItemClick(null, 0, 0);
        SjmxMapActivity eventMap = next(events);
        assertEquals(type, text(eventMap, R.id.tv_sjlx));
        assertEquals("闽A12345", text(eventMap, R.id.carCallMapActivity_txtCarNo));
        // An event without a place comes with empty coordinates: a toast, and the map without its point.
        Robolectric.buildActivity(SjmxMapActivity.class, new Intent(eventMap.getIntent()).putExtra("c_jd", "").putExtra("c_wd", "")).setup();
        assertEquals("事件的经纬度数据有错误", ShadowToast.getTextOfLatestToast());

        // Following is cancelled first so the tap below is a new follow, and only then does the
        // success toast appear.
        MyApplication.getInstance().mNetService.cancelMonitorTask("203");
        ShadowToast.reset();
        click(d, R.id.bt_gzbcrw);
        waitFor(() -> "关注任务成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(String.valueOf(MyApplication.getInstance().mNetService.getMonitorTasks().get("data")).contains("\"203\""));
    }

    /** A route without a car (so without a task) goes straight to the map monitor, which shows the route alone. */
    @Test
    public void routeWithoutCarOpensMapOfTheRoute() {
        ZdddYbmxActivity d = open("福州-连江邮路");
        // With no task, the detail finishes itself after starting the map monitor.
        waitFor(d::isFinishing);
        assertEquals("当前车辆无任务，直接转向地图监控界面", ShadowToast.getTextOfLatestToast());
        DtjkActivity map = next(d);
        GraphicsOverlay route = (GraphicsOverlay) ((MapView) map.findViewById(R.id.carCallMapActivity_mapView)).getOverlays().get(0);
        // The route's graphics overlay is the map's first overlay. One graphic, the route line,
        // appears once the reply is drawn.
        waitFor(() -> route.getAllGraphics().size() == 1);
        assertEquals("邮路：福州-连江邮路，当前无执行任务，无法查询,仅展示邮路数据", ShadowToast.getTextOfLatestToast());
        assertEquals("福州-连江邮路", text(map, R.id.carCallMapActivity_txtRouteName));
    }
}
