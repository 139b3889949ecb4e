/*
 * Shows a static FAQ screen. Nine question titles and their answers are built from string
 * resources and handed to FaqListAdapter, which fills an expandable list. No request is sent:
 * process_submit returns null and responsehandler does nothing.
 */
package com.mobile.cbiepassbook;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.jalnolin.FaqListAdapter;
import com.mobile.cbiepassbook.common.CommonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * FAQ - Activity
 *
 */

public class FAQ extends CommonActivity {
    public FaqListAdapter listAdapter;
    public ExpandableListView listView;
    public List groupTitles;
    public HashMap childItems;

    /**
     * Titles and answer lists are built in the same order. After all nine are added, each title
     * string is mapped to its list by position 0 to 8. Groups 4 and 5 each have two answers; the
     * others have one. Because the map is keyed by title text, two identical title strings would
     * leave one group's answers overwritten.
     */
    public final void initData() {
        groupTitles = new ArrayList<String>();
        childItems = new HashMap<String, List<String>>();
        groupTitles.add(getResources().getString(R.string.frequent_addition));

        List child1 = new ArrayList<String>();
        child1.add(getResources().getString(R.string.ans1));
        groupTitles.add(getResources().getString(R.string.frequent_deletion));

        List child2 = new ArrayList<String>();
        child2.add(getResources().getString(R.string.ans2));
        groupTitles.add(getResources().getString(R.string.frequent_change_mobile));

        List child3 = new ArrayList<String>();
        child3.add(getResources().getString(R.string.ans3));
        groupTitles.add(getResources().getString(R.string.frequent_deregister_migrate));

        List child4 = new ArrayList<String>();
        child4.add(getResources().getString(R.string.ans4));
        child4.add(getResources().getString(R.string.ans5));
        groupTitles.add(getResources().getString(R.string.frequent_fund_transfer));

        List child5 = new ArrayList<String>();
        child5.add(getResources().getString(R.string.ans6));
        child5.add(getResources().getString(R.string.ans7));
        groupTitles.add(getResources().getString(R.string.frequent_pps));

        List child6 = new ArrayList<String>();
        child6.add(getResources().getString(R.string.ans8));
        groupTitles.add(getResources().getString(R.string.frequent_not));

        List child7 = new ArrayList<String>();
        child7.add(getResources().getString(R.string.ans9));
        groupTitles.add(getResources().getString(R.string.frequent_charges));

        List child8 = new ArrayList<String>();
        child8.add(getResources().getString(R.string.ans10));
        groupTitles.add(getResources().getString(R.string.frequent_support));

        List child9 = new ArrayList<String>();
        child9.add(getResources().getString(R.string.ans11));

        // This links by position: title 0 gets child1, title 8 gets child9.
        childItems.put(groupTitles.get(0).toString(), child1);
        childItems.put(groupTitles.get(1).toString(), child2);
        childItems.put(groupTitles.get(2).toString(), child3);
        childItems.put(groupTitles.get(3).toString(), child4);
        childItems.put(groupTitles.get(4).toString(), child5);
        childItems.put(groupTitles.get(5).toString(), child6);
        childItems.put(groupTitles.get(6).toString(), child7);
        childItems.put(groupTitles.get(7).toString(), child8);
        childItems.put(groupTitles.get(8).toString(), child9);
    }

    /**
     * Returns null because this screen never submits.
     */
    @Override
    public JSONObject process_submit(String faqkey, JSONObject faqreq) {
        return null;
    }

    @Override
    public void responsehandler(String faqKey, JSONObject faqResp) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rightview_faq);
        listView = (ExpandableListView) findViewById(R.id.exp_list);
        // Must run before the adapter is built, since the adapter takes groupTitles and childItems
        // as they stand.
        initData();
        listAdapter = new FaqListAdapter(this, groupTitles, childItems);
        listView.setAdapter(listAdapter);
    }
}
