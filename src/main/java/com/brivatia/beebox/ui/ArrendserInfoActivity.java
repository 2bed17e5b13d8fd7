/*
 * Shows the details of a courier passed in as an intent extra and lets the user phone that
 * courier. Once the views are bound, initView fills the avatar and the text fields from the
 * Courier, and call() dials its mobile number. The avatar falls back to a bundled drawable unless
 * ValidData accepts the courier's image path.
 */
package com.brivatia.beebox.ui;

import com.brivatia.beebox.http.RequestFactory;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.model.Courier;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_arrendser_info)
public class ArrendserInfoActivity extends BaseActivity {
	
	/**
	 * Injected from the launching intent before initView runs, and read there without a null
	 * check, so callers must always supply it.
	 */
	@Extra
	Courier model;
	
	@ViewById
	CircleImageView avator;
	
	@ViewById
	TextView name,good,bad,arrendsNum;
	
	@ViewById
	ImageView zan,cha,mobileIcon,call,arrivalIcon;
	
	@ViewById
	LinearLayout mobileLay;
	
	@ViewById
	TextView mobile,mobileDisc,price,time,avgPrice;
	
	@Pref
	PreferencesUtils_ mPref;
	
	@AfterViews
	protected void initView(){
		this.setTitleLable(R.string.title_activity_arrendser_info);
		String avatorUri = "drawable://" + R.drawable.avator;
		if( ValidData.isAvatorValid(model.getImage())){
			// A valid image is a path relative to RequestFactory.NetImagePath, which is prefixed
			// to make the full URL.
			avatorUri = RequestFactory.NetImagePath + model.getImage();
	    }
		ImageLoader.getInstance().displayImage(avatorUri, avator);
		
		name.setText(model.getName());
		good.setText(" " + model.getHnum());
		bad.setText(" " + model.getCnum());
		arrendsNum.setText("单数： " + model.getF5());
		mobile.setText(model.getMobile());
		price.setText(model.getF1() + "元");
		time.setText(model.getF2() + "分钟");
		avgPrice.setText(model.getF3()+"分钟");
	}
	
	@Click
	protected void call(){
		// ACTION_CALL places the call directly instead of opening the dialer, which needs the
		// CALL_PHONE permission.
		Uri uri = Uri.parse("tel:"+model.getMobile());
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);	
	}
}
