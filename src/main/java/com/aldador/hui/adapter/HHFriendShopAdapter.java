/*
 * Shows each friend shop as a row whose image is loaded from the shop's LogoImage URL.
 * ArrayAdapter inflates or recycles the row and writes the item's toString into R.id.Name, which
 * is the only text the row shows.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.FriendShop;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HHFriendShopAdapter extends ArrayAdapter<FriendShop> {

	public boolean isLoad = false;
	public List<FriendShop> mFriendShops = null;

	public HHFriendShopAdapter(Activity ctx, List<FriendShop> friendShops) {
		// The layout must contain a TextView with id Name; ArrayAdapter fills it with each item's
		// toString.
		super(ctx, R.layout.hh_friend_shop_list_item, R.id.Name, friendShops);
		this.mFriendShops = friendShops;

		mFinalBitmap = FinalBitmap.create(ctx);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		FriendShopItemViewHolder holder = null;
		// A recycled row returns as convertView with its holder. Only new rows get one built and
		// tagged.
		if (v != convertView && v != null) {
			holder = new FriendShopItemViewHolder();
			holder.Image = (ImageView) v.findViewById(R.id.imageView1);
			v.setTag(holder);
		}
		holder = (FriendShopItemViewHolder) v.getTag();
		// A row is given a logo only when the shop has one.
		if (getItem(position).LogoImage != null) {
			mFinalBitmap.display(holder.Image, getItem(position).LogoImage.URL,
					AldaDorApplication.mLoadingBitmap);
		}

		return v;
	}

	private FinalBitmap mFinalBitmap;

	public class FriendShopItemViewHolder {
		public ImageView Image;
	}
}
