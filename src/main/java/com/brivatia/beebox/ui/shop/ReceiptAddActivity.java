/*
 * Edits invoice details. The title and description fields are prefilled from the name and memo
 * extras. On submit, both must be non-empty before they are returned with RESULT_OK.
 */
package com.brivatia.beebox.ui.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName="business_activity_receipt_add")
public class ReceiptAddActivity extends BaseActivity {
	@ViewById
    EditText receiptAddName,receiptAddDescribe;
	@Extra
	String name,memo;
	@AfterViews
	void initViews(){
		setTitleLable("发票信息");
		receiptAddName.setText(name);
		receiptAddDescribe.setText(memo);
	}
	
	@Click
	void receiptAddSubmit(View v){
		if(TextUtils.isEmpty(receiptAddName.getText())||TextUtils.isEmpty(receiptAddDescribe.getText())){
			ToastUtil.toast("数据不能为空");
		}else{
		// The launching intent is reused as the result data, so its original extras come back too.
		// The description returns under "describe" rather than "memo", while the title keeps the
		// key "name".
		Intent data=getIntent();
		data.putExtra("name", receiptAddName.getText().toString());
		data.putExtra("describe", receiptAddDescribe.getText().toString());
		setResult(RESULT_OK, data);
		finish();
		}
	}
	
	

}
