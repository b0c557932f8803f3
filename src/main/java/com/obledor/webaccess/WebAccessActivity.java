/*
 * Displays a web page inside the app. onCreate reads a title and a URL from the launching Intent,
 * shows the title in a TextView and loads the URL in a JavaScript-enabled WebView. The nested
 * client keeps link clicks inside that WebView, and the back key steps through its history before
 * it closes the activity.
 */
package com.obledor.webaccess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obledor.R;

public class WebAccessActivity extends Activity {
	private WebView webview;
	private ImageButton bt_back;
	private TextView title;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_access);
		webview = (WebView)findViewById(R.id.web_url);
		title = (TextView)findViewById(R.id.rn_regnew);
		bt_back = (ImageButton)findViewById(R.id.button_back);
		bt_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WebAccessActivity.this.finish();
			}	
		});

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A wide viewport lets the page's viewport meta tag decide the layout width.
		webSettings.setUseWideViewPort(true);
		
		webview.setScrollBarSize(0);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		// Without a client, link clicks may be handed to an outside browser; the nested class
		// loads them in this view instead.
		webview.setWebViewClient(new webViewClient());

		//从上一个activity中传递URL
		Intent intent = this.getIntent();
		String keytitle = intent.getStringExtra("title");
		String keyurl = intent.getStringExtra("url");
		SetUrl(keytitle,keyurl);
	}

	/**
	 * Uses the values exactly as received from the Intent, with no defaults for missing extras.
	 */
	public void SetUrl(String keytitle,String keyurl){
		title.setText(keytitle);
		webview.loadUrl(keyurl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // The back key steps through the WebView's history while there is any; after that the
	    // activity handles it, and back closes the screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) { 
	    	webview.goBack(); //goBack()表示返回WebView的上一页面 
	    	return true; 
	    } 
	    return super.onKeyDown(keyCode, event); 
	} 
	
	class webViewClient extends WebViewClient{
	     /**
	      * Loads the URL in the same view, then returns true to tell the WebView the navigation
	      * was handled here.
	      */
	     public boolean shouldOverrideUrlLoading(WebView view, String url){
	         view.loadUrl(url);
	          return true;
	     }
	 }
}
