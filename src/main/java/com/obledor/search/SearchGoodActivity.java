/*
 * Builds a cargo search from an origin area, a destination area, a truck length and a truck type,
 * then opens SearchGoodResult with those values. Tapping either area field starts SelectArea with
 * request code 0 or 1. onActivityResult copies the returned name into the field and the id into
 * fromid or toid. Both spinners are filled in onCreate from Common's "trucklength" and "trucktype"
 * values, and their listeners keep clength and ctype equal to the shown label. The three helper
 * connections are opened in onCreate and closed in onDestroy.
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

public class SearchGoodActivity extends Activity {
	
	ImageButton mIB_back, mIB_search, mIB_swposition;
	MultiAutoCompleteTextView fromposition, toposition;
	/**
	 * Sent to SelectArea as the "place" extra. The origin field uses "ztdestination" and the
	 * destination field uses "nativeplace", the same keys SearchGoodResult puts in its query.
	 */
	String stDestination = "ztdestination", stNativeplace = "nativeplace";
	Spinner carlength, cartype;
	
	List<String> list_carlength, list_cartype, list_province, list_province_key, list_city;
	
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;
	
	/**
	 * fromid and toid hold area ids from SelectArea and stay null until a selection arrives; the
	 * search click sends them as they are. clength and ctype hold spinner labels, not ids.
	 */
	public String fromid, toid, clength, ctype;
	/**
	 * Passed to SelectArea as "id" and "name" only when the matching field is empty.
	 */
	public String fpid, tpid;
	public String fpname, tpname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView; Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_goodsource);
		
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());
		
		mIB_back = (ImageButton)findViewById(R.id.button_back);
        mIB_search = (ImageButton)findViewById(R.id.sg_bt_search);
        mIB_swposition = (ImageButton)findViewById(R.id.sg_bt_swposition);
    	fromposition = (MultiAutoCompleteTextView)findViewById(R.id.sg_fromposition);
    	toposition = (MultiAutoCompleteTextView)findViewById(R.id.sg_toposition);
    	carlength = (Spinner)findViewById(R.id.sg_carlength);
    	cartype = (Spinner)findViewById(R.id.sg_cartype);
    	
    	list_carlength = new ArrayList<String>(); 
    	list_cartype = new ArrayList<String>(); 
    	list_province = new ArrayList<String>();
    	list_province_key = new ArrayList<String>();
    	list_city = new ArrayList<String>();
    	
    	// The list is filled before the adapter is built, so the spinner shows the entries without
    	// needing notifyDataSetChanged.
    	loadValue_carLength(); 
    	carlength.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_1, list_carlength));
    	
    	loadValue_carType();
    	cartype.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_1, list_cartype));
    	
    	fromposition.setOnClickListener(new View.OnClickListener(){
    		 @Override
			public void onClick(View v) {
    			 Intent SelectAreaIntent = new Intent();  
    			 SelectAreaIntent.setClass(SearchGoodActivity.this, SelectArea.class);
    			 SelectAreaIntent.putExtra("place", stDestination);
    			 // A field that already has text sends only "place", so SelectArea gets no preset
    			 // id or name.
    			 if ("".equals(fromposition.getText().toString())) {
					// there is not data in the edittext
    				SelectAreaIntent.putExtra("id", fpid);
    				SelectAreaIntent.putExtra("name", fpname);
				}    			
    			 
    			 // Request code 0 tells onActivityResult to write into the origin field and
    			 // fromid.
    			 startActivityForResult(SelectAreaIntent,0);
    		}
    		
    	});
    	
    	toposition.setOnClickListener(new View.OnClickListener(){
   		 @Override
			public void onClick(View v) {
   			 Intent SelectAreaIntent = new Intent();  
   			 SelectAreaIntent.setClass(SearchGoodActivity.this, SelectArea.class);
   			 SelectAreaIntent.putExtra("place", stNativeplace);
   			 if ("".equals(toposition.getText().toString())) {
					// there is not data in the edittext
   				SelectAreaIntent.putExtra("id", tpid);
   				SelectAreaIntent.putExtra("name", tpname);
			}    			
   			 
   			 // Request code 1 routes the answer to the destination field and toid.
   			 startActivityForResult(SelectAreaIntent,1);
   		}
    }
    
          );
    	
    	carlength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The label is stored, not the position. A Spinner normally reports its first item
				// on initial layout, so clength is set even if the user never touches it, provided
				// the list is not empty.
				clength = list_carlength.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
    	
    	cartype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ctype = list_cartype.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
    	
        // back button
        mIB_back.setOnClickListener(new View.OnClickListener(){
        	 @Override
        	public void onClick(View v) {
        		 finish();
        	}        	
        }
 	);
        
        // switch the value of position
        mIB_swposition.setOnClickListener(new View.OnClickListener(){
       	 @Override
       	public void onClick(View v) {
       		 // The texts and the ids are swapped together, so the names on screen keep matching
       		 // the ids the search sends.
       		 String tempText = fromposition.getText().toString();
       		 fromposition.setText(toposition.getText().toString());
       		 toposition.setText(tempText);
       		 
       		 tempText = fromid;
       		 fromid = toid;
       		 toid = tempText;
       	}        	
       }
	);
        
        mIB_search.setOnClickListener(new View.OnClickListener(){
          	 @Override
          	public void onClick(View v) {
          		 Intent SearchGoodResultIntent = new Intent();  
          		SearchGoodResultIntent .setClass(SearchGoodActivity.this, SearchGoodResult.class);
          		// These extra keys are the ones SearchGoodResult reads, and it turns null values
          		// into empty strings.
          		SearchGoodResultIntent.putExtra("sg_fromposition", fromid);
          		SearchGoodResultIntent.putExtra("sg_toposition", toid);
          		SearchGoodResultIntent.putExtra("sg_cartype", ctype);
          		SearchGoodResultIntent.putExtra("sg_carlength", clength);

          		startActivity(SearchGoodResultIntent);
          	}        	
          }
	);
        
	}
	
	/**
	 * Each string from ENUM_GetValue is parsed as a JSON object and its "ename" is appended. For
	 * example, ['{"ename":"6.8"}'] yields ["6.8"]. If an entry does not parse, the loop stops:
	 * labels already added stay and later ones are skipped.
	 */
	public void loadValue_carLength() {
		List<String> result = con.ENUM_GetValue("trucklength");

		try {
			// An empty result adds nothing, which leaves the spinner without items and clength
			// null.
			if(result.size() > 0)
	        { 
				String catalogJson = null;
				JSONObject catalogObject = null;
				
	            for(int i=0;i < result.size();i++){
	            	catalogJson = result.get(i);
	            	catalogObject = new JSONObject(catalogJson);
	            	
	            	list_carlength.add(catalogObject.getString("ename"));
	        	}
	        }
	        				
		} catch (JSONException e) {
			Log.e("SearchCar_tag", "Error Converting result " + e.toString());
		}
	}
	
	/**
	 * Works the same way as loadValue_carLength but over "trucktype", filling list_cartype.
	 */
	public void loadValue_carType() {
		List<String> result = con.ENUM_GetValue("trucktype");

		try {
			if(result.size() > 0)
	        { 
				String catalogJson = null;
				JSONObject catalogObject = null;
				
	            for(int i=0;i < result.size();i++){
	            	catalogJson = result.get(i);
	            	catalogObject = new JSONObject(catalogJson);

	            	list_cartype.add(catalogObject.getString("ename"));
	            	
	        	}
	        }
	        				
		} catch (JSONException e) {
			Log.e("SearchCar_tag", "Error Converting result " + e.toString());
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

		// Only result code 1001 counts as a finished selection; any other code leaves the field
		// and id unchanged. data is read only after that check.
		if (requestCode == 0 && resultCode == 1001) {
			fromposition.setText(data.getStringExtra("ar_name"));
			fromid = data.getStringExtra("ar_id");
			
		}
		
		if (requestCode == 1 && resultCode == 1001) {
			toposition.setText(data.getStringExtra("ar_name"));
			toid = data.getStringExtra("ar_id");
			
		}
	}
	
	/**
	 * Releases the connections opened in onCreate. mcon and con close their db handles directly.
	 */
	public void onDestroy() {
		super.onDestroy();
		scon.close();
		mcon.db.close();		//close the database
		con.db.close();
	}
	
}
