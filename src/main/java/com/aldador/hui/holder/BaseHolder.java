/*
 * Shared base for holders that run one screen section inside a BaseActivity. The constructor wires
 * an optional cart icon that opens BuyCartManageActivity and stores the list view, the activity
 * and its application object. SetUp loads the saved user and LoadData sets the first-load flag, so
 * subclasses call super first. Paging starts at page 1 with 10 items, and onActivityResult reloads
 * mUser after a successful login or logout result.
 */
package com.aldador.hui.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.buycart.BuyCartManageActivity;
import com.aldador.hui.model.User;

public abstract class BaseHolder {
	
	public ListView mListView;
	
	public boolean isFristLoad = false;//第一次加载标志
	
	/**
	 * Pages count from 1; subclasses send these values to the server as strings.
	 */
	public int pageNumber = 1;
	public int pageSize = 10;
	
	public BaseActivity mActivity;
	public PullToRefreshListView mPullToRefreshListView;
	public AldaDorApplication mJuJiaoMallApplication;
	
	public BaseHolder(LinearLayout mLinearLayout,PullToRefreshListView mPullToRefreshListView,BaseActivity mActivity) {
		// A null layout skips the cart lookup, and a layout without R.id.BuyCart leaves BuyCart
		// null.
		if(mLinearLayout!=null){
			this.BuyCart = (ImageView) mLinearLayout.findViewById(R.id.BuyCart);
			if(this.BuyCart!=null){
				this.BuyCart.setClickable(true);
				this.BuyCart.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						mActivity.startActivity(new Intent(mActivity,BuyCartManageActivity.class));
					}
				});
			}
		}
		this.mPullToRefreshListView = mPullToRefreshListView;
		
		this.mActivity = mActivity;
		// The cast requires the running application to be an AldaDorApplication.
		this.mJuJiaoMallApplication = (AldaDorApplication) mActivity.getApplication();
	}
	
	public User mUser;
	public void SetUp(){
		this.mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
	}
	
	public void LoadData(){
		this.isFristLoad = true;
	}
	
	public void LoadUpData(){}
	
	public void onStart(){}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 6868://登录登出
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The null check lets a result without the "Result" extra leave mUser unchanged
				// instead of failing on equals.
				if(data.getStringExtra("Result")!=null&&data.getStringExtra("Result").equals("Succes")){
					this.mUser = AldaDorApplication.mJuJiaoMallApplication.getSavedUser();
				}
			    break;
			}
			break;
	    default:
	        break;
	    }
	}
	
	public ImageView BuyCart;
}
