/*
 * Shows MeInfo entries in a list through ArrayAdapter, which inflates or reuses me_list_item and
 * writes each item's toString() into R.id.Name. getView then overwrites every field from the item,
 * including Name, and takes the icon from MeHolder.SwichTypeGetRes for the item's Type.
 */
package com.aldador.hui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.holder.MeHolder;
import com.aldador.hui.model.MeInfo;

import java.util.List;

public class MeAdapter extends ArrayAdapter<MeInfo>
{
    public boolean isLoad = false;

    public List<MeInfo> mMeInfos = null;

    public MeAdapter(Activity mActivity, List<MeInfo> mMeInfos)
    {
        super(mActivity, R.layout.me_list_item, R.id.Name, mMeInfos);
        this.mMeInfos = mMeInfos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);
        // A view that differs from convertView was just inflated by ArrayAdapter and has no holder
        // yet. A reused view already carries one.
        if (v != convertView && v != null)
        {
            MeItemViewHolder holder = new MeItemViewHolder();
            holder.Name = (TextView) v.findViewById(R.id.Name);
            holder.Count = (TextView) v.findViewById(R.id.Count);
            holder.Info = (TextView) v.findViewById(R.id.Info);
            holder.Image = (ImageView) v.findViewById(R.id.Image);
            v.setTag(holder);
        }
        MeItemViewHolder holder = (MeItemViewHolder) v.getTag();
        holder.Name.setText(getItem(position).Name);
        holder.Count.setText(getItem(position).Count + "");
        // Concatenating with an empty string turns the value into text, so a null Info shows as
        // the word null.
        holder.Info.setText(getItem(position).Info + "");
        holder.Image.setImageResource(MeHolder
                .SwichTypeGetRes(getItem(position).Type));
        return v;
    }

    public class MeItemViewHolder
    {
        public TextView Name;
        public TextView Count;
        public TextView Info;
        public ImageView Image;
    }
}
