/*
 * Runs a goods-transport posting form across two screens and submits it to a server as one URL
 * request. onCreate shows the first layout and checks it with FormProcess1 when its OK button is
 * pressed. It then swaps to the second layout, where loadProcess2 binds its widgets, fills car
 * length and type from server enums and fills the other spinners from string arrays. The second OK
 * button runs FormProcess2 and then FormProcess3, which encodes every field into the request and
 * reports the server's answer in a dialog built by sendMessage. Spinner choices, slip flags and
 * the dialog result are kept in shared instance fields that these steps read and write.
 */
package com.obledor.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;
import com.obledor.common.SelectDate;
import com.obledor.common.SlipButton;
import com.obledor.common.SlipButton.OnChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the whole form flow; its views are looked up again after each setContentView,
 * because every layout swap replaces the view tree.
 */
public class DiaocheActivity extends Activity {
	
	/**
	 * Adapters that feed the spinners; each wraps one of the string lists below and uses
	 * list_item_1 as its row layout.
	 */
	public ArrayAdapter<String> gtypeAdapter;
	public ArrayAdapter<String> gunitAdapter;
	public ArrayAdapter<String> pmAdapter;
	public ArrayAdapter<String> smAdapter;
	public ArrayAdapter<String> lumAdapter;
	public ArrayAdapter<String> nctAdapter;
	public ArrayAdapter<String> nclAdapter;
	public ArrayAdapter<String> ptAdapter;
	
	/**
	 * Scratch state reused by each list load: temp holds the current resource array, temp_length
	 * its size and i the loop index, so one load overwrites the previous one.
	 */
	public String[] temp;
	public List<String> list_goods_type;
	public List<String> list_goods_unit;
	public List<String> list_packing_method;
	public List<String> list_send_method;
	public List<String> list_load_unload_method;
	public List<String> list_cartype;
	public List<String> list_carlength;
	public List<String> list_pay_type;
	public List<String> list_need_car_type;
	public List<String> list_need_car_length;
	public int temp_length;
	public int i;
	public String ctype;
	public String clength;

	//表单1元素
	public MultiAutoCompleteTextView dc_goods_contact;	//	联系人
	public MultiAutoCompleteTextView dc_goods_name;	//	商品名称
	public MultiAutoCompleteTextView dc_goods_num;	//	商品数量
	public MultiAutoCompleteTextView dc_goods_add_at;	//	发货地址
	public MultiAutoCompleteTextView dc_goods_add_to; //	送货地址
	public EditText dc_lx_mobile;					//	联系电话
	public EditText dc_lx_qq;							//   联系QQ
	public Spinner dc_goods_type;					//	货物类型
	public Spinner dc_goods_unit;					//	货物单位
	/**
	 * dc_bt_back is reassigned whenever a new layout is shown, so it always points at the back
	 * button of the current screen.
	 */
	public ImageButton dc_bt_back,dc_bt_ok1;
	public ImageButton dc_bt_ok2;

	/**
	 * Written by a dialog button's click handler with pbrt or nbrt; sendMessage returns whatever
	 * value is here when it is called.
	 */
	public int result;
	/**
	 * Button codes chosen by sendMessage from the showbutton bit mask; the dialog click handlers
	 * copy them into result.
	 */
	public int pbrt,nbrt;
	
	//表单2元素
	public String bf_packing_method;
	public String bf_send_method;

	/**
	 * The bf_ strings hold the current text of each spinner. FormProcess2 checks them for "" and
	 * FormProcess3 sends them as request parameters.
	 */
	public String bf_load_unload_method;
	public String bf_need_car_length;
	public String bf_need_car_type;

