/*
 * Binds a list of map-based freight line records to list rows, reusing inflated rows through a
 * ViewHolder stored in each row's tag. Each bind fills route, company, contact and the three price
 * fields. The single call button opens the phone dialer with the mobile number shown in that row.
 */
package com.obledor.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obledor.R;

import java.util.List;
import java.util.Map;

public class MyAdapter_Line extends BaseAdapter {

	/**
	 * Held by reference from the constructor, so getCount and getItem read the caller's current
	 * list.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public MyAdapter_Line(Context context, List<Map<String, Object>> list) {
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
		// Row position doubles as the item id.
		return position;
	}

	/**
	 * Caches this row's views. The call control here is a plain Button, not an ImageButton as in
	 * the other result adapters.
	 */
	class ViewHolder {
		TextView fromposition;
		TextView toposition;
		TextView companyname;
		TextView contact;
		TextView mobile;
		TextView startingprice;
		TextView heavyprice;
		TextView lightprice;
		String detail;
		
		Button mIB_MakeCall;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Only a null convertView causes inflation and lookups; otherwise the holder saved in the
		// tag is reused.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_linesource_result1, null);

			holder = new ViewHolder();
			holder.fromposition = (TextView) convertView.findViewById(R.id.item_fromposition);
			holder.toposition = (TextView) convertView.findViewById(R.id.item_toposition);
			holder.companyname = (TextView) convertView.findViewById(R.id.item_companyname);
			holder.contact = (TextView) convertView.findViewById(R.id.item_contact);
			holder.mobile = (TextView) convertView.findViewById(R.id.item_mobile);
			holder.contact = (TextView) convertView.findViewById(R.id.item_contact);
			holder.startingprice = (TextView) convertView.findViewById(R.id.item_startingprice);
			holder.heavyprice = (TextView) convertView.findViewById(R.id.item_heavyprice);
			holder.lightprice = (TextView) convertView.findViewById(R.id.item_lightprice);
			holder.mIB_MakeCall = (Button) convertView.findViewById(R.id.item_bt_makecall);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each key must exist with a non-null value, since toString is called on every lookup.
		holder.fromposition.setText(list.get(position).get("fromposition") .toString());
		holder.toposition.setText(list.get(position).get("toposition") .toString());
		holder.companyname.setText(list.get(position).get("companyname") .toString());
		holder.contact.setText(list.get(position).get("contact").toString());
		holder.mobile.setText(list.get(position).get("mobile").toString());
		holder.startingprice.setText(list.get(position).get("startingprice").toString());
		holder.heavyprice.setText(list.get(position).get("heavyprice").toString());
		holder.lightprice.setText(list.get(position).get("lightprice") .toString());
		holder.detail = list.get(position).get("detail").toString();
		
		holder.mIB_MakeCall.setTag(Integer.valueOf(position));
		// Reassigned on every bind so the click uses this row's holder.
		holder.mIB_MakeCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		         // Dials the trimmed text of the mobile view. An empty number starts nothing.
		         String phone_number = holder.mobile.getText().toString();
		         phone_number = phone_number.trim();
		 
		         if (phone_number != null && !phone_number.equals("")) {
		                 // ACTION_DIAL opens the dialer prefilled and leaves placing the call to
		                 // the user.
		                 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
		                 context.startActivity(intent);
		         }
				}
		 });

		return convertView;
	}

}
