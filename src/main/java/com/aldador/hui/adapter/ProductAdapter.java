/*
 * Lays out a product list two to a row: row n shows products 2n and 2n+1, and getCount turns the
 * product count into a row count. Each half shows a name, a whole-number price and a thumbnail,
 * with the price style chosen by ProductModeID. Mode 2 shows the group-buy name and price; mode 3
 * with a running discount strikes through the price and shows the discounted one. The adapter is
 * its own click listener: each half's view id is set to its product index, and onClick opens that
 * product.
 */
package com.aldador.hui.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.model.Product;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ProductAdapter extends BaseAdapter implements View.OnClickListener {
    public BaseActivity      mActivity;
    public LayoutInflater    mInflater     = null;
    public boolean           isLoad        = false;
    public List<Product>     mProducts     = null;
    private FinalBitmap      mFinalBitmap;

    public ProductAdapter(BaseActivity activity, List<Product> products) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
        mProducts = products;
        mFinalBitmap = FinalBitmap.create(activity);
    }

    // Each row shows two products side by side
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Row 0 covers products 0 and 1, and row 3 covers products 6 and 7.
        int index = position * 2;
        if (v == null) {
            v = mInflater
                    .inflate(R.layout.prod_list_item, parent, false);
        }

        // A holder is built only for a freshly inflated view; a recycled view already carries one
        // in its tag.
        if (v != convertView && v != null) {
            ProductItemViewHolder holder = new ProductItemViewHolder();

            holder.Item1 = (LinearLayout) v.findViewById(R.id.Item1);
            holder.Item1.setOnClickListener(this);
            holder.Name1 = (TextView) v.findViewById(R.id.Name1);
            holder.RMB1 = (TextView) v.findViewById(R.id.RMB1);
            holder.DisRMB1 = (TextView) v.findViewById(R.id.DisRMB1);
            holder.Image1 = (ImageView) v.findViewById(R.id.Image1);

            holder.Item2 = (LinearLayout) v.findViewById(R.id.Item2);
            holder.Item2.setOnClickListener(this);
            holder.Name2 = (TextView) v.findViewById(R.id.Name2);
            holder.RMB2 = (TextView) v.findViewById(R.id.RMB2);
            holder.DisRMB2 = (TextView) v.findViewById(R.id.DisRMB2);
            holder.Image2 = (ImageView) v.findViewById(R.id.Image2);

            v.setTag(holder);
        }
        ProductItemViewHolder holder = (ProductItemViewHolder) v.getTag();

        Product Prod1 = getItem(index);
        // On the last row of an odd-sized list the second slot is empty; for example, with 5
        // products, row 2 holds only product 4.
        Product Prod2 = index + 1 >= mProducts.size() ? null : getItem(index + 1);

        // The view id carries the product index for onClick
        holder.Item1.setId(index);
        holder.Name1.setText(Prod1.Name);
        // The cast drops the fraction, so 25.9 is shown as 25.
        holder.RMB1.setText("￥" + (int) Prod1.RMB);
        switch (Prod1.ProductModeID) {
            case 2:
                if (Prod1.GroupBuy != null) {
                    holder.Name1.setText(Prod1.GroupBuy.Name);
                    holder.RMB1.setText("￥" + (int) Prod1.GroupBuy.RMB);
                }
                holder.RMB1.setTextColor(mActivity.getResources().getColor(R.color.app_base_color));
                // Clearing the paint flags undoes a strike-through left by a recycled discounted
                // row.
                holder.RMB1.getPaint().setFlags(0);
                holder.DisRMB1.setVisibility(View.GONE);
                break;
            case 3:
                if (Prod1.isDis()) {
                    holder.Name1.setText(Prod1.DisPrefix + " " + Prod1.Name);
                    holder.RMB1.setText("￥" + (int) Prod1.RMB);
                    holder.RMB1.setTextColor(mActivity.getResources().getColor(
                            R.color.jujiaohui_gray));
                    holder.RMB1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    holder.DisRMB1.setVisibility(View.VISIBLE);
                    // The discount is applied before the cast, so RMB 25.9 with Dis 0.8 shows 20.
                    holder.DisRMB1.setText("￥" + (int) (Prod1.RMB * Prod1.Dis));
                    break;
                }
                // Without a running discount it shows as a plain product.
            default:
                holder.RMB1.setTextColor(mActivity.getResources().getColor(R.color.app_base_color));
                holder.RMB1.getPaint().setFlags(0);
                holder.DisRMB1.setVisibility(View.GONE);
                break;
        }
        // Products without a thumbnail show the shared loading bitmap directly, so a recycled
        // image view does not keep another product's picture.
        if (Prod1.MinImage != null) {
            mFinalBitmap.display(holder.Image1, Prod1.MinImage.URL,
                    AldaDorApplication.mLoadingBitmap);
        } else {
            holder.Image1.setImageBitmap(AldaDorApplication.mLoadingBitmap);
        }

        if (Prod2 != null) {
            holder.Item2.setId(index + 1);
            holder.Name2.setText(Prod2.Name);
            holder.RMB2.setText("￥" + (int) Prod2.RMB);
            switch (Prod2.ProductModeID) {
                case 2:
                    if (Prod2.GroupBuy != null) {
                        holder.Name2.setText(Prod2.GroupBuy.Name);
                        holder.RMB2.setText("￥" + (int) Prod2.GroupBuy.RMB);
                    }
                    holder.RMB2.setTextColor(mActivity.getResources().getColor(R.color.app_base_color));
                    holder.RMB2.getPaint().setFlags(0);
                    holder.DisRMB2.setVisibility(View.GONE);
                    break;
                case 3:
                    if (Prod2.isDis()) {
                        holder.Name2.setText(Prod2.DisPrefix + " " + Prod2.Name);
                        holder.RMB2.setText("￥" + (int) Prod2.RMB);
                        holder.RMB2.setTextColor(mActivity.getResources().getColor(
                                R.color.jujiaohui_gray));
                        holder.RMB2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        holder.DisRMB2.setVisibility(View.VISIBLE);
                        holder.DisRMB2.setText("￥" + (int) (Prod2.RMB * Prod2.Dis));
                        break;
                    }
                    // Without a running discount it shows as a plain product.
                default:
                    holder.RMB2.setTextColor(mActivity.getResources().getColor(R.color.app_base_color));
                    holder.RMB2.getPaint().setFlags(0);
                    holder.DisRMB2.setVisibility(View.GONE);
                    break;
            }
            if (Prod2.MinImage != null) {
                mFinalBitmap.display(holder.Image2, Prod2.MinImage.URL,
                        AldaDorApplication.mLoadingBitmap);
            } else {
                holder.Image2.setImageBitmap(AldaDorApplication.mLoadingBitmap);
            }
            holder.Item2.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the empty half's space in the layout and takes no clicks, so its id
            // from an earlier bind is not used.
            holder.Item2.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public int getCount() {
        // This is half the size rounded down, plus the remainder once there are two or more
        // products: 5 gives 2 + 1 = 3 rows and 4 gives 2. The check below turns the 0 that a
        // single product gives into one row.
        int count = mProducts.size() / 2 +
                (mProducts.size() < 2 ? 0 : mProducts.size() % 2);

        if (mProducts.size() > 0 && count == 0) {
            count = 1;
        }
        return count;
    }

    @Override
    public Product getItem(int index) {
        return mProducts.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    public class ProductItemViewHolder {
        public LinearLayout Item1;
        public LinearLayout Item2;
        public TextView     Name1;
        public TextView     DisRMB1;
        public TextView     Name2;
        public TextView     RMB1;
        public TextView     DisRMB2;
        public TextView     RMB2;
        public ImageView    Image1;
        public ImageView    Image2;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mActivity, ProductInfoActivity.class);
        intent.putExtra("Product", mActivity.gson.toJson(getItem(v.getId())));
        mActivity.startActivityForResult(intent, 675);
    }
}
