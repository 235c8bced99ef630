/*
 * Shows the signed-in user's vouchers in a pull-to-refresh list and lets the user claim more by
 * scanning a QR code. onCreate wires the scan button, the list with its empty view and a reusable
 * QR dialog, then LoadData posts the user's login state and fills the adapter from the reply.
 * Tapping a voucher opens the dialog, and each OK press shows the next voucher item's QR image,
 * wrapping back to the first. A scan result comes back through onActivityResult and is posted to
 * the server; on success the list is fetched again. The fields index and NowVoucher carry the
 * dialog's position between clicks.
 */
package com.aldador.hui.voucher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.model.FriendShop;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.Voucher;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import com.aldador.hui.util.URL;

/**
 * 优惠券管理-窗口
 * 
 */
public class VoucherManageActivity extends BaseActivity {

    /**
     * Request code for the scan screen; onActivityResult acts only on results that carry this
     * code.
     */
    public static final int ACTIVITY_ID = 0x2642;

    /**
     * Kept hidden until LoadData gets a reply whose code check passes.
     */
    private View ContentView;
    private LinearLayout mEmptyView;
    
    /**
     * Built once by LoadDialog and reused for every voucher the user taps.
     */
    private Dialog mDialog;
    private LinearLayout mDialogContentView;
    private TextView mDialogTitle;
    private ImageView mDialogQCode;
    private Button mDialogOkBtn;
    private ImageView mDialogClose;
    private FinalBitmap mFinalBitmap;

    private ListView mListView;
    private VoucherItemAdapter mVoucherItemAdapter;
    private SimpleDateFormat mSimpleDateFormat;

