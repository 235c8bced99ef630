/*
 * Builds the home screen from one server call that returns a mixed list of header entries, each
 * tagged with a Type. SetUp finds the views inside the scroll view, wires click handlers and
 * starts a background thread that, every five seconds, asks the main handler to advance the image
 * pager. LoadData fetches the entries; LoadView sorts them into the image pager, a fixed row of
 * three grab-buy slots, a three-image group-buy row and a friend-shop grid, then reveals the
 * content. Constructor, SetUp, then LoadData is the order the code needs, since LoadView uses
 * views and adapters that SetUp creates.
 */
package com.aldador.hui.holder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldador.hui.R;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.activity.FriendShopProductActivity;
import com.aldador.hui.activity.GrabBuyActivity;
import com.aldador.hui.activity.GrabBuyInfoActivity;
import com.aldador.hui.activity.GroupBuyInfoActivity;
import com.aldador.hui.activity.OneRmbGrabBuyActivity;
import com.aldador.hui.adapter.GroupBuyAdapter;
import com.aldador.hui.adapter.HHFriendShopAdapter;
import com.aldador.hui.adapter.ImagePagerAdapter;
import com.aldador.hui.model.GrabBuy;
import com.aldador.hui.model.GroupBuy;
import com.aldador.hui.model.Homeheader;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import com.aldador.hui.util.URL;

public class HomeHolder extends BaseHolder implements View.OnClickListener
{
    /**
     * The scroll view passed in by the caller; every view lookup in SetUp searches inside it.
     */
    public ScrollView mView;
    
    public ViewPager mImagePager = null;
    
    public UnderlinePageIndicator mIndicator;
    
    public LinearLayout mOneRmbGrabBuyButton;
    
    public LinearLayout mGrabBuyContent;
    
    public LinearLayout mQiangButton;
    
    public ImageView GrbImage1;
    
    public ImageView GrbImage2;
    
    public ImageView GrbImage3;
    
    public TextView GrbRmb1;
    
    public TextView GrbRmb2;
    
    public TextView GrbRmb3;
    
    public LinearLayout mGroupBuyInto;
    
    public GroupBuyAdapter mGroupBuyAdapter;
    
    public GridView mFriendShopView;
    
    public HHFriendShopAdapter mHHFriendShopAdapter;
    
    public ImagePagerAdapter mImagePagerAdapter = null;

    public LinearLayout ContentView;

    /**
     * Last list parsed from the server; stays null until a load succeeds, which LoadView checks
     * before doing anything.
     */
    public List<Homeheader> Homeheaders;

    public List<View> mViews = new ArrayList<>();

    public List<String> mTitles = new ArrayList<>();

    /**
     * Filled in SetUp with the three slot views in display order, so index i of GrabBuys lands in
     * slot i.
     */
    public List<ImageView> GrbImages = new ArrayList<>();

    public List<TextView> GrbRmbs = new ArrayList<>();

    /**
     * Collects the ImagePage entries on each LoadView, including ones without an image, though
     * nothing in this class reads it afterwards.
     */
    public List<Homeheader> ImageHomeheaders = new ArrayList<>();

    public List<GrabBuy> GrabBuys = new ArrayList<>();

    public FinalBitmap mFinalBitmap;

    public HomeHolder(ScrollView scrollView, BaseActivity activity)
    {
        // Passes null for the list view, so BaseHolder's list-based members are not used by this
        // holder.
        super(null, null, activity);
        mView = scrollView;
        mFinalBitmap = FinalBitmap.create(mActivity);
    }

