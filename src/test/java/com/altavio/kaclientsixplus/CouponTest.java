/*
 * Coupon screens are tested through Robolectric against the seeded in-process server. The tests
 * cover the user's coupon list, claiming coupons in the coupon center, refusing a coupon the user
 * already holds, sharing a coupon by QR code to WeChat, and the dialog that reports coupons
 * received. Coupons are given with store.take before a screen starts, so each screen's first load
 * sees them. Lists fill asynchronously, so each check waits for the expected row count.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.kaclientsixplus.module.me.activity.CouponActivity;
import com.altavio.kaclientsixplus.module.me.activity.CouponCenterActivity;
import com.altavio.kaclientsixplus.module.me.activity.ShareCouponActivity;
import com.altavio.kaclientsixplus.widget.CouponDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.kaclientsixplus.AppDriver.click;
import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Test
    public void myCouponsShowCashAndDiscountRowsOrTheEmptyView() {
        int user = AppDriver.newUser();
        Activity empty = AppDriver.start(CouponActivity.class);
        // A new user holds no coupons, so the list shows its empty view.
        waitFor(() -> empty.findViewById(R.id.iv_emptyView).getVisibility() == View.VISIBLE);

        AppDriver.server().store.take(user, AppDriver.server().store.coupon("101"));
        AppDriver.server().store.take(user, AppDriver.server().store.coupon("102"));
        // A fresh activity is started instead of refreshing the first, so its first load sees the
        // two coupons just taken.
        Activity coupons = AppDriver.start(CouponActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.lv_couponList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 is a cash coupon whose leading currency sign is its own text. It is stripped here
        // and checked separately on the next line, so the rest compares as amount, condition,
        // name, expiry and the share label.
        assertEquals("20\n满100元使用\n新客立减\n2027-12-31\n分享\n", AppDriver.rowTexts(list, 0).replace("￥\n", ""));
        assertTrue(AppDriver.rowTexts(list, 0).startsWith("￥\n20\n"));
        // A discount coupon shows its rate and 折 instead of a currency sign, and has no spending
        // threshold.
        assertEquals("8.5\n折\n无门槛即可使用\n全场折扣\n2027-06-30\n分享\n", AppDriver.rowTexts(list, 1));
        assertEquals(View.GONE, coupons.findViewById(R.id.iv_emptyView).getVisibility());

        // failingUpdate is given the activity, a result code of -9, the list and the user coupon
        // action, after the normal load has passed.
        AppDriver.failingUpdate(coupons, -9, list, "personalCenterForAndroid/userCoupon.action");
    }

    @Test
    public void takeACouponInTheCenterAndFindItInMyCoupons() {
        AppDriver.newUser();
        Activity coupons = AppDriver.start(CouponActivity.class);
        waitFor(() -> coupons.findViewById(R.id.iv_emptyView).getVisibility() == View.VISIBLE);
        click(coupons, R.id.tv_titleBar);
        Activity center = AppDriver.follow(coupons);
        ListView centerList = (ListView) center.findViewById(R.id.lv_couponList);
        // The center lists three claimable coupons for a new user.
        waitFor(() -> centerList.getAdapter().getCount() == 3);
        AppDriver.failingServer(center, centerList, "personalCenterForAndroid/couponCenterList.action");

        // Claiming row 2 removes it from the center list, which is why the count drops to 2.
        centerList.performItemClick(null, 2, 2);
        waitFor(() -> centerList.getAdapter().getCount() == 2);
        assertEquals("领取优惠卷成功", ShadowToast.getTextOfLatestToast());

        center.onBackPressed();
        // Going back must reload the user's list so the claimed coupon appears.
        AppDriver.returnTo(coupons);
        ListView list = (ListView) coupons.findViewById(R.id.lv_couponList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(AppDriver.rowTexts(list, 0).contains("无门槛券"));
    }

    @Test
    public void aCouponTakenElsewhereIsRefused() {
        int user = AppDriver.newUser();
        Activity center = AppDriver.start(CouponCenterActivity.class);
        ListView centerList = (ListView) center.findViewById(R.id.lv_couponList);
        waitFor(() -> centerList.getAdapter().getCount() == 3);
        // The coupon is taken after the center has loaded, so its row is still shown and the
        // server has to refuse the claim.
        AppDriver.server().store.take(user, AppDriver.server().store.coupon("101"));

        centerList.performItemClick(null, 0, 0);
        waitFor(() -> AppDriver.dialogMessage() != null);
        assertEquals("您已领取过该优惠券", AppDriver.dialogMessage());
        // A refused claim leaves the center list unchanged.
        assertEquals(3, centerList.getAdapter().getCount());
        // The runnable makes the user hold 102 and 103 as well, before emptiedAfterLoadMore checks
        // the list against the empty view.
        AppDriver.emptiedAfterLoadMore(center, centerList, center.findViewById(R.id.iv_emptyView), () -> {
            AppDriver.server().store.take(user, AppDriver.server().store.coupon("102"));
            AppDriver.server().store.take(user, AppDriver.server().store.coupon("103"));
        });
    }

    @Test
    public void shareACouponByItsQrCodeToWechat() throws Exception {
        int user = AppDriver.newUser();
        AppDriver.server().store.take(user, AppDriver.server().store.coupon("101"));
        Activity coupons = AppDriver.start(CouponActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.lv_couponList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The share button sits on the row, so the row view is built through the adapter and the
        // button clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_share_yellow).performClick();
        Activity share = AppDriver.follow(coupons);
        assertTrue(share instanceof ShareCouponActivity);
        assertEquals("￥20", ((TextView) share.findViewById(R.id.tv_coupon_share_amount)).getText().toString());

        // The link carries the sharing user's id and the coupon id, so the expected value depends
        // on the user created above.
        String link = "http://cloud.shop.example/coupon/toShareCouponPage.action?fromUserId=" + user + "&couponId=101";
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_coupon_share_QRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // ZXing's RGBLuminanceSource takes packed ARGB ints, so the bitmap's pixels are copied row
        // by row into one array.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decoding the shown image proves it encodes exactly the share link.
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        click(share, R.id.tv_coupon_share);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_wechat_share_to_friends).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
        // The share-to-friends entry sends to the WeChat timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(link, req.message.mediaObject.webpageUrl);
        assertEquals(share.getString(R.string.coupon_share_title), req.message.title);
        // Sending the share finishes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void theCouponDialogCountsAndOpensMyCoupons() {
        AppDriver.newUser();
        Activity host = AppDriver.start(CouponActivity.class);
        // The count is passed as a String and is shown inside the dialog's sentence.
        CouponDialog dialog = new CouponDialog(host, "2");
        dialog.show();
        assertEquals("获得2张优惠券", ((TextView) dialog.findViewById(R.id.tv_discount)).getText().toString());
        dialog.findViewById(R.id.tv_viewDiscount).performClick();
        // Viewing coupons starts CouponActivity and dismisses the dialog.
        assertEquals(CouponActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!dialog.isShowing());
    }
}
