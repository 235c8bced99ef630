/*
 * Binds good-neighbor entries to list rows that show a name, info text, location text and a
 * thumbnail. ArrayAdapter inflates or recycles each row and writes the item's toString into
 * R.id.Name. getView then attaches a holder to freshly inflated rows and refills every field for
 * the position.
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
import com.aldador.hui.model.GoodNeighbor;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GoodNeighborAdapter  extends ArrayAdapter<GoodNeighbor>{

	public boolean isLoad = false;
	public List<GoodNeighbor> mGoodNeighbors = null;
	public GoodNeighborAdapter(Activity ctx, List<GoodNeighbor> goodNeighbors) {
		super(ctx, R.layout.good_neighbor_list_item,R.id.Name, goodNeighbors);
		this.mGoodNeighbors = goodNeighbors;
		
		// FinalBitmap loads thumbnail URLs into the row images and shows the loading bitmap while
		// they load.
		mFinalBitmap = FinalBitmap.create(ctx);
	}
	
	

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		GoodNeighborItemViewHolder holder = null;
		// ArrayAdapter hands back convertView itself when it recycles a row. A different, non-null
		// view is therefore a new row that has no holder in its tag yet.
		if (v != convertView && v != null) {
			holder = new GoodNeighborItemViewHolder();
			holder.Name = (TextView) v.findViewById(R.id.Name);
			holder.Info = (TextView) v.findViewById(R.id.Info);
			holder.LocationInfo = (TextView) v.findViewById(R.id.LocationInfo);
			holder.Image = (ImageView) v.findViewById(R.id.Image);
			
			v.setTag(holder);
		}
		holder = (GoodNeighborItemViewHolder) v.getTag();
		// This overwrites the toString text that super.getView placed in the same Name view.
		holder.Name.setText(getItem(position).Name);
		holder.Info.setText(getItem(position).Info);
		// Location is read without a check, so every item must have a non-null Location.
		holder.LocationInfo.setText(getItem(position).Location.LocationInfo);
		
		if(getItem(position).MinImage!=null)
		{
			mFinalBitmap.display(holder.Image, getItem(position).MinImage.URL, AldaDorApplication.mLoadingBitmap);
		}
		else
		{
			// With no image, the placeholder is set explicitly so a recycled row does not keep the
			// previous item's picture.
			holder.Image.setImageBitmap(AldaDorApplication.mLoadingBitmap);
		}
		return v;
	}
	
	private FinalBitmap mFinalBitmap;
	public class GoodNeighborItemViewHolder {
		public TextView Name;
		public TextView Info;
		public TextView LocationInfo;
		public ImageView Image;
	}
}
