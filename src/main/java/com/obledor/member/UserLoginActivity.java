/*
 * Shows a login screen and checks the entered account against the server, storing the outcome
 * through MemberCon. onCreate loads the layout, builds the three helpers and wires the buttons;
 * the login button runs execLogin, which validates the two fields, sends an encoded query through
 * ServerCon and reports problems with sendMessage dialogs. A successful login records stLOGIN,
 * closes the member database and finishes the activity. Any failure records stLOGOFF. Two other
 * links start the register and reset-password screens for a result, and onDestroy closes the
 * helpers' connections.
 */
package com.obledor.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The activity is single-threaded UI code, so all fields below are read and written on the main
 * thread by listeners and lifecycle callbacks.
 */
public class UserLoginActivity extends Activity {
	private ServerCon scon;
	private MemberCon mcon;
	private Common con;
	/**
	 * Holds the code of the last dialog button pressed. The click listeners in sendMessage write
	 * it, and sendMessage reads it.
	 */
	public int result = 0;			//返回值
	/**
	 * pbrt and nbrt are the positive and negative button codes that sendMessage picks from its
	 * mask. They are fields so the dialog click listeners can read them.
	 */
	public int pbrt = 0, nbrt = 0;
	/**
	 * Set to RESULT_OK when the register screen (request code 0) returns successfully.
	 */
	public int areturn = 0;
	EditText ul_userid, ul_password;
	ImageButton ul_login;
	TextView ul_forgetpwd, ul_registernew;
	
	/**
	 * Suppresses API-level lint warnings for the StrictMode builders used below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// debug check start
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog()
				.build());

		// Detected disk or network access on this thread is only logged. A leaked SQLite or
		// closeable object, by contrast, kills the process because of penaltyDeath.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
		// end
		
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Window features must be requested before content is added, so setContentView has to
		// follow requestWindowFeature or the framework throws.
		setContentView(R.layout.user_login);
		
		// All three helpers use the application context. onDestroy closes scon and the db handles
		// of mcon and con.
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());
		
		ul_userid = (EditText) findViewById(R.id.ul_userid);
		ul_password = (EditText) findViewById(R.id.sp_pwd);
		ul_login = (ImageButton) findViewById(R.id.ul_button_login);
		ul_forgetpwd = (TextView) findViewById(R.id.rn_regnew);	//找回密码
		ul_registernew = (TextView) findViewById(R.id.ul_registernew);	//注册
		
		ul_userid.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					ul_password.requestFocus();
				}
				
				return false;
			}

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME "next" action or a hardware Enter moves focus to the password field.
				// Returning false lets the default handling still run.
				if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					ul_password.requestFocus();
				}
				return false;
			}
			
		});
		
		ul_login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// execLogin returns 0 only on a confirmed server login. Every other value is -1
				// and marks the member as logged off.
				int f = execLogin();
				if (f==0)
				{
					mcon.SetLoginStatus(MemberCon.stLOGIN);
					// The member database is closed before finishing. onDestroy closes it again
					// inside a try that swallows errors.
					mcon.db.close();
					finish();
				} else {
					mcon.SetLoginStatus(MemberCon.stLOGOFF);
				}
			}
		});
		
		ul_registernew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent RegisterIntent = new Intent();
				RegisterIntent.setClass(UserLoginActivity.this, RegisterActivity.class);
				// Request code 0 is the only code that onActivityResult acts on.
				startActivityForResult(RegisterIntent, 0);
			}
			
		});
		
		ul_forgetpwd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent ResetPasswordIntent = new Intent();
				ResetPasswordIntent.setClass(UserLoginActivity.this, ResetPasswordActivity.class);
				// Request code 1 has no branch in onActivityResult, so the reset screen's result
				// is ignored.
				startActivityForResult(ResetPasswordIntent, 1);
			}
			
		});
	}
	/**
	 * Trims both fields and warns about an empty user id first, then an empty password. Otherwise
	 * it sends the login query and succeeds only when the parsed server result is exactly "LOGIN".
	 * Any other result text is shown as the error message. Returns 0 on success and -1 otherwise.
	 */
	private int execLogin() {
		String userid = ul_userid.getText().toString().trim();
		String password = ul_password.getText().toString().trim();
		
		int ret = -1;
		
		// The values are stored before validation, so mcon holds what was typed even when the
		// login is rejected.
		mcon.SetUserID(userid);
		mcon.SetPassword(password);
		
		if ("".equals(userid)) {
			sendMessage("警告", "用户名不能为空", Common.mbOK);
		} else if ("".equals(password)) {
			sendMessage("警告", "密码不能为空", Common.mbOK);
		} else {
			// Each value is URL-encoded so spaces or '&' cannot break the query. For example, "a
			// b&c" becomes "a+b%26c".
			String url = "index_do.php?fmdo=login&dopost=login&userid=" + encodeParam(userid)
					+ "&pwd=" + encodeParam(password);
			JSONArray ja = scon.execUrl(url);
			String result = scon.getResult(ja);
			// Comparing from the literal side means a null result also falls into the error
			// branch.
			if (!"LOGIN".equals(result)) {
				sendMessage("错误", result, Common.mbOK);
			} else {
				ret = 0;
			}
		}
		
		return ret;
	}
	
