/*
 * Settings menu: back, change password and feedback open their screens, and logout clears the
 * stored user and restarts the home screen as a new task.
 */
package com.altavio.kaclientsixplus.module.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.base.BaseActivity;
import com.altavio.kaclientsixplus.module.login.activity.HomeActivity;
import com.altavio.kaclientsixplus.util.UserUtils;

/**
 * 更多：修改密码、意见反馈、退出登录
 */
public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setClickViews(findViewById(R.id.iv_back), findViewById(R.id.tv_changePassword),
                findViewById(R.id.tv_feedback), findViewById(R.id.tv_logout));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_changePassword:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.tv_logout:
                // 退出后回到首页，重新打开的主页只显示不需要登录的标签
                UserUtils.removeUser();
                // CLEAR_TASK with NEW_TASK removes every activity of the task, including the old
                // HomeActivity, so back cannot return to pages that needed login.
                startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
        }
    }
}
