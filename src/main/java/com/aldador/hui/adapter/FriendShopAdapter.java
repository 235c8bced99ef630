/*
 * Shows a list of friend shops, one row per shop with its name, info text, shop type and a small
 * image. Rows are recycled through a view holder kept in each row's tag, and images load through
 * FinalBitmap with the application's loading bitmap as placeholder.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.FriendShop;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FriendShopAdapter extends BaseAdapter {
	
	public LayoutInflater mLayoutInflater;
	public Activity mActivity;
	private FinalBitmap mFinalBitmap;
	
	public boolean isLoad = false;
	/**
	 * Read on each call and not copied, so changes to this list show after notifyDataSetChanged.
	 */
	public List<FriendShop> mFriendShops = null;

	public FriendShopAdapter(Activity activity,List<FriendShop> friendShops) {
		mLayoutInflater = activity.getLayoutInflater();
		mActivity = activity;
		mFriendShops = friendShops;
		mFinalBitmap = FinalBitmap.create(activity);
	}

	@Override
	public int getCount() {
		return mFriendShops.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendShops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built only when a row is inflated; recycled rows reuse the holder in their
		// tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.friend_shop_list_item, parent, false);
			FriendShopItemViewHolder holder = new FriendShopItemViewHolder();
			holder.Name = (TextView)convertView.findViewById(R.id.Name);
			holder.Comment_Count = (TextView)convertView.findViewById(R.id.Comment_Count);
			holder.Label = (TextView)convertView.findViewById(R.id.Label);
			holder.Image = (ImageView)convertView.findViewById(R.id.Image);
			convertView.setTag(holder);
		}
		
		FriendShop mFriendShop = mFriendShops.get(position);
		
		FriendShopItemViewHolder holder = (FriendShopItemViewHolder)convertView.getTag();
		holder.Name.setText(mFriendShop.Name);
		// The Comment_Count view is filled from Info.
		holder.Comment_Count.setText(mFriendShop.Info);
		holder.Label.setText(mFriendShop.ShopType);
		// The image is loaded only when the shop has a MinImage. Otherwise the view shows the
		// loading bitmap, not the picture of the shop the row showed before.
		if(mFriendShop.MinImage != null){
			mFinalBitmap.display(holder.Image, mFriendShop.MinImage.URL, AldaDorApplication.mLoadingBitmap);
		}else{
			holder.Image.setImageBitmap(AldaDorApplication.mLoadingBitmap);
		}
		return convertView;
	}
	public class FriendShopItemViewHolder{
		public TextView Name;
		public TextView Comment_Count;
		public TextView Label;
		public ImageView Image;
	}

}
