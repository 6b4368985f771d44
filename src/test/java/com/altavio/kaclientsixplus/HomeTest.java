/*
 * Drives the home screen and the pages it opens under Robolectric against the test server reached
 * through AppDriver.server(), and checks the intents, extras, texts and server state that each tap
 * produces. Each test starts HomeActivity or a purchase or SKU activity, waits with waitFor until
 * loaded text appears, then taps views and reads the next started intent from the shadow.
 * DefaultDeploy is a shared singleton holding the current shop, so a shop switch would carry into
 * later tests; the @After method restores the default shop after each one. Login state is set at
 * the start with UserUtils.removeUser or AppDriver.newUser, since several taps branch on it.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.module.home.activity.PurchaseActivity;
import com.altavio.kaclientsixplus.module.home.activity.SkuActivity;
import com.altavio.kaclientsixplus.module.home.fragment.ComboFragment;
import com.altavio.kaclientsixplus.module.home.fragment.ProductTabFragment;
import com.altavio.kaclientsixplus.module.home.fragment.SkuFragment;
import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.kaclientsixplus.AppDriver.click;
import static com.altavio.kaclientsixplus.AppDriver.dialogMessage;
import static com.altavio.kaclientsixplus.AppDriver.follow;
import static com.altavio.kaclientsixplus.AppDriver.server;
import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs after every test, passed or failed. The shop-switch test leaves shop 13623 current in
     * the singleton, so restoring the id, name and phone keeps home("示例门店") and the dial test
     * valid in any run order.
     */
    @After
    public void backToTheDefaultShop() {
        DefaultDeploy.getInstance().setShopId(13622);
        DefaultDeploy.getInstance().setShopName("示例门店");
        DefaultDeploy.getInstance().setShopTel("13800000000");
    }

    /**
     * Action paths given to AppDriver.failingServer. BEAUTY is used for the combo and SKU lists on
     * the beauty page, and ITEMS for the item, product and experience lists.
     */
    private static final String BEAUTY = "managetoios/giveItemAdminManagerAction.action";
    private static final String ITEMS = "managetoios/giveItemShopManagerAction.action";

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the activity has no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** HomeActivity on its 首页 tab, with the current shop's name shown. */
    private static Activity home(String shopName) {
        // The shop name is filled in after start, so this returns only once it matches the
        // expected name. Callers then see the screen after its shop data has arrived.
        Activity home = AppDriver.start(HomeActivity.class);
        waitFor(() -> shopName.equals(text(home, R.id.tv_shopName)));
        AppDriver.settled();
        return home;
    }

    /** Taps row position of the list and returns the intent it started. */
    private static Intent tapRow(Activity activity, ListView list, int position) {
        // getView is called with no recycled view, so the click runs on a freshly bound row.
        // getNextStartedActivity takes each started intent once and gives null if the click
        // started nothing.
        list.getAdapter().getView(position, null, list).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * No user is logged in. The first banner opens its page with banner1 both as the bannerUrl
     * extra and as the URL the WebView loaded.
     */
    @Test
    public void homeShowsTheShopAndCyclesItsBannersAndABannerOpensItsPage() {
        UserUtils.removeUser();
        Activity home = home("示例门店");
        ImageView banner = (ImageView) ((ViewGroup) home.findViewById(R.id.cv_banner)).getChildAt(0);
        banner.performClick();
        Activity page = follow(home);
        assertEquals(server().url() + "webapp/banner1.html", page.getIntent().getStringExtra("bannerUrl"));
        // The WebView is the first child of the wv_intro container, not the container itself.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.wv_intro)).getChildAt(0);
        assertEquals(server().url() + "webapp/banner1.html", shadowOf(web).getLastLoadedUrl());
        AppDriver.idle(3000);
        // After AppDriver.idle(3000), tapping the same first child view opens banner2, so the
        // carousel is expected to have moved on by then.
        banner.performClick();
        assertEquals(server().url() + "webapp/banner2.html", shadowOf(home).getNextStartedActivity().getStringExtra("bannerUrl"));
    }

    /**
     * The 大神 tab is loaded once before the switch and holds 2 rows. Finding 1 row after the switch
     * therefore shows the tab reloaded for the new shop instead of keeping the old list.
     */
    @Test
    public void switchingTheShopMakesItCurrentAndTheOtherTabsReload() {
        AppDriver.newUser();
        Activity home = home("示例门店");
        AppDriver.tab(home, "大神");
        AppDriver.loaded(home, R.id.lv_masterList, 2);
        AppDriver.tab(home, "首页");
        click(home, R.id.tv_switch);
        Activity switchShop = follow(home);
        // Row 0, the current shop, starts checked. performItemClick on position 1 picks the second
        // shop, and tv_choose confirms the choice.
        ListView shops = AppDriver.loaded(switchShop, R.id.lv_shopList, 3);
        assertEquals(0, shops.getCheckedItemPosition());
        shops.performItemClick(null, 1, 1);
        click(switchShop, R.id.tv_choose);
        assertTrue(switchShop.isFinishing());
        // The picker finishes itself, and the test hands its result to home explicitly with
        // deliverResult before resuming home with returnTo.
        AppDriver.deliverResult(home, switchShop);
        AppDriver.returnTo(home);
        AppDriver.settled();

        // The switch is checked in three places: the shown shop name, the DefaultDeploy singleton
        // (id 13623 and its phone), and the banner set, whose first banner becomes banner3.
        assertEquals("南山店", text(home, R.id.tv_shopName));
        assertEquals(13623, DefaultDeploy.getInstance().getShopId());
        assertEquals("13800000001", DefaultDeploy.getInstance().getShopTel());
        ((ViewGroup) home.findViewById(R.id.cv_banner)).getChildAt(0).performClick();
        assertEquals(server().url() + "webapp/banner3.html", shadowOf(home).getNextStartedActivity().getStringExtra("bannerUrl"));
        AppDriver.tab(home, "大神");
        ListView masters = AppDriver.loaded(home, R.id.lv_masterList, 1);
        assertTrue(AppDriver.rowTexts(masters, 0).startsWith("陈可\n"));
    }

    @Test
    public void theDialIconAsksThenDialsTheShop() {
        Activity home = home("示例门店");
        click(home, R.id.iv_dial);
        assertEquals("13800000000", dialogMessage());
        AppDriver.clickDialog(R.id.btn_pos);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    /**
     * Walks the home tiles in turn on one home activity; each follow picks up the activity that
     * the latest tile click started. For each list it checks the row count, taps a row to check
     * the target activity and productId extra, and calls failingServer with that list's action
     * path.
     */
    @Test
    public void theTilesListBeautyItemsProductsAndExperiencesAndTheirEntriesOpen() {
        UserUtils.removeUser();
        Activity home = home("示例门店");
        click(home, R.id.iv_beauty);
        Activity beauty = follow(home);
        ListView combos = AppDriver.loaded(beauty, R.id.lv_comboList, 1);
        // The beauty page keeps its combo and SKU lists in separate fragments, so failingServer is
        // given the fragment that owns each list. The items and experience pages pass the activity
        // itself.
        AppDriver.failingServer(AppDriver.fragment(beauty, ComboFragment.class), combos, BEAUTY);
        Intent combo = tapRow(beauty, combos, 0);
        assertEquals(PurchaseActivity.class.getName(), combo.getComponent().getClassName());
        assertEquals("601", combo.getStringExtra("productId"));
        // A default of true makes this assertion fail if the extra is missing, so the combo row
        // must set isProduct to false explicitly.
        assertFalse(combo.getBooleanExtra("isProduct", true));
        ViewPager pager = (ViewPager) beauty.findViewById(R.id.vp_pager);
        // Page 1 of this pager is the 单品 tab, which holds the SKU list read next.
        assertEquals("单品", String.valueOf(pager.getAdapter().getPageTitle(1)));
        ListView skus = AppDriver.loaded(beauty, R.id.lv_skuList, 1);
        AppDriver.failingServer(AppDriver.fragment(beauty, SkuFragment.class), skus, BEAUTY);
        Intent sku = tapRow(beauty, skus, 0);
        assertEquals(SkuActivity.class.getName(), sku.getComponent().getClassName());
        assertEquals("501", sku.getStringExtra("productId"));

        click(home, R.id.iv_item);
        Activity items = follow(home);
        ListView itemList = AppDriver.loaded(items, R.id.lv_itemList, 4);
        assertEquals("深层补水护理\n￥198\n", AppDriver.rowTexts(itemList, 0));
        AppDriver.failingServer(items, itemList, ITEMS);
        assertEquals("302", tapRow(items, itemList, 1).getStringExtra("productId"));
        click(items, R.id.iv_search);
        assertTrue(shadowOf(items).getNextStartedActivity().getComponent().getClassName().endsWith(".SearchActivity"));

        click(home, R.id.iv_product);
        Activity products = follow(home);
        // The brand tabs appear only after the brands have loaded, so the test waits for them to
        // become visible before reading page titles.
        waitFor(() -> products.findViewById(R.id.tl_productTabs).getVisibility() == View.VISIBLE);
        ViewPager brands = (ViewPager) products.findViewById(R.id.vp_productPager);
        assertEquals("悦颜", String.valueOf(brands.getAdapter().getPageTitle(0)));
        ListView productList = AppDriver.loaded(products, R.id.lv_productList, 1);
        AppDriver.failingServer(AppDriver.fragment(products, ProductTabFragment.class), productList, ITEMS);
        Intent product = tapRow(products, productList, 0);
        assertEquals("401", product.getStringExtra("productId"));
        // A default of false means the product row must actually put isProduct true.
        assertTrue(product.getBooleanExtra("isProduct", false));
        // Moving to brand page 1 loads that brand's products. The wait looks for a product name
        // among all of the activity's texts, not in one particular list.
        brands.setCurrentItem(1);
        AppDriver.idle(0);
        waitFor(() -> AppDriver.texts(products).contains("舒缓面霜"));

        click(home, R.id.iv_experience);
        Activity experiences = follow(home);
        ListView experienceList = AppDriver.loaded(experiences, R.id.lv_experienceList, 1);
        AppDriver.failingServer(experiences, experienceList, ITEMS);
        assertEquals("701", tapRow(experiences, experienceList, 0).getStringExtra("productId"));

        // Appointment depends on login. With the user removed at the start of the test the tile
        // opens LoginActivity, and after newUser the same tap opens AppointmentActivity.
        click(home, R.id.iv_appointment);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".LoginActivity"));
        AppDriver.newUser();
        click(home, R.id.iv_appointment);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".AppointmentActivity"));
    }

    /**
     * Starts PurchaseActivity directly for service 301 with isProduct false. It then checks the
     * title, both prices, the three discount tags and the intro URL.
     */
    @Test
    public void aServiceShowsItsDetailsAndTagsIsCollectedSharedAndBooked() {
        UserUtils.removeUser();
        Activity service = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("productId", "301").putExtra("isProduct", false));
        waitFor(() -> "深层补水护理".equals(text(service, R.id.tv_title)));
        assertEquals("￥198", text(service, R.id.tv_price));
        assertEquals("￥258", text(service, R.id.tv_prePrice));
        View tags = service.findViewById(R.id.hsl_discountList);
        assertEquals(View.VISIBLE, tags.getVisibility());
        // The tags are rows 0 to 2 of the hsl_discountList AdapterView. rowTexts ends each row
        // with a newline, so the joined string is the three tag texts, one per line.
        assertEquals("满100减20\n8.5折\n立减10元\n", AppDriver.rowTexts((android.widget.AdapterView<?>) tags, 0)
                + AppDriver.rowTexts((android.widget.AdapterView<?>) tags, 1) + AppDriver.rowTexts((android.widget.AdapterView<?>) tags, 2));
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) service.findViewById(R.id.wv_intro)).getChildAt(0);
        // This intro URL uses a fixed host rather than server().url(), unlike the banner pages.
        assertEquals("http://cloud.example/webapp/projectDetail.jsp?id=301", shadowOf(web).getLastLoadedUrl());

        // The first tap, with no user, opens LoginActivity. With a new user, the next tap adds 301
        // to that user's collection set on the server, and the tap after it empties the set again.
        click(service, R.id.iv_like);
        assertTrue(shadowOf(service).getNextStartedActivity().getComponent().getClassName().endsWith(".LoginActivity"));
        int user = AppDriver.newUser();
        click(service, R.id.iv_like);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().store.collections(user).contains("301"));
        click(service, R.id.iv_like);
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().store.collections(user).isEmpty());

        click(service, R.id.iv_share);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_wechat_share_to_friend).performClick();
        // The share completes asynchronously. The wait checks that the last request is a
        // SendMessageToWX.Req before casting it, and that its description is the service title.
        waitFor(() -> WXAPIFactory.lastRequest() instanceof SendMessageToWX.Req
                && "深层补水护理".equals(((SendMessageToWX.Req) WXAPIFactory.lastRequest()).message.description));
        SendMessageToWX.Req shared = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
        // Sharing to a friend sends WXSceneSession, and the shared page URL must end with the
        // product id 301.
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.scene);
        assertTrue(shared.message.mediaObject.webpageUrl.endsWith("&goodid=301&1=1"));

        // Booking a service opens SubmitOrderActivity with the id and the price without its
        // currency sign: 198 for ￥198.
        click(service, R.id.tv_submit);
        Intent book = shadowOf(service).getNextStartedActivity();
        assertTrue(book.getComponent().getClassName().endsWith(".SubmitOrderActivity"));
        assertEquals("301", book.getStringExtra("productId"));
        assertEquals("198", book.getStringExtra("price"));

        // The same activity with isProduct true: the button reads 立即购买, the discount tags are
        // GONE, and submit opens ReceiptInfoActivity instead of the order screen.
        Activity product = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("productId", "401").putExtra("isProduct", true));
        waitFor(() -> "玻尿酸精华液".equals(text(product, R.id.tv_title)));
        assertEquals("立即购买", text(product, R.id.tv_submit));
        assertEquals(View.GONE, product.findViewById(R.id.hsl_discountList).getVisibility());
        click(product, R.id.tv_submit);
        assertTrue(shadowOf(product).getNextStartedActivity().getComponent().getClassName().endsWith(".ReceiptInfoActivity"));
    }

    /**
     * Before a tag is chosen, the price shows the lowest value and tv_prePrice shows the full
     * range. Submitting then only brings up the 请选择功效耗材 dialog, which btn_neg closes.
     */
    @Test
    public void aSkuItemsPriceFollowsTheChosenTagAndSubmitNeedsAChoice() {
        AppDriver.newUser();
        Activity sku = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SkuActivity.class).putExtra("productId", "501"));
        waitFor(() -> "定制焕颜护理".equals(text(sku, R.id.tv_title)));
        assertEquals("￥128.0", text(sku, R.id.tv_price));
        assertEquals("￥128.0 ~ ￥688.0", text(sku, R.id.tv_prePrice));
        ViewGroup tags = (ViewGroup) sku.findViewById(R.id.tfl_chooseLayout);
        assertEquals("补水 面膜+5次", ((TextView) tags.getChildAt(1)).getText().toString());
        click(sku, R.id.tv_submit);
        assertEquals("请选择功效耗材", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);

        // Tapping tag 2 and then tag 1 leaves tag 2 unselected, so the choice is single. After
        // idle(0) the price shows 588.0, and submit passes that price with effect 补水 and count 5,
        // matching the tag text 补水 面膜+5次.
        tags.getChildAt(2).performClick();
        tags.getChildAt(1).performClick();
        AppDriver.idle(0);
        assertEquals("￥588.0", text(sku, R.id.tv_price));
        assertFalse(tags.getChildAt(2).isSelected());
        click(sku, R.id.tv_submit);
        Intent submit = shadowOf(sku).getNextStartedActivity();
        assertTrue(submit.getComponent().getClassName().endsWith(".SubmitSkuActivity"));
        assertEquals("588.0", submit.getStringExtra("price"));
        assertEquals("补水", submit.getStringExtra("effect"));
        assertEquals(5, submit.getIntExtra("count", 0));
    }
}
