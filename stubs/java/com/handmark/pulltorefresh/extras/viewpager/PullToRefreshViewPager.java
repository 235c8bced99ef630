// Stand-in for PullToRefresh's extra com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager,
// here over the VerticalViewPager stand-in as its caller (old_FriendShopHolder) wants it:
// a pull from the start on the first page, from the end on the last page.
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jokes.ext.VerticalViewPager;

public class PullToRefreshViewPager extends PullToRefreshBase<VerticalViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected VerticalViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new VerticalViewPager(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = getRefreshableView().getAdapter();
		return adapter == null || getRefreshableView().getCurrentItem() >= adapter.getCount() - 1;
	}
}
