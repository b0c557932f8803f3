/*
 * Home tab that wires a grid of image buttons to the app's other screens. The layout is inflated
 * in onCreateView, and onActivityCreated looks up the buttons, sets strict-mode policies, builds
 * the MemberCon, ServerCon and Common helpers and attaches listeners. Click listeners start
 * activities, and most buttons also get a touch listener that calls clearButton and then shows the
 * pressed drawable. sendMessage turns Common's button flags into an alert dialog. onDestroy closes
 * the helpers created in onActivityCreated.
 */
package com.obledor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.RLScrollView;
import com.obledor.common.ServerCon;
import com.obledor.member.DiaocheActivity;
import com.obledor.search.SearchCarActivity;
import com.obledor.search.SearchGoodActivity;
import com.obledor.search.SearchLineActivity;
import com.obledor.webaccess.WarningActivity;
import com.obledor.webaccess.WebAccessActivity;

/*
 * 用户界面
 */
public class TabFragment_1 extends Fragment    {
	
	/**
	 * Set by onCreateView and read by every findViewById in onActivityCreated, so the two must run
	 * in that order.
	 */
	View view;
	
	ImageButton mIB_findcar;			//查车
	ImageButton mIB_goods;				//调车
	ImageButton mIB_info;				//新增信息
	ImageButton mIB_findgoods;			//找货
	ImageButton mIB_findline;			//找线路
	ImageButton mIB_goodsins;			//货物保险
	ImageButton mIB_certlevel;			//诚信等级
	ImageButton mIB_enqprice;			//询价
	ImageButton mIB_bitprice;			//竞价
	ImageButton mIB_hotpot;				//物流热点
	/**
	 * Like mIB_bitprice and mIB_hotpot, these two get only a click listener, so their image is
	 * never swapped and clearButton does not touch them.
	 */
	ImageButton mIB_cont;
	ImageButton mIB_findgoods1;
	RLScrollView scrview;
	
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;
	
	/**
	 * Last value stored by a dialog button click in sendMessage; starts at 0 and is what
	 * sendMessage returns.
	 */
	public int result=0;
	/**
	 * Positive and negative button codes chosen by sendMessage. They are fields and are never
	 * reset, so a flag set by one call carries into the next.
	 */
	public int pbrt=0;
	public int nbrt=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		// Inflate the layout for this fragment
		view=inflater.inflate(R.layout.tab_fragment_1, container, false);
		return view;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		//组件初始化
		mIB_findcar=(ImageButton)view.findViewById(R.id.Button_find_car);
		mIB_goods =(ImageButton)view.findViewById(R.id.Button_goods);
		mIB_info=(ImageButton)view.findViewById(R.id.Button_info);
		mIB_findgoods=(ImageButton)view.findViewById(R.id.Button_find_goods);
		mIB_findline =(ImageButton)view.findViewById(R.id.Button_find_line);
		mIB_goodsins =(ImageButton)view.findViewById(R.id.Button_goods_ins);
		mIB_certlevel=(ImageButton)view.findViewById(R.id.Button_cert_level);
		mIB_enqprice=(ImageButton)view.findViewById(R.id.Button_enq_price);
		mIB_bitprice =(ImageButton)view.findViewById(R.id.Button_bit_price);
		mIB_hotpot =(ImageButton)view.findViewById(R.id.Button_hot_pot);
		mIB_cont =(ImageButton)view.findViewById(R.id.Button_cont);
		mIB_findgoods1 =(ImageButton)view.findViewById(R.id.Button_find_goods_1);
		
	    // The thread policy only logs disk and network access on this thread. The VM policy's
	    // penaltyDeath ends the process when a leaked SQLite object or unclosed Closable is
	    // detected, so the databases closed in onDestroy must not be left open.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
	    StrictMode.setThreadPolicy(policy);
	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        
		// Each helper is built from the hosting activity. scon creates its own MemberCon, so two
		// MemberCon instances are open at once and both need closing.
		mcon=new MemberCon(this.getActivity());
		 scon=new ServerCon(this.getActivity());
		 con=new Common(getActivity());

