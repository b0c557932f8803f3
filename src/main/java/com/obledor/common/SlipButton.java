/*
 * A two-image switch, sized from its off image, whose picture follows one boolean field.
 */
package com.obledor.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obledor.R;

/**
 * On/off switch. A tap flips it and tells the listener the new state; setCheck only sets and
 * redraws it.
 */
public class SlipButton extends View {
	private boolean NowChoose = false;
	private OnChangedListener ChgLsn;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the off image sets the size; onDraw stretches either image to the view's bounds.
		Drawable d = getResources().getDrawable(R.drawable.button_switch_1_off);
		setMeasuredDimension(resolveSize(d.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(d.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getResources().getDrawable(NowChoose ? R.drawable.button_switch_1_on
				: R.drawable.button_switch_1_off);
		d.setBounds(0, 0, getWidth(), getHeight());
		d.draw(canvas);
	}

	@Override
	public boolean performClick() {
		// The state flips and a redraw is queued before the listener runs, so it receives the new
		// value; super then runs any click listener and gives the return value.
		NowChoose = !NowChoose;
		invalidate();
		if (ChgLsn != null) {
			ChgLsn.OnChanged(NowChoose);
		}
		return super.performClick();
	}

	public void setCheck(boolean isChecked) {
		NowChoose = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		// One listener is kept; a later call replaces it and null stops the notices.
		ChgLsn = l;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
