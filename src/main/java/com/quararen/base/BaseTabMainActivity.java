/*
 * Builds the main screen: a custom title bar with both side buttons hidden, and a FragmentTabHost
 * with three tabs, each bound to its own fragment class. onCreate requests the custom title
 * feature, sets the layout, looks up the tab host, and then fills in the title and the tabs. A
 * failure while filling in the title or tabs is printed and does not end onCreate.
 */
package com.quararen.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.smartdoor.R;
import com.quararen.view.Fragment1;
import com.quararen.view.Fragment2;
import com.quararen.view.Fragment4;

public class BaseTabMainActivity extends FragmentActivity {
    public String m_title;

    public MRTitlebar titlebar;

    // tabhost
    private FragmentTabHost m_fragmentTabHost;

    /**
     * tabIds, tabLabels, tabImgs and tabFragmentCls are read at the same index, and the tab count
     * comes from tabIds, so the other arrays need at least as many entries; tabImgs holds four, of
     * which only the first three are used.
     */
    private String tabIds[] = { "DASHBOARD", "SHARE", "SETTING" };

    private String tabLabels[] = { "工作台", "分享", "我的" };

    private int tabImgs[] = { R.drawable.ic_toolbar_home, R.drawable.ic_toolbar_home, R.drawable.ic_toolbar_home,
            R.drawable.ic_toolbar_home };

    private Class tabFragmentCls[] = { Fragment1.class, Fragment2.class, Fragment4.class };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabmain);

        titlebar = MRTitlebar.SetTitlebar(this);

        getControllers();

        try {
            m_title = "米人云控";
            initTitlebar();

            initFragmentTabHost();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取UI控件
     */
    private void getControllers() {
        m_fragmentTabHost = (FragmentTabHost) findViewById(R.id.tab_host);

    }

    /**
     * 初始化头部
     */
    private void initTitlebar() {
        titlebar.tvTitleCaption.setText(m_title);
        titlebar.btnLeftButton.setVisibility(View.INVISIBLE);
        titlebar.btnRightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * tabHost初始化
     */
    private void initFragmentTabHost() {
        if (m_fragmentTabHost != null) {
            // setup has to run before any addTab; it ties the host to the fragment container
            // R.id.fragment, where the selected tab's fragment is shown.
            m_fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.fragment);
            m_fragmentTabHost.getTabWidget().setDividerDrawable(null);
            m_fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {

                    Toast.makeText(BaseTabMainActivity.this, tabId, Toast.LENGTH_LONG).show();
                }
            });

            // Each tab is keyed by its id string and shows the custom indicator view built below;
            // the host instantiates the fragment from its class, with null arguments.
            for (int i = 0; i < tabIds.length; i++) {
                m_fragmentTabHost.addTab(m_fragmentTabHost.newTabSpec(tabIds[i]).setIndicator(getTabItemView(i)), tabFragmentCls[i], null);
            }
        }
    }

    /**
     * 获取一个Tab Item的View
     */
    private View getTabItemView(int index) {
        View view = getLayoutInflater().inflate(R.layout.activity_tabmain_item, null);
        // ImageView
        ImageView imageView = (ImageView) view.findViewById(R.id.main_tab_img);
        imageView.setImageResource(tabImgs[index]);
        // Label
        TextView textView = (TextView) view.findViewById(R.id.main_tab_label);
        textView.setText(tabLabels[index]);
        return view;
    }

}