		//事件响应
		mIB_findcar.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent SearchCarIntent = new Intent();
			  SearchCarIntent.setClass(getActivity(), SearchCarActivity.class);
			  startActivity(SearchCarIntent);	
			}
		});
		
		
		// Returning false leaves the event unconsumed, so the click listener above still fires on
		// release.
		mIB_findcar.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				 // On press, every resettable button returns to its off image first. Any move or
				 // the release shows this button's off image again, so the on image lasts only
				 // while the finger is held still.
				 if (event.getAction() == MotionEvent.ACTION_DOWN) 
			     {
					 clearButton();
			         ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.find_car_on));
			     } 
			     
				 else if(event.getAction() == MotionEvent.ACTION_MOVE ||
			        		event.getAction() == MotionEvent.ACTION_UP)
			        {				        	
			            ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.find_car_off));			     
			        }	
				return false;
			}
		});
		
		// Find-goods and find-line follow the find-car pattern: the click starts the matching
		// search activity and the touch listener swaps drawables.
		mIB_findgoods.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent SearchGoodIntent = new Intent();
			  SearchGoodIntent.setClass(getActivity(), SearchGoodActivity.class);
			  startActivity(SearchGoodIntent);	
			}
		});
		
		
		mIB_findgoods.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					clearButton();
				    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.find_food_on));
				} 
				     
				else if(event.getAction() == MotionEvent.ACTION_MOVE ||
				        event.getAction() == MotionEvent.ACTION_UP)
				{				        	
				    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.find_food_off));			     
				}
				return false;
			}
		});
		
		
		mIB_findline.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent SearchLineIntent = new Intent();
			  SearchLineIntent.setClass(getActivity(), SearchLineActivity.class);
			  startActivity(SearchLineIntent);	
			}
		});
		
		
		mIB_findline.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					clearButton();
				    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.find_line_on));
				} 
				     
				else if(event.getAction() == MotionEvent.ACTION_MOVE ||
				        event.getAction() == MotionEvent.ACTION_UP)
				{				        	
				    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.find_line_off));			     
				}
				return false;
			}
		});
		
		
		mIB_info.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
				
				// Calling equals on the constant avoids a NullPointerException when getLoginStatus
				// returns null; that case takes the else branch.
				if (MemberCon.stLOGOFF.equals(mcon.getLoginStatus()))
				{	
					// Passing Common.mbOK alone produces a dialog with just the 确定 button.
					sendMessage("提示", "用户未登录，不能新增信息",Common.mbOK);
				}
				else
				{
					// The user id and password are URL-encoded into the query string, and the page
					// is shown inside WebAccessActivity through the title and url extras.
					String url=mcon.getServerPath()+"archives_add.php?userid="+Uri.encode(mcon.getUserID())+"&pwd="+Uri.encode(mcon.getPassword());	
					Intent WebAccessIntent = new Intent();
					WebAccessIntent.setClass(getActivity(), WebAccessActivity.class);
					WebAccessIntent.putExtra("title", "新增信息");
					WebAccessIntent.putExtra("url", url);
					startActivity(WebAccessIntent);
				} 				
				

			}
		});
		
		mIB_info.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					clearButton();
				    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.info_dsp_on));
				} 
				     
				else if(event.getAction() == MotionEvent.ACTION_MOVE ||
				        event.getAction() == MotionEvent.ACTION_UP)
				{				        	
				    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.info_dsp_off));			     
				}
				return false;
			}
		});
		
		
		// Opens DiaocheActivity directly, with no login check.
		mIB_goods.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent DiaoCheIntent  = new Intent();
			  DiaoCheIntent .setClass(getActivity(), DiaocheActivity.class);
			  startActivity(DiaoCheIntent );	
			}
		});
		
		mIB_goods.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				 // Unlike the other touch handlers this one does not call clearButton, so another
				 // button's on image can stay visible while this one is pressed.
				 if (event.getAction() == MotionEvent.ACTION_DOWN) 
			     {
					
			         ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.food_car_on));
			     } 
			     
				 else if(event.getAction() == MotionEvent.ACTION_MOVE ||
			        		event.getAction() == MotionEvent.ACTION_UP)
			        {				        	
			            ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.food_car_off));			     
			        }	
				return false;
			}
		});
		
		mIB_goodsins.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  // Goods insurance, credit level, enquiry, bidding, mIB_cont and mIB_findgoods1 all
			  // open WarningActivity with no extras.
			  Intent WarningIntent  = new Intent();
			  WarningIntent .setClass(getActivity(), WarningActivity.class);
			  startActivity(WarningIntent );	
			}
		});
		
		
		mIB_goodsins.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					 clearButton();
					 ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.food_ins_on));
				} 
				     
			    else if(event.getAction() == MotionEvent.ACTION_MOVE ||
			        		event.getAction() == MotionEvent.ACTION_UP)
			    {				        	
			        ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.food_ins_off));			     
			    }	
				return false;
			}
		});
		
		mIB_certlevel.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent WarningIntent  = new Intent();
			  WarningIntent .setClass(getActivity(), WarningActivity.class);
			  startActivity(WarningIntent );	
			}
		});
		
		
		mIB_certlevel.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				 if (event.getAction() == MotionEvent.ACTION_DOWN) 
			     {
					 clearButton();
			         ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.cert_level_on));
			     } 
			     
				 else if(event.getAction() == MotionEvent.ACTION_MOVE ||
			        		event.getAction() == MotionEvent.ACTION_UP)
			        {				        	
			            ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.cert_level_off));			     
			        }	
				return false;
			}
		});
		
		mIB_enqprice.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent WarningIntent  = new Intent();
			  WarningIntent .setClass(getActivity(), WarningActivity.class);
			  startActivity(WarningIntent );	
			}
		});
		
		mIB_enqprice.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				 if (event.getAction() == MotionEvent.ACTION_DOWN) 
			     {
					 clearButton();
			         ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.enq_price_on));
			     } 
			     
				 else if(event.getAction() == MotionEvent.ACTION_MOVE ||
			        		event.getAction() == MotionEvent.ACTION_UP)
			        {				        	
			            ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.enq_price_off));			     
			        }	
				return false;
			}
		});
		

		
		mIB_bitprice.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent WarningIntent  = new Intent();
			  WarningIntent .setClass(getActivity(), WarningActivity.class);
			  startActivity(WarningIntent );	
			}
		});
		
		// Opens a fixed external page in WebAccessActivity under the 物流热点 title; unlike mIB_info,
		// no login is required.
		mIB_hotpot.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  String url="http://www.logistics-portal.example/a/weixin/";
			  Intent WebAccessIntent=new Intent();
			  WebAccessIntent.setClass(getActivity(), WebAccessActivity.class);
			  WebAccessIntent.putExtra("title", "物流热点");
			  WebAccessIntent.putExtra("url", url);
			  startActivity(WebAccessIntent);	  
			}
		});
		
		mIB_cont.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent WarningIntent  = new Intent();
			  WarningIntent .setClass(getActivity(), WarningActivity.class);
			  startActivity(WarningIntent );	 
			}
		});
		
		mIB_findgoods1.setOnClickListener(new View.OnClickListener() 
		{
			//点击按钮的监听器
			@Override
			public void onClick(View v) 
			{
			  Intent WarningIntent  = new Intent();
			  WarningIntent .setClass(getActivity(), WarningActivity.class);
			  startActivity(WarningIntent );	 
			}
		});
		
		
		
		

	}
	
	/**
	 * Resets the eight buttons that have touch listeners to their off drawables; each touch
	 * handler except mIB_goods's calls this before showing its own on image.
	 */
	public void clearButton()
	{
		mIB_findcar.setImageDrawable(getResources().getDrawable(R.drawable.find_car_off));
		mIB_findgoods.setImageDrawable(getResources().getDrawable(R.drawable.find_food_off));
		mIB_findline.setImageDrawable(getResources().getDrawable(R.drawable.find_line_off));
		mIB_info.setImageDrawable(getResources().getDrawable(R.drawable.info_dsp_off));
		
		mIB_goods.setImageDrawable(getResources().getDrawable(R.drawable.food_car_off));
		mIB_goodsins.setImageDrawable(getResources().getDrawable(R.drawable.food_ins_off));
		mIB_certlevel.setImageDrawable(getResources().getDrawable(R.drawable.cert_level_off));
		mIB_enqprice.setImageDrawable(getResources().getDrawable(R.drawable.enq_price_off));
	}
	
	/**
	 * showbutton is a bit mask of Common's mb flags. Yes and OK both set the positive button, and
	 * OK wins when both are present. No and Cancel both set a negative button labelled 跳过, and
	 * Cancel wins. A mask of 0 returns -1 without building a dialog.
	 */
	public int sendMessage(String title,String message,int showbutton)  
	{
		String pb="";
		AlertDialog dailog = null;
		
		
		if (showbutton==0)
		{
			return -1;
		}
		else
		{
			if((showbutton&Common.mbYes)==Common.mbYes)
				{
					pb="是";
					pbrt=Common.mbYes;
				}
			if((showbutton&Common.mbOK)==Common.mbOK)
			{
				pb="确定";
				pbrt=Common.mbOK;
			}
				
			if((showbutton&Common.mbNo)==Common.mbNo)
				nbrt=Common.mbNo;
			if((showbutton&Common.mbCancel)==Common.mbCancel)
				nbrt=Common.mbCancel;	
			
			// One of the three builders runs, chosen by which of pbrt and nbrt are nonzero.
			// Example: mask mbOK on a fresh fragment gives pbrt=mbOK and nbrt=0, so a single 确定
			// button is built.
			if (pbrt>0&&nbrt==0)
			{
			dailog = new AlertDialog.Builder(getActivity())   
		     .setTitle(title)   
		     .setMessage(message)   
		     .setPositiveButton(pb, new DialogInterface.OnClickListener(){   
		
		        @Override   
		        public void onClick(DialogInterface dialog, int which) {  
		           // Runs later on the UI thread, after sendMessage has already returned.
		           result=pbrt;
		        }    
		    }).create(); 
			}
		
			if (pbrt==0&&nbrt>0)
			{
			dailog = new AlertDialog.Builder(getActivity())   
		     .setTitle(title)   
		     .setMessage(message)   
		     .setNegativeButton("跳过", new DialogInterface.OnClickListener(){   
		        @Override   
		        public void onClick(DialogInterface dialog, int which) {  
		           result=nbrt;
		        }    
		    }).create(); 
			}
			
			if (pbrt>0&&nbrt>0)
			{
				dailog = new AlertDialog.Builder(getActivity())   
			     .setTitle(title)   
			     .setMessage(message)   
			     .setPositiveButton(pb,new DialogInterface.OnClickListener(){   
			        @Override   
			        public void onClick(DialogInterface dialog, int which) {  
			           result=pbrt;
			        }    
			    }).setNegativeButton("跳过", new DialogInterface.OnClickListener(){   
			        @Override   
			        public void onClick(DialogInterface dialog, int which) {  
			           result=nbrt;
			        }    
			    }).create(); 
			}
			
		        
		    // Not cancelable, so the back key or an outside tap cannot dismiss the dialog; the
		    // user must press one of its buttons.
		    dailog.setCancelable(false);

	        Window window = dailog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        // An alpha of 0.8 makes the dialog window 80% opaque, and FLAG_BLUR_BEHIND asks the
	        // window manager to blur what lies behind it.
	        lp.alpha = 0.8f;
	        window.setAttributes(lp);
	        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND ,   
	                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);   
	        dailog.show();	
	        // show() does not wait for a button, so this returns whatever result held before: 0 if
	        // no dialog button has been pressed yet.
	        return result;
		}	
	}

	/**
	 * scon.close closes only its own MemberCon. The fragment's mcon and con databases are closed
	 * separately, because the VM policy set in onActivityCreated ends the process on leaked SQLite
	 * objects.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		scon.close();
		mcon.db.close();
		con.db.close();
	}
	
}
