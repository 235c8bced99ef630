/*
 * Loads all group buys from the server into a list and opens the detail screen for a tapped one.
 * Unlike the constructor, SetUp creates the adapter and wires it and the click listener to the
 * list, so SetUp must run before LoadData or any tap, or mGroupBuyAdapter is still null.
 * LoadData's callback replaces the adapter's rows on a good response and, on reload, issues the
 * same request again.
 */
package com.aldador.hui.holder;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.GroupBuyInfoActivity;
import com.aldador.hui.adapter.GroupBuyAdapter;
import com.aldador.hui.model.GroupBuy;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;
import com.aldador.hui.util.URL;

public class GroupBuyHolder extends BaseHolder implements AdapterView.OnItemClickListener
{
    /**
     * Null from construction until SetUp; both the load callback and onItemClick dereference it.
     */
    public GroupBuyAdapter mGroupBuyAdapter;

    public GroupBuyHolder(PullToRefreshListView pullToRefreshListView, BaseActivity activity)
    {
        super(null, pullToRefreshListView, activity);
    }

    @Override
    public void SetUp()
    {
        super.SetUp();
        mGroupBuyAdapter = new GroupBuyAdapter(mActivity, new ArrayList<GroupBuy>());

        mListView.setAdapter(mGroupBuyAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void LoadData()
    {
        super.LoadData();

        mActivity.fh.post(URL.GetAllGroupBuy,
                new BaseAjaxCallBack<String>(mActivity, mActivity.mPullToRefreshListView, true)
        {
            @Override
            public void onSuccess(String t)
            {

                super.onSuccess(t);
                Gson gson = GsonHelper.GetBaseGson();

                Result result = gson.fromJson(t, Result.class);

                // Marked loaded before the code is checked, so a failed response still flags the
                // adapter while keeping its previous rows.
                mGroupBuyAdapter.isLoad = true;

                if (result.CheckCode())
                {
                    // A good code always empties the list first and then rebuilds it from the
                    // value: a value holding five group buys yields exactly five rows, and a
                    // missing value leaves none.
                    mGroupBuyAdapter.clear();
                    if (result.CheckValue())
                    {
                        List<GroupBuy> groupBuys = gson.fromJson(result.getValue(), new TypeToken<List<GroupBuy>>()
                        {
                        }.getType());

                        for (GroupBuy groupBuy : groupBuys)
                        {
                            mGroupBuyAdapter.add(groupBuy);
                        }
                    }

                    mGroupBuyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReLoad()
            {
                super.onReLoad();
                // Qualified with the holder so the retry calls this holder's LoadData, repeating
                // the same request with a new callback.
                GroupBuyHolder.this.LoadData();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Intent it = new Intent(mActivity, GroupBuyInfoActivity.class);
        it.putExtra("GroupBuy", mActivity.gson.toJson((mGroupBuyAdapter.getItem(position))));
        // Request code 7 matches the code HomeHolder uses when it opens this same detail screen.
        mActivity.startActivityForResult(it, 7);
    }
}