	public String bf_pay_type;
	public String bf_goods_type;
	public String bf_goods_unit;
	public EditText dc_meno;
	public Spinner dc_packing_method;
	public Spinner dc_send_method;
	public Spinner dc_load_unload_method;
	public Spinner dc_need_car_length;   //车长
	public Spinner dc_need_car_type;     //车型
	public Spinner dc_pay_type;
	public EditText dc_senddate;
	public EditText dc_goods_valid_time;
	public ImageButton dc_bt_sel_date;
	public EditText dc_need_car_details;
	public SlipButton dc_is_collection_money;
	public SlipButton dc_is_collection_insure;
	public SlipButton dc_is_contain_taxation;
	/**
	 * Slip-button states kept as 0 or 1 so they can be appended straight into the request URL.
	 */
	public int bf_is_collection_money=0;
	public int bf_is_collection_insure=0;
	public int bf_is_contain_taxation=0;
	
	
	/**
	 * Helpers created in onCreate from the application context; onDestroy closes their
	 * connections.
	 */
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;
	
	
	/**
	 * Sets StrictMode, shows the first layout, binds its widgets and spinners, and wires the back
	 * and first OK buttons. The second screen is only built once the first one passes its checks.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The thread policy only logs disk and network use on this thread, while the VM policy
		// ends the process when a SQLite object or closable is leaked.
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
		
		// Must come before setContentView; Android refuses window features once content has been
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.diaoche_1);
		
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());

		// These lookups resolve against diaoche_1 only; after the swap to diaoche_2 these
		// references no longer point at views on screen.
		dc_goods_contact = (MultiAutoCompleteTextView)findViewById(R.id.dc_goods_contact);
		dc_goods_name = (MultiAutoCompleteTextView)findViewById(R.id.dc_goods_name);
		dc_goods_num = (MultiAutoCompleteTextView)findViewById(R.id.dc_goods_num);
		dc_goods_add_at = (MultiAutoCompleteTextView)findViewById(R.id.dc_goods_add_at);
		dc_goods_add_to = (MultiAutoCompleteTextView)findViewById(R.id.dc_goods_add_to);
		dc_lx_mobile = (EditText)findViewById(R.id.dc_lx_mobile);
		dc_lx_qq = (EditText)findViewById(R.id.dc_lx_qq);
		dc_goods_type = (Spinner)findViewById(R.id.dc_goods_type);
		dc_goods_unit = (Spinner)findViewById(R.id.dc_goods_unit);
		dc_bt_back = (ImageButton)findViewById(R.id.button_back);
		dc_bt_ok1 = (ImageButton)findViewById(R.id.dc_bt_ok1);
		
		//货物类型
		Resources res = getResources();
		// Copies the resource array into a List so the ArrayAdapter can be built on it; the same
		// copy pattern repeats for every array-backed spinner.
		temp = res.getStringArray(R.array.goods_type_ary);
		temp_length = temp.length;
		list_goods_type = new ArrayList<String>();
		for(i=0;i<temp_length;i++){
			list_goods_type.add(temp[i]);
		}
		
		gtypeAdapter = new ArrayAdapter<String>(this,R.layout.list_item_1,list_goods_type);
		dc_goods_type.setAdapter(gtypeAdapter);
		// The cast to TextView in these callbacks relies on list_item_1 having a TextView as its
		// root, since arg1 is the selected row view.
		dc_goods_type.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        ((TextView)arg1).setTextSize(14);
		        // bf_goods_type is set only by this callback; it carries the text of the item at
		        // the selected position.
		        bf_goods_type = gtypeAdapter.getItem(arg2).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
 	 
		});	
		
		temp = res.getStringArray(R.array.goods_unit_ary);
		temp_length = temp.length;
		list_goods_unit = new ArrayList<String>();
		for(i=0;i<temp_length;i++){
			list_goods_unit.add(temp[i]);
		}
		
		gunitAdapter = new ArrayAdapter<String>(this,R.layout.list_item_1,list_goods_unit);
		dc_goods_unit.setAdapter(gunitAdapter);
		dc_goods_unit.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        ((TextView)arg1).setTextSize(14);
		        bf_goods_unit = gunitAdapter.getItem(arg2).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
 	 
		});	 	
		
		// One listener that finishes the activity, shared by the back buttons of the later layouts
		// so each swap can rebind it.
		bt_quit = new OnClickListener(){

			public void onClick(View arg0) {
				finish();
			}
		};
		
		dc_bt_back.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Page-one submit: only when FormProcess1 returns 0 does the screen change to the second
		// layout and get its widgets and listeners.
		dc_bt_ok1.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				if(FormProcess1()==0){
					// Replacing the content view discards the first page's views, so every
					// reference used from here on is looked up again below.
					setContentView(R.layout.diaoche_2);
					
					dc_senddate = (EditText)findViewById(R.id.dc_senddate);
					dc_goods_valid_time = (EditText)findViewById(R.id.dc_goods_valid_time);
					dc_need_car_details = (EditText)findViewById(R.id.dc_need_car_details);
					dc_meno = (EditText)findViewById(R.id.dc_meno);
					dc_bt_ok2 = (ImageButton)findViewById(R.id.dc_bt_ok2);
					dc_bt_sel_date = (ImageButton)findViewById(R.id.dc_bt_sel_date);
					
					// Must follow setContentView, because loadProcess2 finds its spinners and slip
					// buttons in diaoche_2.
					loadProcess2();
					
					// Tapping the send-date field and tapping the date button both open the same
					// picker, so either control sets the date.
					dc_senddate.setOnClickListener(new OnClickListener(){

						public void onClick(View arg0) {
							
							Intent SelectDateIntent = new Intent();
							SelectDateIntent.setClass(DiaocheActivity.this, SelectDate.class);
							
							// The picker is given the valid-time text as sel_date only when that
							// field is non-empty; otherwise it opens without a preset.
							if(!dc_goods_valid_time.getText().toString().equals("")){
							    SelectDateIntent.putExtra("sel_date", dc_goods_valid_time.getText().toString());					
							}
							
							// Request code 0 is the case onActivityResult handles, which writes
							// the picked date into dc_senddate.
							startActivityForResult(SelectDateIntent,0);						
						}						
					});
					
					dc_bt_sel_date.setOnClickListener(new OnClickListener(){

						public void onClick(View arg0) {
							
							Intent SelectDateIntent = new Intent();
							SelectDateIntent.setClass(DiaocheActivity.this, SelectDate.class);
							
							if(!dc_goods_valid_time.getText().toString().equals("")){
							    SelectDateIntent.putExtra("sel_date", dc_goods_valid_time.getText().toString());					
							}
							
							startActivityForResult(SelectDateIntent,0);						
						}						
					});					
					
			   	 	dc_bt_ok2.setOnClickListener(new OnClickListener(){

						public void onClick(View arg0) {
							// The && short-circuits, so the request in FormProcess3 is sent only
							// after FormProcess2 has found no empty field.
							if(FormProcess2()==0 && FormProcess3()==0){
								// Shown only when FormProcess3's request was taken, after its
								// message. Its back button is rebound because the layout is new.
								setContentView(R.layout.diaoche_3);
								dc_bt_back = (ImageButton)findViewById(R.id.button_back);
								dc_bt_back.setOnClickListener(bt_quit);								
							}
						}
			   	 		
			   	 	});

			   	 	// Rebinds the back button of diaoche_2, because the earlier reference belongs
			   	 	// to the discarded first layout.
			   	 	dc_bt_back = (ImageButton)findViewById(R.id.button_back);
					dc_bt_back.setOnClickListener(bt_quit);    				    	 		
				}
			}
		});
		
	}
	
	/**
	 * Binds the second page's widgets and fills its spinners. It clears the three slip buttons and
	 * installs toggle listeners that mirror their states into the bf_is_ fields.
	 */
	public void loadProcess2(){
		dc_is_collection_money = (SlipButton)findViewById(R.id.dc_is_collection_money);
		// Starting each slip button unchecked matches the bf_is_ fields, which start at 0, so the
		// first toggle moves both to 1.
		dc_is_collection_money.setCheck(false);
		dc_is_collection_insure = (SlipButton)findViewById(R.id.dc_is_collection_insure);
		dc_is_collection_insure.setCheck(false);
		dc_is_contain_taxation = (SlipButton)findViewById(R.id.dc_is_contain_taxation);         
		dc_is_contain_taxation.setCheck(false);
		
		dc_bt_back = (ImageButton)findViewById(R.id.button_back);
		dc_need_car_length = (Spinner)findViewById(R.id.dc_need_car_length);
		dc_need_car_type = (Spinner)findViewById(R.id.dc_need_car_type);
		dc_packing_method = (Spinner)findViewById(R.id.dc_packing_method);
		dc_send_method = (Spinner)findViewById(R.id.dc_send_method);
		dc_load_unload_method = (Spinner)findViewById(R.id.dc_load_unload_method);
		dc_pay_type = (Spinner)findViewById(R.id.dc_pay_type);
		
	    //车长、车型加载  	
    	list_carlength = new ArrayList<String>();
    	// loadValue_carLength appends into list_carlength, so the list has to be created just
    	// before the call.
    	loadValue_carLength();
    	// Seeding the field here means FormProcess2 sees a value even if the spinner callback never
    	// runs. The same applies to the other get(0) seeds below. An empty car list (no enums
    	// loaded) seeds "", which FormProcess2 reports.
    	bf_need_car_length = list_carlength.isEmpty() ? "" : list_carlength.get(0);
		dc_need_car_length.setAdapter(new ArrayAdapter<String>(this,R.layout.list_item_1,list_carlength));
		dc_need_car_length.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        ((TextView)arg1).setTextSize(14);
		        // The selected position indexes straight into list_carlength, the same list the
		        // adapter was built on, so index and text always match.
		        bf_need_car_length = list_carlength.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
 	 
		});	       

    	list_cartype = new ArrayList<String>();
    	loadValue_carType();
		bf_need_car_type = list_cartype.isEmpty() ? "" : list_cartype.get(0);
       	dc_need_car_type.setAdapter(new ArrayAdapter<String>(this,R.layout.list_item_1,list_cartype));
		dc_need_car_type.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        ((TextView)arg1).setTextSize(14);
		        bf_need_car_type = list_cartype.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
 	 
		});	 				
		
        // The remaining spinners come from fixed string arrays instead of server enums.
        Resources res = getResources();
		temp = res.getStringArray(R.array.packing_method_ary);
		temp_length = temp.length;
		list_packing_method = new ArrayList<String>();
		for(i=0;i<temp_length;i++){
			list_packing_method.add(temp[i]);
		}
		// Unlike the car lists, this seed assumes the resource array has at least one entry;
		// get(0) on an empty list throws.
		bf_packing_method = list_packing_method.get(0);		
        pmAdapter = new ArrayAdapter<String>(this,R.layout.list_item_1,list_packing_method);
        dc_packing_method.setAdapter(pmAdapter);
		dc_packing_method.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        ((TextView)arg1).setTextSize(14);
		        bf_packing_method = list_packing_method.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
 	 
		});	       

		temp = res.getStringArray(R.array.send_method_ary);
		temp_length = temp.length;
		list_send_method = new ArrayList<String>();
		for(i=0;i<temp_length;i++){
			list_send_method.add(temp[i]);
		}
		bf_send_method = list_send_method.get(0);		
        smAdapter = new ArrayAdapter<String>(this,R.layout.list_item_1,list_send_method);
        dc_send_method.setAdapter(smAdapter);
		dc_send_method.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        ((TextView)arg1).setTextSize(14);
		        bf_send_method = list_send_method.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
 	 
		});	       

		temp = res.getStringArray(R.array.load_unload_method_ary);
		temp_length = temp.length;
		list_load_unload_method = new ArrayList<String>();
		for(i=0;i<temp_length;i++){
			list_load_unload_method.add(temp[i]);
		}
		bf_load_unload_method = list_load_unload_method.get(0);		
        lumAdapter = new ArrayAdapter<String>(this,R.layout.list_item_1,list_load_unload_method);
        dc_load_unload_method.setAdapter(lumAdapter);
        dc_load_unload_method.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        ((TextView)arg1).setTextSize(14);
		        bf_load_unload_method = list_load_unload_method.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
 	 
		});	       

		temp = res.getStringArray(R.array.pay_type_ary);
		temp_length = temp.length;
		list_pay_type = new ArrayList<String>();
		for(i=0;i<temp_length;i++){
			list_pay_type.add(temp[i]);
		}
		bf_pay_type = list_pay_type.get(0);
        ptAdapter = new ArrayAdapter<String>(this,R.layout.list_item_1,list_pay_type);
        dc_pay_type.setAdapter(ptAdapter);
		dc_pay_type.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        ((TextView)arg1).setTextSize(14);
		        bf_pay_type = list_pay_type.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
 	 
		});
		
	    // The callback ignores CheckState and flips the int flag itself, then sets the button to
	    // match, so the flag and the button stay paired: 0 becomes checked and 1, and 1 becomes
	    // unchecked and 0.
	    dc_is_collection_money.SetOnChangedListener(new OnChangedListener(){
	    	public void OnChanged(boolean CheckState){
	    		if(bf_is_collection_money==0){
	    		    dc_is_collection_money.setCheck(true);
	    		    bf_is_collection_money=1;
	    		}
	    		else{
	    			dc_is_collection_money.setCheck(false);
	    			bf_is_collection_money=0;
	    		}
	    	}
	    });
		
	    dc_is_collection_insure.SetOnChangedListener(new OnChangedListener(){
	    	public void OnChanged(boolean CheckState){
	    		if(bf_is_collection_insure==0){
	    		   dc_is_collection_insure.setCheck(true);
	    		   bf_is_collection_insure=1;
	    		}
	    		else{
	    			dc_is_collection_insure.setCheck(false);
	    			bf_is_collection_insure=0;
	    		}
	    	}
	    });		

	    dc_is_contain_taxation.SetOnChangedListener(new OnChangedListener(){
	    	public void OnChanged(boolean CheckState){
	    		if(bf_is_contain_taxation==0){
	    		    dc_is_contain_taxation.setCheck(true);
	    		    bf_is_contain_taxation=1;
	    		}
	    		else{
	    		    dc_is_contain_taxation.setCheck(false);
	    		    bf_is_contain_taxation=0;
	    		}
	    	}
	    });		
	}
	
	/**
	 * Fills list_carlength from the "trucklength" enum, where each entry is a JSON object string
	 * whose "ename" value becomes one spinner item.
	 */
	public void loadValue_carLength(){

		List<String> result = con.ENUM_GetValue("trucklength");
		try{
			// An empty enum result adds nothing, leaving the list empty, and loadProcess2 then
			// seeds the length with "".
			if (result.size() > 0) {  
				for (int i = 0; i < result.size(); i++) {
					
					String carJson = result.get(i);
		            JSONObject carObj = new JSONObject(carJson);
		            
		            // getString throws JSONException when "ename" is absent, which ends the loop
		            // at that entry.
		            list_carlength.add(carObj.getString("ename"));
				}
			}
		  } catch (JSONException e) {
			// A parse failure is logged and swallowed, so the items added before the bad entry
			// stay in the list.
			Log.e("SearchCar_tag", "Error Converting result " + e.toString());
			
		  }		
	
	}


	/**
	 * Same as loadValue_carLength, but reads the "trucktype" enum into list_cartype.
	 */
	public void loadValue_carType(){
		
		List<String> result = con.ENUM_GetValue("trucktype");
		try{
			if (result.size() > 0) {  
				for (int i = 0; i < result.size(); i++) {
					
					String carJson = result.get(i);
		            JSONObject carObj = new JSONObject(carJson);
		            
		            list_cartype.add(carObj.getString("ename"));
				}
			}
		  } catch (JSONException e) {
			Log.e("SearchCar_tag", "Error Converting result " + e.toString());
			
		  }		
	
	}
	
  	/**
  	 * Assigned in onCreate before any layout swap, so it is set by the time the later screens bind
  	 * it.
  	 */
  	public View.OnClickListener bt_quit; 
	 	
  	/**
  	 * Checks the first page's required text fields in screen order. The first empty one shows a
  	 * message, takes focus and makes the method return -1; 0 means all are filled. Only an exact
  	 * empty string fails, so whitespace passes, and the phone and QQ fields are not checked.
  	 */
  	public int FormProcess1(){
		if("".equals(dc_goods_contact.getText().toString())){
			sendMessage("提示","联系人不能为空", Common.mbOK);
			dc_goods_contact.requestFocus();
			return -1;
		}
		
		if("".equals(dc_goods_name.getText().toString())){
			sendMessage("提示","货物名不能为空", Common.mbOK);
			dc_goods_name.requestFocus();
			return -1;
		}
		
		if("".equals(dc_goods_num.getText().toString())){
			sendMessage("提示","数量不能为空", Common.mbOK);
			dc_goods_num.requestFocus();
			return -1;
		}
		
		if("".equals(dc_goods_add_at.getText().toString())){
			sendMessage("提示","发货地址不能为空", Common.mbOK);
			dc_goods_add_at.requestFocus();
			return -1;
		}
		
		if("".equals(dc_goods_add_to.getText().toString())){
			sendMessage("提示","送货地址不能为空", Common.mbOK);
			dc_goods_add_to.requestFocus();
			return -1;
		}
		
		return 0;
	}
  	
	/**
	 * Checks the second page the same way, reading spinner choices from the bf_ fields and dates
	 * from their EditTexts. It returns -1 at the first empty value and 0 when none is empty.
	 */
	public int FormProcess2(){

		if("".equals(bf_packing_method)){
			sendMessage("提示","包装方式不能为空", Common.mbOK);
			dc_packing_method.requestFocus();
			return -1;
		}

		if("".equals(bf_send_method)){
			sendMessage("提示","发货方式不能为空", Common.mbOK);
			dc_send_method.requestFocus();
			return -1;
		}
		
		if("".equals(bf_load_unload_method)){
			sendMessage("提示","装卸方式不能为空", Common.mbOK);
			dc_load_unload_method.requestFocus();
			return -1;
		}

		// dc_senddate is filled only through the date picker result in onActivityResult.
		if("".equals(dc_senddate.getText().toString())){
			sendMessage("提示","发货时间不能为空", Common.mbOK);
			dc_senddate.requestFocus();
			return -1;
		}
		
		if("".equals(dc_senddate.getText().toString())){
			sendMessage("提示","发货时间不能为空", Common.mbOK);
			dc_senddate.requestFocus();
			return -1;
		}		
		
		if("".equals(bf_need_car_length)){
			sendMessage("提示","车长不能为空", Common.mbOK);
			dc_need_car_length.requestFocus();
			return -1;
		}
		
		if("".equals(bf_need_car_type)){
			sendMessage("提示","车型不能为空", Common.mbOK);
			dc_need_car_type.requestFocus();
			return -1;
		}

		if("".equals(bf_pay_type)){
			sendMessage("提示","付款方式不能为空", Common.mbOK);
			dc_pay_type.requestFocus();
			return -1;
		}
		
		// The valid-time field is typed by hand; the picker never writes into it.
		if("".equals(dc_goods_valid_time.getText().toString())){
			sendMessage("提示","有效时间不能为空", Common.mbOK);
			dc_goods_valid_time.requestFocus();
			return -1;
		}
		
		return 0;
	}

  	/**
  	 * Sends the whole form to the server and reports the outcome. It runs synchronously inside the
  	 * click handler, so the UI waits for execUrl to return.
  	 */
  	public int FormProcess3(){
  		
		
		// Builds a relative request for scon.execUrl with every form value URL-encoded. The
		// three slip flags go out as 0 or 1.
		String url="search_inc.php?action=insert"+"&typeid=91"
				                                   +"&goods_name="+Uri.encode(dc_goods_name.getText().toString())
				                                   +"&goods_num="+Uri.encode(dc_goods_num.getText().toString())
				                                   +"&goods_unit="+Uri.encode(bf_goods_unit)
				                                   +"&goods_address_at="+Uri.encode(dc_goods_add_at.getText().toString())
				                                   +"&goods_address_to="+Uri.encode(dc_goods_add_to.getText().toString())
				                                   +"&goods_contact="+Uri.encode(dc_goods_contact.getText().toString())
				                                   +"&cellphone="+Uri.encode(dc_lx_mobile.getText().toString())
				                                   +"&qq="+Uri.encode(dc_lx_qq.getText().toString())
				                                   +"&goods_type="+Uri.encode(bf_goods_type)
				                                   +"&packing_method="+Uri.encode(bf_packing_method)
				                                   +"&send_method="+Uri.encode(bf_send_method)
				                                   +"&load_unload_method="+Uri.encode(bf_load_unload_method)
				                                   +"&need_car_length="+Uri.encode(bf_need_car_length)
				                                   +"&need_car_type="+Uri.encode(bf_need_car_type)
				                                   +"&paytype="+Uri.encode(bf_pay_type)
				                                   +"&goods_valid_time="+Uri.encode(dc_goods_valid_time.getText().toString())
				                                   +"&need_car_detail="+Uri.encode(dc_need_car_details.getText().toString())
				                                   +"&is_collection_money="+bf_is_collection_money
				                                   +"&is_collection_insure="+bf_is_collection_insure
				                                   +"&is_collection_taxation="+bf_is_contain_taxation
				                                   +"&memo="+Uri.encode(dc_meno.getText().toString());

		// scon.execUrl performs the request, and scon.getResult pulls the result string out of the
		// returned array.
		JSONArray ja = scon.execUrl(url);
		String re = scon.getResult(ja);
    		  	
		// Only the exact result "ok" counts as success. Any other result, or none, shows the failure
		// message and returns -1.
		if("ok".equals(re)){
		    sendMessage("提示","信息已登记,客服会尽快联系您",Common.mbOK);
		    return 0; 
		}
		else{
			sendMessage("提示","信息写入失败",Common.mbOK);
			// On failure the first layout is inflated again; the caller's && sees -1 and does not
			// show diaoche_3.
			setContentView(R.layout.diaoche_1);
			return -1;
		}
	}	
  	
  	/**
  	 * Receives the picker's answer for request code 0 and writes it into dc_senddate as
  	 * year-month-day.
  	 */
  	protected void onActivityResult(int requestCode, int resultCode, Intent data){
    		switch (requestCode) {
    		case 0:
    			// 取消选择时没有返回数据
    			if (data == null) {
    				break;
    			}
    			String sdate;
    			// Each part falls back to its default when its extra is missing; the parts are
    			// joined with "-" and not zero-padded, so single-digit months and days stay one
    			// digit.
    			sdate = String.valueOf(data.getIntExtra("sel_year",2015));
    			sdate = sdate+"-";
    			sdate = sdate+String.valueOf(data.getIntExtra("sel_month",1));
    			sdate = sdate+"-";
    			sdate = sdate+String.valueOf(data.getIntExtra("sel_day",1));
    		    dc_senddate.setText(sdate);
    			break;
    
    		}
    		
    	}
  	
	  /**
	   * Builds and shows a cancel-proof, translucent alert whose buttons depend on the showbutton
	   * bit mask.
	   */
	  public int sendMessage(String title,String message,int showbutton){		
	  
			String pb="";
			AlertDialog dailog = null;
			// A mask of 0 shows nothing and returns -1.
			if (showbutton==0){
				return -1;
			}
			else{
				if ((showbutton&Common.mbYes)==Common.mbYes){
				    pb="是";
				    pbrt=Common.mbYes;
				}
				
				// Tested after mbYes, so when both bits are set the OK label replaces the Yes
				// label and pbrt ends as mbOK.
				if ((showbutton&Common.mbOK)==Common.mbOK){
				    pb="确定";
				    pbrt=Common.mbOK;
				}
				
				if ((showbutton&Common.mbNo)==Common.mbNo){
				    nbrt=Common.mbNo;
				}	
				
				if ((showbutton&Common.mbCancel)==Common.mbCancel){
				    nbrt=Common.mbCancel;
				}	
				
				// The branch is picked from pbrt and nbrt: positive only, negative only, or both.
				// For example, a mask of just Common.mbOK gives pbrt = mbOK and nbrt still 0,
				// which builds a one-button dialog.
				if (pbrt>0&&nbrt==0){
				    dailog = new AlertDialog.Builder(this).
					         setTitle(title).
					         setMessage(message).
					         setPositiveButton(pb, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1){
									result = pbrt;
								}
					         }).create();
				}
				if (pbrt==0&&nbrt>0){
				    dailog = new AlertDialog.Builder(this).
					         setTitle(title).
					         setMessage(message).
					         setNegativeButton("锟斤拷锟斤拷", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1){
									result = nbrt;
								}
					         }).create();					     
				}
				if (pbrt>0&&nbrt>0){
					   dailog = new AlertDialog.Builder(this)
					        .setTitle(title)
					        .setMessage(message)
					        .setPositiveButton(pb, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface arg0, int arg1) {
										result = pbrt;
									}
					        })
					        .setNegativeButton("锟斤拷锟斤拷", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										result = nbrt;
					              }
					        })
					     .create();
				}				
				// The dialog cannot be dismissed with back or an outside touch; it closes only
				// through one of its buttons.
				dailog.setCancelable(false);
				Window window = dailog.getWindow();
		        // 设置windows属性
		    	WindowManager.LayoutParams lp = window.getAttributes();
		    	// Alpha 0.8 makes the dialog window slightly translucent over the form, which the
		    	// blur flag below also softens.
		    	lp.alpha = 0.8f;
		    	window.setAttributes(lp);
		    	
		    	// 设置windows标志
		    	window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				dailog.show();
	    	    // show() does not wait for a press, so this returns the value result already held
	    	    // before the dialog was answered.
	    	    return result;
			}			
	  }	
	  
	  /**
	   * Closes the server connection and both database handles opened in onCreate, after the
	   * framework's own teardown.
	   */
	  public void onDestroy(){
			super.onDestroy();
			scon.close();
			mcon.db.close();
			con.db.close();
	   }
}
