/*
 * Shows one order's details (delivery contact, bill number, payment, the order row and its
 * progress entries) from a JSON BillOrder passed in the intent, and lets the user delete or
 * complete that order. onCreate parses the extra, builds a list header of text views and attaches
 * the adapter. It then either fills the screen directly or, when the parsed order has ID 0,
 * fetches the full order by bill number and fills it in the callback. Delete and complete each go
 * through a confirmation dialog that is built once, then post the public DeleteBillNo or
 * OverBillNo field and, on a good result code, return RESULT_OK and close.
 */
package com.aldador.hui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.adapter.OrderEditItemAdapter;
import com.aldador.hui.model.BillOrder;
import com.aldador.hui.model.PostInfo;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class OrderEditActivity extends BaseActivity {
    /**
     * All of these are found inside the inflated list header, not the activity layout, so they
     * scroll with the list.
     */
    private TextView LocationHeader, LocationInfo, Phone, Name, BillNo, DayNo,
            CreateTime, Pay_Type, Pay_No, Pay_Way;
    private ListView mListView;
    private ImageView IsDf;
    private OrderEditItemAdapter mOrderEditItemAdapter;
    private BillOrder mBillorder;
    private View ContentView;
    private LinearLayout PostInfo_Content;
    private SimpleDateFormat mSimpleDateFormat;
    private AlertDialog DeleteDialog, OverDialog;
    /**
     * These are never set from mBillorder in this class; if one is unassigned when its dialog is
     * confirmed, the request's Value is null.
     */
    public String DeleteBillNo, OverBillNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String billOrderJson = getIntent().getStringExtra("BillOrder");
        // Without the extra there is nothing to show, and the return keeps the rest of onCreate
        // from parsing a null string.
        if (billOrderJson == null) {
            finish();
            return;
        }
        // Used only for progress-entry timestamps; the order's own CreateTime is shown with
        // toLocaleString instead.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mBillorder = gson.fromJson(billOrderJson, BillOrder.class);
        setContentView(R.layout.activity_order_edit);
        ContentView = findViewById(R.id.ContentView);
        // Kept hidden until LoadView has filled the fields, so a fetched order never appears with
        // empty labels.
        ContentView.setVisibility(View.GONE);
        View ListViewHeader = getLayoutInflater().inflate(
                R.layout.order_edit_header, null);

        // Only users with role 5 get tap-to-call on the header; ACTION_CALL dials Loca_Phone
        // directly, which Android allows only with the CALL_PHONE permission.
        if (mUser.RoleID == 5)
            ListViewHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mBillorder.Loca_Phone));
                    startActivity(intent);
                }
            });

        PostInfo_Content = (LinearLayout) ListViewHeader
                .findViewById(R.id.PostInfo_Content);
        IsDf = (ImageView) ListViewHeader.findViewById(R.id.IsDf);
        IsDf.setVisibility(View.GONE);
        Name = (TextView) ListViewHeader.findViewById(R.id.Name);
        LocationHeader = (TextView) ListViewHeader
                .findViewById(R.id.LocationHeader);
        LocationInfo = (TextView) ListViewHeader.findViewById(R.id.LocationInfo);
        Phone = (TextView) ListViewHeader.findViewById(R.id.Phone);
        BillNo = (TextView) ListViewHeader.findViewById(R.id.BillNo);
        DayNo = (TextView) ListViewHeader.findViewById(R.id.DayNo);
        CreateTime = (TextView) ListViewHeader.findViewById(R.id.CreateTime);
        Pay_Type = (TextView) ListViewHeader.findViewById(R.id.Pay_Type);
        Pay_Way = (TextView) ListViewHeader.findViewById(R.id.Pay_Way);
        Pay_No = (TextView) ListViewHeader.findViewById(R.id.Pay_No);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The header is added before setAdapter, because older Android releases throw if
        // addHeaderView follows setAdapter.
        mListView.addHeaderView(ListViewHeader);
        mOrderEditItemAdapter = new OrderEditItemAdapter(this);
        mListView.setAdapter(mOrderEditItemAdapter);
        // An ID of 0 makes the screen reload the order from the server by BillNo, with LoadView
        // running in the callback; any other ID is shown exactly as passed in.
        if (mBillorder.ID == 0) LoadData();
        else LoadView();
    }

    /**
     * Copies mBillorder into the header and rebuilds the progress list. It can run again after a
     * reload because the adapter's list and PostInfo_Content are both cleared first.
     */
    private void LoadView() {
        Name.setText(mBillorder.Loca_Name);
        LocationHeader.setText(mBillorder.Loca_Header);
        LocationInfo.setText(mBillorder.Loca_Info);
        Phone.setText(mBillorder.Loca_Phone);
        BillNo.setText(mBillorder.BillNo);
        DayNo.setText(mBillorder.DayNo + "");
        // CreateTime must be non-null here, or toLocaleString throws.
        CreateTime.setText(mBillorder.CreateTime.toLocaleString());

        // Online payment shows "online payment" and Alipay; otherwise both labels read cash on
        // delivery and Pay_No is blank. A null PayNo shows as blank, not as the text "null".
        Pay_Type.setText(mBillorder.IsOnlinePay ? "在线付款" : "货到付款");
        Pay_Way.setText(mBillorder.IsOnlinePay ? "支付宝" : "货到付款");
        Pay_No.setText(mBillorder.IsOnlinePay ? (mBillorder.PayNo == null ? "" : mBillorder.PayNo) : "");

        // The adapter holds the whole order as its single row.
        mOrderEditItemAdapter.BillOrders.clear();
        mOrderEditItemAdapter.BillOrders.add(mBillorder);
        mOrderEditItemAdapter.notifyDataSetChanged();
        PostInfo_Content.removeAllViews();
        // PostInfos must be non-null. Entries are added in list order, so three entries give three
        // rows in that order.
        for (int i = 0; i < mBillorder.PostInfos.size(); i++) {
            PostInfo mPostInfo = mBillorder.PostInfos.get(i);
            // Inflating with the parent but attachToRoot false keeps the item's XML layout params;
            // addView then attaches it.
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.order_postinfo_item, PostInfo_Content, false);
            TextView Info = (TextView) item.findViewById(R.id.Info);
            TextView Date = (TextView) item.findViewById(R.id.Date);
            Info.setText(mPostInfo.Info);
            Date.setText(mSimpleDateFormat.format(mPostInfo.CreateTime));
            PostInfo_Content.addView(item);
        }
        ContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Posts a JSON Request (login state plus the current BillNo) to GetUserOrder, with the
     * callback bound to the pull-to-refresh list.
     */
    @Override
    public void LoadData() {
        super.LoadData();
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        mRequest.Value = mBillorder.BillNo;
        try {
            fh.post(URL.GetUserOrder, new StringEntity(gson.toJson(mRequest), "UTF-8"),
                    "application/json", new BaseAjaxCallBack<String>(this, mPullToRefreshListView,true) {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Gson gson = GsonHelper.GetBaseGson();
                    Result result = gson.fromJson(t, Result.class);
                    // A failing code shows the server message. A good code with no value leaves
                    // the content hidden, because LoadView never runs.
                    if (result.CheckCode()) {
                        if (result.CheckValue()) {
                            // The server's copy replaces the intent's order before the view is
                            // filled.
                            mBillorder = gson.fromJson(result.getValue(), BillOrder.class);
                            LoadView();
                        }
                    } else
                        Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onReLoad() {
                    // A retry calls LoadData again, which rebuilds the request from
                    // mBillorder.BillNo.
                    super.onReLoad();
                    LoadData();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts DeleteBillNo to DeleteOrder. On a good code it shows a toast, sets RESULT_OK for the
     * starting activity and closes; otherwise the server message is shown and the screen stays
     * open.
     */
    public void DeleteOrder() {
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        mRequest.Value = DeleteBillNo;
        try {
            fh.post(URL.DeleteOrder, new StringEntity(gson.toJson(mRequest), "UTF-8"),
                    "application/json", new BaseAjaxCallBack<String>(this, true,true) {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Gson gson = GsonHelper.GetBaseGson();
                    Result result = gson.fromJson(t, Result.class);
                    if (result.CheckCode()) {
                        Toast.makeText(OrderEditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else
                        Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onReLoad() {
                    super.onReLoad();
                    // A retry rebuilds the request from the current DeleteBillNo.
                    DeleteOrder();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as DeleteOrder, but it posts OverBillNo to ConfirmOrder.
     */
    public void OverOrder() {
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        mRequest.Value = OverBillNo;
        try {
            fh.post(URL.ConfirmOrder, new StringEntity(gson.toJson(mRequest), "UTF-8"),
                    "application/json", new BaseAjaxCallBack<String>(this, true,true) {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Gson gson = GsonHelper.GetBaseGson();
                    Result result = gson.fromJson(t, Result.class);
                    if (result.CheckCode()) {
                        Toast.makeText(OrderEditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else
                        Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onReLoad() {
                    super.onReLoad();
                    // A retry rebuilds the request from the current OverBillNo.
                    OverOrder();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created on first use and reused afterwards.
     */
    public void ShowDeleteDiaog() {
        if (DeleteDialog == null) LoadDeleteDialog();
        DeleteDialog.show();
    }

    public void ShowOverDiaog() {
        if (OverDialog == null) LoadOverDialog();
        OverDialog.show();
    }

    /**
     * The positive button runs DeleteOrder. The negative listener is empty, so that button only
     * dismisses the dialog.
     */
    public void LoadDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除该订单？");
        builder.setTitle("删除订单");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteOrder();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        DeleteDialog = builder.create();
    }

    /**
     * Mirrors LoadDeleteDialog, but the positive button runs OverOrder to complete the order.
     */
    public void LoadOverDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定完结该订单？");
        builder.setTitle("完结订单");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OverOrder();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        OverDialog = builder.create();
    }
}
