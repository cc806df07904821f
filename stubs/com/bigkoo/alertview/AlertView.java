// Stand-in for the AlertView library (com.bigkoo.alertview.AlertView): an action sheet built as a plain Dialog with a
// title, a message and one button per item (destructive items first, then the others); a click on item i dismisses it
// and calls onItemClick(alert, i); the cancel button calls onItemClick(alert, -1).
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {
	public enum Style {
		ActionSheet
	}

	private final Dialog dialog;
	private final LinearLayout layout;
	private final OnItemClickListener listener;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context, Style style, OnItemClickListener listener) {
		this.listener = listener;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String text : new String[] { title, msg }) {
			if (text != null) {
				TextView tv = new TextView(context);
				tv.setText(text);
				tv.setGravity(Gravity.CENTER);
				layout.addView(tv);
			}
		}
		int position = 0;
		for (String[] items : new String[][] { destructive, others }) {
			if (items != null) {
				for (String item : items) {
					addButton(context, item, position++);
				}
			}
		}
		if (cancel != null) {
			addButton(context, cancel, -1);
		}
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	private void addButton(Context context, String text, final int position) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onItemClick(AlertView.this, position);
				}
			}
		});
		layout.addView(button);
	}

	public void show() {
		dialog.show();
	}
}
