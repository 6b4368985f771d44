/*
 * Shows a full-screen popup where the user picks one effect, one consumable and one count for a
 * product, and greys out the choices that no matchList entry pairs with the pick just made. Each
 * group change goes through onCheckedChanged, which rebuilds the allowed-label lists of the other
 * two groups from matchList and posts a message. mHandler then reads those lists and enables or
 * disables the other groups' buttons. The order button checks that all three groups hold a
 * checked, still enabled button and that the user is logged in. It then passes the three values to
 * the OnClickPurchaseListener and closes the popup.
 */
package com.altavio.kaclientsixplus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.module.home.bean.SkuDetails;
import com.altavio.kaclientsixplus.module.home.bean.SkuDetails.JsonResultBean.ExtraBean.ProjectlistBean;
import com.altavio.kaclientsixplus.module.login.activity.LoginActivity;
import com.altavio.kaclientsixplus.util.ImageLoader;
import com.altavio.kaclientsixplus.util.UserUtils;
import com.altavio.kaclientsixplus.util.WarningDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own three radio groups and for the order button, so all selection
 * and purchase logic runs in this class.
 */
public class SkuPopupWindow extends PopupWindow implements
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    /**
     * Valid combinations of effect, consumable and count; every allowed-label list is built by
     * scanning it.
     */
    private List<SkuDetails.JsonResultBean.ExtraBean.ProjectlistBean> matchList;
    private Context mContext;
    private View contentView;
    private ImageView mContent;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mOriginal;
    private ImageView mCancel;
    private RadioGroup mGroupEffect;
    private RadioGroup mGroupConsume;
    private RadioGroup mGroupCount;
    private TextView mMakeOrder;

    /**
     * Receives the final choice; it is set through setOnClickPurchaseListener, not through the
     * constructor's listener, which only handles the cancel icon.
     */
    private OnClickPurchaseListener listener;
    /**
     * Labels still allowed in each group after the last change in another group; written in
     * onCheckedChanged and read by mHandler. Counts are stored as text so they can be compared
     * with button labels.
     */
    private List<String> enableEffectList = new ArrayList<String>();
    private List<String> enableConsumeList = new ArrayList<String>();
    private List<String> enableCountList = new ArrayList<String>();

    /**
     * Last picked label or value per group, kept even if a later refresh disables that button;
     * onClick checks the enabled state before using them.
     */
    private String enableEffect;// 选中的功效
    private String enableConsume;// 选中的耗材
    private int enableCount;// 选中的次数

    /**
     * Last checked id seen per group; the start value -1 matches no button id, so the first pick
     * in each group always counts as a change.
     */
    private int lastEffectId = -1;
    private int lastConsumeId = -1;
    private int lastCountId = -1;

    /**
     * Message codes naming which group changed; for each, mHandler refreshes the other two groups.
     */
    private static final int UPDATE_BY_EFFECT = 0;
    private static final int UPDATE_BY_CONSUME = 1;
    private static final int UPDATE_BY_COUNT = 2;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the popup; each message is handled after onCheckedChanged has returned and the lists are
     * complete.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // An effect was picked, so only the consumable and count groups are refreshed; the
                // effect group is left as it is.
                case UPDATE_BY_EFFECT:
                    // 查找可选的耗材
                    for (int i = 0; i < mGroupConsume.getChildCount(); i++) {
                        // A button counts as allowed when the list holds its label.
                        if (enableConsumeList.contains(
                                ((RadioButton) mGroupConsume.getChildAt(i))
                                        .getText().toString())) {
                            // A checked, allowed button keeps its enabled state and only gets
                            // white text to match the pink background set by its own listener.
                            if (((RadioButton) mGroupConsume.getChildAt(i))
                                    .isChecked()) {
                                ((RadioButton) mGroupConsume.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FFFFFF"));
                            }else {
                                // Re-enables an allowed button that an earlier refresh may have
                                // disabled and gives it the pink text of an unselected option.
                                mGroupConsume.getChildAt(i).setEnabled(true);
                                ((RadioButton) mGroupConsume.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FF6499"));
                            }
                        } else {
                            // A disallowed button is disabled even when it is checked; onClick
                            // then refuses the order until an allowed button in this group is
                            // picked.
                            mGroupConsume.getChildAt(i).setEnabled(false);
                            ((RadioButton) mGroupConsume.getChildAt(i))
                                    .setTextColor(Color.parseColor("#A8A8A8"));
                            // This grey background also covers the pink of a checked button, so a
                            // disabled pick looks unselected although the group still reports it
                            // as checked.
                            mGroupConsume.getChildAt(i).setBackgroundColor(Color.parseColor("#F1F1F1"));
                        }
                    }
                    // 计算可选的次数
                    for (int i = 0; i < mGroupCount.getChildCount(); i++) {
                        // Example: with matchList holding (A, X, 5) and (A, Y, 10), picking effect
                        // A leaves the count labels "5" and "10" enabled and disables every other
                        // count button.
                        if (enableCountList.contains(
                                ((RadioButton) mGroupCount.getChildAt(i))
                                        .getText().toString())) {
                            if (((RadioButton) mGroupCount.getChildAt(i))
                                    .isChecked()) {
                                ((RadioButton) mGroupCount.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FFFFFF"));
                            }else {
                                mGroupCount.getChildAt(i).setEnabled(true);
                                ((RadioButton) mGroupCount.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FF6499"));
                            }
                        } else {
                            mGroupCount.getChildAt(i).setEnabled(false);
                            ((RadioButton) mGroupCount.getChildAt(i))
                                    .setTextColor(Color.parseColor("#A8A8A8"));
                            mGroupCount.getChildAt(i).setBackgroundColor(Color.parseColor("#F1F1F1"));
                        }
                    }
                    break;
                // A consumable was picked, so the effect and count groups are refreshed by the
                // same rules.
                case UPDATE_BY_CONSUME:
                    // 查找可选的功效
                    for (int i = 0; i < mGroupEffect.getChildCount(); i++) {
                        if (enableEffectList.contains(
                                ((RadioButton) mGroupEffect.getChildAt(i))
                                        .getText().toString())) {
                            if (((RadioButton) mGroupEffect.getChildAt(i))
                                    .isChecked()) {
                                ((RadioButton) mGroupEffect.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FFFFFF"));
                            }else {
                                mGroupEffect.getChildAt(i).setEnabled(true);
                                ((RadioButton) mGroupEffect.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FF6499"));
                            }
                        } else {
                            mGroupEffect.getChildAt(i).setEnabled(false);
                            ((RadioButton) mGroupEffect.getChildAt(i))
                                    .setTextColor(Color.parseColor("#A8A8A8"));
                            mGroupEffect.getChildAt(i).setBackgroundColor(Color.parseColor("#F1F1F1"));
                        }
                    }
                    // 查找可选的次数
                    for (int i = 0; i < mGroupCount.getChildCount(); i++) {
                        if (enableCountList.contains(
                                ((RadioButton) mGroupCount.getChildAt(i))
                                        .getText().toString())) {
                            if (((RadioButton) mGroupCount.getChildAt(i))
                                    .isChecked()) {
                                ((RadioButton) mGroupCount.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FFFFFF"));
                            }else {
                                mGroupCount.getChildAt(i).setEnabled(true);
                                ((RadioButton) mGroupCount.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FF6499"));
                            }
                        } else {
                            mGroupCount.getChildAt(i).setEnabled(false);
                            ((RadioButton) mGroupCount.getChildAt(i))
                                    .setTextColor(Color.parseColor("#A8A8A8"));
                            mGroupCount.getChildAt(i).setBackgroundColor(Color.parseColor("#F1F1F1"));
                        }
                    }
                    break;
                // A count was picked, so the effect and consumable groups are refreshed by the
                // same rules.
                case UPDATE_BY_COUNT:
                    // 查找可选的功效
                    for (int i = 0; i < mGroupEffect.getChildCount(); i++) {
                        if (enableEffectList.contains(
                                ((RadioButton) mGroupEffect.getChildAt(i))
                                        .getText().toString())) {
                            if (((RadioButton) mGroupEffect.getChildAt(i))
                                    .isChecked()) {
                                ((RadioButton) mGroupEffect.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FFFFFF"));
                            }else {
                                mGroupEffect.getChildAt(i).setEnabled(true);
                                ((RadioButton) mGroupEffect.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FF6499"));
                            }
                        } else {
                            mGroupEffect.getChildAt(i).setEnabled(false);
                            ((RadioButton) mGroupEffect.getChildAt(i))
                                    .setTextColor(Color.parseColor("#A8A8A8"));
                            mGroupEffect.getChildAt(i).setBackgroundColor(Color.parseColor("#F1F1F1"));
                        }
                    }
                    // 查找可选的耗材
                    for (int i = 0; i < mGroupConsume.getChildCount(); i++) {
                        if (enableConsumeList.contains(
                                ((RadioButton) mGroupConsume.getChildAt(i))
                                        .getText().toString())) {
                            if (((RadioButton) mGroupConsume.getChildAt(i))
                                    .isChecked()) {
                                ((RadioButton) mGroupConsume.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FFFFFF"));
                            }else {
                                mGroupConsume.getChildAt(i).setEnabled(true);
                                ((RadioButton) mGroupConsume.getChildAt(i))
                                        .setTextColor(Color.parseColor("#FF6499"));
                            }
                        } else {
                            mGroupConsume.getChildAt(i).setEnabled(false);
                            ((RadioButton) mGroupConsume.getChildAt(i))
                                    .setTextColor(Color.parseColor("#A8A8A8"));
                            mGroupConsume.getChildAt(i).setBackgroundColor(Color.parseColor("#F1F1F1"));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds one radio button per entry of effects, consumes and counts, labelled with that entry,
     * wires the listeners and sizes the window to fill the screen. Labels must equal the strings
     * in matchList for the enabling logic to find them, and count labels must be decimal integers
     * because the count group parses them.
     */
    @SuppressLint("InflateParams")
    public SkuPopupWindow(Context context, String image, String title,
                          final String price, String origin,
                          final List<String> effects, final List<String> consumes,
                          final List<String> counts,
                          List<SkuDetails.JsonResultBean.ExtraBean.ProjectlistBean> matchList,
                          View.OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.matchList = matchList;
        // Inflated with a null parent, so the root's layout params are not applied; the popup's
        // own width and height set further down size it.
        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_sku_choose_property, null);
        mContent = (ImageView) contentView.findViewById(R.id.iv_content);
        mTitle = (TextView) contentView.findViewById(R.id.tv_title);
        mPrice = (TextView) contentView.findViewById(R.id.tv_price);
        mOriginal = (TextView) contentView.findViewById(R.id.tv_original);
        mCancel = (ImageView) contentView.findViewById(R.id.iv_cancel);
        mGroupEffect = (RadioGroup) contentView.findViewById(R.id.rg_effect);
        // Padding and margin values given here are raw pixels.
        mGroupEffect.setPadding(15, 0, 15, 0);
        mGroupConsume = (RadioGroup) contentView.findViewById(R.id.rg_consume);
        mGroupConsume.setPadding(15, 0, 15, 0);
        mGroupCount = (RadioGroup) contentView.findViewById(R.id.rg_count);
        mGroupCount.setPadding(15, 0, 15, 0);
        mMakeOrder = (TextView) contentView.findViewById(R.id.tv_makeOrder);
        mTitle.setText(title);
        mPrice.setText(price);
        mOriginal.setText(origin);
        ImageLoader.getDefault().loadImage(context, image,
                R.drawable.pic_default_square, mContent);
        for (int i = 0; i < effects.size(); i++) {
            final AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(15, 0, 15, 0);
            radioButton.setLayoutParams(params);
            // A transparent button drawable hides the radio circle, so each option shows only as a
            // coloured text chip.
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setPadding(15, 0, 15, 0);
            // The selector colours only last until the first check change or handler refresh,
            // which set fixed colours instead.
            radioButton.setTextColor(ContextCompat.getColorStateList(mContext,
                    R.color.selector_sku_property));
            radioButton.setBackgroundColor(Color.parseColor("#F1F1F1"));

            // Handles this one button's checked look: pink background with white text when
            // checked, grey background with pink text when unchecked. It runs per button,
            // alongside the group listener attached further down.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButton.setBackgroundColor(Color.parseColor("#FF6499"));
                        radioButton.setTextColor(Color.parseColor("#FFFFFF"));
                    }else {
                        radioButton.setBackgroundColor(Color.parseColor("#F1F1F1"));
                        radioButton.setTextColor(Color.parseColor("#FF6499"));
                    }
                }
            });
            // The id equals the child index, which onClick relies on when it passes the checked id
            // to getChildAt. Ids repeat across the three groups, so the group listener tells
            // groups apart by the group's id, not the button's.
            radioButton.setId(i);
            radioButton.setText(effects.get(i));
            mGroupEffect.addView(radioButton, i);
        }
        for (int i = 0; i < consumes.size(); i++) {
            final RadioButton radioButtonConsume = new RadioButton(context);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(15, 0, 15, 0);
            radioButtonConsume.setLayoutParams(params);
            radioButtonConsume.setButtonDrawable(android.R.color.transparent);
            radioButtonConsume.setPadding(15, 0, 15, 0);
            radioButtonConsume.setTextColor(ContextCompat.getColorStateList(
                    mContext, R.color.selector_sku_property));
            radioButtonConsume.setBackgroundColor(Color.parseColor("#F1F1F1"));
            radioButtonConsume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButtonConsume.setBackgroundColor(Color.parseColor("#FF6499"));
                        radioButtonConsume.setTextColor(Color.parseColor("#FFFFFF"));
                    }else {
                        radioButtonConsume.setBackgroundColor(Color.parseColor("#F1F1F1"));
                        radioButtonConsume.setTextColor(Color.parseColor("#FF6499"));
                    }
                }
            });
            radioButtonConsume.setId(i);
            radioButtonConsume.setText(consumes.get(i));
            mGroupConsume.addView(radioButtonConsume, i);
        }
        // Count labels come straight from counts; onCheckedChanged parses them with
        // Integer.parseInt, so a non-numeric label throws NumberFormatException when it is picked.
        for (int i = 0; i < counts.size(); i++) {
            final AppCompatRadioButton radioButtonCount = new AppCompatRadioButton(context);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(15, 0, 15, 0);
            radioButtonCount.setLayoutParams(params);
            radioButtonCount.setButtonDrawable(android.R.color.transparent);
            radioButtonCount.setPadding(15, 0, 15, 0);
            radioButtonCount.setTextColor(ContextCompat.getColorStateList(
                    mContext, R.color.selector_sku_property));
            radioButtonCount.setBackgroundColor(Color.parseColor("#F1F1F1"));
            radioButtonCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButtonCount.setBackgroundColor(Color.parseColor("#FF6499"));
                        radioButtonCount.setTextColor(Color.parseColor("#FFFFFF"));
                    }else {
                        radioButtonCount.setBackgroundColor(Color.parseColor("#F1F1F1"));
                        radioButtonCount.setTextColor(Color.parseColor("#FF6499"));
                    }
                }
            });
            radioButtonCount.setId(i);
            radioButtonCount.setText(counts.get(i));
            mGroupCount.addView(radioButtonCount, i);
        }

        // A cancel click goes only to the caller's listener; this class does not dismiss on cancel
        // itself.
        mCancel.setOnClickListener(listener);
        mMakeOrder.setOnClickListener(this);
        // Group listeners are attached after all buttons are added, and nothing is checked at this
        // point, so the enabling logic first runs on a user pick.
        mGroupEffect.setOnCheckedChangeListener(this);
        mGroupConsume.setOnCheckedChangeListener(this);
        mGroupCount.setOnCheckedChangeListener(this);

        this.setContentView(contentView);
        this.setWidth(RadioGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(RadioGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // 0x80000000 is black at half alpha, which dims the screen around the content.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);
        // 点击弹窗内容区域以上的部分时关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Top edge of the visible panel inside the full-screen content view; touches above
                // it count as taps on the dimmed area.
                int height = contentView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                // Dismisses only on ACTION_UP. With the panel top at 600, a tap released at y 100
                // closes the popup and one at y 700 does not.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the content view itself, not
                // only those above the panel.
                return true;
            }
        });
    }

    /**
     * Must be called before the order button can succeed, because onClick calls this listener
     * without a null check.
     */
    public void setOnClickPurchaseListener(OnClickPurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Runs for all three groups. When the checked id differs from the last one seen, the other two
     * allowed lists are cleared and their buttons re-enabled. The lists are then rebuilt from the
     * matchList entries that share the picked label, and mHandler applies them.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One message per change; the matching case fills in its what code.
        Message msg = mHandler.obtainMessage();
        switch (group.getId()) {
            case R.id.rg_effect:
                if (lastEffectId != checkedId) {
                    lastEffectId = checkedId;

                    // Clearing only on a new id drops the results of the older pick, and the
                    // re-enabling below removes greying from an earlier refresh, so the handler
                    // starts from fresh state.
                    enableConsumeList.clear();
                    enableCountList.clear();

                    for (int i = 0; i < mGroupConsume.getChildCount(); i++) {
                        mGroupConsume.getChildAt(i).setEnabled(true);
                        ((RadioButton) mGroupConsume.getChildAt(i))
                                .setTextColor(Color.parseColor("#FF6499"));
                    }
                    for (int i = 0; i < mGroupCount.getChildCount(); i++) {
                        mGroupCount.getChildAt(i).setEnabled(true);
                        ((RadioButton) mGroupCount.getChildAt(i))
                                .setTextColor(Color.parseColor("#FF6499"));
                    }
                }

                // Finds the checked child by id; because ids equal indexes, this is the child at
                // position checkedId.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (checkedId == group.getChildAt(i).getId()) {
                        enableEffect = ((RadioButton) group.getChildAt(i))
                                .getText().toString();
                        // Each matchList entry with the same effect adds its consumable and its
                        // count. Repeats are kept, which does no harm because the handler only
                        // uses contains.
                        for (ProjectlistBean bean : matchList) {
                            if (enableEffect.equals(bean.getEfficacy())) {
                                enableConsumeList.add(bean.getConsumables());
                                // Appending an empty string turns the count into the same text as
                                // a count button label, so 10 becomes "10".
                                enableCountList.add(bean.getCount() + "");
                            }
                        }
                    }
                }

                msg.what = UPDATE_BY_EFFECT;
                break;
            case R.id.rg_consume:
                if (lastConsumeId != checkedId) {
                    lastConsumeId = checkedId;

                    enableEffectList.clear();
                    enableCountList.clear();

                    for (int i = 0; i < mGroupEffect.getChildCount(); i++) {
                        mGroupEffect.getChildAt(i).setEnabled(true);
                        ((RadioButton) mGroupEffect.getChildAt(i))
                                .setTextColor(Color.parseColor("#FF6499"));
                    }
                    for (int i = 0; i < mGroupCount.getChildCount(); i++) {
                        mGroupCount.getChildAt(i).setEnabled(true);
                        ((RadioButton) mGroupCount.getChildAt(i))
                                .setTextColor(Color.parseColor("#FF6499"));
                    }
                }

                // Same rebuild keyed by consumable: each matching entry adds its effect and its
                // count.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (checkedId == group.getChildAt(i).getId()) {
                        enableConsume = ((RadioButton) group.getChildAt(i))
                                .getText().toString();
                        for (ProjectlistBean bean : matchList) {
                            if (enableConsume.equals(bean.getConsumables())) {
                                enableEffectList.add(bean.getEfficacy());
                                enableCountList.add(bean.getCount() + "");
                            }
                        }
                    }
                }

                msg.what = UPDATE_BY_CONSUME;
                break;
            case R.id.rg_count:
                if (lastCountId != checkedId) {
                    lastCountId = checkedId;

                    enableEffectList.clear();
                    enableConsumeList.clear();

                    for (int i = 0; i < mGroupEffect.getChildCount(); i++) {
                        mGroupEffect.getChildAt(i).setEnabled(true);
                        ((RadioButton) mGroupEffect.getChildAt(i))
                                .setTextColor(Color.parseColor("#FF6499"));
                    }
                    for (int i = 0; i < mGroupConsume.getChildCount(); i++) {
                        mGroupConsume.getChildAt(i).setEnabled(true);
                        ((RadioButton) mGroupConsume.getChildAt(i))
                                .setTextColor(Color.parseColor("#FF6499"));
                    }
                }

                for (int i = 0; i < group.getChildCount(); i++) {
                    if (checkedId == group.getChildAt(i).getId()) {
                        // The count label is parsed back to an int and compared with getCount as a
                        // number, while the other two groups compare text.
                        enableCount = Integer
                                .parseInt(((RadioButton) group.getChildAt(i))
                                        .getText().toString());
                        for (ProjectlistBean bean : matchList) {
                            if (enableCount == bean.getCount()) {
                                enableEffectList.add(bean.getEfficacy());
                                enableConsumeList.add(bean.getConsumables());
                            }
                        }
                    }
                }

                msg.what = UPDATE_BY_COUNT;
                break;
        }

        // Sent rather than applied here, so the button refresh runs in a later looper pass, after
        // this callback and the group's own check handling have returned.
        mHandler.sendMessage(msg);
    }

    /**
     * Only the order button is routed here; cancel goes to the caller's listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_makeOrder:
                // A group passes only when something is checked and that child, looked up with the
                // checked id as its index, is still enabled. The checks run in the order effect,
                // consumable, count, and the first failing group shows its warning and stops the
                // rest.
                if (mGroupEffect.getCheckedRadioButtonId() == -1
                        || !mGroupEffect.getChildAt(mGroupEffect.getCheckedRadioButtonId()).isEnabled()) {
                    WarningDialog.showDialog(mContext, "请选择功效");
                } else if (mGroupConsume.getCheckedRadioButtonId() == -1
                        || !mGroupConsume.getChildAt(mGroupConsume.getCheckedRadioButtonId()).isEnabled()) {
                    WarningDialog.showDialog(mContext, "请选择耗材");
                } else if (mGroupCount.getCheckedRadioButtonId() == -1
                        || !mGroupCount.getChildAt(mGroupCount.getCheckedRadioButtonId()).isEnabled()) {
                    WarningDialog.showDialog(mContext, "请选择次数");
                } else if (!UserUtils.isLoggedIn()) {
                    // A logged-out user is sent to LoginActivity with isFromStart set to false;
                    // the popup stays open and no purchase is reported.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent.putExtra("isFromStart", false));
                } else {
                    // Hands over the last picked values; enableCount is the parsed int, so picking
                    // "10" delivers 10.
                    listener.onClickPurchase(enableEffect, enableConsume,
                            enableCount);
                    dismiss();
                }
                break;
        }
    }

    /**
     * Callback that receives the confirmed effect label, consumable label and count.
     */
    public interface OnClickPurchaseListener {
        void onClickPurchase(String effect, String consume, int count);
    }
}