	/**
	 * Every Java platform must support UTF-8, so the checked exception is rethrown as an unchecked
	 * IllegalStateException.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or any request other than 0, leaves areturn unchanged.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK ) {
				areturn = resultCode;
			}
		}
	}
	
	// showbutton bits: 0x01 yes, 0x04 ok (positive); 0x02, 0x08 skip (negative)
	public int sendMessage(String title, String message, int showbutton) {
		// Builds a non-cancelable translucent dialog from the showbutton mask. Yes is tested
		// before OK, so OK's label and code win when both bits are set; likewise Cancel's code
		// wins over No. The negative button is always labelled "跳过". show() does not wait for a
		// click, so the returned value is whatever result holds at that moment.
		int i = -1;
		String pb = "";
		android.app.AlertDialog dailog=null;
		
		// A mask of 0 shows nothing and returns -1.
		if (showbutton != 0) {
			if ((showbutton & Common.mbYes)==Common.mbYes) {
				pb = "是";
				pbrt = Common.mbYes;
			}
			if ((showbutton & Common.mbOK)==Common.mbOK) {
				pb = "确定";
				pbrt = Common.mbOK;
			}
			if ((showbutton & Common.mbNo)==Common.mbNo) {
				nbrt = Common.mbNo;
			}
			if ((showbutton & Common.mbCancel)==Common.mbCancel) {
				nbrt = Common.mbCancel;
			}
			
			if (pbrt > 0 && nbrt == 0) {
				dailog = new AlertDialog.Builder(UserLoginActivity.this).setTitle(title)
	    	    .setMessage(message).setPositiveButton(pb, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	result = pbrt;
	                }

	        	}).create();
			}
			if (pbrt == 0 && nbrt > 0) {
				dailog = new AlertDialog.Builder(UserLoginActivity.this).setTitle(title)
	    	    .setMessage(message).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	result = nbrt;
	                }

	        	}).create();
			}
			if (pbrt > 0 && nbrt > 0) {
				dailog = new AlertDialog.Builder(UserLoginActivity.this).setTitle(title)
	    	    .setMessage(message).setPositiveButton(pb, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	result = pbrt;
	                }

	        	}).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	result = nbrt;
	                }

	        	}).create();
			}
			// With cancel disabled, the back key cannot dismiss the dialog; only a button closes
			// it.
			dailog.setCancelable(false);
			
			Window window = dailog.getWindow();
        	WindowManager.LayoutParams lp = window.getAttributes();
        	// An alpha of 0.8 makes the dialog window 80% opaque, and FLAG_BLUR_BEHIND asks for
        	// the content behind it to be blurred.
        	lp.alpha = 0.8f;
        	
        	window.setAttributes(lp);
        	window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			
			dailog.show();
			
			i = result;
		} else {
			i = -1;
		}

		return i;
	}

	/**
	 * scon is closed unconditionally. Exceptions from closing the two database handles are
	 * swallowed so that destruction completes.
	 */
	public void onDestroy() {
		super.onDestroy();
		scon.close();
		try {
			mcon.db.close();
			con.db.close();
		} catch (Exception e) {

		}
	}
}
