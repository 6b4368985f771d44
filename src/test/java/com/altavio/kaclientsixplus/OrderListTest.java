/*
 * Robolectric tests of the order lists on the home screen's 订单 tab and on AppointmentActivity, fed
 * by orders made on the fake server. Each order is created through the same URL the app calls and
 * then moved to a state in the server's store: state 0 shows as 待支付, state 1 as 已支付, and state 3
 * lands on the finished tabs. pager() finds the order tab strip's ViewPager. page() switches to a
 * tab and waits for its list to hold an exact row count. orderNos() turns a list into its order
 * numbers for compact comparisons.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.altavio.kaclientsixplus.module.home.activity.AppointmentActivity;
import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.module.order.activity.OrderDetailsActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import static com.altavio.kaclientsixplus.AppDriver.server;
import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /**
     * Request path of the order lists, passed to AppDriver.failingServer and failingUpdate.
     */
    private static final String ORDERS = "shopOrderForAndroid/showShopOrderList.action";

    /** An order made on the server as the app makes it, then moved to this state. */
    private static String order(int user, String item, int state) throws Exception {
        // Item "401" is ordered with order_type=1 and any other item with 0; the tests use 401 as
        // a product and 301 or 302 as an appointment.
        String url = server().url() + "mustlogin/toOrderDetailActionAnd.action?shopid=13622&couponId=0&num=1&id=" + item
                + "&order_type=" + ("401".equals(item) ? 1 : 0) + "&userid=" + user;
        try (Reader in = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            // The server answers with a JSON object whose orderno names the new order; its state
            // is then forced in the store before any list loads it.
            String orderNo = new JsonParser().parse(in).getAsJsonObject().get("orderno").getAsString();
            server().store.order(orderNo).addProperty("orderstate", state);
            return orderNo;
        }
    }

    /** The screen's tab pager: the order tab's, added after the 项目 tab's. */
    private static ViewPager pager(View screen) {
        java.util.List<ViewPager> pagers = new java.util.ArrayList<>();
        AppDriver.collect(screen, ViewPager.class, pagers);
        return pagers.get(pagers.size() - 1);
    }

    /** The list on this page of the screen's tab strip, loaded with this many rows. */
    private static ListView page(View screen, int position, int rows) {
        ViewPager pager = pager(screen);
        pager.setCurrentItem(position);
        AppDriver.idle(0);
        // This needs the adapter's getItem to return the fragment the pager already shows; a newly
        // made fragment would have no view and getView() would give null.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        ListView list = (ListView) fragment.getView().findViewById(R.id.lv_shopOrderList);
        // Waits for exactly rows rows, so a list that loads more or fewer never satisfies the
        // wait.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** AppDriver.failingServer on the list of this page of the screen's tab strip. */
    private static void failingServer(View screen, int position, ListView list) {
        AppDriver.failingServer(((FragmentPagerAdapter) pager(screen).getAdapter()).getItem(position), list, ORDERS);
    }

    private static String orderNos(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's first line is "订单编号:" followed by the number, so the prefix is cut off;
            // three rows give "A B C", and an empty list gives "".
            out.append(AppDriver.rowTexts(list, i).split("\n")[0].substring("订单编号:".length())).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void theOrderTabListsAppointmentsByStateOpensOneAndReloadsAfterPaying() throws Exception {
        int user = AppDriver.newUser();
        // Three appointments in states 0, 1 and 3, then a product order and another user's order,
        // neither of which belongs on the appointment tabs.
        String unpaid = order(user, "301", 0), paid = order(user, "302", 1), done = order(user, "301", 3);
        order(user, "401", 0);
        order(1, "301", 0);
        Activity home = AppDriver.start(HomeActivity.class);
        AppDriver.tab(home, "订单");
        View tab = home.findViewById(R.id.fl_content);

        // Three rows: the product and user 1's order are left out, and orders are listed newest
        // first, so done, paid, unpaid.
        ListView all = page(tab, 0, 3);
        assertEquals(done + " " + paid + " " + unpaid, orderNos(all));
        assertEquals("订单编号:" + unpaid + "\n待支付\n深层补水护理\n￥198.0\n合计:￥198.0\n去支付\n", AppDriver.rowTexts(all, 2));
        // Only an unpaid row offers 去支付: the paid row at position 1 hides tv_pay.
        assertEquals(View.INVISIBLE, all.getAdapter().getView(1, null, all).findViewById(R.id.tv_pay).getVisibility());
        failingServer(tab, 0, all);
        // Tab 1 holds states 0 and 1, and tab 2 holds only state 3.
        ListView undergoing = page(tab, 1, 2);
        assertEquals(paid + " " + unpaid, orderNos(undergoing));
        failingServer(tab, 1, undergoing);
        ListView finished = page(tab, 2, 1);
        assertEquals(done, orderNos(finished));
        failingServer(tab, 2, finished);

        // Switching back to tab 0 waits for its three rows again before the unpaid row at position
        // 2 is clicked.
        all = page(tab, 0, 3);
        all.getAdapter().getView(2, null, all).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(unpaid, details.getStringExtra("orderNo"));

        server().store.order(unpaid).addProperty("orderstate", 1);
        // The order is first marked paid in the store; this broadcast, with resultCode 1, stands
        // for a finished payment and makes the list load again.
        android.support.v4.content.LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("app_display_update").putExtra("resultCode", 1));
        AppDriver.returnTo(home);
        AppDriver.settled();
        assertTrue(AppDriver.rowTexts(all, 2).contains("已支付"));
        // After the reload, row 2 is still the same order but now shows 已支付 and no pay button.
        assertEquals(View.INVISIBLE, all.getAdapter().getView(2, null, all).findViewById(R.id.tv_pay).getVisibility());
    }

    @Test
    public void purchasesListOnlyProductsAndPullToRefreshFetchesNewOnes() throws Exception {
        int user = AppDriver.newUser();
        String first = order(user, "401", 0);
        order(user, "301", 0);
        Activity home = AppDriver.start(HomeActivity.class);
        AppDriver.tab(home, "订单");
        View tab = home.findViewById(R.id.fl_content);
        // Tab 3 shows only the product order, while the appointment is left out.
        assertEquals(first, orderNos(page(tab, 3, 1)));
        // The list's grandparent is the page layout that also holds the empty view, which tab 5
        // shows while it has no order in state 3.
        View empty = ((View) page(tab, 5, 0).getParent().getParent()).findViewById(R.id.iv_emptyView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        ListView all = page(tab, 3, 1);
        String second = order(user, "401", 3);
        Fragment fragment = ((FragmentPagerAdapter) pager(tab).getAdapter()).getItem(3);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        waitFor(() -> all.getAdapter().getCount() == 2);
        assertEquals(second + " " + first, orderNos(all));
        failingServer(tab, 3, all);
        failingServer(tab, 4, page(tab, 4, 1));
        ((SwipeRefreshLayout.OnRefreshListener) ((FragmentPagerAdapter) pager(tab).getAdapter()).getItem(5)).onRefresh();
        failingServer(tab, 5, page(tab, 5, 1));
    }

    @Test
    public void theAppointmentScreenSplitsAppointmentsIntoItsThreeTabs() throws Exception {
        int user = AppDriver.newUser();
        // An unpaid appointment, a finished one and a paid product, which none of the three tabs
        // should show.
        String unpaid = order(user, "302", 0), done = order(user, "301", 3);
        order(user, "401", 1);
        Activity appointments = AppDriver.start(AppointmentActivity.class);
        View screen = appointments.getWindow().getDecorView();
        ListView[] lists = new ListView[3];
        for (int tab = 0; tab < 3; tab++) {
            // Tab 0 lists both appointments and tabs 1 and 2 list one each; the expected numbers
            // are picked from the array by the same index.
            lists[tab] = page(screen, tab, tab == 0 ? 2 : 1);
            assertEquals(new String[] {done + " " + unpaid, unpaid, done}[tab], orderNos(lists[tab]));
            failingServer(screen, tab, lists[tab]);
        }
        AppDriver.failingUpdate(appointments, 1, lists[2], ORDERS);
        assertEquals(0, lists[1].getChildCount());
        // The back arrow finishes the appointment screen.
        AppDriver.click(appointments, R.id.iv_back);
        assertTrue(appointments.isFinishing());
    }
}
