/*
 * Static helpers for a shared progress dialog and for building and reading product attribute
 * pickers. CreateProdChooseContents inflates one block per attribute header into a container and
 * fills each block's FlowRadioGroup with radio buttons tagged with their ProdChoose. All groups
 * share one ProdChooseListener, which copies the picked label into the block's text view and
 * pushes a stock limit into ProductInfoActivity. GetCheckProdChooses later reads the checked tags
 * back out of the same container. SetDataProdChooseViews renders a read-only list of chosen
 * values, reusing or hiding rows. ShowPgDialog and DismissPgDialog share the pdialog field, so a
 * show must come before a dismiss.
 */
package com.aldador.hui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.aldador.hui.R;
import com.aldador.hui.activity.ProductInfoActivity;
import com.aldador.hui.model.ProdChoose;
import com.aldador.hui.model.ProdChooseHeader;
import com.aldador.hui.model.ProdChooseQty;
import com.aldador.hui.view.FlowRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class UiUtil
{
	/**
	 * Holds only the latest dialog from ShowPgDialog; each show replaces it, so DismissPgDialog
	 * closes just the last one shown, and the field stays null until the first show.
	 */
	public static ProgressDialog pdialog;

	/**
	 * 显示进度条
	 */
	public static void ShowPgDialog(Context context, String title, String message)
	{
		// The two true arguments make the dialog indeterminate and cancelable by the user.
		pdialog = ProgressDialog.show(context, title, message, true, true);
	}

	public static void ShowDefaultInfoDialog(Context context)
	{
		// Casts the context to Activity to reuse its title as the dialog title, so callers must
		// pass an Activity.
		ShowPgDialog(context, ((Activity) context).getTitle().toString(), "加载中，请稍等");
	}

	/**
	 * 关闭进度条
	 */
	public static void DismissPgDialog()
	{
		pdialog.dismiss();
	}

	/**
	 * One instance serves every group in a container. Its context must be a ProductInfoActivity,
	 * because each result is written to that activity's MaxBuyCount and then BuyCountChang(0) is
	 * called.
	 */
	public static class ProdChooseListener implements OnCheckedChangeListener
	{
		public Activity context;
		public LinearLayout content;
		/**
		 * Stock rows keyed by a pair of choice IDs; read only when the container holds two or more
		 * attribute blocks.
		 */
		public List<ProdChooseQty> ProdChooseQtys;

		public ProdChooseListener(Activity context, LinearLayout content, List<ProdChooseQty> ProdChooseQtys)
		{
			this.context = context;
			this.content = content;
			this.ProdChooseQtys = ProdChooseQtys;
		}

		/**
		 * Recomputes the buy limit from the current picks. With one block the picked value's own
		 * Count is used. Otherwise only the first two blocks count: both must be picked, and the
		 * table row matching their IDs gives the limit.
		 */
		public void onSelectedChanged()
		{
			if (content.getChildCount() < 2)
			{ // 因为下几步要查是否两个属性都选了，所以单属性的直接在这里计算库存
				LinearLayout ProdChooseView1 = (LinearLayout) content.getChildAt(0);
				FlowRadioGroup FlowRadioGroup1 = (FlowRadioGroup) ProdChooseView1.findViewById(R.id.FlowRadioGroup);
				if (FlowRadioGroup1.getCheckedRadioButtonId() != -1)
				{
					RadioButton CheckedRadioButton1 = (RadioButton) FlowRadioGroup1.findViewById(FlowRadioGroup1.getCheckedRadioButtonId());
					ProdChoose prodChoose1 = (ProdChoose) CheckedRadioButton1.getTag();					
					// 单属性的直接用上面算出来的库存
					((ProductInfoActivity)context).MaxBuyCount = prodChoose1.Count;
					((ProductInfoActivity)context).BuyCountChang(0);
				}
			}
			else
			{
				LinearLayout ProdChooseView1 = (LinearLayout) content.getChildAt(0);
				FlowRadioGroup FlowRadioGroup1 = (FlowRadioGroup) ProdChooseView1.findViewById(R.id.FlowRadioGroup);
				LinearLayout ProdChooseView2 = (LinearLayout) content.getChildAt(1);
				FlowRadioGroup FlowRadioGroup2 = (FlowRadioGroup) ProdChooseView2.findViewById(R.id.FlowRadioGroup);

				// Leaves the previous limit untouched until both attributes have a selection.
				if (FlowRadioGroup1.getCheckedRadioButtonId() == -1 || FlowRadioGroup2.getCheckedRadioButtonId() == -1)
				{
					return;
				}
				// 获得两个属性的选中值
				RadioButton CheckedRadioButton1 = (RadioButton) FlowRadioGroup1.findViewById(FlowRadioGroup1.getCheckedRadioButtonId());
				ProdChoose prodChoose1 = (ProdChoose) CheckedRadioButton1.getTag();
				RadioButton CheckedRadioButton2 = (RadioButton) FlowRadioGroup2.findViewById(FlowRadioGroup2.getCheckedRadioButtonId());
				ProdChoose prodChoose2 = (ProdChoose) CheckedRadioButton2.getTag();

				// 获取两个属性的最大购买数量
				boolean isSet = false;
				// Order matters: picks with IDs 3 and 7 match a row with ProdChooseID1 3 and
				// ProdChooseID2 7, never one with 7 and 3. The break keeps the first matching row.
				for (int i = 0; i < ProdChooseQtys.size(); i++)
				{
					ProdChooseQty ProdChooseQty1 = ProdChooseQtys.get(i);
					if (ProdChooseQty1.ProdChooseID1 == prodChoose1.ID && ProdChooseQty1.ProdChooseID2 == prodChoose2.ID)
					{
						((ProductInfoActivity)context).MaxBuyCount=ProdChooseQty1.Qty;
						((ProductInfoActivity)context).BuyCountChang(0);
						isSet = true;
						break;
					}
				}
				// A combination missing from the table is treated as out of stock, so the limit
				// becomes 0.
				if (!isSet)
				{
					((ProductInfoActivity)context).MaxBuyCount = 0;
					((ProductInfoActivity)context).BuyCountChang(0);
				}
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int id)
		{
			RadioButton clickView = (RadioButton) group.findViewById(id);
			// If no button is found for the id, the label keeps its old text, but the limit is
			// still recomputed below.
			if (clickView != null)
			{
				((TextView) group.getTag()).setText(clickView.getText());
			}
			onSelectedChanged();
		}
	};

	/**
	 * Returns null for an empty container, otherwise the checked ProdChoose of each block in block
	 * order. Unpicked blocks are skipped, so the list can be shorter than the number of blocks.
	 */
	public static List<ProdChoose> GetCheckProdChooses(LinearLayout content)
	{
		List<ProdChoose> ProdChooses = null;
		if (content.getChildCount() == 0)
		{ // 没有属性
			ProdChooses = null;
		}
		else
		{ // 有属性的话
			ProdChooses = new ArrayList<ProdChoose>();
			LinearLayout ProdChooseView;
			FlowRadioGroup ProdChooseGroup;
			RadioButton CheckedRadioButton;
			for (int i = 0; i < content.getChildCount(); i++)
			{ // 获取各个属性值的所有 选中的值
				ProdChooseView = (LinearLayout) content.getChildAt(i);
				ProdChooseGroup = (FlowRadioGroup) ProdChooseView.findViewById(R.id.FlowRadioGroup);
				if (ProdChooseGroup.getCheckedRadioButtonId() != -1)
				{
					CheckedRadioButton = (RadioButton) ProdChooseGroup.findViewById(ProdChooseGroup.getCheckedRadioButtonId());
					ProdChooses.add((ProdChoose) CheckedRadioButton.getTag());
				}
			}
		}
		return ProdChooses;
	}
	
	/**
	 * 显示属性控件
	 * 
	 * @param context
	 * @param content
	 *            底层父容器
	 * @param ProdChooseHeaders
	 *            属性,数量
	 * @param ProdChooseQtys
	 *            属性库存，用于选择好属性后再计算此购买数量
	 */
	public static void CreateProdChooseContents(Activity context, LinearLayout content, List<ProdChooseHeader> ProdChooseHeaders, List<ProdChooseQty> ProdChooseQtys)
	{
		// A null header list adds nothing to the container.
		if (ProdChooseHeaders != null)
		{
			ProdChooseListener mProdChooseListener = new ProdChooseListener(context, content, ProdChooseQtys);
			LayoutInflater linf = context.getLayoutInflater();
			for (int i = 0; i < ProdChooseHeaders.size(); i++)
			{
				ProdChooseHeader mProdChooseHeader = ProdChooseHeaders.get(i);
				LinearLayout ProdChooseView = (LinearLayout) linf.inflate(R.layout.prod_choose_content, null);
				TextView Header = (TextView) ProdChooseView.findViewById(R.id.ProdChooseHeader);
				Header.setText(mProdChooseHeader.Name);
				TextView ProdChooseText = (TextView) ProdChooseView.findViewById(R.id.ProdChoose);
				FlowRadioGroup ProdChooseGroup = (FlowRadioGroup) ProdChooseView.findViewById(R.id.FlowRadioGroup);
				// The group's tag is its label view, which lets the shared listener find the text
				// to update from the group alone.
				ProdChooseGroup.setTag(ProdChooseText);
				ProdChooseGroup.setOnCheckedChangeListener(mProdChooseListener);
				// 先清空，下面再添加
				ProdChooseGroup.removeAllViews();
				for (int j = 0; j < mProdChooseHeader.ProdChooses.size(); j++)
				{
					ProdChoose pc = mProdChooseHeader.ProdChooses.get(j);
					RadioButton rb = new RadioButton(context);
					rb.setText(pc.Name);
					rb.setChecked(false);
					// IDs run 1..n within each group and repeat across groups (two headers with
					// three values each both use 1, 2, 3). This works because every lookup calls
					// findViewById on the owning group.
					rb.setId(j + 1);
					// The tag carries the model that the listener and GetCheckProdChooses read
					// back.
					rb.setTag(pc);
					ProdChooseGroup.addView(rb);
				}
				content.addView(ProdChooseView);
			}
		}
	}

	/**
	 * Appends a hidden summary row and returns it; the caller decides when to show it.
	 */
	public static LinearLayout CreateProdChooseView(Activity context, LinearLayout content)
	{
		LinearLayout ProdChooseView = (LinearLayout) context.getLayoutInflater().inflate(R.layout.prod_choose_item, null);
		ProdChooseView.setVisibility(View.GONE);
		content.addView(ProdChooseView);
		return ProdChooseView;
	}

	/**
	 * Row i shows the header name and chosen name of ProdChooses[i]. Existing rows are reused,
	 * missing ones are created, and surplus rows are hidden. Example: with three rows and two
	 * choices, rows 0 and 1 are filled and row 2 is hidden. A null list leaves the container
	 * unchanged.
	 */
	public static void SetDataProdChooseViews(Activity context,LinearLayout content, List<ProdChoose> ProdChooses)
	{
		if (ProdChooses != null)
		{
			LinearLayout layout;
			for (int i = 0; i < ProdChooses.size(); i++)
			{
				ProdChoose mProdChoose = ProdChooses.get(i);
				// 第 i 个位置还没有控件时才新建
				if (content.getChildCount() <= i)
				{
					layout = CreateProdChooseView(context, content);
				}
				else
				{
					layout = (LinearLayout) content.getChildAt(i);
				}
				layout.setVisibility(View.VISIBLE);
				TextView Header = (TextView) layout.findViewById(R.id.ProdChooseHeader);
				Header.setText(mProdChoose.ProdChooseHeader.Name);
				TextView ProdChooseText = (TextView) layout.findViewById(R.id.ProdChoose);
				ProdChooseText.setText(mProdChoose.Name);
			}
			// Hides leftovers from an earlier, longer list rather than removing them, so a later
			// call can reuse them.
			for (int i = ProdChooses.size(); i < content.getChildCount(); i++)
			{
				content.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
}
