/*
 * An EditText that can take the platform's stock edit_text border or a random solid background
 * color. It also wraps its input connection so that a soft keyboard's one-character delete reaches
 * the view as DEL key events. onCreateInputConnection hands each connection the framework builds
 * to MarkInputConnection, which passes everything else through unchanged.
 */
package com.quararen.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.Random;

public class MarkEditText extends EditText 
{

	private Random random = new Random();
	
	public MarkEditText(Context context) {
		super(context);
	}

	public MarkEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MarkEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressWarnings("deprecation")
	public void setBorder(boolean enabled) {
		// Passing false does nothing; it neither removes a border set earlier nor changes the
		// background.
		if (enabled) {
			Drawable background = getContext().getResources().getDrawable(android.R.drawable.edit_text);
			setBackgroundDrawable(background);
		}
	}
	
	public void setRandomBackgroundColor() {
		// nextInt(256) gives 0 to 255 for each channel, and Color.rgb makes the color fully
		// opaque.
		setBackgroundColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Every connection the keyboard gets is the wrapper, which is how deleteSurroundingText
		// below can be intercepted.
		return new MarkInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	private class MarkInputConnection extends InputConnectionWrapper {

		public MarkInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}
	
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				event.getKeyCode();
			}
			return super.sendKeyEvent(event);
		}
		
		
		/**
		 * True only if both events are accepted. If the DOWN event returns false, && skips sending
		 * the UP event.
		 */
		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// if the IME is asking for "delete the character on the left"...
			if (beforeLength == 1 && afterLength == 0) {
				// ... just send a delete DOWN event, and a delete UP event
				// the event will be notified to the MarkEditText too, like <backspace>
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
			// return the normal case
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}
}
