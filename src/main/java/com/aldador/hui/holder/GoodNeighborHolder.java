/*
 * Fetches the full good-neighbor list from the server, fills a list adapter with it, and opens a
 * product screen for the tapped entry. The constructor binds the adapter and this click listener
 * to the pull-to-refresh list. LoadData posts the request, and its callback replaces the adapter's
 * rows and re-requests on reload. The adapter is the state shared between loading and clicking:
 * onItemClick reads back whatever item the last successful load placed at that position.
 */
package com.aldador.hui.holder;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.GoodNeighborProductActivity;
import com.aldador.hui.adapter.GoodNeighborAdapter;
import com.aldador.hui.model.GoodNeighbor;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;
import com.aldador.hui.util.URL;

public class GoodNeighborHolder extends BaseHolder implements AdapterView.OnItemClickListener
{

    /**
     * Field initializers run after the super constructor returns, so this sees whatever mActivity
     * BaseHolder set; the adapter starts empty and is refilled in place on every load.
     */
    public GoodNeighborAdapter mGoodNeighborAdapter = new GoodNeighborAdapter(mActivity, new ArrayList<GoodNeighbor>());

    public GoodNeighborHolder(PullToRefreshListView pullToRefreshListView, BaseActivity activity)
    {
        super(null, pullToRefreshListView, activity);

        mListView.setAdapter(mGoodNeighborAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void LoadData()
    {
        super.LoadData();

        mActivity.fh.post(URL.GetAllGoodNeighbor_Sample,
                new BaseAjaxCallBack<String>(mActivity, mActivity.mPullToRefreshListView, true)
        {
            @Override
            public void onSuccess(String t)
            {

                super.onSuccess(t);
                Gson gson = GsonHelper.GetBaseGson();
                Result result = gson.fromJson(t, Result.class);

                // Set before the code check, so the adapter is marked loaded even when the server
                // reports a failure and its old rows stay as they were.
                mGoodNeighborAdapter.isLoad = true;

                if (result.CheckCode())
                {
                    // Cleared only after a good code, so a good code with no value empties the
                    // list: three old rows and an empty value leave zero rows.
                    mGoodNeighborAdapter.clear();
                    if (result.CheckValue())
                    {
                        List<GoodNeighbor> goodNeighbors = gson.fromJson(result.getValue(), new TypeToken<List<GoodNeighbor>>()
                        {
                        }.getType());

                        for (GoodNeighbor goodNeighbor : goodNeighbors)
                        {
                            mGoodNeighborAdapter.add(goodNeighbor);
                        }
                    }

                    mGoodNeighborAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReLoad()
            {
                super.onReLoad();
                // Qualified with the holder so the retry re-runs this holder's LoadData rather
                // than any method of the callback.
                GoodNeighborHolder.this.LoadData();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Intent it = new Intent(mActivity, GoodNeighborProductActivity.class);
        // The detail screen receives the whole item serialized to JSON, not a position, so it
        // decodes its own copy instead of reading this adapter.
        it.putExtra("GoodNeighbor", mActivity.gson.toJson((mGoodNeighborAdapter.getItem(position))));
        mActivity.startActivityForResult(it, 5);
    }
}
