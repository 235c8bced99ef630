// Stand-in for com.jokes.ext.PagerAdapter (the adapter of the VerticalViewPager library):
// the support-v4 PagerAdapter, whose members FriendShopPagerAdapter overrides.
package com.jokes.ext;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
