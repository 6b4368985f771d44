package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The 大神 tab, loaded, and the order screen its first master's 预约 opens. */
    private static Activity bookFirstMaster() {
        Activity home = AppDriver.start(HomeActivity.class);
        ListView masters = (ListView) home.findViewById(R.id.lv_masterList);
        waitFor(() -> masters.getAdapter().getCount() == 2);
        masters.getAdapter().getView(0, null, masters).findViewById(R.id.tv_order).performClick();
        Activity order = follow(home);
        waitFor(() -> "示例门店".equals(text(order, R.id.tv_shopName)));
        return order;
    }

    /** Picks the shop item at this row in PickItemActivity. */
    private static void pickItem(Activity order, int row) {
        click(order, R.id.tv_item);
        Activity pick = follow(order);
        ListView items = (ListView) pick.findViewById(R.id.lv_itemList);
        waitFor(() -> items.getAdapter().getCount() == 2);
        items.performItemClick(null, row, row);
        click(pick, R.id.tv_choose);
        assertTrue(pick.isFinishing());
        AppDriver.deliverResult(order, pick);
    }

    @Test
    public void theMasterTabListsTheShopsMastersCountsAThumbUpAndOpensBooking() {
        AppDriver.newUser();
        Activity home = AppDriver.start(HomeActivity.class);
        ListView masters = (ListView) home.findViewById(R.id.lv_masterList);
        waitFor(() -> masters.getAdapter().getCount() == 2);
        View row = masters.getAdapter().getView(0, null, masters);
        assertEquals("李美\n资深美容师\n服务次数  128\n36\n预约\n", AppDriver.rowTexts(masters, 0));
        row.findViewById(R.id.cb_thumbUp).performClick();
        assertEquals("37", ((TextView) row.findViewById(R.id.cb_thumbUp)).getText().toString());
        row.findViewById(R.id.cb_thumbUp).performClick();
        assertEquals("36", ((TextView) row.findViewById(R.id.cb_thumbUp)).getText().toString());

        row.findViewById(R.id.tv_order).performClick();
        Activity order = follow(home);
        assertEquals("李美", text(order, R.id.tv_name));
        assertEquals("服务次数: 128", text(order, R.id.tv_times));
        waitFor(() -> "示例门店".equals(text(order, R.id.tv_shopName)));
    }

    @Test
    public void aMemberBooksAnItemWithACouponPaysAndIsGivenTheOrdersCoupons() {
        int user = AppDriver.newUser();
        server().store.userById(user).addProperty("role", "1");
        server().store.take(user, server().store.coupon("101"));
        Activity order = bookFirstMaster();
        pickItem(order, 0);
        assertEquals("深层补水护理", text(order, R.id.tv_resultTitle));
        waitFor(() -> order.findViewById(R.id.tv_levelTips).getVisibility() == View.VISIBLE);
        assertEquals("您是金卡用户，不选择优惠券即可享受全场无限9.0折", text(order, R.id.tv_levelTips));
        assertEquals("￥178.2", text(order, R.id.tv_total));

        click(order, R.id.tv_coupon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView coupons = (ListView) popup.getContentView().findViewById(R.id.lv_coupon);
        waitFor(() -> coupons.getAdapter().getCount() == 1);
        coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.iv_checkbox).performClick();
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("省20元", text(order, R.id.tv_coupon));
        assertEquals("￥178.0", text(order, R.id.tv_total));

        type(order, R.id.et_customer, "张三");
        click(order, R.id.tv_date);
        AppDriver.pick(2022, 1, 1);
        click(order, R.id.tv_time);
        AppDriver.pick(10, 5);
        assertEquals("2022-01-01", text(order, R.id.tv_date));
        assertEquals("10:05", text(order, R.id.tv_time));
        click(order, R.id.tv_order);
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        AppDriver.answerPayment(order, true);
        assertEquals("支付成功", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        assertTrue(order.isFinishing());

        Activity details = follow(order);
        waitFor(() -> text(details, R.id.tv_orderStatus).endsWith("已支付"));
        String shown = AppDriver.texts(details);
        for (String line : new String[]{"预约人: 张三", "预约时间: 2022-01-01 10:05", "预约地址: 示例省示例市示例区示例路1号",
                "深层补水护理", "￥198.0", "- ￥20.0", "合计: ￥178.0"}) {
            assertTrue(line + " in " + shown, shown.contains(line + "\n"));
        }
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_discount) != null);
        assertEquals("获得1张优惠券", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_discount)).getText().toString());
        JsonObject stored = server().store.order(text(details, R.id.tv_orderNo).substring("订单编号: ".length()));
        assertEquals("11", stored.get("cempid").getAsString());
        assertEquals(1, server().store.heldCoupons(user).size());
    }
}
