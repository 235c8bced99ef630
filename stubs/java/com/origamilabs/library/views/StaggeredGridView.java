// Stand-in for the StaggeredGridView library's com.origamilabs.library.views.StaggeredGridView:
// a plain GridView that shows the adapter's items in columns (it does not stagger them).
package com.origamilabs.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

public class StaggeredGridView extends GridView {
	private int mColumnCount = 2;

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(mColumnCount);
	}

	public int getColumnCount() {
		return mColumnCount;
	}

	// positions are adapter positions
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(StaggeredGridView.this, view, position, id);
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	public static class LayoutParams extends AbsListView.LayoutParams {
		// the number of columns an item spans; a plain grid gives each item one cell
		public int span = 1;

		public LayoutParams(int height) {
			super(MATCH_PARENT, height);
		}
	}
}
