/*
 * End-to-end booking and purchase flows are driven through the real screens under Robolectric,
 * against the in-process server whose store each test seeds and then inspects. Each test registers
 * a user with AppDriver.newUser, starts a screen, and clicks through it. Between screens, follow,
 * deliverResult and returnTo pass control and results the way a user's back-and-forth would.
 * Prices are checked as the screen shows them and again on the order details screen, and the
 * stored order is read back from server().store to confirm what was sent. The helpers reuse the
 * same path from the master tab to the order screen, so the tests share one seeded shop and master
 * list.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.module.master.fragment.MasterFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.kaclientsixplus.AppDriver.click;
import static com.altavio.kaclientsixplus.AppDriver.dialogMessage;
import static com.altavio.kaclientsixplus.AppDriver.follow;
import static com.altavio.kaclientsixplus.AppDriver.server;
import static com.altavio.kaclientsixplus.AppDriver.type;
import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Reads a TextView's current text as a plain String; the cast throws if the id names a view
     * that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The 大神 tab, loaded, and the order screen its first master's 预约 opens. */
    private static Activity bookFirstMaster() {
        // There is no newUser call here, so the caller must register the user and seed coupons or
        // roles first; the helper only navigates.
        Activity home = AppDriver.start(HomeActivity.class);
        AppDriver.tab(home, "大神");
        ListView masters = (ListView) home.findViewById(R.id.lv_masterList);
        // The list is filled asynchronously from the server, so the row view is built only once
        // both seeded masters have arrived.
        waitFor(() -> masters.getAdapter().getCount() == 2);
        // Row 0 is built through the adapter and its 预约 button is clicked, instead of using
        // performItemClick, because the button carries its own listener.
        masters.getAdapter().getView(0, null, masters).findViewById(R.id.tv_order).performClick();
        Activity order = follow(home);
        // The shop name arrives by a separate request, so waiting on it makes sure the screen has
        // finished loading before the caller reads prices.
        waitFor(() -> "示例门店".equals(text(order, R.id.tv_shopName)));
        return order;
    }

    /** Picks the shop item at this row in PickItemActivity. */
    private static void pickItem(Activity order, int row) {
        // Opens the item picker from the order screen. follow then hands back the screen that the
        // click started.
        click(order, R.id.tv_item);
        Activity pick = follow(order);
        ListView items = (ListView) pick.findViewById(R.id.lv_itemList);
        // The picker lists four seeded items; rows beyond the wait would not exist yet.
        waitFor(() -> items.getAdapter().getCount() == 4);
        // failingServer is run against the loaded list before any row is picked, so its check
        // happens on the picker's real list.
        AppDriver.failingServer(pick, items, "managetoios/giveItemShopManagerAction.action");
        items.performItemClick(null, row, row);
        click(pick, R.id.tv_choose);
        // Choosing must finish the picker, and deliverResult then feeds its result back to the
        // order screen, which is how the picked item's title and price reach it.
        assertTrue(pick.isFinishing());
        AppDriver.deliverResult(order, pick);
    }

    /** Opens the coupon popup of screen and confirms its only coupon. */
    private static void chooseTheCoupon(Activity screen) {
        click(screen, R.id.tv_coupon);
        // The coupon popup is not an activity, so it is found as the latest PopupWindow the
        // application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView coupons = (ListView) popup.getContentView().findViewById(R.id.lv_coupon);
        // Callers seed exactly one held coupon that fits the price, so the list is expected to
        // hold one row.
        waitFor(() -> coupons.getAdapter().getCount() == 1);
        // The checkbox on row 0 is clicked, then confirm; confirming without checking would leave
        // the order unchanged.
        coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.iv_checkbox).performClick();
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void theMasterTabListsTheShopsMastersCountsAThumbUpAndOpensBooking() {
        AppDriver.newUser();
        Activity home = AppDriver.start(HomeActivity.class);
        AppDriver.tab(home, "大神");
        ListView masters = (ListView) home.findViewById(R.id.lv_masterList);
        waitFor(() -> masters.getAdapter().getCount() == 2);
        View row = masters.getAdapter().getView(0, null, masters);
        // The seed object is the one the server updates, so reading thumbup from it both gives the
        // starting count and later shows whether the click reached the server.
        JsonObject master = AppDriver.server().store.seed.getAsJsonArray("masters").get(0).getAsJsonObject();
        int thumbs = master.get("thumbup").getAsInt();
        // rowTexts joins the row's texts with newlines, in order: name, title, service count,
        // thumbs-up count and the 预约 label.
        assertEquals("李美\n资深美容师\n服务次数  128\n" + thumbs + "\n预约\n", AppDriver.rowTexts(masters, 0));
        row.findViewById(R.id.cb_thumbUp).performClick();
        assertEquals("" + (thumbs + 1), ((TextView) row.findViewById(R.id.cb_thumbUp)).getText().toString());
        waitFor(() -> master.get("thumbup").getAsInt() == thumbs + 1);
        row.findViewById(R.id.cb_thumbUp).performClick();
        // A second click puts the shown count back to its starting value.
        assertEquals("" + thumbs, ((TextView) row.findViewById(R.id.cb_thumbUp)).getText().toString());
        AppDriver.refresh(home, MasterFragment.class);
        // After the refresh, the row is expected to show thumbs + 1, the value the store holds,
        // rather than the count the second click left on screen.
        waitFor(() -> masters.getAdapter().getCount() == 2 && AppDriver.rowTexts(masters, 0).contains("\n" + (thumbs + 1) + "\n"));
        // Runs the failing-server check on the master fragment's list with the master list action,
        // after the happy path has been checked.
        AppDriver.failingServer(AppDriver.fragment(home, MasterFragment.class), masters, "managetoios/giveCEmployeeListAnd.action");

        row.findViewById(R.id.tv_order).performClick();
        Activity order = follow(home);
        assertEquals("李美", text(order, R.id.tv_name));
        // The order screen formats the count as 服务次数: 128 with a colon, unlike the list row's two
        // spaces.
        assertEquals("服务次数: 128", text(order, R.id.tv_times));
        waitFor(() -> "示例门店".equals(text(order, R.id.tv_shopName)));
    }

    @Test
    public void aMemberBooksAnItemWithACouponPaysAndIsGivenTheOrdersCoupons() {
        int user = AppDriver.newUser();
        // Role "1" makes this user a gold-card member, so the order screen shows the 9.0-discount
        // tip; coupon 101 is the single held coupon chooseTheCoupon expects.
        server().store.userById(user).addProperty("role", "1");
        server().store.take(user, server().store.coupon("101"));
        Activity order = bookFirstMaster();
        pickItem(order, 0);
        assertEquals("深层补水护理", text(order, R.id.tv_resultTitle));
        waitFor(() -> order.findViewById(R.id.tv_levelTips).getVisibility() == View.VISIBLE);
        assertEquals("您是金卡用户，不选择优惠券即可享受全场无限9.0折", text(order, R.id.tv_levelTips));
        // Item row 0 costs 198.0, and gold-card pricing with no coupon gives 198.0 × 0.9 = 178.2.
        assertEquals("￥178.2", text(order, R.id.tv_total));

        chooseTheCoupon(order);
        assertEquals("省20元", text(order, R.id.tv_coupon));
        // Choosing the 20-off coupon replaces the member discount rather than stacking with it:
        // 198.0 − 20 = 178.0.
        assertEquals("￥178.0", text(order, R.id.tv_total));

        type(order, R.id.et_customer, "张三");
        click(order, R.id.tv_date);
        // Booking for January 1 of next year keeps the chosen date in the future whenever the test
        // runs.
        int nextYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        AppDriver.pick(nextYear, 1, 1);
        click(order, R.id.tv_time);
        AppDriver.pick(10, 5);
        assertEquals(nextYear + "-01-01", text(order, R.id.tv_date));
        assertEquals("10:05", text(order, R.id.tv_time));
        click(order, R.id.tv_order);
        // Submitting starts the payment request activity; the wait ensures it has been launched
        // before answerPayment replies to it.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        AppDriver.answerPayment(order, true);
        assertEquals("支付成功", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        // Dismissing the success dialog finishes the order screen and opens the order details
        // screen, which follow picks up.
        assertTrue(order.isFinishing());

        Activity details = follow(order);
        waitFor(() -> text(details, R.id.tv_orderStatus).endsWith("已支付"));
        String shown = AppDriver.texts(details);
        // Each expected line must end with a newline in the joined texts, so a longer value that
        // merely starts with the expected text does not match.
        for (String line : new String[]{"预约人: 张三", "预约时间: " + nextYear + "-01-01 10:05", "预约地址: 示例省示例市示例区示例路1号",
                "深层补水护理", "￥198.0", "- ￥20.0", "合计: ￥178.0"}) {
            assertTrue(line + " in " + shown, shown.contains(line + "\n"));
        }
        // After a paid order the details screen shows a coupon dialog; its count comes from the
        // server's reply for this order.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_discount) != null);
        assertEquals("获得1张优惠券", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_discount)).getText().toString());
        // The order number is read from the screen by stripping its label, then used to look the
        // order up in the store.
        JsonObject stored = server().store.order(text(details, R.id.tv_orderNo).substring("订单编号: ".length()));
        // Master 0's employee id is expected on the stored order, and one held coupon remains once
        // 101 is spent and the order's coupons are given.
        assertEquals("11", stored.get("cempid").getAsString());
        assertEquals(1, server().store.heldCoupons(user).size());
    }

    @Test
    public void theBookingChecksEachFieldThenUnpaidAsksAgainAndTheDetailsPay() {
        int user = AppDriver.newUser();
        server().store.take(user, server().store.coupon("101"));
        Activity order = bookFirstMaster();
        // Submitting with nothing picked must stop at the first check, the item.
        click(order, R.id.tv_order);
        assertEquals(order.getString(R.string.item_remains_blank), dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        click(order, R.id.tv_item);
        Activity pick = follow(order);
        ListView items = (ListView) pick.findViewById(R.id.lv_itemList);
        waitFor(() -> items.getAdapter().getCount() == 4);
        // Row 3 is selected and then the list is refreshed through the activity's own
        // OnRefreshListener; asked checks that the item-list action is requested.
        items.performItemClick(null, 3, 3);
        AppDriver.asked("managetoios/giveItemShopManagerAction.action", true, ((SwipeRefreshLayout.OnRefreshListener) pick)::onRefresh);
        click(pick, R.id.tv_choose);
        assertTrue(pick.isFinishing());
        // Choosing after the refresh finishes the picker but only toasts the blank-item message,
        // so the refresh is expected to drop the earlier selection.
        assertEquals(pick.getString(R.string.item_remains_blank), ShadowToast.getTextOfLatestToast());
        pickItem(order, 0);
        chooseTheCoupon(order);
        pickItem(order, 1);
        // Picking a different item after a coupon was chosen must clear the coupon, since its fit
        // was judged against the old price.
        assertEquals("", text(order, R.id.tv_coupon));
        // Each case gives customer, date and time values and the dialog message expected when
        // ordering with them. The order follows the screen's checks: customer, emoji, date, then
        // time.
        String[][] cases = {
                {"", "2022-01-01", "", order.getString(R.string.customer_remains_blank)},
                {"王\uD83D\uDE00", "2022-01-01", "", order.getString(R.string.input_has_emoji)},
                {"王五", "", "", order.getString(R.string.date_remains_blank)},
                {"王五", "2022-01-01", "", order.getString(R.string.time_remains_blank)},
        };
        AppDriver.checks(order, R.id.tv_order, new int[]{R.id.et_customer, R.id.tv_date, R.id.tv_time}, cases);
        // Only the time is typed here, so the submit relies on the customer and date left in the
        // fields by the last case.
        type(order, R.id.tv_time, "09:30");
        click(order, R.id.tv_order);
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        AppDriver.answerPayment(order, false);
        assertEquals("支付失败，请重新支付", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);

        // The payment request's prepayId, with its first two characters dropped, is taken as the
        // order number; this reopens the unpaid order directly.
        String orderNo = ((com.tencent.mm.sdk.modelpay.PayReq) com.tencent.mm.sdk.openapi.WXAPIFactory.lastRequest()).prepayId.substring(2);
        Activity details = AppDriver.start(new android.content.Intent(order, com.altavio.kaclientsixplus.module.order.activity.OrderDetailsActivity.class).putExtra("orderNo", orderNo));
        waitFor(() -> text(details, R.id.tv_orderStatus).endsWith("待支付"));
        // Item row 1 costs 98.0 with no coupon, so the total equals the price, and the discount
        // row is hidden.
        assertTrue(AppDriver.texts(details).contains("面部清洁\n￥98.0\n合计: ￥98.0\n"));
        assertEquals(View.GONE, details.findViewById(R.id.ll_discountLayout).getVisibility());
        click(details, R.id.tv_pay);
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        AppDriver.answerPayment(details, false);
        assertEquals("支付失败", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        click(details, R.id.tv_pay);
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        AppDriver.answerPayment(details, true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A successful payment from details updates the status in place and hides the pay
        // controls, instead of opening a new screen.
        assertTrue(text(details, R.id.tv_orderStatus).endsWith("已支付"));
        assertEquals(View.GONE, details.findViewById(R.id.ll_payLayout).getVisibility());
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_discount) != null);
        // orderstate 1 in the store is the paid state that the screen shows as 已支付.
        assertEquals(1, server().store.order(orderNo).get("orderstate").getAsInt());
    }

    @Test
    public void aServiceIsBookedWithThePickedMasterAndTodayByDefault() {
        AppDriver.newUser();
        // SubmitOrderActivity is opened straight from intent extras, the way a service page would.
        // The item and its price of 98 come in this way, so no item picker is needed.
        Activity submit = AppDriver.start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.altavio.kaclientsixplus.module.home.activity.SubmitOrderActivity.class)
                .putExtra("productId", "302").putExtra("imageUrl", "").putExtra("title", "面部清洁").putExtra("price", "98"));
        waitFor(() -> "示例门店".equals(text(submit, R.id.tv_shopName)));
        // A new user has no member role, so the level tip stays hidden and no member discount
        // applies.
        assertEquals(View.GONE, submit.findViewById(R.id.tv_levelTips).getVisibility());
        click(submit, R.id.tv_master);
        Activity pick = follow(submit);
        ListView masters = (ListView) pick.findViewById(R.id.lv_masterList);
        waitFor(() -> masters.getAdapter().getCount() == 2);
        AppDriver.failingServer(pick, masters, "managetoios/giveCEmployeeListAnd.action");
        // Master row 1's 预约 button picks that master and finishes the picker instead of opening a
        // new booking.
        masters.getAdapter().getView(1, null, masters).findViewById(R.id.tv_order).performClick();
        assertTrue(pick.isFinishing());
        AppDriver.deliverResult(submit, pick);
        assertEquals("王静", text(submit, R.id.tv_master));

        type(submit, R.id.et_customer, "赵六");
        click(submit, R.id.tv_date);
        // pick() with no arguments accepts the picker's default, which the stored yuyue_time below
        // shows to be today.
        AppDriver.pick();
        click(submit, R.id.tv_time);
        AppDriver.pick(21, 30);
        click(submit, R.id.tv_order);
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        AppDriver.answerPayment(submit, false);
        assertEquals("支付失败，请重新支付", dialogMessage());
        // Payment is refused on purpose; the order is still stored, so its fields can be checked
        // through the order number.
        String orderNo = ((com.tencent.mm.sdk.modelpay.PayReq) com.tencent.mm.sdk.openapi.WXAPIFactory.lastRequest()).prepayId.substring(2);
        JsonObject stored = server().store.order(orderNo);
        // Employee id 12 belongs to the master picked at row 1, not the default.
        assertEquals("12", stored.get("cempid").getAsString());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 21:30", stored.get("yuyue_time").getAsString());
        // Without role or coupon the total is the plain price, 98 formatted as 98.0.
        assertEquals("98.0", stored.get("totalamount").getAsString());
    }

    @Test
    public void aSkuIsPricedByItsCountAndTheCouponChosenInItsPopupThenPaid() {
        int user = AppDriver.newUser();
        // Role "0" makes this user a silver-card member, priced at 9.5 when no coupon is chosen.
        server().store.userById(user).addProperty("role", "0");
        server().store.take(user, server().store.coupon("102"));
        Activity submit = AppDriver.start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.altavio.kaclientsixplus.module.home.activity.SubmitSkuActivity.class)
                .putExtra("productId", "501").putExtra("imageUrl", "").putExtra("title", "定制焕颜护理").putExtra("price", "588.0")
                .putExtra("effect", "补水").putExtra("consume", "面膜").putExtra("count", 5));
        assertEquals("5", text(submit, R.id.tv_count));
        waitFor(() -> submit.findViewById(R.id.tv_levelTips).getVisibility() == View.VISIBLE);
        assertEquals("您是银卡用户，不选择优惠券即可享受全场无限9.5折", text(submit, R.id.tv_levelTips));
        // 588.0 × 0.95 = 558.6.
        assertEquals("￥558.6", text(submit, R.id.tv_total));
        chooseTheCoupon(submit);
        assertEquals("享8.5折优惠", text(submit, R.id.tv_coupon));
        // Coupon 102 is an 8.5 discount that replaces the member rate: 588.0 × 0.85 = 499.8.
        assertEquals("￥499.8", text(submit, R.id.tv_total));

        type(submit, R.id.et_customer, "孙七");
        // The time is typed directly into its field; only the date goes through the picker here.
        type(submit, R.id.tv_time, "15:00");
        click(submit, R.id.tv_date);
        AppDriver.pick(2030, 2, 3);
        assertEquals("2030-02-03", text(submit, R.id.tv_date));
        click(submit, R.id.tv_order);
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        AppDriver.answerPayment(submit, true);
        AppDriver.clickDialog(R.id.btn_neg);
        Activity details = follow(submit);
        waitFor(() -> text(details, R.id.tv_orderStatus).endsWith("已支付"));
        // The details list the discount as a difference: 588.0 − 499.8 = 88.2.
        assertTrue(AppDriver.texts(details), AppDriver.texts(details).contains("定制焕颜护理\n￥588.0\n优惠\n- ￥88.2\n合计: ￥499.8\n"));
    }

    @Test
    public void aProductIsBoughtInAQuantityForAnAddressAddedOnTheWay() {
        AppDriver.newUser();
        android.content.Intent buy = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.altavio.kaclientsixplus.module.home.activity.ReceiptInfoActivity.class)
                .putExtra("productId", "401").putExtra("imageUrl", "").putExtra("title", "玻尿酸精华液").putExtra("price", "128");
        Activity receipt = AppDriver.start(buy);
        click(receipt, R.id.tv_order);
        // With no address picked, ordering is refused before any count or payment check.
        assertEquals(receipt.getString(R.string.address_remains_blank), dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        click(receipt, R.id.iv_minus);
        // The count starts at 1, and minus must not go below it.
        assertEquals(receipt.getString(R.string.min_purchase_count_be_one), dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        click(receipt, R.id.iv_plus);
        assertEquals("2", text(receipt, R.id.tv_amount));
        // Two of the 128 product: 2 × 128 = 256.0.
        assertEquals("￥256.0", text(receipt, R.id.tv_total));

        click(receipt, R.id.tv_pickAddress);
        Activity pick = follow(receipt);
        // The new user has no addresses, so the picker shows its empty view and the new address is
        // added from there.
        waitFor(() -> pick.findViewById(R.id.iv_emptyView).getVisibility() == View.VISIBLE);
        click(pick, R.id.tv_submit);
        Activity edit = follow(pick);
        type(edit, R.id.et_recipient, "王五");
        type(edit, R.id.et_phone, "13855556666");
        type(edit, R.id.tv_selectArea, "北京市北京市海淀区");
        type(edit, R.id.et_particular, "学院路3号");
        click(edit, R.id.tv_submit);
        waitFor(() -> "操作成功".equals(dialogMessage()));
        AppDriver.clickDialog(R.id.btn_neg);
        // Closing the edit screen returns to the picker, which reloads and now lists the one new
        // address.
        AppDriver.returnTo(pick);
        ListView addresses = (ListView) pick.findViewById(R.id.lv_addressList);
        waitFor(() -> addresses.getAdapter().getCount() == 1);
        AppDriver.failingServer(pick, addresses, "personalCenterForAndroid/showAddressList.action");
        // Clicking the row selects that address; deliverResult carries it back to the receipt
        // screen.
        addresses.getAdapter().getView(0, null, addresses).performClick();
        AppDriver.deliverResult(receipt, pick);
        // The shown address joins the area and the street with no separator.
        assertEquals("北京市北京市海淀区学院路3号", text(receipt, R.id.tv_resultAddress));

        click(receipt, R.id.tv_order);
        waitFor(() -> shadowOf(receipt).peekNextStartedActivity() != null);
        AppDriver.answerPayment(receipt, true);
        AppDriver.clickDialog(R.id.btn_neg);
        Activity details = follow(receipt);
        waitFor(() -> text(details, R.id.tv_orderStatus).endsWith("已支付"));
        assertTrue(AppDriver.texts(details).contains("收货人: 王五\n联系电话: 13855556666\n收货地址: 北京市北京市海淀区学院路3号\n"));
        assertTrue(AppDriver.texts(details).contains("玻尿酸精华液\n￥128.0\nx2\n合计: ￥256.0\n"));

        // The same intent opened again must preload the address saved on the first purchase, shown
        // in the result layout.
        Activity again = AppDriver.start(buy);
        waitFor(() -> again.findViewById(R.id.rl_resultLayout).getVisibility() == View.VISIBLE);
        assertEquals("王五", text(again, R.id.tv_resultName));
    }
}
