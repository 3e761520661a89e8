/*
 * Binds each ScanResult to a row inflated from the layout id given to the constructor, and reuses
 * rows through a ViewHolder stored as the view tag. Each row shows the SSID and four bar
 * characters drawn from the signal strength.
 */
package com.ixroto.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixroto.activity.R;

/**
 * Wi-Fi 扫描结果列表：每行显示 SSID 和信号强度(0-4 格)。
 */
public class WifiListAdapter extends ArrayAdapter<ScanResult> {
	private final LayoutInflater inflater;
	private final int resource;

	public WifiListAdapter(Context context, int resource) {
		super(context, resource);
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is made only for a new row; a recycled row is expected to carry the holder set
		// here.
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.ssid = (TextView) convertView.findViewById(R.id.wifi_item_ssid);
			holder.level = (TextView) convertView.findViewById(R.id.wifi_item_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScanResult result = getItem(position);
		holder.ssid.setText(result.SSID);
		StringBuilder bars = new StringBuilder();
		// With 5 levels the result is 0 to 4. For example, 3 draws three filled bars and one empty
		// one, and 0 draws four empty bars.
		int level = WifiManager.calculateSignalLevel(result.level, 5);
		for (int i = 0; i < 4; i++) {
			bars.append(i < level ? '\u25AE' : '\u25AF');
		}
		holder.level.setText(bars.toString());
		return convertView;
	}

	private static class ViewHolder {
		TextView ssid;
		TextView level;
	}
}
