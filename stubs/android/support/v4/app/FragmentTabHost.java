// Stand-in for the support library's FragmentTabHost (support-v4 r7 lacks it): a TabHost whose tabs each show
// one Fragment in the container given to setup(); the current tab's fragment is attached, the others detached.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.HashMap;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private static class Tab {
		Class<?> cls;
		Bundle args;
		Fragment fragment;
	}

	private final HashMap<String, Tab> tabs = new HashMap<String, Tab>();
	private Context context;
	private FragmentManager manager;
	private int containerId;
	private Tab current;
	private OnTabChangeListener listener;

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		if (findViewById(android.R.id.tabs) == null) {
			TabWidget widget = new TabWidget(context);
			widget.setId(android.R.id.tabs);
			addView(widget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		if (findViewById(android.R.id.tabcontent) == null) {
			FrameLayout content = new FrameLayout(context);
			content.setId(android.R.id.tabcontent);
			addView(content, 0, 0);
		}
		setup();
		this.context = context;
		this.manager = manager;
		this.containerId = containerId;
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener listener) {
		this.listener = listener;
	}

	public void addTab(TabSpec spec, Class<?> cls, Bundle args) {
		spec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		Tab tab = new Tab();
		tab.cls = cls;
		tab.args = args;
		tabs.put(spec.getTag(), tab);
		addTab(spec);
		if (current == null) {
			onTabChanged(spec.getTag());
		}
	}

	@Override
	public void addView(View child) {
		// a tab indicator added to the host itself (Robolectric's TabHost shadow does so) goes to the TabWidget,
		// which selects the tab on a click
		((TabWidget) findViewById(android.R.id.tabs)).addView(child);
	}

	public void onTabChanged(String tabId) {
		Tab tab = tabs.get(tabId);
		if (tab != current) {
			FragmentTransaction ft = manager.beginTransaction();
			if (current != null && current.fragment != null) {
				ft.detach(current.fragment);
			}
			if (tab.fragment == null) {
				tab.fragment = Fragment.instantiate(context, tab.cls.getName(), tab.args);
				ft.add(containerId, tab.fragment, tabId);
			} else {
				ft.attach(tab.fragment);
			}
			current = tab;
			ft.commit();
		}
		if (listener != null) {
			listener.onTabChanged(tabId);
		}
	}
}
