/*
 * Activity showing a fixed notice; its back button finishes it, so the user returns to the screen
 * that opened it and no result is set.
 */
package com.obledor.webaccess;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obledor.R;

/**
 * Tells that a feature is not open yet.
 */
public class WarningActivity extends Activity {
	private ImageButton bt_back;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning);
		bt_back = (ImageButton) findViewById(R.id.button_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