    @Override
    public void SetUp()
    {
        super.SetUp();

        ContentView = (LinearLayout) mView.findViewById(R.id.ContentView);
        // Hidden until LoadView finishes filling the sections, so the user never sees the empty
        // layout.
        ContentView.setVisibility(View.GONE);

        mImagePager = (ViewPager) mView.findViewById(R.id.pager);
        // The pager adapter is built around these two lists; LoadView later clears and refills the
        // adapter's own mViews and mTitles.
        mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);
        mImagePager.setAdapter(mImagePagerAdapter);
        mIndicator = (UnderlinePageIndicator) mView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mImagePager);
        // 设置indicator在屏幕不被按下的情况下是否消失
        mIndicator.setFades(false);

        mOneRmbGrabBuyButton = (LinearLayout) mView.findViewById(R.id.OneRmbGrabBuy);
        mOneRmbGrabBuyButton.setOnClickListener(this);

        mQiangButton = (LinearLayout) mView.findViewById(R.id.Qiang);
        mQiangButton.setOnClickListener(this);

        mGrabBuyContent = (LinearLayout) mView.findViewById(R.id.GrabBuyContent);
        mGrabBuyContent.setOnClickListener(this);

        GrbImage1 = (ImageView) mGrabBuyContent.findViewById(R.id.ImageView1);
        GrbImage2 = (ImageView) mGrabBuyContent.findViewById(R.id.ImageView2);
        GrbImage3 = (ImageView) mGrabBuyContent.findViewById(R.id.ImageView3);

        GrbImages.add(GrbImage1);
        GrbImages.add(GrbImage2);
        GrbImages.add(GrbImage3);

        GrbRmb1 = (TextView) mGrabBuyContent.findViewById(R.id.RMB1);
        GrbRmb2 = (TextView) mGrabBuyContent.findViewById(R.id.RMB2);
        GrbRmb3 = (TextView) mGrabBuyContent.findViewById(R.id.RMB3);

        GrbRmbs.add(GrbRmb1);
        GrbRmbs.add(GrbRmb2);
        GrbRmbs.add(GrbRmb3);

        // Only a container: RefmGroupBuyInto inflates the row into it, and mGroupBuyAdapter just
        // holds the data without being attached to any list view.
        mGroupBuyInto = (LinearLayout) mView.findViewById(R.id.GroupBuyListView);
        mGroupBuyAdapter = new GroupBuyAdapter(mActivity, new ArrayList<GroupBuy>());

        mFriendShopView = (GridView) mView.findViewById(R.id.GridView1);
        mHHFriendShopAdapter = new HHFriendShopAdapter(mActivity, new ArrayList<>());
        mFriendShopView.setAdapter(mHHFriendShopAdapter);
        mFriendShopView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Intent it = new Intent(mActivity, FriendShopProductActivity.class);
                // The tapped friend shop is sent as JSON under the key FriendShop with request
                // code 5.
                it.putExtra("FriendShop", mActivity.gson.toJson((mHHFriendShopAdapter.getItem(position))));
                mActivity.startActivityForResult(it, 5);
            }
        });

        // Starts a new endless timer thread on every SetUp call, so calling SetUp twice makes the
        // pager advance twice per period.
        new Thread(new ThreadShow()).start();
    }

    /**
     * Shows group buys 0 to 2 in the row's three images; with fewer group buys the images left
     * over stay empty.
     */
    public void RefmGroupBuyInto()
    {
        // Removing old children first keeps a reload from stacking a second row under the first.
        mGroupBuyInto.removeAllViews();

        View.OnClickListener ocl = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Each image carries its own GroupBuy as a tag, so one shared listener serves all
                // three images.
                GroupBuy gb = (GroupBuy) v.getTag();

                Intent intent = new Intent(mActivity, GroupBuyInfoActivity.class);
                intent.putExtra("GroupBuy", mActivity.gson.toJson(gb));
                mActivity.startActivityForResult(intent, 7);
            }
        };

        View v = mActivity.getLayoutInflater().inflate(R.layout.home_holder_group_buy_list_item, null);

        ImageView iv1 = (ImageView) v.findViewById(R.id.ImageView1);
        ImageView iv2 = (ImageView) v.findViewById(R.id.ImageView2);
        ImageView iv3 = (ImageView) v.findViewById(R.id.ImageView3);
        ImageView[] ivs = { iv1, iv2, iv3 };

        // Stops at whichever is smaller, three images or the adapter count: with five group buys
        // only the first three show.
        for (int i = 0; i < ivs.length && i < mGroupBuyAdapter.getCount(); i++)
        {
            ivs[i].setTag(mGroupBuyAdapter.getItem(i));
            ivs[i].setOnClickListener(ocl);
            mFinalBitmap.display(ivs[i], mGroupBuyAdapter.getItem(i).MinImage.URL);
        }

        mGroupBuyInto.addView(v);
    }

    /**
     * Each grab buy maps to a fixed slot, so only the first three are shown. Slots past
     * GrabBuys.size() keep their earlier image and text.
     */
    public void RefmGrabBuyInto()
    {
        // Bounded by both lists: four grab buys fill only three slots, and one grab buy updates
        // slot 0 while slots 1 and 2 keep their old content.
        for (int i = 0; i < GrabBuys.size() && i < GrbImages.size(); i++)
        {
            GrabBuy grabBuy = GrabBuys.get(i);

            mFinalBitmap.display(GrbImages.get(i), grabBuy.MinImage.URL);
            // The int cast drops any fractional part of RMB before it is shown, and the
            // concatenation turns the number into text.
            GrbRmbs.get(i).setText((int) grabBuy.RMB + "");
        }
    }

    @Override
    public void LoadData()
    {
        super.LoadData();

        mActivity.fh.post(URL.GetAllHomeheader_Sample,
                new BaseAjaxCallBack<String>(mActivity, mActivity.mPullToRefreshListView, true)
        {
            @Override
            public void onSuccess(String t)
            {

                super.onSuccess(t);
                Gson gson = GsonHelper.GetBaseGson();
                Result result = gson.fromJson(t, Result.class);
                // Only a good code with a value reaches LoadView; otherwise Homeheaders and the
                // hidden content stay as they were.
                if (result.CheckCode())
                {
                    if (result.CheckValue())
                    {
                        Homeheaders = gson.fromJson(result.getValue(), new TypeToken<List<Homeheader>>()
                        {
                        }.getType());
                        LoadView();
                    }
                }
            }

            @Override
            public void onReLoad()
            {
                super.onReLoad();
                HomeHolder.this.LoadData();
            }
        });
    }

    public void LoadView()
    {
        // Guards against being called before any load has succeeded.
        if (Homeheaders == null)
            return;

        // Pager, grab-buy, group-buy and friend-shop collections are emptied before refilling, so
        // reloading does not repeat those entries.
        mImagePagerAdapter.mViews.clear();
        mImagePagerAdapter.mTitles.clear();
        GrabBuys.clear();
        mGroupBuyAdapter.clear();
        mHHFriendShopAdapter.clear();
        ImageHomeheaders.clear();

        for (Homeheader homeheader : Homeheaders)
        {
            // Type is compared by calling equals on it, so every entry must carry a non-null Type;
            // unknown types are skipped.
            if (homeheader.Type.equals("ImagePage"))
            {
                ImageHomeheaders.add(homeheader);
                // Entries without an image still join ImageHomeheaders but add neither a page nor
                // a title.
                if (homeheader.Image != null)
                {
                    ImageView iv = CreateImgView(homeheader.Image.URL);
                    iv.setClickable(true);
                    iv.setTag(homeheader);
                    iv.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            Homeheader homeheader = (Homeheader) v.getTag();
                            Intent intent = new Intent();

                            // SkipType selects the target screen; any value other than those
                            // tested does nothing on tap.
                            if (homeheader.SkipType.equals("GroupBuy"))
                            {
                                intent.setClass(mActivity, GroupBuyInfoActivity.class);
                                // Only the ID is filled in, from SkipID, so the detail screen
                                // receives a group buy that holds just its ID; the new object also
                                // replaces the entry's own GroupBuy field.
                                homeheader.GroupBuy = new GroupBuy();
                                homeheader.GroupBuy.ID = homeheader.SkipID;
                                intent.putExtra("GroupBuy", mActivity.gson.toJson(homeheader.GroupBuy));
                                mActivity.startActivityForResult(intent, 7);
                            } else if (homeheader.SkipType.equals("GrabBuy"))
                            {
                                // Same pattern as the group-buy branch: a GrabBuy holding only
                                // SkipID is sent to the grab-buy detail screen.
                                intent.setClass(mActivity, GrabBuyInfoActivity.class);
                                homeheader.GrabBuy = new GrabBuy();
                                homeheader.GrabBuy.ID = homeheader.SkipID;
                                intent.putExtra("GrabBuy", mActivity.gson.toJson(homeheader.GrabBuy));
                                mActivity.startActivityForResult(intent, 7);
                            } else if (homeheader.SkipType.equals("GroupBuy"))
                            {
                                intent.setClass(mActivity, GroupBuyInfoActivity.class);
                                homeheader.GroupBuy = new GroupBuy();
                                homeheader.GroupBuy.ID = homeheader.SkipID;
                                intent.putExtra("GroupBuy", mActivity.gson.toJson(homeheader.GroupBuy));
                                mActivity.startActivityForResult(intent, 7);
                            }
                        }
                    });
                    mImagePagerAdapter.mViews.add(iv);
                }

                // Checked with the same condition as the page view, so pages and titles stay
                // paired index for index.
                if (homeheader.Image != null)
                    mImagePagerAdapter.mTitles.add(homeheader.Image.Name);
            } else if (homeheader.Type.equals("WorthGrabBuy"))
            {
                // The server supplies the grab buy inside the entry; null ones are skipped rather
                // than leaving a gap in the slots.
                if (homeheader.GrabBuy != null)
                    GrabBuys.add(homeheader.GrabBuy);
            } else if (homeheader.Type.equals("WorthGroupBuy"))
            {
                if (homeheader.GroupBuy != null)
                    mGroupBuyAdapter.add(homeheader.GroupBuy);
            } else if (homeheader.Type.equals("WorthFriendShop"))
            {
                if (homeheader.FriendShop != null)
                    mHHFriendShopAdapter.add(homeheader.FriendShop);
            }
        }

        // The grab-buy slots and the group-buy row are plain views, so they are refreshed by the
        // two calls below instead of through adapter notifications.
        mImagePagerAdapter.notifyDataSetChanged();
        mHHFriendShopAdapter.notifyDataSetChanged();

        RefmGrabBuyInto();
        RefmGroupBuyInto();

        // Shown only after every section is filled; when the guard above returns, the content
        // stays hidden.
        ContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one pager page: full width, height from the loaded image, cropped to fill, on a white
     * background, with the URL handed to FinalBitmap to load into the view.
     */
    private ImageView CreateImgView(String uri)
    {
        ImageView iv = new ImageView(mActivity);
        iv.setBackgroundColor(Color.WHITE);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFinalBitmap.display(iv, uri);
        return iv;
    }

    @Override
    public void onClick(View v)
    {
        // Views are told apart by ID; the grab-buy row and the Qiang button both open the grab-buy
        // list with request code 8.
        if (v.getId() == mGrabBuyContent.getId() || v.getId() == mQiangButton.getId())
        {
            Intent intent = new Intent(mActivity, GrabBuyActivity.class);
            mActivity.startActivityForResult(intent, 8);
        } else if (v.getId() == mOneRmbGrabBuyButton.getId())
        {
            Intent intent = new Intent(mActivity, OneRmbGrabBuyActivity.class);
            mActivity.startActivityForResult(intent, 8);
        }
    }

    /**
     * Created while the holder is constructed, so it runs StartPageViewNext on the looper of the
     * constructing thread; the message contents are ignored.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            StartPageViewNext();
        }
    };

    // Advances the image pager every 5 seconds
    class ThreadShow implements Runnable
    {
        @Override
        public void run()
        {
            // The loop has no exit; an interrupt is caught by the Exception handler, printed, and
            // the loop carries on.
            while (true)
            {
                try
                {
                    Thread.sleep(5000);
                    // An empty message is enough because handleMessage only uses its arrival as a
                    // tick.
                    Message msg = new Message();
                    handler.sendMessage(msg);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Moves the pager one page forward and wraps to the first: with three pages, current index 2
     * becomes 3, which is not less than 3, so it resets to 0.
     */
    public void StartPageViewNext()
    {
        int index = mImagePager.getCurrentItem();
        int count = mImagePagerAdapter.getCount();

        // With no pages loaded yet, the tick is ignored instead of moving to page 0 of an empty
        // pager.
        if (count == 0)
            return;
        index++;
        if (index >= count)
        {
            index = 0;
        }

        mImagePager.setCurrentItem(index);
    }

}
