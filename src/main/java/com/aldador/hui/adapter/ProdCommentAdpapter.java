/*
 * Shows product comments as rows of user name and comment text, inflating prod_comment_item once
 * per new row and reusing the CommentItemViewHolder kept in the view tag.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.model.Comment;

import java.util.List;

public class ProdCommentAdpapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	public boolean isLoad = false;
	public List<Comment> mComments = null;

	/**
	 * Keeps the caller's list itself, not a copy, so the rows follow that list after
	 * notifyDataSetChanged. The list must not be null, as getCount reads its size.
	 */
	public ProdCommentAdpapter(Activity context, List<Comment> mComments) {
		this.mComments = mComments;
		mLayoutInflater = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.prod_comment_item,
					null);
			CommentItemViewHolder holder = new CommentItemViewHolder();
			holder.UserName = (TextView) convertView.findViewById(R.id.UserName);
			holder.Content = (TextView) convertView.findViewById(R.id.Content);
			convertView.setTag(holder);
		}
		CommentItemViewHolder holder = (CommentItemViewHolder) convertView
				.getTag();
		// Each bind reads the comment's User, so every comment needs a non-null User.
		Comment mComment = mComments.get(position);
		holder.UserName.setText(mComment.User.UserName);
		holder.Content.setText(mComment.Content);
		return convertView;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class CommentItemViewHolder {
		public TextView UserName;
		public TextView Content;
	}
}
