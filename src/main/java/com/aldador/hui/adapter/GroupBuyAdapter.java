/*
 * Binds group-buy items to rows that show a name, info text, group price, original price and
 * thumbnail. ArrayAdapter supplies or recycles each row. A holder kept in the row tag is created
 * only for newly inflated rows and refilled on every call.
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
import com.aldador.hui.model.GroupBuy;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GroupBuyAdapter  extends ArrayAdapter<GroupBuy>{

	public boolean isLoad = false;
	public List<GroupBuy> mGroupBuys = null;
	public GroupBuyAdapter(Activity ctx, List<GroupBuy> groupBuys) {
		super(ctx, R.layout.group_buy_list_item,R.id.Name, groupBuys);
		this.mGroupBuys = groupBuys;
		
		// FinalBitmap loads each MinImage URL into the row and shows the loading bitmap meanwhile.
		mFinalBitmap = FinalBitmap.create(ctx);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		GroupBuyItemViewHolder holder = null;
		// When ArrayAdapter recycles, it returns convertView unchanged with its holder in place. A
		// different view is new and needs one.
		if (v != convertView && v != null) {
			holder = new GroupBuyItemViewHolder();
			holder.Name = (TextView) v.findViewById(R.id.Name);
			holder.Info = (TextView) v.findViewById(R.id.Info);
			holder.GroupBuyRMB = (TextView) v.findViewById(R.id.GroupBuyRMB);
			holder.OriRMB = (TextView) v.findViewById(R.id.OriRMB);
			holder.Image = (ImageView) v.findViewById(R.id.Image);
			
			v.setTag(holder);
		}
		holder = (GroupBuyItemViewHolder) v.getTag();
		holder.Name.setText(getItem(position).Name);
		holder.Info.setText(getItem(position).Info);
		// Both prices are cast to int, so 59.8 and 99.0 show as "59" and "99".
		holder.GroupBuyRMB.setText(""+(int)getItem(position).RMB);
		holder.OriRMB.setText(""+(int)getItem(position).OriRMB);
		if(getItem(position).MinImage!=null)
		{
			mFinalBitmap.display(holder.Image, getItem(position).MinImage.URL, AldaDorApplication.mLoadingBitmap);
		}
		else
		{
			// This resets a recycled row's image when the item has no thumbnail.
			holder.Image.setImageBitmap(AldaDorApplication.mLoadingBitmap);
		}
		return v;
	}
	
	private FinalBitmap mFinalBitmap;
	public class GroupBuyItemViewHolder {
		public TextView Name;
		public TextView Info;
		public TextView GroupBuyRMB;
		public TextView OriRMB;
		public ImageView Image;
	}
}
