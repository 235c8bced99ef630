/*
 * Shows a fixed grid of four tiles labelled 吃, 喝, 玩 and 用, each with its own icon and color. SetUp
 * finds the GridView inside the given layout and fills the adapter's three lists, so nothing is
 * read from cache or server. The holder itself receives the grid's item clicks.
 */
package com.aldador.hui.holder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.adapter.GoodNeighborGridAdapter;

import java.util.ArrayList;

public class GoodNeighborGridHolder extends BaseHolder 
							implements AdapterView.OnItemClickListener{
	
	public LinearLayout mLinearLayout;
	public GridView mGridView;
	public GoodNeighborGridAdapter mGoodNeighborGridAdapter;
	
	public GoodNeighborGridHolder(LinearLayout mLinearLayout,BaseActivity mActivity) {
		// No list view is passed up, because this holder uses a GridView instead.
		super(mLinearLayout,null,mActivity);
		
		this.mLinearLayout = mLinearLayout;
	}
	
	public void SetUp() {
		super.SetUp();
		
		// The layout passed to the constructor must contain R.id.GridView.
		this.mGridView = (GridView) mLinearLayout.findViewById(R.id.GridView);
		
		// ImagesRes, Colors and Strs are filled in step, so index i of each list describes tile i;
		// adding a tile needs one entry in all three lists, in the same order.
		mGoodNeighborGridAdapter = new GoodNeighborGridAdapter(this.mActivity,new ArrayList<>(),new ArrayList<>(),new ArrayList<>());
		mGoodNeighborGridAdapter.ImagesRes.add(R.drawable.ic_action_chi);
		mGoodNeighborGridAdapter.Colors.add(this.mActivity.getResources().getColor(R.color.chi_color));
		mGoodNeighborGridAdapter.Strs.add("吃");
		mGoodNeighborGridAdapter.ImagesRes.add(R.drawable.ic_action_he);
		mGoodNeighborGridAdapter.Colors.add(this.mActivity.getResources().getColor(R.color.he_color));
		mGoodNeighborGridAdapter.Strs.add("喝");
		mGoodNeighborGridAdapter.ImagesRes.add(R.drawable.ic_action_wan);
		mGoodNeighborGridAdapter.Colors.add(this.mActivity.getResources().getColor(R.color.wan_color));
		mGoodNeighborGridAdapter.Strs.add("玩");
		mGoodNeighborGridAdapter.ImagesRes.add(R.drawable.ic_action_yong);
		mGoodNeighborGridAdapter.Colors.add(this.mActivity.getResources().getColor(R.color.yong_color));
		mGoodNeighborGridAdapter.Strs.add("用");
		mGridView.setAdapter(mGoodNeighborGridAdapter);
		mGridView.setOnItemClickListener(this);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
}
