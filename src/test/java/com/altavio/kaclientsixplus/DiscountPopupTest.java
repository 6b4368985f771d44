/*
 * The coupon popup shown during checkout is tested. It filters the user's coupons by price, shows
 * a member tip and reports the choice through its confirm listener. The open helper records the
 * listener's three arguments in picked, so each test asserts on what confirm sent. JUnit creates a
 * new instance for each test, so picked starts with nulls every time.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.widget.DiscountPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DiscountPopupTest {

    /**
     * Holds coupon type, money and id from the last confirm, in that order.
     */
    private final String[] picked = new String[3];

    private DiscountPopupWindow open(Activity host, String price, int preselected) {
        // The second argument is passed as "1" and the price as a String; preselected is the
        // coupon id to show checked.
        DiscountPopupWindow popup = new DiscountPopupWindow(host, "1", price, preselected);
        popup.setOnOKClickListener(new DiscountPopupWindow.OnOKClickListener() {
            @Override
            public void onClickConfirm(String couponType, String couponMoney, String couponId) {
                picked[0] = couponType;
                picked[1] = couponMoney;
                picked[2] = couponId;
            }
        });
        return popup;
    }

    @Test
    public void aMemberSeesTheCouponsThatFitThePriceWithTheChosenOneChecked() {
        // Coupons are given to user 1, and that user is then written in as the logged-in user, so
        // the popup loads them.
        AppDriver.server().store.take(1, AppDriver.server().store.coupon("101"));
        AppDriver.server().store.take(1, AppDriver.server().store.coupon("103"));
        UserUtils.removeUser();
        UserUtils.write2Database("13800138000", 1, "");
        Activity host = AppDriver.start(HomeActivity.class);
        DiscountPopupWindow popup = open(host, "80.0", 103);
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_coupon);
        // Of the two held coupons, only 103 is listed at price 80.0; coupon 101 needs 100 spent,
        // as its row in CouponTest shows.
        waitFor(() -> list.getAdapter().getCount() == 1);

        assertEquals("￥\n10\n无门槛即可使用\n有效期至：2027-03-31\n", AppDriver.rowTexts(list, 0));
        TextView tips = (TextView) popup.getContentView().findViewById(R.id.tv_userTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("您是金卡用户，不选择优惠券即可享受全场无限9.0折", tips.getText().toString());
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        // Confirming with 103 preselected reports type 0, money 10 and id 103.
        assertEquals("0,10,103", String.join(",", picked));
    }

    @Test
    public void withNoRoleAndNoCouponsTheTipHidesAndNothingIsPicked() {
        AppDriver.newUser();
        Activity host = AppDriver.start(HomeActivity.class);
        DiscountPopupWindow popup = open(host, "128.0", 0);
        // A new user holds no coupons, so the popup shows its empty view.
        waitFor(() -> popup.getContentView().findViewById(R.id.iv_emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.tv_userTips).getVisibility());
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        // String.join would print null for unset entries, so ",," proves confirm passed three
        // empty strings when nothing was chosen.
        assertEquals(",,", String.join(",", picked));
    }
}
