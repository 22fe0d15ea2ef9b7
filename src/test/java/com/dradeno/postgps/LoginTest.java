/*
 * Drives a LoginActivity built fresh in each test, after setUp calls startServer and fetches the
 * MyApplication singleton. The first test goes through the organ picker, types a user and
 * password, and checks what a successful login leaves behind: the token, the organ type and the
 * account stored through mDBService. The second stores an account before the screen opens, then
 * walks the refusals. The third replaces the security manager so the app's System.exit call
 * surfaces as an exception the test can catch.
 */
package com.dradeno.postgps;

import static com.dradeno.postgps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dradeno.postgps.activity.AutoCompleteActivity;
import com.dradeno.postgps.activity.LoginActivity;
import com.dradeno.postgps.activity.R;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MyApplication app;

    @Before
    public void setUp() {
        startServer();
        app = MyApplication.getInstance();
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The organ picker, a typed user and the password lead to the dashboard. */
    @Test
    public void typedLoginSavesAccountAndOpensDashboard() {
        LoginActivity login = open();
        click(login, R.id.loginActivity_txtJgdm);
        // Robolectric records started activities without running them, so the picker is built by
        // hand from the recorded intent. A cplType of "0" gives the organ list.
        Intent pick = shadowOf(login).getNextStartedActivity();
        assertEquals("0", pick.getStringExtra("cplType"));
        AutoCompleteActivity picker = Robolectric.buildActivity(AutoCompleteActivity.class, pick).setup().get();
        ListView organs = searchOne(picker, "3501");
        clickFollow(organs, 0);
        assertEquals("没有邮路，不能关注", ShadowToast.getTextOfLatestToast()); // an organ has no route to follow
        // pickRow delivers the picked row back to the login screen, which fills in the organ
        // field.
        pickRow(login, picker, 0);
        assertEquals("福州市邮政局", text(login, R.id.loginActivity_txtJgdm));

        ((EditText) login.findViewById(R.id.loginActivity_txtYhdm)).setText("fzdd");
        ((EditText) login.findViewById(R.id.loginActivity_txtYhmm)).setText("123456");
        click(login, R.id.loginActivity_btnLogin);
        Activity main = waitNext(login);
        assertTrue(main instanceof com.dradeno.postgps.activity2015.MainActivity);
        assertNotNull(app.Token);
        assertEquals("本局", app.orgTypeStr);
        // A successful login stores the organ and user codes for the next start, and the user's
        // name as a setting.
        assertEquals("350100", app.mDBService.getLastOrganCode());
        assertEquals("fzdd", app.mDBService.getLastUserCode());
        assertEquals("福州调度员", app.mDBService.getSettingData("c_yhmc"));
        assertEquals("福州市邮政局", text(main, R.id.mainActivity_txtJgmc));
    }

    /** The kept account is not logged in without its password; a wrong password shows the server's message; an empty field and no network their toasts. */
    @Test
    public void refusedLogins() {
        Map<String, Object> acc = new HashMap<String, Object>();
        acc.put("c_jgdm", "350000");
        acc.put("c_yhdm", "admin");
        // Stored before open() so the screen finds this account when it starts.
        app.mDBService.setLastUserInfo(acc);
        LoginActivity login = open();
        assertEquals("admin", text(login, R.id.loginActivity_txtYhdm));
        assertEquals("", text(login, R.id.loginActivity_txtYhmm));
        // On opening, the screen already tried the stored account, refused it for lack of a
        // password and started nothing.
        assertEquals(login.getString(R.string.loginActivity_plsInputAccPwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.loginActivity_txtYhmm)).setText("654321");
        // Clearing the opening toast makes the wait below stop only on the reply to this login.
        ShadowToast.reset();
        click(login, R.id.loginActivity_btnLogin);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.loginActivity_txtYhdm)).setText("");
        // An empty user code is refused on the spot, so its toast is checked without waiting.
        click(login, R.id.loginActivity_btnLogin);
        assertEquals(login.getString(R.string.loginActivity_plsInputAccPwd), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app refuses before asking the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.loginActivity_btnLogin);
        assertEquals(login.getString(R.string.needNetwork), ShadowToast.getTextOfLatestToast());
    }

    /** Back once shows the hint, twice within two seconds ends the app. */
    @Test
    @SuppressWarnings("removal")
    public void backTwiceEndsTheApp() {
        LoginActivity login = open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(login.getString(R.string.loginActivity_doubleExit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        SecurityManager old = System.getSecurityManager();
        // Lets every permission through except exit, which becomes a SecurityException carrying
        // the status, so System.exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so the other tests keep the usual manager even if an assertion
            // fails.
            System.setSecurityManager(old);
        }
        // The activity is finished before the exit call.
        assertTrue(login.isFinishing());
    }
}
