package com.brivatia.beebox.ui;

import com.brivatia.beebox.http.RequestFactory;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.ReciverExpress;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 快递信息activity
 * 
 */
@EActivity(R.layout.activity_reciver_express_info)
public class ReciverExpressInfoActivity extends BaseActivity {

	@ViewById
	TextView expressState;
	@ViewById
	ImageView qrcode;
	@ViewById
	TextView password;
	@ViewById
	TextView orderCode;
	@ViewById
	TextView saveLoc;
	@ViewById
	TextView saveDate;
	@ViewById
	TextView overDate;
	@ViewById
	TextView reciverDate;
	@ViewById
	TextView reciverDateView;
	@ViewById
	TextView expresser;
	@ViewById
	TextView expresserMobile;

	@Extra
	ReciverExpress model;

	@AfterViews
	protected void initView() {
		// 1 is awaiting pickup and 2 is picked up; any other value leaves the status text, colour
		// and title as the layout sets them.
		switch (model.getExpressSate()) {
		case 1:
			expressState.setText("待取件");
			expressState.setTextColor(Color.parseColor("#FFCC01"));
			setTitleLable("待取件");
			break;
		case 2:
			expressState.setText("已取件");
			expressState.setTextColor(Color.parseColor("#019485"));
			setTitleLable("已取件");
			break;

		default:
			break;
		}
		// The qrcode value is a path appended to NetImagePath; when it is empty no image is
		// loaded.
		if (ValidData.isDataNotEmpty(model.getQrcode())) {
			ImageLoader.getInstance().displayImage(RequestFactory.NetImagePath + model.getQrcode(), qrcode);
		}
		password.setText("密码 " + model.getPassword());
		orderCode.setText(model.getOrderCode());
		saveLoc.setText(model.getSaveLoc());
		saveDate.setText(model.getSaveDate());
		overDate.setText(model.getOverDate());
		// The date and its label view are shown or collapsed together.
		if (ValidData.isDataNotEmpty(model.getReciverDate())) {
			reciverDate.setVisibility(View.VISIBLE);
			reciverDateView.setVisibility(View.VISIBLE);
			reciverDate.setText(model.getReciverDate());
		} else {
			reciverDate.setVisibility(View.GONE);
			reciverDateView.setVisibility(View.GONE);
		}
		expresser.setText(model.getExpresserName());
		expresserMobile.setText(model.getExpressMobile());
	}

	@Click
	protected void call() {
		Uri uri = Uri.parse("tel:" + model.getExpressMobile());
		// ACTION_CALL dials at once without the dialer step and needs the CALL_PHONE permission.
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}

	@Click
	protected void logisticsInformation() {
	    Intent intent = new Intent(this , WebAppActivity_.class);
	    // The courier's mobile and the order code go into the page's query string.
	    intent.putExtra("url" , RequestFactory.URL_SERVER + "/page/Express.do?mobile=" + model.getExpressMobile() + "&number=" + model.getOrderCode());
        intent.putExtra("hasTitle" , false);
	    startActivity(intent);
	}
}
