/*
 * Exercises the picture, log and sound services held by the single MyApplication instance, and the
 * MapUtil helpers, under Robolectric. Each test reaches the services through
 * MyApplication.getInstance(), so what one call writes (picture files, the zip, log lines, played
 * sounds) is read back by the next call in the same test. Pictures are built as solid red bitmaps
 * and checked by size. Log and sound checks use the unknown-sound warning as a known line. The map
 * test checks overlay order, the map centre and view rendering on a MapView built without an
 * activity.
 */
package com.dradeno.postgps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dradeno.postgps.custom.map.SimpleItemizedOverlay;
import com.dradeno.postgps.custom.map.SimpleOverlayItemBean;
import com.dradeno.postgps.misc.MiscService;
import com.dradeno.postgps.picture.PicService;
import com.dradeno.postgps.util.MapUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The services MyApplication holds and MapUtil. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** A picture of w x h red pixels. */
    private static Bitmap picture(int w, int h) {
        // ARGB_8888 with a full fill gives every pixel real content, so a saved, reloaded or
        // PNG-compressed copy keeps its width and height for the checks below.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    // Save, read, count, zip, delete and clean pictures in the picture folder (clean keeps pic.zip),
    // in the graphics mode the start command runs the app in.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesSaveReadCountZipCleanDelete() throws Exception {
        // The first assertion expects a count of 0, so this test relies on the picture folder
        // being empty when it starts.
        PicService pics = MyApplication.getInstance().mPicService;
        String path = pics.getPicPath(3, 1, "A7");
        assertEquals(0, pics.getLocalPicCount());
        assertTrue(pics.savePic(path, picture(40, 30)));
        assertTrue(pics.savePic(pics.getPicPath(3, 2, "B1"), picture(8, 8)));
        assertTrue(pics.existsPic(path));
        Bitmap back = pics.getPic(path);
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
        assertEquals(2, pics.getLocalPicCount());

        assertTrue(pics.zipLocalPic());
        try (ZipFile zip = new ZipFile(pics.getPicZipPath())) {
            // The names show how getPicPath builds a file name: (3, 1, "A7") becomes "3,1,A7.jpg".
            // The list is sorted first, so the order in which the zip receives files does not
            // matter.
            assertEquals(Arrays.asList("3,1,A7.jpg", "3,2,B1.jpg"),
                    zip.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList()));
        }

        // Deleting one of two pictures drops the count from 2 to 1. getPic on the missing path
        // returns null rather than throwing.
        assertTrue(pics.delPic(path));
        assertFalse(pics.existsPic(path));
        assertNull(pics.getPic(path));
        assertEquals(1, pics.getLocalPicCount());
        // After cleaning, the count is 0 while pic.zip still exists, so the count leaves the zip
        // out and cleanPic spares it.
        assertTrue(pics.cleanPic());
        assertEquals(0, pics.getLocalPicCount());
        assertTrue(new File(pics.getPicZipPath()).exists());
        // A missing folder counts -1 and cannot be cleaned.
        File dir = new File(pics.getPicZipPath()).getParentFile();
        // The zip goes first because File.delete only removes an empty directory. The && skips
        // dir.delete if the zip delete fails.
        assertTrue(new File(pics.getPicZipPath()).delete() && dir.delete());
        assertEquals(-1, pics.getLocalPicCount());
        assertFalse(pics.cleanPic());
    }

    // A picture read from a URL; an address that serves none gives null.
    @Test
    public void pictureFromUrl() throws Exception {
        // The PNG is encoded before the server starts so the handler can send its exact length in
        // sendResponseHeaders.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(5, 4).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back below through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /p.png has a context. HttpServer answers any other path with 404, and that is how
        // /none.png gets its null.
        server.createContext("/p.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Bitmap b = MyApplication.getInstance().mPicService.getUrlPic(base + "/p.png");
            assertEquals(5, b.getWidth());
            assertEquals(4, b.getHeight());
            assertNull(MyApplication.getInstance().mPicService.getUrlPic(base + "/none.png"));
        } finally {
            // stop(0) closes without waiting for exchanges. It sits in finally so the port is
            // freed even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Writes the log through expLog to MainDirPath/log/<name>.txt and reads that file back as
     * UTF-8. A null tag with level -1 is the unfiltered form the test uses.
     */
    private static String export(String name, String tag, int level) throws Exception {
        assertTrue(MyApplication.getInstance().mLogService.expLog(name, tag, level));
        File f = new File(MyApplication.getInstance().MainDirPath + "/log/" + name + ".txt");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // The device log, which holds the app's own log lines, exported whole or one tag from one level up.
    @Test
    public void logExportAndFilter() throws Exception {
        // An unknown sound name makes MiscHelper log a warning, which gives the test a known line
        // to search for.
        MyApplication.getInstance().mMiscService.playSound("none.ogg");
        String line = "W/MiscHelper: not found the sound.";
        assertTrue(export("all", null, -1).contains(line));
        // The warning passes at level 3 but not at 4, and never under another tag even at 0. So
        // the level works as a lower bound.
        assertTrue(export("tag", "MiscHelper", 3).contains(line));
        assertFalse(export("tag", "PostGps", 0).contains(line));
        assertFalse(export("tag", "MiscHelper", 4).contains(line));
    }

    // A known sound plays once; an unknown name only logs.
    @Test
    public void playSound() {
        MiscService misc = MyApplication.getInstance().mMiscService;
        // These are private fields reached by reflection: the helper inside the service, its
        // SoundPool, and the shadow's list of plays. The list is read before any play, so the test
        // relies on that same list object growing.
        Object helper = ReflectionHelpers.getField(misc, "miscHelper");
        SoundPool pool = ReflectionHelpers.getField(helper, "soundPool");
        List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        misc.playSound(misc.CAMERA_TAKE_KA);
        assertEquals(1, played.size());
        // With no MiscHelper log yet, get(0) below can only be the warning from the unknown name.
        assertTrue(ShadowLog.getLogsForTag("MiscHelper").isEmpty());
        misc.playSound("none.ogg");
        // The size stays at 1: an unknown name is logged, not played.
        assertEquals(1, played.size());
        assertEquals("not found the sound.", ShadowLog.getLogsForTag("MiscHelper").get(0).msg);
    }

    // Points marked on a map, its centre moved, a view rendered to a bitmap.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapUtil() {
        MapView map = new MapView(RuntimeEnvironment.getApplication());
        GeoPoint a = new GeoPoint(26074000, 119296000);
        GeoPoint b = new GeoPoint(25454000, 119007000);
        // The list overload puts both beans in one overlay and the single-bean overload makes
        // another. getOverlays lists them in call order, so each call appends rather than
        // replaces.
        SimpleItemizedOverlay two = MapUtil.markSimpleOverlayItem(map.getContext(), map, Arrays.asList(
                new SimpleOverlayItemBean(a, "福州", "a"), new SimpleOverlayItemBean(b, "莆田", "b")),
                new ColorDrawable(Color.BLUE));
        SimpleItemizedOverlay one = MapUtil.markSimpleOverlayItem(map.getContext(), map,
                new SimpleOverlayItemBean(b, "闽A12345", "c"), new ColorDrawable(Color.RED));
        assertEquals(Arrays.asList(two, one), map.getOverlays());
        assertEquals(2, two.size());
        // Index 1 is the second bean, so item order follows list order.
        assertEquals("莆田", two.getItem(1).getTitle());
        assertEquals(b, two.getItem(1).getPoint());
        assertEquals("闽A12345", one.getItem(0).getTitle());

        // With either flag value, the centre is at the target once moveCenter returns.
        MapUtil.moveCenter(map.getController(), a, false);
        assertEquals(a, map.getMapCenter());
        MapUtil.moveCenter(map.getController(), b, true);
        assertEquals(b, map.getMapCenter());

        TextView label = new TextView(map.getContext());
        label.setText("闽A12345");
        label.setTextColor(Color.BLACK);
        // The TextView was never laid out, so a positive size shows the helper measures it itself.
        // sameAs against a blank bitmap of the same size and config shows text was drawn.
        Bitmap bmp = MapUtil.convertViewToBitmap(label);
        assertTrue(bmp.getWidth() > 0 && bmp.getHeight() > 0);
        assertFalse(bmp.sameAs(Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig())));
    }
}
