/*
 * Shows a settings page with a back button that finishes the activity and a set-password entry
 * that opens SetPasswordActivity through an explicit Intent.
 */
package com.obledor.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obledor.R;

public class SettingActivity extends Activity {

	public TextView st_setpassword;
	public ImageButton bt_back;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_1);
		bt_back = (ImageButton) findViewById(R.id.button_back);
		bt_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		st_setpassword = (TextView) findViewById(R.id.st_setpassword);
		st_setpassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses startActivity rather than startActivityForResult, so no result comes back
				// to this page.
				Intent SetPasswordIntent = new Intent();
				SetPasswordIntent.setClass(getApplication(),
						SetPasswordActivity.class);
				startActivity(SetPasswordIntent);
			}
		});
	}
}
