package com.dradeno.postgps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import postserver.PostServer;

/** Runs the app against the server stand-in: waits on the main looper, opens started screens. */
public final class TestSupport {
    public static final int PORT = 18901;

    private TestSupport() {
    }

    public static void startServer() {
        PostServer.start(PORT);
    }

    /** Runs the main looper until cond holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the screen the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until from starts a screen, then opens it. */
    public static <T extends Activity> T waitNext(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Logs in with the account kept from the last login, typing the password (123456). */
    public static com.dradeno.postgps.activity2015.MainActivity login(String organCode, String user) {
        startServer();
        Map<String, Object> acc = new HashMap<String, Object>();
        acc.put("c_jgdm", organCode);
        acc.put("c_yhdm", user);
        MyApplication.getInstance().mDBService.setLastUserInfo(acc);
        Activity login = Robolectric.buildActivity(com.dradeno.postgps.activity.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.dradeno.postgps.activity.R.id.loginActivity_txtYhmm)).setText("123456");
        click(login, com.dradeno.postgps.activity.R.id.loginActivity_btnLogin);
        return waitNext(login);
    }

    /** Waits until every request of the screen has come back: some send their first one twice. */
    public static void settle(Class<?> screen) {
        waitFor(() -> threadsOf(screen).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live threads made by screen's own inner classes, such as its polling loops. */
    public static Set<Thread> threadsOf(Class<?> screen) {
        Set<Thread> s = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getName().startsWith(screen.getName() + "$")) {
                s.add(t);
            }
        }
        return s;
    }

    /** Hands the result of a screen started for one back to its opener, as Android would. */
    public static Intent back(Activity opener, Activity started) {
        shadowOf(opener).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        return shadowOf(started).getResultIntent();
    }

    /** Taps a row of a picker (AutoCompleteActivity) and hands its result back to from. */
    public static Intent pickRow(Activity from, Activity picker, int row) {
        ListView list = picker.findViewById(com.dradeno.postgps.activity.R.id.autocplActivity_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return back(from, picker);
    }

    /** Clicks the button of from that starts a picker (AutoCompleteActivity) and waits for its opening rows. */
    public static com.dradeno.postgps.activity.AutoCompleteActivity openPicker(Activity from, int button) {
        click(from, button);
        com.dradeno.postgps.activity.AutoCompleteActivity picker = next(from);
        ListView list = picker.findViewById(com.dradeno.postgps.activity.R.id.autocplActivity_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return picker;
    }

    /** Types a keyword into a picker (AutoCompleteActivity), searches and waits for the one row found. */
    public static ListView searchOne(Activity picker, String keyword) {
        ListView list = picker.findViewById(com.dradeno.postgps.activity.R.id.autocplActivity_list);
        ((EditText) picker.findViewById(com.dradeno.postgps.activity.R.id.autocplActivity_txtSearch)).setText(keyword);
        click(picker, com.dradeno.postgps.activity.R.id.autocplActivity_btnNetSearch);
        waitFor(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    /** Presses the 关注 button of a picker's row. */
    public static void clickFollow(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        v.findViewById(com.dradeno.postgps.activity.R.id.autocplActivity_buttonGz).performClick();
    }

    /** The position of a picker's row shown as value. */
    public static int row(ListView list, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("value"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + value);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** A list's rows as the user sees them, past a pull-to-refresh header. */
    public static ListAdapter rows(ListView l) {
        ListAdapter a = l.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    public static TextView view(ListView l, int row, int id) {
        return rows(l).getView(row, null, l).findViewById(id);
    }

    public static String cell(ListView l, int row, int id) {
        return view(l, row, id).getText().toString();
    }

    /** The texts of one column (view id) of a list's rows, from position first on. */
    public static List<String> column(ListView list, int first, int id) {
        List<String> l = new ArrayList<String>();
        for (int i = first; i < list.getAdapter().getCount(); i++) {
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return l;
    }

    /** Every text shown under v, in layout order. */
    public static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }
}
