/*
 * Binds home header entries to rows that show a name and an image. ArrayAdapter inflates or
 * recycles each row, and a holder is attached only to newly inflated rows. The name and image are
 * refilled on every call.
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
import com.aldador.hui.model.Homeheader;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeActivityAdapter extends ArrayAdapter<Homeheader>
{
	public boolean isLoad = false;
	public List<Homeheader> mHomeheaders = null;

	public HomeActivityAdapter(Activity ctx, List<Homeheader> homeheaders)
	{
		super(ctx, R.layout.home_activity_list_item_2, R.id.Name, homeheaders);
		this.mHomeheaders = homeheaders;
		// FinalBitmap loads each header's Image URL into its row and shows the loading bitmap
		// until it arrives.
		mFinalBitmap = FinalBitmap.create(ctx);
	}

	

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// super.getView has already written the item's toString into R.id.Name; the setText below
		// replaces it with the Name field.
		View v = super.getView(position, convertView, parent);
		ActivityItemViewHolder holder = null;
		// A recycled row comes back as convertView and already carries its holder.
		if (v != convertView && v != null)
		{
			holder = new ActivityItemViewHolder();
			holder.Name = (TextView) v.findViewById(R.id.Name);
			holder.Image = (ImageView) v.findViewById(R.id.Image);

			v.setTag(holder);
		}
		holder = (ActivityItemViewHolder) v.getTag();
		holder.Name.setText(getItem(position).Name);
		
		// The image is loaded only when the header has one.
		if (getItem(position).Image != null)
		{
			mFinalBitmap.display(holder.Image, getItem(position).Image.URL,
					AldaDorApplication.mLoadingBitmap);
		}
		return v;
	}

	private FinalBitmap mFinalBitmap;

	public class ActivityItemViewHolder
	{
		public TextView Name;
		public ImageView Image;
	}
}
