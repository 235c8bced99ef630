/*
 * Creates or edits one delivery address. The launching intent's "Type" extra picks the mode: "New"
 * starts a blank form, while "Edit" fills the form from a Location passed as JSON in the
 * "Location" extra. The click handler checks the four address parts and then the name and phone.
 * It joins the parts with single spaces into LocationInfo, wraps the Location as JSON in a Request
 * with the saved user's login state, and posts it. A successful save finishes with RESULT_OK, and
 * the OKisClick flag keeps a second post from starting while one is pending.
 */
package com.aldador.hui.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.aldador.hui.R;
import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.activity.BaseActivity;
import com.aldador.hui.model.Location;
import com.aldador.hui.model.Request;
import com.aldador.hui.model.Result;
import com.aldador.hui.util.BaseAjaxCallBack;
import com.aldador.hui.util.GsonHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import com.aldador.hui.util.URL;

public class LocationEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that LocationManageActivity uses to start this screen and to recognise its
	 * result in onActivityResult.
	 */
	public static final int ACTIVITY_ID = 6;
	private EditText Other0, Other1, Other2, Other3;
	private EditText Name, Phone;
	private String Type;
	private Button OK;
	/**
	 * Set just before a post and cleared in onSuccess, onFailure and the encoding catch, so
	 * repeated taps send at most one request at a time.
	 */
	private boolean OKisClick = false;
	private CheckBox IsDf;
	private Spinner sp1, sp2, sp3;
	/**
	 * Each spinner offers one fixed entry, so the header built in onClick is these three entries
	 * joined with no separator.
	 */
	private String[] sp1strs = new String[] { "广东省" };
	private String[] sp2strs = new String[] { "惠州市" };
	private String[] sp3strs = new String[] { "惠城区" };
	/**
	 * Set only in "Edit" mode; onClick then changes this same object instead of a new Location, so
	 * any fields the form does not set keep the values received in the intent.
	 */
	private Location EditLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_edit);
		OK = findViewById(R.id.OK);
		OK.setOnClickListener(this);
		IsDf = findViewById(R.id.IsDf);
		sp1 = findViewById(R.id.spinner1);
		sp2 = findViewById(R.id.spinner2);
		sp3 = findViewById(R.id.spinner3);
		ArrayAdapter< String> spAdp1 = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, sp1strs);
		ArrayAdapter< String> spAdp2 = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, sp2strs);
		ArrayAdapter< String> spAdp3 = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, sp3strs);
		sp1.setAdapter(spAdp1);
		sp2.setAdapter(spAdp2);
		sp3.setAdapter(spAdp3);
		
		Other0 = findViewById(R.id.Other0);
		Other1 = findViewById(R.id.Other1);
		Other2 = findViewById(R.id.Other2);
		Other3 = findViewById(R.id.Other3);
		Name = findViewById(R.id.Name);
		Phone = findViewById(R.id.Phone);
		Type = getIntent().getStringExtra("Type");
		if (Type != null) {
			if (Type.equals("New")) {
				setTitle("新增收货地址");
				OK.setText("新增");
				IsDf.setChecked(true);
			} else if (Type.equals("Edit")) {
				EditLocation = gson.fromJson(getIntent().getStringExtra("Location"), Location.class);
				// LocationInfo is read as four space-separated parts, the format onClick writes.
				// For example "A B C D" fills all four boxes, while any other count, such as three
				// parts, leaves all four boxes empty.
				String[] others = EditLocation.LocationInfo.split(" ");
				if (others.length == 4) {
					Other0.setText(others[0]);
					Other1.setText(others[1]);
					Other2.setText(others[2]);
					Other3.setText(others[3]);
				}
				Name.setText(EditLocation.Name);
				Phone.setText(EditLocation.Phone);
				IsDf.setChecked(EditLocation.IsDf);
				setTitle("编辑收货地址");
				OK.setText("完成");
			}
		}
	}

	@Override
	public void onBackPressed() {
		 // The caller only reloads on RESULT_OK, so a cancelled return leaves its list as it was.
		 Intent intent=new Intent();
		 setResult(RESULT_CANCELED,intent);
		 this.finish();
	}
	
	@Override
	public void onClick(View v) {
		String other0 = Other0.getText().toString();
		String other1 = Other1.getText().toString();
		String other2 = Other2.getText().toString();
		String other3 = Other3.getText().toString();
		// The checks run in order and only the first problem is shown. Spaces are refused because
		// a space separates the parts: a part like "Block 3" would produce five pieces and would
		// not fill the form again in Edit mode.
		if(other0.length() <= 0){
			Toast.makeText(this, "请输入校区", Toast.LENGTH_SHORT).show();
		}else if(other1.length() <= 0){
			Toast.makeText(this, "请输入宿舍区", Toast.LENGTH_SHORT).show();
		}else if(other2.length() <= 0){
			Toast.makeText(this, "请输入宿舍楼", Toast.LENGTH_SHORT).show();
		}else if(other3.length() <= 0){
			Toast.makeText(this, "请输入房号", Toast.LENGTH_SHORT).show();
		}else if(other0.indexOf(" ") != -1 ){
			Toast.makeText(this, "请不要输入空格，尽量使用标点符号", Toast.LENGTH_SHORT).show();
		}else if(other1.indexOf(" ") != -1 ){
			Toast.makeText(this, "请不要输入空格，尽量使用标点符号", Toast.LENGTH_SHORT).show();
		}else if(other2.indexOf(" ") != -1 ){
			Toast.makeText(this, "请不要输入空格，尽量使用标点符号", Toast.LENGTH_SHORT).show();
		}else if( other3.indexOf(" ") != -1){
			Toast.makeText(this, "请不要输入空格，尽量使用标点符号", Toast.LENGTH_SHORT).show();
		}else{
			String NameStr = Name.getText().toString();
			String PhoneStr = Phone.getText().toString();
			if (NameStr.length() <= 0) {
				Toast.makeText(this, "请输入收件人姓名", Toast.LENGTH_SHORT).show();
			} else if (PhoneStr.length() <= 0) {
				Toast.makeText(this, "请输入联系手机号码", Toast.LENGTH_SHORT).show();
			} else if (PhoneStr.length() > 13) {
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			} else {
				Type = getIntent().getStringExtra("Type");
				// With no Type nothing is sent; while a post is pending, further taps are ignored.
				if (Type != null && !OKisClick) {
					OKisClick = true;
					Location mLoca = new Location();
					if (Type.equals("Edit")) {
						mLoca = EditLocation;
					}
					mLoca.LocationHeader = sp1strs[sp1.getSelectedItemPosition()] + sp2strs[sp2.getSelectedItemPosition()] + sp3strs[sp3.getSelectedItemPosition()];
					mLoca.LocationInfo = other0 + " " + other1 + " " + other2 + " " + other3 ;
					mLoca.Name = NameStr;
					mLoca.Phone = PhoneStr;
					mLoca.IsDf = IsDf.isChecked();
					Request mRequest = new Request();
					mRequest.UserLoginState = AldaDorApplication.mJuJiaoMallApplication.getSavedUser().NowUserLoginState;
					mRequest.Value = gson.toJson(mLoca);
					String requestJson=gson.toJson(mRequest);
					try {
						// The endpoint follows the mode: "New" adds the address and "Edit" saves
						// changes to the existing one.
						fh.post(Type.equals("New") ? URL.AddUserLocation : Type
								.equals("Edit") ? URL.EditSaveUserLocation : "", new StringEntity(requestJson,"UTF-8"), "application/json",
								new BaseAjaxCallBack<String>(this) {

									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										Gson gson=GsonHelper.GetBaseGson();
										Result result=gson.fromJson(t, Result.class);
										// On a passing code the screen returns Type plus the
										// "Succes" marker that LocationManageActivity checks
										// before reloading. On a failing code the server message
										// is shown and the form stays open for another try.
										if (result.CheckCode()) {
											Toast.makeText(LocationEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
											Intent intent=new Intent();
											intent.putExtra("Type", Type);
											intent.putExtra("Result", "Succes");
											setResult(RESULT_OK,intent);
											LocationEditActivity.this.finish();
										}	else {
											Toast.makeText(LocationEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
										}
										OKisClick=false;
									}

									@Override
									public void onFailure(Throwable t, int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										OKisClick = false;
									}
								});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						OKisClick = false;
					}
				}
			}
		}
	}
}
