/*
 * Shows the logged-in member's account editing web page inside a WebView, passing the stored user
 * ID and password as URL query parameters. onCreateView sets StrictMode policies, opens the
 * MemberCon, ServerCon and Common handles, and sets up the WebView. It then either loads the page
 * or shows an alert when the stored status is logged off. The lifecycle callbacks forward pause
 * and resume to the WebView, and onDestroyView clears the availability flag so getWebView returns
 * null. onDestroy destroys the WebView and closes all three handles.
 */
package com.obledor.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;

public class TabFragment_2 extends Fragment {
	
	/**
	 * Set in onCreateView only when the user is logged in, so it stays null otherwise.
	 */
	public String url;
	
	public WebView web;
	/**
	 * result, pbrt and nbrt are shared between sendMessage and its button listeners: pbrt and nbrt
	 * hold the flag each button reports, and result receives it on click.
	 */
	public int result = 0;
	public int pbrt =0;
	public int nbrt =0;
	ProgressDialog pd;
	Handler handler;
	//for db operation
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;
    /**
     * True from onCreateView until onDestroyView, while the WebView object itself lives on until
     * onDestroy.
     */
    private boolean mIsWebViewAvailable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,   
         Bundle savedInstanceState) {  
		final View view = inflater.inflate(R.layout.tab_fragment_2, container, false);  
		
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		    .detectDiskReads()
		    .detectDiskWrites()
		    .detectNetwork()
		    .penaltyLog()
		    .build());
		// penaltyDeath kills the process on a leaked SQLite or closeable object, so every handle
		// opened below must be closed through closeConnections.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		    .detectLeakedSqlLiteObjects()
		    .detectLeakedClosableObjects()
		    .penaltyLog()
		    .penaltyDeath()
		    .build());
		
		//create a db hander 
		mcon = new MemberCon(getActivity());
		// Created once per view inflation; closed only in onDestroy.
		scon = new ServerCon(getActivity());
		con = new Common(getActivity());
		mIsWebViewAvailable = true;
		
		web = (WebView) view.findViewById(R.id.t2_web_url);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setUseWideViewPort(true);
		web.setScrollBarSize(0);
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		web.setWebViewClient(new WebViewClient());
		
		// equals is called on the returned status, so getLoginStatus must not return null here.
		if (mcon.getLoginStatus().equals(MemberCon.stLOGOFF))		sendMessage("警告","用户未登录，不能进行更新操作",Common.mbOK);
		else {//已登录，用保存的账号信息打开编辑页面
			
			// Uri.encode escapes each value so an & or = cannot split the query string; for
			// example, an ID of a&b is sent as a%26b.
			url=mcon.getServerPath()+"info_edit.php?userid="+Uri.encode(mcon.getUserID())+
					"&pwd="+Uri.encode(mcon.getPassword());
		        web.loadUrl(url);
		}
		
		return view;
	}
	
	@Override
    public void onPause() {
        super.onPause();
        web.onPause();
    }
	
	@Override
	public void onResume() {
		web.onResume();
		super.onResume();
	}
	
	@Override
    public void onDestroyView() {
        // Only the flag changes here; the WebView is destroyed later in onDestroy.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    /**
     * Called when the fragment is no longer in use.  Destroys the internal state of the WebView.
     */
    @Override
    public void onDestroy() {
        // Clearing the field after destroy stops any later use of the destroyed view, and the null
        // check keeps a second pass harmless.
        if (web != null) {
            web.destroy();
            web = null;
        }
        closeConnections();
        super.onDestroy();
    }

    /**
     * Gets the WebView.
     */
    public WebView getWebView() {
        return mIsWebViewAvailable ? web : null;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		    .detectDiskReads()
		    .detectDiskWrites()
		    .detectNetwork()
		    .penaltyLog()
		    .build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		    .detectLeakedSqlLiteObjects()
		    .detectLeakedClosableObjects()
		    .penaltyLog()
		    .penaltyDeath()
		    .build());
	}

	//handle keyword of system.
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Both back-key branches consume the event, and other keys are passed to the host
		   // activity's onKeyDown.
		   if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack())  //网页中的返回按钮
		   {
			   return true;      
		   }
		   else if ((keyCode == KeyEvent.KEYCODE_BACK)) {   //系统退出操作
			   return true;  
		   }
		return super.getActivity().onKeyDown(keyCode, event); 
		   
	 }
	 
	public int sendMessage(String title,String messageString,int showbutton)
	{
		String pb = "";
		// A zero mask returns -1 without building a dialog.
		if (showbutton == 0) return -1;
		// Reset so that flags from a previous call do not carry over.
		pbrt = 0; nbrt = 0;
		// mbOK is tested after mbYes, so when both bits are set the OK label and value win, and
		// mbCancel likewise overrides mbNo; for example, mbYes|mbCancel gives two buttons
		// reporting mbYes and mbCancel.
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
		// 透明度       0.0-1.0     
		lp.alpha = 0.8f;    
		window.setAttributes(lp);   
		
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        builder.show();
        // show returns at once, so this is the field's current value; the listeners set result
        // only when a button is tapped later.
        return result;
	}  
	public void closeConnections(){
		scon.close();
		mcon.db.close();
		con.db.close();
    }
}
