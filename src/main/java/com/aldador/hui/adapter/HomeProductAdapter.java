/*
 * Feeds a list with two fixed header views followed by one product row per Homeheader entry. The
 * constructor receives the first header and inflates the second itself, and getView returns those
 * two view objects unchanged at positions 0 and 1. Every later position is shifted down by two to
 * index mProducts. Product rows come from one grid-item layout and are reused through a tag-held
 * holder, and thumbnails load through afinal's FinalBitmap with the application's shared loading
 * bitmap as placeholder.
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
import com.aldador.hui.model.Homeheader;
import com.aldador.hui.util.Util;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeProductAdapter extends BaseAdapter
{
    public Activity mActivity;
    public boolean isLoad = false;

    public LayoutInflater mInflater;

    public List<Homeheader> mProducts = null;

    public LinearLayout mHeader = null;
    public LinearLayout mHeader2 = null;
    public FinalBitmap mFinalBitmap;

    private int mpx;

    public HomeProductAdapter(Activity pActivity, List<Homeheader> pProducts,
            LinearLayout pHeader)
    {
        mActivity = pActivity;
        mProducts = pProducts;
        mHeader = pHeader;
        mFinalBitmap = FinalBitmap.create(pActivity);
        mInflater = pActivity.getLayoutInflater();
        mpx = Util.dip2px(pActivity, 5);
        mHeader2 = (LinearLayout) mInflater.inflate(
                R.layout.home_holder_header_test_2, null);
    }

    @Override
    public int getCount()
    {
        // Adds one row for each non-null header. mHeader2 is always inflated in the constructor,
        // so a non-null mHeader gives the product count plus two; for example, 8 products make 10
        // rows.
        int num = mProducts.size();
        if (mHeader != null)
        {
            num++;
        }
        if (mHeader2 != null)
        {
            num++;
        }
        return num;
    }

    @Override
    public Object getItem(int position)
    {
        // Subtracts the two header rows, so position 2 maps to mProducts index 0.
        return mProducts.get(position - 2);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (position == 0)
        {
            return mHeader;
        }
        if (position == 1)
        {
            return mHeader2;
        }

        // A recycled view may be one of the two header objects, which were not built with a
        // HomeProductItemViewHolder. Dropping it forces a fresh inflation, so a header is never
        // filled with product data or pulled away from its own position.
        if (mHeader == convertView || mHeader2 == convertView)
        {
            convertView = null;
        }

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.home_prod_grid_item,
                    parent, false);
            HomeProductItemViewHolder holder = new HomeProductItemViewHolder();
            holder.Name = (TextView) convertView.findViewById(R.id.Name);
            holder.Price = (TextView) convertView.findViewById(R.id.Price);
            holder.PriceCon = (LinearLayout) convertView.findViewById(R.id.PriceCon);
            holder.Image = (ImageView) convertView.findViewById(R.id.Image);

            convertView.setTag(holder);
        }
        Homeheader mHomeheader = mProducts.get(position - 2);
        // A null entry returns the row unbound, so a reused row keeps whatever it showed before.
        if (mHomeheader == null)
        {
            return convertView;
        }
        HomeProductItemViewHolder holder = (HomeProductItemViewHolder) convertView
                .getTag();
        if (mHomeheader.Name != null)
        {
            holder.Name.setText(mHomeheader.Name);
        }
        // PriceCon is set both ways on every bind, because a reused row keeps the visibility
        // chosen for its previous product.
        if (mHomeheader.Info == null)
        {
            holder.PriceCon.setVisibility(View.GONE);
        }
        else
        {
            holder.PriceCon.setVisibility(View.VISIBLE);
            holder.Price.setText(mHomeheader.Info);
        }
        if (mHomeheader.Image != null)
        {
            mFinalBitmap.display(holder.Image, mHomeheader.Image.URL,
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
