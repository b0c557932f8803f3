/*
 * Shows the member account tab: the stored user ID, a settings button, an about link, a tappable
 * contact number and a login/logoff button. onCreateView binds the views, opens the MemberCon,
 * ServerCon and Common handles, and attaches the click listeners. The login button either starts
 * UserLoginActivity or logs off, depending on the status held by MemberCon. onResume rereads that
 * status so the label matches a login finished in the other activity. onDestroy closes the
 * handles.
 */
package com.obledor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;
import com.obledor.member.AboutUsActivity;
import com.obledor.member.SettingActivity;
import com.obledor.member.UserLoginActivity;

public class TabFragment_4 extends Fragment {
	public TextView contact_no;
	public Button bt_login;
    ImageButton bt_setting;
	public TextView about_us;//关于我们
	public TextView loginname;//登录名
	/*
	 * 发送信息提示框
	 */
	public int result = 0;
	public int pbrt =0;
	public int nbrt =0;
	
	/**
	 * Created in onCreateView and closed in onDestroy.
	 */
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,   
            Bundle savedInstanceState) {  
		View view = inflater.inflate(R.layout.tab_fragment_4, container, false);  
		contact_no = (TextView) view.findViewById(R.id.contact_no);
		about_us = (TextView) view.findViewById(R.id.text_about_us);
		loginname = (TextView) view.findViewById(R.id.my_uname);
		bt_login = (Button) view.findViewById(R.id.button_login);
		bt_setting = (ImageButton)view.findViewById(R.id.button_setting);
		
		mcon = new MemberCon(getActivity());
		scon = new ServerCon(getActivity());
		con = new Common(getActivity());
		// Filled from the stored ID whether or not the status is logged in.
		loginname.setText(mcon.getUserID());
		
		
	    bt_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent SettingIntent =new Intent();  
				 SettingIntent.setClass(getActivity(), SettingActivity.class);
				 startActivity(SettingIntent);
			}
		});
		contact_no.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Reads the text currently shown, trims it and returns on empty; " 12345 " becomes
				// tel:12345.
				String phone_number = contact_no.getText().toString();
				phone_number = phone_number.trim();
				if (phone_number==null || phone_number.equals(""))	return;
				// ACTION_DIAL only opens the dialer with the number filled in and places no call.
				Intent intent = new Intent(Intent.ACTION_DIAL,  
				Uri.parse("tel:" + phone_number));  
				startActivity(intent);
			}
		});
		
		about_us.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent AboutusIntent =new Intent();  
				 AboutusIntent.setClass(getActivity(), AboutUsActivity.class);
				 startActivity(AboutusIntent);
			}
		});
		
		bt_login.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The constant is placed first, so a null status counts as logged off.
				if (!MemberCon.stLOGIN.equals(mcon.getLoginStatus()))//没有登录，点击登录按钮，进入登录界面
				{
					Intent LoginIntent =new Intent();  
			        LoginIntent.setClass(getActivity(), UserLoginActivity.class);
					startActivity(LoginIntent); 
					if (MemberCon.stLOGIN.equals(mcon.getLoginStatus())){
						bt_login.setText("退出登录");
					}
				}
				else SendLogoff();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this fragment, including after UserLoginActivity closes. It only
		// ever sets the logout label; SendLogoff restores the login label.
		if (MemberCon.stLOGIN.equals(mcon.getLoginStatus())) bt_login.setText("退出登录");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	} 
	
	/*** 注销的接口函数 
	 */
	public void SendLogoff()
	{
		// Changes only the stored status and the button label; no server call is made.
		mcon.SetLoginStatus(MemberCon.stLOGOFF);
		bt_login.setText("登 录");
	}
	
	public int sendMessage(String title,String messageString,int showbutton)
    {
		String pb = "";
		// A zero mask returns -1. Otherwise mbOK overrides mbYes and mbCancel overrides mbNo, and
		// the pair decides between positive-only, negative-only or two-button dialogs.
		if (showbutton == 0) return -1;
		pbrt = 0; nbrt = 0;
		if ((showbutton & Common.mbYes) == Common.mbYes) {pb = "是";pbrt = Common.mbYes;}
		if ((showbutton & Common.mbOK) == Common.mbOK) {pb = "确定"; pbrt=Common.mbOK;}
		if ((showbutton & Common.mbNo) == Common.mbNo) nbrt = Common.mbNo; 
		if ((showbutton & Common.mbCancel) == Common.mbCancel) nbrt = Common.mbCancel; 
		
		AlertDialog builder = null;
		
		if ((pbrt > 0) && (nbrt == 0)) {
		builder = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(messageString)
				.setPositiveButton(pb, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result = pbrt;
					}
				}).create();
		}
		if (pbrt==0 && nbrt>0)
		{
			builder = new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(messageString)
					.setNegativeButton("跳过", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result = nbrt;//cancel
						}
					}).create();
		}
		
		if (pbrt>0 && nbrt>0) {
			builder = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(messageString)
			.setPositiveButton(pb, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result = pbrt;
				}
			}).setNegativeButton("跳过", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result = nbrt;//cancel
				}
			}).create();
		}
        // Back presses and outside touches cannot dismiss the dialog; only a button closes it.
        builder.setCancelable(false);
        
        Window window = builder.getWindow();     
		WindowManager.LayoutParams lp = window.getAttributes();     
		// Makes the dialog window 80% opaque before it is shown.
		lp.alpha = 0.8f;    
		window.setAttributes(lp);   
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        builder.show();
        // show does not block, so this returns the field as it stands; a later tap updates result.
        return result;
    }     
	public void onDestroy(){
		super.onDestroy();
		// scon is closed outside the try, so its exceptions still propagate. Inside, an exception
		// from mcon's close skips con's close and is then swallowed.
		scon.close();
		try {
			mcon.db.close();
			con.db.close();
		} catch (Exception e) {
			// errors while closing are ignored
		}
		
    }
}
