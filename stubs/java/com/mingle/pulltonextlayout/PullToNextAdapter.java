// Stand-in for the PullToNextLayout library's com.mingle.pulltonextlayout.PullToNextAdapter:
// the fragments a PullToNextLayout shows as its pages, in order.
package com.mingle.pulltonextlayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class PullToNextAdapter {
	FragmentManager mFragmentManager;
	List<Fragment> mFragments;

	public PullToNextAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		mFragmentManager = fragmentManager;
		mFragments = fragments;
	}

	public void addItem(Fragment fragment) {
		mFragments.add(fragment);
	}
}
