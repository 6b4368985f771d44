/*
 * Covers the personal-center screens: password change, feedback, messages, consumption and
 * purchase history, collections, and the more screen with logout. Each test sets up a user with
 * AppDriver.newUser or UserUtils, edits the server's store where a list needs data, starts the
 * screen and compares rows or stored records. paidOrder creates orders through the server's order
 * URL directly, then marks them paid in the store, and the history lists are expected to show
 * them.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.module.me.activity.ChangePasswordActivity;
import com.altavio.kaclientsixplus.module.me.activity.ConsumeHistoryActivity;
import com.altavio.kaclientsixplus.module.me.activity.FeedbackActivity;
import com.altavio.kaclientsixplus.module.me.activity.MoreActivity;
import com.altavio.kaclientsixplus.module.me.activity.MyCollectionActivity;
import com.altavio.kaclientsixplus.module.me.activity.MyMessageActivity;
import com.altavio.kaclientsixplus.module.me.fragment.ExpendHistoryFragment;
import com.altavio.kaclientsixplus.module.me.fragment.ItemCollectionFragment;
import com.altavio.kaclientsixplus.module.me.fragment.ProductCollectionFragment;
import com.altavio.kaclientsixplus.module.me.fragment.PurchaseHistoryFragment;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import static com.altavio.kaclientsixplus.AppDriver.click;
import static com.altavio.kaclientsixplus.AppDriver.dialogMessage;
import static com.altavio.kaclientsixplus.AppDriver.follow;
import static com.altavio.kaclientsixplus.AppDriver.server;
import static com.altavio.kaclientsixplus.AppDriver.type;
import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    private static final String COLLECTIONS = "personalCenterForAndroid/showCollectList.action";

    /** A paid order of this item made on the server as the app makes it. */
    private static void paidOrder(int user, String item) throws Exception {
        // Requests an order with shop 13622, coupon 0, quantity 1 and order_type 0 for the given
        // item and user. The reply's JSON field orderno names the order in the store.
        String url = server().url() + "mustlogin/toOrderDetailActionAnd.action?shopid=13622&couponId=0&num=1&order_type=0&id=" + item + "&userid=" + user;
        // try-with-resources closes the reader even if the JSON parse or lookup throws.
        try (Reader in = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            server().store.order(new JsonParser().parse(in).getAsJsonObject().get("orderno").getAsString()).addProperty("orderstate", 1);
        }
    }

    /** The list on this page of a tab screen, loaded with this many rows. */
    @Test
    public void changeThePasswordAfterTheChecksThenLogInWithTheNewOne() {
        int user = AppDriver.newUser();
        String phone = UserUtils.getTelephone();
        Activity change = AppDriver.start(ChangePasswordActivity.class);
        int[] fields = {R.id.et_primaryPassword, R.id.et_newPassword, R.id.et_confirmPassword};
        // Each row is primary, new and confirm password, then the expected message: blanks in
        // field order, an emoji input, old and new the same, and a confirm that differs by one
        // digit.
        AppDriver.checks(change, R.id.tv_submit, fields, new String[][]{
                {"", "654321", "654321", change.getString(R.string.primary_password_remains_blank)},
                {"12\uD83D\uDE003456", "654321", "654321", change.getString(R.string.input_has_emoji)},
                {"123456", "", "654321", change.getString(R.string.new_password_remains_blank)},
                {"123456", "654321", "", change.getString(R.string.confirm_password_remains_blank)},
                {"123456", "123456", "123456", change.getString(R.string.primary_new_are_the_same)},
                {"123456", "654321", "654320", change.getString(R.string.new_confirm_not_same)},
        });
        // These values pass every local check, so the server itself answers 原密码错误. Correcting only
        // the primary password to 123456 lets the change through, so newUser's password is
        // expected to be 123456.
        type(change, R.id.et_primaryPassword, "000000");
        type(change, R.id.et_newPassword, "654321");
        type(change, R.id.et_confirmPassword, "654321");
        click(change, R.id.tv_submit);
        waitFor(() -> "原密码错误".equals(dialogMessage()));
        AppDriver.clickDialog(R.id.btn_neg);
        type(change, R.id.et_primaryPassword, "123456");
        click(change, R.id.tv_submit);
        waitFor(change::isFinishing);
        // The store now holds the new password, and logging in with it afterwards must give the
        // same user id.
        assertEquals("654321", server().store.userById(user).get("upass").getAsString());

        UserUtils.removeUser();
        // Opened with isFromStart false, unlike the splash route used in LoginTest.
        Activity login = AppDriver.start(new Intent(change, LoginActivity.class).putExtra("isFromStart", false));
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, "654321");
        click(login, R.id.tv_action);
        waitFor(login::isFinishing);
        assertEquals(user, UserUtils.getUserId());
    }

    @Test
    public void feedbackIsCheckedThenSent() {
        int user = AppDriver.newUser();
        Activity feedback = AppDriver.start(FeedbackActivity.class);
        int[] fields = {R.id.et_suggestion, R.id.et_contact};
        AppDriver.checks(feedback, R.id.tv_submit, fields, new String[][]{
                {"", "13900001111", feedback.getString(R.string.suggestion_remains_blank)},
                {"好\uD83D\uDE00", "13900001111", feedback.getString(R.string.input_has_emoji)},
                {"希望延长营业时间", "", feedback.getString(R.string.contact_remains_blank)},
                {"希望延长营业时间", "abc", feedback.getString(R.string.error_contact_style)},
        });
        // Only the contact is retyped. The suggestion left by the last check row stays in its
        // field and is what the server stores as content.
        type(feedback, R.id.et_contact, "me@example.com");
        click(feedback, R.id.tv_submit);
        waitFor(feedback::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        com.google.gson.JsonObject sent = server().store.feedback.get(server().store.feedback.size() - 1);
        assertEquals(user, sent.get("userid").getAsInt());
        assertEquals("希望延长营业时间", sent.get("content").getAsString());
    }

    @Test
    public void messagesConsumptionAndPurchasesListTheUsersOwn() throws Exception {
        UserUtils.removeUser();
        // Writes user id 1 as the logged-in user without a login. That user's two messages are
        // expected, and the second row is compared.
        UserUtils.write2Database("13800138000", 1, "");
        Activity messages = AppDriver.start(MyMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.lv_messageList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("会员升级\n您已升级为金卡会员\n2026-12-05 09:30\n", AppDriver.rowTexts(list, 1));
        AppDriver.failingServer(messages, list, "personalCenterForAndroid/showMessageList.action");

        int user = AppDriver.newUser();
        paidOrder(user, "301");
        paidOrder(user, "601");
        Activity history = AppDriver.start(ConsumeHistoryActivity.class);
        // Row 0 is 美颜组合 at ￥388.0 and row 1 is 深层补水护理 at ￥198.0, the reverse of the order
        // paidOrder made them. The card list that follows holds only the combo.
        ListView expend = AppDriver.page(history, 0, R.id.lv_expendHistoryList, 2);
        assertTrue(AppDriver.rowTexts(expend, 0).startsWith("美颜组合\n￥388.0\n"));
        assertTrue(AppDriver.rowTexts(expend, 1).startsWith("深层补水护理\n￥198.0\n"));
        AppDriver.failingRefresh(AppDriver.fragment(history, ExpendHistoryFragment.class), expend, "mustlogin/giveConsumeListAnd.action");
        ListView cards = AppDriver.page(history, 1, R.id.lv_purchaseHistoryList, 1);
        assertTrue(AppDriver.rowTexts(cards, 0).startsWith("美颜组合\n"));
        AppDriver.failingRefresh(AppDriver.fragment(history, PurchaseHistoryFragment.class), cards, "mustlogin/giveCusCardListAnd.action");
    }

    @Test
    public void aCollectedProductOpensAndUncollectingThereEmptiesTheList() {
        int user = AppDriver.newUser();
        // One product, 401, and one item, 301, are collected, so each tab loads one row.
        // emptiedAfterLoadMore is given the removal of that id from the store and the tab's empty
        // image.
        server().store.collections(user).add("401");
        server().store.collections(user).add("301");
        Activity collection = AppDriver.start(MyCollectionActivity.class);
        ListView items = AppDriver.page(collection, 1, R.id.lv_itemCollectionList, 1);
        assertEquals("深层补水护理\n￥198\n", AppDriver.rowTexts(items, 0));
        Fragment itemTab = AppDriver.fragment(collection, ItemCollectionFragment.class);
        AppDriver.failingServer(itemTab, items, COLLECTIONS);
        AppDriver.emptiedAfterLoadMore(itemTab, items, itemTab.getView().findViewById(R.id.iv_emptyView),
                () -> server().store.collections(user).remove("301"));
        ListView products = AppDriver.page(collection, 0, R.id.lv_productCollectionList, 1);
        Fragment productTab = AppDriver.fragment(collection, ProductCollectionFragment.class);
        AppDriver.failingServer(productTab, products, COLLECTIONS);
        AppDriver.emptiedAfterLoadMore(productTab, products, productTab.getView().findViewById(R.id.iv_emptyView),
                () -> server().store.collections(user).remove("401"));
        // Re-adding 401 and refreshing brings the product row back so it can be opened.
        // Uncollecting on the product screen and returning should leave the tab empty with its
        // empty image shown.
        server().store.collections(user).add("401");
        AppDriver.refresh(collection, ProductCollectionFragment.class);
        waitFor(() -> products.getAdapter().getCount() == 1);
        products.getAdapter().getView(0, null, products).performClick();
        Activity product = follow(collection);
        // A row from the product collection opens its screen with isProduct true.
        assertTrue(product.getIntent().getBooleanExtra("isProduct", false));
        waitFor(() -> "玻尿酸精华液".equals(((android.widget.TextView) product.findViewById(R.id.tv_title)).getText().toString()));
        click(product, R.id.iv_like);
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.returnTo(collection);
        ListView reloaded = AppDriver.page(collection, 0, R.id.lv_productCollectionList, 0);
        View empty = ((View) reloaded.getParent().getParent()).findViewById(R.id.iv_emptyView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, reloaded.getAdapter().getCount());
    }

    @Test
    public void moreOpensThePasswordAndFeedbackScreensAndLogsOut() {
        AppDriver.newUser();
        Activity more = AppDriver.start(MoreActivity.class);
        click(more, R.id.tv_changePassword);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        click(more, R.id.tv_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the stored user and finishes the more screen. follow then yields a screen
        // whose texts include 首页.
        click(more, R.id.tv_logout);
        assertFalse(UserUtils.isLoggedIn());
        assertTrue(more.isFinishing());
        Activity home = follow(more);
        assertTrue(AppDriver.texts(home).contains("首页"));
    }
}
