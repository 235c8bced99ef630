/*
 * Binds the order-confirmation list of an OrderCheckActivity, with one row per FriendShop showing
 * its cart items, payment and delivery choices, and two voucher lists: the shop's own vouchers and
 * vouchers usable across all shops. getView builds each row's nested item and voucher rows once,
 * reuses them by index on later binds, and recomputes the shop's HeJi from item prices, the
 * voucher deduction kou and the delivery fee. Voucher checkboxes and +/- buttons go through
 * SelectVoucher, which checks the new count against stock, other shops' use and the shop's count
 * and amount caps before setting FriendShop.kou. Each of those listeners then calls
 * notifyDataSetChanged so getView recomputes the totals. upDateHeJiRMB sums the HeJi of every shop
 * into the activity's total view, and all holders write into the same shared FriendShop, BuyCart
 * and Voucher objects.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.FriendShopProductActivity;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.model.BuyCart;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.OrderCheck;
import com.aldador.hui.model.Product;
import com.aldador.hui.model.Voucher;
import com.aldador.hui.order.OrderCheckActivity;
import com.aldador.hui.util.GsonHelper;
import com.aldador.hui.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderCheckItemAdapter extends BaseAdapter {

    public Activity mActivity;

    public LayoutInflater mInflater;

    public FinalBitmap mFinalBitmap;

    /**
     * View owned by the activity that shows the sum of every shop's HeJi; only upDateHeJiRMB
     * writes it.
     */
    public TextView HeJiRMB;

    /**
     * Checkbox owned by the activity; while it is unchecked, getView hides the voucher sections
     * and leaves the shop's kou out of HeJi.
     */
    public CheckBox UseVoucher;

    public OrderCheck OrderCheck;

    /**
     * One entry per row, indexed directly by position in getView; each shop's HeJi, kou and
     * voucher counts are written back into these objects.
     */
    public List<FriendShop> FriendShops = new ArrayList<FriendShop>();

    /**
     * The activity must be an OrderCheckActivity, or the cast throws ClassCastException. Its
     * HeJiRMB and UseVoucher are read only once, here, so they must be assigned before the adapter
     * is built.
     */
    public OrderCheckItemAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        HeJiRMB = ((OrderCheckActivity) mActivity).HeJiRMB;
        UseVoucher = ((OrderCheckActivity) mActivity).UseVoucher;
        mInflater = mActivity.getLayoutInflater();
        mFinalBitmap = FinalBitmap.create(mActivity);
    }

    /**
     * Also refreshes the total right away, but from the HeJi values left by earlier binds; getView
     * refreshes it again after recomputing each row it binds.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        upDateHeJiRMB();
    }

    /**
     * Sums HeJi over all shops, including shops not on screen, whose HeJi stays as last computed.
     * Example: shops at 30.0 and 12.5 give 42.5.
     */
    private void upDateHeJiRMB() {
        double heji = 0;
        for (int i = 0; i < FriendShops.size(); i++) {
            heji += FriendShops.get(i).HeJi;
        }
        HeJiRMB.setText(heji + "");
    }

    @Override
    public int getCount() {
        return FriendShops.size();
    }

    /**
     * Rows are read from FriendShops by position, so these two methods expose no items or IDs.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Visibility given to every cart item's quantity editor on each bind; change it and call
     * notifyDataSetChanged to show or hide the editors.
     */
    public int EDIT_VISIBLE = View.GONE;

    /**
     * Set to true whenever an item's +/- button is pressed; nothing in this class resets it.
     */
    public boolean EDIT_ISCHANG = false;

    public boolean isLoad = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendShop mFriendShop = FriendShops.get(position);
        BuyCartShopItemViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.ordercheck_shop_list_item, parent, false);
            // First inflation only: the holder and its listeners are built once per row view and
            // kept in the view's tag.
            holder = new BuyCartShopItemViewHolder();
            // Must be set before onCreate, which reads this shop to choose the default payment
            // button.
            holder.FriendShop = mFriendShop;
            holder.Content = convertView;
            holder.Name = (TextView) convertView.findViewById(R.id.Name);
            holder.Count = (TextView) convertView.findViewById(R.id.Count);
            holder.MaxVoucherRMB = (TextView) convertView
                    .findViewById(R.id.MaxVoucherRMB);
            holder.RepeatVoucherCount = (TextView) convertView
                    .findViewById(R.id.RepeatVoucherCount);
            holder.HeJi = (TextView) convertView.findViewById(R.id.HeJi);
            holder.BuyCartContent = (LinearLayout) convertView
                    .findViewById(R.id.BuyCart_Content);
            holder.Shop_Voucher_Content = (LinearLayout) convertView
                    .findViewById(R.id.Shop_Voucher_Content);
            holder.Voucher_Content = (LinearLayout) convertView
                    .findViewById(R.id.Voucher_Content);
            holder.All_Shop_Voucher_Content = (LinearLayout) convertView
                    .findViewById(R.id.All_Shop_Voucher_Content);
            holder.All_Voucher_Content = (LinearLayout) convertView
                    .findViewById(R.id.All_Voucher_Content);
            holder.HeJi_Voucher_Content = (LinearLayout) convertView
                    .findViewById(R.id.HeJi_Voucher_Content);

            holder.OnlinePay = (RadioButton) convertView
                    .findViewById(R.id.OnlinePay);
            holder.OutlinePay = (RadioButton) convertView
                    .findViewById(R.id.OutlinePay);

            holder.PostService = (CheckBox) convertView
                    .findViewById(R.id.PostService);

            // Registers the row listeners and checks the default payment button; through those
            // listeners this sets IsOnlinePay or IsOutlinePay on the shop.
            holder.onCreate();

            // A null list is replaced with an empty one so the later loops over Vouchers and
            // AllVouchers can run. This happens only when the row is first inflated, and the
            // UseVoucher check further down overrides the visibility set here.
            if (mFriendShop.Vouchers != null) {
                holder.Shop_Voucher_Content.setVisibility(View.VISIBLE);
            } else {
                holder.Shop_Voucher_Content.setVisibility(View.GONE);
                mFriendShop.Vouchers = new ArrayList<Voucher>();
            }
            // Building these rows resets each of this shop's voucher counts to 0.
            for (int i = 0; i < mFriendShop.Vouchers.size(); i++) {
                addVoucherRow(holder.Voucher_Content, holder.HeJi,
                        mFriendShop.Vouchers.get(i), mFriendShop);
            }

            if (mFriendShop.AllVouchers != null) {
                holder.All_Shop_Voucher_Content.setVisibility(View.VISIBLE);
            } else {
                holder.All_Shop_Voucher_Content.setVisibility(View.GONE);
                mFriendShop.AllVouchers = new ArrayList<Voucher>();
            }
            for (int i = 0; i < mFriendShop.AllVouchers.size(); i++) {
                addVoucherRow(holder.All_Voucher_Content, holder.HeJi,
                        mFriendShop.AllVouchers.get(i), mFriendShop);
            }

            convertView.setTag(holder);
        }
        // New and recycled rows alike take their holder from the tag.
        holder = (BuyCartShopItemViewHolder) convertView.getTag();
        // Per-bind accumulators for item quantity, item total and voucher deduction; kou stays 0
        // unless UseVoucher is checked.
        int Count = 0;
        double HeJi = 0;
        double kou = 0;
        // The holder must be rebound before the radio buttons' setChecked calls below, because
        // those calls fire listeners that write into holder.FriendShop.
        holder.FriendShop = mFriendShop;
        holder.Name.setText(mFriendShop.Name);

        holder.OnlinePay.setEnabled(mFriendShop.CanOnlinePay);
        holder.OutlinePay.setEnabled(mFriendShop.CanOutlinePay);
        holder.OnlinePay.setChecked(mFriendShop.IsOnlinePay);
        holder.OutlinePay.setChecked(mFriendShop.IsOutlinePay);

        // Delivery is offered only when the shop charges a fee. Its checkbox uses a click
        // listener, so the setChecked call here does not start another redraw.
        holder.PostService
                .setVisibility(mFriendShop.PostServiceRMB > 0 ? View.VISIBLE
                        : View.GONE);
        holder.PostService.setText("使用(送到你门口)配送服务：￥"
                + mFriendShop.PostServiceRMB);
        holder.PostService.setChecked(mFriendShop.IsPostService);

        // On every bind, surplus children are removed, missing ones are created (all of them on a
        // new row), and the rest are reused by index through the holder kept in each child's tag.
        while (holder.BuyCartContent.getChildCount() > mFriendShop.BuyCarts
                .size()) {
            holder.BuyCartContent.removeViewAt(holder.BuyCartContent
                    .getChildCount() - 1);
        }
        for (int i = 0; i < mFriendShop.BuyCarts.size(); i++) {
            BuyCart mBuyCart = mFriendShop.BuyCarts.get(i);
            if (holder.BuyCartContent.getChildAt(i) == null) {
                BuyCartItemViewHolder nholder = new BuyCartItemViewHolder();
                // Inflated with no parent and then added to BuyCartContent; the holder is kept in
                // the tag so later binds find it by child index.
                View mholderView = mInflater.inflate(
                        R.layout.ordercheck_list_item, null, false);
                mholderView.setTag(nholder);
                holder.BuyCartContent.addView(mholderView);
                nholder.Content = mholderView;
                nholder.Name = (TextView) mholderView.findViewById(R.id.Name);
                nholder.Count = (TextView) mholderView.findViewById(R.id.Count);
                nholder.RMB = (TextView) mholderView.findViewById(R.id.RMB);
                nholder.Image = (ImageView) mholderView.findViewById(R.id.Image);
                nholder.ProdChooseContent = (LinearLayout) mholderView
                        .findViewById(R.id.ProdChoose_Content);
                nholder.EditCountContent = (LinearLayout) mholderView
                        .findViewById(R.id.EditCount_Content);
                nholder.Count_Left_ib = (ImageButton) mholderView
                        .findViewById(R.id.Count_Left_ib);
                nholder.Count_Right_ib = (ImageButton) mholderView
                        .findViewById(R.id.Count_Right_ib);
                nholder.Count_et = (EditText) mholderView
                        .findViewById(R.id.Count_et);
                nholder.onCreate();
            }
            BuyCartItemViewHolder mholder = (BuyCartItemViewHolder) holder.BuyCartContent
                    .getChildAt(i).getTag();
            // Rebinding BuyCart keeps the Name, Image and +/- listeners acting on the cart now
            // shown.
            mholder.BuyCart = mBuyCart;
            mholder.Count.setText(mBuyCart.Count + "");
            // Count is the sum of cart quantities; for example, carts of 2 and 3 give 5.
            Count += mBuyCart.Count;
            // Mode 2 prices from GroupBuy and mode 3 uses RMB * Dis while its discount runs; other
            // modes, and mode 3 without a running discount, use plain RMB. In mode 2 the item adds
            // nothing to the total when GroupBuy is null. Example: RMB 20, Dis 0.8, Count 2 adds 32.
            switch (mBuyCart.Product.ProductModeID) {
            case 2:
                if (mBuyCart.Product.GroupBuy != null) {
                    mholder.Name.setText(mBuyCart.Product.GroupBuy.Name);
                    mholder.RMB.setText(mBuyCart.Product.GroupBuy.RMB + "");
                    HeJi += mBuyCart.Product.GroupBuy.RMB * mBuyCart.Count;
                }
                break;
            case 3:
                if (mBuyCart.Product.isDis()) {
                    mholder.Name.setText(mBuyCart.Product.DisPrefix + " "
                            + mBuyCart.Product.Name);
                    mholder.RMB.setText(mBuyCart.Product.RMB
                            * mBuyCart.Product.Dis + "");
                    HeJi += mBuyCart.Product.RMB * mBuyCart.Product.Dis
                            * mBuyCart.Count;
                    break;
                }
                // Without a running discount, on to the plain name and price.
            default:
                mholder.Name.setText(mBuyCart.Product.Name);
                mholder.RMB.setText(mBuyCart.Product.RMB + "");
                HeJi += mBuyCart.Product.RMB * mBuyCart.Count;
                break;
            }
            mholder.ProdChooseContent
                    .setVisibility(mBuyCart.ProdChooses == null ? View.GONE
                            : View.VISIBLE);

            UiUtil.SetDataProdChooseViews(mActivity,
                    mholder.ProdChooseContent, mBuyCart.ProdChooses);
            mholder.EditCountContent.setVisibility(EDIT_VISIBLE);
            // A change of zero re-reads BuyCart.Count, refreshes the count texts and disables the
            // minus button when the count is 0, without changing the count.
            mholder.BuyCountChang(0);
            mholder.Count_et.setText(mBuyCart.Count + "");
            // Shows the shared loading bitmap in place of the product's small image until
            // FinalBitmap has it.
            mFinalBitmap.display(mholder.Image, mBuyCart.Product.MinImage.URL,
                    AldaDorApplication.mLoadingBitmap);
        }

        // All three voucher sections follow the activity's UseVoucher box, overriding the
        // visibility chosen when the row was built.
        holder.Shop_Voucher_Content
                .setVisibility(UseVoucher.isChecked() ? View.VISIBLE
                        : View.GONE);
        holder.All_Shop_Voucher_Content
                .setVisibility(UseVoucher.isChecked() ? View.VISIBLE
                        : View.GONE);
        holder.HeJi_Voucher_Content
                .setVisibility(UseVoucher.isChecked() ? View.VISIBLE
                        : View.GONE);
        // Voucher rows are rebound, and kou is taken from the shop, only while vouchers are in
        // use.
        if (UseVoucher.isChecked()) {
            holder.MaxVoucherRMB.setText(mFriendShop.MaxVoucherRMB + "");
            holder.RepeatVoucherCount.setText(mFriendShop.RepeatVoucherCount
                    + "");

            // Same reuse pattern as the cart items: remove surplus rows, build missing ones, then
            // rebind each row by index.
            while (holder.Voucher_Content.getChildCount() > mFriendShop.Vouchers
                    .size()) {
                holder.Voucher_Content.removeViewAt(holder.Voucher_Content
                        .getChildCount() - 1);
            }
            for (int i = 0; i < mFriendShop.Vouchers.size(); i++) {
                if (holder.Voucher_Content.getChildAt(i) == null) {
                    addVoucherRow(holder.Voucher_Content, holder.HeJi,
                            new Voucher(), mFriendShop);
                }
                OrderCheckVoucherItemHolder mOrderCheckVoucherItemHolder = (OrderCheckVoucherItemHolder) holder.Voucher_Content
                        .getChildAt(i).getTag();
                Voucher mVoucher = mFriendShop.Vouchers.get(i);
                // Voucher and FriendShop are rebound first so the row's listeners act on the
                // voucher shown, including the listener fired by setChecked below.
                mOrderCheckVoucherItemHolder.Voucher = mVoucher;
                mOrderCheckVoucherItemHolder.FriendShop = mFriendShop;

                mOrderCheckVoucherItemHolder.Name.setText(mVoucher.Name);
                // Count shows how many voucher items are available; Count_et shows how many are
                // chosen.
                mOrderCheckVoucherItemHolder.Count.setText(mVoucher.VoucherItems
                        .size() + "");
                mOrderCheckVoucherItemHolder.Count_et.setText(mVoucher.Count
                        + "");
                mOrderCheckVoucherItemHolder.RMB.setText(mVoucher.RMB + "");
                // If the checkbox state differs from isChecked, this fires its listener, which
                // runs SelectVoucher with no change and requests another redraw.
                mOrderCheckVoucherItemHolder.Name.setChecked(mVoucher.isChecked);
                // The quantity buttons work only while the voucher is checked.
                mOrderCheckVoucherItemHolder.Count_Left_ib
                        .setEnabled(mVoucher.isChecked);
                mOrderCheckVoucherItemHolder.Count_Right_ib
                        .setEnabled(mVoucher.isChecked);

            }

            // All-shop vouchers get the same handling as the shop's own list.
            while (holder.All_Voucher_Content.getChildCount() > mFriendShop.AllVouchers
                    .size()) {
                holder.All_Voucher_Content
                        .removeViewAt(holder.All_Voucher_Content.getChildCount() - 1);
            }
            for (int i = 0; i < mFriendShop.AllVouchers.size(); i++) {
                if (holder.All_Voucher_Content.getChildAt(i) == null) {
                    addVoucherRow(holder.All_Voucher_Content, holder.HeJi,
                            new Voucher(), mFriendShop);
                }
                OrderCheckVoucherItemHolder mOrderCheckVoucherItemHolder = (OrderCheckVoucherItemHolder) holder.All_Voucher_Content
                        .getChildAt(i).getTag();
                Voucher mVoucher = mFriendShop.AllVouchers.get(i);
                mOrderCheckVoucherItemHolder.Voucher = mVoucher;
                mOrderCheckVoucherItemHolder.FriendShop = mFriendShop;

                mOrderCheckVoucherItemHolder.Name.setText(mVoucher.Name);
                mOrderCheckVoucherItemHolder.Count.setText(mVoucher.VoucherItems
                        .size() + "");
                mOrderCheckVoucherItemHolder.Count_et.setText(mVoucher.Count
                        + "");
                mOrderCheckVoucherItemHolder.RMB.setText(mVoucher.RMB + "");
                mOrderCheckVoucherItemHolder.Name.setChecked(mVoucher.isChecked);
                mOrderCheckVoucherItemHolder.Count_Left_ib
                        .setEnabled(mVoucher.isChecked);
                mOrderCheckVoucherItemHolder.Count_Right_ib
                        .setEnabled(mVoucher.isChecked);
            }
            // The deduction that SelectVoucher last computed for this shop.
            kou = mFriendShop.kou;
        }
        holder.Count.setText(Count + "");
        // The deduction cannot push the total below 0, and the delivery fee is added after that
        // floor. Example: items 30, kou 50 and fee 5 give 0, then 5.
        mFriendShop.HeJi = (HeJi - kou) < 0 ? 0 : (HeJi - kou);

        mFriendShop.HeJi += (holder.PostService.isChecked() ? mFriendShop.PostServiceRMB
                : 0);

        holder.HeJi.setText(mFriendShop.HeJi + "");
        // The grand total is refreshed after each row so it includes this shop's new HeJi.
        upDateHeJiRMB();
        return convertView;
    }

    /**
     * Adds a row for Voucher to Content. Building it zeroes Voucher's count, so a recycled shop
     * row that has fewer rows than the shop it now shows builds them on a blank Voucher, which
     * leaves the shop's vouchers as they are; getView then binds the real one.
     */
    private void addVoucherRow(LinearLayout Content, TextView HeJi,
            Voucher Voucher, FriendShop FriendShop) {
        View mholderVoucherItem = mInflater.inflate(
                R.layout.ordercheck_voucher_item, null, false);
        // The row is added before its holder is built; the tag set below is how getView finds the
        // holder again by child index.
        Content.addView(mholderVoucherItem);
        OrderCheckVoucherItemHolder mOrderCheckVoucherItemHolder = new OrderCheckVoucherItemHolder();
        mOrderCheckVoucherItemHolder.Voucher = Voucher;
        mOrderCheckVoucherItemHolder.FriendShop = FriendShop;
        mOrderCheckVoucherItemHolder.HeJi = HeJi;
        mOrderCheckVoucherItemHolder.Name = (CheckBox) mholderVoucherItem
                .findViewById(R.id.Name);
        mOrderCheckVoucherItemHolder.RMB = (TextView) mholderVoucherItem
                .findViewById(R.id.RMB);
        mOrderCheckVoucherItemHolder.Count = (TextView) mholderVoucherItem
                .findViewById(R.id.Count);
        mOrderCheckVoucherItemHolder.Count_et = (EditText) mholderVoucherItem
                .findViewById(R.id.Count_et);
        mOrderCheckVoucherItemHolder.Count_Left_ib = (ImageButton) mholderVoucherItem
                .findViewById(R.id.Count_Left_ib);
        mOrderCheckVoucherItemHolder.Count_Right_ib = (ImageButton) mholderVoucherItem
                .findViewById(R.id.Count_Right_ib);
        mholderVoucherItem.setTag(mOrderCheckVoucherItemHolder);
        // Runs last because onCreate needs every view and the Voucher assigned. It registers the
        // listeners, sets Voucher.Count to 0 and disables the +/- buttons.
        mOrderCheckVoucherItemHolder.onCreate();
    }

    /**
     * Holds one voucher row's views plus the Voucher and FriendShop it acts on. getView reassigns
     * both on each bind, and the listeners read them when an event arrives.
     */
    public class OrderCheckVoucherItemHolder {

        public CheckBox Name;
        public TextView Count;
        public EditText Count_et;
        public TextView RMB;

        public Voucher Voucher;

        public FriendShop FriendShop;

        public TextView HeJi;

        public ImageButton Count_Left_ib;

        public ImageButton Count_Right_ib;

        /**
         * Each of the three listeners changes the voucher through SelectVoucher and then redraws
         * the list, so getView recomputes HeJi from the new kou.
         */
        public void onCreate() {
            Name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Toggling changes no count here; when SelectVoucher recomputes, it sets the
                    // count of an unchecked voucher to 0.
                    Voucher.isChecked = isChecked;
                    SelectVoucher(Voucher, FriendShop, 0);
                    notifyDataSetChanged();
                }
            });

            Count_Left_ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SelectVoucher(Voucher, FriendShop, -1);
                    notifyDataSetChanged();
                }
            });

            Count_Right_ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SelectVoucher(Voucher, FriendShop, 1);
                    notifyDataSetChanged();
                }
            });

            // A fresh row starts with 0 chosen and both buttons disabled until the voucher is
            // checked.
            Voucher.Count = 0;
            Count_et.setText(Voucher.Count + "");
            Count_Left_ib.setEnabled(false);
            Count_Right_ib.setEnabled(false);

        }

        /**
         * Applies a change of mCount (-1, 0 or +1 from the listeners) to mVoucher. If any rule
         * fails, it restores the old count; otherwise it leaves the shop's new deduction in kou.
         * Rules run in this order: stock, all-shop stock across shops, the shop's voucher count
         * cap, then its amount cap. The first failing rule returns, with a toast for every rule
         * except the stock check.
         */
        public void SelectVoucher(Voucher mVoucher,
                FriendShop mFriendShop, int mCount) {
            int oldCount = mVoucher.Count;
            int max_count = mVoucher.VoucherItems.size();
            mVoucher.Count += mCount;

            // Example: 3 items, count 3 and a change of +1 give 4 > 3, so the count returns to 3
            // and kou is left as it was.
            if (mVoucher.Count > max_count || mVoucher.Count < 0) {
                mVoucher.Count = oldCount;
                return;
            }

            for (int i = 0; i < mFriendShop.AllVouchers.size(); i++) {
                Voucher mAllVoucher = mFriendShop.AllVouchers.get(i);
                // >全店铺代购卷判断>
                if (mAllVoucher.isChecked && mVoucher.isChecked
                        && mAllVoucher == mVoucher) {
                    int otherCount = 0;
                    // Adds up how many of the same voucher, matched by ID, the other shops have
                    // chosen, whatever their checked state.
                    for (int i1 = 0; i1 < FriendShops.size(); i1++) {
                        FriendShop other_FriendShop = FriendShops.get(i1);
                        if (other_FriendShop != mFriendShop) {
                            for (int i2 = 0; i2 < other_FriendShop.AllVouchers
                                    .size(); i2++) {
                                Voucher other_AllVoucher = other_FriendShop.AllVouchers
                                        .get(i2);
                                if (other_AllVoucher.ID == mVoucher.ID) {
                                    otherCount += other_AllVoucher.Count;
                                }
                            }

                        }
                    }
                    // Example: 3 items, other shops using 2, and this shop going from 1 to 2 give
                    // 4 > 3, so the count returns to 1 and a toast says the all-shop balance is
                    // short.
                    if (mVoucher.Count + otherCount > mVoucher.VoucherItems
                            .size()) {
                        Toast.makeText(mActivity, "您使用全店铺代购卷余量不足，请检查其他店铺的代购卷使用。",
                                Toast.LENGTH_SHORT).show();
                        mVoucher.Count = oldCount;
                        return;
                    }
                }
                // <全店铺代购卷判断<
            }

            // kou is rebuilt from every voucher of the shop rather than adjusted by the change.
            mFriendShop.kou = 0;

            int allcount = 0;
            for (int i = 0; i < mFriendShop.Vouchers.size(); i++) {
                Voucher mShopVoucher = mFriendShop.Vouchers.get(i);
                if (mShopVoucher.isChecked) {
                    // Example: a checked voucher worth 10 at count 2 adds 20 to kou and 2 to
                    // allcount.
                    mShopVoucher.kou = mShopVoucher.RMB * mShopVoucher.Count;
                    mFriendShop.kou += mShopVoucher.kou;
                    allcount += mShopVoucher.Count;
                } else {
                    // Unchecked vouchers are cleared here, which is how unchecking a voucher
                    // removes its count and deduction.
                    mShopVoucher.Count = 0;
                    mShopVoucher.kou = 0;
                }
            }
            for (int i = 0; i < mFriendShop.AllVouchers.size(); i++) {
                Voucher mAllVoucher = mFriendShop.AllVouchers.get(i);
                if (mAllVoucher.isChecked) {
                    mAllVoucher.kou = mAllVoucher.RMB * mAllVoucher.Count;
                    mFriendShop.kou += mAllVoucher.kou;
                    allcount += mAllVoucher.Count;
                } else {
                    mAllVoucher.Count = 0;
                    mAllVoucher.kou = 0;
                }
            }

            // Too many vouchers for this shop. Subtracting RMB * mCount takes the rejected change
            // back out of kou: RMB 10 and count 2 going to 3 give kou 30, which returns to 20.
            if (allcount > mFriendShop.RepeatVoucherCount) {
                Toast.makeText(mActivity, "您使用代购卷大于该店铺限用代购卷数量",
                        Toast.LENGTH_SHORT).show();
                mVoucher.Count = oldCount;
                mVoucher.kou = 0;
                mFriendShop.kou -= mVoucher.RMB * mCount;
                return;
            }

            // Same rollback when kou exceeds the shop's amount cap. Example: cap 25 and kou 30
            // after adding one voucher worth 10 bring kou back to 20.
            if (mFriendShop.kou > mFriendShop.MaxVoucherRMB) {
                Toast.makeText(mActivity, "您使用代购卷金额大于该店铺限用代购卷金额",
                        Toast.LENGTH_SHORT).show();
                mVoucher.Count = oldCount;
                mVoucher.kou = 0;
                mFriendShop.kou -= mVoucher.RMB * mCount;
                return;
            }

        }

    }

    /**
     * Holds one shop row's views and the shop now shown; getView reassigns FriendShop on each
     * bind, and the listeners read it when an event arrives.
     */
    public class BuyCartShopItemViewHolder {

        public View Content;
        public TextView Name;
        public TextView Count;
        public FriendShop FriendShop;
        // 商铺的所有购物车信息
        public LinearLayout BuyCartContent;
        public TextView MaxVoucherRMB;
        public TextView RepeatVoucherCount;
        public TextView HeJi;

        public LinearLayout Shop_Voucher_Content;
        public LinearLayout Voucher_Content;

        public LinearLayout All_Shop_Voucher_Content;
        public LinearLayout All_Voucher_Content;

        public LinearLayout HeJi_Voucher_Content;

        public RadioButton OnlinePay;

        public RadioButton OutlinePay;

        public CheckBox PostService;

        /**
         * Must run after FriendShop is set, since the default payment choice at the end reads it.
         */
        public void onCreate() {
            View.OnClickListener mOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the shop's product page, passing the whole shop serialized to JSON
                    // under "FriendShop".
                    Intent intent = new Intent(mActivity,
                            FriendShopProductActivity.class);
                    intent.putExtra("FriendShop",
                            GsonHelper.GetBaseGson().toJson(FriendShop));
                    mActivity.startActivity(intent);
                }
            };
            Name.setClickable(true);
            Name.setOnClickListener(mOnClickListener);

            OnlinePay
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // The payment buttons write their state straight into the shop; no
                            // total in this class depends on it.
                            FriendShop.IsOnlinePay = isChecked;
                        }
                    });
            OutlinePay
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            FriendShop.IsOutlinePay = isChecked;
                        }
                    });

            // A click listener rather than a checked-change one, so only user clicks trigger a
            // redraw; that redraw adds PostServiceRMB to HeJi or leaves it out.
            PostService.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FriendShop.IsPostService = ((CheckBox) v).isChecked();

                    notifyDataSetChanged();

                }
            });

            // Prefers online payment when it is allowed, otherwise offline. The listeners above
            // are already registered, so the matching flag is set on the shop.
            if (FriendShop.CanOnlinePay) {
                OnlinePay.setChecked(true);
            } else if (FriendShop.CanOutlinePay) {
                OutlinePay.setChecked(true);
            }

        }
    }

    /**
     * Holds one cart item's views and the BuyCart now shown; getView reassigns BuyCart on each
     * bind.
     */
    public class BuyCartItemViewHolder {

        public View Content;
        public ImageView Image;
        public TextView Name;
        public TextView Count;
        public TextView RMB;

        public BuyCart BuyCart;

        public LinearLayout ProdChooseContent;

        public LinearLayout EditCountContent;
        public ImageButton Count_Left_ib;
        public ImageButton Count_Right_ib;
        public EditText Count_et;

        public void onCreate() {
            View.OnClickListener mOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity,
                            ProductInfoActivity.class);
                    // Only the product ID is sent, as JSON under "Product".
                    Product nProduct = new Product();
                    nProduct.ID = BuyCart.Product.ID;
                    intent.putExtra("Product",
                            GsonHelper.GetBaseGson().toJson(nProduct));
                    mActivity.startActivity(intent);
                }
            };
            Name.setClickable(true);
            Name.setOnClickListener(mOnClickListener);

            Image.setClickable(true);
            Image.setOnClickListener(mOnClickListener);

            // The +/- buttons change the cart quantity directly and set EDIT_ISCHANG.
            Count_Left_ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EDIT_ISCHANG = true;
                    BuyCountChang(-1);
                }
            });

            Count_Right_ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EDIT_ISCHANG = true;
                    BuyCountChang(1);
                }
            });
        }

        /**
         * Adds changnum to BuyCart.Count and shows the result in both count views. The minus
         * button is disabled once the count reaches 0, which stops the buttons from taking it
         * lower. Shop totals are not recomputed here; they change when the row is next bound.
         */
        private void BuyCountChang(int changnum) {
            int buycount = BuyCart.Count;

            buycount += changnum;

            Count_Left_ib.setEnabled(buycount > 0);

            Count_et.setText(buycount + "");
            Count.setText(buycount + "");

            BuyCart.Count = buycount;
        }
    }
}
