// Stand-in for the PullToNextLayout library's com.mingle.pulltonextlayout.PullToNextLayout:
// the adapter's fragments as pages, all added at once (so each has its views from the start),
// the first shown; pulling on past the end of a page shows the next, past its start the previous.
package com.mingle.pulltonextlayout;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PullToNextLayout extends FrameLayout {
	private PullToNextAdapter mAdapter;
	private int mCurrent;
	private float mEdgeY;
	private boolean mPulled;
	private final float mPullDistance;

	public PullToNextLayout(Context context) {
		this(context, null);
	}

	public PullToNextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = 60 * getResources().getDisplayMetrics().density;
	}

	// the fragments go into this layout by its id (the layout file gives it one)
	public void setAdapter(PullToNextAdapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		FragmentTransaction ft = adapter.mFragmentManager.beginTransaction();
		for (int i = 0; i < adapter.mFragments.size(); i++) {
			ft.add(getId(), adapter.mFragments.get(i));
			if (i != mCurrent) {
				ft.hide(adapter.mFragments.get(i));
			}
		}
		ft.commit();
		adapter.mFragmentManager.executePendingTransactions();
	}

	private void showPage(int page) {
		mAdapter.mFragmentManager.beginTransaction().hide(mAdapter.mFragments.get(mCurrent))
				.show(mAdapter.mFragments.get(page)).commit();
		mAdapter.mFragmentManager.executePendingTransactions();
		mCurrent = page;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View page = mAdapter == null ? null : mAdapter.mFragments.get(mCurrent).getView();
		if (page == null) {
			return super.dispatchTouchEvent(ev);
		}
		// the fragment manager wraps the page's view in a frame: look into single children
		while (page instanceof ViewGroup && ((ViewGroup) page).getChildCount() == 1
				&& !page.canScrollVertically(1) && !page.canScrollVertically(-1)) {
			page = ((ViewGroup) page).getChildAt(0);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mPulled = false;
			mEdgeY = ev.getY();
		} else if (mPulled) {
			return true;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			boolean atEnd = !page.canScrollVertically(1);
			boolean atStart = !page.canScrollVertically(-1);
			// the pull is counted from where the page reached its end
			if (!atEnd && !atStart) {
				mEdgeY = ev.getY();
			}
			float dy = ev.getY() - mEdgeY;
			int to = -1;
			if (atEnd && dy < -mPullDistance && mCurrent + 1 < mAdapter.mFragments.size()) {
				to = mCurrent + 1;
			} else if (atStart && dy > mPullDistance && mCurrent > 0) {
				to = mCurrent - 1;
			}
			if (to >= 0) {
				mPulled = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				showPage(to);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
