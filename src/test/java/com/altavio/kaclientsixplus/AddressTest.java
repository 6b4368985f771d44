/*
 * Drives the address screens against the shop server the tests run. Each test makes a new user,
 * seeds that user's addresses straight into the server's store, starts a screen and waits on the
 * main looper for the server's answers. Assertions then read the rows the adapter draws, the
 * latest toast or dialog message, and the stored JsonObjects, which show what the server changed.
 */
package com.altavio.kaclientsixplus;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.module.me.activity.AddressManageActivity;
import com.altavio.kaclientsixplus.module.me.activity.EditAddressActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.altavio.kaclientsixplus.AppDriver.click;
import static com.altavio.kaclientsixplus.AppDriver.dialogMessage;
import static com.altavio.kaclientsixplus.AppDriver.type;
import static com.altavio.kaclientsixplus.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** Two stored addresses, the second the default. */
    private static List<JsonObject> twoAddresses(int user) {
        // This is the store's own list for the user: rows added here are what the server lists,
        // and the tests read the server's edits back through these same objects.
        List<JsonObject> addresses = AppDriver.server().store.addresses(user);
        String[][] rows = {{"张三", "13811112222", "广东省深圳市南山区", "科技路1号", "0"},
                {"李四", "13833334444", "北京市北京市海淀区", "中关村2号", "1"}};
        for (String[] row : rows) {
            JsonObject address = new JsonObject();
            // A new user 3 with no addresses gets ids 3000 and 3001.
            address.addProperty("id", addresses.size() + 1000 * user);
            address.addProperty("add_name", row[0]);
            address.addProperty("add_tel", row[1]);
            address.addProperty("add_area", row[2]);
            address.addProperty("add_detail", row[3]);
            // add_ischeck 1 marks the default address, and only the second row has it.
            address.addProperty("add_ischeck", Integer.parseInt(row[4]));
            addresses.add(address);
        }
        return addresses;
    }

    @Test
    public void theListMarksTheDefaultAndATapOrChooseMakesAnotherTheDefault() {
        int user = AppDriver.newUser();
        List<JsonObject> stored = twoAddresses(user);
        Activity manage = AppDriver.start(AddressManageActivity.class);
        ListView list = AppDriver.loaded(manage, R.id.lv_addressList, 2);
        // rowTexts joins the row's visible texts line by line, and the default row ends with the
        // 默认地址 mark.
        assertEquals("李四\n13833334444\n北京市北京市海淀区中关村2号\n默认地址\n", AppDriver.rowTexts(list, 1));
        assertEquals(1, list.getCheckedItemPosition());

        // Tapping row 0 makes it the default: once the toast shows, the store must hold exactly
        // one default, now the first row.
        list.performItemClick(null, 0, 0);
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, stored.get(0).get("add_ischeck").getAsInt());
        assertEquals(0, stored.get(1).get("add_ischeck").getAsInt());
        // The list reloads after the change, and waiting on the mark avoids reading the old rows.
        waitFor(() -> list.getAdapter().getCount() == 2 && AppDriver.rowTexts(list, 0).contains("默认地址"));
        // The old default's row, drawn in a reused row view, shows no mark.
        View reused = list.getAdapter().getView(0, null, list);
        // Row 1 is drawn into row 0's view, which shows the mark, so the adapter must clear
        // tv_default rather than keep the old text.
        assertEquals("", ((TextView) list.getAdapter().getView(1, reused, list).findViewById(R.id.tv_default)).getText().toString());

        // Checking a row and tapping tv_choose is the second way to set the default.
        list.setItemChecked(1, true);
        click(manage, R.id.tv_choose);
        waitFor(() -> stored.get(1).get("add_ischeck").getAsInt() == 1);
        assertEquals(0, stored.get(0).get("add_ischeck").getAsInt());
        waitFor(() -> list.getAdapter().getCount() == 2 && AppDriver.rowTexts(list, 1).contains("默认地址"));
        // A failed refresh must leave no old rows shown, and a failed next-page load must be asked
        // for again.
        AppDriver.failingServer(manage, list, "personalCenterForAndroid/showAddressList.action");
        list.setItemChecked(0, true);
        // A refresh that fails after row 0 is checked must clear the choice, so tv_choose then
        // asks the user to pick one.
        AppDriver.asked("personalCenterForAndroid/showAddressList.action", true, ((SwipeRefreshLayout.OnRefreshListener) manage)::onRefresh);
        click(manage, R.id.tv_choose);
        assertEquals("请选择一个地址", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);

        // A second page after the default was set adds to the first.
        for (int i = 0; i < 10; i++) {
            // The same object is added ten times, which makes twelve stored rows.
            stored.add(stored.get(0));
        }
        ((SwipeRefreshLayout.OnRefreshListener) manage).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 10);
        AppDriver.loadMore(manage, list);
        // Scrolling to the end loads the second page, which adds the last two rows.
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void deleteAsksThenDeletesUntilTheEmptyViewShows() {
        int user = AppDriver.newUser();
        twoAddresses(user);
        Activity manage = AppDriver.start(AddressManageActivity.class);
        ListView list = AppDriver.loaded(manage, R.id.lv_addressList, 2);
        // Runs twice, with left counting the rows that remain after each delete: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            // Row 0 is drawn afresh on each pass, so each pass deletes whichever address now comes
            // first.
            list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
            assertEquals("删除这条地址", dialogMessage());
            AppDriver.clickDialog(R.id.btn_pos);
            // A copy the lambda can capture, since left changes on each pass.
            final int count = left;
            waitFor(() -> list.getAdapter().getCount() == count);
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(AppDriver.server().store.addresses(user).isEmpty());
        waitFor(() -> manage.findViewById(R.id.iv_emptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addAnAddressWithTheAreaPickerAndSeeItOnReturn() {
        int user = AppDriver.newUser();
        Activity manage = AppDriver.start(AddressManageActivity.class);
        // A new user has no addresses, so the screen starts on its empty view.
        waitFor(() -> manage.findViewById(R.id.iv_emptyView).getVisibility() == View.VISIBLE);
        click(manage, R.id.tv_submit);
        Activity edit = AppDriver.follow(manage);
        type(edit, R.id.et_recipient, "王五");
        type(edit, R.id.et_phone, "13855556666");
        click(edit, R.id.tv_selectArea);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<ListView> columns = new ArrayList<>();
        AppDriver.collect(picker.getWindow().getDecorView(), ListView.class, columns);
        // The third column starts with 南山区 checked, before any tap.
        assertEquals("南山区", columns.get(2).getItemAtPosition(columns.get(2).getCheckedItemPosition()).toString());
        columns.get(0).performItemClick(null, 1, 1);
        // Row 1 of the first and third columns gives 北京市北京市海淀区, as the area field shows after
        // confirming.
        columns.get(2).performItemClick(null, 1, 1);
        List<android.widget.Button> confirm = new ArrayList<>();
        AppDriver.collect(picker.getWindow().getDecorView(), android.widget.Button.class, confirm);
        // Sends a touch down and up through the dialog's window rather than calling performClick,
        // and the picker must then close.
        AppDriver.tap(picker.getWindow().getDecorView(), confirm.get(0));
        assertFalse(picker.isShowing());
        assertEquals("北京市北京市海淀区", ((TextView) edit.findViewById(R.id.tv_selectArea)).getText().toString());
        type(edit, R.id.et_particular, "学院路3号");
        click(edit, R.id.tv_submit);
        waitFor(() -> dialogMessage() != null);
        assertEquals("操作成功", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        // Closing the result dialog also finishes the edit screen.
        assertTrue(edit.isFinishing());

        // Pausing and resuming the list screen makes it load again; the new address is the user's
        // only one, so it shows as the default.
        AppDriver.returnTo(manage);
        ListView list = AppDriver.loaded(manage, R.id.lv_addressList, 1);
        assertEquals("王五\n13855556666\n北京市北京市海淀区学院路3号\n默认地址\n", AppDriver.rowTexts(list, 0));
        assertEquals(View.GONE, manage.findViewById(R.id.iv_emptyView).getVisibility());
        assertEquals(1, AppDriver.server().store.addresses(user).size());
    }

    @Test
    public void editOpensPrefilledAndSavesTheChange() {
        int user = AppDriver.newUser();
        List<JsonObject> stored = twoAddresses(user);
        Activity manage = AppDriver.start(AddressManageActivity.class);
        ListView list = AppDriver.loaded(manage, R.id.lv_addressList, 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_edit).performClick();
        Activity edit = AppDriver.follow(manage);
        assertEquals("张三", ((TextView) edit.findViewById(R.id.et_recipient)).getText().toString());
        assertEquals("广东省深圳市南山区", ((TextView) edit.findViewById(R.id.tv_selectArea)).getText().toString());

        type(edit, R.id.et_particular, "科技路9号");
        click(edit, R.id.tv_submit);
        waitFor(() -> dialogMessage() != null);
        assertEquals("修改成功", dialogMessage());
        AppDriver.clickDialog(R.id.btn_neg);
        assertEquals("科技路9号", stored.get(0).get("add_detail").getAsString());

        AppDriver.returnTo(manage);
        // The reloaded first row must show the new detail.
        waitFor(() -> list.getAdapter().getCount() == 2 && AppDriver.rowTexts(list, 0).contains("科技路9号"));
    }

    @Test
    public void theAddressChecksStopAtTheFirstFault() {
        AppDriver.newUser();
        Activity edit = AppDriver.start(EditAddressActivity.class);
        // Each row fills recipient, phone, area and detail in that order and ends with the
        // expected warning. Only one field differs from a valid form: 1385555 has seven digits
        // where the valid number has eleven.
        String[][] cases = {
                {"", "13855556666", "北京市北京市海淀区", "学院路", edit.getString(R.string.recipient_remains_blank)},
                {"王\uD83D\uDE00", "13855556666", "北京市北京市海淀区", "学院路", edit.getString(R.string.input_has_emoji)},
                {"王五", "", "北京市北京市海淀区", "学院路", edit.getString(R.string.phone_remains_blank)},
                {"王五", "1385555", "北京市北京市海淀区", "学院路", edit.getString(R.string.account_contains_error)},
                {"王五", "13855556666", "", "学院路", edit.getString(R.string.area_remains_blank)},
                {"王五", "13855556666", "北京市北京市海淀区", "", edit.getString(R.string.particular_remains_blank)},
        };
        // checks taps submit for each row and closes its warning with the negative button.
        AppDriver.checks(edit, R.id.tv_submit, new int[]{R.id.et_recipient, R.id.et_phone, R.id.tv_selectArea, R.id.et_particular}, cases);
        // No case passes the checks, so the edit screen stays open.
        assertTrue(!edit.isFinishing());
    }
}
