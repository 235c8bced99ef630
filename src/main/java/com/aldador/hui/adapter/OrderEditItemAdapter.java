/*
 * Lists shop orders. Each row shows one BillOrder's shop name, state, count, paid amount and day
 * number, and nests one child view per BillOrder_Item inside BillOrder_ItemContent. getView reuses
 * rows, then grows or trims the nested children to match the current order before binding each
 * item by index. Click listeners are wired once per holder in onCreate and read the holder's
 * current BillOrder or BillOrder_Item when clicked, so rebinding redirects them. Delete and Over
 * hand the bill number to the hosting OrderEditActivity, Pay opens OrderPayManageActivity, and
 * tapping an item opens ProductInfoActivity.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.model.BillOrder;
import com.aldador.hui.model.BillOrder_Item;
import com.aldador.hui.model.Product;
import com.aldador.hui.order.OrderEditActivity;
import com.aldador.hui.order.OrderPayManageActivity;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的订单 item显示适配器
 * 
 */
public class OrderEditItemAdapter extends BaseAdapter
{
    public Activity mActivity;
    public boolean isLoad = false;
    public LayoutInflater mInflater;
    public FinalBitmap mFinalBitmap;
    /**
     * Filled by the host. It starts empty, so getCount is 0 before any data arrives; after
     * changing it, the list must be refreshed through notifyDataSetChanged.
     */
    public List<BillOrder> BillOrders = new ArrayList<BillOrder>();

    public int Index;

