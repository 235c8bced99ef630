/*
 * Binds timed-sale items to rows that show a name, discount text, info text, sale price, end time
 * and thumbnail. ArrayAdapter supplies or recycles each row. A holder is attached only to freshly
 * inflated rows, and every field is refilled for the position on each call.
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
import com.aldador.hui.model.GrabBuy;
import com.aldador.hui.util.Util;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GrabBuyAdpapter  extends ArrayAdapter<GrabBuy>{

	public boolean isLoad = false;
	public List<GrabBuy> mGrabBuys = null;
	public GrabBuyAdpapter(Activity ctx, List<GrabBuy> grabBuys) {
		super(ctx, R.layout.grab_buy_list_item,R.id.Name, grabBuys);
		this.mGrabBuys = grabBuys;
		
		// FinalBitmap fetches each MinImage URL into the row image and shows the loading bitmap
		// until it arrives.
		mFinalBitmap = FinalBitmap.create(ctx);
	}
	

	
	

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		GrabBuyItemViewHolder holder = null;
		// A recycled row comes back as convertView and already holds its holder. Only a newly
		// inflated row needs one built and tagged.
		if (v != convertView && v != null) {
			holder = new GrabBuyItemViewHolder();
			holder.Name = (TextView) v.findViewById(R.id.Name);
			holder.RMBZhe = (TextView) v.findViewById(R.id.RMB_Zhe);
			holder.Info = (TextView) v.findViewById(R.id.Info);
			holder.GrabBuyRMB = (TextView) v.findViewById(R.id.GrabBuyRMB);
			holder.OverTime = (TextView) v.findViewById(R.id.OverTime);
			holder.Image = (ImageView) v.findViewById(R.id.Image);
			
			v.setTag(holder);
		}
		holder = (GrabBuyItemViewHolder) v.getTag();
		holder.Name.setText(getItem(position).Name);
		// Util.ReturnZhe builds the discount text from the sale price and the original price.
		holder.RMBZhe.setText(Util.ReturnZhe(getItem(position).RMB, getItem(position).OriRMB));
		holder.Info.setText(getItem(position).Info);
		// The cast to int drops any fraction, so a price of 19.9 shows as "19".
		holder.GrabBuyRMB.setText(""+(int)getItem(position).RMB);
		// The hour is not zero-padded, so 9:05 shows as 9：05 while 21:30 shows as 21：30.
		Date d = getItem(position).OverTime;
		// OverTime must be non-null. It is shown as hour, a full-width colon, then the minute in two
		// digits, read in the device's default time zone.
		holder.OverTime.setText(d.getHours()+"："+String.format("%02d", d.getMinutes()));
		
		
		if(getItem(position).MinImage!=null)
		{
			mFinalBitmap.display(holder.Image, getItem(position).MinImage.URL, AldaDorApplication.mLoadingBitmap);
		}
		else
		{
			// The placeholder is set explicitly so a recycled row without an image does not keep
			// the last item's picture.
			holder.Image.setImageBitmap(AldaDorApplication.mLoadingBitmap);
		}
		return v;
	}
	
	private FinalBitmap mFinalBitmap;
	public class GrabBuyItemViewHolder {
		public TextView Name;
		public TextView RMBZhe;
		public TextView Info;
		public TextView GrabBuyRMB;
		public TextView OverTime;
		public ImageView Image;
	}
}
