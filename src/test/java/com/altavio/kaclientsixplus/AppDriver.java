package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as the phone would: starts the launcher activity, follows the activities it
 * starts, waits for server answers on the main looper, reads dialogs and saves screenshots.
 */
public class AppDriver {

    private static ShopServer server;

    /** The replacement shop server, started once on a free port, with the app pointed at it. */
    public static synchronized ShopServer server() {
        if (server == null) {
            try {
                server = new ShopServer(0).start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("kaclient.server", server.url());
        }
        return server;
    }

    private static int phones;

    /** A new account on the server, logged in on the phone as LoginActivity would store it. */
    public static int newUser() {
        String phone = "137" + String.format("%08d", ++phones);
        int id = server().store.addUser(phone, "123456", 608).get("userid").getAsInt();
        com.altavio.kaclientsixplus.util.UserUtils.removeUser();
        com.altavio.kaclientsixplus.util.UserUtils.write2Database(phone, id, "");
        return id;
    }

    public static Activity launch() {
        server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.altavio.kaclientsixplus");
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        return start(main.setClassName("com.altavio.kaclientsixplus", name));
    }

    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        server();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
    }

    /** Back on a screen after another one closed: it pauses and resumes. */
    public static void returnTo(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        controllers.get(activity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that {@code from} started last, now created and resumed. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return start(next);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds: server answers arrive from io threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("timed out");
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the newest project AlertDialog, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView msg = (TextView) dialog.findViewById(R.id.tv_msg);
        return msg == null ? null : msg.getText().toString();
    }

    /** Taps a button of the newest project AlertDialog: R.id.btn_pos or R.id.btn_neg. */
    public static void clickDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first view under root that shows this text. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The visible texts of one list row, as its adapter draws it, one per line. */
    public static String rowTexts(android.widget.AdapterView<?> list, int position) {
        StringBuilder out = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), out);
        return out.toString();
    }

    /** Every visible text of the activity's window, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The result that child finished with, handed back to parent's onActivityResult. */
    public static void deliverResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the wheels of the newest picker dialog to these values, in order, and taps 确定. */
    public static void pick(int... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.List<NumberPicker> wheels = new java.util.ArrayList<>();
        collect(root, NumberPicker.class, wheels);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        clickText(root, "确定");
    }

    /** Every view of this type under root, in layout order. */
    public static <T> void collect(View root, Class<T> type, java.util.List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }

    /**
     * WeChat answers the payment that from asked for. Paid, the user has paid in WeChat: its
     * server tells the shop's server, and WeChat returns to the app with errCode 0 in place of
     * the stand-in's unpaid answer.
     */
    public static void answerPayment(Activity from, boolean paid) {
        Intent answer = shadowOf(from).getNextStartedActivity();
        if (paid) {
            PayReq request = (PayReq) WXAPIFactory.lastRequest();
            server().store.order(request.prepayId.substring(2)).addProperty("orderstate", 1);
            answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        }
        start(answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bottom tab of HomeActivity that shows this title. */
    public static void tab(Activity home, String title) {
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tl_bottom);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list listId of activity, once it shows this many rows. */
    public static android.widget.ListView loaded(Activity activity, int listId, int rows) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** The list listId on page position of screen's vp_pager, turned to, once it shows this many rows. */
    public static android.widget.ListView page(Activity screen, int position, int listId, int rows) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.vp_pager);
        pager.setCurrentItem(position);
        android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        android.widget.ListView list = (android.widget.ListView) fragment.getView().findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** Types each case into the fields, taps submit, and expects the case's last string as the warning. */
    public static void checks(Activity screen, int submit, int[] fields, String[][] cases) {
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(screen, fields[i], c[i]);
            }
            click(screen, submit);
            org.junit.Assert.assertEquals(c[fields.length], dialogMessage());
            clickDialog(R.id.btn_neg);
        }
    }

    /** A finger's tap on the middle of target, delivered through root as its window would. */
    public static void tap(View root, View target) {
        idle(100);
        int[] from = new int[2], at = new int[2];
        root.getLocationInWindow(from);
        target.getLocationInWindow(at);
        float x = at[0] - from[0] + target.getWidth() / 2f, y = at[1] - from[1] + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Pulls to refresh the shown fragment of this type, as a swipe down would. */
    public static void refresh(Activity home, Class<?> type) {
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) fragment(home, type)).onRefresh();
    }

    /** The activity's fragment of this type, looked for in nested fragments too. */
    public static <T> T fragment(Activity activity, Class<T> type) {
        java.util.List<android.support.v4.app.Fragment> fragments = new java.util.ArrayList<>(
                ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Pulls screen's list to refresh while the server fails at path, as on a lost connection:
     * the list must show none of its old rows. With the rows back, it loads the next page while
     * the server fails and once more: the second load must ask for the page that the first lost.
     */
    public static void failingServer(Object screen, android.widget.ListView list, String path) {
        failingServer(screen, list, path, true);
    }

    /** As failingServer, for a list that has one page: the refresh alone. */
    public static void failingRefresh(Object screen, android.widget.ListView list, String path) {
        failingServer(screen, list, path, false);
    }

    private static void failingServer(Object screen, android.widget.ListView list, String path, boolean paged) {
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refresh = (android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) screen;
        int rows = list.getAdapter().getCount();
        asked(path, true, refresh::onRefresh);
        org.junit.Assert.assertEquals(list.getAdapter().getCount(), list.getChildCount());
        answered(refresh::onRefresh);
        org.junit.Assert.assertEquals(rows, list.getAdapter().getCount());
        if (paged) {
            org.junit.Assert.assertEquals(asked(path, true, () -> loadMore(screen, list)), asked(path, false, () -> loadMore(screen, list)));
        }
    }

    /**
     * Runs job, which asks path for pages, and waits for the answers; with fail set, the server
     * fails them as on a lost connection. Returns the pages asked for.
     */
    public static java.util.List<String> asked(String path, boolean fail, Runnable job) {
        java.util.List<String> pages = new java.util.ArrayList<>();
        settled();
        ShopServer.Handler[] real = new ShopServer.Handler[1];
        real[0] = server().on(path, request -> {
            pages.add(request.get("currentPage"));
            if (fail) {
                throw new IllegalStateException("connection lost");
            }
            return real[0].handle(request);
        });
        try {
            answered(job);
        } finally {
            server().on(path, real[0]);
        }
        return pages;
    }

    /**
     * Sends the app's update broadcast with this result code and returns to host while the
     * server fails at path: the reloading list must show none of its old rows.
     */
    public static void failingUpdate(Activity host, int resultCode, android.widget.ListView list, String path) {
        android.support.v4.content.LocalBroadcastManager.getInstance(host)
                .sendBroadcast(new Intent("app_display_update").putExtra("resultCode", resultCode));
        asked(path, true, () -> returnTo(host));
        org.junit.Assert.assertEquals(list.getAdapter().getCount(), list.getChildCount());
    }

    /** Scrolls screen's list to its last row and lets it stop there, which loads the next page. */
    public static void loadMore(Object screen, android.widget.ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(200);
        ((android.widget.AbsListView.OnScrollListener) screen).onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Loads the page after screen's last one, runs emptying, which leaves the user nothing to
     * list, and pulls to refresh: the empty view must show.
     */
    public static void emptiedAfterLoadMore(Object screen, android.widget.ListView list, View emptyView, Runnable emptying) {
        answered(() -> loadMore(screen, list));
        emptying.run();
        answered(((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) screen)::onRefresh);
        org.junit.Assert.assertEquals(View.VISIBLE, emptyView.getVisibility());
    }

    /** Runs job, which sends a request, and waits until its answer or failure has been handled. */
    private static void answered(Runnable job) {
        job.run();
        settled();
        idle(200);
    }

    /** Waits until no request of a live screen is waiting for its answer, each showing its progress dialog. */
    public static void settled() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof android.app.ProgressDialog
                && dialog.isShowing() && (dialog.getOwnerActivity() == null || !dialog.getOwnerActivity().isDestroyed())));
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
