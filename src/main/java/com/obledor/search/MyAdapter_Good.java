/*
 * Binds a list of map-based goods records to list rows, reusing inflated rows through a ViewHolder
 * stored in each row's tag. Each bind copies route, goods, vehicle and contact fields into the
 * row. The row's dial button opens the dialer with the shown mobile number. The go button opens
 * SearchGoodDetail with the record's "detail" string.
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
import android.widget.TextView;

import com.obledor.R;

import java.util.List;
import java.util.Map;

public class MyAdapter_Good extends BaseAdapter {

	/**
	 * The caller's list is held by reference, so size and items are read live on every call.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public MyAdapter_Good(Context context, List<Map<String, Object>> list) {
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
		// The item id is the position itself.
		return position;
	}

	/**
	 * Holds the looked-up views of one row plus the bound record's detail string. The go listener
	 * reads that string at click time, so it always matches the record this row last showed.
	 */
	class ViewHolder {
		TextView fromposition;
		TextView toposition;
		TextView cartype;
		TextView cargoweight;
		TextView carlength;
		TextView contact;
		TextView mobile;
		TextView good;
		String detail;
		
		ImageButton mIB_MakeCall;
		ImageButton mIB_go;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Inflates and fills a holder only for brand-new rows; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_goodsource_result1, null);

			holder = new ViewHolder();
			holder.fromposition = (TextView) convertView.findViewById(R.id.item_fromposition);
			holder.toposition = (TextView) convertView.findViewById(R.id.item_toposition);
			holder.cartype = (TextView) convertView.findViewById(R.id.item_cartype);
			holder.cargoweight = (TextView) convertView.findViewById(R.id.item_cargoweight);
			holder.carlength = (TextView) convertView.findViewById(R.id.item_carlength);
			holder.contact = (TextView) convertView.findViewById(R.id.item_contact);
			holder.mobile = (TextView) convertView.findViewById(R.id.item_mobile);
			holder.good = (TextView) convertView.findViewById(R.id.item_good);
			holder.mIB_MakeCall = (ImageButton) convertView.findViewById(R.id.item_makecall);
			holder.mIB_go = (ImageButton) convertView.findViewById(R.id.item_bt_go);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each of these keys must map to a non-null value, or toString throws a
		// NullPointerException.
		holder.fromposition.setText(list.get(position).get("fromposition") .toString());
		holder.toposition.setText(list.get(position).get("toposition") .toString());
		holder.good.setText(list.get(position).get("good") .toString());
		holder.cartype.setText(list.get(position).get("cartype").toString());
		holder.cargoweight.setText(list.get(position).get("cargoweight").toString());
		holder.carlength.setText(list.get(position).get("carlength").toString());
		holder.mobile.setText(list.get(position).get("mobile").toString());
		holder.contact.setText(list.get(position).get("contact") .toString());
		holder.detail = list.get(position).get("detail").toString();
		
		holder.mIB_MakeCall.setTag(Integer.valueOf(position));
		// A fresh listener is attached on each bind, replacing the one left from a previous
		// record.
		holder.mIB_MakeCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		         // The number comes from the text view, trimmed. When it is empty, nothing is
		         // started.
		         String phone_number = holder.mobile.getText().toString();
		         phone_number = phone_number.trim();
		 
		         if (phone_number != null && !phone_number.equals("")) {
		                 // ACTION_DIAL shows the number in the dialer without calling.
		                 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
		                 context.startActivity(intent);
		         }
				}
		 });
		 
		holder.mIB_go.setTag(Integer.valueOf(position));
		// Sends the detail string as the extra "sgd_detail" to the goods detail screen.
		holder.mIB_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		         Intent SearchGoodDetailIntent = new Intent();
				SearchGoodDetailIntent.setClass(context, SearchGoodDetail.class);
				SearchGoodDetailIntent.putExtra("sgd_detail", holder.detail);
				context.startActivity(SearchGoodDetailIntent);
				}
		 });

		return convertView;
	}

}
