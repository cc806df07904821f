// Stand-in for the pull-to-refresh list (com.markmao.pulltorefresh.widget.XListView): a ListView with one header row
// that grows while the list is pulled down at its top; released past the threshold it calls onRefresh() until
// stopRefresh(). Load-more is never enabled by the app, so its setters only take the flag.
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final int threshold;
	private IXListViewListener listener;
	private boolean pullRefresh = true, pullLoad, autoLoad, refreshing;
	private String time = "";
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
	}

	public void setAutoLoadEnable(boolean enable) {
		autoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		this.time = time;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeader(0, "");
	}

	private void setHeader(int height, String hint) {
		header.setText(hint + "\n" + time);
		header.getLayoutParams().height = Math.max(height, 0);
		header.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = header.getLayoutParams().height, action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				height += (int) (dy / 1.8f);
				setHeader(height, height > threshold ? "松开刷新数据" : "下拉刷新");
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastY = -1;
			if (!refreshing && height > threshold) {
				refreshing = true;
				setHeader(threshold, "正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeader(0, "");
			}
		}
		return super.onTouchEvent(ev);
	}
}
