/*
 * Hosts four child activities as tabs in a TabHost, each tab showing a label and an icon that
 * changes look when selected. onCreate sets the layout before calling setupTabs. setupTabs needs
 * the TabHost found by android.R.id.tabhost, and it attaches the local activity manager before any
 * tab is added. Each addTab call builds the indicator from createTabIndicator and createTabIcon,
 * and uses an intent for the given activity class as the tab's content.
 */
package com.mobile.cbiepassbook;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyrefen.mobilebank.account.Feedback;
import com.cyrefen.mobilebank.account.Offers;
import com.cyrefen.mobilebank.account.SettingMain;

public class TabScreenActivity extends ActivityGroup {

	/**
	 * Assigned in setupTabs; createTabIndicator and addTab read it, so both work only after that
	 * assignment.
	 */
	TabHost tabHost;

	/**
	 * Decodes the resource as ARGB_8888, derives a selected tint and an enabled tint from it, and
	 * wraps both in a state list.
	 */
	public Drawable createTabIcon(int drawableId) {
	    Resources resources = getResources();

	    StateListDrawable stateListDrawable = new StateListDrawable();

	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId, options);
	    Bitmap enabledBitmap = ImageTints.createEnabledBitmap(resources, bitmap);
	    Bitmap selectedBitmap = ImageTints.createSelectedBitmap(resources, bitmap);
	    // Recycled once both derived bitmaps exist; only those two are referenced by the returned
	    // drawable.
	    bitmap.recycle();

	    // StateListDrawable uses the first entry whose states match, so selected is added before
	    // enabled. A selected tab, which is also enabled, therefore shows the selected image.
	    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(resources, selectedBitmap));
	    stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(resources, enabledBitmap));

	    return stateListDrawable;
	}
	
	public View createTabIndicator(String name, Drawable tabIcon) {
	        // Inflated with the tab widget as parent only to get layout params, and not attached;
	        // the TabHost attaches it when the tab is added.
	        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);

	        TextView textView = (TextView) tabIndicator.findViewById(R.id.text_view_tab_title);
	        textView.setText(name);
	        LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
	        textView.setLayoutParams(textViewLayoutParams);

	        ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.image_view_tab_icon);
	        iconView.setImageDrawable(tabIcon);

	        return tabIndicator;
	    }

	public void setupTabs() {

		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// Passing the local activity manager is what lets tabs use activity intents as their
		// content.
		tabHost.setup(getLocalActivityManager());

		
		addTab("Settings", "tab1", createTabIcon(R.drawable.ic_action_settings),
				SettingMain.class);
		
		addTab("ChangeMpin", "tab2", createTabIcon(R.drawable.ic_action_accounts),
				ChangeMpin.class);
		
		
		addTab("Offers", "tab4", createTabIcon(R.drawable.ic_action_offer),
				Offers.class);
		

	
		addTab("FeedBack", "tab5", createTabIcon(R.drawable.ic_action_feedback),
				Feedback.class);

		
		// Index 2 is the third tab added, which is Offers with tag tab4.
		tabHost.setCurrentTab(2);
	}

	public void addTab(String label, String tag, Drawable tabIcon, Class activityClass) {

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(createTabIndicator(label, tabIcon));
		tabSpec.setContent(new Intent(this, activityClass));
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		setupTabs();
	}

}
