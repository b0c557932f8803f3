/*
 * Changes the logged-in member's password. The OK handler checks that the new password is
 * non-empty and matches the confirmation, then sends user ID, old password and new password to the
 * server. On success it stores the new password locally through mcon.SetPassword before finishing.
 * sendMessage shows a dialog with a single OK button.
 */
package com.obledor.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;

public class SetPasswordActivity extends Activity {

	public EditText old_pwd;
	public EditText new_pwd;
	public EditText cfm_pwd;
	public Button bt_ok;
	public ImageButton bt_back;
	public int result = 0;
	private MemberCon mcon;
	private ServerCon scon;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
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
				String newpwd = new_pwd.getText().toString();
				// The old password is not checked locally; only the server's reply decides.
				if ("".equals(newpwd)) {
					sendMessage("提示", "密码不能为空", Common.mbOK);
				} else if (!newpwd.equals(cfm_pwd.getText().toString())) {
					sendMessage("错误", "输入密码错误", Common.mbOK);
				} else {
					String url = "search_inc.php?action=update&typeid=91&userid="
							+ Uri.encode(mcon.getUserID()) + "&pwd=" + Uri.encode(old_pwd.getText().toString())
							+ "&pwdok=" + Uri.encode(newpwd);
					String rs = scon.getResult(scon.execUrl(url));
					if ("ok".equals(rs)) {
						// The local copy changes only after the server answers ok.
						mcon.SetPassword(newpwd);
						sendMessage("提示", "密码修改成功", Common.mbOK);
						finish();
					} else {
						sendMessage("错误", "密码修改失败", Common.mbOK);
					}
				}
			}
		});
	}

	public void onDestroy() {
		super.onDestroy();
		scon.close();
		mcon.db.close();
	}

	// 显示信息，只有确定按钮
	public int sendMessage(String title, String message, int showbutton) {
		if (showbutton == 0)
			return -1;
		AlertDialog dailog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message).setPositiveButton("确定", null).create();
		dailog.setCancelable(false);
		dailog.show();
		return result;
	}
}
