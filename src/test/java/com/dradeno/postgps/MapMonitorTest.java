/*
 * Checks the map monitor, DtjkActivity, which takes the car, plate, organ, route and alarm it
 * shows from intent extras. The first test follows one car through its labels, the four map
 * overlays, the history track and the three detail buttons, then closes the screen and waits for
 * its threads to end. The second passes no car, only a route and an alarm. The overlays are read
 * by index, so both tests depend on their order on the MapView.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.dradeno.postgps.activity.CarCallCarGoodsActivity;
import com.dradeno.postgps.activity.CarCallCarInfoActivity;
import com.dradeno.postgps.activity.CarCallCarTaskActivity;
import com.dradeno.postgps.activity.R;
import com.dradeno.postgps.activity2015.DtjkActivity;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapMonitorTest {

    @Before
    public void setUp() {
        // Only the session matters; the dashboard it returns is not used.
        login("350100", "fzdd");
    }

    private static ActivityController<DtjkActivity> open(Intent i) {
        return Robolectric.buildActivity(DtjkActivity.class, i).setup();
    }

    private static MapView map(Activity a) {
        return a.findViewById(R.id.carCallMapActivity_mapView);
    }

    /** The car, its task and state, on the map with its address, the route and today's track; closing stops the polling. */
    @Test
    public void showsCarTaskAndRoute() {
        Set<Thread> before = threadsOf(DtjkActivity.class);
        ActivityController<DtjkActivity> c = open(new Intent().putExtra("n_cldh", "8101").putExtra("c_cph", "闽A12345").putExtra("n_jgdh", "11"));
        DtjkActivity d = c.get();
        // Waits for the address line to be filled before reading the other labels.
        waitFor(() -> text(d, R.id.carCallMapActivity_txtcaraddr).length() > 0);
        assertEquals("闽A12345", text(d, R.id.carCallMapActivity_txtCarNo));
        assertEquals("福州-长乐邮路", text(d, R.id.carCallMapActivity_txtRouteName));
        assertTrue(text(d, R.id.carCallMapActivity_txtArrivalTime).endsWith(d.getString(R.string.statforecastFilterActivity_txtArrivalStatus_ontime)));
        assertEquals("关", text(d, R.id.carCallCarInfoActivity_txtDoorStatus));
        // The last report time must read as yyyy-MM-dd HH:mm:ss, with zero-padded fields.
        assertTrue(text(d, R.id.carCallMapActivity_txtLastTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        MapView mv = map(d);
        // The overlay order is fixed: 0 the planned route, 1 today's track, 2 the markers, 3 the
        // car's position. A change in that order breaks these casts.
        GraphicsOverlay route = (GraphicsOverlay) mv.getOverlays().get(0);
        GraphicsOverlay track = (GraphicsOverlay) mv.getOverlays().get(1);
        ItemizedOverlay<?> marks = (ItemizedOverlay<?>) mv.getOverlays().get(2);
        MyLocationOverlay car = (MyLocationOverlay) mv.getOverlays().get(3);
        waitFor(() -> route.getAllGraphics().size() == 1);
        assertEquals(6, route.getAllGraphics().get(0).getGeometry().getPoints().length);
        // There are two markers before the track is loaded; loading the track adds two more.
        assertEquals(2, marks.size());
        assertTrue(car.getMyLocation().latitude > 25 && car.getMyLocation().longitude > 119);
        // The map centres on the car. getLatitudeE6 is degrees times 1,000,000, so 26.08° is
        // 26,080,000, and a difference of 1 is allowed for rounding.
        assertEquals(mv.getMapCenter().getLatitudeE6(), (int) Math.round(car.getMyLocation().latitude * 1e6), 1);

        click(d, R.id.carCallMapActivity_btnHisgj);
        waitFor(() -> track.getAllGraphics().size() == 1);
        assertEquals(4, marks.size());

        // The three buttons open the car's info, goods and task screens.
        Class<?>[] screens = {CarCallCarInfoActivity.class, CarCallCarGoodsActivity.class, CarCallCarTaskActivity.class};
        int[] buttons = {R.id.carCallMapActivity_btnCarInfo, R.id.carCallMapActivity_btnGoods, R.id.carCallMapActivity_btnTask};
        // Robolectric only records each started intent, so the loop checks the class and the car
        // id 8101 carried by each one.
        for (int i = 0; i < 3; i++) {
            click(d, buttons[i]);
            Intent started = shadowOf(d).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("8101", started.getStringExtra("n_cldh"));
        }
        // The info screen is built directly with the same car id so its own loading can be
        // checked.
        CarCallCarInfoActivity info = Robolectric.buildActivity(CarCallCarInfoActivity.class,
                new Intent().putExtra("n_cldh", "8101")).setup().get();
        waitFor(() -> text(info, R.id.carCallCarInfoActivity_txtNowAddr).length() > 0);
        assertEquals("闽A12345", text(info, R.id.carCallCarInfoActivity_txtCarNo));
        assertEquals("福州市邮政局", text(info, R.id.carCallCarInfoActivity_txtOrganName));

        c.pause().stop().destroy();
        // Passes once every DtjkActivity thread left is one that existed before this screen
        // opened.
        waitFor(() -> before.containsAll(threadsOf(DtjkActivity.class)));
    }

    /** An alarm passed in is shown and marked; a route without a car shows the route alone. */
    @Test
    public void alarmAndRouteOnly() {
        // Empty car id, plate and organ, with a route id and alarm extras.
        DtjkActivity d = open(new Intent().putExtra("n_cldh", "").putExtra("c_cph", "").putExtra("n_jgdh", "")
                .putExtra("n_yldh", "206").putExtra("c_ylmc", "福州-连江邮路").putExtra("bj_n_bjlx", "1101")
                .putExtra("bj_o_bjlx", "超速").putExtra("bj_c_bjms", "超速行驶").putExtra("bj_c_jd", "119.3")
                .putExtra("bj_c_wd", "26.08")).get();
        assertEquals(View.VISIBLE, d.findViewById(R.id.linearLayout_bj).getVisibility());
        assertEquals("超速", text(d, R.id.carCallMapActivity_txtalarmtype));
        ItemizedOverlay<?> marks = (ItemizedOverlay<?>) map(d).getOverlays().get(2);
        assertEquals("报警", marks.getItem(0).getTitle());

        GraphicsOverlay route = (GraphicsOverlay) map(d).getOverlays().get(0);
        waitFor(() -> route.getAllGraphics().size() == 1);
        // With no car, the screen reports this by a toast while still drawing the route.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("当前无执行任务"));
        assertEquals("福州-连江邮路", text(d, R.id.carCallMapActivity_txtRouteName));
        // The car's buttons and plate are hidden rather than left empty.
        assertEquals(View.GONE, d.findViewById(R.id.linearLayout_bt).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.carCallMapActivity_txtCarNo).getVisibility());
    }
}
