/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list, where the user can add,
 * edit, delete, pick an address or set one as default. LoadData posts the login state and refills
 * LocationItemAdapter from the JSON list in the reply. The delete and set-default handlers call
 * LoadData after their reply, and returns from LocationEditActivity reload through
 * onActivityResult on a successful save. In "Select" mode a tapped address goes back to the caller
 * as JSON, and in "Manage" mode it opens for editing. List positions are shifted by one because of
 * the refresh header, but the default icon stores its adapter position as its view id.
 */
package com.aldador.hui.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.model.Location;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class LocationManageActivity extends BaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	public static final int ACTIVITY_ID = 5;
	public ListView mListView;
	public LocationItemAdapter mLocationItemAdapter;
	public View ContentView;
	public ImageView AddBtn;
	public LinearLayout mEmptyView;
	/**
	 * Mode from the launching intent, defaulting to "Manage". A tap returns the address in
	 * "Select" mode and opens it for editing in "Manage" mode; with any other value a tap does
	 * nothing.
	 */
	public String Type = "Manage";
	/**
	 * Adapter index saved by the last long press and read by the dialog's confirm handler when the
	 * deletion is confirmed.
	 */
	public int onItemLongClickPos;
	/**
	 * Built once in LoadDialog and shown again on every long press.
	 */
	public AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_manage);
		Type = getIntent().getStringExtra("Type");
		if (Type == null) {
			Type = "Manage";
		}
		AddBtn = findViewById(R.id.imageView1);
		AddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocationManageActivity.this, LocationEditActivity.class);
				intent.putExtra("Type", "New");
				startActivityForResult(intent, LocationEditActivity.ACTIVITY_ID);
			}
		});
		ContentView = findViewById(R.id.ContentView);
		// Hidden until the first load that returns a passing code.
		ContentView.setVisibility(View.GONE);
		// The empty view is added to the list's parent so it can fill the list's space; the list
		// shows it whenever the adapter has no rows.
		mEmptyView = (LinearLayout) getLayoutInflater().inflate(R.layout.location_manage_list_e_view, null);
		mPullToRefreshListView = findViewById(R.id.listView1);
		mPullToRefreshListView.setOnRefreshListener(this);
		((ViewGroup) mPullToRefreshListView.getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPullToRefreshListView.setEmptyView(mEmptyView);
		mLocationItemAdapter = new LocationItemAdapter(this, R.layout.location_list_item, R.id.Name, new ArrayList<Location>());
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mLocationItemAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		LoadDialog();
		LoadData();
	}

	private void LoadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除该收货地址？");

		builder.setTitle("删除收货地址");
		// The activity itself handles the confirm button and deletes the row saved at
		// onItemLongClickPos.
		builder.setPositiveButton("确认", this);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mAlertDialog = builder.create();
	}

	@Override
	public void LoadData() {
		Request mRequest = new Request();
		mRequest.UserLoginState = AldaDorApplication.mJuJiaoMallApplication.getSavedUser().NowUserLoginState;
		try {
			fh.post(URL.GetUserAllLocation, new StringEntity(gson.toJson(mRequest),"UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(this, mPullToRefreshListView, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							mLocationItemAdapter.isLoad = true;
							if (result.CheckCode()) {
								// Rows are cleared only on a passing code, so a failed reload
								// keeps the old rows. A passing code with no value leaves the list
								// empty, and the empty view appears.
								mLocationItemAdapter.clear();
								if (result.CheckValue()) {
									List<Location> Locations = gson.fromJson(result.getValue(), new TypeToken<List<Location>>() {
									}.getType());
									for (Location location : Locations) {
										mLocationItemAdapter.add(location);
									}
								}
								mLocationItemAdapter.notifyDataSetChanged();
								ContentView.setVisibility(View.VISIBLE);
							}
							else {
								Toast.makeText(LocationManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadData();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);

						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LocationEditActivity.ACTIVITY_ID:
			switch (resultCode) {
			case RESULT_OK:
				// Only the "Succes" marker written by LocationEditActivity causes a reload; other
				// result codes fall to default and change nothing.
				if (data.getStringExtra("Result").equals("Succes")) {
					LoadData();
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same header offset as in onItemLongClick: list position 1 becomes adapter item 0.
		position--;
		if (Type.equals("Select")) {
			Intent intent = new Intent();
			// The caller gets the Location as JSON under "Location", the same key that
			// LocationEditActivity reads.
			intent.putExtra("Location", gson.toJson(mLocationItemAdapter.getItem(position)));
			setResult(RESULT_OK, intent);
			LocationManageActivity.this.finish();
		} else if (Type.equals("Manage")) {
			Intent intent = new Intent(LocationManageActivity.this, LocationEditActivity.class);
			intent.putExtra("Type", "Edit");
			intent.putExtra("Location", gson.toJson(mLocationItemAdapter.getItem(position)));
			LocationManageActivity.this.startActivityForResult(intent, LocationEditActivity.ACTIVITY_ID);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// the pull-to-refresh header takes list position 0
		onItemLongClickPos = position - 1;
		mAlertDialog.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Uses the index from the most recent long press. The reply, whether it passes or fails,
		// then triggers LoadData so the rows match the server.
		Location mLoca = mLocationItemAdapter.getItem(onItemLongClickPos);
		Request mRequest = new Request();
		mRequest.UserLoginState = ((AldaDorApplication) getApplication()).getSavedUser().NowUserLoginState;
		mRequest.Value = gson.toJson(mLoca);
		try {
			String requestJson = gson.toJson(mRequest);
			fh.post(URL.DelUserLocation, new StringEntity(requestJson,"UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(this) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.Check()) {
								Toast.makeText(LocationManageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LocationManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}
							LoadData();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The icon's view id holds its adapter position, set in getView, so it indexes the adapter
		// directly with no header offset.
		Location mLoca = mLocationItemAdapter.getItem(v.getId());
		Request mRequest = new Request();
		mRequest.UserLoginState = ((AldaDorApplication) getApplication()).getSavedUser().NowUserLoginState;
		mRequest.Value = gson.toJson(mLoca);
		try {
			String requestJson = gson.toJson(mRequest);
			fh.post(URL.SetUserDfLocation, new StringEntity(requestJson,"UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(this) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								Toast.makeText(LocationManageActivity.this, "设置默认成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LocationManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}
							// Reloads after any reply so the filled marker moves to the new
							// default; onFailure reloads as well.
							LoadData();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							LoadData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds each Location to a location_list_item row and makes the row's default icon call the
	 * activity's onClick(View).
	 */
	class LocationItemAdapter extends ArrayAdapter<Location> {
		public boolean isLoad = false;

		public LocationItemAdapter(Context context, int resource, int textViewResourceId, List<Location> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// A holder is built only for a freshly inflated row. A recycled convertView already
			// has its holder in the tag and its click listener attached.
			if (v != convertView && v != null) {
				LocationItemViewHolder holder = new LocationItemViewHolder();
				holder.Name = (TextView) v.findViewById(R.id.Name);
				holder.Phone = (TextView) v.findViewById(R.id.Phone);
				holder.LocationHeader = (TextView) v.findViewById(R.id.LocationHeader);
				holder.LocationInfo = (TextView) v.findViewById(R.id.LocationInfo);
				holder.IsDf = (ImageView) v.findViewById(R.id.IsDf);
				holder.IsDf.setOnClickListener(LocationManageActivity.this);
				v.setTag(holder);
			}
			LocationItemViewHolder holder = (LocationItemViewHolder) v.getTag();
			// the id carries the item position for onClick(View); recycled rows need it refreshed
			holder.IsDf.setId(position);
			holder.Name.setText(getItem(position).Name);
			holder.Phone.setText(getItem(position).Phone);
			holder.LocationHeader.setText(getItem(position).LocationHeader);
			holder.LocationInfo.setText(getItem(position).LocationInfo);
			// Filled icon for the default address, light icon for all others.
			holder.IsDf.setImageResource(getItem(position).IsDf ? R.drawable.ic_action_location_place : R.drawable.ic_action_location_place_light);
			return v;
		}
	}

	/**
	 * Keeps a row's child views so that rebinding a recycled row needs no findViewById calls.
	 */
	class LocationItemViewHolder {
		public TextView Name, Phone, LocationHeader, LocationInfo;
		public ImageView IsDf;
	}
}
