/*
 * Turns a list of LockRecord objects into list rows showing user id, content and operation time.
 * The list is kept by reference, so a caller that changes it only needs to call
 * notifyDataSetChanged. The content text depends on deviceType: one group of types maps the
 * numeric operation type to a string resource, another shows the record's own content, and any
 * other type sets no content.
 */
package com.peldarel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixroto.util.MResource;

import java.util.List;

public class LockRecordAdapter extends BaseAdapter {

	private List<LockRecord> lists;
	private LayoutInflater inflater;
	private String deviceType;
	private Context mContext;

	public LockRecordAdapter(Context ctx, List<LockRecord> list, String deviceType) {
		inflater = LayoutInflater.from(ctx);
		this.mContext = ctx;
		lists = list;
		this.deviceType = deviceType;
	}

	/**
	 * Leaves deviceType null, so no type branch matches: getItem returns an empty string and
	 * getView sets no content text.
	 */
	public LockRecordAdapter(Context ctx, List<LockRecord> list) {
		inflater = LayoutInflater.from(ctx);
		this.mContext = ctx;
		lists = list;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public String getItem(int position) {
		if ("1703".equals(deviceType) || "17031".equals(deviceType)) {
			return lists.get(position).getOperationType() + "";
		} else if ("17032".equals(deviceType) || "17059".equals(deviceType) || "17058".equals(deviceType) || "1807".equals(deviceType)
				|| "1810".equals(deviceType) || "17033".equals(deviceType) || "18072".equals(deviceType) || "15067".equals(deviceType)
				|| "1710".equals(deviceType) || "15066".equals(deviceType) || "2005".equals(deviceType)) {
			return lists.get(position).getContent();
		}
		return "";
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates and looks up the three TextViews once per new row and keeps them in a Holder
		// tag; recycled rows reuse the Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(MResource.getIdByName("R.layout.item_lock_record"), null);
			holder.tv_userId = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_record_user"));
			holder.tv_content = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_record_content"));
			holder.tv_time = (TextView) convertView.findViewById(MResource.getIdByName("R.id.tv_record_time"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_userId.setText(lists.get(position).getUserID());
		holder.tv_time.setText(lists.get(position).getOperationTime());
		String content = "";
		if ("1703".equals(deviceType) || "17031".equals(deviceType)) {
			// Codes without a case, for example 9, leave content empty, so the row's content text
			// is cleared.
			switch (lists.get(position).getOperationType()) {
				case 1:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_finger_open"));
					break;

				case 2:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_pw_open"));
					break;

				case 3:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_card_open"));
					break;

				case 4:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_control_open"));
					break;

				case 5:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_remote_open"));
					break;

				case 6:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_group_open"));
					break;

				case 7:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_keyandin_open"));
					break;

				case 8:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_lspw_open"));
					break;

				case 17:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_add_finger"));
					break;

				case 18:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_add_pw"));
					break;

				case 19:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_add_card"));
					break;

				case 20:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_add_control"));
					break;

				case 33:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_del_finger"));
					break;

				case 34:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_del_pw"));
					break;

				case 35:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_del_card"));
					break;

				case 36:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_del_control"));
					break;

				case 49:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_clear_finger"));
					break;

				case 50:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_clear_pw"));
					break;

				case 51:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_clear_card"));
					break;

				case 52:
					content = mContext.getString(MResource.getIdByName("R.string.str_lock_clear_remote"));
					break;

				default:
					break;
			}
			holder.tv_content.setText(content);
		} else if ("17032".equals(deviceType) || "17059".equals(deviceType) || "17058".equals(deviceType) || "1807".equals(deviceType)
				|| "1810".equals(deviceType) || "17033".equals(deviceType) || "18072".equals(deviceType) || "15067".equals(deviceType)
				|| "1710".equals(deviceType) || "15066".equals(deviceType) || "2005".equals(deviceType)) {
			// These types carry display text in the record itself, so no mapping is needed.
			holder.tv_content.setText(lists.get(position).getContent());
		}
		return convertView;
	}

	/**
	 * Caches a row's TextViews so getView skips findViewById on recycled views.
	 */
	class Holder {
		public TextView tv_userId, tv_content, tv_time;
	}

}
