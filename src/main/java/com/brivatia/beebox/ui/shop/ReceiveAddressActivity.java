/*
 * Edits a delivery address, with the fields prefilled from the name, mobile and addr extras.
 * Submit checks the fields in the order name, phone, address and reports only the first empty one.
 * It then checks the phone format before returning all three values with RESULT_OK.
 */
package com.brivatia.beebox.ui.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName="business_activity_receive_address")
public class ReceiveAddressActivity extends BaseActivity {
	@ViewById
	Button receiverSubmit;
	@ViewById
	EditText receiverName,receiverPhone,receiverDetailAddress;
	@Extra
	String addr,mobile,name;
	@Click
	void receiverSubmit(View v){
		if(TextUtils.isEmpty(receiverName.getText())){
			ToastUtil.toast("请输入收货人的姓名");
		}else if(TextUtils.isEmpty(receiverPhone.getText())){
			ToastUtil.toast("请输入收货人的联系方式");
		}else if(TextUtils.isEmpty(receiverDetailAddress.getText())){
			ToastUtil.toast("请输入收货人的详细地址");
		}else{
			if(!isMobile(receiverPhone.getText().toString())){
				ToastUtil.toast("联系方式的格式不正确");
			}else{
		// The launching intent is reused as the result data, so its original extras travel back
		// alongside the new name, phone and address.
		Intent data=getIntent();
		data.putExtra("name", receiverName.getText().toString());
		data.putExtra("phone", receiverPhone.getText().toString());
		data.putExtra("address", receiverDetailAddress.getText().toString());
		setResult(RESULT_OK, data);
		finish();
		}
		}
	}
	
	
	@AfterViews
	void initViews(){
		setTitleLable("收货地址");
		receiverName.setText(name);
		receiverPhone.setText(mobile);
		receiverDetailAddress.setText(addr);
	}
	/**
     * 验证手机号码格式
     */
    private boolean isMobile(String mobileStr)   {
		// Must match the whole string: 11 digits, starting with 1 and then 3, 5, 7 or 8. For
		// example, "13812345678" passes and "12812345678" fails on the second digit.
		return mobileStr.matches("1[3578][0-9]{9}");
	}  

    /**
     * 验证邮政编码格式
     */
    private boolean isZip(String zip)   {  
		// Must be six digits with no leading zero: "100000" passes and "012345" fails.
		return zip.matches("[1-9][0-9]{5}");
    }

}
