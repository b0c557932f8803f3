/*
 * Runs a three-page member registration inside one activity by swapping layouts with
 * setContentView. Page one collects mobile number, user name and type; page two checks a six-digit
 * code sent by the server; page three posts the password and account data to the server. Each
 * page's widgets and handlers are bound only after the previous page's FormProcess method returns
 * 0. Fields carry state between pages: cfm_validcode holds the server's code, pageno records the
 * step, and sendMessage shows every prompt as a dialog whose button handlers write result and may
 * close the activity.
 */
package com.obledor.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;

import org.json.JSONArray;

public class RegisterActivity extends Activity {
	EditText rn_mobile, rn_validcode, rn_uname, rn_newpwd,
			rn_pwdcfm;
	Button rn_bt_ok, rn_bt_ok2, rn_bt_ok3, rn_bt_getvalidcode;
	ImageButton rn_bt_back1, rn_bt_back2, rn_bt_back3;
	Spinner rn_utype;
	/**
	 * Built from the application context in onCreate; onDestroy closes the server connection and
	 * both db handles.
	 */
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;

	/**
	 * result holds the code of the last dialog button pressed; pbrt and nbrt hold the positive and
	 * negative codes chosen by the latest sendMessage call and are read by its button listeners.
	 */
	public int result = 0;
	public int pbrt = 0;
	public int nbrt = 0;
	/**
	 * Current step: set to 2 and 3 by the form checks and to 4 after a successful server
	 * registration, which makes the OK button of the next single-button dialog call finish.
	 */
	public int pageno = 1;
	/**
	 * Code returned by scon.SendValidCode and compared with the input on page two; it stays null
	 * until a send succeeds, so page two cannot pass before then.
	 */
	String cfm_validcode = null;
	String utype = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This code is used only to test the user interface to check in the
		// main thread whether there is a network access
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// A leaked SQLite or closeable object logs and then kills the process, so every db handle
		// opened here has to be closed in onDestroy.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_new_1);
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());
		rn_mobile = (EditText) findViewById(R.id.rn_mobile);
		rn_uname = (EditText) findViewById(R.id.rn_uname);
		rn_utype = (Spinner) findViewById(R.id.rn_utype);
		rn_bt_ok = (Button) findViewById(R.id.rn_bt_ok);
		rn_bt_back1 = (ImageButton) findViewById(R.id.rn_back_1);

		// 设置用户类型内容
		String[] mItems = getResources().getStringArray(R.array.usertype_unit_ary);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
		rn_utype.setAdapter(mAdapter);
		// 设置选择事件，
		rn_utype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Caches the selected text in utype, while FormProcess3 reads rn_utype's selection
				// directly.
				utype = rn_utype.getItemAtPosition(position).toString();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 注册第一页表单事件
		rn_mobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}

			// 焦点
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == event.KEYCODE_ENTER)
					rn_uname.requestFocus();
				return false;
			}
		});

		rn_uname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == event.KEYCODE_ENTER)
					rn_utype.requestFocus();
				return false;
			}
		});

		// findViewById searches only the current layout, so the page-two widgets and their
		// listeners are bound after setContentView loads reg_new_2.
		rn_bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (FormProcess1() == 0) {
					setContentView(R.layout.reg_new_2);
					rn_validcode = (EditText) findViewById(R.id.rn_validcode);
					rn_bt_getvalidcode = (Button) findViewById(R.id.rn_bt_getvalidcode);
					rn_bt_back2 = (ImageButton) findViewById(R.id.rn_back_2);
					rn_bt_back2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Yes plus No builds a two-button dialog whose Yes handler itself
							// finishes the activity.
							if (sendMessage("提示", "退出注冊？", Common.mbYes | Common.mbNo) == Common.mbYes)
								finish();
						}
					});
					rn_bt_ok2 = (Button) findViewById(R.id.rn_bt_ok3);
					rn_bt_ok2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (FormProcess2() == 0){
								// Loads page three; rn_mobile and rn_uname still refer to the
								// page-one views, whose text FormProcess3 reads.
								setContentView(R.layout.reg_new_3);
								
								
								
								rn_newpwd = (EditText) findViewById(R.id.rn_newpwd);
								rn_pwdcfm = (EditText) findViewById(R.id.rn_pwdcfm);
								rn_bt_back3 = (ImageButton) findViewById(R.id.rn_back_3);
								rn_bt_back3.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										if (sendMessage("提示", "退出注冊？", Common.mbYes | Common.mbNo) == Common.mbYes)
											finish();
									}
								});

								rn_bt_ok3 = (Button) findViewById(R.id.rn_bt_ok3);
								rn_bt_ok3.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Only the activity result is set here; on success
										// FormProcess3 has set pageno to 4, so its dialog's OK
										// button closes the activity.
										if (FormProcess3() == 0) {
											setResult(Activity.RESULT_OK);
										} else {
											setResult(Activity.RESULT_CANCELED);
										}
									}
								});
							}
						}
					});
					rn_bt_getvalidcode.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// 注册验证码从服务器端传过来
							cfm_validcode = scon.SendValidCode(rn_mobile.getText().toString());
							if (cfm_validcode == null)
								sendMessage("错误", "验证码发送失败", Common.mbOK);
							else
								sendMessage("提示", "验证码已发送，30分钟内有效。", Common.mbOK);
						}
					});
				}
			}
		});
		rn_bt_back1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sendMessage("提示", "退出注冊？", Common.mbYes | Common.mbNo) == Common.mbYes)
					finish();
			}
		});

	}

	/** 注册第一页数据处理 */
	public int FormProcess1() {
		// Returns 0 and advances pageno to 2 only when mobile and user name are both non-empty;
		// otherwise it prompts, focuses the empty field and returns -1. Whitespace-only input
		// counts as filled.
		int rt = -1;
		// 检查数据
		if ("".equals(rn_mobile.getText().toString())) {
			sendMessage("提示", "电话号码不能为空。", Common.mbOK);
			rn_mobile.requestFocus();
		} else if ("".equals(rn_uname.getText().toString())) {
			sendMessage("提示", "用户名不能为空。", Common.mbOK);
			rn_uname.requestFocus();
		} else {
			pageno = 2;
			rt = 0;
		}
		return rt;
	}

	/** 注册第二页数据处理 */
	public int FormProcess2() {
		int rt = -1;
		// 检查数据
		String input_validcode = rn_validcode.getText().toString();
		// Checks run in order: empty, length not 6, mismatch with cfm_validcode. For example 12345
		// fails the length check and is cleared; six characters typed before any code was sent
		// fail the comparison because cfm_validcode is null.
		if ("".equals(rn_validcode.getText().toString())) {
			sendMessage("提示", "验证码不能为空。", Common.mbOK);
			rn_validcode.requestFocus();
		} else if (rn_validcode.getText().toString().length() != 6) {
			sendMessage("提示", "请输入6位验证码。", Common.mbOK);
			rn_validcode.setText("");
			rn_validcode.requestFocus();
		} else if (!input_validcode.equals(cfm_validcode)) {
			sendMessage("警告", "验证码不正确。", Common.mbOK);
			rn_validcode.setText("");
			rn_validcode.requestFocus();
		} else {
			pageno = 3;
			rt = 0;
		}
		return rt;
	}

	/** 注册第三页数据处理 */
	public int FormProcess3() {
		int rt = -1;
		if (rn_newpwd.getText().toString().equals("")) {
			sendMessage("提示", "密码不能为空", Common.mbOK);
		}else if (rn_newpwd.getText().toString().equals(rn_pwdcfm.getText().toString())) {
			// Every user field is percent-encoded with Uri.encode before being appended; mtype
			// takes the spinner's current text.
			String url = "reg_new.php?step=1&dopost=regbase&cellphone="
					+ Uri.encode(rn_mobile.getText().toString()) + "&userid="
					+ Uri.encode(rn_uname.getText().toString()) + "&userpwd="
					+ Uri.encode(rn_newpwd.getText().toString()) + "&userpwdok="
					+ Uri.encode(rn_pwdcfm.getText().toString())+"&mtype="+Uri.encode(rn_utype.getSelectedItem().toString());
			JSONArray ja = scon.execUrl(url);
			String result = scon.getResult(ja);

			// Success is recognised only by exact equality with the server's success text; any
			// other reply is shown as it is and leaves rt at -1.
			if ("注冊成功".equals(result)) {
				pageno = 4;		// 注冊完成，确定后关闭
				sendMessage("提示", result, Common.mbOK);
				rt = 0;
			} else {
				sendMessage("提示", result, Common.mbOK);
			}
		}else {
			sendMessage("提示", "密码前后不一致。", Common.mbOK);
		}
		return rt;
	}

	// 显示信息
	// 根据参数，显示对应按钮
	public int sendMessage(String title, String message, int showbutton) {
		String pb = "";
		AlertDialog dailog = null;
		if (showbutton == 0)
			return -1;
		// Reset on each call so a flag from an earlier call does not enter this dialog's button
		// set.
		pbrt = 0;
		nbrt = 0;
		if ((showbutton & Common.mbYes) == Common.mbYes) {
			pb = "是";
			pbrt = Common.mbYes;
		}
		// mbOK is tested after mbYes, so when both are set the positive button becomes OK and pbrt
		// takes mbOK.
		if ((showbutton & Common.mbOK) == Common.mbOK) {
			pb = "确定";
			pbrt = Common.mbOK;
		}
		if ((showbutton & Common.mbNo) == Common.mbNo) {
			nbrt = Common.mbNo;
		}
		// mbCancel likewise overrides mbNo; both negatives get the same skip label.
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
									// Closes the activity only once registration has succeeded and
									// pageno is 4.
									if (pageno == 4)
										finish();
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
									// 是：确认退出注冊
									if (result == Common.mbYes)
										finish();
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

		// The dialog cannot be dismissed with the back key, so one of its buttons must be pressed;
		// its window is drawn at 80% opacity with blur behind.
		dailog.setCancelable(false);
		Window window = dailog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;// 透明
		window.setAttributes(lp);
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dailog.show();
		// Returns the result field as it stands when show is called; the button handlers update it
		// when clicked.
		return result;
	}
	// 销毁对象
	public void onDestroy() {
		super.onDestroy();
		// Releases the resources created in onCreate, which the VM policy above watches for leaks.
		scon.close();
		mcon.db.close();
		con.db.close();
	}

}
