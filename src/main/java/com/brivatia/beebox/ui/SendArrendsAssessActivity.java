/*
 * Shows a delivered errand order, passed in as the extra model, and lets the user rate the
 * courier. initView fills the views from model, then starts two requests: one looks up the courier
 * by model's mobile into mArrendser, the other fetches preset comment texts and builds the good
 * and bad pick dialogs. The good and bad radio buttons set commentType from their tag, which picks
 * the dialog expresserCommentBtn shows and the evaluate value that submit posts with the comment;
 * a successful post closes the screen. Other click handlers dial the courier or open detail
 * screens for the courier and the order.
 */
package com.brivatia.beebox.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.ArrendsStateProgressBar;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.http.BaseCacheHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.LruJsonCache;
import com.brivatia.beebox.utils.ToastUtil;
import com.brivatia.json.Arrends;
import com.brivatia.json.Arrendser;
import com.brivatia.beebox.model.Courier;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_send_arrends_assess)
public class SendArrendsAssessActivity extends BaseActivity {

    /**
     * When model's pstype equals this constant, setView hides the arrendsInfo line instead of
     * showing the delivery address.
     */
    private final static String VISIBLE_GONE_KEY_CHAR = "办事";

    @Extra
    Arrends model;

    @StringArrayRes
    String[] payMethodArray;

    @ViewById
    ArrendsStateProgressBar arrendsStateProgressBar;

    @ViewById
    CircleImageView photo;

    @ViewById
    TextView arrendsType;

    @ViewById
    TextView arrendsInfo;

    @ViewById
    TextView sendTime;

    @ViewById
    TextView sendState;

    @ViewById
    TextView payMethod;

    @ViewById
    TextView arrendsPrice;

    @ViewById
    TextView orderPriceView;

    @ViewById
    TextView orderPrice;

    @ViewById
    TextView arrendser;

    @ViewById
    TextView arrendserMobile;

    @ViewById
    RadioButton good;

    @ViewById
    RadioButton bad;

    /**
     * "0" picks the good dialog and sends evaluate "1"; any other value picks the bad dialog and
     * sends "2". It starts at "0", so with no radio change the comment is sent as good.
     */
    private String commentType= "0";

    @ViewById
    TextView expresserCommentBtn;

    @ViewById
    EditText expresserCommentInfo;

    @ViewById
    ImageView call;

    @ViewById
    LinearLayout arrendsLay;

    @ViewById
    RelativeLayout arrendserLay;


    /**
     * Set only when loadNetData succeeds; until then, or after a failure, it is null, and
     * arrendserLay passes whatever it holds at click time.
     */
    Courier mArrendser;


    /**
     * Both are built only when loadComAssert gets code "OK"; while either is null
     * expresserCommentBtn does nothing.
     */
    private AlertDialog badDialog;
    private AlertDialog goodDialog;

    @AfterViews
    protected void initView() {
        setTitleLable(R.string.title_activity_send_express_assess);
        setView();
        // The two requests run side by side; only loadNetData calls showLoading, while every
        // callback of both requests calls hideLoading.
        loadNetData();
        loadComAssert();
    }

