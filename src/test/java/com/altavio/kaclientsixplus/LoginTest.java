/*
 * Exercises login, registration and password reset starting from the splash screen against the
 * test server. @Before clears the stored user, and each screen is reached by tapping a splash
 * button after the splash delay. The shared submit helper fills the account form and waits for the
 * screen to finish or a dialog to appear. Verification codes are read back from the server's store
 * by purpose and phone rather than guessed.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.module.login.activity.RegisterActivity;
import com.altavio.kaclientsixplus.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.kaclientsixplus.AppDriver.click;
import static com.altavio.kaclientsixplus.AppDriver.dialogMessage;
import static com.altavio.kaclientsixplus.AppDriver.type;
import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void logOut() {
        UserUtils.removeUser();
    }

    /** Splash → the given button, after the splash delay. */
    private static Activity fromSplash(int button) {
        // The splash buttons are tapped only after idle(1500), and follow returns the activity
        // that the tap started.
        Activity splash = AppDriver.launch();
        AppDriver.idle(1500);
        click(splash, button);
        return AppDriver.follow(splash);
    }

    private static void submit(final Activity activity, String phone, String password) {
        type(activity, R.id.et_account, phone);
        type(activity, R.id.et_password, password);
        click(activity, R.id.tv_action);
        // Waits for either outcome, a finished screen on success or a dialog on failure, so the
        // same helper serves both kinds of test.
        waitFor(() -> activity.isFinishing() || dialogMessage() != null);
    }

    /** Asks for a code and returns it as the server made it. */
    private static String requestCode(final Activity activity, String purpose, String phone) {
        type(activity, R.id.et_account, phone);
        click(activity, R.id.tv_verify);
        // The code request answers with a dialog, closed with btn_neg. The code is then read from
        // the store for this purpose and phone so the caller can type it.
        waitFor(() -> dialogMessage() != null);
        AppDriver.clickDialog(R.id.btn_neg);
        return AppDriver.server().store.code(purpose, phone);
    }

    @Test
    public void logInFromTheSplashStoresTheUserAndOpensHome() {
        Activity login = fromSplash(R.id.tv_login);
        submit(login, "13800138000", "123456");

        assertTrue(login.isFinishing());
        assertTrue(AppDriver.follow(login) instanceof HomeActivity);
        // The stored id 1 and phone come from the server's existing account for that number.
        assertEquals(1, UserUtils.getUserId());
        assertEquals("13800138000", UserUtils.getTelephone());
    }

    @Test
    public void aWrongPasswordOrUnknownPhoneShowsTheServerMessage() {
        Activity login = fromSplash(R.id.tv_login);
        submit(login, "13800138000", "wrong");
        assertEquals("密码错误", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);

        submit(login, "13911112222", "123456");
        assertEquals("该手机号未注册", dialogMessage());
        assertFalse(UserUtils.isLoggedIn());
    }

    @Test
    public void theLoginChecksStopAtTheFirstFault() {
        Activity login = fromSplash(R.id.tv_login);
        // Each row is account, password and expected message. Each row has exactly one fault, with
        // every field before it valid, and the screen must still be open after all rows.
        String[][] cases = {
                {"", "123456", login.getString(R.string.account_remains_blank)},
                {"12345", "123456", login.getString(R.string.account_contains_error)},
                {"13800138000", "", login.getString(R.string.password_remains_blank)},
                {"13800138000", "ab\uD83D\uDE00", login.getString(R.string.input_has_emoji)},
        };
        AppDriver.checks(login, R.id.tv_action, new int[]{R.id.et_account, R.id.et_password}, cases);
        assertFalse(login.isFinishing());
    }

    @Test
    public void theShopTabShowsTheHotlineAndDialsIt() {
        Activity login = fromSplash(R.id.tv_login);
        type(login, R.id.et_account, "13800138000");
        // Switching to the shop tab hides the user block, shows the shop block and clears the
        // account typed before.
        click(login, R.id.rb_shop);
        assertEquals(View.GONE, login.findViewById(R.id.rl_userLoginBlock).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_shopLoginBlock).getVisibility());
        assertEquals("", ((TextView) login.findViewById(R.id.et_account)).getText().toString());

        click(login, R.id.ll_shopLoginBlock);
        assertEquals("400-000-0000", dialogMessage());
        AppDriver.clickDialog(R.id.btn_pos);
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void registerWithTheServersCodeThenLogIn() {
        Activity register = fromSplash(R.id.tv_register);
        assertTrue(register instanceof RegisterActivity);
        TextView verify = (TextView) register.findViewById(R.id.tv_verify);
        String code = requestCode(register, "register", "13922223333");
        // After a request the verify button is disabled and counts down, reading 剩余…. After 60000
        // ms it is enabled again and shows 获取验证码.
        assertFalse(verify.isEnabled());
        assertTrue(verify.getText().toString().startsWith("剩余"));
        AppDriver.idle(60000);
        assertTrue(verify.isEnabled());
        assertEquals("获取验证码", verify.getText().toString());

        type(register, R.id.et_code, code);
        submit(register, "13922223333", "pass01");
        assertTrue(register.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new account in a fresh LoginActivity shows the registration stored
        // it on the server.
        Activity login = AppDriver.start(new Intent(register, LoginActivity.class));
        submit(login, "13922223333", "pass01");
        assertTrue(login.isFinishing());
        assertTrue(UserUtils.isLoggedIn());
    }

    @Test
    public void registerRefusesAnEmptyOrWrongCode() {
        Activity register = fromSplash(R.id.tv_register);
        type(register, R.id.et_account, "13933334444");
        type(register, R.id.et_password, "pass01");
        click(register, R.id.tv_action);
        assertEquals(register.getString(R.string.code_remains_blank), dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);

        String code = requestCode(register, "register", "13933334444");
        // Picks a code sure to differ from the server's: 111111 if the real code is 000000,
        // otherwise 000000.
        type(register, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        submit(register, "13933334444", "pass01");
        assertEquals("验证码错误", dialogMessage());
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetThePasswordFromTheLoginScreen() {
        // Seeds an account with the old password, so the reset can be confirmed by that password
        // failing afterwards.
        AppDriver.server().store.addUser("13944445555", "old123", 608);
        Activity login = fromSplash(R.id.tv_login);
        click(login, R.id.tv_retrieve);
        Activity reset = AppDriver.follow(login);
        assertEquals("找回密码", ((TextView) reset.findViewById(R.id.tv_content)).getText().toString());

        type(reset, R.id.et_account, "13944445555");
        click(reset, R.id.tv_verify);
        waitFor(() -> dialogMessage() != null);
        assertEquals("验证码发送成功", dialogMessage());
        type(reset, R.id.et_code, AppDriver.server().store.code("reset", "13944445555"));
        submit(reset, "13944445555", "new456");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // Back on the login screen, which is still open, the old password now gives 密码错误 and the
        // new one logs in.
        submit(login, "13944445555", "old123");
        assertEquals("密码错误", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        submit(login, "13944445555", "new456");
        assertTrue(login.isFinishing());
    }
}
