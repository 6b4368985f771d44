/*
 * Lists the user's saved addresses in a ListView over a list supplied by the caller. Each row
 * shows name, phone and area plus detail, and a row whose add_ischeck is 1 is labelled as the
 * default and checked in the owning ListView. The edit icon opens EditAddressActivity with the
 * row's fields as extras. The delete icon asks for confirmation in an AlertDialog, then calls the
 * deleteAdress API and removes the row on success. When the list becomes empty, a local broadcast
 * is sent. The context must be an AddressManageActivity, because deletion registers its
 * subscription there through a cast.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.activity.AddressManageActivity;
import com.altavio.kaclientsixplus.module.me.activity.EditAddressActivity;
import com.altavio.kaclientsixplus.module.me.bean.AddressList;
import com.altavio.kaclientsixplus.module.me.bean.EditAddressResult;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.ToastUtils;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.util.WarningDialog;
import com.altavio.kaclientsixplus.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class AddressListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AddressList.JsonResultBean.DataBean> mList = new ArrayList<>();
    private ListView mListView;
    private LayoutInflater layoutInflater;

    private static int defaultAddressId;

    /**
     * 构造函数：接收上下文和列表
     *
     * @param context  上下文
     * @param mList    列表
     * @param listView 显示地址的列表控件
     */
    public AddressListAdapter(Context context, List<AddressList.JsonResultBean.DataBean> mList, ListView listView) {
        super();
        mContext = context;
        // Keeps the caller's list reference rather than a copy, so rows removed here also
        // disappear from the caller's list.
        this.mList = mList;
        this.mListView = listView;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AddressList.JsonResultBean.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row keeps its ViewHolder in the view tag; only a new row is inflated and has
        // its children looked up.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_manage_list, null, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTelephone = (TextView) convertView.findViewById(R.id.tv_telephone);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.ivCb = (ImageView) convertView.findViewById(R.id.iv_cb);
            viewHolder.tvDefault = (TextView) convertView.findViewById(R.id.tv_default);
            viewHolder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.rlChoiceLayout = (RelativeLayout) convertView.findViewById(R.id.ll_choiceLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(mList.get(position).getAdd_name());
        viewHolder.tvTelephone.setText(mList.get(position).getAdd_tel());
        // Area and detail are joined with no separator between them.
        viewHolder.tvAddress.setText(mList.get(position).getAdd_area() + mList.get(position).getAdd_detail());
        viewHolder.tvName.setText(mList.get(position).getAdd_name());

        // Only the value 1 marks the default. setItemChecked has an effect only if the owning
        // ListView has a choice mode set.
        if (1 == mList.get(position).getAdd_ischeck()) {
            mListView.setItemChecked(position, true);
            viewHolder.tvDefault.setText("默认地址");
        } else {
            viewHolder.tvDefault.setText("");
        }
        //编辑地址
        viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditAddressActivity.class);
                // toEdit true plus the row's id and current values let the edit screen open
                // pre-filled for this address.
                intent.putExtra("toEdit", true);
                intent.putExtra("addressId", mList.get(position).getId());
                intent.putExtra("recipient", mList.get(position).getAdd_name());
                intent.putExtra("phone", mList.get(position).getAdd_tel());
                intent.putExtra("selectArea", mList.get(position).getAdd_area());
                intent.putExtra("particular", mList.get(position).getAdd_detail());
                mContext.startActivity(intent);
            }
        });
        //删除地址
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button's listener does nothing, so the dialog just closes.
                new AlertDialog(mContext).builder()
                        .setMsg("删除这条地址")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured when this row was last bound. Since every
                        // removal calls notifyDataSetChanged, visible rows are rebound with
                        // current positions.
                        deleteCheckedAddress("altavio",mList.get(position).getId(), UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()), position);
                    }
                })
                        .show();
            }
        });
        return convertView;
    }

    public int getDefaultAddressId() {
        return defaultAddressId;
    }

    /**
     * 删除选中的地址
     *
     * @param appName
     * @param addressId
     * @param userId
     * @param encrypt
     * @param position
     */
    private void deleteCheckedAddress(String appName,int addressId, int userId, String encrypt, final int position) {
        // mContext is cast to AddressManageActivity to register the subscription; any other
        // context type throws ClassCastException.
        Subscription subscription = ApiRequest.getApiInstance()
                .deleteAdress(appName,addressId, userId, encrypt)
                .map(new Func1<EditAddressResult, EditAddressResult.JsonResultBean>() {
                    @Override
                    public EditAddressResult.JsonResultBean call(EditAddressResult editAddressResult) {
                        return editAddressResult.getJsonResult();
                    }
                }).compose(RxSchedulersHelper.<EditAddressResult.JsonResultBean>switchSchedulers())
                .subscribe(new RxSubscriber<EditAddressResult.JsonResultBean>(mContext) {
                    @Override
                    public void onNext(EditAddressResult.JsonResultBean jsonResultBean) {
                        if (jsonResultBean.isSuccess()) {
                            ToastUtils.showToast(mContext, jsonResultBean.getMsg());
                            mList.remove(position);
                            notifyDataSetChanged();
                            // The broadcast with -3 goes out only when the last address has just
                            // been removed.
                            if(mList.size() == 0){
                                sendBroadCast(-3);
                            }
                        } else {
                            WarningDialog.showDialog(mContext,jsonResultBean.getMsg());
                        }
                    }
                });
        ((AddressManageActivity)mContext).addSubscription(subscription);
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById on every bind.
     */
    static class ViewHolder {
        private TextView tvName;
        private TextView tvTelephone;
        private TextView tvAddress;
        private ImageView ivCb;
        private TextView tvDefault;
        private ImageView ivEdit;
        private ImageView ivDelete;
        private RelativeLayout rlChoiceLayout;
    }

    /**
     * 发出广播
     */
    public void sendBroadCast(int resultCode) {
        // The broadcast uses LocalBroadcastManager, so it stays inside the app. Receivers must
        // listen for the action "app_display_update" and read the int under "resultCode".
        Intent intent = new Intent("app_display_update");
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
