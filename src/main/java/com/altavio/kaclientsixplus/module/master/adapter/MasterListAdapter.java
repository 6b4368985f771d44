/*
 * Binds a list of master records to rows showing avatar, name, label, service count, a thumb-up
 * checkbox and an order button. The flag passed to the constructor picks what the order button
 * does: it either starts OrderActivity with the master's details, or hands the master's id, image
 * and name back to the hosting activity as its result and closes it. Ticking the thumb-up box
 * changes its displayed count through onCheckedChanged and, when the box becomes checked, sends a
 * thumb-up request. The context is cast to BaseActivity both for results and for registering the
 * request subscription, so it must be one.
 */
package com.altavio.kaclientsixplus.module.master.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.master.activity.OrderActivity;
import com.altavio.kaclientsixplus.module.master.bean.MasterList;
import com.altavio.kaclientsixplus.module.master.bean.ThumbUpResult;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MasterListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private List<MasterList.JsonResultBean.DataBean> mList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private boolean isClickOnly;

    /**
     * The caller's list is stored by reference, replacing the empty default, so rows the caller
     * adds show up after notifyDataSetChanged.
     */
    public MasterListAdapter(Context context, List<MasterList.JsonResultBean.DataBean> mList, boolean isClickOnly) {
        this.mContext = context;
        this.mList = mList;
        this.isClickOnly = isClickOnly;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MasterList.JsonResultBean.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder in the tag, so views are looked up only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_master_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final MasterList.JsonResultBean.DataBean bean, ViewHolder holder) {
        ImageLoader.getDefault().loadImage(mContext, bean.getEmp_userimage(), R.drawable.pic_default_user, holder.ivPic);
        holder.tvName.setText(bean.getEmp_name());
        holder.tvDesc.setText(bean.getLabel());
        holder.tvTimes.setText("服务次数  " + bean.getServicetimes());
        holder.cbThumbUp.setText(bean.getThumbup());
        // Listeners are set again on every bind because a recycled row must act on its current
        // bean, not the one it was first created for.
        holder.cbThumbUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked is the new
                // state. Only checking sends a request, while unchecking just lowers the shown
                // count.
                if (((CheckBox) v).isChecked()) {
                    thumbUp4Master(Integer.parseInt(bean.getId()));
                }
            }
        });
        holder.cbThumbUp.setOnCheckedChangeListener(this);
        holder.tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickOnly) {
                    Intent makeOrder = new Intent(mContext, OrderActivity.class);
                    makeOrder.putExtra("masterId", bean.getId());
                    makeOrder.putExtra("imageUrl", bean.getEmp_userimage());
                    makeOrder.putExtra("name", bean.getEmp_name());
                    makeOrder.putExtra("desc", bean.getLabel());
                    makeOrder.putExtra("times", bean.getServicetimes());
                    mContext.startActivity(makeOrder);
                } else {
                    // In pick mode the host activity gets RESULT_OK with the master's id, image
                    // and name under the keys id, imageUrl and name, and is then finished.
                    Intent intent = new Intent();
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("imageUrl", bean.getEmp_userimage());
                    intent.putExtra("name", bean.getEmp_name());
                    ((BaseActivity)mContext).setResult(BaseActivity.RESULT_OK, intent);
                    ((BaseActivity)mContext).finish();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //点赞改变标签上的数字
        if (isChecked) {
            // The label text must be a decimal integer for parseInt. For example, a label of 5
            // becomes 6 when checked and goes back to 5 when unchecked.
            buttonView.setText("" + (Integer.parseInt(buttonView.getText().toString()) + 1));
        } else {
            buttonView.setText("" + (Integer.parseInt(buttonView.getText().toString()) - 1));
        }

    }

    /**
     * The request carries the master id, the user id and an MD5 signature of a fixed prefix
     * followed by the user id. The response is ignored, and the subscription is handed to the
     * activity.
     */
    private void thumbUp4Master(int masterId) {
        ((BaseActivity) mContext).addSubscription(ApiRequest.getApiInstance().thumbUp4Master(masterId, UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()))
                .compose(RxSchedulersHelper.<ThumbUpResult>switchSchedulers())
                .subscribe(new RxSubscriber<ThumbUpResult>(mContext) {
                    @Override
                    public void onNext(ThumbUpResult thumbUpResult) {
                    }
                }));
    }

    protected class ViewHolder {

        private CircleImageView ivPic;
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvTimes;
        private CheckBox cbThumbUp;
        private TextView tvOrder;

        public ViewHolder(View view) {
            ivPic = (CircleImageView) view.findViewById(R.id.iv_pic);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvTimes = (TextView) view.findViewById(R.id.tv_times);
            cbThumbUp = (CheckBox) view.findViewById(R.id.cb_thumbUp);
            tvOrder = (TextView) view.findViewById(R.id.tv_order);
        }
    }
}
