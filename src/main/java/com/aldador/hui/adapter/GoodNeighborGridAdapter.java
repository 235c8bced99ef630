/*
 * Fills a grid of tiles from three parallel lists: a drawable resource id, a background color and
 * a label for each position. getCount follows the image list, so the color and label lists must be
 * at least as long. Otherwise getView throws at the later positions. Each tile is inflated once
 * and then reused through a holder kept in the view's tag.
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

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GoodNeighborGridAdapter extends BaseAdapter{

	public Activity mActivity;
	public List<Integer> ImagesRes;
	public List<Integer> Colors;
	public List<String> Strs;
	
	public GoodNeighborGridAdapter(Activity ctx, List<Integer> res, List<Integer> colors, List<String> strs) {
		mActivity = ctx;
		ImagesRes = res;
		Colors = colors;
		Strs = strs;
		mFinalBitmap = FinalBitmap.create(ctx);
	}

	public int getCount() {
		return ImagesRes.size();
	}

	public Object getItem(int position) {
		// The item is the boxed drawable resource id, which getView unboxes to set the tile image.
		return ImagesRes.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		GoodNeighborItemViewHolder holder = null;
		if (v == null) {
			holder = new GoodNeighborItemViewHolder();
			LayoutInflater inflater = mActivity.getLayoutInflater();
			// With no parent, the root's layout_ attributes are not applied, and the grid supplies
			// default layout params.
			v = inflater.inflate(
					R.layout.good_neighbor_grid_item,
					null, false);
			holder.Image = (ImageView) v.findViewById(R.id.Image);
			holder.ContentView = (LinearLayout) v.findViewById(R.id.ContentView);
			holder.Text = (TextView)v.findViewById(R.id.textView1);
			v.setTag(holder);
		}
		holder = (GoodNeighborItemViewHolder) v.getTag();
		holder.Image.setImageResource(((Integer)getItem(position)).intValue());
		// Colors holds ARGB color values, not color resource ids, because setBackgroundColor takes
		// the value itself.
		holder.ContentView.setBackgroundColor(Colors.get(position));
		holder.Text.setText(Strs.get(position));
		
		return v;
	}

	private FinalBitmap mFinalBitmap;

	public class GoodNeighborItemViewHolder {
		public ImageView Image;
		public LinearLayout ContentView;
		public TextView Text;
	}

}
