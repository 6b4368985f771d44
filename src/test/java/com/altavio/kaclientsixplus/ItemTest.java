/*
 * Tests the 项目 tab's category lists, the item details screen and search, through HomeActivity and
 * SearchActivity against the test server. Tests edit the server's seed goods or the shop id in
 * DefaultDeploy before starting a screen, so the lists it loads reflect those edits; @After
 * restores shop 13622 after each test. Lists are fetched with AppDriver.page by tab page index and
 * expected row count, then each one is run through failingServer with the item action path.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.module.home.activity.SubmitOrderActivity;
import com.altavio.kaclientsixplus.module.item.activity.SearchActivity;
import com.altavio.kaclientsixplus.module.item.fragment.AdditionFragment;
import com.altavio.kaclientsixplus.module.item.fragment.BodyFragment;
import com.altavio.kaclientsixplus.module.item.fragment.ComboFragment;
import com.altavio.kaclientsixplus.module.item.fragment.FaceFragment;
import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.kaclientsixplus.AppDriver.click;
import static com.altavio.kaclientsixplus.AppDriver.follow;
import static com.altavio.kaclientsixplus.AppDriver.server;
import static com.altavio.kaclientsixplus.AppDriver.type;
import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {

    private static final String ITEMS = "managetoios/giveItemShopManagerAction.action";

    /**
     * Only the shop id is restored, because this class changes no other DefaultDeploy field.
     */
    @After
    public void backToTheDefaultShop() {
        DefaultDeploy.getInstance().setShopId(13622);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The 项目 tab's list on this category page, loaded with this many rows. */
    @Test
    public void eachCategoryListsTheShopsItemsAndTheFaceListPagesOnScroll() {
        // Seeds twelve goods for shop 13623, ids 901 to 912, each with types [1]. The face list is
        // later expected to show 10 rows on arrival and 12 in all, with 面部项目12 last, which is what
        // makes it page.
        for (int i = 1; i <= 12; i++) {
            JsonObject good = new JsonObject();
            good.addProperty("id", String.valueOf(900 + i));
            good.addProperty("shop_id", "13623");
            good.addProperty("kind", "item");
            good.addProperty("image", "upload/item.jpg");
            good.addProperty("title", "面部项目" + i);
            good.addProperty("price", "100");
            good.addProperty("pub_price", "120");
            good.add("types", new com.google.gson.JsonParser().parse("[1]"));
            server().store.seed.getAsJsonArray("goods").add(good);
        }
        // Set after seeding and before start, so HomeActivity loads the seeded shop.
        DefaultDeploy.getInstance().setShopId(13623);
        Activity home = AppDriver.start(HomeActivity.class);
        AppDriver.tab(home, "项目");
        ListView body = AppDriver.page(home, 1, R.id.lv_bodyList, 1);
        assertEquals("肩颈舒缓按摩\n￥168\n", AppDriver.rowTexts(body, 0));
        AppDriver.failingServer(AppDriver.fragment(home, BodyFragment.class), body, ITEMS);
        ListView combo = AppDriver.page(home, 2, R.id.lv_comboList, 0);
        // The empty-state image sits two levels above the list, so it is looked up from the list's
        // grandparent.
        View comboEmpty = ((ViewGroup) combo.getParent().getParent()).findViewById(R.id.iv_emptyView);
        waitFor(() -> comboEmpty.getVisibility() == View.VISIBLE);

        com.google.gson.JsonArray goods = server().store.seed.getAsJsonArray("goods");
        // Giving the last seeded good types [1, 3, 4] is expected to add it to the combo and
        // addition lists. After both fragments refresh, the combo list goes from 0 rows to 1 and
        // the addition page holds 1.
        goods.get(goods.size() - 1).getAsJsonObject().add("types", new com.google.gson.JsonParser().parse("[1, 3, 4]"));
        AppDriver.refresh(home, ComboFragment.class);
        AppDriver.refresh(home, AdditionFragment.class);
        waitFor(() -> combo.getAdapter().getCount() == 1);
        AppDriver.failingServer(AppDriver.fragment(home, ComboFragment.class), combo, ITEMS);
        AppDriver.failingServer(AppDriver.fragment(home, AdditionFragment.class), AppDriver.page(home, 3, R.id.lv_additionList, 1), ITEMS);

        ListView face = AppDriver.page(home, 0, R.id.lv_faceList, 10);
        Fragment faceFragment = AppDriver.fragment(home, FaceFragment.class);
        AppDriver.failingServer(faceFragment, face, ITEMS);
        assertEquals(12, face.getAdapter().getCount());
        assertEquals("面部项目12\n￥100\n", AppDriver.rowTexts(face, 11));
        // All 12 rows are already shown, so loading more brings the 没有数据了 toast and the count
        // stays 12.
        AppDriver.loadMore(faceFragment, face);
        waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, face.getAdapter().getCount());
        AppDriver.failingUpdate(home, 0, AppDriver.page(home, 2, R.id.lv_comboList, 1), ITEMS);
    }

    /**
     * Without a user, booking shows only the toast and starts no activity, and the like box stays
     * unchecked and opens LoginActivity instead. After newUser the box toggles 301 in and out of
     * the user's collections, and booking opens SubmitOrderActivity.
     */
    @Test
    public void anItemOpensItsDetailsAndIsCollectedAndBookedOnlyWhenLoggedIn() {
        UserUtils.removeUser();
        Activity home = AppDriver.start(HomeActivity.class);
        AppDriver.tab(home, "项目");
        ListView face = AppDriver.page(home, 0, R.id.lv_faceList, 2);
        face.getAdapter().getView(0, null, face).performClick();
        Activity details = follow(home);
        waitFor(() -> "深层补水护理".equals(text(details, R.id.tv_title)));
        assertEquals("￥198", text(details, R.id.tv_price));
        assertEquals("￥258", text(details, R.id.tv_prePrice));
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) details.findViewById(R.id.wv_intro)).getChildAt(0);
        // Here the intro is loaded as HTML data with a base URL, not as a page URL as on the home
        // module's purchase screen.
        assertEquals("<p>深层补水，改善干燥</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        click(details, R.id.tv_submit);
        assertEquals("未登录，无法预约！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        CheckBox like = (CheckBox) details.findViewById(R.id.rb_like);
        like.performClick();
        assertFalse(like.isChecked());
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        int user = AppDriver.newUser();
        like.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The set's string must be exactly [301], so one like adds the id once and nothing else.
        assertEquals("[301]", AppDriver.server().store.collections(user).toString());
        like.performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppDriver.server().store.collections(user).isEmpty());
        click(details, R.id.tv_submit);
        Intent book = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("301", book.getStringExtra("productId"));
        assertEquals("198", book.getStringExtra("price"));
    }

    /**
     * The hot tag 补水 gives two results. A keyword typed with spaces around it still finds one
     * result, whose row opens its details.
     */
    @Test
    public void searchByATagOrAKeywordOpensTheResultsAndAResultItsDetails() {
        Activity search = AppDriver.start(SearchActivity.class);
        GridView tags = (GridView) search.findViewById(R.id.gv_hotTag);
        waitFor(() -> tags.getVisibility() == View.VISIBLE);
        assertEquals("补水\n", AppDriver.rowTexts(tags, 0));
        tags.performItemClick(null, 0, 0);
        Activity byTag = follow(search);
        ListView results = (ListView) byTag.findViewById(R.id.lv_searchResultList);
        waitFor(() -> results.getAdapter().getCount() == 2);
        assertEquals("深层补水护理\n￥198\n", AppDriver.rowTexts(results, 0));
        assertEquals("全身SPA\n￥298\n", AppDriver.rowTexts(results, 1));
        AppDriver.failingServer(byTag, results, ITEMS);

        // Each case row gives the search text and the expected message: two spaces count as no
        // keyword, and the second row expects input_has_emoji.
        AppDriver.checks(search, R.id.tv_search, new int[]{R.id.et_searchBar},
                new String[][]{{"  ", "请输入关键字"}, {"水\uD83D\uDE00", search.getString(R.string.input_has_emoji)}});
        type(search, R.id.et_searchBar, " 清洁 ");
        click(search, R.id.tv_search);
        Activity byKeyword = follow(search);
        ListView found = (ListView) byKeyword.findViewById(R.id.lv_searchResultList);
        waitFor(() -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).performClick();
        Activity details = follow(byKeyword);
        waitFor(() -> "面部清洁".equals(text(details, R.id.tv_title)));

        // Shop 13624 is expected to have no hot tags, so the grid is GONE and tv_noHotTag is shown
        // instead.
        DefaultDeploy.getInstance().setShopId(13624);
        Activity noTags = AppDriver.start(SearchActivity.class);
        waitFor(() -> noTags.findViewById(R.id.tv_noHotTag).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noTags.findViewById(R.id.gv_hotTag).getVisibility());
    }
}
