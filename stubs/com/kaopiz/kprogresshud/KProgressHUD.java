// Stand-in for the progress HUD library (com.kaopiz.kprogresshud.KProgressHUD): a plain Dialog with a spinner,
// a label and a details label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
	public enum Style {
		SPIN_INDETERMINATE
	}

	private final Dialog dialog;
	private final ProgressBar spinner;
	private final TextView label;
	private final TextView details;

	private KProgressHUD(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		spinner = new ProgressBar(context);
		label = new TextView(context);
		details = new TextView(context);
		layout.addView(spinner);
		layout.addView(label);
		layout.addView(details);
		dialog.setContentView(layout);
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	public KProgressHUD setStyle(Style style) {
		spinner.setIndeterminate(true);
		return this;
	}

	public KProgressHUD setLabel(String text) {
		label.setText(text);
		return this;
	}

	public KProgressHUD setDetailsLabel(String text) {
		details.setText(text);
		return this;
	}

	public KProgressHUD setCancellable(boolean cancellable) {
		dialog.setCancelable(cancellable);
		return this;
	}

	public KProgressHUD setAnimationSpeed(int scale) {
		return this; // the platform spinner keeps its own speed
	}

	public KProgressHUD setDimAmount(float dimAmount) {
		dialog.getWindow().setDimAmount(dimAmount);
		return this;
	}

	public KProgressHUD show() {
		dialog.show();
		return this;
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
