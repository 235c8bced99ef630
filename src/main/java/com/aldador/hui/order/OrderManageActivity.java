/*
 * Shows the user's orders in five tabs, each a ViewPager page holding a pull-to-refresh list whose
 * OrderItemAdapter is stored as the ListView's tag. A tab's index is used as its view id, its page
 * position and the order status sent to the server, so all three must stay in step. On first start
 * the chosen tab is filled from a cached JSON list and then from the server. Other tabs load once
 * when first shown; pulling down reloads page 1 and pulling up appends the next page. For users
 * with RoleID 5 a management bar lets checked orders be moved to a new state or sent a notice.
 * Each network callback carries its tab index as Tag so the reply reaches the right tab.
 */
package com.aldador.hui.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.adapter.OrderItemAdapter;
import com.aldador.hui.model.BillOrder;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

/***
 * 订单管理
 */
public class OrderManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public static final int ACTIVITY_ID = 0X234;
    private LinearLayout TabContent;
    private ViewPager mViewPager;
    private LinearLayout ManagerContent;
    private CheckBox CheckAll;
    private Spinner Spinner;
    private Button PostMsg;

    /**
     * Tab index read from the launching Intent; it picks the tab shown first and the cache key
     * read in onStart.
     */
    private int Order_State_ID;// 当前选择订单的类型
    /**
     * True only for RoleID 5; CheckAll, Count, Spinner and PostMsg are bound only in that case, so
     * code that touches them checks this flag first.
     */
    public boolean ManagerMode = false;
    private ListViewPagerAdapter mListViewPagerAdapter;
    /**
     * Makes the cache fill and first request in onStart run once, not every time the activity
     * comes back to the foreground.
     */
    private boolean isFristLoad = false;

    /**
     * Shows how many orders are checked in the current tab; it is bound only in management mode.
     */
    public TextView Count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        // With no logged-in user the activity closes before any view is bound, because every
        // request below reads mUser.NowUserLoginState.
        if (mUser == null) {
            finish();
            return;
        }
        // Default 0 opens the "全部" tab; an extra of 3, for example, opens the fourth tab, "配送中".
        Order_State_ID = getIntent().getIntExtra("Order_State_ID", 0);
        // ======商家管理模式===============================================
        if (mUser.RoleID == 5) {
            ManagerMode = true;
            ManagerContent = (LinearLayout) findViewById(R.id.ManagerContent);
            ManagerContent.setVisibility(View.VISIBLE);
            CheckAll = (CheckBox) ManagerContent.findViewById(R.id.CheckAll);
            CheckAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The adapter of the visible tab checks or unchecks all its orders, and its
                    // return value is shown as text in Count.
                    Count.setText(getOrderItemAdapter(mViewPager.getCurrentItem()).CheckAll(
                            ((CheckBox) v).isChecked())
                            + "");
                }
            });
            Count = (TextView) ManagerContent.findViewById(R.id.Count);
            Spinner = (android.widget.Spinner) ManagerContent.findViewById(R.id.Spinner);
            // Positions 1 to 4 are sent unchanged as the new state id, matching tabs 1 to 4;
            // position 0 is a placeholder, so choosing "已确认" at position 2 sends state 2.
            ArrayAdapter<String> SpinAdp = new ArrayAdapter<String>(this, R.layout.spinner_item,
                    new String[] {
                            "请选择", "已下单", "已确认", "已配送", "已签收"
                    });
            Spinner.setAdapter(SpinAdp);
            Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is ignored, which covers the selection Android reports when the
                    // adapter is set and the reset to 0 made below.
                    if (position != 0) {
                        List<BillOrder> BillOrders = getOrderItemAdapter(mViewPager.getCurrentItem()).getCheckedBillOrders();
                        if (BillOrders.size() <= 0) {
                            Toast.makeText(OrderManageActivity.this, "没有选择订单", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the orders checked in the visible tab are sent, and that tab
                            // index travels with the request so its list is reloaded afterwards.
                            ChangeOrdersState(mViewPager.getCurrentItem(), BillOrders, position);
                            // Going back to the placeholder lets the same state be picked again
                            // later, since a Spinner does not report a reselection of the item
                            // already shown.
                            Spinner.setSelection(0);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            PostMsg = (Button) ManagerContent.findViewById(R.id.PostMsg);
            PostMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty selection stops at a toast, so no request is sent without orders.
                    List<BillOrder> BillOrders = getOrderItemAdapter(mViewPager.getCurrentItem()).getCheckedBillOrders();
                    if (BillOrders.size() <= 0) {
                        Toast.makeText(OrderManageActivity.this, "没有选择订单", Toast.LENGTH_SHORT).show();
                    } else {
                        PostOrdersMsg(mViewPager.getCurrentItem(), BillOrders);
                    }
                }
            });
        }
        // ======管理模式结束===============================================
        TabContent = (LinearLayout) findViewById(R.id.Tab_Content);
        // The pager's page count is read from TabContent's children, so these five tabs must be
        // added before setUp builds the pages.
        TabContent.addView(CreateTabItem(0, "全部"));
        TabContent.addView(CreateTabItem(1, "已下单"));
        TabContent.addView(CreateTabItem(2, "已确认"));
        TabContent.addView(CreateTabItem(3, "配送中"));
        TabContent.addView(CreateTabItem(4, "已签收"));
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mViewPager.setOnPageChangeListener(this);

        mListViewPagerAdapter = new ListViewPagerAdapter();
        mViewPager.setAdapter(mListViewPagerAdapter);
        // setUp builds one list and adapter per tab; getOrderItemAdapter and everything that uses
        // it works only after this call.
        mListViewPagerAdapter.setUp(mViewPager);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isFristLoad) {
            // The cache key is "BillOrder" plus the tab index, for example "BillOrder2"; a missing
            // entry gives "[]", so the tab starts with an empty list rather than null.
            List<BillOrder> BillOrders = gson.fromJson(AldaDorApplication.mJuJiaoMallApplication.mSharedata.getString("BillOrder"
                    + Order_State_ID, "[]"), new TypeToken<List<BillOrder>>() {
            }.getType());
            // The cached orders appear at once and are replaced when the request started below
            // answers.
            getOrderItemAdapter(Order_State_ID).BillOrders = BillOrders;
            getOrderItemAdapter(Order_State_ID).notifyDataSetChanged();
            isFristLoad = true;

            // The tab is selected before loading so the pager shows the page whose list the
            // response will fill.
            SelectTabItem(Order_State_ID);
            LoadData_ForDialog(Order_State_ID);
        }
    }

    /**
     * 创建TabItem选项卡
     * 
     * @param index
     * @param title
     * @return
     */
    private LinearLayout CreateTabItem(int index, String title) {
        // ============设置Tab选项卡=========================================
        LinearLayout mLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tabspec_item, null, false);
        // Width 0 with weight 1 splits the row equally among the tabs, each taking a fifth.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.weight = 1.0f;
        mLinearLayout.setLayoutParams(mLayoutParams);
        // The id equals the tab index; the click handler and SelectTabItem both read it back as
        // the index.
        mLinearLayout.setId(index);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectTabItem(v.getId());// 设置选中卡

                // Loads the tab only if it has never loaded successfully, so returning to a tab
                // keeps its list.
                FristLoadData(v.getId());
            }
        });
        TextView text = (TextView) mLinearLayout.findViewById(R.id.TextView);
        text.setText(title);
        return mLinearLayout;
    }

    /**
     * 选择TabItem选项卡
     * 
     * @param index
     */
    private void SelectTabItem(int index) {
        // If the page changes, the ViewPager reports it to onPageSelected, which calls this method
        // again; the repeat only resets the same views.
        mViewPager.setCurrentItem(index);
        if (this.ManagerMode) {
            // Each tab's adapter keeps its own checked state, so the shared check-all box and
            // count are restored from the tab being shown.
            CheckAll.setChecked(getOrderItemAdapter(index).isCheckAll);
            Count.setText(getOrderItemAdapter(index).CheckedCount + "");
        }
        for (int i = 0; i < TabContent.getChildCount(); i++) {
            LinearLayout mLinearLayout = (LinearLayout) TabContent.getChildAt(i);
            // Exactly one tab view is marked selected: the one whose id equals the index.
            mLinearLayout.setSelected(mLinearLayout.getId() == index);
        }
    }

    public PullToRefreshListView getPullToRefreshListView(int index) {
        // Index must lie from 0 to 4; anything else throws from the list lookup.
        return mListViewPagerAdapter.PullToRefreshListViews.get(index);
    }

    public ListView getListView(int index) {
        return getPullToRefreshListView(index).getRefreshableView();
    }

    public OrderItemAdapter getOrderItemAdapter(int index) {
        // The tag was set to the adapter in setUp, which is how a tab index leads to its adapter.
        return (OrderItemAdapter) getListView(index).getTag();
    }

    /**
     * 判断是否初次加载数据
     * 
     * @param index
     */
    public void FristLoadData(int index) {
        // isLoad turns true only after a successful reply with a value, so a tab whose earlier
        // request failed is requested again when shown.
        if (getOrderItemAdapter(index).isLoad == false) {
            LoadData(index);
        }
    }

    /**
     * 消息推送
     * 
     * @param index
     * @param BillOrders
     */
    public void PostOrdersMsg(final int index, List<BillOrder> BillOrders) {
        // The request carries the login state and the checked orders as a JSON array in Value.
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        mRequest.Value = gson.toJson(BillOrders);
        try {
            fh.post(URL.PostOrdersMsg, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json",
                    new BaseAjaxCallBack<String>(this, true, true, index) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = GsonHelper.GetBaseGson();
                            Result result = gson.fromJson(t, Result.class);
                            if (result.CheckCode()) {
                                Toast.makeText(OrderManageActivity.this, "发送通知成功", Toast.LENGTH_SHORT).show();
                                // After the notice is sent the tab's checks are cleared and
                                // SelectTabItem refreshes the check-all box and count; the list
                                // itself is not reloaded.
                                getOrderItemAdapter((int) Tag).CheckAll(false);
                                SelectTabItem((int) Tag);
                            } else {
                                Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            super.onReLoad();
                            // A retry resends the same order list for the same tab.
                            PostOrdersMsg((int) Tag, BillOrders);
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改订单的状态
     * 
     * @param index
     * @param BillOrders
     * @param stateid
     */
    public void ChangeOrdersState(final int index, List<BillOrder> BillOrders, final int stateid) {
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        mRequest.Value = gson.toJson(BillOrders);
        // The state id goes as text in Value1, for example "3" for "已配送".
        mRequest.Value1 = stateid + "";
        try {
            fh.post(URL.ChangeOrdersState, new StringEntity(gson.toJson(mRequest), "UTF-8"),
                    "application/json", new BaseAjaxCallBack<String>(this, true, true, index) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = GsonHelper.GetBaseGson();
                            Result result = gson.fromJson(t, Result.class);
                            if (result.CheckCode()) {
                                Toast.makeText(OrderManageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                // Checks are reset before the reload because the reloaded list
                                // replaces the orders that were checked.
                                getOrderItemAdapter((int) Tag).CheckedCount = 0;
                                getOrderItemAdapter((int) Tag).isCheckAll = false;
                                SelectTabItem((int) Tag);
                                // Changed orders may no longer belong to this tab, so page 1 is
                                // fetched again.
                                LoadData((int) Tag);
                            } else {
                                Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            super.onReLoad();
                            ChangeOrdersState((int) Tag, BillOrders, stateid);
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求数据 用于提示弹窗
     */
    public void LoadData_ForDialog(int index) {
        // Sends the same request as LoadData, but its callback is not tied to the tab's
        // pull-to-refresh view.
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        final OrderItemAdapter oia = getOrderItemAdapter(index);
        // Always starts from page 1; oia.pageSize is sent as the page size.
        oia.pageNumber = 1;
        mRequest.Value = oia.pageNumber + "";
        mRequest.Value1 = oia.pageSize + "";
        // The tab index is the status filter; gson turns 2, for example, into the text "2".
        mRequest.Value2 = gson.toJson(index);
        try {
            fh.post(URL.GetUserOrders, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json",
                    new BaseAjaxCallBack<String>(this, true, true, index) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = GsonHelper.GetBaseGson();
                            Result result = gson.fromJson(t, Result.class);
                            if (result.CheckCode()) {
                                // A successful reply without a value leaves the list and isLoad
                                // unchanged.
                                if (result.CheckValue()) {
                                    List<BillOrder> OrderBills = gson.fromJson(result.getValue(), new TypeToken<List<BillOrder>>() {
                                    }.getType());
                                    OrderItemAdapter oia = getOrderItemAdapter((int) Tag);
                                    // The whole list is replaced, not appended, matching the reset
                                    // to page 1.
                                    oia.BillOrders = OrderBills;
                                    oia.notifyDataSetChanged();
                                    oia.isLoad = true;
                                }
                            } else {
                                Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            super.onReLoad();
                            // A retry goes through LoadData, so it is bound to the tab's
                            // pull-to-refresh view.
                            LoadData((int) Tag);
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求数据
     */
    public void LoadData(int index) {
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        final OrderItemAdapter oia = getOrderItemAdapter(index);
        // A reload always returns to page 1, so a later "load more" continues from page 2.
        oia.pageNumber = 1;
        mRequest.Value = oia.pageNumber + "";
        mRequest.Value1 = oia.pageSize + "";
        mRequest.Value2 = gson.toJson(index);
        try {
            fh.post(URL.GetUserOrders, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json",
                    new BaseAjaxCallBack<String>(this, getPullToRefreshListView(index), true, index) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = GsonHelper.GetBaseGson();
                            Result result = gson.fromJson(t, Result.class);
                            if (result.CheckCode()) {
                                if (result.CheckValue()) {
                                    List<BillOrder> OrderBills = gson.fromJson(result.getValue(), new TypeToken<List<BillOrder>>() {
                                    }.getType());
                                    OrderItemAdapter oia = getOrderItemAdapter((int) Tag);
                                    // The reply replaces every order in the tab, including any
                                    // appended by earlier "load more" calls.
                                    oia.BillOrders = OrderBills;
                                    oia.notifyDataSetChanged();
                                    oia.isLoad = true;
                                }
                            } else {
                                Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            super.onReLoad();
                            LoadData((int) Tag);
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载更多
     */
    public void LoadUpData(int index) {
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        final OrderItemAdapter oia = getOrderItemAdapter(index);
        // The next page is asked for; with an empty list it is page 1, so the first "load more" on
        // an empty tab asks for page 1. pageNumber moves on only when the page has come, so a page that
        // failed is asked for again.
        final int page = oia.BillOrders.size() <= 0 ? 1 : oia.pageNumber + 1;
        // With pageNumber 2 and a non-empty list, page 3 is requested and pageNumber becomes 3
        // only on success.
        mRequest.Value = page + "";
        mRequest.Value1 = oia.pageSize + "";
        mRequest.Value2 = gson.toJson(index);
        try {
            fh.post(URL.GetUserOrders, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json",
                    new BaseAjaxCallBack<String>(this, getPullToRefreshListView(index), true, index) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = GsonHelper.GetBaseGson();
                            Result result = gson.fromJson(t, Result.class);
                            if (result.CheckCode()) {
                                if (result.CheckValue()) {
                                    List<BillOrder> OrderBills = gson.fromJson(result.getValue(), new TypeToken<List<BillOrder>>() {
                                    }.getType());
                                    OrderItemAdapter oia = getOrderItemAdapter((int) Tag);
                                    oia.pageNumber = page;
                                    // New orders are added to the end of whatever list the adapter
                                    // holds when the reply comes.
                                    oia.BillOrders.addAll(OrderBills);
                                    oia.notifyDataSetChanged();
                                    oia.isLoad = true;
                                }
                            } else {
                                Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            super.onReLoad();
                            // A retry recomputes the page from the adapter's current state.
                            LoadUpData((int) Tag);
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers set the bill number and tab index before showing the delete dialog; both are read
     * when the request is sent and when it succeeds.
     */
    public String DeleteBillNo;
    public int DeleteIndex;

    public void DeleteOrder() {
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        // Only the bill number is sent; the tab to reload comes from DeleteIndex, not from the
        // callback's Tag.
        mRequest.Value = DeleteBillNo;
        try {
            fh.post(URL.DeleteOrder, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json",
                    new BaseAjaxCallBack<String>(this, true, true) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = GsonHelper.GetBaseGson();
                            Result result = gson.fromJson(t, Result.class);
                            if (result.CheckCode()) {
                                // The tab is reloaded from page 1 so the deleted order leaves its
                                // list.
                                LoadData(DeleteIndex);
                            } else {
                                Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            super.onReLoad();
                            DeleteOrder();
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by callers before ShowOverDiaog, in the same way as the delete fields.
     */
    public String OverBillNo;
    public int OverIndex;

    public void OverOrder() {
        Request mRequest = new Request();
        mRequest.UserLoginState = mUser.NowUserLoginState;
        mRequest.Value = OverBillNo;
        try {
            // Posts the bill number to the confirm endpoint and, on success, reloads the tab held
            // in OverIndex.
            fh.post(URL.ConfirmOrder, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json",
                    new BaseAjaxCallBack<String>(this, true, true) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            Gson gson = GsonHelper.GetBaseGson();
                            Result result = gson.fromJson(t, Result.class);
                            if (result.CheckCode()) {
                                LoadData(OverIndex);
                            } else {
                                Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onReLoad() {
                            super.onReLoad();
                            OverOrder();
                        }

                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies one page per tab and acts as the refresh listener for every page's list.
     */
    private class ListViewPagerAdapter extends PagerAdapter implements PullToRefreshBase.OnRefreshListener2<ListView> {
        /**
         * All pages are built up front and kept here, so each tab's loaded orders and checks
         * survive while its view is off screen.
         */
        public List<PullToRefreshListView> PullToRefreshListViews = new ArrayList<PullToRefreshListView>();

        public ListViewPagerAdapter() {
        }

        public void setUp(View container) {
            // Clearing first means a second setUp call rebuilds the pages instead of doubling
            // them.
            PullToRefreshListViews.clear();

            for (int i = 0; i < getCount(); i++) {
                Context context = container.getContext();
                LinearLayout mEmptyView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.order_manage_list_e_view, (ViewGroup) container, false);
                PullToRefreshListView mPullToRefreshListView = (PullToRefreshListView) LayoutInflater.from(context).inflate(
                        R.layout.layout_listview_in_viewpager, (ViewGroup) container, false);
                // The view id is set to the page index, matching the tab ids.
                mPullToRefreshListView.setId(i);
                mPullToRefreshListView.setOnRefreshListener(this);
                ListView listview = mPullToRefreshListView.getRefreshableView();
                ((ViewGroup) listview.getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listview.setEmptyView(mEmptyView);
                OrderItemAdapter mOrderItemAdapter = new OrderItemAdapter(OrderManageActivity.this);
                // The adapter is told which tab it belongs to.
                mOrderItemAdapter.Index = i;
                listview.setAdapter(mOrderItemAdapter);
                // The tag is how getOrderItemAdapter finds this adapter from a tab index.
                listview.setTag(mOrderItemAdapter);
                PullToRefreshListViews.add(mPullToRefreshListView);
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // 添加
            container.addView(PullToRefreshListViews.get(position), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return PullToRefreshListViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 删除
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Five, since onCreate adds five tabs before setUp.
            return TabContent.getChildCount();
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reloads the visible tab from page 1; the pulled view belongs to that tab.
            LoadData(mViewPager.getCurrentItem());
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Appends the next page of the visible tab.
            LoadUpData(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int selectitem) {
        // Swiping keeps the tab row and management bar in step with the page, and a tab not yet
        // loaded is fetched.
        SelectTabItem(selectitem);// 设置选中卡
        FristLoadData(selectitem);
    }

    private AlertDialog DeleteDialog;
    private AlertDialog OverDialog;

    public void ShowDeleteDiaog() {
        // Each dialog is built once on first use and reused; the bill number is read from the
        // fields only when the user confirms.
        if (DeleteDialog == null) {
            LoadDeleteDialog();
        }
        DeleteDialog.show();
    }

    public void ShowOverDiaog() {
        if (OverDialog == null) {
            LoadOverDialog();
        }
        OverDialog.show();
    }

    public void LoadDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除该订单？");
        builder.setTitle("删除订单");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the delete for the bill stored in DeleteBillNo at that moment.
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

    public void LoadOverDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定完结该订单？");
        builder.setTitle("完结订单");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the request for the bill stored in OverBillNo at that moment.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns RESULT_OK, whatever its request code, reloads page 1 of
        // the visible tab.
        switch (resultCode) {
            case RESULT_OK:
                LoadData(mViewPager.getCurrentItem());
                break;

            default:
                break;
        }
    }
}
