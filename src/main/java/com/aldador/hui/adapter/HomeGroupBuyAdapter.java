/*
 * Feeds a home grid of group-buy cells from a public list that starts empty and is filled by the
 * caller. Each cell shows the name and the group price with a ￥ sign. When the item links a
 * product, the cell also shows that product's price struck through and uses the product's image.
 * Cells are inflated once and reused through a holder in the view tag.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.GroupBuy;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeGroupBuyAdapter extends BaseAdapter {

	public Activity mActivity;
	public boolean isLoad = false;
	/**
	 * getCount is 0 until the caller adds items; changes show only after notifyDataSetChanged.
	 */
	public List<GroupBuy> mGroupBuys = new ArrayList<GroupBuy>();

	public HomeGroupBuyAdapter(Activity ctx) {
		mActivity = ctx;
		mFinalBitmap = FinalBitmap.create(ctx);
		mInflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mGroupBuys.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the cell the grid's
			// layout params, and the cell is returned rather than added.
			convertView = mInflater.inflate(R.layout.home_prod_grid_item,
					parent, false);
			HomeGroupBuyItemViewHolder mHomeGroupBuyItemViewHolder = new HomeGroupBuyItemViewHolder();
			mHomeGroupBuyItemViewHolder.Name = (TextView) convertView
					.findViewById(R.id.Name);
			mHomeGroupBuyItemViewHolder.GroupBuyPrice = (TextView) convertView
					.findViewById(R.id.GroupBuyPrice);
			mHomeGroupBuyItemViewHolder.Price = (TextView) convertView
					.findViewById(R.id.Price);
			mHomeGroupBuyItemViewHolder.Image = (ImageView) convertView
					.findViewById(R.id.Image);
			convertView.setTag(mHomeGroupBuyItemViewHolder);
		}
		final HomeGroupBuyItemViewHolder mHomeGroupBuyItemViewHolder = (HomeGroupBuyItemViewHolder) convertView
				.getTag();
		GroupBuy mGroupBuy = mGroupBuys.get(position);
		// Null entries in the list are allowed and skip all binding.
		if (mGroupBuy != null) {
			if (mGroupBuy.Name != null) {
				mHomeGroupBuyItemViewHolder.Name.setText(mGroupBuy.Name);
			} else {
				mHomeGroupBuyItemViewHolder.Name.setText("");
			}
			// RMB is concatenated as a number, so 9.9 shows as "￥9.9" and a whole 10.0 shows as
			// "￥10.0".
			mHomeGroupBuyItemViewHolder.GroupBuyPrice.setText("￥"
					+ mGroupBuy.RMB);

			if (mGroupBuy.MinImage != null) {
				mFinalBitmap.display(mHomeGroupBuyItemViewHolder.Image,
						mGroupBuy.MinImage.URL,
						AldaDorApplication.mLoadingBitmap);
			}

			// Both loads target the same view, so a linked product's MinImage replaces the item's
			// own image. Product.MinImage must be non-null here.
			if (mGroupBuy.Product != null) {
				mFinalBitmap.display(mHomeGroupBuyItemViewHolder.Image,
						mGroupBuy.Product.MinImage.URL,
						AldaDorApplication.mLoadingBitmap);
				mHomeGroupBuyItemViewHolder.Price.setText("￥"
						+ mGroupBuy.Product.RMB);
				// setFlags replaces the paint's flags rather than adding to them, leaving only
				// strike-through and anti-aliasing.
				mHomeGroupBuyItemViewHolder.Price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				mHomeGroupBuyItemViewHolder.Price.setText("");
			}
		}

		return convertView;
	}

	private FinalBitmap mFinalBitmap;
	public LayoutInflater mInflater;

	public class HomeGroupBuyItemViewHolder {
		public TextView Name;
		public ImageView Image;
		public TextView GroupBuyPrice;
		public TextView Price;
	}

}
