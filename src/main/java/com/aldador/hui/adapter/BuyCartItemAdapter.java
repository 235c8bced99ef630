/*
 * Groups a flat list of cart entries by friend shop and shows each shop as one list row, with that
 * shop's entries stacked inside the row. CreateData rebuilds the BcFriendShop and BcBuyCart
 * wrappers from BuyCarts, and these wrappers hold the check state that the row holders read and
 * write. The check boxes, the quantity buttons and the edit toggles call notifyDataSetChanged,
 * which first recomputes the total into the activity's HeJiRMB view. To delete entries,
 * setDelChecked sets the count of each checked entry to 0, and onLocaBuyCartsChangCheckDel then
 * removes every entry whose count is zero or less.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.FriendShopProductActivity;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.buycart.BuyCartManageActivity;
import com.aldador.hui.model.BuyCart;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.Product;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BuyCartItemAdapter extends BaseAdapter {

	public Activity mActivity = null;
	/**
	 * Total-price view owned by the hosting activity; UpDateHeJiRMB writes into it on every
	 * notifyDataSetChanged.
	 */
	public TextView HeJiRMB = null;
	public LayoutInflater mInflater;
	public FinalBitmap mFinalBitmap;

	/**
	 * Rebuilt by CreateData; each element is one adapter position.
	 */
	public List<BcFriendShop> BcFriendShops = new ArrayList<BcFriendShop>();// 购物车经过处理后按朋友店显示 的数据
	/**
	 * Edited in place: onLocaBuyCartsChangCheckDel removes zero-count entries from it, so the list
	 * passed to the constructor changes too.
	 */
	public List<BuyCart> BuyCarts;// 存储从网上加载获取的正常数据

	/**
	 * Visibility given to every entry's quantity editor in getView, switched by
	 * onBuyCartsChangStart and onBuyCartsChangEnd.
	 */
	public int EDIT_VISIBLE = View.GONE;
	/**
	 * Set to true by the plus and minus buttons, and reset to false when editing starts or ends.
	 */
	public boolean EDIT_ISCHANG = false;
	public boolean isLoad = false;

	public BuyCartItemAdapter(Activity mActivity, List<BuyCart> BuyCarts) {
		this.mActivity = mActivity;
		// The activity is cast to BuyCartManageActivity to reach its HeJiRMB view, so any other
		// activity type throws ClassCastException here.
		this.HeJiRMB = ((BuyCartManageActivity) mActivity).HeJiRMB;
		mInflater = mActivity.getLayoutInflater();
		mFinalBitmap = FinalBitmap.create(mActivity);

		this.BuyCarts = BuyCarts;
	}

	// 全选
	public void setCheckedAll(boolean flag) {
		// Sets the shop flags and the entry flags together, so each shop box stays in step with
		// its entries; the refresh also recomputes the total.
		for (BcFriendShop bcFriendShop : BcFriendShops) {
			bcFriendShop.isChecked = flag;
			for (BcBuyCart bcBuyCart : bcFriendShop.BcBuyCarts) {
				bcBuyCart.isChecked = flag;
			}
		}
		notifyDataSetChanged();
	}

	// 将要删除的BuyCarts的参数Count设置为0，因为已经确定要删除
	public void setDelChecked() {
		// Only marks the entries. Nothing leaves the lists and nothing is redrawn until
		// onLocaBuyCartsChangCheckDel runs.
		for (BcFriendShop bcFriendShop : BcFriendShops) {
			for (BcBuyCart bcBuyCart : bcFriendShop.BcBuyCarts) {
				if (bcBuyCart.isChecked) {
					bcBuyCart.BuyCart.Count = 0;
				}
			}
		}
	}

	// 修改总价
	public void UpDateHeJiRMB() {
		// Sums only checked entries. Mode 2 uses the group-buy price and adds nothing when
		// GroupBuy is null. Mode 3 with a discount multiplies by Dis, so RMB 10, Dis 0.8 and Count
		// 3 add 24.0. Any other case uses RMB times Count.
		double heji = 0;
		for (BcFriendShop bcFriendShop : BcFriendShops) {
			for (BcBuyCart bcBuyCart : bcFriendShop.BcBuyCarts) {
				if (bcBuyCart.isChecked) {
					switch (bcBuyCart.BuyCart.Product.ProductModeID) {
					case 2:
						if (bcBuyCart.BuyCart.Product.GroupBuy != null) {
							heji += bcBuyCart.BuyCart.Product.GroupBuy.RMB * bcBuyCart.BuyCart.Count;
						}
						break;
					case 3:
						if (bcBuyCart.BuyCart.Product.isDis()) {
							heji += bcBuyCart.BuyCart.Product.RMB * bcBuyCart.BuyCart.Product.Dis * bcBuyCart.BuyCart.Count;
							break;
						}
						// Without a running discount the plain price counts.
					default:
						heji += bcBuyCart.BuyCart.Product.RMB * bcBuyCart.BuyCart.Count;
						break;
					}
				}

			}
		}
		// Appending a double gives Java's default text with no rounding, so 24 shows as 24.0 and a
		// sum such as 0.1 times 3 shows as 0.30000000000000004.
		HeJiRMB.setText(new StringBuilder().append(heji).toString());
	}

	// 获得被选中要购买的购物车对象
	public List<BuyCart> getCheckedBuyCarts() {
		// Returns the underlying BuyCart objects themselves, in shop order and then entry order;
		// an empty list means nothing is checked.
		List<BuyCart> mBuyCarts = new ArrayList<BuyCart>();
		for (BcFriendShop bcFriendShop : BcFriendShops) {
			for (BcBuyCart bcBuyCart : bcFriendShop.BcBuyCarts) {
				if (bcBuyCart.isChecked) {
					mBuyCarts.add(bcBuyCart.BuyCart);
				}
			}
		}
		return mBuyCarts;
	}

	// 点击底栏中“编辑”按钮，开启购物车编辑功能
	public void onBuyCartsChangStart() {
		EDIT_VISIBLE = View.VISIBLE;
		// Entering edit mode only shows the quantity editors; the counts and check marks stay as
		// they are.
		EDIT_ISCHANG = false;
		notifyDataSetChanged();
	}

	// 点击底栏中“完成”按钮，结束购物车编辑功能
	public void onBuyCartsChangEnd() {
		EDIT_VISIBLE = View.GONE;
		EDIT_ISCHANG = false;
		notifyDataSetChanged();
	}

	// 在本地修改过购物车信息，刷新数据，判断要删除的信息(Count<=0)，并在界面上删除显示。
	public void onLocaBuyCartsChangCheckDel() {
		// Removals are collected first and applied after each loop, since removing from a list
		// during its for-each would throw ConcurrentModificationException.
		List<BcFriendShop> delBcFriendShops = new ArrayList<BcFriendShop>();
		for (BcFriendShop bcFriendShop : BcFriendShops) {
			List<BcBuyCart> delBcBuyCarts = new ArrayList<BcBuyCart>();
			List<BuyCart> delBuyCarts = new ArrayList<BuyCart>();

			for (BcBuyCart bcBuyCart : bcFriendShop.BcBuyCarts) {
				if (bcBuyCart.BuyCart.Count <= 0) {
					delBcBuyCarts.add(bcBuyCart);
					delBuyCarts.add(bcBuyCart.BuyCart);
				}
			}
			// Also removes the entries from the source list, so a later CreateData does not bring
			// them back.
			BuyCarts.removeAll(delBuyCarts);
			bcFriendShop.BcBuyCarts.removeAll(delBcBuyCarts);
			// 判断是否需要将整个店铺删除
			if (bcFriendShop.BcBuyCarts.size() <= 0) {
				delBcFriendShops.add(bcFriendShop);
			}
		}
		BcFriendShops.removeAll(delBcFriendShops);

		notifyDataSetChanged();

	}

	// 经网络获取或修改过本地数据后，按朋友店重新整理数据
	public void CreateData() {
		// Every wrapper is new, so all check marks reset to unchecked. The view is not refreshed
		// here, so callers need to call notifyDataSetChanged afterwards.
		BcFriendShops.clear();
		for (int i = 0; i < BuyCarts.size(); i++) {
			BuyCart mBuyCart = BuyCarts.get(i);
			// Shops keep the order in which they first appear. For example, shop IDs 5, 7, 5 give
			// two groups: shop 5 holds entries 0 and 2, and shop 7 holds entry 1.
			BcFriendShop mBcFriendShop = findShop(mBuyCart.FriendShop.ID);
			if (mBcFriendShop == null) {
				mBcFriendShop = new BcFriendShop();
				// Only ID and Name are copied into the group's own FriendShop.
				mBcFriendShop.FriendShop.ID = mBuyCart.FriendShop.ID;
				mBcFriendShop.FriendShop.Name = mBuyCart.FriendShop.Name;
				BcFriendShops.add(mBcFriendShop);
			}

			BcBuyCart mBcBuyCart = new BcBuyCart();
			mBcBuyCart.BuyCart = mBuyCart;
			mBcBuyCart.BcFriendShop = mBcFriendShop;
			mBcFriendShop.BcBuyCarts.add(mBcBuyCart);
		}
	}

	// 判断朋友店是否在要显示的List中，若存在，则返回该店铺，否则返回null.
	private BcFriendShop findShop(int id) {
		// Linear scan by ID; CreateData calls it once per entry.
		for (int i = 0; i < BcFriendShops.size(); i++) {
			FriendShop mFriendShop = BcFriendShops.get(i).FriendShop;
			if (mFriendShop.ID == id) {
				return BcFriendShops.get(i);
			}
		}
		return null;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		BcFriendShop mBcFriendShop = BcFriendShops.get(position);
		// A new row gets one child view per entry, and the loop below then reuses these children
		// instead of inflating them again.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.buycart_shop_list_item, parent, false);
			BuyCartShopItemViewHolder holder = new BuyCartShopItemViewHolder();

			holder.Content = view;
			holder.CheckBox = (CheckBox) view.findViewById(R.id.CheckBox);
			holder.Name = (TextView) view.findViewById(R.id.Name);
			holder.Count = (TextView) view.findViewById(R.id.Count);
			holder.BuyCartContent = (LinearLayout) view.findViewById(R.id.BuyCart_Content);

			holder.onCreate();

			for (int i = 0; i < mBcFriendShop.BcBuyCarts.size(); i++) {
				BuyCartItemViewHolder mholder = new BuyCartItemViewHolder();
				View mholderView = mInflater.inflate(R.layout.buycart_list_item, null, false);
				mholderView.setTag(mholder);
				holder.BuyCartContent.addView(mholderView);

				mholder.Content = mholderView;
				mholder.CheckBox = (CheckBox) mholderView.findViewById(R.id.CheckBox);
				mholder.Name = (TextView) mholderView.findViewById(R.id.Name);
				mholder.Count = (TextView) mholderView.findViewById(R.id.Count);
				mholder.RMB = (TextView) mholderView.findViewById(R.id.RMB);
				mholder.Image = (ImageView) mholderView.findViewById(R.id.Image);
				mholder.ProdChooseContent = (LinearLayout) mholderView.findViewById(R.id.ProdChoose_Content);
				mholder.EditCountContent = (LinearLayout) mholderView.findViewById(R.id.EditCount_Content);
				mholder.Count_Left_ib = (ImageButton) mholderView.findViewById(R.id.Count_Left_ib);
				mholder.Count_Right_ib = (ImageButton) mholderView.findViewById(R.id.Count_Right_ib);
				mholder.Count_et = (EditText) mholderView.findViewById(R.id.Count_et);

				mholder.onCreate();
			}

			view.setTag(holder);
		} else {
			view = convertView;
		}

		BuyCartShopItemViewHolder holder = (BuyCartShopItemViewHolder) view.getTag();
		int Count = 0;// 该朋友店中购物车的购买的产品总数量。
		holder.BcFriendShop = mBcFriendShop;
		holder.Name.setText(mBcFriendShop.FriendShop.Name);
		holder.CheckBox.setChecked(mBcFriendShop.isChecked);

		// A recycled row may still hold children from a shop with more entries. The extra children
		// are removed from the end, and any missing ones are inflated in the loop below.
		while (holder.BuyCartContent.getChildCount() > mBcFriendShop.BcBuyCarts.size()) {
			holder.BuyCartContent.removeViewAt(holder.BuyCartContent.getChildCount() - 1);
		}

		for (int i = 0; i < mBcFriendShop.BcBuyCarts.size(); i++) {
			BuyCartItemViewHolder mholder;
			BcBuyCart mBcBuyCart = mBcFriendShop.BcBuyCarts.get(i);
			BuyCart mBuyCart = mBcBuyCart.BuyCart;
			if (holder.BuyCartContent.getChildAt(i) != null) {
				// Each child view's tag holds its BuyCartItemViewHolder, set when that child was
				// inflated.
				mholder = (BuyCartItemViewHolder) holder.BuyCartContent.getChildAt(i).getTag();
			} else {
				mholder = new BuyCartItemViewHolder();
				View mholderView = mInflater.inflate(R.layout.buycart_list_item, null, false);
				mholderView.setTag(mholder);
				holder.BuyCartContent.addView(mholderView);

				mholder.Content = mholderView;
				mholder.CheckBox = (CheckBox) mholderView.findViewById(R.id.CheckBox);
				mholder.Count = (TextView) mholderView.findViewById(R.id.Count);
				mholder.Name = (TextView) mholderView.findViewById(R.id.Name);
				mholder.RMB = (TextView) mholderView.findViewById(R.id.RMB);
				mholder.Image = (ImageView) mholderView.findViewById(R.id.Image);
				mholder.ProdChooseContent = (LinearLayout) mholderView.findViewById(R.id.ProdChoose_Content);
				mholder.EditCountContent = (LinearLayout) mholderView.findViewById(R.id.EditCount_Content);
				mholder.Count_Left_ib = (ImageButton) mholderView.findViewById(R.id.Count_Left_ib);
				mholder.Count_Right_ib = (ImageButton) mholderView.findViewById(R.id.Count_Right_ib);
				mholder.Count_et = (EditText) mholderView.findViewById(R.id.Count_et);

				mholder.onCreate();
			}

			// Rebinding the holder here makes its listeners act on this entry after the row is
			// recycled.
			mholder.BcBuyCart = mBcBuyCart;
			mholder.CheckBox.setChecked(mBcBuyCart.isChecked);
			mholder.Count.setText(new StringBuilder().append(mBuyCart.Count).toString());
			// Sums the quantities across the shop for the header, not the number of entries; 2 of
			// one item and 3 of another show 5.
			Count += mBuyCart.Count;
			switch (mBuyCart.Product.ProductModeID) {
			case 2:
				if (mBuyCart.Product.GroupBuy != null) {
					mholder.Name.setText(mBuyCart.Product.GroupBuy.Name);
					mholder.RMB.setText(new StringBuilder().append(mBuyCart.Product.GroupBuy.RMB).toString());
				}
				break;
			case 3:
				if (mBuyCart.Product.isDis()) {
					mholder.Name.setText(new StringBuilder().append(mBuyCart.Product.DisPrefix).append(" ").append(mBuyCart.Product.Name));
					mholder.RMB.setText(new StringBuilder().append(mBuyCart.Product.RMB * mBuyCart.Product.Dis).toString());
					break;
				}
				// Without a running discount the plain name and price show.
			default:
				mholder.Name.setText(mBuyCart.Product.Name);
				mholder.RMB.setText(new StringBuilder().append(mBuyCart.Product.RMB).toString());// 这路是没有进行折扣的，若设置了折扣，则折扣后的结果是在这个值上*Product.Dis
				break;
			}

			// Option views show only when the entry has ProdChooses.
			mholder.ProdChooseContent.setVisibility(mBuyCart.ProdChooses == null ? View.GONE : View.VISIBLE);
			UiUtil.SetDataProdChooseViews(mActivity, mholder.ProdChooseContent, mBuyCart.ProdChooses);
			mholder.EditCountContent.setVisibility(EDIT_VISIBLE);

			mholder.Count_et.setText(new StringBuilder().append(mBuyCart.Count).toString());
			// A change of 0 keeps the count but sets both count texts and whether the minus button
			// is enabled.
			mholder.BuyCountChang(0);

			// Images load asynchronously, with the application's loading bitmap shown meanwhile.
			mFinalBitmap.display(mholder.Image, mBuyCart.Product.MinImage.URL, AldaDorApplication.mLoadingBitmap);
		}

		holder.Count.setText(new StringBuilder().append(Count).toString());
		return view;
	}

	@Override
	public int getCount() {
		return BcFriendShops.size();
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
	public void notifyDataSetChanged() {
		UpDateHeJiRMB();// 刷新总价
		super.notifyDataSetChanged();
	}

	/**
	 * Holder for a shop row; BcFriendShop is bound on each getView, and the listeners use it.
	 */
	public class BuyCartShopItemViewHolder {
		public View Content;
		public CheckBox CheckBox;
		public TextView Name;
		public TextView Count;
		public LinearLayout BuyCartContent;

		public BcFriendShop BcFriendShop;

		public void onCreate() {
			// Only the shop ID is put into the JSON extra; the other fields keep the defaults of a
			// new FriendShop.
			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 推到朋友店产品界面
					Intent intent = new Intent(mActivity, FriendShopProductActivity.class);
					FriendShop nFriendShop = new FriendShop();
					nFriendShop.ID = BcFriendShop.FriendShop.ID;
					intent.putExtra("FriendShop", GsonHelper.GetBaseGson().toJson(nFriendShop));
					mActivity.startActivity(intent);
				}
			};
			Name.setClickable(true);
			Name.setOnClickListener(mOnClickListener);
			CheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = ((CheckBox) v).isChecked();
					// BcFriendShop is set only in getView, so the null check ignores clicks on a
					// holder that is not bound yet.
					if (BcFriendShop != null) {
						BcFriendShop.isChecked = isChecked;
						// Checking or unchecking the shop carries the same state to all of its
						// entries.
						for (BcBuyCart bcBuyCart : BcFriendShop.BcBuyCarts) {
							bcBuyCart.isChecked = isChecked;
						}
						notifyDataSetChanged();
					}
				}
			});

		}

	}

	public class BuyCartItemViewHolder {
		public View Content;
		public CheckBox CheckBox;
		public TextView Name;
		public TextView Count;
		public TextView RMB;
		public ImageView Image;
		public LinearLayout ProdChooseContent;
		public LinearLayout EditCountContent;
		public ImageButton Count_Left_ib;
		public ImageButton Count_Right_ib;
		public EditText Count_et;

		public BcBuyCart BcBuyCart;

		/**
		 * Listeners read the BcBuyCart field at click time, so they follow whatever entry getView
		 * last bound.
		 */
		public void onCreate() {
			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 推到产品详情界面
					Intent intent = new Intent(mActivity, ProductInfoActivity.class);
					Product nProduct = new Product();
					// As with shops, only the product ID is sent to the detail screen.
					nProduct.ID = BcBuyCart.BuyCart.Product.ID;
					intent.putExtra("Product", GsonHelper.GetBaseGson().toJson(nProduct));
					mActivity.startActivity(intent);
				}
			};

			Name.setClickable(true);
			Name.setOnClickListener(mOnClickListener);
			Image.setClickable(true);
			Image.setOnClickListener(mOnClickListener);
			CheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = ((CheckBox) v).isChecked();
					if (BcBuyCart != null) {
						BcBuyCart.isChecked = isChecked;
						if (BcBuyCart.BcFriendShop != null) {
							// 查看店铺下是否全部全部的BuyCart都是被选中的。若都被选中，则将店铺的CheckBox设置为选中，否在，为未选中。
							BcBuyCart.BcFriendShop.isChecked = true;
							for (BcBuyCart bcBuyCart : BcBuyCart.BcFriendShop.BcBuyCarts) {
								if (!bcBuyCart.isChecked) {
									BcBuyCart.BcFriendShop.isChecked = false;
									break;
								}
							}
						}
						notifyDataSetChanged();
					}
				}
			});

			Count_Left_ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press changes the count by one and refreshes at once, so the total and
					// the shop header stay current.
					EDIT_ISCHANG = true;
					BuyCountChang(-1);
					notifyDataSetChanged();
				}
			});
			Count_Right_ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EDIT_ISCHANG = true;
					BuyCountChang(1);
					notifyDataSetChanged();
				}
			});

		}

		// 判断加减按钮是否可点击，修改本地购买数量 changnum为增加或减少的数量
		private void BuyCountChang(int changnum) {
			// Writes the new count straight into the BuyCart, so a count of 0 marks the entry for
			// removal by onLocaBuyCartsChangCheckDel. The minus button is disabled at 0; for
			// example, a count of 1 minus 1 gives 0 and a disabled minus button.
			int buycount = BcBuyCart.BuyCart.Count;
			buycount += changnum;
			Count_Left_ib.setEnabled(buycount > 0);
			Count_et.setText(new StringBuilder().append(buycount).toString());
			Count.setText(new StringBuilder().append(buycount).toString());
			BcBuyCart.BuyCart.Count = buycount;
		}
	}

	/**
	 * Pairs a cart entry with its selection state and its owning shop group.
	 */
	public class BcBuyCart {
		public BuyCart BuyCart;
		public BcFriendShop BcFriendShop;
		public boolean isChecked = false;
	}

	/**
	 * Group of entries for one shop; the check-box listeners keep its isChecked in step with its
	 * entries.
	 */
	public class BcFriendShop {
		public FriendShop FriendShop = new FriendShop();
		public boolean isChecked = false;
		public List<BcBuyCart> BcBuyCarts = new ArrayList<BcBuyCart>();
	}
}
