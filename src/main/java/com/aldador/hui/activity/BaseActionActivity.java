/*
 * Base for FragmentActivity screens. It prepares an HTTP client, Gson and paging values (page 1,
 * size 10), loads the saved user from the application, and wires the shared title-bar views after
 * each layout is set. Subclasses assign mPullToRefreshListView and override LoadData, and a
 * pull-to-refresh then calls LoadData through onRefresh. Results that return with RESULT_OK reload
 * the user.
 */
package com.aldador.hui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.buycart.BuyCartManageActivity;
import com.aldador.hui.model.User;
import com.aldador.hui.util.GsonHelper;

import net.tsz.afinal.FinalHttp;

public class BaseActionActivity extends FragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	public ImageView Back_iv;
	public TextView TitleTextView;
	public ImageView BuyCart;

	public PullToRefreshListView mPullToRefreshListView;
	public PullToRefreshScrollView mPullRefreshScrollView;

	public User mUser;

	public Gson gson;
	public FinalHttp fh;

	public int pageNumber;
	public int pageSize;

	public BaseActionActivity() {
		super();
		fh = new FinalHttp();
		gson = GsonHelper.GetBaseGson();
		pageNumber = 1;
		pageSize = 10;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is added, so it comes before
		// super.onCreate and before the subclass calls setContentView.
		fh.configTimeout(60000);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LoadUser();
	}

	public void LoadUser() {
		// Relies on the static instance that the application assigns in its onCreate, which
		// Android runs before any activity is created.
		mUser = AldaDorApplication.mJuJiaoMallApplication
				.getSavedUser();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked here rather than in onCreate because subclasses assign the list view during
		// their own onCreate, which finishes before onStart.
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.setOnRefreshListener(this);
		}
	}

	public void LoadData() {

	}

	/**
	 * 加载布局后在进行调用 为什么要重写 setContentView ?
	 * 需要在每个布局加载后在进行对BaseActionActivity中id的解析
	 * 
	 */
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Views are looked up only after the layout is inflated. Before that, findViewById returns
		// null and the title bar would stay unwired.
		LoadTitleTextView();
	}

	public void setContentView(View view) {
		super.setContentView(view);
		LoadTitleTextView();
	}

	public void LoadTitleTextView() {
		if (findViewById(R.id.Title) != null) {
			TitleTextView = (TextView) findViewById(R.id.Title);
		}
		if (findViewById(R.id.Back) != null) {
			Back_iv = (ImageView) findViewById(R.id.Back);
			// 将Back按钮点击事件设置为finish
			Back_iv.setClickable(true);
			Back_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		if (findViewById(R.id.BuyCart) != null) {
			BuyCart = (ImageView) findViewById(R.id.BuyCart);
			BuyCart.setClickable(true);
			BuyCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(BaseActionActivity.this,
							BuyCartManageActivity.class));
				}
			});
		}
	}

	/**
	 * 用于自定义 ActionBar Title的赋值
	 */
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// If this is called before setContentView, TitleTextView is still null and only the window
		// title changes.
		if (TitleTextView != null) {
			TitleTextView.setText(title);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		LoadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (testActivity.mMeHolder != null) {
			testActivity.mMeHolder.onActivityResult(requestCode, resultCode,
					data);
		}
		// Any RESULT_OK, whatever the requestCode, re-reads the cached user, so this screen sees a
		// user that was saved or removed elsewhere.
		if (resultCode == RESULT_OK) {
			LoadUser();
		}
	}

}
