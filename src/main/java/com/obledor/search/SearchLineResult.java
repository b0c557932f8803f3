/*
 * Shows the results of a line search. onCreate reads up to four search values from the launching
 * Intent and uses empty strings for missing ones. It builds a search_inc.php query, fetches a
 * JSONArray through ServerCon, and parses each element's catalog JSON into a row map. Common turns
 * the two place IDs into readable names, and the rows go to MyAdapter_Line for the ListView.
 * sendMessage is a separate helper: it builds a modal AlertDialog from Common's button flags and
 * records the clicked button in the shared result field. onDestroy closes the ServerCon and the
 * database handles of MemberCon and Common opened in onCreate.
 */
package com.obledor.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLineResult extends Activity{
	/**
	 * Written by the dialog listeners in sendMessage when a button is clicked; it is a field so
	 * the anonymous listeners can update it.
	 */
	public int result = 0;			//按钮选择结果
	/**
	 * Flag value the positive button reports, reset to 0 on each sendMessage call; 0 means the
	 * dialog has no positive button.
	 */
	public int pbrt = 0;  //确定按钮状态值
	/**
	 * Flag value the negative button reports, reset to 0 on each sendMessage call; 0 means the
	 * dialog has no negative button.
	 */
	public int nbrt = 0;	//跳过按钮状态值
	private MemberCon mcon;						//定义MemmberCon类并实例
	private ServerCon scon;						//定义ServerCon类，访问服务器
	private Common con;							//定义Common类并实例
	private ListView mListView;				//定义结果列表ListView
	private ProgressDialog dialog;			//定义进度条
	private MyAdapter_Line adapter;			//定义MyAdapter对象
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();	//定义list中存储Map的列表
	
	ImageButton mIB_back;		//返回按钮
	
	String url;
	/**
	 * Rows returned by the server; a null array leaves the list empty.
	 */
	JSONArray aresult = null;
	/**
	 * Reused for each array element in the loop rather than declared inside it.
	 */
	String catalogJson = null;
	JSONObject catalogObject = null;
	
	/**
	 * Scratch values shared by the two place lookups in the loop, overwritten for each row.
	 */
	String positionLabel;
	List<String> position;
	
	/**
	 * onCreate重载，Activity的入口
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_linesource_result);				//调用search_linesource_result.xml页面
		mcon = new MemberCon(getApplicationContext());	//初始化MemberCon
		scon = new ServerCon(getApplicationContext());	//初始化ServerCon
		con = new Common(getApplicationContext());	//初始化Common
		
		mListView = (ListView) findViewById(R.id.resultlist);		//把ListView和ListView控件对应
		//定义进度条，并显示
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示！");
		dialog.setMessage("正在加载中...");
		dialog.show();
		
		//提取Intent信息，并拼装url
		Intent intent = this.getIntent();
		String sl_fromposition = intent.getStringExtra("sl_fromposition");		//出发地
		String sl_toposition = intent.getStringExtra("sl_toposition");					//目的地
		String sl_companyname = intent.getStringExtra("sl_companyname");						//公司名称
		String sl_address = intent.getStringExtra("sl_address");								//地址
		
		
		//设置默认值
		if(sl_fromposition==null) sl_fromposition="";				
		if(sl_toposition==null) sl_toposition="";		
		if(sl_companyname==null) sl_companyname="";
		if(sl_address==null) sl_address="";       
		
		// Missing extras were replaced with empty strings above, so the concatenation yields an
		// empty parameter instead of the text null; only the company name and address go through
		// Uri.encode.
		url = "search_inc.php?action=search&typeid=8&ztdestination=" + sl_fromposition + "&nativeplace=" + sl_toposition + "&fromcompanyname=" + Uri.encode(sl_companyname) 
				+ "&fromaddress=" + Uri.encode(sl_address);
		
		//提取返回信息中的货源json信息
		aresult = scon.execUrl(url);
		
		//得到ListView里面的数据Map集合
		List<Map<String, Object>> listItem = 
			new ArrayList<Map<String, Object>>();  
		
		//循环遍历返回的货源json信息，得到Map集合
		try {
			if(aresult!=null)				//判断返回信息是否为空
			{
	            // Each element must hold a catalog key whose value is itself a JSON string, so it
	            // is parsed a second time into catalogObject.
	            for(int i=0;i<aresult.length();i++){
	                catalogJson = aresult.getJSONObject(i).getString("catalog");	//取出catalog json信息，并得到JSONObject对象
	    			catalogObject = new JSONObject(catalogJson);
	            	HashMap<String, Object> map = new HashMap<String, Object>();

	            	//由于返回的值是id值，而我们需要展示的是名字，所以必须通过ID查询到NAME值
	        		position = con.ConvertIDtoName(catalogObject.getString("ztdestination"));
	        		// A non-null list is read from index 0, so it must have at least one entry;
	        		// with two or more, only the first two are joined, e.g. [X, Y, Z] gives "X -
	        		// Y".
	        		if(position!=null)
	        		{
	        			positionLabel = position.get(0);
	        			if(position.size()>1)
	        				positionLabel = positionLabel + " - " + position.get(1);
	        		}
	        		else positionLabel = "";	//没有对应的地区名
	        		map.put("fromposition", positionLabel);
	
	        		position = con.ConvertIDtoName(catalogObject.getString("nativeplace"));
	        		if(position!=null)
	        		{
	        			positionLabel = position.get(0);
	        			if(position.size()>1)
	        				positionLabel = positionLabel + " - " + position.get(1);
	        		}
	        		else positionLabel = "";	//没有对应的地区名
	        		map.put("toposition", positionLabel);
	        		
					map.put("companyname", catalogObject.getString("fromcompanyname"));
					map.put("contact", catalogObject.getString("fromcontacts"));
					map.put("mobile", catalogObject.getString("frommobile"));
					map.put("startingprice", catalogObject.getString("startingprice"));
					map.put("heavyprice", catalogObject.getString("heavygoodsprices"));
					map.put("lightprice", catalogObject.getString("lightgoodsprices"));
					// The raw catalog string is kept under detail, alongside the display fields
					// extracted above.
					map.put("detail", catalogJson);
					listItem.add(map);
	            } 
			}
		} catch (JSONException e) {
			Log.e("SearchCar_tag", "Error Converting result "+e.toString());
		}
        
		MyAdapter_Line listItemAdapter = new MyAdapter_Line(SearchLineResult.this, listItem);//创建MyAdapter_Line对象，并将listItem对象传入，这后面的工作属于MyAdapter_Line
		mListView.setAdapter(listItemAdapter);
		
		// The progress dialog is dismissed only after the fetch and parsing above have finished,
		// since they run inside onCreate itself.
		dialog.dismiss();
		
		mIB_back = (ImageButton) findViewById(R.id.button_back);   //返回按钮事件
        mIB_back.setOnClickListener(new View.OnClickListener(){   

			@Override
			public void onClick(View v) {
				finish();
			}                                   
		});
	}
	
	/**
	 * showbutton is a bit set of Common's mbYes, mbOK, mbNo and mbCancel flags; 0 returns -1
	 * without building a dialog. Otherwise the return value is whatever result holds when show()
	 * returns.
	 */
	public int sendMessage(String title,String message,int showbutton){		//sendMessage方法，发送信息用
		String pb = "";						//positiveButton名称
		AlertDialog dailog = null;			//定义AlertDialog对象
		if(showbutton==0){
			return -1;
		}
		pbrt = 0;
		nbrt = 0;
		if((showbutton & Common.mbYes)==Common.mbYes){	//取得positiveButton名称，是还是确定
			pb = "是";
			pbrt = Common.mbYes;
		}
		// Tested after mbYes, so when both flags are set the positive button is labelled 确定 and
		// reports mbOK.
		if((showbutton & Common.mbOK)==Common.mbOK){	//取得positiveButton名称，是还是确定
			pb = "确定";
			pbrt = Common.mbOK;
		}
		if((showbutton & Common.mbNo)==Common.mbNo){
			nbrt = Common.mbNo;
		}
		// Likewise mbCancel overrides mbNo when both are set; in either case the negative button
		// is labelled 跳过.
		if((showbutton & Common.mbCancel)==Common.mbCancel){
			nbrt = Common.mbCancel;
		}
		// One of three layouts is chosen by which of pbrt and nbrt are nonzero: positive button
		// only, negative button only, or both.
		if(pbrt>0 && nbrt==0){	//positiveButton事件
			dailog = new AlertDialog.Builder(this)   
					.setTitle(title).setMessage(message).setPositiveButton(pb, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result = pbrt;
						}
					}).create();
		}
		if(pbrt==0 && nbrt>0){	//negativeButton事件
			dailog = new AlertDialog.Builder(this)   
					.setTitle(title).setMessage(message).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result = nbrt;
						}
					}).create();
		}
		if(pbrt>0&&nbrt>0){	//positiveButton&negativeButton事件
			dailog = new AlertDialog.Builder(this)   
					.setTitle(title).setMessage(message).setPositiveButton(pb, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result = pbrt;
						}
					}).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result = nbrt;
						}
					}).create();
		}
		// Not cancelable, so the back key does not close the dialog; it closes only through one of
		// its buttons.
		dailog.setCancelable(false);
		Window window = dailog.getWindow();//背景透明
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.8 makes the dialog window slightly see-through; the flag below blurs the
		// area behind it.
		lp.alpha  = 0.8f;
		window.setAttributes(lp);
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);//对话框后面的区域模糊
        dailog.show();
		return result;
	}
	
	/**
	 * Releases the connections created in onCreate; mcon and con each expose a db field that is
	 * closed here.
	 */
	public void onDestroy(){
		super.onDestroy();
		scon.close();
		mcon.db.close();
		con.db.close();
	}

}
