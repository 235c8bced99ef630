/*
 * Binds a list of orders to rows that each show the shop, state and totals, plus one nested
 * sub-row per ordered item, with check boxes and action buttons for a manage screen. getView
 * recycles the outer row through OrderShopItemViewHolder and grows or trims the nested item rows
 * to the order's item count, reusing each child's OrderItemViewHolder tag. Listeners are installed
 * once per holder and read the holder's current BillOrder when clicked, so every bind must keep
 * that field current. The host activity must be an OrderManageActivity, since rows and listeners
 * cast mActivity to it, and each order's check state lives in its isChecked flag.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.BillOrder;
import com.aldador.hui.model.BillOrder_Item;
import com.aldador.hui.order.OrderEditActivity;
import com.aldador.hui.order.OrderManageActivity;
import com.aldador.hui.order.OrderPayManageActivity;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Activity mActivity = null;
	public boolean isLoad = false;
	/**
	 * Last value passed to CheckAll; individual check box clicks leave it unchanged.
	 */
	public boolean isCheckAll = false;
	/**
	 * Number of checked orders, set by CheckAll and by each check box click from the count shown
	 * on the activity.
	 */
	public int CheckedCount = 0;
	private FinalBitmap mFinalBitmap;

	/**
	 * Backing list read by getCount and getView; a row position indexes it directly.
	 */
	public List<BillOrder> BillOrders = new ArrayList<BillOrder>();
	public int pageNumber = 1;
	public int pageSize = 10;

	public OrderItemAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		mInflater = mActivity.getLayoutInflater();
		mFinalBitmap = FinalBitmap.create(mActivity);
	}

	/**
	 * Marks every loaded order checked or unchecked, redraws the list and returns the new checked
	 * count: with 7 orders, checking gives 7 and unchecking gives 0. The activity's count text is
	 * not touched here.
	 */
	public int CheckAll(boolean isChecked) {
		isCheckAll = isChecked;
		for (BillOrder mBillOrder : BillOrders) {
			mBillOrder.isChecked = isChecked;
		}
		notifyDataSetChanged();
		if (isChecked) {
			CheckedCount = BillOrders.size();
			return BillOrders.size();
		} else {
			CheckedCount = 0;
			return 0;
		}

	}

	/**
	 * Collects the orders whose isChecked flag is set, in list order, and returns an empty list
	 * when none are.
	 */
	public List<BillOrder> getCheckedBillOrders() {
		List<BillOrder> mBillOrders = new ArrayList<BillOrder>();
		for (BillOrder mBillOrder : BillOrders) {
			if (mBillOrder.isChecked) {
				mBillOrders.add(mBillOrder);
			}
		}
		return mBillOrders;
	}

	public int Index;

	/**
	 * Inflation and nested-row building happen only for a null convertView. Every call then
	 * rebinds all texts, buttons and item rows, because a recycled row still shows the previous
	 * order.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillOrder mBillOrder = BillOrders.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_shop_list_item,
					parent, false);
			OrderShopItemViewHolder holder = new OrderShopItemViewHolder();
			holder.Content = convertView;
			holder.Name = (TextView) convertView.findViewById(R.id.Name);
			holder.CheckBox = (CheckBox) convertView
					.findViewById(R.id.CheckBox);
			// Manager mode is read only when a row is inflated, so it sets this row's check box
			// and manager bar visibility from then on.
			holder.CheckBox.setVisibility(((OrderManageActivity) mActivity).ManagerMode ? View.VISIBLE
					: View.GONE);
			holder.ManagerContent = (LinearLayout) convertView
					.findViewById(R.id.ManagerContent);
			holder.ManagerContent
					.setVisibility(((OrderManageActivity) mActivity).ManagerMode ? View.VISIBLE
							: View.GONE);
			holder.Location = (TextView) convertView.findViewById(R.id.Location);
			holder.State = (TextView) convertView.findViewById(R.id.State);
			holder.Count = (TextView) convertView.findViewById(R.id.Count);
			holder.RMB = (TextView) convertView.findViewById(R.id.RMB);
			holder.DayNo = (TextView) convertView.findViewById(R.id.DayNo);
			holder.BillOrder_ItemContent = (LinearLayout) convertView
					.findViewById(R.id.BillOrder_Item_Content);
			holder.Pay = (Button) convertView.findViewById(R.id.Pay);
			holder.Delete = (Button) convertView.findViewById(R.id.Delete);
			holder.Over = (Button) convertView.findViewById(R.id.Over);
			holder.CheckPost = (Button) convertView
					.findViewById(R.id.CheckPost);
			holder.InMsg = (Button) convertView.findViewById(R.id.InMsg);
			holder.onCreate();

			// Pre-builds one item row for each item of the order first bound to this view; the
			// rebinding loop below finds these rows by child index instead of creating them again.
			for (int i = 0; i < mBillOrder.BillOrder_Items.size(); i++) {
				OrderItemViewHolder mholder = new OrderItemViewHolder();
				mholder.mOrderShopItemViewHolder = holder;
				View mholderView = mInflater.inflate(R.layout.order_list_item,
						null, false);
				mholderView.setTag(mholder);
				holder.BillOrder_ItemContent.addView(mholderView);

				mholder.Content = mholderView;
				mholder.Name = (TextView) mholderView.findViewById(R.id.Name);
				mholder.Count = (TextView) mholderView.findViewById(R.id.Count);
				mholder.RMB = (TextView) mholderView.findViewById(R.id.RMB);
				mholder.Image = (ImageView) mholderView.findViewById(R.id.Image);
				mholder.ProdChooseContent = (LinearLayout) mholderView
						.findViewById(R.id.ProdChoose_Content);
				mholder.onCreate();
			}

			convertView.setTag(holder);
		}
		OrderShopItemViewHolder holder = (OrderShopItemViewHolder) convertView
				.getTag();
		// Listeners from onCreate read this field when clicked, so it must be reassigned on every
		// bind or clicks would act on the earlier order.
		holder.BillOrder = mBillOrder;

		holder.Name.setText(mBillOrder.FriendShop.Name);
		holder.State.setText(mBillOrder.BillOrder_State.Name);
		holder.Count.setText(mBillOrder.Count + "");
		holder.RMB.setText(mBillOrder.RealBuyRMB + "");
		holder.CheckBox.setChecked(mBillOrder.isChecked);
		holder.Location.setText(mBillOrder.Loca_Info);
		holder.DayNo.setText(mBillOrder.DayNo + "");

		// All action buttons are hidden first so a recycled row does not keep buttons from another
		// state; the switch then reveals only the buttons for this state.
		holder.Delete.setVisibility(View.GONE);
		holder.InMsg.setVisibility(View.GONE);
		holder.CheckPost.setVisibility(View.GONE);
		holder.Pay.setVisibility(View.GONE);
		holder.Over.setVisibility(View.GONE);
		switch (mBillOrder.BillOrder_StateID) {
		// State 1 offers Delete, plus Pay only for online-payment orders; state 3 offers Over;
		// other states show no action buttons.
		case 1:
			holder.Pay.setVisibility(mBillOrder.IsOnlinePay ? View.VISIBLE
					: View.GONE);
			holder.Delete.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.Over.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Drop surplus item rows left over from a recycled view
		while (holder.BillOrder_ItemContent.getChildCount() > mBillOrder.BillOrder_Items
				.size()) {
			holder.BillOrder_ItemContent
					.removeViewAt(holder.BillOrder_ItemContent.getChildCount() - 1);
		}

		for (int i = 0; i < mBillOrder.BillOrder_Items.size(); i++) {
			BillOrder_Item mBillOrder_Item = mBillOrder.BillOrder_Items.get(i);
			OrderItemViewHolder mholder;
			// Reuses the existing child at this index when there is one, else inflates a new item
			// row the same way as on first inflation, so a row recycled from a shorter order grows
			// to fit.
			if (holder.BillOrder_ItemContent.getChildAt(i) != null) {
				mholder = (OrderItemViewHolder) holder.BillOrder_ItemContent
						.getChildAt(i).getTag();
			} else {
				mholder = new OrderItemViewHolder();
				mholder.mOrderShopItemViewHolder = holder;
				View mholderView = mInflater.inflate(R.layout.order_list_item,
						null, false);
				mholderView.setTag(mholder);
				holder.BillOrder_ItemContent.addView(mholderView);

				mholder.Content = mholderView;
				mholder.Name = (TextView) mholderView.findViewById(R.id.Name);
				mholder.Count = (TextView) mholderView.findViewById(R.id.Count);
				mholder.RMB = (TextView) mholderView.findViewById(R.id.RMB);
				mholder.Image = (ImageView) mholderView.findViewById(R.id.Image);
				mholder.ProdChooseContent = (LinearLayout) mholderView
						.findViewById(R.id.ProdChoose_Content);
				mholder.onCreate();
			}

			mholder.BillOrder_Item = mBillOrder_Item;
			mholder.Name.setText(mBillOrder_Item.Name);
			mholder.Count.setText(mBillOrder_Item.Count + "");
			mholder.RMB.setText(mBillOrder_Item.BuyRMB + "");
			// The options block is hidden when the item has no ProdChooses list, then filled by
			// UiUtil from that list.
			mholder.ProdChooseContent
					.setVisibility(mBillOrder_Item.ProdChooses == null ? View.GONE
							: View.VISIBLE);
			UiUtil.SetDataProdChooseViews(mActivity,
					mholder.ProdChooseContent, mBillOrder_Item.ProdChooses);

			// FinalBitmap loads the thumbnail into the image view and shows the shared loading
			// bitmap until it arrives.
			mFinalBitmap.display(mholder.Image,
					mBillOrder_Item.Product.MinImage.URL,
					AldaDorApplication.mLoadingBitmap);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return BillOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class OrderShopItemViewHolder {
		public TextView Name;
		public CheckBox CheckBox;
		public LinearLayout ManagerContent;
		public TextView Location;
		public TextView DayNo;
		public TextView State;
		public TextView Count;
		public TextView RMB;
		public LinearLayout BillOrder_ItemContent;
		public Button Pay;
		public Button Delete;
		public Button Over;
		public Button CheckPost;
		public Button InMsg;
		public View Content;
		public BillOrder BillOrder;

		/**
		 * Must run after all view fields are assigned, since it attaches listeners to CheckBox,
		 * Delete, Pay and Over.
		 */
		public void onCreate() {
			CheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count is taken from the activity's Count text rather than from
					// CheckedCount, so that text must hold an integer. With "3" shown, checking
					// makes it 4 and unchecking makes it 2.
					boolean isChecked = ((CheckBox) v).isChecked();
					BillOrder.isChecked = isChecked;
					TextView Count = ((OrderManageActivity) mActivity).Count;
					int count = Integer.parseInt(Count.getText().toString());
					Count.setText((isChecked ? count + 1 : count - 1) + "");
					CheckedCount = isChecked ? count + 1 : count - 1;
				}
			});
			Delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hands the order number and the adapter-wide Index to the activity, which
					// then shows its own confirm dialog.
					OrderManageActivity mOrderManageActivity = (OrderManageActivity) mActivity;
					mOrderManageActivity.DeleteBillNo = BillOrder.BillNo;
					mOrderManageActivity.DeleteIndex = Index;
					mOrderManageActivity.ShowDeleteDiaog();
				}
			});

			Pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pay takes a list even for one order, so the order is wrapped and sent as
					// JSON under "BillOrders"; the result comes back with request code 4657.
					List<BillOrder> BillOrders = new ArrayList<BillOrder>();
					BillOrders.add(BillOrder);

					Gson gson = GsonHelper.GetBaseGson();

					Intent intent = new Intent(mActivity,
							OrderPayManageActivity.class);
					intent.putExtra("BillOrders", gson.toJson(BillOrders));
					mActivity.startActivityForResult(intent, 4657);
				}
			});

			Over.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderManageActivity mOrderManageActivity = (OrderManageActivity) mActivity;
					// Same hand-off as Delete, through the activity's Over fields and dialog.
					mOrderManageActivity.OverBillNo = BillOrder.BillNo;
					mOrderManageActivity.OverIndex = Index;
					mOrderManageActivity.ShowOverDiaog();
				}
			});
		}
	}

	/**
	 * Holds one nested item row; a click on it opens the whole parent order, not just the item.
	 */
	public class OrderItemViewHolder {
		public View Content;
		public TextView Name;
		public TextView Count;
		public TextView RMB;
		public ImageView Image;
		public LinearLayout ProdChooseContent;
		public BillOrder_Item BillOrder_Item;
		public OrderShopItemViewHolder mOrderShopItemViewHolder;

		public void onCreate() {
			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the parent holder's BillOrder at click time, so it follows rebinding,
					// and sends it as JSON under "BillOrder" with request code 0.
					Intent intent = new Intent(mActivity,
							OrderEditActivity.class);
					intent.putExtra(
							"BillOrder",
							GsonHelper.GetBaseGson().toJson(
									mOrderShopItemViewHolder.BillOrder));
					mActivity.startActivityForResult(intent, 0);

				}
			};
			Content.setOnClickListener(mOnClickListener);
		}
	}
}
