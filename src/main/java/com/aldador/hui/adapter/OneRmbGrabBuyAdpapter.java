/*
 * Shows OneRmbGrabBuy offers in a list. ArrayAdapter inflates or reuses the list-item layout, and
 * getView fills the name, description, both prices, quantity, start time and thumbnail from the
 * item at that position. Images load through FinalBitmap with the application's shared loading
 * bitmap.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.OneRmbGrabBuy;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Same holder pattern as GrabBuyAdpapter; R.id.Name first gets the item's toString() from
 * ArrayAdapter.
 */
public class OneRmbGrabBuyAdpapter extends ArrayAdapter<OneRmbGrabBuy>
{
    public boolean isLoad = false;

    /**
     * A single FinalBitmap, created from the activity, loads every row's thumbnail.
     */
    private FinalBitmap mFinalBitmap;
    public List<OneRmbGrabBuy> mOneRmbGrabBuys = null;

    public OneRmbGrabBuyAdpapter(Activity mActivity,
            List<OneRmbGrabBuy> mOneRmbGrabBuys)
    {
        super(mActivity, R.layout.one_rmb_grab_buy_list_item, R.id.Name,
                mOneRmbGrabBuys);
        this.mOneRmbGrabBuys = mOneRmbGrabBuys;
        mFinalBitmap = FinalBitmap.create(mActivity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);
        // Only a view newly inflated by ArrayAdapter differs from convertView, so only that view
        // needs a holder built and tagged. Reused rows keep theirs.
        if (v != convertView && v != null)
        {
            OneRmbGrabBuyItemViewHolder holder = new OneRmbGrabBuyItemViewHolder();
            holder.Name = (TextView) v.findViewById(R.id.Name);
            holder.Info = (TextView) v.findViewById(R.id.Info);
            holder.GrabBuyRMB = (TextView) v.findViewById(R.id.GrabBuyRMB);
            holder.OriRMB = (TextView) v.findViewById(R.id.OriRMB);
            holder.Qty = (TextView) v.findViewById(R.id.Qty);
            holder.StartTime = (TextView) v.findViewById(R.id.StartTime);
            holder.Image = (ImageView) v.findViewById(R.id.Image);
            v.setTag(holder);
        }
        OneRmbGrabBuyItemViewHolder holder = (OneRmbGrabBuyItemViewHolder) v
                .getTag();
        holder.Name.setText(getItem(position).Name);
        holder.Info.setText(getItem(position).Info);
        // The (int) casts drop any fractional part, so an amount of 9.9 shows as 9.
        holder.GrabBuyRMB.setText((int) getItem(position).RMB + "");
        holder.OriRMB.setText((int) getItem(position).OriRMB + "");
        holder.Qty.setText(getItem(position).Qty + "");
        // StartTime must be non-null. Hours and minutes use the device time zone and the minutes
        // are zero-padded, so 9:05 shows as "9：05" with a full-width colon.
        Date StartTime = getItem(position).StartTime;
        holder.StartTime.setText(StartTime.getHours() + "："
                + String.format("%02d", StartTime.getMinutes()));
        // With no MinImage the ImageView is left untouched, so a reused row may still show the
        // previous offer's picture.
        if (getItem(position).MinImage != null)
        {
            mFinalBitmap.display(holder.Image, getItem(position).MinImage.URL,
                    AldaDorApplication.mLoadingBitmap);
        }
        return v;
    }

    public class OneRmbGrabBuyItemViewHolder
    {
        public TextView Name;
        public TextView Info;
        public TextView StartTime;
        public TextView GrabBuyRMB;
        public TextView OriRMB;
        public TextView Qty;
        public ImageView Image;
    }
}
