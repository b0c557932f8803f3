/*
 * Runs the launch screen: it sets StrictMode policies, opens the member and common stores, and
 * reloads the area and enum tables from the server when either check reports -1. After a 100 ms
 * delay, MainProcess reads the stored login status from mcon and then re-sends the saved
 * credentials through scon, opens the login screen, or closes. A successful login, or a login
 * screen that returns request 0 with result 0, opens MainActivity and finishes this screen.
 * sendMessage shows modal dialogs and keeps its button values in the result, pbrt and nbrt fields.
 */
package com.obledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;

import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;
import com.obledor.member.UserLoginActivity;

import org.json.JSONArray;

public class CoverActivity extends Activity {
	public int result = 0;							//结果
	public int pbrt = 0;							//确定、是   -- 返回值
	public int nbrt = 0;							//否、取消   -- 返回值
	private MemberCon mcon;							// Member 连接DB
	private ServerCon scon;							// Server 连接
	private Common con;								//连接DB
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cover);
		// Thread violations (disk and network on this thread) are only logged, but the VM policy
		// below ends the process on a leaked SQLite or closable object, so every cursor and
		// database opened here must be closed.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork() // or detectAll()
		.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
		.penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmpolicy);
		String av = (String) getResources().getText(R.string.app_version);
		String sp = (String) getResources().getText(R.string.server_path);
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());
		mcon.onCreate(mcon.db);
		mcon.SetAppVersion(av);
		mcon.SetServerPath(sp);
		con.setContext(getApplicationContext());
		con.onCreate(mcon.db);
		// Both tables are wiped and refilled when either one fails its check; exceptions during
		// the reload are swallowed, so startup continues with whatever the tables then hold.
		if (con.CheckAREA() == -1 || con.CheckENUM() == -1){
			try  {
				con.clearTable();
				con.setContext(getApplicationContext());
				con.clearTable();
				con.LoadAREAFromServer();
				con.LoadENUMFromServer();
			} catch (Exception e) {
			}
		}
		// Deferring MainProcess lets onCreate return and the cover layout draw before any login
		// work runs on the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				MainProcess();
			}
		}, 100);
	}
	//调用登录
	private void CallLogin() {
		Intent mainIntent = new Intent(getApplication(), UserLoginActivity.class);
		// Request code 0 is the one onActivityResult checks. The status test below runs at once,
		// before the login screen has returned.
		startActivityForResult(mainIntent,0);
		if (mcon.getLoginStatus().equals(MemberCon.stLOGIN)) {
			SendLogin();
		}
	}
	//发送登录命令
	private int SendLogin() {
		JSONArray ja = null;
		String rs = null;
		int  rtn = 0;
		// Uri.encode escapes the user id and password, so characters such as & or = cannot split
		// the query string.
		String urls = "index_do.php?fmdo=login&dopost=login&userid="+Uri.encode(mcon.getUserID())+"&pwd="+Uri.encode(mcon.getPassword());
		ja = scon.execUrl(urls);
		if(ja!=null){rs = scon.getResult(ja);}
		// Login succeeds only when the server's result text is exactly "LOGIN". Otherwise the
		// server text, or a fallback message, is shown, the stored status becomes stLOGOFF and -1
		// is returned.
		if ((ja == null) ||  !(rs.equals( "LOGIN")) )
			{
			if (rs == null) {sendMessage("错误", "登录出错", Common.mbOK);}
			else sendMessage("错误",rs, Common.mbOK);
			mcon.SetLoginStatus(MemberCon.stLOGOFF);
			rtn=-1;}
		return rtn;
	}
	//调用主界面
	private void CallMainScreen() {
		Intent mainIntent = new Intent(getApplication(), MainActivity.class);
		// Finishing the cover screen keeps Back from returning to it.
		CoverActivity.this.startActivity(mainIntent);
		CoverActivity.this.finish();
	}

	//判断状态，进行处理
	private void MainProcess()
	{
		// A missing status is stored as logged off, so a first run always goes to the login
		// screen.
		if (mcon.getLoginStatus() == null) {
			mcon.SetLoginStatus(MemberCon.stLOGOFF);
		}
		if (mcon.getLoginStatus().equals(MemberCon.stLOGOFF)) CallLogin();
		else if (mcon.getLoginStatus().equals(MemberCon.stLOGIN))
		{
			if (SendLogin() == 0) {
				// The member database is closed before leaving for the main screen; any status
				// other than the two known values just closes this screen.
				mcon.db.close();
				CallMainScreen();
			}
			else CallLogin();	//登录被拒绝，重新登录
		}
		else finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with result code 0 moves on; any other pair leaves the cover screen in
		// place.
		if (requestCode == 0 && resultCode == 0) {
			CallMainScreen();
		}
	}

	/**
	 * showbutton is a bit mask of Common.mb* flags; 0 returns -1 with no dialog. pbrt and nbrt are
	 * fields that are never reset, so flags from earlier calls carry over. The returned result is
	 * its value when show() is called, since a click sets it only later.
	 */
	public int sendMessage(String title,String message,int showbutton){
		String pb = "";
		AlertDialog dailog = null;
		if (showbutton == 0) return -1;
		else {
			if ((showbutton & Common.mbYes) == Common.mbYes){pb = "是";pbrt = Common.mbYes;}
			// OK is tested after Yes, so when both bits are set, OK's label and value win; in the
			// same way Cancel overrides No.
			if ((showbutton & Common.mbOK) == Common.mbOK){pb = "确定";pbrt = Common.mbOK;}
			if ((showbutton & Common.mbNo) == Common.mbNo){nbrt = Common.mbNo;}
			if ((showbutton & Common.mbCancel) == Common.mbCancel){nbrt = Common.mbCancel;}
			if (pbrt > 0 && nbrt ==0){dailog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
					pb,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {result = pbrt;	}
					}).create();}
			if (pbrt == 0 && nbrt > 0){dailog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(
					"跳过",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result = nbrt;
						}
					}).create();}
			if (pbrt > 0 && nbrt > 0){dailog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
					pb,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result = pbrt;
						}
					})
				.setNegativeButton(
					"跳过",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result = nbrt;
						}
					}).create();}
			// Because the dialog cannot be cancelled, only a button closes it; it is drawn at 0.8
			// opacity with the window behind blurred.
			dailog.setCancelable(false);
			Window window = dailog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.8f;
			window.setAttributes(lp);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);	
			dailog.show();
			return result;}
	}

	public void onDestroy(){
		super.onDestroy();
		scon.close();
		// Errors while closing the databases are ignored so that teardown always completes.
		try {
			mcon.db.close();
			con.db.close();
			con.close();
		}catch (Exception ex){}
	}
}
