/*
 * Fills a pull-to-refresh list with the home headers whose Type is "WorthActivity", first from the
 * copy saved in shared preferences and then from the server. SetUp builds the adapter over
 * mHomeActivitys and shows the cached list through LoadView. LoadData posts for fresh headers,
 * saves the raw JSON under "Homeheaders" and runs LoadView again. Homeheaders holds the full
 * parsed list and mHomeActivitys the filtered list the adapter reads, so LoadView must run after
 * each change to Homeheaders. Tapping a row opens HomeActivity_Activity with request code 110, and
 * a "Succes" result reloads.
 */
package com.aldador.hui.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.HomeActivity_Activity;
import com.aldador.hui.adapter.HomeActivityAdapter;
import com.aldador.hui.model.Homeheader;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import com.aldador.hui.util.URL;

public class ActivityHolder extends BaseHolder implements AdapterView.OnItemClickListener{
	
	public HomeActivityAdapter mHomeActivityAdapter;
	public List<Homeheader> mHomeActivitys;
	
	public LinearLayout mLinearLayout;
	public FinalBitmap mFinalBitmap;
	
	public ActivityHolder(LinearLayout mLinearLayout,BaseActivity mActivity) {
		// The list view is looked up inside the given layout, so that layout must contain
		// R.id.listView.
		super(mLinearLayout,(PullToRefreshListView) mLinearLayout.findViewById(R.id.listView),mActivity);
		this.mLinearLayout = mLinearLayout;
		mHomeActivitys = new ArrayList<Homeheader>();
		this.mFinalBitmap = FinalBitmap.create(mActivity);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this.mActivity,HomeActivity_Activity.class);
		// The row position is shifted down by one to index mHomeActivitys, so tapped row 1 maps to
		// index 0; the chosen header travels as JSON under the "Homeheader" extra.
		intent.putExtra("Homeheader", this.mActivity.gson.toJson(mHomeActivitys.get(position - 1)));
		this.mActivity.startActivityForResult(intent, 110);
	}

	public void SetUp() {
		super.SetUp();
		mHomeActivityAdapter = new HomeActivityAdapter(this.mActivity,this.mHomeActivitys);
		// The adapter and click listener go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		this.mListView = this.mPullToRefreshListView.getRefreshableView();
		this.mListView.setAdapter(mHomeActivityAdapter);
		this.mListView.setOnItemClickListener(this);
		
		// With nothing saved the "[]" default parses to an empty list, so the first screen starts
		// empty rather than skipping LoadView.
		String hhStr = this.mJuJiaoMallApplication.mSharedata.getString("Homeheaders", "[]");
		Homeheaders = this.mActivity.gson.fromJson(hhStr, new TypeToken<List<Homeheader>>() {}.getType());
		
		LoadView();
	}
	
	@Override
	public void LoadData(){
		super.LoadData();
		
		this.mActivity.fh.post(URL.GetAllHomeheader_Sample, new BaseAjaxCallBack<String>(this.mActivity,this.mPullToRefreshListView,true){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					// Both checks must pass before anything is stored or shown; otherwise the list
					// already on screen stays as it is.
					if(result.CheckCode()&&result.CheckValue()){
						Homeheaders = gson.fromJson(result.getValue(), new TypeToken<List<Homeheader>>() {}.getType());
						// The raw value string is saved, the same form SetUp reads back on the
						// next start.
						mJuJiaoMallApplication.mSharedataEditor.putString("Homeheaders", result.getValue()).commit();
						LoadView();
					}
				}
				@Override
				public void onReLoad() {
					super.onReLoad();
					// A reload request simply repeats the whole LoadData post.
					LoadData();
				}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 110 :switch (resultCode) {
						case Activity.RESULT_OK :
							// Only request code 110 with RESULT_OK and a "Result" extra of
							// "Succes" reloads the list; super has already handled code 6868.
							if(data.getStringExtra("Result").equals("Succes")){
								LoadData();
							}
			    			break;
			    	}
			    	break;
		}
	}
	/**
	 * Full parsed header list from cache or server; when it is null LoadView leaves the shown rows
	 * untouched.
	 */
	public List<Homeheader> Homeheaders;
	public void LoadView(){
		if(Homeheaders!=null){
			// Cleared first so each call replaces the rows instead of appending to them.
			this.mHomeActivitys.clear();
			for(Homeheader homeheader:Homeheaders){
				// Only "WorthActivity" headers are kept; the other two named types and any other
				// Type are left out, so [WorthGrabBuy, WorthActivity] shows one row.
				if(homeheader.Type.equals("WorthGrabBuy")){
					
				}else if(homeheader.Type.equals("WorthGroupBuy")){
					
				}else if(homeheader.Type.equals("WorthActivity")){
					this.mHomeActivitys.add(homeheader);
				}
			}
			this.mHomeActivityAdapter.notifyDataSetChanged();
		}else return;
	}
}
