/*
 * Builds a line search from an origin area, a destination area, and free-text company name and
 * address, then opens SearchLineResult with them. The area fields follow the same SelectArea round
 * trip as the cargo search. Request code 0 or 1 marks which field asked, and result code 1001
 * returns "ar_name" for the text and "ar_id" for fromid or toid. The helper connections are opened
 * in onCreate and closed in onDestroy.
 */
package com.obledor.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.SelectArea;
import com.obledor.common.ServerCon;

import java.util.ArrayList;
import java.util.List;

public class SearchLineActivity extends Activity {
	
	ImageButton mIB_back, mIB_search, mIB_swposition;
	MultiAutoCompleteTextView fromposition, toposition;
	MultiAutoCompleteTextView companyname, address;
	/**
	 * The "place" values for the origin and destination pickers, passed to SelectArea unchanged.
	 */
	String stDestination = "ztdestination", stNativeplace = "nativeplace";
	
	List<String> list_carlength, list_cartype, list_province, list_province_key, list_city;
	
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;
	
	/**
	 * Area ids from SelectArea; they stay null until a selection arrives and are sent as they are
	 * when searching.
	 */
	public String fromid, toid;
	/**
	 * Passed to SelectArea as "id" and "name" only when the matching field is empty.
	 */
	public String fpid, tpid;
	public String fpname, tpname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_linesource);
		
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());
		
		mIB_back = (ImageButton) findViewById(R.id.button_back);
		mIB_search = (ImageButton) findViewById(R.id.sl_bt_search);
		mIB_swposition = (ImageButton) findViewById(R.id.sl_bt_swposition);
		fromposition = (MultiAutoCompleteTextView) findViewById(R.id.sl_fromposition);
		toposition = (MultiAutoCompleteTextView) findViewById(R.id.sl_toposition);
		companyname = (MultiAutoCompleteTextView) findViewById(R.id.sl_companyname);
		address = (MultiAutoCompleteTextView) findViewById(R.id.sl_address);

		list_carlength = new ArrayList<String>();
		list_cartype = new ArrayList<String>();
		list_province = new ArrayList<String>();
		list_province_key = new ArrayList<String>();
		list_city = new ArrayList<String>();

		fromposition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent SelectAreaIntent = new Intent();
				SelectAreaIntent.setClass(SearchLineActivity.this, SelectArea.class);
				SelectAreaIntent.putExtra("place", stDestination);
				// A field that already has text sends only "place", so no preset id or name
				// reaches the picker.
				if ("".equals(fromposition.getText().toString())) {
					// there is not data in the edittext
					SelectAreaIntent.putExtra("id", fpid);
					SelectAreaIntent.putExtra("name", fpname);
				}

				// Request code 0 routes the answer to the origin field and fromid.
				startActivityForResult(SelectAreaIntent, 0);
			}

		});

		toposition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent SelectAreaIntent = new Intent();
				SelectAreaIntent.setClass(SearchLineActivity.this, SelectArea.class);
				SelectAreaIntent.putExtra("place", stNativeplace);
				if ("".equals(toposition.getText().toString())) {
					// there is not data in the edittext
					SelectAreaIntent.putExtra("id", tpid);
					SelectAreaIntent.putExtra("name", tpname);
				}

				// Request code 1 routes the answer to the destination field and toid.
				startActivityForResult(SelectAreaIntent, 1);
			}

		}

		);

		// back button
		mIB_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// switch the value of position
		mIB_swposition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The texts and ids are swapped together so the visible names keep matching the
				// ids sent by the search.
				String tempText = fromposition.getText().toString();
				fromposition.setText(toposition.getText().toString());
				toposition.setText(tempText);

				tempText = fromid;
				fromid = toid;
				toid = tempText;
			}
		});

		mIB_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent SearchLineResultIntent = new Intent();
				SearchLineResultIntent.setClass(SearchLineActivity.this,
						SearchLineResult.class);
				SearchLineResultIntent.putExtra("sl_fromposition", fromid);
				SearchLineResultIntent.putExtra("sl_toposition", toid);
				// The company name and address are read at click time; an empty field sends an
				// empty string rather than null.
				SearchLineResultIntent.putExtra("sl_companyname", companyname.getText().toString());
				SearchLineResultIntent.putExtra("sl_address", address.getText().toString());

				startActivity(SearchLineResultIntent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result code other than 1001 leaves the field and id unchanged, and data is read only
		// after that check.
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
	 * Closes the connections opened in onCreate.
	 */
	public void onDestroy() {
		super.onDestroy();
		scon.close();
		mcon.db.close(); // close the database
		con.db.close();
	}
}
