/*
 * Shows each group buy as a row with a single image, loaded from the item's MinImage URL.
 * ArrayAdapter inflates or recycles the row. A holder holding the first image view is attached
 * only to newly inflated rows.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.GroupBuy;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeHondlerGroupBuyAdapter extends ArrayAdapter<GroupBuy> {

	public boolean isLoad = false;
	public List<GroupBuy> mGroupBuys = null;

	public HomeHondlerGroupBuyAdapter(Activity ctx, List<GroupBuy> groupBuys) {
		// The row layout must contain a TextView with id Name, because ArrayAdapter writes each
		// item's toString there.
		super(ctx, R.layout.home_holder_group_buy_list_item, R.id.Name, groupBuys);
		this.mGroupBuys = groupBuys;

		// FinalBitmap loads MinImage URLs into the rows and shows the loading bitmap until they
		// arrive.
		mFinalBitmap = FinalBitmap.create(ctx);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		HomeHondlerGroupBuyItemViewHolder holder = null;
		// A recycled row returns as convertView with its holder, so only a new row is looked up
		// and tagged.
		if (v != convertView && v != null) {
			holder = new HomeHondlerGroupBuyItemViewHolder();
			holder.Image1 = (ImageView) v.findViewById(R.id.ImageView1);
			v.setTag(holder);
		}
		holder = (HomeHondlerGroupBuyItemViewHolder) v.getTag();
		// The image is loaded only when the item has a MinImage.
		if (getItem(position).MinImage != null) {
			mFinalBitmap.display(holder.Image1, getItem(position).MinImage.URL,
					AldaDorApplication.mLoadingBitmap);
		}

		return v;
	}

	private FinalBitmap mFinalBitmap;

	public class HomeHondlerGroupBuyItemViewHolder {
		public ImageView Image1;
		public ImageView Image2;
		public ImageView Image3;
	}
}