    private void loadNetData() {
        showLoading();
        // The cache key joins the URL, "?" and the params' string form, so lookups for different
        // mobiles are cached under different keys.
        RequestParams  rParam = new RequestParams();
        rParam.put("mobile",model.getCmobile());
        String keys = RequestFactory.GET_EXPRESSER_BY_MOBILE
                +"?"+rParam;

        RequestFactory.postWithCache(RequestFactory.GET_EXPRESSER_BY_MOBILE,
                rParam,
                new BaseCacheHttpResponseHandler(
                        keys,
                        new BaseHttpResponseListenerInterface() {

                    @Override
                    public void onSuccess(Object obj) {
                        // The cache handler was given Arrendser.class, so the parsed object it
                        // passes here has that type.
                        Arrendser  _data= (Arrendser)obj;
                        mArrendser =_data.getCourier();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(String msg) {
                        DebugLog.e(msg);
                        hideLoading();
                    }

                    @Override
                    public void onErrorDataFromat() {
                        ToastUtil.toast("数据异常！");
                        hideLoading();
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.toast(msg);
                        hideLoading();
                    }
                }, Arrendser.class));
    }

    /**
     * Picking an item replaces the comment box text with that preset string; the user can still
     * edit it before submitting.
     */
    private void createBadDialog ( final String[] items) {

        badDialog = new AlertDialog.Builder(this)
                .setTitle("差评" )
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        expresserCommentInfo.setText(items[which]);
                    }
                })
                .create();


    }
    /**
     * Same as the bad dialog: a picked item overwrites expresserCommentInfo with its text.
     */
    private void createGoodDialog ( final String[] items){

        goodDialog = new AlertDialog.Builder(this)
                .setTitle("好评" )
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       expresserCommentInfo.setText(items[which]);
                    }
                })
                .create();


    }

    private void loadComAssert() {
        final RequestParams rParam = new RequestParams();
        RequestFactory.postWithCache(RequestFactory.GET_COM_ASSERT, rParam, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {

                // rParam is empty and final, so this key is the same on every call; the raw
                // response is cached before the code check, so a non-"OK" reply is cached too.
                String keys = RequestFactory.GET_COM_ASSERT + "?" + rParam;
                LruJsonCache.getInstance().addJsonToMemoryCache(keys,
                        response.toString());
                try {
                    // Any code other than "OK" skips dialog creation and just hides loading, with
                    // no message shown.
                    if (response.getString("code").equals("OK")) {
                        JSONObject _data = response.getJSONObject("data");
                        JSONArray _goodArray = _data.getJSONArray("hp");
                        JSONArray _badArray = _data.getJSONArray("cp");
                        List<String> _goodList = new ArrayList<>();
                        List<String> _badList = new ArrayList<>();
                        // Each object in "hp" adds its "txt" string, e.g. three objects give a
                        // three-item dialog; an object without "txt" throws JSONException, handled
                        // below.
                        for (int i = 0; i < _goodArray.length(); i++) {
                            _goodList.add(_goodArray.getJSONObject(i).getString("txt"));

                        }
                        // toArray fills this exactly sized array and returns it.
                        String[] _goodStrArr = new String[_goodList.size()];
                        createGoodDialog(_goodList.toArray(_goodStrArr));

                        for (int i = 0; i < _badArray.length(); i++) {
                            _badList.add(_badArray.getJSONObject(i).getString("txt"));

                        }
                        String[] _badStrArr = new String[_badList.size()];
                        createBadDialog(_badList.toArray(_badStrArr));

                    }
                    hideLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtil.toastDataError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                hideLoading();
                ToastUtil.toastNetError();
                DebugLog.e(throwable.getLocalizedMessage());
            }

        });
    }


    private void setView() {

        // The photo is loaded only when model has an image; otherwise the view keeps whatever the
        // layout sets.
        if(ValidData.isDataNotEmpty(model.getImage()))
            ImageLoader.getInstance().displayImage(model.getImage(),photo);

        arrendsType.setText(model.getPstype());
        if(model.getPstype().equals(VISIBLE_GONE_KEY_CHAR))
            arrendsInfo.setVisibility(View.GONE);
        else {
            arrendsInfo.setVisibility(View.VISIBLE);
            arrendsInfo.setText("跑腿信息：送至" + model.getGaddress());
        }

        sendTime.setText(model.getCreatedate());
        sendState.setText("等待收货");

        // A pay value of 1 selects one label; every other value selects the other.
        if(1==model.getPay()){
            payMethod.setText("账户支付");
        }
        else {
            payMethod.setText("在线支付");
        }
        arrendsPrice.setText(model.getPmoney()+"元");

        // With no order code both the order price label and value are hidden; otherwise only the
        // value text is set and visibility stays as the layout defines.
        if(ValidData.isDataEmpty(model.getOrderCode()))
        {
            orderPriceView.setVisibility(View.GONE);
            orderPrice.setVisibility(View.GONE);
        }
        else {
            orderPrice.setText(model.getOrderMoney());
        }

        arrendserMobile.setText(model.getCmobile());
        arrendser.setText(model.getCname());

        arrendsStateProgressBar.setState(model);
    }


    /**
     * Both radios share this handler; only the one becoming checked updates commentType, so the
     * other's uncheck event is ignored. Each radio's tag must be a String for the cast to work.
     */
    @CheckedChange({R.id.good,R.id.bad})
    protected void expresserComment(CompoundButton radio)  {
        if (radio.isChecked()) {
            commentType = (String) radio.getTag();
        }


    }


    @Click
    protected void expresserCommentBtn() {
        // Returns without effect until loadComAssert has built both dialogs.
        if(goodDialog == null || badDialog == null) return;
        if(commentType.equals("0"))
            goodDialog.show();
        else badDialog.show();
    }
    @Click
    protected void call() {

        // ACTION_CALL with a "tel:" URI places the call to model's mobile directly instead of
        // opening the dialer.
        Uri uri = Uri.parse("tel:"+model.getCmobile());
        Intent it = new Intent(Intent.ACTION_CALL, uri);
        startActivity(it);
    }
    @Click
    protected void arrendserLay() {
        // Passes mArrendser even if the courier lookup has not finished or has failed.
        ArrendserInfoActivity_.intent(this).extra("model",mArrendser).start();
    }

    @Click
    protected void arrendsLay() {
        ArrendsInfoActivity_.intent(this).extra("model",model).start();
    }

    @Click
    protected void submit() {
        String comment= expresserCommentInfo.getText().toString();
        // An empty comment only shows a prompt and focuses the box; no request is sent.
        if(ValidData.isDataEmpty(comment))
        {
            ToastUtil.toast("请写点评价语吧!");
            expresserCommentInfo.requestFocus();
        }else
        {
            sendRequest(comment);
        }
    }

    private void sendRequest(String comment) {
        showLoading();
        RequestParams rParam = new RequestParams();

        // The order id is sent with stype fixed at "5" and evaluate derived from commentType.
        rParam.put("id",model.getId());
        rParam.put("stype","5");
        if(commentType.equals("0"))
            rParam.put("evaluate","1");
        else
            rParam.put("evaluate","2");
        rParam.put("comment",comment);
        // No result class is given since only success or failure matters; success shows a
        // confirmation and finishes the activity, and every other outcome keeps the screen open
        // for another try.
        RequestFactory.post(RequestFactory.POST_ARRENDS, rParam,
                new BaseHttpResponseHandler(
                        new BaseHttpResponseListenerInterface() {

                            @Override
                            public void onSuccess(Object obj) {
                                hideLoading();
                                ToastUtil.toast("已确认，交易成功！");
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                hideLoading();
                                ToastUtil.toastNetError();
                            }

                            @Override
                            public void onErrorDataFromat() {
                                hideLoading();
                                ToastUtil.toastDataError();
                            }

                            @Override
                            public void onError(String msg) {
                                hideLoading();
                                ToastUtil.toast(msg);

                            }
                        }, null));
    }

}
