/*
 * Resets a forgotten password across two layouts. The first sends a code to the entered mobile
 * number and checks the six-digit code typed back; the second sends the new password to the server
 * keyed by that number. cfm_validcode links the send button to the check, and the second page's
 * widgets are looked up only after setContentView swaps in reset_password_2. sendMessage shows
 * each prompt as a dialog that cannot be cancelled, and the activity finishes once Process returns
 * 0.
 */
package com.obledor.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;

import org.json.JSONArray;

public class ResetPasswordActivity extends Activity {
	EditText rp_mobile, rp_validcode, rp_newpwd, rp_pwdcfm;
	Button rp_bt_getvalidcode, rp_bt_ok, rp_bt_ok2;

	private MemberCon mcon;
	private ServerCon scon;
	private Common con;

	/**
	 * result is written by dialog button handlers; pbrt and nbrt are assigned by sendMessage and
	 * read by those handlers.
	 */
	public int result = 0;
	public int pbrt = 0;
	public int nbrt = 0;
	/**
	 * Null until a code is sent successfully, so the code check on rp_bt_ok fails until then.
	 */
	String cfm_validcode = null;

	protected ArrayAdapter<CharSequence> mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This code is used only to test the user interface to check in the
		// main thread whether there is a network access
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// A leaked SQLite or closeable object kills the process after logging, so onDestroy closes
		// every handle opened here.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_1);
		mcon = new MemberCon(this.getApplicationContext());
		scon = new ServerCon(this.getApplicationContext());
		con = new Common(this.getApplicationContext());
		rp_mobile = (EditText) findViewById(R.id.rp_mobile);
		rp_validcode = (EditText) findViewById(R.id.rp_validcode);
		rp_bt_ok = (Button) findViewById(R.id.rp_bt_ok);
		rp_bt_getvalidcode = (Button) findViewById(R.id.rp_bt_getvalidcode);
		// Checks the code in order: empty, not six characters, mismatch; e.g. 12345 fails on
		// length and the field is cleared. Only a match loads reset_password_2 and binds its
		// button.
		rp_bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String input_validcode = rp_validcode.getText().toString();
				// 检查验证码
				if ("".equals(rp_validcode.getText().toString())) {
					sendMessage("警告", "验证码为空", Common.mbOK);
					rp_validcode.requestFocus();
				} else if (rp_validcode.getText().toString().length() != 6) {
					sendMessage("警告", "请输入6位验证码", Common.mbOK);
					rp_validcode.setText("");
					rp_validcode.requestFocus();
				} else if (!input_validcode.equals(cfm_validcode)) {
					sendMessage("警告", "输入验证码错误", Common.mbOK);
					rp_validcode.setText("");
					rp_validcode.requestFocus();
				} else {
					setContentView(R.layout.reset_password_2);
					rp_newpwd = (EditText) findViewById(R.id.rp_newpwd);
					rp_pwdcfm = (EditText) findViewById(R.id.rp_pwdcfm);
					rp_bt_ok2 = (Button) findViewById(R.id.rp_bt_ok2);
					rp_bt_ok2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Finishes only after the server has confirmed the update.
							if ( Process() == 0 )
							finish();
						}
					});
				}
			}
		});
		rp_bt_getvalidcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 注册验证码从服务器端传过来
				// 检查手机号码
				if ("".equals(rp_mobile.getText().toString())) {
					sendMessage("警告", "请输入电话号码", Common.mbOK);
				} else {
					// Keeps the code the server returns for comparison; null marks a failed send.
					cfm_validcode = scon.SendValidCode(rp_mobile.getText()
							.toString());
					if (cfm_validcode == null)
						sendMessage("错误", "验证码发送失败", Common.mbOK);
					else
						sendMessage("提示", "验证码已发送，30分钟内有效", Common.mbOK);
				}
			}
		});
	}

	/** 密码修改数据处理 */
	public int Process() {
		int rt = -1;
		// 检查二次输入密码是否一致
		if (rp_newpwd.getText().toString()
				.equals(rp_pwdcfm.getText().toString())) {
			String url = "search_inc.php?action=update&typeid=91&cellphone="
					+ Uri.encode(rp_mobile.getText().toString()) + "&pwdok="
					+ Uri.encode(rp_newpwd.getText().toString());
			JSONArray ja = scon.execUrl(url);
			String result = scon.getResult(ja);
			// Only the exact reply ok counts as success and returns 0.
			if ("ok".equals(result)) {
				sendMessage("提示", "密码修改成功", Common.mbOK);
				rt = 0;
			} else {
				sendMessage("错误", "密码修改失败，请联系客服", Common.mbOK);
			}
		} else {
			sendMessage("错误", "输入密码错误", Common.mbOK);
		}
		return rt;
	}

	// 显示信息
	// 根据参数，显示对应按钮
	public int sendMessage(String title, String message, int showbutton) {
		String pb = "";
		AlertDialog dailog = null;
		// showbutton 0 returns -1 without a dialog.
		if (showbutton == 0)
			return -1;
		if ((showbutton & Common.mbYes) == Common.mbYes) {
			pb = "是";
			pbrt = Common.mbYes;
		}
		// Tested after mbYes, so OK takes the positive label when both flags are set; mbCancel
		// likewise takes precedence over mbNo.
		if ((showbutton & Common.mbOK) == Common.mbOK) {
			pb = "确定";
			pbrt = Common.mbOK;
		}
		if ((showbutton & Common.mbNo) == Common.mbNo) {
			nbrt = Common.mbNo;
		}
		if ((showbutton & Common.mbCancel) == Common.mbCancel) {
			nbrt = Common.mbCancel;
		}
		// 按按钮组合创建对话框
		if (pbrt > 0 && nbrt == 0) {
			dailog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(pb,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result = pbrt;
								}
							}).create();
		}

		if (pbrt == 0 && nbrt > 0) {
			dailog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton("跳过",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result = nbrt;
								}
							}).create();
		}
		if (pbrt > 0 && nbrt > 0) {
			dailog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(pb,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result = pbrt;
								}
							})
					.setNegativeButton("跳过",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result = nbrt;
								}
							}).create();
		}

		// The back key cannot dismiss the dialog; its window is shown at 80% opacity with blur
		// behind.
		dailog.setCancelable(false);
		Window window = dailog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;// 透明
		window.setAttributes(lp);
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dailog.show();
		// Returns the result field as the button handlers last set it.
		return result;
	}

	// 销毁对象
	public void onDestroy() {
		super.onDestroy();
		// Closes the server connection and both db handles created in onCreate.
		scon.close();
		mcon.db.close();
		con.db.close();
	}
}
