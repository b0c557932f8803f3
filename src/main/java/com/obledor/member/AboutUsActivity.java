/*
 * Activity showing a fixed layout whose only behaviour is its back button, which finishes it and
 * returns to whatever screen started it, sending no result.
 */
package com.obledor.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obledor.R;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends Activity {
	private ImageButton bt_back;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		bt_back = (ImageButton) findViewById(R.id.button_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
