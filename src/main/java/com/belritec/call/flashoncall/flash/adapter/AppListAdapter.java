/*
 * Binds a list of AppListItem entries to rows of row_app_layout. Each row shows the item's package
 * name, its icon and a checkbox image that reflects whether the item is selected. Rows are
 * recycled through a ViewHolder stored in the view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.belritec.call.flashoncall.flash.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritec.call.flashoncall.R;
import com.belritec.call.flashoncall.flash.model.AppListItem;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter<AppListItem> {
    Context context;
    /**
     * getCount, getItem and getView all read this reference rather than the superclass copy.
     */
    ArrayList<AppListItem> items;

    public AppListAdapter(Context context, int textViewResourceId, ArrayList<AppListItem> items) {
    	super(context, textViewResourceId, items);
	    this.items = items;
		this.context = context;
    }

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public AppListItem getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id belongs to a place in the list and not to a particular item.
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
		ViewHolder holder;
		// Only new rows inflate and cache their child views, while recycled rows take the holder
		// from their tag.
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.row_app_layout, null);
			holder = new ViewHolder();
			holder.name = ((TextView) v.findViewById(R.id.row_app_layout_tv_name));
			holder.icon = ((ImageView) v.findViewById(R.id.row_app_layout_iv_icon));
			holder.checkBox = ((ImageView) v.findViewById(R.id.row_app_layout_iv_cb));
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final AppListItem p = items.get(position);
		holder.name.setText(p.getPackageName());
		holder.icon.setImageDrawable(p.getIcon());
		// Selection switches between the filled and the outline checkbox drawables.
		holder.checkBox.setImageResource(p.isSelected() ? R.drawable.ic_check_box_white_24dp : R.drawable.ic_check_box_outline_blank_white_24dp);
		// The tint is applied on every bind because setImageResource above replaces the drawable.
		holder.checkBox.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
		return v;
    }

	/**
	 * Holds one row's child views and is attached to that row as its tag.
	 */
	private static class ViewHolder {
		TextView name;
		ImageView icon;
		ImageView checkBox;
	}

}
