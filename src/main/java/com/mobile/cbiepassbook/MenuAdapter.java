package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cells of the home grid: the menu icon named by menuImage on the menucolor tile, and menuName
 * below it. Each cell carries its position as its tag, which the grid's click handler reads.
 */
public class MenuAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<HashMap<String, String>> items;
	private final Context context;

	public MenuAdapter(Activity activity, ArrayList<HashMap<String, String>> items, Context context) {
		this.activity = activity;
		this.items = items;
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = items.get(position);
		// A new cell is inflated on every call, and convertView is not reused.
		View cell = LayoutInflater.from(activity).inflate(R.layout.main_screen_item, parent, false);
		ImageView icon = (ImageView) cell.findViewById(R.id.menuImage);
		TextView name = (TextView) cell.findViewById(R.id.menuName);
		// menuImage holds a drawable resource name that is looked up at runtime. getIdentifier
		// returns 0 for an unknown name.
		icon.setImageResource(context.getResources().getIdentifier(item.get("menuImage"), "drawable",
				context.getPackageName()));
		// menucolor must be a string Color.parseColor accepts, such as "#RRGGBB". Any other value
		// throws IllegalArgumentException.
		icon.setBackgroundColor(Color.parseColor(item.get("menucolor")));
		name.setText(item.get("menuName"));
		name.setTypeface(ApplicationReference.font1);
		// The grid's click handler reads this tag to learn which item was tapped.
		cell.setTag(Integer.valueOf(position));
		return cell;
	}
}
