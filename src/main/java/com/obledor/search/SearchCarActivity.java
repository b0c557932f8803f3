/*
 * Lets the user set up a vehicle search from two area pickers, two spinners of truck length and
 * type read from local enum data, and a free-text plate field. Area picks come back from
 * SelectArea through onActivityResult into fromid and toid, and spinner picks land in clength and
 * ctype. The search button sends all five values as extras to SearchCarResult. onDestroy closes
 * the three helper connections that onCreate opens.
 */
package com.obledor.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.SelectArea;
import com.obledor.common.ServerCon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//找车源
public class SearchCarActivity extends Activity {	
	ImageButton mIB_back;
	ImageButton mIB_search;
	ImageButton mIB_swposition;
	Spinner carlength;
	Spinner cartype;
	List<String> list_carlength;
	List<String> list_cartype;
	List<String> list_province;
	List<String> list_province_key;
	List<String> list_city;
	/**
	 * Current search criteria: clength and ctype hold the chosen spinner texts, and fromid and
	 * toid hold the area ids returned by SelectArea.
	 */
	public String clength,ctype,fromid,toid;
	MultiAutoCompleteTextView fromposition;
	MultiAutoCompleteTextView carlicense;
	MultiAutoCompleteTextView toposition;
	private Common con; 
	private MemberCon mcon;
	private ServerCon scon; 
	/**
	 * Defaults handed to SelectArea when an area field is still empty.
	 */
	public String fpid,fpname,tpid,tpname;
	/**
	 * Place keys passed to SelectArea. The from field uses ztdestination and the to field uses
	 * nativeplace, the same names SearchCarResult uses as query parameters.
	 */
	String stDestination = "ztdestination";
	String stNativeplace = "nativeplace";
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);  
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.search_carsource);
    	this.mcon = new MemberCon(getApplicationContext());
		this.scon = new ServerCon(getApplicationContext());
		this.con = new Common(getApplicationContext());
    	mIB_back = (ImageButton)findViewById(R.id.button_back);
    	mIB_search = (ImageButton)findViewById(R.id.sc_bt_search);
    	fromposition = (MultiAutoCompleteTextView)findViewById(R.id.sc_fromposition);
    	carlicense = (MultiAutoCompleteTextView)findViewById(R.id.sc_carlicense);
    	toposition = (MultiAutoCompleteTextView)findViewById(R.id.sc_toposition);
    	carlength = (Spinner)findViewById(R.id.sc_carlength);
    	cartype = (Spinner)findViewById(R.id.sc_cartype);
    	list_carlength = new ArrayList<String>();
    	list_cartype = new ArrayList<String>();
    	list_province = new ArrayList<String>();
    	list_province_key = new ArrayList<String>();
    	list_city = new ArrayList<String>();
    	// Each list is filled before its adapter is built, so the spinner sees every entry without
    	// a change notification. Index 0 is the placeholder label.
    	loadValue_carLength();   				
    	carlength.setAdapter(new ArrayAdapter<String>(SearchCarActivity.this, R.layout.list_item_1,list_carlength));			
    	loadValue_carType(); 
    	cartype.setAdapter(new ArrayAdapter<String>(SearchCarActivity.this, R.layout.list_item_1,list_cartype));       	
    	
    	fromposition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {							
				Intent SelectAreaIntent = new Intent();
				SelectAreaIntent.setClass(SearchCarActivity.this, SelectArea.class);
				SelectAreaIntent.putExtra("place", stDestination);
				//当直接打开页面，没有任何选择时取默认值
				if(("").equals(fromposition.getText().toString())){						
					SelectAreaIntent.putExtra("id", fpid);
					SelectAreaIntent.putExtra("name", fpname);
				}				
				// Request code 0 marks a from pick, and onActivityResult matches on it.
				startActivityForResult(SelectAreaIntent, 0);	
			}
		});   	
    	
    	toposition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent SelectAreaIntent = new Intent();
				SelectAreaIntent.setClass(SearchCarActivity.this, SelectArea.class);
				SelectAreaIntent.putExtra("place", stNativeplace);
				//当直接打开页面，没有任何选择时取默认值
				if(("").equals(toposition.getText().toString())){						
					SelectAreaIntent.putExtra("id", tpid);
					SelectAreaIntent.putExtra("name", tpname);
				}
				// Request code 1 marks a to pick.
				startActivityForResult(SelectAreaIntent, 1);
			}
		});
    	    	
    	carlength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{	
    			// The adapter wraps list_carlength itself, so the spinner position indexes it
    			// directly. Picking the placeholder at 0 stores the label text, which
    			// SearchCarResult treats as no length filter.
    			clength = list_carlength.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}    		
    	});        	
    	cartype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
    			// Same indexing as the length spinner. The 车辆类型 placeholder is read downstream as
    			// no type filter.
    			ctype = list_cartype.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}    		
    	});    	
    	mIB_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	mIB_search.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent SearchCarResultIntent = new Intent();
				SearchCarResultIntent.setClass(SearchCarActivity.this, SearchCarResult.class);
				// Area ids stay null until a pick returns. SearchCarResult turns null extras into
				// empty strings and then leaves those filters out.
				SearchCarResultIntent.putExtra("sc_fromposition", fromid);
				SearchCarResultIntent.putExtra("sc_toposition", toid);
				SearchCarResultIntent.putExtra("sc_carlicense", carlicense.getText().toString());
				SearchCarResultIntent.putExtra("sc_cartype", ctype);
				SearchCarResultIntent.putExtra("sc_carlength", clength);
				SearchCarActivity.this.startActivity(SearchCarResultIntent);
			}
		});
    }	
    
    //加载枚举值，车长
	public void loadValue_carLength(){
		// Each enum entry is a JSON string whose ename becomes a spinner item after the
		// placeholder. With no entries only the placeholder remains, and a malformed entry ends
		// the loop while keeping the items already added.
		List<String>  result = con.ENUM_GetValue("trucklength");
		list_carlength.add("车辆长度");
		try
        {
			if (result.size() > 0)
			{	
				for(int i = 0;i<result.size();i++){					
					String ja = result.get(i);
					JSONObject jb = new JSONObject(ja);
					list_carlength.add(jb.getString("ename"));
				}	
			}
        }
        catch (JSONException e)
        {
            Log.e("SearchCar_tag", "Error Converting result "  + e.toString());
        }		
	}	
	
	//加载枚举值，车型
	public void loadValue_carType(){
		// Same pattern as the length list, reading the trucktype enum.
		List<String>  result = con.ENUM_GetValue("trucktype");
		list_cartype.add("车辆类型");
		try
        {
			if (result.size() > 0)
			{	
				for(int i = 0;i<result.size();i++){					
					String ja = result.get(i);
					JSONObject jb = new JSONObject(ja);
					list_cartype.add(jb.getString("ename"));
				}	
			}
        }
        catch (JSONException e)
        {
            Log.e("SearchCar_tag", "Error Converting result "  + e.toString());
        }		
	} 
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1001 is accepted, so a cancelled pick, such as a back press, leaves
        // both the text and the id unchanged. For example, a from pick returning ar_name and ar_id
        // fills fromposition and fromid.
        if(requestCode == 0 && resultCode ==  1001){
        	fromposition.setText(data.getStringExtra("ar_name"));
        	fromid = data.getStringExtra("ar_id");
        }
        
        if(requestCode == 1 && resultCode ==  1001){
        	toposition.setText(data.getStringExtra("ar_name"));
        	toid = data.getStringExtra("ar_id");
        }
    }
    
    public void onDestroy()
    { 
    	super.onDestroy();
    	// Releases the connections created in onCreate.
    	scon.close();
    	mcon.db.close();
    	con.db.close();    
    }
}
