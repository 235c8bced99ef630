/*
 * Lists the one-yuan flash-sale offers and opens the detail screen for a tapped one. onCreate
 * wires the pull-to-refresh list to an adapter that starts empty, then calls LoadData, which posts
 * to the list endpoint and refills the adapter from the JSON reply. Pulling down to refresh and
 * the callback's reload hook both run LoadData again. A tap serialises the chosen offer to JSON
 * and hands it to OneRmbGrabBuyInfoActivity through the "OneRmbGrabBuy" extra.
 */
package com.aldador.hui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.adapter.OneRmbGrabBuyAdpapter;
import com.aldador.hui.model.OneRmbGrabBuy;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;
import com.aldador.hui.util.URL;

/**
 * 
 * @Title OneRmbGrabBuyActivity
 * @Description 1元抢购界面
 * 
 */
public class OneRmbGrabBuyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for this screen.
	 */
	public static final int ACTIVITY_ID = 8;

	public ListView mListView;
	public OneRmbGrabBuyAdpapter mOneRmbGrabBuyAdpapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grabbuy);

		// This activity is the refresh listener, so a pull-down calls back into LoadData.
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();

		// The adapter starts with an empty list and is filled only by LoadData's success callback.
		mOneRmbGrabBuyAdpapter = new OneRmbGrabBuyAdpapter(this,
				new ArrayList<OneRmbGrabBuy>());
		mListView.setAdapter(mOneRmbGrabBuyAdpapter);
		mListView.setOnItemClickListener(this);

		LoadData();
	}

	@Override
	public void LoadData() {
		// The request is sent with no body, so every call fetches the same full list.
		fh.post(URL.GetAllOneRmbGrabBuy_Sample,
				new BaseAjaxCallBack<String>(OneRmbGrabBuyActivity.this,
						mPullToRefreshListView, true) {
					@Override
					public void onSuccess(String Result_Str) {
						super.onSuccess(Result_Str);
						Gson gson = GsonHelper.GetBaseGson();
						Result result = gson.fromJson(Result_Str, Result.class);
						// Set before the result code is checked, so the adapter is marked as
						// loaded even when the server reports an error.
						mOneRmbGrabBuyAdpapter.isLoad = true ;
						if (result.CheckCode()) {
							// Clearing first makes each reply replace the list instead of adding
							// to it. If CheckValue fails, the list stays empty.
							mOneRmbGrabBuyAdpapter.clear();// 先清空

							if (result.CheckValue()) {
								java.lang.reflect.Type Type = new TypeToken<List<OneRmbGrabBuy>>() {
								}.getType();
								List<OneRmbGrabBuy> OneRmbGrabBuys = gson
										.fromJson(result.getValue(), Type);

								for (OneRmbGrabBuy grabBuy : OneRmbGrabBuys) {
									mOneRmbGrabBuyAdpapter.add(grabBuy);
								}
							}

							mOneRmbGrabBuyAdpapter.notifyDataSetChanged();
						} else {
							Toast.makeText(OneRmbGrabBuyActivity.this,
									result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onReLoad() {
						// A reload request simply runs LoadData again.
						super.onReLoad();
						LoadData();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent(this, OneRmbGrabBuyInfoActivity.class);
		// The list's positions count one row before the first adapter item, so position 1 maps to
		// item 0. The offer is passed as JSON text and parsed back on the detail screen.
		mIntent.putExtra("OneRmbGrabBuy",
				gson.toJson(mOneRmbGrabBuyAdpapter.getItem(position - 1)));
		startActivityForResult(mIntent,
				OneRmbGrabBuyInfoActivity.ACTIVITY_ID
				);
	}

}
