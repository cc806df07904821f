/*
 * Pages through a list of views supplied by the caller. Each page's key object is its Integer
 * position, and isViewFromObject maps that key back to the view at the same index.
 */
package com.quararen.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BasicPagerAdapter extends PagerAdapter {
	/**
	 * The caller's list is kept by reference, so changing it later needs notifyDataSetChanged for
	 * the pager to see it.
	 */
	private ArrayList<View> m_listView;																		// view集合
	
	public BasicPagerAdapter(ArrayList<View> listView) {
	    this.m_listView = listView;																			// 构造函数
	}
	
	@Override public Object instantiateItem(ViewGroup container, int position) {
	    container.addView(m_listView.get(position)); 														//新增
	    return position;
	}
	
	@Override public boolean isViewFromObject(View view, Object object) {
		// Parses the key's text, so key 2 checks index 2. An index at or past the list size
		// returns false instead of throwing.
		int index = Integer.parseInt(object.toString());
		
		boolean result = false;
		if (m_listView.size() > index) {
			View pageView = m_listView.get(index);
			result = (view == pageView);
		}
		return result;
	}

	@Override public int getCount() {
	    return m_listView.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { 						// 删除
        container.removeView(m_listView.get(position));
	} 
	
	@Override
    public CharSequence getPageTitle(int position) {
        return "    ";
    }
}
