/*
 * Fetches the latest Android update record from the server, keeps it in mAndroidUpDate and reports
 * to the caller's onResultListener. It can also build a confirm dialog and queue the package
 * download with DownloadManager. CheckAndroidUpDate must succeed before LoadDialog, because the
 * dialog text and download URL come from mAndroidUpDate. LoadDialog only creates mAlertDialog, and
 * the caller must show it.
 */
package com.aldador.hui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.google.gson.Gson;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.model.AndroidUpDate;
import com.aldador.hui.model.Result;

import net.tsz.afinal.FinalHttp;

public class VersionUpDateHelper
{
	public Activity context;
	public AndroidUpDate mAndroidUpDate;
	public FinalHttp fh;
	public onResultListener onResultListener;
	public AlertDialog mAlertDialog;
	
	public VersionUpDateHelper(Activity context, onResultListener onResultListener)
	{
		this.context = context;
		this.fh = new FinalHttp();
		this.onResultListener=onResultListener;
	}
	
	public void CheckAndroidUpDate()
	{
		fh.get(URL.GetBastNewAndroidUpDate, new BaseAjaxCallBack<String>(context, false, false)
		{
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				Gson gson = GsonHelper.GetBaseGson();
				Result result = gson.fromJson(t, Result.class);
				// A response that fails either check produces no listener call at all. onSuccess
				// fires for every parsed record, and onHaveNewVersion fires as well only when
				// Util.isUpDateVersion accepts it.
				if (result.CheckCode() && result.CheckValue())
				{
					mAndroidUpDate = gson.fromJson(result.getValue(), AndroidUpDate.class);
					onResultListener.onSuccess(VersionUpDateHelper.this);
					if(Util.isUpDateVersion(context,mAndroidUpDate))
					{
						onResultListener.onHaveNewVersion(VersionUpDateHelper.this);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				onResultListener.onFailure(VersionUpDateHelper.this);
			}
		});
	}		
	
	public void LoadDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(mAndroidUpDate.Info);
		builder.setTitle("检查到新版本 : " + mAndroidUpDate.CodeName);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Without a URL the positive button just closes the dialog.
				if(mAndroidUpDate.URL!=null)
				{
					startDownloadUpDateFile(mAndroidUpDate.URL);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		mAlertDialog = builder.create();
	}
	
	public void startDownloadUpDateFile(String Url)
	{
		// Rejects both null and empty URLs, so nothing is queued for them.
		if (Url != null&&Url.length()>0)
		{
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(Url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 设置允许使用的网络类型，这里是移动网络和wifi都可以
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			// 不在系统下载界面中显示
			request.setVisibleInDownloadsUi(false);
			// The returned id is stored under "DownloadUpDateFileID" so this download can be found
			// again later.
			long id = downloadManager.enqueue(request);
			// 把id保存在sharedpreference里
			AldaDorApplication.mJuJiaoMallApplication.mSharedataEditor.putLong("DownloadUpDateFileID", id);
		}
	}
	
	/**
	 * Callbacks run on completion of CheckAndroidUpDate; each receives the helper so the caller
	 * can read mAndroidUpDate or call LoadDialog.
	 */
	public interface onResultListener
	{
		public void onSuccess(VersionUpDateHelper mVersionUpDateHelper);
		public void onFailure(VersionUpDateHelper mVersionUpDateHelper);
		public void onHaveNewVersion(VersionUpDateHelper mVersionUpDateHelper);
	}
}
