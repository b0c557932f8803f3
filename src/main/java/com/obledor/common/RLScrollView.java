/*
 * A ScrollView subclass adding no behaviour; only the constructor used when inflating from XML
 * exists.
 */
package com.obledor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling frame of the home tab (tab_fragment_1).
 */
public class RLScrollView extends ScrollView {
	public RLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
