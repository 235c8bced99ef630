/*
 * Runs order checkout. It takes an order draft as JSON from the "OrderCheck" intent extra, shows
 * it at once, then posts it to the server and replaces the view with the recalculated order that
 * comes back. SampleOrderCheck is always what gets sent for recalculation, while NewOrderCheck,
 * once loaded, feeds the list, the total and submission. Picking an address through
 * LocationManageActivity writes into the draft and reloads. Submitting sends a trimmed copy of
 * NewOrderCheck, then opens OrderPayManageActivity when the reply carries a value.
 */
package com.aldador.hui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.adapter.OrderCheckItemAdapter;
import com.aldador.hui.location.LocationManageActivity;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.Location;
import com.aldador.hui.model.OrderCheck;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.Voucher;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class OrderCheckActivity extends BaseActivity
{
	/**
	 * Request code for the address picker, matched in onActivityResult.
	 */
	public static final int ACTIVITY_ID=5;
	
	private View ContentView;
	private LinearLayout Loca_content;
	private LinearLayout Loca_into;
	private LinearLayout UserLocaView;
	public CheckBox UseVoucher;
	public TextView UseVoucher_Text;
	private Location UserLocation;
	private ListView mListView;
	private OrderCheckItemAdapter mOrderCheckItemAdapter;
	private Button OK;
	public TextView HeJiRMB;
	
	/**
	 * The raw extra; SampleOrderCheck is parsed from it once in onCreate.
	 */
	private String SampleJsonStr;
	private OrderCheck SampleOrderCheck;
	/**
	 * Null until the first successful server load; until then every view falls back to
	 * SampleOrderCheck.
	 */
	private OrderCheck NewOrderCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_check);
		// Both network calls read mUser.NowUserLoginState, so the screen cannot run without a
		// user.
		if(mUser==null)
		{
			finish();
			return;
		}
		SampleJsonStr=getIntent().getStringExtra("OrderCheck");
		if(SampleJsonStr==null||SampleJsonStr.equals(""))
		{
			finish();
			return;
		}
		SampleOrderCheck=gson.fromJson(SampleJsonStr, OrderCheck.class);
		Loca_content=(LinearLayout)getLayoutInflater().inflate(R.layout.ordercheck_loca, null);
		Loca_into=(LinearLayout)Loca_content.findViewById(R.id.Location_View_Into);
		UseVoucher=(CheckBox)Loca_content.findViewById(R.id.UseVoucher);
		// The listener uses the adapter and UseVoucher_Text, which are assigned further down; it
		// only fires on later user taps, so they are set by then.
		UseVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				mOrderCheckItemAdapter.notifyDataSetChanged();
				UseVoucher_Text.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		UseVoucher_Text=(TextView)Loca_content.findViewById(R.id.UseVoucher_Text);
		Loca_into.removeAllViews();
		UserLocaView=(LinearLayout)getLayoutInflater().inflate(R.layout.location_list_item, null);
		OK=(Button)findViewById(R.id.OK);
		OK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Submitting while a refresh is pending could send an order that is about to be
				// replaced.
				if(mPullToRefreshListView.isRefreshing())
				{
					Toast.makeText(OrderCheckActivity.this, "加载中，请稍后", Toast.LENGTH_SHORT).show();
					return;
				}
				if(NewOrderCheck==null)
				{
					Toast.makeText(OrderCheckActivity.this, "加载失败，请刷新",Toast.LENGTH_SHORT).show();
					return;
				}
				// The address is checked on the server copy, so a newly picked address counts only
				// after LoadData returns.
				if(NewOrderCheck.UserLocation==null)
				{
					Toast.makeText(OrderCheckActivity.this, "请设置配送地址",Toast.LENGTH_SHORT).show();
					return;
				}
				AddOrder();
			}
		});
		HeJiRMB=(TextView)findViewById(R.id.HeJiRMB);
		ContentView=findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.listView1);
		mPullToRefreshListView.setOnRefreshListener(this);
		mOrderCheckItemAdapter=new OrderCheckItemAdapter(this);
		mListView=mPullToRefreshListView.getRefreshableView();
		// The header is added before setAdapter, which older Android ListView versions require.
		mListView.addHeaderView(Loca_content);
		mListView.setAdapter(mOrderCheckItemAdapter);
		
		// Shows the draft straight away; LoadData then swaps in the server version.
		LoadView();
		LoadData();
	}
	
	private void LoadUserLocationView()
	{
		ImageView image=(ImageView) UserLocaView.findViewById(R.id.IsDf);
		TextView Name=(TextView) UserLocaView.findViewById(R.id.Name);
		TextView Phone=(TextView) UserLocaView.findViewById(R.id.Phone);
		TextView LocationHeader=(TextView) UserLocaView.findViewById(R.id.LocationHeader);
		TextView LocationInfo=(TextView) UserLocaView.findViewById(R.id.LocationInfo);
		// With no address, a placeholder prompting the user to set one is kept only in this field
		// and is never written into either order.
		if(UserLocation==null)
		{
			UserLocation=new Location();
			UserLocation.Name="";
			UserLocation.Phone="";
			UserLocation.LocationHeader="点击 设置收货地址";
			UserLocation.LocationInfo="";
			image.setImageResource(R.drawable.ic_action_location_place_light);
		}
		else
		{
			image.setImageResource(R.drawable.ic_action_location_place);
		}

		Name.setText(UserLocation.Name);
		Phone.setText(UserLocation.Phone);
		LocationHeader.setText(UserLocation.LocationHeader);
		LocationInfo.setText(UserLocation.LocationInfo);
		// The picker's result comes back through onActivityResult under ACTIVITY_ID.
		UserLocaView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(OrderCheckActivity.this, LocationManageActivity.class);
				intent.putExtra("Type", "Select");
				startActivityForResult(intent, ACTIVITY_ID);
			}
		});
		Loca_into.removeAllViews();
		Loca_into.addView(UserLocaView);
	}
	
	public void LoadView()
	{
		// Each field below prefers the server copy and falls back to the draft.
		UserLocation=NewOrderCheck==null?SampleOrderCheck.UserLocation:NewOrderCheck.UserLocation;
		LoadUserLocationView();
		mOrderCheckItemAdapter.FriendShops=NewOrderCheck==null?SampleOrderCheck.FriendShops:NewOrderCheck.FriendShops;
		mOrderCheckItemAdapter.OrderCheck=NewOrderCheck==null?SampleOrderCheck:NewOrderCheck;
		mOrderCheckItemAdapter.notifyDataSetChanged();
		HeJiRMB.setText(NewOrderCheck==null?(SampleOrderCheck.RMB + "") :(NewOrderCheck.RMB + ""));
		ContentView.setVisibility(View.VISIBLE);
	}
	
	private void AddOrder()
	{
		// Only IDs, payment flags, carts, postage and checked vouchers are copied into the upload,
		// not the whole server order.
		OrderCheck upOrderCheck=new OrderCheck();
		upOrderCheck.User=NewOrderCheck.User;
		upOrderCheck.UserLocation=NewOrderCheck.UserLocation;
		for(int i=0;i<NewOrderCheck.FriendShops.size();i++)
		{
			FriendShop mFriendShop=NewOrderCheck.FriendShops.get(i);
			FriendShop upFriendShop=new FriendShop();
			upFriendShop.ID=mFriendShop.ID;
			upFriendShop.IsOnlinePay=mFriendShop.IsOnlinePay;
			upFriendShop.IsOutlinePay=mFriendShop.IsOutlinePay;
			// One shop with neither payment mode aborts the whole submission, so nothing is sent
			// even for shops already copied.
			if(!upFriendShop.IsOnlinePay&&!upFriendShop.IsOutlinePay){
				Toast.makeText(this, "该商品未配置好，请联系客服。", Toast.LENGTH_SHORT).show();
				return;
			}
			upFriendShop.BuyCarts=mFriendShop.BuyCarts;
			// Postage counts only for shops with IsPostService; otherwise 0 is sent.
			upFriendShop.PostServiceRMB=mFriendShop.IsPostService?mFriendShop.PostServiceRMB:0;
			// Vouchers go up only while the checkbox is on. In both lists a voucher is kept only
			// if it is checked and its Count is above 0, so a checked voucher with Count 0 is
			// dropped.
			if(UseVoucher.isChecked())
			{
				for(int j=0;j<mFriendShop.Vouchers.size();j++)
				{
					Voucher mVoucher=mFriendShop.Vouchers.get(j);
					if(mVoucher.isChecked&&mVoucher.Count>0)
					{
						Voucher upVoucher=new Voucher();
						upVoucher.ID=mVoucher.ID;
						upVoucher.Count=mVoucher.Count;
						upFriendShop.Vouchers.add(upVoucher);
					}
				}
				for(int j=0;j<mFriendShop.AllVouchers.size();j++)
				{
					Voucher mVoucher=mFriendShop.AllVouchers.get(j);
					if(mVoucher.isChecked&&mVoucher.Count>0)
					{
						Voucher upVoucher=new Voucher();
						upVoucher.ID=mVoucher.ID;
						upVoucher.Count=mVoucher.Count;
						upFriendShop.AllVouchers.add(upVoucher);
					}
				}
			}
			upOrderCheck.FriendShops.add(upFriendShop);
		}
		Request mRequest=new Request();
		mRequest.UserLoginState=mUser.NowUserLoginState;
		mRequest.Value=gson.toJson(upOrderCheck);
		String requestJson=gson.toJson(mRequest);
		try
		{
			fh.post(URL.AddOrder, new StringEntity(requestJson , "UTF-8"), "application/json", new BaseAjaxCallBack<String>(this, true,true)
			{
				@Override
				public void onSuccess(String t)
				{
					super.onSuccess(t);
					Gson gson=GsonHelper.GetBaseGson();
					Result result=gson.fromJson(t, Result.class);
					// Code and value are checked separately: a failure message can show and the
					// payment screen can still open if a value came back.
					if(result.CheckCode())
					{
						Toast.makeText(OrderCheckActivity.this, "生成订单成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(OrderCheckActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					}
					if(result.CheckValue())
					{
						Intent intent =new Intent(OrderCheckActivity.this, OrderPayManageActivity.class);
						intent.putExtra("BillOrders", result.getValue());
						// The payment screen is started with request code 4657, and this screen
						// reports RESULT_OK and closes.
						startActivityForResult(intent,4657);
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
				@Override
				public void onReLoad()
				{
					super.onReLoad();
					// A reload refreshes the order data; it does not resend the order.
					LoadData();
				}
			});
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void LoadData()
	{
		Request mRequest=new Request();
		mRequest.UserLoginState=mUser.NowUserLoginState;
		// The draft is sent rather than NewOrderCheck, so the server recalculates from the draft,
		// including any address picked since.
		mRequest.Value=gson.toJson(SampleOrderCheck);
		try
		{
			fh.post(URL.UpNowOrderCheck, new StringEntity(gson.toJson(mRequest) , "UTF-8"), "application/json", new BaseAjaxCallBack<String>(this,mPullToRefreshListView, true)
			{
				@Override
				public void onSuccess(String t)
				{
					super.onSuccess(t);
					Gson gson=GsonHelper.GetBaseGson();
					Result result=gson.fromJson(t, Result.class);
					if(result.CheckCode())
					{
						// A success without a value leaves the current view unchanged.
						if(result.CheckValue())
						{
							NewOrderCheck=gson.fromJson(result.getValue(), OrderCheck.class);
							LoadView();
						}
					}
					else
					{
						Toast.makeText(OrderCheckActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onReLoad()
				{
					super.onReLoad();
					LoadData();
				}
			});
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ACTIVITY_ID)
		{
			switch (resultCode)
			{
				case Activity.RESULT_OK:
					// The picked address goes into the draft, and LoadData sends it so the server
					// returns an order with it.
					SampleOrderCheck.UserLocation=gson.fromJson(data.getStringExtra("Location"), Location.class);
					LoadData();
				break;		
			}
		}
		if(requestCode == 4657)
		{
			switch (resultCode)
			{
				// OK from the payment screen is passed on to this screen's caller.
				case Activity.RESULT_OK:
					setResult(Activity.RESULT_OK);
					finish();
				break;		
			}
		}
	}
}
