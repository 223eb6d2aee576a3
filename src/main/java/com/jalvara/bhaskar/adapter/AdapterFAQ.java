/*
 * Shows one row per FAQ entry, pairing quetion[i] with answer[i] in a freshly inflated adapter_faq
 * view. The two arrays are parallel: the row count comes from quetion alone, so answer needs at
 * least as many entries or getView throws ArrayIndexOutOfBoundsException.
 */
package com.jalvara.bhaskar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvara.bhaskar.R;

public class AdapterFAQ extends BaseAdapter {
	// Declare Variables
	Context context;
	String[] quetion;
	String[] answer;
	
	public AdapterFAQ(Context context, String[] quetion,  String[] answer) {
		this.context = context;
		this.quetion = quetion;
		this.answer=answer;
	}

	@Override
	public int getCount() {
		return quetion.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object, and getItemId below gives 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public Object llParent;
		TextView txt_quetion,txt_answer;
		
	}
	
	@SuppressLint({ "SimpleDateFormat", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = mInflater.inflate(R.layout.adapter_faq, parent,
				false);
		holder.txt_quetion = view.findViewById(R.id.text_faqQuetion);
		holder.txt_answer = view.findViewById(R.id.text_faqAnswer);
		
		view.setTag(holder);
		// Both texts come from the same index, so reordering one array without the other
		// mismatches questions and answers.
		holder.txt_quetion.setText(quetion[position]);
		holder.txt_answer.setText(answer[position]);
		return view;

	}
	
}
