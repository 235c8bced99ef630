/*
 * Shows the comments for one product and lets a logged-in user post a new one. The product arrives
 * as JSON in the "Product" extra. LoadData posts its ID and swaps the returned comment list into
 * the adapter. An input panel, opened and closed by two icons, sends its text through
 * AddProductComment. After a post succeeds, the panel is hidden and LoadData runs again so the new
 * comment appears.
 */
package com.aldador.hui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldador.hui.R;
import com.aldador.hui.adapter.ProdCommentAdpapter;
import com.aldador.hui.model.Comment;
import com.aldador.hui.model.Product;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.model.mComment;
import com.aldador.hui.usermanage.UserLoginActivity;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class ProductCommentActivity extends BaseActivity {

	/**
	 * Parsed from the intent in onCreate; LoadData and the send button both read its ID.
	 */
	private Product SampleProduct;
	private ListView mListView;
	private ProdCommentAdpapter mProdCommentAdpapter;

	private LinearLayout Add_Msg_Content;
	private Button Add_Msg_OK;
	private EditText Add_Msg_Edit;
	private ImageView Add_Msg_Close;
	private ImageView Add_Msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prod_comment);

		SampleProduct = gson.fromJson(
				getIntent().getStringExtra("Product"), Product.class);
		// Shown by the list in place of rows whenever the adapter holds no comments.
		LinearLayout mEmptyView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.prod_comments_list_e_view, null, false);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mListView = mPullToRefreshListView.getRefreshableView();

		((ViewGroup) mListView.getParent()).addView(mEmptyView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setEmptyView(mEmptyView);

		mProdCommentAdpapter = new ProdCommentAdpapter(this,
				new ArrayList<Comment>());
		mListView.setAdapter(mProdCommentAdpapter);

		Add_Msg = (ImageView) findViewById(R.id.Add_Msg);
		Add_Msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Add_Msg_Content.setVisibility(View.VISIBLE);
			}
		});

		Add_Msg_Close = (ImageView) findViewById(R.id.Add_Msg_Close);
		Add_Msg_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Add_Msg_Content.setVisibility(View.GONE);
			}
		});

		Add_Msg_OK = (Button) findViewById(R.id.Add_Msg_OK);
		// Add_Msg_Edit is assigned a few lines below, but this listener reads it only when
		// clicked, after onCreate has finished.
		Add_Msg_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content_str = Add_Msg_Edit.getText().toString();
				// An empty entry shows a prompt instead of being sent.
				if (content_str.length() <= 0) {
					Toast.makeText(ProductCommentActivity.this,
							"请输入您的评论", Toast.LENGTH_SHORT).show();
				} else {
					AddProductComment(SampleProduct.ID, content_str);
				}
			}
		});

		Add_Msg_Edit = (EditText) findViewById(R.id.Add_Msg_Edit);
		Add_Msg_Content = (LinearLayout) findViewById(R.id.Add_Msg_Content);
		// The input panel starts hidden and is opened only through the Add_Msg icon.
		Add_Msg_Content.setVisibility(View.GONE);

		LoadData();
	}

	@Override
	public void LoadData() {
		Request mRequest = new Request();

		// Only the product ID is set, and no login state is sent, so the list can be read without
		// logging in.
		mComment comment = new mComment();
		comment.ProdID = SampleProduct.ID;

		mRequest.Value = gson.toJson(comment);

		String comment_str = gson.toJson(mRequest);
		try {
			fh.post(URL.GetProductComments,
					new StringEntity(comment_str, "UTF-8"), "application/json",
					new BaseAjaxCallBack<String>(ProductCommentActivity.this,
							mPullToRefreshListView, true) {
						@Override
						public void onSuccess(String Result_Str) {
							super.onSuccess(Result_Str);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(Result_Str,
									Result.class);
							if (result.Check()) {
								java.lang.reflect.Type Type = new TypeToken<List<Comment>>() {}.getType();
								// The adapter's list is replaced with the parsed one rather than
								// appended to, so each load shows only the server's current
								// comments.
								mProdCommentAdpapter.mComments = gson.fromJson(result.getValue(), Type);
								mProdCommentAdpapter.notifyDataSetChanged();
							} else {
								Toast.makeText(ProductCommentActivity.this,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void AddProductComment(int id, String content) {
		// Without a user, nothing is sent; the login screen opens instead, and the comment has to
		// be submitted again afterwards.
		if (mUser == null) {
			Toast.makeText(ProductCommentActivity.this, "登录后才能评论",
					Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(this, UserLoginActivity.class), UserLoginActivity.ACTIVITY_ID);
			return;
		} else {
			Request mRequest = new Request();
			// The user's login state and the comment travel together, with the comment serialised
			// as JSON text inside Value.
			mRequest.UserLoginState = mUser.NowUserLoginState;

			mComment comment = new mComment();
			comment.ProdID = id;
			comment.Content = content;

			mRequest.Value = gson.toJson(comment);

			String comment_str = gson.toJson(mRequest);
			try {
				fh.post(URL.AddProductComment,
						new StringEntity(comment_str, "UTF-8"),
						"application/json", new BaseAjaxCallBack<String>(this,
								true, true) {
							@Override
							public void onSuccess(String Result_Str) {
								super.onSuccess(Result_Str);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(Result_Str,
										Result.class);

								// Only the result code is checked here, because a successful post
								// needs no returned value.
								if (result.CheckCode()) {
									Toast.makeText(
											ProductCommentActivity.this, "评论成功",
											Toast.LENGTH_SHORT).show();
									Add_Msg_Content.setVisibility(View.GONE);
									// Reloading the list lets the new comment appear.
									LoadData();
								} else {
									Toast.makeText(
											ProductCommentActivity.this,
											result.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onReLoad() {
								// This only calls the base class and does not resend the comment.
								super.onReLoad();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

}
