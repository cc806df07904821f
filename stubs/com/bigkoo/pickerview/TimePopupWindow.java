// Stand-in for the date picker pop-up (com.bigkoo.pickerview.TimePopupWindow): an android DatePicker and an OK button.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {
	public enum Type { YEAR_MONTH_DAY }

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final DatePicker datePicker;
	private OnTimeSelectListener listener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		layout.addView(datePicker);
		Button btnOk = new Button(context);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					Calendar c = Calendar.getInstance();
					c.clear();
					c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					listener.onTimeSelect(c.getTime());
				}
			}
		});
		layout.addView(btnOk);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}

	public void setRange(int startYear, int endYear) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(startYear, Calendar.JANUARY, 1);
		datePicker.setMinDate(c.getTimeInMillis());
		c.set(endYear, Calendar.DECEMBER, 31);
		datePicker.setMaxDate(c.getTimeInMillis());
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		showAtLocation(parent, gravity, x, y);
	}
}
