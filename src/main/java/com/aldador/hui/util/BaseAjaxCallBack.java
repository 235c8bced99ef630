/*
 * Base for callbacks of the afinal HTTP client. It ties a request's lifecycle to a loading
 * indicator and an error dialog. Each constructor records the context, at most one pull-to-refresh
 * view and the two flags. With a pull view, request start and end drive its refresh animation;
 * otherwise a shared progress dialog from UiUtil is shown and dismissed. On failure a retry
 * dialog, built once per callback and reused, calls onReLoad, which subclasses override to repeat
 * the request.
 */
package com.aldador.hui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class BaseAjaxCallBack<T> extends AjaxCallBack<T> {
	public Context context;
	public PullToRefreshListView mPullRefreshListView = null;
	public PullToRefreshScrollView mPullToRefreshScrollView = null;
	public PullToRefreshViewPager mPullToRefreshViewPager = null;
	public PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView = null;
	/**
	 * Built lazily by LoadDialog on the first failure that needs it, then reused for later
	 * failures of the same callback.
	 */
	public AlertDialog mRetryDialog;
	// 是否需要显示进度条
	public boolean isShowLoad = true;
	// 是否需要显示错误
	public boolean isShowMsg = true;
	public Object Tag;
	// 必要的构造函数
	public BaseAjaxCallBack(Context context) {
		this.context = context;
	}
	public BaseAjaxCallBack(Context context,PullToRefreshListView mPullRefreshListView,boolean isShowMsg) {
		this(context);
		this.mPullRefreshListView = mPullRefreshListView;
		this.isShowMsg = isShowMsg;
	}
	public BaseAjaxCallBack(Context context,PullToRefreshListView mPullRefreshListView,boolean isShowMsg,Object Tag) {
		this(context);
		this.mPullRefreshListView = mPullRefreshListView;
		this.isShowMsg = isShowMsg;
		this.Tag = Tag;
	}
	public BaseAjaxCallBack(Context context,PullToRefreshScrollView mPullToRefreshScrollView,boolean isShowMsg) {
		this(context);
		this.mPullToRefreshScrollView = mPullToRefreshScrollView;
		this.isShowMsg = isShowMsg;
	}
	public BaseAjaxCallBack(Context context,PullToRefreshViewPager mPullToRefreshViewPager,boolean isShowMsg) {
		this(context);
		this.mPullToRefreshViewPager = mPullToRefreshViewPager;
		this.isShowMsg = isShowMsg;
	}
	public BaseAjaxCallBack(Context context,PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView,boolean isShowMsg) {
		this(context);
		this.mPullToRefreshStaggeredGridView = mPullToRefreshStaggeredGridView;
		this.isShowMsg = isShowMsg;
	}
	
	
	
	public BaseAjaxCallBack(Context context,boolean isShowLoad,boolean isShowMsg,Object Tag) {
		this(context);
		this.isShowLoad = isShowLoad;
		this.isShowMsg = isShowMsg;
		this.Tag = Tag;
	}
	public BaseAjaxCallBack(Context context,boolean isShowLoad,boolean isShowMsg) {
		this(context);
		this.isShowLoad = isShowLoad;
		this.isShowMsg = isShowMsg;
	}
	

	@Override
	public void onStart() {
		super.onStart();
		if (isShowLoad) {
			// Only the first non-null view in the order list, scroll, pager, staggered grid is
			// used. onSuccess and onFailure repeat this order, so the view that started refreshing
			// is the one that stops.
			if (mPullRefreshListView != null) {
				mPullRefreshListView.setRefreshing();
			}else if (mPullToRefreshScrollView != null) {
				mPullToRefreshScrollView.setRefreshing();
			}else if (mPullToRefreshViewPager != null) {
				mPullToRefreshViewPager.setRefreshing();
			}else if (mPullToRefreshStaggeredGridView != null) {
				mPullToRefreshStaggeredGridView.setRefreshing();
			}else {
				// With no pull view the shared progress dialog is used, so a subclass overriding
				// onSuccess or onFailure must call super or the dialog stays up.
				UiUtil.ShowDefaultInfoDialog(context);
			}
		}
	}

	@Override
	public void onSuccess(T t) {
		super.onSuccess(t);
		if (isShowLoad) {
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
			}else if (mPullToRefreshScrollView != null) {
				mPullToRefreshScrollView.onRefreshComplete();
			}else if (mPullToRefreshViewPager != null) {
				mPullToRefreshViewPager.onRefreshComplete();
			}else if (mPullToRefreshStaggeredGridView != null) {
				mPullToRefreshStaggeredGridView.onRefreshComplete();
			}else {
				UiUtil.DismissPgDialog();
			}
		}
	}
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		// When isShowLoad is false this block is skipped, so the retry dialog can appear even with
		// a pull view attached.
		if (isShowLoad) {
			// 下拉刷新控件结束刷新后不再弹出错误提示
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
				return;
			}else if (mPullToRefreshScrollView != null) {
				mPullToRefreshScrollView.onRefreshComplete();
				return;
			}else if (mPullToRefreshViewPager != null) {
				mPullToRefreshViewPager.onRefreshComplete();
				return;
			}else if (mPullToRefreshStaggeredGridView != null) {
				mPullToRefreshStaggeredGridView.onRefreshComplete();
				return;
			}else {
				// Only this branch falls through to the error message. For example, the
				// context-only constructor dismisses the dialog and then shows the retry dialog.
				UiUtil.DismissPgDialog();
			}
		}
		if (isShowMsg) {
			if (mRetryDialog == null) {
				LoadDialog();
			}
			// If showing the dialog throws, for instance because the context can no longer host a
			// window, a short toast is shown instead.
			try {
				mRetryDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	/**
	 * Empty here; the Retry button calls it, so without an override Retry only closes the dialog.
	 */
	public void onReLoad(){

	}
	
	
	/**
	 * Builds but does not show the dialog. Both buttons close it, since AlertDialog buttons
	 * dismiss by default, and only Retry triggers onReLoad.
	 */
	public void LoadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("加载数据失败，请重试。");
		builder.setTitle("加载数据失败");
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onReLoad();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mRetryDialog = builder.create();
	}
	

}
