/*
 * Shows the signed-in user's profile page: avatar, name, level badge, phone and two counters, all
 * filled from one user-info request that runs when the view is created and again on
 * pull-to-refresh. A local receiver registered in onAttach listens for "app_display_update"
 * broadcasts and only records flags and new values. onResume then applies those to the views, so
 * edits made on other screens show up when this page returns. The last fetched nickname sits in a
 * static field that other classes can read or replace through getNickname and setNickname, and
 * onClick hands it to the profile editor. Each request's subscription is given to the host
 * activity, which must therefore be a BaseActivity.
 */
package com.altavio.kaclientsixplus.module.me.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.BaseFragment;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.me.activity.AddressManageActivity;
import com.altavio.kaclientsixplus.module.me.activity.ConsumeHistoryActivity;
import com.altavio.kaclientsixplus.module.me.activity.CouponActivity;
import com.altavio.kaclientsixplus.module.me.activity.ExpertServiceActivity;
import com.altavio.kaclientsixplus.module.me.activity.ModifyProfileActivity;
import com.altavio.kaclientsixplus.module.me.activity.MoreActivity;
import com.altavio.kaclientsixplus.module.me.activity.MyCollectionActivity;
import com.altavio.kaclientsixplus.module.me.activity.MyMessageActivity;
import com.altavio.kaclientsixplus.module.me.bean.UserInfo;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class MeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CircleImageView mUserPic;
    private ImageView mUserLevel;
    private TextView mUserName;
    private TextView mUserTel;
    private RelativeLayout mConsume;
    private RelativeLayout mExpert;
    private TextView mConsumeCount;
    private TextView mExpertCount;
    private TextView mWallet;
    private TextView mCredits;
    private TextView mCoupon;
    private TextView mAddress;
    private TextView mCollection;
    private TextView mNotification;
    private TextView mMore;
    /**
     * Set only by onRefresh and never cleared, so after the first pull-to-refresh every later
     * response also stops the spinner.
     */
    private boolean isRefresh;
    /**
     * Raised by an avatar or nickname broadcast and cleared by onResume once the views have been
     * updated.
     */
    private boolean isUpdate;
    private String changedNickname;
    private BroadcastReceiver broadcastReceiver;
    private boolean shopHasChanged;
    /**
     * Static, so one value is shared by every instance and outside callers; it holds the raw
     * server nickname, which may be empty.
     */
    private static String nickname;
    /**
     * Full avatar URL: ApiRequest.baseUrl() followed by the relative path from the server response
     * or from an avatar broadcast.
     */
    private String imageUrl;
    /**
     * Raised by broadcast code -8 and used once in onResume to add one to the expert counter.
     */
    private boolean hasQuestionCommitted;

    /**
     * Registering here rather than with the view means broadcasts that arrive while another screen
     * is in front still set the flags; onDestroy unregisters the same receiver.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        registerBroadCastReceiver();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, null);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.srl_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources
                (android.R.color.holo_red_light, android.R.color.holo_green_light,
                        android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mUserPic = (CircleImageView)view.findViewById(R.id.iv_userPic);
        mUserName = (TextView)view.findViewById(R.id.tv_userName);
        mUserLevel = (ImageView)view.findViewById(R.id.iv_userLevel);
        mUserTel = (TextView)view.findViewById(R.id.tv_userTel);
        mConsume = (RelativeLayout)view.findViewById(R.id.rl_consume);
        mExpert = (RelativeLayout)view.findViewById(R.id.rl_expert);
        mConsumeCount = (TextView)view.findViewById(R.id.tv_consumeCount);
        mExpertCount = (TextView)view.findViewById(R.id.tv_expertCount);
        mWallet = (TextView)view.findViewById(R.id.tv_wallet);
        mCredits = (TextView)view.findViewById(R.id.tv_credits);
        mAddress = (TextView)view.findViewById(R.id.tv_address);
        mCoupon = (TextView)view.findViewById(R.id.tv_coupon);
        mCollection = (TextView)view.findViewById(R.id.tv_collection);
        mNotification = (TextView)view.findViewById(R.id.tv_message);
        mMore = (TextView)view.findViewById(R.id.tv_more);

        // These are the same views whose ids onClick switches on.
        setClickViews(mUserPic, mConsume, mExpert, mWallet, mCredits, mCoupon, mAddress, mCollection,
                mNotification, mMore);

        // The last argument is the digest of "appName=hoyaruserid=" followed by the user id.
        // onRefresh and onResume build the same string, so a change to the signing must be made in
        // all three calls.
        fetchData("altavio", DefaultDeploy.getInstance().getShopId(), UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("appName=hoyaruserid=" + UserUtils.getUserId()));
    }

    @Override public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_userPic:
                intent = new Intent(getActivity(), ModifyProfileActivity.class);
                // This is the static nickname, so the editor gets the value from the last fetch or
                // from setNickname, and null if neither has happened yet.
                intent.putExtra("nickname", nickname);
                intent.putExtra("imageUrl", imageUrl);
                startActivity(intent);
                break;
            case R.id.rl_consume:
                startActivity(new Intent(getActivity(), ConsumeHistoryActivity.class));
                break;
            case R.id.rl_expert:
                startActivity(new Intent(getActivity(), ExpertServiceActivity.class));
                break;
            // Wallet and credits share one branch and only show a warning dialog; they open no
            // screen.
            case R.id.tv_wallet:
            case R.id.tv_credits:
                showWarningDialog(R.string.function_under_development);
                break;
            case R.id.tv_coupon:
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            case R.id.tv_address:
                startActivity(new Intent(getActivity(), AddressManageActivity.class));
                break;
            case R.id.tv_collection:
                startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                break;
            case R.id.tv_message:
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
                break;
            case R.id.tv_more:
                startActivity(new Intent(getActivity(), MoreActivity.class));
                break;
        }
    }

    /**
     * The map step turns a response whose jsonResult is not successful into null, so onNext gets
     * either the data list or null. Only the first element is ever shown.
     */
    private void fetchData(String appName, int shopId, int userId, String encryptedString) {
        Subscription subscription = ApiRequest.getApiInstance()
                .getUserInfo(appName, shopId, userId, encryptedString)
                .map(new Func1<UserInfo, List<UserInfo.JsonResultBean.DataBean>>() {
                    @Override public List<UserInfo.JsonResultBean.DataBean> call(UserInfo userInfo) {
                        return userInfo.getJsonResult().isSuccess() ? userInfo.getJsonResult().getData() : null;
                    }
                })
                .compose(RxSchedulersHelper.<List<UserInfo.JsonResultBean.DataBean>>switchSchedulers())
                .subscribe(new RxSubscriber<List<UserInfo.JsonResultBean.DataBean>>(getActivity()) {
                    // On failure only the spinner is stopped; the views keep whatever they showed
                    // before.
                    @Override public void onError(Throwable error) {
                        super.onError(error);
                        if(isRefresh)
                            mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override public void onNext(List<UserInfo.JsonResultBean.DataBean> list) {
                        if(isRefresh)
                            mSwipeRefreshLayout.setRefreshing(false);
                        // A null or empty list leaves every view untouched. With two entries, the
                        // second is ignored.
                        if(list != null && !list.isEmpty()) {
                            // An empty or null nickname shows a fixed placeholder text, but the
                            // static field below still stores the raw server value.
                            mUserName.setText(TextUtils.isEmpty(list.get(0).getNickname()) ? "神秘人物" :
                                    list.get(0).getNickname());
                            // The role string goes through setUserLevel, which returns -1 for
                            // codes it does not know.
                            mUserLevel.setImageResource(setUserLevel(list.get(0).getRole()));
                            MeFragment.nickname = list.get(0).getNickname();
                            mUserTel.setText(list.get(0).getUphone());
                            imageUrl = ApiRequest.baseUrl() + list.get(0).getHeadimgurl();

                            ImageLoader.getDefault().loadImage(getActivity(), imageUrl,
                                    R.drawable.user_pic, mUserPic);

                            // Joining with an empty string makes setText take a CharSequence, so a
                            // number is not treated as a string resource id.
                            mConsumeCount.setText("" + list.get(0).getConsumeCount());
                            mExpertCount.setText("" + list.get(0).getExpertCount());
                        }
                    }
                });
        ((BaseActivity)getActivity()).addSubscription(subscription);
    }

    /**
     * Lets other screens replace the shared nickname that onClick passes to the profile editor.
     */
    public static void setNickname(String nickname) {
        MeFragment.nickname = nickname;
    }

    public static String getNickname() {
        return MeFragment.nickname;
    }

    /**
     * Sets isRefresh before sending the request so that both callbacks stop the spinner, then
     * sends the same request as onViewCreated.
     */
    @Override public void onRefresh() {
        isRefresh = true;
        fetchData("altavio", DefaultDeploy.getInstance().getShopId(), UserUtils.getUserId(),
                EncryptUtils.encryptByMD5("appName=hoyaruserid="
                        + UserUtils.getUserId()));
    }

    private void registerBroadCastReceiver() {

        broadcastReceiver = new BroadcastReceiver() {
            // This only records state and touches no views. Code -4 stores a new avatar URL built
            // from "message", -5 stores a new nickname, -8 and 0 only set flags, and any other
            // code is ignored. onResume applies the changes.
            @Override public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                switch (bundle.getInt("resultCode")) {
                    case -4:
                        isUpdate = true;
                        imageUrl = ApiRequest.baseUrl() + bundle.getString("message");
                        break;
                    case -5:
                        isUpdate = true;
                        changedNickname = bundle.getString("message");
                        break;
                    case -8:
                        hasQuestionCommitted = true;
                        break;
                    case 0:
                        shopHasChanged = true;
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("app_display_update");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override public void onResume() {
        super.onResume();

        // The avatar is always reloaded from imageUrl. After a nickname-only broadcast that is
        // still the URL from the last fetch. An empty changedNickname keeps the name already
        // shown.
        if(isUpdate) {
            if(!TextUtils.isEmpty(changedNickname))
                mUserName.setText(changedNickname);

            ImageLoader.getDefault().loadImage(getActivity(), imageUrl, R.drawable.user_pic, mUserPic);
            // changedNickname is not cleared, so a later avatar-only update shows it again.
            isUpdate = !isUpdate;
        }

        if(hasQuestionCommitted) {
            // Parses the counter's current text and adds one, for example "3" becomes "4". This
            // depends on a fetch having already written a number there.
            mExpertCount.setText("" + (Integer.parseInt(mExpertCount.getText().toString()) + 1));
            hasQuestionCommitted = !hasQuestionCommitted;
        }
        
        // A shop change re-runs the full user-info request with the shop id that DefaultDeploy
        // holds now.
        if(shopHasChanged) {
            fetchData("altavio", DefaultDeploy.getInstance().getShopId(), UserUtils.getUserId(),
                    EncryptUtils.encryptByMD5("appName=hoyaruserid="
                            + UserUtils.getUserId()));
            shopHasChanged = !shopHasChanged;
        }
    }

    /**
     * Maps the server role code to the drawable of the matching level badge, -1 if unknown.
     */
    private int setUserLevel(String role) {
        int id = -1;
        // Codes are compared as strings with equals, so a value such as "01" matches no case.
        switch (role) {
            case "-1":
                id = R.drawable.user_level_vip;
                break;
            case "0":
                id = R.drawable.user_level_silver;
                break;
            case "1":
                id = R.drawable.user_level_gold;
                break;
            case "2":
                id = R.drawable.user_level_white;
                break;
        }
        return id;
    }
}
