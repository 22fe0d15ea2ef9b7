package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.DtjkActivity;
import com.dradeno.postgps.activity2015.SjmxMapActivity;
import com.dradeno.postgps.activity2015.ZdddYbmxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    @Before
    public void setUp() {
        login("350100", "fzdd");
    }

    private static ZdddYbmxActivity open(String n_cldh, String c_cph) {
        Intent i = new Intent().putExtra("n_cldh", n_cldh).putExtra("c_cph", c_cph).putExtra("n_jgdh", "11")
                .putExtra("n_yldh", "203").putExtra("c_ylmc", "福州-长乐邮路");
        return Robolectric.buildActivity(ZdddYbmxActivity.class, i).setup().get();
    }

    /** Job 13: the task with its stations; the four buttons lead on with the task's extras. */
    @Test
    public void showsTaskAndLeadsOn() {
        ZdddYbmxActivity d = open("8101", "闽A12345");
        waitFor(() -> text(d, R.id.carCallCarTaskActivity_txtDriver).length() > 0);
        assertEquals("林建华", text(d, R.id.carCallCarTaskActivity_txtDriver));
        assertEquals("13905910001", text(d, R.id.carCallCarTaskActivity_txtTel));
        assertTrue(text(d, R.id.carCallCarTaskActivity_txtSumDistance).length() > 0);
        ListView stations = d.findViewById(R.id.carCallCarTaskActivity_list);
        assertEquals(2, stations.getAdapter().getCount());
        assertEquals("福州邮件处理中心", cell(stations, 0, R.id.carCallCarTaskActivity_txtStationName));
        assertEquals("长乐邮政支局", cell(stations, 1, R.id.carCallCarTaskActivity_txtStationName));

        click(d, R.id.bt_dtjk);
        Intent map = shadowOf(d).getNextStartedActivity();
        assertEquals(DtjkActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("11", map.getStringExtra("n_jgdh"));
        assertEquals("8101", map.getStringExtra("n_cldh"));

        click(d, R.id.bt_yjmx);
        Activity goods = next(d);
        waitFor(() -> text(goods, R.id.carCallCarGoodsActivity_txtPackNum).length() > 0);
        assertEquals("460", text(goods, R.id.carCallCarGoodsActivity_txtPackWeight));
        assertEquals("20", text(goods, R.id.carCallCarGoodsActivity_txtPackNum));
        ListView classes = goods.findViewById(R.id.carCallCarGoodsActivity_list);
        assertEquals("包裹", cell(classes, 1, R.id.carCallCarGoodsActivity_txtClassName));
        assertEquals("340", cell(classes, 1, R.id.carCallCarGoodsActivity_txtClassPackWeight));

        click(d, R.id.bt_sjmx);
        Activity events = next(d);
        assertEquals("30001", events.getIntent().getStringExtra("n_rwdh"));
        ListView eventList = events.findViewById(R.id.carCallCarGoodsActivity_list);
        waitFor(() -> eventList.getAdapter() != null && eventList.getAdapter().getCount() > 0);
        String type = cell(eventList, 0, R.id.carCallCarGoodsActivity_txtClassName);
        eventList.performItemClick(null, 0, 0);
        SjmxMapActivity eventMap = next(events);
        assertEquals(type, text(eventMap, R.id.tv_sjlx));
        assertEquals("闽A12345", text(eventMap, R.id.carCallMapActivity_txtCarNo));

        ShadowToast.reset();
        click(d, R.id.bt_gzbcrw);
        waitFor(() -> "关注任务成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A car without a task goes straight to the map monitor. */
    @Test
    public void carWithoutTaskOpensMap() {
        ZdddYbmxActivity d = open("8103", "闽A34567");
        waitFor(d::isFinishing);
        assertEquals("当前车辆无任务，直接转向地图监控界面", ShadowToast.getTextOfLatestToast());
        assertEquals(DtjkActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}
