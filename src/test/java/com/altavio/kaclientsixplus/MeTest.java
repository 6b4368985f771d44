/*
 * Robolectric tests that drive the app's 我的 (Me) tab and the screens it opens through AppDriver,
 * against a fake server whose store the tests change before a load and read after a submit. The
 * meTab, devicePhoto, pickPhotos and waitDrawn helpers are shared by the tests. meTab starts
 * HomeActivity on the tab and waits for the profile. devicePhoto puts PNGs where the photo picker
 * lists them, so it must run before the picker opens. pickPhotos and waitDrawn finish the photo
 * steps: one checks rows in the picker and returns its result, the other waits for Glide to draw.
 * Every wait goes through waitFor, because server replies and image loads arrive after the click
 * that asks for them.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.module.me.fragment.MeFragment;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
public class MeTest {

    /**
     * Casts whatever view has this id to TextView, so it serves only ids of TextViews or their
     * subclasses; any other view throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** HomeActivity on the 我的 tab, its profile loaded. */
    private static Activity meTab() {
        Activity home = AppDriver.start(HomeActivity.class);
        AppDriver.tab(home, "我的");
        // A non-empty phone number is the sign that the profile request has come back, so callers
        // can assert on the profile without racing the load.
        waitFor(() -> text(home, R.id.tv_userTel).length() > 0);
        return home;
    }

    /** A PNG photo in the device's DCIM folder, where the photo picker looks. */
    private static String devicePhoto(String name) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The folder may not exist yet in a fresh environment; the boolean result is ignored
        // because it is also false when the folder is already there.
        dcim.mkdirs();
        File photo = new File(dcim, name);
        // A new TYPE_INT_RGB image is all zero, that is black, and one pixel is then set red; the
        // written file's length is what the upload test later compares with the server's copy.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff0000);
        javax.imageio.ImageIO.write(image, "png", photo);
        return photo.getAbsolutePath();
    }

    /** Waits until Glide has drawn a picture into the view in place of its placeholder. */
    private static void waitDrawn(ImageView view) {
        // While the placeholder is shown the drawable is a plain resource drawable, so the test
        // passes only once Glide's own drawable has replaced it.
        waitFor(() -> view.getDrawable() instanceof GlideDrawable);
    }

    /** Checks these rows of the photo picker opened from host, taps 完成 and hands the result back. */
    private static void pickPhotos(Activity host, int... rows) {
        Activity picker = follow(host);
        List<ListView> lists = new ArrayList<>();
        // Rows are positions in the first ListView found in the picker's window, so
        // pickPhotos(ask, 0, 1, 2) checks its first three entries.
        AppDriver.collect(picker.getWindow().getDecorView(), ListView.class, lists);
        for (int row : rows) {
            // The null view and the id equal to the position are enough here, because only the
            // position picks the photo.
            lists.get(0).performItemClick(null, row, row);
        }
        AppDriver.clickText(picker.getWindow().getDecorView(), "完成");
        AppDriver.deliverResult(host, picker);
    }

    @Test
    public void theMeTabShowsTheProfileAndItsEntriesOpenTheirScreens() {
        // With role set to "1" the profile is expected to show the user_level_gold badge; a new
        // user with no nickname is shown as 神秘人物.
        int user = AppDriver.newUser();
        server().store.userById(user).addProperty("role", "1");
        Activity home = meTab();
        assertEquals("神秘人物", text(home, R.id.tv_userName));
        // getCreatedFromResId tells which resource the drawable was loaded from, so the badge is
        // checked by resource rather than by pixels.
        assertEquals(R.drawable.user_level_gold, shadowOf(((android.widget.ImageView) home.findViewById(R.id.iv_userLevel)).getDrawable()).getCreatedFromResId());
        assertEquals("0", text(home, R.id.tv_consumeCount));

        server().store.userById(user).addProperty("nickname", "小美");
        // The nickname is changed only in the server's store, so it can reach the screen only
        // through this refresh; the wait below covers the reload's delay.
        AppDriver.refresh(home, MeFragment.class);
        waitFor(() -> "小美".equals(text(home, R.id.tv_userName)));

        // entries and screens are parallel arrays: entries[i] must open the activity named
        // screens[i], for example R.id.tv_more opens MoreActivity.
        int[] entries = {R.id.rl_consume, R.id.rl_expert, R.id.tv_coupon, R.id.tv_address, R.id.tv_collection, R.id.tv_message, R.id.tv_more, R.id.iv_userPic};
        String[] screens = {"ConsumeHistoryActivity", "ExpertServiceActivity", "CouponActivity", "AddressManageActivity",
                "MyCollectionActivity", "MyMessageActivity", "MoreActivity", "ModifyProfileActivity"};
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i]);
            // Matching on "." plus the name accepts any package but only the whole class name.
            // getNextStartedActivity also removes the intent, so each pass sees only the activity
            // its own click started; a click that starts nothing gives null and fails here.
            assertTrue(screens[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("." + screens[i]));
        }
        // These two entries open no screen: each shows the function_under_development dialog,
        // which btn_neg closes before the next click.
        for (int entry : new int[]{R.id.tv_wallet, R.id.tv_credits}) {
            click(home, entry);
            assertEquals(home.getString(R.string.function_under_development), dialogMessage());
            AppDriver.clickDialog(R.id.btn_neg);
        }
    }

    /**
     * Native graphics let the PNG decode into real bitmaps, which the Glide and BitmapDrawable
     * checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewNicknameAndPictureReachTheServerAndTheMeTab() throws Exception {
        int user = AppDriver.newUser();
        // The photo is written before any screen opens so that the picker finds it in DCIM.
        String photo = devicePhoto("me.png");
        Activity home = meTab();
        click(home, R.id.iv_userPic);
        Activity modify = follow(home);
        type(modify, R.id.et_nickname, "新昵称");
        click(modify, R.id.tv_submit);
        // The modify screen finishing is the sign that the submit has succeeded, and only then is
        // the server's nickname read.
        waitFor(modify::isFinishing);
        assertEquals("新昵称", server().store.userById(user).get("nickname").getAsString());
        AppDriver.returnTo(home);
        assertEquals("新昵称", text(home, R.id.tv_userName));

        // The first modify screen has finished, so a new one is started directly to change the
        // picture.
        Activity again = AppDriver.start(new android.content.Intent(home, com.altavio.kaclientsixplus.module.me.activity.ModifyProfileActivity.class));
        click(again, R.id.iv_userPic);
        pickPhotos(again, 0);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // headimgurl is the key into the store's pictures map; equal byte counts show the whole
        // file reached the server.
        String path = server().store.userById(user).get("headimgurl").getAsString();
        assertEquals(new File(photo).length(), server().store.pictures.get(path).length);
        waitDrawn((ImageView) again.findViewById(R.id.iv_userPic));
        again.finish();
        AppDriver.returnTo(home);
        ImageView picture = (ImageView) home.findViewById(R.id.iv_userPic);
        waitDrawn(picture);
        // A refresh draws it from the profile's address on the server.
        picture.setImageDrawable(null);
        ((TextView) home.findViewById(R.id.tv_userName)).setText("");
        // The picture and name were blanked just above, so the two waits below can pass only after
        // this refresh has fetched and drawn both again.
        AppDriver.refresh(home, MeFragment.class);
        waitFor(() -> "新昵称".equals(text(home, R.id.tv_userName)));
        waitDrawn(picture);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void askAnExpertWithPhotosThenReadAndReplyToTheQuestion() throws Exception {
        AppDriver.newUser();
        // Three photos are written so that pickPhotos can check rows 0, 1 and 2.
        devicePhoto("skin1.png");
        devicePhoto("skin2.png");
        devicePhoto("skin3.png");
        Activity home = meTab();
        click(home, R.id.rl_expert);
        Activity service = follow(home);
        // The visible empty view shows that the question list has loaded with no questions yet.
        waitFor(() -> service.findViewById(R.id.iv_emptyView).getVisibility() == View.VISIBLE);
        click(service, R.id.tv_question);
        Activity ask = follow(service);
        // Each row holds the et_title text, the et_content text and the dialog message expected on
        // submit: a blank title, a title holding a surrogate-pair emoji, then a blank content.
        String[][] checks = {{"", "脸干", ask.getString(R.string.ask_expert_title_remains_blank)},
                {"皮肤\uD83D\uDE00", "脸干", ask.getString(R.string.input_has_emoji)},
                {"皮肤干燥", "", ask.getString(R.string.ask_expert_content_remains_blank)}};
        AppDriver.checks(ask, R.id.tv_submit, new int[]{R.id.et_title, R.id.et_content}, checks);
        // The user has let the app read the photos and use the camera.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        click(ask, R.id.iv_addPic);
        pickPhotos(ask, 0, 1, 2);
        RecyclerView photos = (RecyclerView) ask.findViewById(R.id.recycler_view);
        assertEquals(3, photos.getAdapter().getItemCount());
        // RecyclerView creates its child views only when it is laid out, so it is measured and
        // laid out by hand at 600 by 400 before children 0 to 2 are read.
        photos.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 600, 400);
        for (int i = 0; i < 3; i++) {
            waitDrawn((ImageView) photos.getChildAt(i));
        }
        // Tapping the first photo opens a preview, where 删除 removes that photo; after 完成 the list
        // drops from 3 to 2.
        AppDriver.tap(photos, photos.getChildAt(0));
        Activity preview = follow(ask);
        List<ImageView> shown = new ArrayList<>();
        AppDriver.collect(preview.getWindow().getDecorView(), ImageView.class, shown);
        assertTrue(((android.graphics.drawable.BitmapDrawable) shown.get(0).getDrawable()).getBitmap() != null);
        AppDriver.clickText(preview.getWindow().getDecorView(), "删除");
        AppDriver.clickText(preview.getWindow().getDecorView(), "完成");
        AppDriver.deliverResult(ask, preview);
        assertEquals(2, photos.getAdapter().getItemCount());

        type(ask, R.id.et_title, "皮肤干燥");
        type(ask, R.id.et_content, "冬天脸很干怎么办");
        click(ask, R.id.tv_submit);
        // btn_neg on the 提交成功 dialog both closes it and finishes the ask screen, which the next
        // assertion relies on.
        waitFor(() -> "提交成功".equals(dialogMessage()));
        AppDriver.clickDialog(R.id.btn_neg);
        assertTrue(ask.isFinishing());
        // The last question in the store is the one just submitted, and it keeps the 2 photos left
        // after the delete.
        JsonObject question = server().store.questions.get(server().store.questions.size() - 1);
        assertEquals("皮肤干燥", question.get("title").getAsString());
        assertEquals(2, question.getAsJsonArray("imageList").size());

        AppDriver.returnTo(service);
        ListView questions = (ListView) service.findViewById(R.id.lv_expertService);
        waitFor(() -> questions.getAdapter().getCount() == 1);
        AppDriver.failingServer(service, questions, "personalCenterForAndroid/showExperstList.action");
        AppDriver.returnTo(home);
        // Back on the Me tab, the expert count shows the one question asked.
        assertEquals("1", text(home, R.id.tv_expertCount));

        // A fresh row view is built and clicked, so the row opens the details screen from its own
        // click listener, not from the ListView's item click.
        questions.getAdapter().getView(0, null, questions).performClick();
        Activity details = follow(service);
        waitFor(() -> "冬天脸很干怎么办".equals(text(details, R.id.tv_detail)));
        assertEquals("皮肤干燥", text(details, R.id.tv_title));
        ViewGroup images = (ViewGroup) details.findViewById(R.id.ll_imageLayout);
        assertEquals(2, images.getChildCount());
        waitDrawn((ImageView) images.getChildAt(0));
        waitDrawn((ImageView) images.getChildAt(1));
        click(details, R.id.tv_reply);
        // The reply box is a PopupWindow rather than part of the activity, so its views are found
        // through the latest popup.
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_postReview).performClick();
        assertEquals(details.getString(R.string.expert_comment_remains_blank), dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        ((TextView) popup.findViewById(R.id.et_reviewContent)).setText("谢谢专家");
        popup.findViewById(R.id.tv_postReview).performClick();
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView replies = (ListView) details.findViewById(R.id.lv_commentList);
        // Only the first two lines of the row, the name and the reply text, are fixed by this
        // check.
        assertTrue(AppDriver.rowTexts(replies, 0).startsWith("神秘人物\n谢谢专家\n"));
        // Reads the reply list from the question object taken from the store at submit time,
        // without fetching it again.
        assertEquals("谢谢专家", question.getAsJsonArray("reply").get(0).getAsJsonObject().get("content").getAsString());
    }
}
