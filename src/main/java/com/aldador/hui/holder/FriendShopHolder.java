/*
 * Shows a paged list of shops filtered by three groups of shop-type radio buttons in a bottom
 * dialog. SetUp builds the dialog, wires the list, restores cached shop types and shops from
 * shared preferences, then asks the server for shop types; when they arrive the groups are rebuilt
 * and page 1 is fetched. LoadListData requests page 1 and replaces the list, while LoadListUpData
 * requests the next page and appends, both sending the checked button text of each group. The
 * adapter's mFriendShops, pageNumber and the three checked buttons are the state these calls
 * share, so SetUp must run before any load or dialog tap.
 */
package com.aldador.hui.holder;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.FriendShopProductActivity;
import com.aldador.hui.adapter.FriendShopAdapter;
import com.aldador.hui.model.BaseShopTypeReq;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.ShopType;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.view.FlowRadioGroup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class FriendShopHolder extends BaseHolder{
	
	/**
	 * Set once a shop-type reply has come back, whatever its result code.
	 */
	public boolean SpFirstLoad = false;
	
	public ImageView searchBtn;//搜索商家按钮
	public Dialog mDialog;
	public ImageView mDialogClose;

	public LinearLayout mLinearLayout;
	public FriendShopHolder(LinearLayout mLinearLayout,BaseActivity mActivity) {
		// No list view is passed up; mPullToRefreshListView is found later in SetUp.
		super(mLinearLayout,null,mActivity);
		this.mLinearLayout = mLinearLayout;
		
		// mDialog is created only in SetUp, so this button works only after SetUp has run.
		this.searchBtn = (ImageView) this.mLinearLayout.findViewById(R.id.tune);
		this.searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.show();
			}
		});
	}
	
	/**
	 * Its mFriendShops list is replaced by full loads and appended to by page loads.
	 */
	private FriendShopAdapter mFriendShopAdapter;
	
	public LinearLayout mDialogContentView;
	public FlowRadioGroup mFlowRadioGroup0;
	public TextView mFlowRadioGroup0_Text;
	
	public FlowRadioGroup mFlowRadioGroup1;
	public TextView mFlowRadioGroup1_Text;
	
	public FlowRadioGroup mFlowRadioGroup2;
	public TextView mFlowRadioGroup2_Text;
	
	public Button mDialogOkBtn;
	
	public void SetUp() {
		super.SetUp();
		
		this.mDialog = new Dialog(this.mActivity,R.style.Theme_searchDialog);
		// The dialog is pinned to the bottom of the window.
		this.mDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		mDialogContentView = (LinearLayout) this.mActivity.getLayoutInflater().inflate(R.layout.dialog_search_shop, null);
		
		mFlowRadioGroup0 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup0);
		mFlowRadioGroup0_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup0_Text);
		// Each group copies its checked button's label into the TextView beside it; the null check
		// covers an id that matches no button in the group.
		mFlowRadioGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				 if(mrb!=null){
					 mFlowRadioGroup0_Text.setText(mrb.getText());
				 }
			}
		});
		
		mFlowRadioGroup1 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup1);
		mFlowRadioGroup1_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup1_Text);
		mFlowRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				 if(mrb!=null){
					 mFlowRadioGroup1_Text.setText(mrb.getText());
				 }
			}
		});
		
		mFlowRadioGroup2 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup2);
		mFlowRadioGroup2_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup2_Text);
		mFlowRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				 if(mrb!=null){
					 mFlowRadioGroup2_Text.setText(mrb.getText());
				 }
			}
		});
		
		this.mDialogOkBtn = (Button) mDialogContentView.findViewById(R.id.btn_ok);
		// OK closes the dialog and reloads from page 1 with the chosen filters.
		this.mDialogOkBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				LoadListData();
			}
		});
		
		this.mDialogClose = (ImageView) mDialogContentView.findViewById(R.id.btn_dialog_close);
		this.mDialogClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		this.mDialog.setContentView(mDialogContentView);
		
		this.mPullToRefreshListView = (PullToRefreshListView) this.mLinearLayout.findViewById(R.id.friendshop_holder_listview);
		// Pull down reloads from page 1 through LoadData; pull up fetches the next page.
		this.mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadListUpData();
			}
		});
		
		this.mFriendShopAdapter = new FriendShopAdapter(this.mActivity, new ArrayList<FriendShop>());
		this.mListView = this.mPullToRefreshListView.getRefreshableView();
		this.mListView.setAdapter(mFriendShopAdapter);
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(FriendShopHolder.this.mActivity,FriendShopProductActivity.class);
				// As in the other list holders, position - 1 indexes mFriendShops, so tapped row 1
				// opens the first shop.
				intent.putExtra("FriendShop", FriendShopHolder.this.mActivity.gson.toJson(mFriendShopAdapter.mFriendShops.get(position - 1)));
				FriendShopHolder.this.mActivity.startActivityForResult(intent, 5);
			}
		});
		
		// Cached types are applied first so the dialog has buttons before the server answers; with
		// the "[]" default each group holds only its "全部" button.
		String nstStr = this.mJuJiaoMallApplication.mSharedata.getString("newShopTypes", "[]");
		newShopTypes = this.mActivity.gson.fromJson(nstStr, new TypeToken<List<ShopType>>() {}.getType());
		LoadSpinnerView();
		
		String nfsStr = this.mJuJiaoMallApplication.mSharedata.getString("FriendShops", "[]");
		// The cached list replaces the adapter's empty list rather than merging with it.
		mFriendShopAdapter.mFriendShops = this.mActivity.gson.fromJson(nfsStr, new TypeToken<List<FriendShop>>() {}.getType());
		mFriendShopAdapter.notifyDataSetChanged();
		
		// Types are fetched last, and their success handler triggers the first list load, so no
		// separate list request is needed at start.
		LoadSpinnerData();
	}
	
	@Override
	public void LoadData() {
		super.LoadData();
		
		LoadListData();
	}
	
	public void LoadSpinnerData() {
		
		this.mActivity.fh.post(URL.GetAllShopType_Sample, new BaseAjaxCallBack<String>(this.mActivity,this.mPullToRefreshListView,true){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = GsonHelper.GetBaseGson();
		    	Result result = gson.fromJson(t, Result.class);
		    	// The flag is set before the checks, so a failed code still marks the types as
		    	// loaded.
		    	SpFirstLoad = true;
		    	if(result.CheckCode()&&result.CheckValue()){
		    		
		    		mJuJiaoMallApplication.mSharedataEditor.putString("newShopTypes", result.getValue()).commit();
		    		
		    		newShopTypes = gson.fromJson(result.getValue(), new TypeToken<List<ShopType>>(){}.getType());
		    		LoadSpinnerView();
		    		// The list is fetched again because rebuilding the groups resets every filter
		    		// to "全部".
		    		LoadListData();
		    		
		    	}
			}
			@Override
			public void onReLoad() {
				super.onReLoad();
				LoadSpinnerData();
			}
		});
	}
	public List<ShopType> newShopTypes;
	
	/**
	 * 生成商家筛选
	 */
	public void LoadSpinnerView(){
		// Each group is rebuilt from scratch: a checked "全部" button first, then one button per
		// shop type, where Index 1, 2 or 3 picks the group and other values are dropped. An id is
		// the group base 10, 20 or 30 plus the list position plus one, so the type at position 2
		// with Index 2 gets id 23.
		if(newShopTypes!=null){
			mFlowRadioGroup0.removeAllViews();
			
			RadioButton rb0 = new RadioButton(this.mActivity);
			rb0.setId(10);
			rb0.setText("全部");
			rb0.setChecked(true);
			mFlowRadioGroup0.addView(rb0);
			
			mFlowRadioGroup1.removeAllViews();
			
			RadioButton rb1 = new RadioButton(this.mActivity);
			rb1.setId(20);
			rb1.setText("全部");
			rb1.setChecked(true);
			mFlowRadioGroup1.addView(rb1);
			
			mFlowRadioGroup2.removeAllViews();
			
			RadioButton rb2 = new RadioButton(this.mActivity);
			rb2.setId(30);
			rb2.setText("全部");
			rb2.setChecked(true);
			mFlowRadioGroup2.addView(rb2);
			
			for (int i=0;i< newShopTypes.size();i++) {
				ShopType shopType = newShopTypes.get(i);
				RadioButton rb = new RadioButton(this.mActivity);
				rb.setText(shopType.Name);
				rb.setChecked(false);
				switch (shopType.Index) {
				case 1:
					rb.setId(i+10+1);
					mFlowRadioGroup0.addView(rb);
					break;
				case 2:
					rb.setId(i+20+1);
					mFlowRadioGroup1.addView(rb);
					break;
				case 3:
					rb.setId(i+30+1);
					mFlowRadioGroup2.addView(rb);
					break;
				}
			}
		}
	}
	
	public void LoadListData(){
		
		Request mRequest = new Request();
	    
	    BaseShopTypeReq mBaseShopTypeReq = new BaseShopTypeReq();
	    
	    // Each checked id is looked up inside its own group to read the label, so a group left
	    // untouched sends "全部".
	    int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
	    int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
	    int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();
	    
	    mBaseShopTypeReq.ShopType_Str = ((RadioButton)mFlowRadioGroup0.findViewById(id0)).getText().toString();
	    mBaseShopTypeReq.ShopType_Str1 = ((RadioButton)mFlowRadioGroup1.findViewById(id1)).getText().toString();
	    mBaseShopTypeReq.ShopType_Str2 = ((RadioButton)mFlowRadioGroup2.findViewById(id2)).getText().toString();
	    
	    mRequest.Value = mActivity.gson.toJson(mBaseShopTypeReq);
		// A full load always restarts paging, so Value1 and Value2 carry "1" and "10" with the
		// default page size.
		this.pageNumber =1;
		mRequest.Value1 = this.pageNumber+"";
		mRequest.Value2= this.pageSize+"";
		
		String over = this.mActivity.gson.toJson(mRequest);
		
		try {
			// The body is the Request JSON sent as UTF-8 with a JSON content type; StringEntity
			// declares UnsupportedEncodingException, which is only printed here.
			this.mActivity.fh.post(URL.FindFriendShopInShopType, new StringEntity(over,"UTF-8"), "application/json",new BaseAjaxCallBack<String>(this.mActivity,this.mPullToRefreshListView,true){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
			    	Result result = gson.fromJson(t, Result.class);
			    	if(result.CheckCode()&&result.CheckValue()){
			    		
			    		// The first page is cached whole and then replaces the adapter's list.
			    		mJuJiaoMallApplication.mSharedataEditor.putString("FriendShops", result.getValue()).commit();
			    		
			    		mFriendShopAdapter.mFriendShops = gson.fromJson(result.getValue(), new TypeToken<List<FriendShop>>() {}.getType());
			    		mFriendShopAdapter.notifyDataSetChanged();
			    	}
				}
				@Override
				public void onReLoad() {
					super.onReLoad();
					LoadListData();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	public void LoadListUpData(){
		Request mRequest = new Request();
	    
	    BaseShopTypeReq mBaseShopTypeReq = new BaseShopTypeReq();
	    
	    int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
	    int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
	    int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();
	    
	    mBaseShopTypeReq.ShopType_Str = ((RadioButton)mFlowRadioGroup0.findViewById(id0)).getText().toString();
	    mBaseShopTypeReq.ShopType_Str1 = ((RadioButton)mFlowRadioGroup1.findViewById(id1)).getText().toString();
	    mBaseShopTypeReq.ShopType_Str2 = ((RadioButton)mFlowRadioGroup2.findViewById(id2)).getText().toString();
	    
	    mRequest.Value = mActivity.gson.toJson(mBaseShopTypeReq);
		// pageNumber moves on only when the page has come, so a page that failed is asked for again.
		final int page = mFriendShopAdapter.mFriendShops.size()<=0 ? 1 : this.pageNumber+1;
		mRequest.Value1 = page+"";
		mRequest.Value2= this.pageSize+"";
		
		String over = this.mActivity.gson.toJson(mRequest);
		
		try {
			this.mActivity.fh.post(URL.FindFriendShopInShopType, new StringEntity(over,"UTF-8"), "application/json",new BaseAjaxCallBack<String>(this.mActivity,this.mPullToRefreshListView,true){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
			    	Result result = gson.fromJson(t, Result.class);
			    	if(result.CheckCode()&&result.CheckValue()){
			    		pageNumber = page;
			    		
			    		List<FriendShop> fss = gson.fromJson(result.getValue(), new TypeToken<List<FriendShop>>() {}.getType());
			    		// Rows are appended in the order received, with no check for shops already
			    		// in the list.
			    		mFriendShopAdapter.mFriendShops.addAll(fss);
			    		// The cache keeps the whole list shown, not only this page.
			    		mJuJiaoMallApplication.mSharedataEditor.putString("FriendShops", gson.toJson(mFriendShopAdapter.mFriendShops)).commit();
			    		mFriendShopAdapter.notifyDataSetChanged();
			    	}
				}
				@Override
				public void onReLoad() {
					super.onReLoad();
					// The retry recomputes the page from the current list and pageNumber, so it
					// asks for the same page again.
					LoadListUpData();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
