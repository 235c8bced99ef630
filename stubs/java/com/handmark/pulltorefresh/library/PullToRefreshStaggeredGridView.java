// Stand-in for PullToRefresh's extra com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView:
// the library's pull to refresh (PullToRefreshAdapterViewBase) over the StaggeredGridView stand-in.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.origamilabs.library.views.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		// Layout attrs never reach this grid; the library's PullToRefreshGridView passes them on.
		return new StaggeredGridView(context);
	}
}
