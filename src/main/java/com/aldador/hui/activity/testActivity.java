/*
 * Shows a three-tab screen in a TabHost, where each tab's content is a LinearLayout driven by a
 * holder object, and checks for an app update at startup. onCreate adds the tabs, whose indicator
 * views getTabSpecView builds and records in TabSpecViews, then creates the holders and calls
 * onTabChanged once to style the first tab. onTabChanged restores the previous tab's indicator,
 * highlights the current one and, for the first two positions, loads and starts that holder.
 * LastCurrentTab carries the previous position between calls.
 */
package com.aldador.hui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.holder.FriendShopHolder;
import com.aldador.hui.holder.GoodNeighborGridHolder;
import com.aldador.hui.holder.GroupBuyHolder;
import com.aldador.hui.holder.HomeHolder_test_3;
import com.aldador.hui.holder.MeHolder;
import com.aldador.hui.util.VersionUpDateHelper;

import java.util.ArrayList;
import java.util.List;

public class testActivity extends BaseActivity implements
		TabHost.OnTabChangeListener {
	public TabHost mTabHost;

	public static final int ACTIVITY_ID = 1;
	public List<View> TabSpecViews = new ArrayList<View>();
	/**
	 * Starts at 0 because TabHost selects the first tab once it is added; the onTabChanged call at
	 * the end of onCreate restores that tab, then highlights it again.
	 */
	public int LastCurrentTab = 0;

	public static HomeHolder_test_3 mHomeHolder;
	public static FriendShopHolder mFriendShopHolder;
	public static GroupBuyHolder mGroupBuyHolder;
	public static GoodNeighborGridHolder mGoodNeighborGridHolder;
	public static MeHolder mMeHolder;
	public PullToRefreshListView mPullToRefreshListView1;
	public PullToRefreshListView mPullToRefreshListView3;
	public PullToRefreshListView mPullToRefreshListView5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found with findViewById needs setup() before addTab can be used.
		mTabHost.setup();

		// The list must start empty so that indicator positions line up with tab positions.
		TabSpecViews.clear();

		mTabHost.addTab(mTabHost.newTabSpec("团购").setIndicator(getTabSpecView(0))
				.setContent(R.id.listView1));
		mTabHost.addTab(mTabHost.newTabSpec("店铺").setIndicator(getTabSpecView(2))
				.setContent(R.id.listView3));
		mTabHost.addTab(mTabHost.newTabSpec("我的").setIndicator(getTabSpecView(5))
				.setContent(R.id.listView5));

		// onTabChanged reads the holders, which are only created below, so it must not run before
		// them.
		mTabHost.setOnTabChangedListener(this);

		// Each holder wraps the content layout its tab was given in setContent.
		mHomeHolder = new HomeHolder_test_3(
				(LinearLayout) mTabHost.getTabContentView().findViewById(
						R.id.listView1), testActivity.this);
		mHomeHolder.SetUp();
		mFriendShopHolder = new FriendShopHolder(
				(LinearLayout) mTabHost.getTabContentView().findViewById(
						R.id.listView3), testActivity.this);
		mFriendShopHolder.SetUp();
		mMeHolder = new MeHolder((LinearLayout) mTabHost.getTabContentView()
				.findViewById(R.id.listView5), testActivity.this);
		mMeHolder.SetUp();

		VersionUpDateHelper = new VersionUpDateHelper(testActivity.this,
				new VersionUpDateHelper.onResultListener() {

					@Override
					public void onSuccess(VersionUpDateHelper helper) {

					}

					@Override
					public void onHaveNewVersion(VersionUpDateHelper helper) {
						// 检测更新要什么处理
						if (helper.mAlertDialog == null) {
							helper.LoadDialog();
						}
						helper.mAlertDialog.show();
					}

					@Override
					public void onFailure(VersionUpDateHelper helper) {

					}

				});
		VersionUpDateHelper.CheckAndroidUpDate();
		
		// Called by hand because the first tab became current before the listener was set. It must
		// follow the holder setup, since position 0 calls mHomeHolder.
		onTabChanged("团购");
	}

	public VersionUpDateHelper VersionUpDateHelper;

	private View getTabSpecView(int tabKind) {

		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.tabspec_sample, null);
		ImageView iv = (ImageView) ll.findViewById(R.id.imageView);
		TextView tv = (TextView) ll.findViewById(R.id.textView);
		// These defaults remain if tabKind is outside 0 to 5.
		int imageId = R.drawable.home_ico_home;
		String text = "团购";
		switch (tabKind) {
		case 0:
			imageId = R.drawable.home_ico_home;
			text = "团购";
			break;
		case 1:
			imageId = R.drawable.home_ico_home;
			text = "团购";
			break;
		case 2:
			imageId = R.drawable.home_ico_shop;
			text = "店铺";
			break;
		case 3:
			imageId = R.drawable.home_ico_home;
			text = "好邻居";
			break;
		case 4:
			imageId = R.drawable.home_ico_activity;
			text = "活动";
			break;
		case 5:
			imageId = R.drawable.home_ico_me;
			text = "我";
			break;

		}
		iv.setImageResource(imageId);
		tv.setText(text);

		// The list grows in call order, so its positions are the tab positions 0, 1, 2 that
		// onTabChanged looks up, not the tabKind values 0, 2, 5.
		TabSpecViews.add(ll);
		return ll;

	}

	@Override
	public void onTabChanged(String tabId) {
		// Example: going from position 0 to 2 sets tab 0 back to main_text_color and
		// home_ico_home, gives tab 2 app_base_color and home_ico_me_press, and stores 2.
		LinearLayout last_ll = (LinearLayout) TabSpecViews
				.get(LastCurrentTab);
		ImageView last_iv = (ImageView) last_ll.findViewById(R.id.imageView);
		TextView last_tv = (TextView) last_ll.findViewById(R.id.textView);
		last_tv.setTextColor(testActivity.this.getResources().getColor(
				R.color.main_text_color));
		switch (LastCurrentTab) {
		case 0:

			last_iv.setImageResource(R.drawable.home_ico_home);
			break;
		case 1:
			last_iv.setImageResource(R.drawable.home_ico_shop);
			break;
		case 2:
			last_iv.setImageResource(R.drawable.home_ico_me);
			break;
		}
		// The tabId argument is ignored; both the indicator and the holder are chosen by the
		// current position.
		LinearLayout new_ll = (LinearLayout) TabSpecViews.get(mTabHost
				.getCurrentTab());
		ImageView new_iv = (ImageView) new_ll.findViewById(R.id.imageView);
		TextView new_tv = (TextView) new_ll.findViewById(R.id.textView);
		new_tv.setTextColor(testActivity.this.getResources().getColor(
				R.color.app_base_color));
		switch (mTabHost.getCurrentTab()) {
		case 0:
			new_iv.setImageResource(R.drawable.home_ico_home_press);
			// LoadData runs only while isFristLoad is false, but onStart runs on every selection
			// of the tab.
			if (!mHomeHolder.isFristLoad) {
				mHomeHolder.LoadData();
			}
			mHomeHolder.onStart();
			break;
		case 1:
			new_iv.setImageResource(R.drawable.home_ico_shop_press);
			if (!mFriendShopHolder.isFristLoad) {
				mFriendShopHolder.LoadData();
			}
			mFriendShopHolder.onStart();
			break;
		case 2:
			// The third position only changes its icon; its holder is neither loaded nor started
			// here.
			new_iv.setImageResource(R.drawable.home_ico_me_press);
			break;
		}
		LastCurrentTab = mTabHost.getCurrentTab();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all three holders; BaseActivity has already handed it to mMeHolder.
		mHomeHolder.onActivityResult(requestCode, resultCode, data);
		mFriendShopHolder.onActivityResult(requestCode, resultCode, data);

	}

	long waitTime = 2000;
	/**
	 * Because touchTime starts at 0, the first Back press always shows the toast.
	 */
	long touchTime = 0;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Example: a press at time t shows the toast and stores t. A press at t+1500 ms finishes
		// the activity, while a press at t+2500 ms shows the toast again and restarts the window.
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(testActivity.this, "再按一次退出",
					Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			finish();
		}
	}

}
