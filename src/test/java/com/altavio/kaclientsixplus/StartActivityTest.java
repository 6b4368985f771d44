/*
 * Robolectric tests of the splash screen: logged out, it waits before offering login and can be
 * skipped; with a stored user, it goes straight to HomeActivity without showing login. The @Before
 * step removes any stored user, so each test starts logged out unless it writes a user itself.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.view.View;

import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.module.login.activity.StartActivity;
import com.altavio.kaclientsixplus.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void logOut() {
        UserUtils.removeUser();
    }

    @Test
    public void withNobodyLoggedInTheSplashOffersLoginAndSkipOpensHome() {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof StartActivity);
        View loginModule = splash.findViewById(R.id.rl_loginModule);
        // The login block starts hidden and appears only after 1500 ms of idle time.
        assertEquals(View.INVISIBLE, loginModule.getVisibility());

        AppDriver.idle(1500);
        assertEquals(View.VISIBLE, loginModule.getVisibility());

        AppDriver.click(splash, R.id.tv_skip);
        Activity home = AppDriver.follow(splash);
        assertTrue(home instanceof HomeActivity);
        assertTrue(splash.isFinishing());

        // The 大神 tab reads the user id: logged out, it asks for the login first.
        assertEquals(null, home.findViewById(R.id.lv_masterList));
        AppDriver.tab(home, "大神");
        assertTrue(AppDriver.follow(home) instanceof LoginActivity);
        // Storing a user with id 1 while LoginActivity is open stands in for a login, so the 大神
        // tab can load its list on return.
        UserUtils.write2Database("13800138000", 1, "");
        AppDriver.returnTo(home);
        assertTrue(home.findViewById(R.id.lv_masterList).isShown());
    }

    @Test
    public void aStoredUserGoesStraightHome() {
        // A user with id 7 is stored before launch, so after the delay the splash opens home and
        // never shows the login block.
        UserUtils.write2Database("13800138000", 7, "");
        Activity splash = AppDriver.launch();

        AppDriver.idle(1500);
        assertTrue(AppDriver.follow(splash) instanceof HomeActivity);
        assertTrue(splash.isFinishing());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.rl_loginModule).getVisibility());
    }
}
