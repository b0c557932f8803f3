package com.obledor.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obledor.R;

public class SetPasswordActivity extends Activity {

	public EditText old_pwd;
	public EditText new_pwd;
	public EditText cfm_pwd;
	public Button bt_ok;
	public ImageButton bt_back;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		bt_back = (ImageButton) findViewById(R.id.button_back);
		bt_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		old_pwd = (EditText) findViewById(R.id.sp_pwd);
		new_pwd = (EditText) findViewById(R.id.sp_newpwd);
		cfm_pwd = (EditText) findViewById(R.id.sp_cfmpwd);
		bt_ok = (Button) findViewById(R.id.sp_bt_ok1);

		bt_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

			}
		});
	}
}
