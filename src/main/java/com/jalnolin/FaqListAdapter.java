/*
 * Feeds an ExpandableListView where each question string is a group and its answers are that
 * group's children. Children are found by using the question text as the key into the answers map.
 * Both kinds of view are drawn by bind into the platform's single-text layouts.
 */
package com.jalnolin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The FAQ list: each question is a group whose children are its answers, looked up by the
 * question's text.
 */
public class FaqListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<String> questions;
	private final HashMap<String, List<String>> answers;

	public FaqListAdapter(Context context, List<String> questions, HashMap<String, List<String>> answers) {
		this.context = context;
		this.questions = questions;
		this.answers = answers;
	}

	@Override
	public int getGroupCount() {
		return questions.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every question must have an entry in answers; two identical question texts share one
		// answer list.
		return answers.get(questions.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return questions.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return answers.get(questions.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their own group, so the same id appears in different
		// groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change if the lists change, so they are not reported as
		// stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return bind(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return bind(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answers cannot be selected, so child clicks do not select rows.
		return false;
	}

	/**
	 * Both platform layouts have android.R.id.text1, so one binder serves groups and children; a
	 * recycled view only gets its text replaced.
	 */
	private View bind(int layout, String text, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}
}
