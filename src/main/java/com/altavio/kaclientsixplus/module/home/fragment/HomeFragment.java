/*
 * Home screen for the current shop: shop name, a banner carousel, shortcut icons and a call
 * button. onViewCreated binds the views, registers them for clicks, then starts two independent
 * requests. One loads banners for DefaultDeploy's shop id; the other loads the agent's shop list
 * to fill in the shop name and phone. onClick routes each icon to its activity. Switching shop
 * opens SwitchShopActivity for a result, and onActivityResult writes the chosen id, name and phone
 * into the DefaultDeploy singleton, then repeats both requests. mList and images are filled from
 * the same response in the same order, so a carousel position maps back to its banner data.
 */
package com.altavio.kaclientsixplus.module.home.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.base.BaseFragment;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.module.home.activity.AppointmentActivity;
import com.altavio.kaclientsixplus.module.home.activity.BannerDetails;
import com.altavio.kaclientsixplus.module.home.activity.BeautyActivity;
import com.altavio.kaclientsixplus.module.home.activity.ExperienceActivity;
import com.altavio.kaclientsixplus.module.home.activity.ItemActivity;
import com.altavio.kaclientsixplus.module.home.activity.ProductActivity;
import com.altavio.kaclientsixplus.module.home.activity.SwitchShopActivity;
import com.altavio.kaclientsixplus.module.home.bean.BannerList;
import com.altavio.kaclientsixplus.module.home.bean.ShopList;
import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.widget.AlertDialog;
import com.jorge.circlelibrary.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class HomeFragment extends BaseFragment {

    /**
     * Request code passed with startActivityForResult when opening SwitchShopActivity.
     */
    private static final int SWITCH_SHOP = 1;

    private TextView mSwitch;
    private TextView mShopName;
    private ImageView mDial;
    private ImageView mBeauty;
    private ImageView mItem;
    private ImageView mProduct;
    private ImageView mExperience;
    private ImageView mAppointment;
    private ImageCycleView imageCycleView;
    /**
     * Banner image URLs, index-aligned with mList. The list is passed to the carousel as both its
     * description list and its URL list.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Banner data that onImageClick reads by carousel position to get the link to open.
     */
    private List<BannerList.JsonResultBean.DataBean> mList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's root parameters are not resolved against the container.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwitch = (TextView) view.findViewById(R.id.tv_switch);
        mShopName = (TextView) view.findViewById(R.id.tv_shopName);
        mDial = (ImageView) view.findViewById(R.id.iv_dial);
        imageCycleView = (ImageCycleView) view.findViewById(R.id.cv_banner);
        mBeauty = (ImageView) view.findViewById(R.id.iv_beauty);
        mItem = (ImageView) view.findViewById(R.id.iv_item);
        mProduct = (ImageView) view.findViewById(R.id.iv_product);
        mExperience = (ImageView) view.findViewById(R.id.iv_experience);
        mAppointment = (ImageView) view.findViewById(R.id.iv_appointment);
        // These are the views whose ids onClick switches on.
        setClickViews(mSwitch, mDial, mBeauty, mItem, mProduct, mExperience, mAppointment);

        // Both requests read the shop id from DefaultDeploy, so they follow the shop last chosen.
        fetchData(DefaultDeploy.getInstance().getShopId());
        initShopInfo();
    }

    private void fetchData(int shopId) {
        Subscription subscription = ApiRequest.getApiInstance()
                .getBannerList(shopId)
                .map(new Func1<BannerList, List<BannerList.JsonResultBean.DataBean>>() {
                    @Override
                    public List<BannerList.JsonResultBean.DataBean> call(BannerList promotionList) {
                        return promotionList.getJsonResult().isSuccess() ? promotionList.getJsonResult
                                ().getData() : null;
                    }
                }).compose(RxSchedulersHelper.switchSchedulers())
                .subscribe(new RxSubscriber<List<BannerList.JsonResultBean.DataBean>>(getActivity()) {
                    @Override
                    public void onNext(List<BannerList.JsonResultBean.DataBean> list) {
                        // A null (failed) or empty response leaves the current carousel as it is.
                        // Otherwise both lists are replaced together so their positions stay
                        // aligned.
                        if (list != null && list.size() > 0) {
                            mList.clear();
                            images.clear();
                            mList.addAll(list);
                            for (BannerList.JsonResultBean.DataBean dataBean : list) {
                                images.add(dataBean.getAdv_images());
                            }
                            initImageCycleView(images, images);
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }

    @Override
    public void onClick(View v) {
        // A non-null targetActivity means a launch at the end; a non-empty shopName turns that
        // launch into startActivityForResult.
        Class<? extends BaseActivity> targetActivity = null;
        String shopName = null;
        switch (v.getId()) {
            case R.id.iv_beauty:
                targetActivity = BeautyActivity.class;
                break;
            case R.id.iv_item:
                targetActivity = ItemActivity.class;
                break;
            case R.id.iv_product:
                targetActivity = ProductActivity.class;
                break;
            case R.id.iv_experience:
                targetActivity = ExperienceActivity.class;
                break;
            case R.id.iv_appointment:
                // Appointments need a logged-in user. Otherwise this opens LoginActivity with
                // isFromStart false and returns before the generic launch.
                if (UserUtils.isLoggedIn()) {
                    targetActivity = AppointmentActivity.class;
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class).putExtra
                            ("isFromStart", false));
                    return;
                }

                break;
            case R.id.tv_switch:
                targetActivity = SwitchShopActivity.class;
                // Example: shop id 12 becomes "12". Being non-empty, it is sent as "extra" and the
                // launch expects a SWITCH_SHOP result.
                shopName = DefaultDeploy.getInstance().getShopId() + "";
                break;
            case R.id.iv_dial:
                // The phone number is shown for confirmation first; the call is only placed from
                // the positive button. Starting ACTION_CALL needs the CALL_PHONE permission on
                // Android.
                new AlertDialog(getActivity()).builder()
                        .setMsg(DefaultDeploy.getInstance().getShopTel())
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +
                                        DefaultDeploy.getInstance().getShopTel()));
                                startActivity(intent);
                            }
                        }).show();
                break;
        }
        // The dial case and the logged-out appointment case never reach a launch here.
        if (targetActivity != null) {
            Intent intent = new Intent(getActivity(), targetActivity);
            if (!TextUtils.isEmpty(shopName)) {
                startActivityForResult(intent.putExtra("extra", shopName), SWITCH_SHOP);
            } else {
                startActivity(intent);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result intent is read as a shop choice. Its "shopId" extra must hold a
        // decimal integer, or Integer.parseInt throws NumberFormatException.
        if (data != null) {
            DefaultDeploy.getInstance().setShopId(Integer.parseInt(data.getStringExtra("shopId")));
            DefaultDeploy.getInstance().setShopName(data.getStringExtra("name"));
            mShopName.setText(data.getStringExtra("name"));
            DefaultDeploy.getInstance().setShopTel(data.getStringExtra("phone"));
            // Reloads banners for the new shop. initShopInfo then reads the id just stored and may
            // overwrite the name and phone from the server's shop list.
            fetchData(Integer.parseInt(data.getStringExtra("shopId")));
            initShopInfo();
        }
    }

    /**
     * 初始化图片轮播
     */
    public void initImageCycleView(ArrayList<String> imageDescList, ArrayList<String> urlList) {
        /** 轮播图片点击监听*/
        ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView
                .ImageCycleViewListener() {
            public void onImageClick(int position, View imageView) {
                Intent openBanner = new Intent(getActivity(), BannerDetails.class);
                // The position indexes mList, which only works because images was built from the
                // same list in the same order.
                openBanner.putExtra("bannerUrl", mList.get(position).getAdv_ur());
                startActivity(openBanner);
            }

            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                // The rectangle placeholder drawable is handed to ImageLoader along with the URL.
                ImageLoader.getDefault().loadImage(getActivity(), imageURL, R.drawable
                        .pic_default_rectangle, imageView);
            }
        };
        imageCycleView.setImageResources(imageDescList, urlList, mAdCycleViewListener);
        imageCycleView.startImageCycle();
    }

    private void initShopInfo() {
        // Fetches every shop for the agent and keeps the one matching the current shop id.
        Subscription subscription = ApiRequest.getApiInstance().getShopList(DefaultDeploy
                .getInstance().getAgentId()).map(new Func1<ShopList, List<ShopList.JsonResultBean
                .DataBean>>() {
            @Override
            public List<ShopList.JsonResultBean.DataBean> call(ShopList shopList) {
                return shopList.getJsonResult().isSuccess() ? shopList.getJsonResult()
                        .getData() : null;
            }
        }).compose(RxSchedulersHelper.switchSchedulers())
                .subscribe(new RxSubscriber<List<ShopList.JsonResultBean.DataBean>>(getActivity
                        ()) {
                    @Override
                    public void onNext(List<ShopList.JsonResultBean.DataBean> list) {
                        if (list != null && list.size() > 0) {
                            for (ShopList.JsonResultBean.DataBean shopBean : list) {
                                // The int id is turned into text, so shop 12 matches a shop_id of
                                // "12". There is no break, so the last match wins; with no match,
                                // the name and phone stay unchanged.
                                if ((DefaultDeploy.getInstance().getShopId() + "").equals(shopBean
                                        .getShop_id())) {
                                    DefaultDeploy.getInstance().setShopName(shopBean.getName());
                                    DefaultDeploy.getInstance().setShopTel(shopBean.getPhone());
                                    mShopName.setText(DefaultDeploy.getInstance().getShopName());
                                }
                            }
                        }
                    }
                });
        ((BaseActivity) getActivity()).addSubscription(subscription);
    }
}
