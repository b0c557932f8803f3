/*
 * Binds a list of map-based car records to list rows, reusing inflated rows through a ViewHolder
 * stored in each row's tag. Each bind copies the record's text fields into the row. The row's dial
 * button opens the phone dialer with the number currently shown. The go button opens
 * SearchCarDetail with the record's "detail" string.
 */
package com.obledor.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obledor.R;

import java.util.List;
import java.util.Map;

public class MyAdapter_Car extends BaseAdapter {

	/**
	 * Kept as the caller's list, not a copy, so getCount and getItem always reflect its current
	 * contents.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public MyAdapter_Car(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the row position.
		return position;
	}

	/**
	 * Caches the row's view lookups so recycled rows skip findViewById. detail is the current
	 * record's detail string, which the go listener reads at click time, so a recycled row reports
	 * the record it was last bound to.
	 */
	class ViewHolder {
		TextView target;
		TextView carcontact;
		TextView carlicense;
		TextView cartype;
		TextView carheight;
		TextView carweight;
		TextView mobile;
		TextView position;
		ImageView make_call;
		String detail;
		
		ImageButton mIB_MakeCall;
		ImageButton mIB_go;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A new row is inflated only when no recycled view is offered. Passing a null parent means
		// the layout's root layout params are not applied from the list.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_carsource_result1, null);

			holder = new ViewHolder();
			holder.target = (TextView) convertView.findViewById(R.id.item_taget);
			holder.carlicense = (TextView) convertView.findViewById(R.id.item_carlicense);
			holder.cartype = (TextView) convertView.findViewById(R.id.item_cartype);
			holder.carheight = (TextView) convertView.findViewById(R.id.item_carheight);
			holder.carweight = (TextView) convertView.findViewById(R.id.item_carweight);
			holder.carcontact = (TextView) convertView.findViewById(R.id.item_contact);
			holder.mobile = (TextView) convertView.findViewById(R.id.item_mobile);
			holder.position = (TextView) convertView.findViewById(R.id.item_position);
			holder.mIB_MakeCall = (ImageButton) convertView.findViewById(R.id.item_makecall);
			holder.mIB_go = (ImageButton) convertView.findViewById(R.id.item_bt_go);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every key read here must be present with a non-null value, or toString throws a
		// NullPointerException.
		holder.carcontact.setText(list.get(position).get("carcontact").toString());
		holder.target.setText(list.get(position).get("target").toString());
		holder.carlicense.setText(list.get(position).get("carlicense").toString() );
		holder.cartype.setText(list.get(position).get("cartype").toString());
		holder.carheight.setText(list.get(position).get("carheight").toString());
		holder.carweight.setText(list.get(position).get("carweight").toString());
		holder.mobile.setText(list.get(position).get("mobile").toString());
		holder.position.setText(list.get(position).get("position").toString() );
		holder.detail = list.get(position).get("detail").toString();
		
		holder.mIB_MakeCall.setTag(Integer.valueOf(position));
		// The listener is replaced on every bind so it closes over the holder of this row.
		holder.mIB_MakeCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		         // Reads the number from the row's text view rather than the map, so it dials what
		         // the row displays. An empty or blank number opens nothing.
		         String phone_number = holder.mobile.getText().toString();
		         phone_number = phone_number.trim();
		 
		         if (phone_number != null && !phone_number.equals("")) {
		                 // ACTION_DIAL only opens the dialer with the number filled in; it does
		                 // not place the call itself.
		                 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
		                 context.startActivity(intent);
		         }
				}
		 });
		 
		holder.mIB_go.setTag(Integer.valueOf(position));
		// Passes the detail string under the extra key "scd_detail", which the detail screen must
		// read by the same key.
		holder.mIB_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		         Intent SearchCarDetailIntent = new Intent();
				SearchCarDetailIntent.setClass(context, SearchCarDetail.class);
				SearchCarDetailIntent.putExtra("scd_detail", holder.detail);
				context.startActivity(SearchCarDetailIntent);
				}
		 });

		return convertView;
	}

}
