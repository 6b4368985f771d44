/*
 * Shows one expert question with its answer text, images and replies, and lets the user post a
 * reply. onCreate reads the question id, title and time from the launching Intent, binds the views
 * and starts fetchData. The server result fills the detail text, builds one ImageView per image
 * and appends replies to mList, which backs the comment list adapter. Tapping reply opens an
 * EditPopupWindow whose text watcher keeps commentContent current. Posting checks that text and
 * calls submitComment, which on success appends a locally built reply to the same mList instead of
 * reloading.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.api.ApiRequest;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.interf.RxSubscriber;
import com.altavio.kaclientsixplus.interf.SimTextWatcher;
import com.altavio.kaclientsixplus.module.me.adapter.CommentListAdapter;
import com.altavio.kaclientsixplus.module.me.bean.ExpertDetail;
import com.altavio.kaclientsixplus.module.me.bean.ReplyExpertResult;
import com.altavio.kaclientsixplus.module.me.fragment.MeFragment;
import com.altavio.kaclientsixplus.util.DateUtils;
import com.altavio.kaclientsixplus.util.EncryptUtils;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.RegexMatches;
import com.altavio.kaclientsixplus.util.RxSchedulersHelper;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.widget.AdaptedListView;
import com.altavio.kaclientsixplus.widget.EditPopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Func1;

public class ExpertDetailsActivity extends BaseActivity {

    private ImageView mBack;
    private LinearLayout mContentLayout;
    private TextView mTitle;
    private TextView mTime;
    private TextView mDetail;
    private LinearLayout mImageLayout;
    private AdaptedListView mCommentList;
    private TextView mReply;

    /**
     * Latest text from the reply popup, written only by its text watcher on each edit. It is null
     * until the user types, and the blank check treats null as empty.
     */
    private String commentContent;
    private EditPopupWindow popupWindow;
    private CommentListAdapter commentListAdapter;
    /**
     * Passed to commentListAdapter at creation. After each add the code calls notifyDataSetChanged
     * so the list redraws.
     */
    private List<ExpertDetail.JsonResultBean.DataBean.ReplyBean> mList = new ArrayList<>();

    /**
     * Id of the question shown, taken from the Intent extra and sent with both the detail request
     * and each reply. It is 0 when the extra is missing.
     */
    private int questionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_details);
        questionId = getIntent().getIntExtra("questionId", 0);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_contentLayout);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTime = (TextView) findViewById(R.id.tv_time);
        mDetail = (TextView) findViewById(R.id.tv_detail);
        mImageLayout = (LinearLayout) findViewById(R.id.ll_imageLayout);
        mCommentList = (AdaptedListView) findViewById(R.id.lv_commentList);
        commentListAdapter = new CommentListAdapter(this, mList);
        mCommentList.setAdapter(commentListAdapter);
        mReply = (TextView) findViewById(R.id.tv_reply);

        // Title and time come straight from the Intent rather than from the server response, so
        // they show before the request completes.
        mTitle.setText(getIntent().getStringExtra("title"));
        mTime.setText(getIntent().getStringExtra("time"));


        setClickViews(mBack, mReply);
        // The sign is the MD5 of the app name and user id joined with no separator. For user id 42
        // the hashed text is appName=demoappuserid=42, the same string submitComment hashes.
        fetchData("demoapp", questionId, UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=demoapp" +
                "userid=" + UserUtils.getUserId()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_reply:
                // A new popup is built on every tap, and its listener handles both cancel and
                // post. The field keeps the latest popup so submitComment can dismiss it.
                popupWindow = new EditPopupWindow(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_cancelReview:
                                popupWindow.dismiss();
                                break;
                            case R.id.tv_postReview:
                                // Checks run in the order blank, emoji, network. The first failure
                                // shows its warning and keeps the popup open without sending.
                                if (TextUtils.isEmpty(commentContent)) {
                                    showWarningDialog(R.string.expert_comment_remains_blank);
                                    return;
                                }
                                if (RegexMatches.hasEmoji(commentContent)) {
                                    showWarningDialog(R.string.input_has_emoji);
                                    return;
                                }
                                if (!NetworkUtils.isNetworkAvailable(ExpertDetailsActivity.this)) {
                                    showWarningDialog(R.string.network_not_available);
                                    return;
                                }
                                submitComment();
                        }

                    }
                }, new SimTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        commentContent = s.toString();
                    }
                });
                // Anchored to the popAnchor view at the bottom centre with no offset.
                popupWindow.showAtLocation((View) findViewById(R.id.popAnchor), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }


    /**
     * Requests the question detail, maps the wrapper to its inner result, switches schedulers
     * through RxSchedulersHelper and keeps the subscription with addSubscription. A result that is
     * not successful leaves the content layout as it was.
     */
    private void fetchData(String appName, int questionId, int userId, String sign) {
        Subscription subscription = ApiRequest.getApiInstance().getExpertDetail(appName, questionId, userId,
                sign).map(new Func1<ExpertDetail, ExpertDetail.JsonResultBean>() {
            @Override
            public ExpertDetail.JsonResultBean call(ExpertDetail expertDetail) {
                return expertDetail.getJsonResult();
            }

        }).compose(RxSchedulersHelper.<ExpertDetail.JsonResultBean>switchSchedulers()).subscribe(new RxSubscriber<ExpertDetail.JsonResultBean>(this) {

            @Override
            public void onNext(ExpertDetail.JsonResultBean resultBean) {
                if (resultBean.isSuccess()) {
                    mContentLayout.setVisibility(View.VISIBLE);
                    mDetail.setText(resultBean.getData().getAsk_content());
                    // Each image URL from the server is joined to ApiRequest.baseUrl. Each image
                    // gets its own full-width ImageView with 20-pixel margins on every side,
                    // cropped to fill, with a placeholder drawable while it loads.
                    for (int i = 0; i < resultBean.getData().getImageList().size(); i++) {
                        ImageView imageView = new ImageView(ExpertDetailsActivity.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(20, 20, 20, 20);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getDefault().loadImage(ExpertDetailsActivity.this, ApiRequest.baseUrl()
                                + resultBean.getData().getImageList().get(i).getImageUrl(), R.drawable
                                .pic_default_rectangle, imageView);
                        mImageLayout.addView(imageView);
                    }
                    // Server replies are appended after any already in mList, then the adapter is
                    // told to redraw.
                    mList.addAll(resultBean.getData().getReply());
                    commentListAdapter.notifyDataSetChanged();
                }
            }
        });
        addSubscription(subscription);
    }

    /**
     * Posts commentContent for this question with the same app name and sign as fetchData. On
     * success it dismisses the popup and appends a reply built locally from the posted text, the
     * current time from DateUtils and the nickname from MeFragment, with a fixed fallback name
     * when the nickname is empty. On failure it shows the server message and leaves the popup
     * open.
     */
    private void submitComment() {
        Subscription subscription = ApiRequest.getApiInstance().replyToExpert("demoapp", questionId, commentContent,
                UserUtils.getUserId(), EncryptUtils.encryptByMD5("appName=demoappuserid=" +
                        UserUtils.getUserId())).map(new Func1<ReplyExpertResult, ReplyExpertResult.JsonResultBean>() {
            @Override
            public ReplyExpertResult.JsonResultBean call(ReplyExpertResult replyExpertResult) {
                return replyExpertResult.getJsonResult();
            }
        }).compose(RxSchedulersHelper.<ReplyExpertResult.JsonResultBean>switchSchedulers()).subscribe(new RxSubscriber<ReplyExpertResult.JsonResultBean>(this) {
            @Override
            public void onNext(ReplyExpertResult.JsonResultBean jsonResultBean) {
                if (jsonResultBean.isSuccess()) {
                    showToast("回复成功");
                    popupWindow.dismiss();
                    ExpertDetail.JsonResultBean.DataBean.ReplyBean bean = new ExpertDetail.JsonResultBean.DataBean
                            .ReplyBean(commentContent, DateUtils.getCurrentTime(new Date()),
                            MeFragment.getNickname().isEmpty() ? "神秘人物" : MeFragment.getNickname());
                    mList.add(bean);
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    showWarningDialog(jsonResultBean.getMsg());
                }
            }
        });
        addSubscription(subscription);
    }
}
