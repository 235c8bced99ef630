/*
 * Feeds a list or grid with one row per Product and no header rows, so adapter positions index
 * mProducts directly. Rows come from the same grid-item layout and are reused through a tag-held
 * holder. Each bind sets padding by position parity, then the name, price and thumbnail, loading
 * the image through afinal's FinalBitmap with the application's shared loading bitmap.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.Product;
import com.aldador.hui.util.Util;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeProductAdapter2 extends BaseAdapter
{
    public Activity mActivity;
    public boolean isLoad = false;

    public LayoutInflater mInflater;

    public List<Product> mProducts = null;

    public FinalBitmap mFinalBitmap;

    private int mpx;

    public HomeProductAdapter2(Activity pActivity, List<Product> pProducts)
    {
        mActivity = pActivity;
        mProducts = pProducts;
        mFinalBitmap = FinalBitmap.create(pActivity);
        mInflater = pActivity.getLayoutInflater();
        // mpx is 5dp converted to pixels by Util.dip2px and sets the gutters applied in getView.
        mpx = Util.dip2px(pActivity, 5);
    }

    @Override
    public int getCount()
    {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.home_prod_grid_item,
                    parent, false);
            HomeProductItemViewHolder holder = new HomeProductItemViewHolder();
            holder.Name = (TextView) convertView.findViewById(R.id.Name);
            holder.Price = (TextView) convertView.findViewById(R.id.Price);
            holder.Image = (ImageView) convertView.findViewById(R.id.Image);

            convertView.setTag(holder);
        }
        LinearLayout mContentView = (LinearLayout) convertView
                .findViewById(R.id.ContentView);

        // Even positions get the full gap on the left and odd ones on the right, with half gaps
        // elsewhere. With mpx = 10, an even row gets 10,5,5,5 and an odd row gets 5,5,10,5, so in
        // two columns the outer edges get 10 and the two inner halves add up to 10. Integer
        // division rounds an odd mpx down; for example, 11 gives halves of 5.
        if (position % 2 == 0)
        {
            mContentView.setPadding(mpx, mpx / 2, mpx / 2, mpx / 2);
        }
        else
        {
            mContentView.setPadding(mpx / 2, mpx / 2, mpx, mpx / 2);
        }
        Product mProduct = mProducts.get(position);
        // A null entry still gets its padding but no content, so a reused row keeps its previous
        // text and image.
        if (mProduct == null)
        {
            return convertView;
        }
        HomeProductItemViewHolder holder = (HomeProductItemViewHolder) convertView
                .getTag();
        if (mProduct.Name != null)
        {
            holder.Name.setText(mProduct.Name);
        }
        holder.Price.setText(mProduct.RMB + "");
        if (mProduct.MinImage != null)
        {
            mFinalBitmap.display(holder.Image, mProduct.MinImage.URL,
                    AldaDorApplication.mLoadingBitmap);
        }

        return convertView;
    }

    public class HomeProductItemViewHolder
    {
        public TextView Name;
        public TextView Price;
        public LinearLayout PriceCon;
        public ImageView Image;
    }
}