    private ImageView AddBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_manage);

        // Used by the adapter to show EndTime as a date only. It must be set before the list can
        // draw any row.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 获取控件
        AddBtn = (ImageView) findViewById(R.id.Scan);
        AddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开扫描界面
                Intent intent = new Intent();
                intent.setClass(VoucherManageActivity.this,
                        MipcaActivityCapture.class);
                // With CLEAR_TOP, if the capture screen already exists in the task, the activities
                // above it are closed and this intent is delivered to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                VoucherManageActivity.this
                        .startActivityForResult(intent, ACTIVITY_ID);
            }
        });

        ContentView = findViewById(R.id.ContentView);
        ContentView.setVisibility(View.GONE);
        
        mEmptyView = (LinearLayout) getLayoutInflater().inflate(R.layout.voucher_manage_list_e_view, null);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
        mPullToRefreshListView.setOnRefreshListener(this);
        ((ViewGroup) mPullToRefreshListView.getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPullToRefreshListView.setEmptyView(mEmptyView);

        mVoucherItemAdapter = new VoucherItemAdapter(this,
                R.layout.voucher_list_item, R.id.Name, new ArrayList<Voucher>());
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mVoucherItemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // index is reset so the dialog starts at the first voucher item. ChangeQCode then
                // shows item 0 and leaves index at 1.
                NowVoucher = (Voucher) parent.getItemAtPosition(position);
                index = 0;
                ChangeQCode();
                mDialog.show();
            }
        });
        
        // LoadDialog must run before any row can be tapped, because the click handler uses mDialog
        // and ChangeQCode uses mFinalBitmap.
        LoadDialog();
        LoadData();
    }

    /**
     * Position of the next voucher item whose QR image the dialog will show. It is advanced by
     * ChangeQCode.
     */
    private int index = 0;
    private Voucher NowVoucher = null;

    /**
     * Example with 3 items: index 0 shows item 0 and leaves index at 1. After item 2 is shown,
     * index is 3. On the next call 3 >= size, so index resets to 0 and item 0 is shown again. With
     * no items, only a toast appears and the image view keeps whatever it showed before.
     */
    private void ChangeQCode() {
        if (NowVoucher.VoucherItems.size() <= 0) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else {
            if (NowVoucher.VoucherItems.size() <= index)
                index = 0;
            // The image URL is the base URL plus /QRCodeImage/ plus the item's GUID plus .png. The
            // shared loading bitmap is shown while the image is fetched.
            mFinalBitmap.display(mDialogQCode, URL.BaseUrl + "/QRCodeImage/" + NowVoucher.VoucherItems.get(index).GUID + ".png", 
            		AldaDorApplication.mLoadingBitmap);
            index++;
        }
    }

    private void LoadDialog() {
    	// The bitmap loader is created here, and ChangeQCode depends on it.
    	mFinalBitmap=FinalBitmap.create(this);
        this.mDialog = new Dialog(this, R.style.Theme_QCodeDialog);
        this.mDialog.getWindow().setGravity(Gravity.CENTER);
        this.mDialogContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_qcode, null);
        this.mDialogTitle = (TextView) this.mDialogContentView.findViewById(R.id.title);
        this.mDialogQCode = (ImageView) this.mDialogContentView.findViewById(R.id.Image);
        this.mDialogOkBtn = (Button) this.mDialogContentView.findViewById(R.id.btn_ok);
        // The OK button does not close the dialog; it steps to the next item's QR code. Only the
        // close image dismisses the dialog.
        this.mDialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeQCode();
            }
        });
        this.mDialogClose = (ImageView) this.mDialogContentView.findViewById(R.id.btn_dialog_close);
        this.mDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        this.mDialog.setContentView(this.mDialogContentView);
    }

    @Override
    public void LoadData() {
        // The request carries the saved user's login state, with Value fixed to "0".
        Request mRequest = new Request();
        mRequest.UserLoginState = AldaDorApplication.mJuJiaoMallApplication
                .getSavedUser().NowUserLoginState;
        mRequest.Value = "0";
        try {
            fh.post(URL.GetUserAllVoucher,
                    new StringEntity(gson.toJson(mRequest),HTTP.UTF_8), 
                    "application/json",
                    new BaseAjaxCallBack<String>(this,
                            mPullToRefreshListView, true) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);

                            Gson gson = GsonHelper.GetBaseGson();
                            Result result = gson
                                    .fromJson(t, Result.class);
                            // isLoad is set on every reply, before the code check.
                            mVoucherItemAdapter.isLoad = true;
                            // The list is cleared only when the code check passes. On failure the
                            // old rows stay and only the server message is shown.
                            if (result.CheckCode()) {
                                mVoucherItemAdapter.clear();
                                // If the code check passes but the value check fails, the list is
                                // left empty, so the empty view appears.
                                if (result.CheckValue()) {
                                    List<Voucher> Vouchers = gson.fromJson(
                                            result.getValue(),
                                            new TypeToken<List<Voucher>>() {
                                            }.getType());
                                    mVoucherItemAdapter.addAll(Vouchers);
                                }
                                mVoucherItemAdapter.notifyDataSetChanged();
                                // The content is revealed only after the first accepted reply.
                                ContentView.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(VoucherManageActivity.this,
                                        result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            super.onReLoad();
                            // After the base handling, a reload request runs the whole fetch
                            // again.
                            LoadData();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // On an encoding error no request is sent; the stack trace is only printed.
            e.printStackTrace();
        }
    }

    /**
     * super.getView inflates voucher_list_item and writes the item's toString into R.id.Name. This
     * override then replaces that text and fills the other fields.
     */
    class VoucherItemAdapter extends ArrayAdapter<Voucher> {

        public boolean isLoad = false;

        public VoucherItemAdapter(Context context, int resource,
                int textViewResourceId, List<Voucher> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // A view different from convertView means a fresh inflation, so its holder is built
            // once and stored as the tag. Recycled views already carry their holder.
            if (v != convertView && v != null) {
                VoucherItemViewHolder holder = new VoucherItemViewHolder();
                holder.Name = (TextView) v.findViewById(R.id.Name);
                holder.Count = (TextView) v.findViewById(R.id.Count);
                holder.RMB = (TextView) v.findViewById(R.id.RMB);
                holder.EndTime = (TextView) v.findViewById(R.id.EndTime);
                holder.FriendShop = (TextView) v.findViewById(R.id.FriendShop);
                holder.IsOnline = (TextView) v.findViewById(R.id.IsOnline);
                holder.IsOutline = (TextView) v.findViewById(R.id.IsOutline);
                v.setTag(holder);
            }
            VoucherItemViewHolder holder = (VoucherItemViewHolder) v.getTag();
            holder.Name.setText(getItem(position).Name);
            // Count is the number of voucher items in this voucher, not a server field.
            holder.Count.setText(getItem(position).VoucherItems.size() + "");
            holder.RMB.setText(getItem(position).RMB + "");
            // EndTime is formatted as yyyy-MM-dd, so the time of day is dropped.
            holder.EndTime.setText(mSimpleDateFormat.format(getItem(position).EndTime));
            holder.IsOnline.setText(getItem(position).IsOnline ? "是" : "否");
            holder.IsOutline.setText(getItem(position).IsOutline ? "是" : "否");

            {
                // A voucher with no FriendShop shows a fixed label instead of a shop name.
                FriendShop fs = getItem(position).FriendShop;
                if (fs != null) {
                    holder.FriendShop.setText(fs.Name);
                } else {
                    holder.FriendShop.setText("全店铺");
                }
            }
            return v;
        }
    }

    class VoucherItemViewHolder {
        public TextView Name;
        public TextView Count;
        public TextView RMB;
        public TextView EndTime;
        public TextView FriendShop;
        public TextView IsOnline;
        public TextView IsOutline;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果
        if (requestCode == ACTIVITY_ID && resultCode == RESULT_OK) {
            // On RESULT_OK the intent is expected to carry the scanned text under the "result"
            // extra.
            Bundle bundle = data.getExtras();
            this.PostVoucherQCode(bundle.getString("result"));
        }
    }

    /**
     * Sends the scanned text as Value together with the saved user's login state. On an accepted
     * reply it shows a success toast and calls LoadData so the new voucher is listed.
     */
    public void PostVoucherQCode(String qcode) {
        Request mRequest = new Request();
        mRequest.UserLoginState = AldaDorApplication.mJuJiaoMallApplication
                .getSavedUser().NowUserLoginState;
        mRequest.Value = qcode;
        try {
            fh.post(URL.PostVoucherQCode,
                    new StringEntity(gson.toJson(mRequest),HTTP.UTF_8), 
                    "application/json",
                    new BaseAjaxCallBack<String>(this, true, true) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = GsonHelper.GetBaseGson();

                            Result result = gson
                                    .fromJson(t, Result.class);
                            if (result.CheckCode()) {
                                Toast.makeText(context, "领取成功！",
                                        Toast.LENGTH_SHORT).show();
                                // The list is refetched, not patched, so it reflects the server's
                                // state after the claim.
                                LoadData();
                            } else {
                                Toast.makeText(context, result.getMsg(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            // Unlike LoadData, a reload request here does only the base handling
                            // and does not resend the claim.
                            super.onReLoad();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
