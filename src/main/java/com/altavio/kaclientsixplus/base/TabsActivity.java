/*
 * Screen with a title, a back button and tabbed fragments. Subclasses call showTabs once from
 * onCreate with fragment and title arrays matched by index.
 */
package com.altavio.kaclientsixplus.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.altavio.kaclientsixplus.R;

/**
 * 带返回键和标签栏的页面，每个标签一个Fragment
 */
public abstract class TabsActivity extends BaseActivity {

    protected void showTabs(CharSequence title, Fragment[] fragments, CharSequence[] titles) {
        setContentView(R.layout.activity_tabs);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // The decor view is the root, so vp_pager and tl_tabs are found anywhere in activity_tabs.
        TabPagerAdapter.show(getSupportFragmentManager(), getWindow().getDecorView(), fragments, titles);
        setClickViews(findViewById(R.id.iv_back));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
