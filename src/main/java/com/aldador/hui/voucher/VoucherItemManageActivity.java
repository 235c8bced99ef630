/*
 * Shows the QR code images of one voucher's items. The voucher arrives as JSON in the "Voucher"
 * intent extra. onCreate parses it, finishes when it is missing, binds the adapter to the
 * voucher's own item list, and then calls LoadData. LoadData posts the voucher to the server and
 * replaces that list with the returned items. Pull-to-refresh and the callback's reload path both
 * run LoadData again. gson, fh and mPullToRefreshListView come from BaseActivity.
 */
package com.aldador.hui.voucher;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.Voucher;
import com.aldador.hui.model.VoucherItem;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class VoucherItemManageActivity extends BaseActivity
{
	public static final int ACTIVITY_ID =6575;
	private Voucher SampleVoucher;

	private View ContentView;
	private ListView mListView;
	private VoucherItemAdapter mVoucherItemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Yields null when the extra is absent, which sends the activity down the finish branch.
		SampleVoucher = gson.fromJson(getIntent().getStringExtra("Voucher"),Voucher.class);
		if(SampleVoucher==null)
		{
			this.finish();
		}
		else
		{
			this.setContentView(R.layout.activity_voucheritem_manage);
			ContentView = findViewById(R.id.ContentView);
			ContentView.setVisibility(View.GONE);
			mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
			mPullToRefreshListView.setOnRefreshListener(this);
			// The adapter holds the voucher's own list object, not a copy, so items embedded in
			// the extra show at once. Later clear/addAll calls also change
			// SampleVoucher.VoucherItems.
			mVoucherItemAdapter = new VoucherItemAdapter(VoucherItemManageActivity.this,SampleVoucher.VoucherItems);
			mListView = mPullToRefreshListView.getRefreshableView();
			mListView.setAdapter(mVoucherItemAdapter);
			mVoucherItemAdapter.notifyDataSetChanged();
			ContentView.setVisibility(View.VISIBLE);
			LoadData();
		}
	}
	
	@Override
	public void LoadData()
	{
		Request mRequest = new Request();
		mRequest.UserLoginState = AldaDorApplication.mJuJiaoMallApplication.getSavedUser().NowUserLoginState;
		// The whole voucher is sent as the request value, together with the saved user's login
		// state.
		mRequest.Value = gson.toJson(SampleVoucher);
		try
		{
			// Posts the request as UTF-8 JSON; the StringEntity constructor is what can throw the
			// caught encoding exception.
			fh.post(URL.GetVoucherItems, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", new BaseAjaxCallBack<String>(VoucherItemManageActivity.this, mPullToRefreshListView, true)
			{
				@Override
				public void onSuccess(String t)
				{
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					mVoucherItemAdapter.isLoad = true;
					if (result.CheckCode())
					{ // 服务器有返回
						// Clearing first makes a refresh replace the items instead of appending. A
						// success code with no value leaves the list empty.
						mVoucherItemAdapter.VoucherItems.clear();
						if (result.CheckValue())
						{
							List<VoucherItem> VoucherItems = gson.fromJson(result.getValue(),new TypeToken<List<VoucherItem>>()
							{
							}.getType());
							mVoucherItemAdapter.VoucherItems.addAll(VoucherItems);
						}
						mVoucherItemAdapter.notifyDataSetChanged();
						ContentView.setVisibility(View.VISIBLE);
					}
					else
					{
						// On an error code the old items stay on screen, and only the server
						// message is shown.
						Toast.makeText(VoucherItemManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onReLoad()
				{
					super.onReLoad();
					// Reload repeats the same request with the same voucher.
					LoadData();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	class VoucherItemAdapter extends BaseAdapter
	{
		public LayoutInflater mLayoutInflater;
		private FinalBitmap mFinalBitmap;
		public boolean isLoad = false;
		/**
		 * The initial empty list is replaced by the constructor argument.
		 */
		public List<VoucherItem> VoucherItems = new ArrayList<VoucherItem>();
		
		public VoucherItemAdapter(Activity context,List<VoucherItem> VoucherItems)
		{
			mLayoutInflater = context.getLayoutInflater();
			mFinalBitmap = FinalBitmap.create(context);
			this.VoucherItems = VoucherItems;
		}
		
		@Override
		public int getCount()
		{
			return VoucherItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			// Inflates and attaches a holder only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null)
			{
				view = mLayoutInflater.inflate(R.layout.voucheritem_list_item, parent, false);
				VoucherItemViewHolder holder = new VoucherItemViewHolder();
				holder.Image = (ImageView) view.findViewById(R.id.Image);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
			}
			final VoucherItemViewHolder holder = (VoucherItemViewHolder) view.getTag();
			// The image URL is BaseUrl + "/QRCodeImage/" + GUID + ".png", so a GUID of "abc" loads
			// BaseUrl/QRCodeImage/abc.png. The shared loading bitmap shows until the image
			// arrives.
			mFinalBitmap.display(holder.Image, URL.BaseUrl + "/QRCodeImage/"+VoucherItems.get(position).GUID+".png", AldaDorApplication.mLoadingBitmap);
			return view;
		}
	}

	class VoucherItemViewHolder
	{
		public ImageView Image;
	}
}