    public OrderEditItemAdapter(Activity pActivity)
    {
        mActivity = pActivity;
        mInflater = pActivity.getLayoutInflater();
        mFinalBitmap = FinalBitmap.create(pActivity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The order is read before the row is built because a new row pre-creates one child view
        // for each BillOrder_Item of this order.
        BillOrder mBillOrder = BillOrders.get(position);
        View v;
        OrderShopItemViewHolder holder;
        int i;
        if (convertView == null)
        {
            v = mInflater.inflate(R.layout.order_shop_list_item, parent, false);
            holder = new OrderShopItemViewHolder();
            holder.Content = v;
            holder.Name = (TextView) v.findViewById(R.id.Name);
            holder.State = (TextView) v.findViewById(R.id.State);
            holder.Count = (TextView) v.findViewById(R.id.Count);
            holder.RMB = (TextView) v.findViewById(R.id.RMB);
            holder.DayNo = (TextView) v.findViewById(R.id.DayNo);

            holder.BillOrder_ItemContent = (LinearLayout) v
                    .findViewById(R.id.BillOrder_Item_Content);

            holder.Delete = (Button) v.findViewById(R.id.Delete);
            holder.Pay = (Button) v.findViewById(R.id.Pay);
            holder.Over = (Button) v.findViewById(R.id.Over);

            holder.CheckPost = (Button) v.findViewById(R.id.CheckPost);
            holder.InMsg = (Button) v.findViewById(R.id.InMsg);
            // Listeners are attached once per inflated row and look up holder.BillOrder only when
            // clicked.
            holder.onCreate();
            // After this loop the child count equals the item count, so the trim and grow loops
            // below do nothing for a new row.
            for (i = 0; i < mBillOrder.BillOrder_Items.size(); i++)
            {
                OrderItemViewHolder mholder = new OrderItemViewHolder();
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
            v.setTag(holder);
        }
        else
        {
            v = convertView;
        }

        holder = (OrderShopItemViewHolder) v.getTag();
        // Setting the order on the holder points the reused row's Delete, Over and Pay listeners
        // at the order now shown.
        holder.BillOrder = mBillOrder;
        holder.Name.setText(mBillOrder.FriendShop.Name);
        holder.State.setText(mBillOrder.BillOrder_State.Name);
        holder.Count.setText(mBillOrder.Count + "");
        holder.RMB.setText(mBillOrder.RealBuyRMB + "");
        holder.DayNo.setText(mBillOrder.DayNo + "");
        // Every button is hidden first because a reused row keeps the visibility set for its
        // previous order. CheckPost and InMsg are never shown by this method.
        holder.Delete.setVisibility(View.GONE);
        holder.InMsg.setVisibility(View.GONE);
        holder.CheckPost.setVisibility(View.GONE);

        holder.Pay.setVisibility(View.GONE);
        holder.Over.setVisibility(View.GONE);

        // State 1 shows Delete, plus Pay only when IsOnlinePay is true. State 3 shows Over, and
        // any other state leaves every button hidden. For example, state 1 with IsOnlinePay false
        // shows Delete alone.
        switch (mBillOrder.BillOrder_StateID)
        {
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
        // Removes surplus children from the end. A reused row holding 3 item views for an order
        // with 1 item drops 2.
        while (holder.BillOrder_ItemContent.getChildCount() > mBillOrder.BillOrder_Items
                .size())
        {
            holder.BillOrder_ItemContent.removeViewAt(holder.BillOrder_ItemContent
                    .getChildCount() - 1);
        }
        // a recycled row may hold fewer item views than this order needs
        while (holder.BillOrder_ItemContent.getChildCount() < mBillOrder.BillOrder_Items
                .size())
        {
            OrderItemViewHolder mholder = new OrderItemViewHolder();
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
        // Child i is bound to item i, which holds because the loops above made the counts equal.
        for (i = 0; i < mBillOrder.BillOrder_Items.size(); i++)
        {
            BillOrder_Item mBillOrder_Item = mBillOrder.BillOrder_Items.get(i);
            OrderItemViewHolder mholder = (OrderItemViewHolder) holder.BillOrder_ItemContent
                    .getChildAt(i).getTag();
            mholder.BillOrder_Item = mBillOrder_Item;
            mholder.Name.setText(mBillOrder_Item.Name);
            mholder.Count.setText(mBillOrder_Item.Count + "");
            mholder.RMB.setText(mBillOrder_Item.BuyRMB + "");
            mholder.ProdChooseContent
                    .setVisibility(mBillOrder_Item.ProdChooses == null ? View.GONE
                            : View.VISIBLE);
            UiUtil.SetDataProdChooseViews(mActivity,
                    mholder.ProdChooseContent, mBillOrder_Item.ProdChooses);
            // Product and its MinImage are dereferenced without a check, so each item must carry
            // both.
            mFinalBitmap.display(mholder.Image,
                    mBillOrder_Item.Product.MinImage.URL,
                    AldaDorApplication.mLoadingBitmap);
        }
        return v;

    }

    public class OrderShopItemViewHolder
    {
        public BillOrder BillOrder;
        public View Content;
        public TextView Name;
        public TextView State;
        public TextView Count;
        public TextView RMB;
        public TextView DayNo;
        public LinearLayout BillOrder_ItemContent;

        public Button Pay;
        public Button Delete;
        public Button Over;
        public Button CheckPost;
        public Button InMsg;

        /**
         * Must run after the buttons are found, since it dereferences them. Each listener reads
         * BillOrder at click time rather than capturing it.
         */
        public void onCreate()
        {
            Delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The cast requires the hosting activity to be an OrderEditActivity. The bill
                    // number is set on it before ShowDeleteDiaog is called.
                    OrderEditActivity mOrderEditActivity = (OrderEditActivity) mActivity;
                    mOrderEditActivity.DeleteBillNo = BillOrder.BillNo;
                    mOrderEditActivity.ShowDeleteDiaog();
                }
            });
            Over.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Follows the same pattern as Delete, using OverBillNo and ShowOverDiaog.
                    OrderEditActivity mOrderEditActivity = (OrderEditActivity) mActivity;
                    mOrderEditActivity.OverBillNo = BillOrder.BillNo;
                    mOrderEditActivity.ShowOverDiaog();
                }
            });
            Pay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The single order is wrapped in a list so the BillOrders extra carries a JSON
                    // array. 4657 is the request code the activity gets back in onActivityResult.
                    List<BillOrder> BillOrders = new ArrayList<BillOrder>();
                    BillOrders.add(BillOrder);
                    Gson gson = GsonHelper.GetBaseGson();
                    Intent intent = new Intent(mActivity,
                            OrderPayManageActivity.class);
                    intent.putExtra("BillOrders", gson.toJson(BillOrders));
                    mActivity.startActivityForResult(intent, 4657);
                }
            });
        }
    }

    public class OrderItemViewHolder
    {
        public View Content;
        public TextView Name;
        public TextView Count;
        public TextView RMB;
        public LinearLayout ProdChooseContent;
        public ImageView Image;
        public BillOrder_Item BillOrder_Item;

        public void onCreate()
        {
            // The whole item view is the tap target. A fresh Product carrying only the item's
            // Product ID is serialized, so ProductInfoActivity receives the ID and nothing else.
            View.OnClickListener mOnClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mActivity,
                            ProductInfoActivity.class);
                    Product nProduct = new Product();
                    nProduct.ID = BillOrder_Item.Product.ID;
                    intent.putExtra("Product",
                            GsonHelper.GetBaseGson().toJson(nProduct));
                    mActivity.startActivity(intent);
                }
            };
            Content.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public int getCount()
    {
        return BillOrders.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Always returns null, so callers must read orders from BillOrders directly.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

}
