/*
 * Tests cover the pieces the screens rely on: how NetHandler sends message codes to its call_ and
 * back_ methods, PublicUtil's JSON and date/size formatting, AutoUpdateArrayAdapter's use of the
 * caller's list, and the result maps NetService returns when the server is absent or replies with
 * something other than JSON. The handler test queues all messages on the main looper and idles it
 * once, so the recorded calls come out in dispatch order. The failure test starts a local JDK
 * HttpServer and stops it in finally.
 */
package com.dradeno.postgps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dradeno.postgps.custom.adapter.AutoUpdateArrayAdapter;
import com.dradeno.postgps.net.NetHandler;
import com.dradeno.postgps.net.NetService;
import com.dradeno.postgps.util.PublicUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: message codes, text formats, the list adapter, failed requests. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void netHandlerHandsEachCodeToItsMethod() {
        // Each override records its name. call_comm sees every code first, so each code shows up
        // as commN followed by its own method.
        List<String> calls = new ArrayList<String>();
        NetHandler h = new NetHandler(MyApplication.getInstance()) {
            protected void call_comm(Message msg) { calls.add("comm" + msg.what); }
            protected void call_LOGIN_DO_LOGIN(Bundle b) { calls.add("call_LOGIN_DO_LOGIN"); }
            protected void back_LOGIN_DO_LOGIN(Bundle b) { calls.add("back_LOGIN_DO_LOGIN " + b.getString("data")); }
            protected void back_CLIENT_GET_CARCALL(Bundle b) { calls.add("back_CLIENT_GET_CARCALL"); }
            protected void back_CLIENT_CPL_POSTROADBYORGAN(Bundle b) { calls.add("back_CLIENT_CPL_POSTROADBYORGAN"); }
            protected void back_CLIENT_GET_ABNORMALS(Bundle b) { calls.add("back_CLIENT_GET_ABNORMALS"); }
            protected void back_DATA_DISPOSE(Bundle b) { calls.add("back_DATA_DISPOSE"); }
            protected void BACK_CLIENT_GET_MONITORTASKS(Bundle b) { calls.add("BACK_CLIENT_GET_MONITORTASKS"); }
            protected void CALL_CLIENT_LATETASK(Bundle b) { calls.add("CALL_CLIENT_LATETASK"); }
        };
        // Code 2 carries a Bundle, and back_LOGIN_DO_LOGIN receives it, which gives the recorded
        // "{}".
        Message reply = Message.obtain(h, 2);
        Bundle data = new Bundle();
        data.putString("data", "{}");
        reply.setData(data);
        h.sendEmptyMessage(1);
        h.sendMessage(reply);
        // As the expected list shows, 16 leads to carcall, 82 to roads by organ, 92 to abnormals,
        // 100 to data dispose, 112 to monitor tasks and 117 to late task; 202 reaches only
        // call_comm.
        for (int code : new int[] {16, 82, 92, 100, 112, 117, 202}) {
            h.sendEmptyMessage(code);
        }
        // None of the queued messages run until the looper idles, so the list is checked only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("comm1", "call_LOGIN_DO_LOGIN", "comm2", "back_LOGIN_DO_LOGIN {}", "comm16", "back_CLIENT_GET_CARCALL",
                "comm82", "back_CLIENT_CPL_POSTROADBYORGAN", "comm92", "back_CLIENT_GET_ABNORMALS", "comm100", "back_DATA_DISPOSE",
                "comm112", "BACK_CLIENT_GET_MONITORTASKS", "comm117", "CALL_CLIENT_LATETASK", "comm202"), calls);
    }

    @Test
    public void publicUtilFormats() throws Exception {
        JSONObject o = new JSONObject("{\"a\":\"x\",\"b\":\"\",\"c\":null,\"n\":12}");
        // Empty strings and JSON null both fall back to the default, and numbers come back as
        // their text.
        assertEquals("x", PublicUtil.GetValidDataStr(o, "a", "--"));
        assertEquals("--", PublicUtil.GetValidDataStr(o, "b", "--"));
        assertEquals("--", PublicUtil.GetValidDataStr(o, "c", "--"));
        assertEquals("12", PublicUtil.GetValidDataStr(o, "n", "--"));

        assertEquals("2015-03-12 08:30:05", PublicUtil.GetDateForYYYY_MM_DD_HH_MI_SSFromYYYYMMDDHHMISSStr("20150312083005"));
        assertEquals("08:30", PublicUtil.GetDateForHH_MMFromYYYYMMDDHHMISSStr("20150312083005"));
        // This variant takes a 12-digit string without seconds.
        assertEquals("08:30", PublicUtil.GetDateForHHMMFromYYYYMMDDHHMISSStr("201503120830"));
        assertEquals("12 08:30", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr("20150312083005"));
        // Input that is not a date, such as "--", comes back unchanged.
        assertEquals("--", PublicUtil.GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr("--"));

        java.util.Date d = new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20150312083005");
        assertEquals("20150312", PublicUtil.getDateForYYYYMMDD(d));
        assertEquals("2015-03-12 08:30:05", PublicUtil.GetDateForYYYY_MM_DD_HH_MI_SS(d));
        assertEquals("2015-03-12 08:30", PublicUtil.GetDateForYYYY_MM_DD_HH_MI(d));

        // Values below 1024 get a b suffix; 1536 / 1024 = 1.5 gives 1.5K, and 3 × 1024 × 1024
        // gives a whole 3M with no decimals.
        assertEquals("1023b", PublicUtil.Bit2Amount(1023));
        assertEquals("1.5K", PublicUtil.Bit2Amount(1536));
        assertEquals("3M", PublicUtil.Bit2Amount(3 * 1024 * 1024));
    }

    @Test
    public void adapterShowsTheCallersList() {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // getView is stubbed because the test covers only the count and the items.
        AutoUpdateArrayAdapter a = new AutoUpdateArrayAdapter(MyApplication.getInstance(), rows, "id") {
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        assertEquals(0, a.getCount());
        Map<String, Object> row = new HashMap<String, Object>();
        rows.add(row);
        // Adding to rows after construction changes getCount, so the adapter reads the caller's
        // list, not a copy.
        assertEquals(1, a.getCount());
        assertSame(row, a.getItem(0));
        List<Map<String, Object>> other = new ArrayList<Map<String, Object>>();
        // refreshDatas switches the adapter to another list, and this empty one gives a count of
        // 0.
        a.refreshDatas(other);
        assertEquals(0, a.getCount());
    }

    /** A request never throws: no server gives -1, an unreadable reply -2, each with a message. */
    @Test
    public void failedRequests() throws Exception {
        int closed;
        // Binding port 0 picks a free port; closing the socket leaves that port with no listener,
        // so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // getCarStatus returns a map instead of throwing, and result -1 marks the connection
        // failure.
        Map<String, Object> r = new NetService(MyApplication.getInstance(), "http://127.0.0.1:" + closed + "/").getCarStatus();
        assertEquals(-1, r.get("result"));
        assertTrue(String.valueOf(r.get("msg")).length() > 0);

        // The server on a free local port answers every path with HTML, which cannot be read as
        // JSON.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = "<html>busy</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        try {
            r = new NetService(MyApplication.getInstance(), "http://127.0.0.1:" + bad.getAddress().getPort() + "/").getCarStatus();
        } finally {
            // The server is stopped in finally, so it is freed even if the request throws.
            bad.stop(0);
        }
        // -2 marks a reply that arrived but could not be read.
        assertEquals(-2, r.get("result"));
        assertTrue(String.valueOf(r.get("msg")).length() > 0);
        // put succeeds, which shows the returned map can be modified.
        r.put("data", "kept");
    }
}
