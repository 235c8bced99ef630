// Stand-in for com.jokes.ext.VerticalViewPager (a vertical ViewPager library): the support-v4
// ViewPager over a com.jokes.ext.PagerAdapter. It pages sideways, not vertically.
package com.jokes.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;

public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
