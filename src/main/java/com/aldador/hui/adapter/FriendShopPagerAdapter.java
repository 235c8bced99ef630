/*
 * Pages through a list of friend shops, six shops to a page. getCount rounds the shop count up to
 * whole pages. instantiateItem inflates one page layout and fills its six image slots from the
 * slice of the list that starts at position * 6. Slots past the end of the list are hidden, and
 * the page is added to the container. Each shown image carries its absolute list index as its tag,
 * so the shared onClick can find the shop and open the product screen with that shop serialized as
 * JSON.
 */
package com.aldador.hui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jokes.ext.PagerAdapter;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.FriendShopProductActivity;
import com.aldador.hui.model.FriendShop;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FriendShopPagerAdapter extends PagerAdapter implements
		View.OnClickListener {
	public BaseActivity mActivity;
	public boolean isLoad = false;
	public List<FriendShop> mFriendShops = null;

	public FriendShopPagerAdapter(BaseActivity ctx, List<FriendShop> friendShops) {
		mActivity = ctx;
		mInflater = mActivity.getLayoutInflater();
		mFriendShops = friendShops;
		// FinalBitmap loads each MinImage URL into its slot and shows the loading bitmap until the
		// image arrives.
		mFinalBitmap = FinalBitmap.create(ctx);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int page_size = 6;
		// This is the first list index on the page: position 2 gives 12, so the page covers shops
		// 12 to 17.
		int current_no = position * page_size;
		final FriendShopPageItemViewHolder mFriendShopPageItemViewHolder = new FriendShopPageItemViewHolder();
		LinearLayout layout = (LinearLayout) mInflater.inflate(
				R.layout.friend_shop_list_item_2, null);
		mFriendShopPageItemViewHolder.mLinearLayout = layout;
		for (int i = 0; i < page_size; i++) {
			mFriendShopPageItemViewHolder.Images[i] = (ImageView) layout
					.findViewById(imageView_id[i]);
			FriendShop mFriendShop = null;
			// A slot past the end of the list gets no shop. With 14 shops, page 2 shows shops 12
			// and 13 and hides slots 2 to 5.
			if (current_no + i >= mFriendShops.size())
				mFriendShop = null;
			else
				mFriendShop = mFriendShops.get(current_no + i);
			if (mFriendShop != null) {
				// onClick reads this index back to look up the shop, so it has to match
				// mFriendShops at click time.
				mFriendShopPageItemViewHolder.Images[i].setTag(current_no + i);
				mFriendShopPageItemViewHolder.Images[i]
						.setOnClickListener(this);
				if (mFriendShop.MinImage != null) {
					mFinalBitmap.display(
							mFriendShopPageItemViewHolder.Images[i],
							mFriendShop.MinImage.URL,
							AldaDorApplication.mLoadingBitmap);
				}
				mFriendShopPageItemViewHolder.Images[i].setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the slot's space, so a partly filled last page keeps the same
				// grid shape. Hidden slots get no click listener.
				mFriendShopPageItemViewHolder.Images[i].setVisibility(View.INVISIBLE);
			}
		}
		container.addView(layout, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		return layout;
	}

	
	@Override
	public int getCount() {
		int page_size = 6;
		// This is a ceiling division: 14 shops give 2 + 1 = 3 pages, 12 give exactly 2, and an
		// empty list gives 0.
		int count = mFriendShops.size() / page_size
				+ (mFriendShops.size() % page_size == 0 ? 0 : 1);
		if (mFriendShops.size() > 0 && count == 0) {
			count = 1;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is identified by its root layout, the object that instantiateItem returns.
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private FinalBitmap mFinalBitmap;
	public LayoutInflater mInflater;
	/**
	 * Ids of the six image slots in the page layout, indexed by slot number; its length must equal
	 * page_size.
	 */
	private int imageView_id[] = { R.id.imageView0, R.id.imageView1,
			R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5 };
	private int textView_id[] = { R.id.textView0, R.id.textView1,
			R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };

	public class FriendShopPageItemViewHolder {
		public LinearLayout mLinearLayout;
		public ImageView Images[] = new ImageView[6];
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent(mActivity, FriendShopProductActivity.class);
		// The shop travels as a JSON string under the "FriendShop" extra, written with the
		// activity's Gson. Request code 5 marks the reply in the calling activity's
		// onActivityResult.
		mIntent.putExtra("FriendShop",mActivity.gson.toJson(
				mFriendShops.get((Integer) v.getTag())));
		mActivity.startActivityForResult(mIntent, 5);
	}

	// 返回 -2，使刷新时所有页面重新创建
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
