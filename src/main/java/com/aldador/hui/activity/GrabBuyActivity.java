/*
 * Shows the list of grab-buy offers in a pull-to-refresh list, and opens one offer's detail screen
 * when it is tapped. onCreate wires up the list, its adapter and the item-click listener, then
 * calls LoadData. LoadData posts to URL.GetAllGrabBuy_Sample and replaces the adapter's items with
 * the GrabBuy list decoded from the reply. A tapped item is serialized to JSON and passed to
 * GrabBuyInfoActivity under the "GrabBuy" extra.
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
import com.aldador.hui.adapter.GrabBuyAdpapter;
import com.aldador.hui.model.GrabBuy;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;
import com.aldador.hui.util.URL;

/**
 * 抢购列表
 */
public class GrabBuyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final int ACTIVITY_ID = 8;// 控制启动的ID

	public GrabBuyAdpapter mGrabBuyAdpapter;

	public ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grabbuy);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The adapter starts with an empty list; LoadData fills it once the reply arrives.
		mGrabBuyAdpapter = new GrabBuyAdpapter(this, new ArrayList<GrabBuy>());
		mListView.setAdapter(mGrabBuyAdpapter);
		mListView.setOnItemClickListener(this);
		LoadData();
	}

	/**
	 * 加载数据
	 */
	@Override
	public void LoadData() {
		fh.post(URL.GetAllGrabBuy_Sample, new BaseAjaxCallBack<String>(this,
				mPullToRefreshListView, true) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = GsonHelper.GetBaseGson();
				Result result = gson.fromJson(t, Result.class);
				mGrabBuyAdpapter.isLoad = true; // 可以加载更多了;
				if (result.CheckCode()) {
					// Old items are cleared only when the code check passes, so a failed reply
					// leaves the previous list on screen, while a success with no value leaves it
					// empty.
					mGrabBuyAdpapter.clear();
					if (result.CheckValue()) {
						List<GrabBuy> grabBuys = gson.fromJson(result.getValue(),
								new TypeToken<List<GrabBuy>>() {
								}.getType());

						for (GrabBuy grabBuy : grabBuys) {
							mGrabBuyAdpapter.add(grabBuy);
						}
					}
					mGrabBuyAdpapter.notifyDataSetChanged();
				} else {
					Toast.makeText(GrabBuyActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onReLoad() {
				super.onReLoad();
				// Retry repeats the same request and rebuilds the list from scratch.
				LoadData();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(this, GrabBuyInfoActivity.class);
		// Subtracts one because the refreshable list puts a header row at position 0, so tapping
		// position 1 sends adapter item 0.
		intent.putExtra("GrabBuy", gson.toJson(mGrabBuyAdpapter.getItem(position - 1)));
		startActivityForResult(intent, GrabBuyInfoActivity.ACTIVITY_ID);
	}
}
