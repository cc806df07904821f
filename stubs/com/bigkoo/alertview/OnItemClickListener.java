// Stand-in for the AlertView library's item listener (com.bigkoo.alertview.OnItemClickListener).
package com.bigkoo.alertview;

public interface OnItemClickListener {
	void onItemClick(Object o, int position);
}
