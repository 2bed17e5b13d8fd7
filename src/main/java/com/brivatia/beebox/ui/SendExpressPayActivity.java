/*
 * Lets the sender of a parcel rate its courier, pay, cancel or call the courier. initView shows
 * the Express model, then starts two cached POST requests: one builds mExper from the courier and
 * company data found by the courier's mobile, the other builds the good and bad comment-phrase
 * dialogs. Payment opens once the model has an order code or an "express_can_pay" broadcast
 * arrives for the same express id; submit then offers cash, posted to the server, or Alipay,
 * opened in a web page. Cancelling needs mExper loaded. Leaving the screen by back, payment,
 * cancel or "pay_success" broadcasts "refreash_send_express", as does canPay.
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
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.model.Expresser;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.LruJsonCache;
import com.brivatia.beebox.utils.ToastUtil;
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
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_send_express_pay)
public class SendExpressPayActivity extends BaseActivity {

    /**
     * Parcel passed in the launch intent; nearly every method reads it, so it must be present.
     */
    @Extra
    Express model;

    @ViewById
    TextView expressName;
    @ViewById
    ImageView photo;
    @ViewById
    TextView expressWeight;
    @ViewById
    TextView sendTime;
    @ViewById
    TextView sendState;
    @ViewById
    TextView arrivalTime;
    @ViewById
    TextView expresser;
    @ViewById
    TextView expresserMobile;
    @Pref
    PreferencesUtils_ mPref;

    /**
     * Decoded from preferences in initView; netPay and sendCancel use its mobile.
     */
    UserInfo mUserInfo;
    /**
     * Stays null until loadNetData gets an OK response; sendCancel refuses to run while it is
     * null.
     */
    Expresser mExper;

    /**
     * Gate checked by submit; set by initView when an order code exists, or by canPay.
     */
    boolean isCanPay = false;

    private AlertDialog goodDialog;
    private AlertDialog badDialog;
    /**
     * "0" selects the good-comment dialog and evaluate "1"; any other value selects the bad dialog
     * and evaluate "2".
     */
    private String commentType = "0";

    @ViewById
    TextView expresserCommentBtn;
    @ViewById
    EditText expresserCommentInfo;


    @AfterViews
    protected void initView() {
        setTitleLable(R.string.title_activity_send_express_pay);
        // The user info is stored in preferences as an encoded string and decoded back into a
        // UserInfo here.
        mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
        // Both requests below hide this indicator in every callback path.
        showLoading("正在获取支付信息，请稍后……");
        setView();
        loadNetData();
        loadComAssert();
        // A non-empty order code means payment details already exist, so paying is allowed at
        // once; otherwise canPay must enable it.
        if (ValidData.isDataNotEmpty(model.getOrderCode())) {
            isCanPay = true;
        }
    }

    /**
     * Choosing an item replaces the comment box text with that phrase; createGoodDialog works the
     * same way for good comments.
     */
    private void createBadDialog(final String[] items) {
        badDialog = new AlertDialog.Builder(this)
                .setTitle("差评")
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                expresserCommentInfo.setText(items[which]);
                            }
                        })
                .create();
    }

    private void createGoodDialog(final String[] items) {
        goodDialog = new AlertDialog.Builder(this)
                .setTitle("好评")
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                expresserCommentInfo.setText(items[which]);
                            }
                        })
                .create();
    }

    /**
     * Looks up the courier and company by the courier's mobile from the model.
     */
    private void loadNetData() {
        RequestParams rParam = new RequestParams();
        rParam.put("mobile", model.getExpresserMobile());
        RequestFactory.postWithCache(RequestFactory.GET_EXPRESSER_BY_MOBILE, rParam,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // Stores the raw response in LruJsonCache under the endpoint, "?" and the
                        // parameters' text.
                        String keys = RequestFactory.GET_EXPRESSER_BY_MOBILE + "?" + rParam;
                        LruJsonCache.getInstance().addJsonToMemoryCache(keys, response.toString());
                        try {
                            // A code other than "OK" leaves mExper as it was and shows no message.
                            if (response.getString("code").equals("OK")) {
                                JSONObject _data = response.getJSONObject("data");
                                JSONObject _com = _data.getJSONObject("company");
                                JSONObject _obj = _data.getJSONObject("courier");
                                mExper = new Expresser();
                                mExper.setExpId(model.getExpresserId());
                                // The courier's "eid" becomes the company id that sendCancel later
                                // sends as "eid".
                                mExper.setExpComId(_obj.getInt("eid"));
                                mExper.setName(_obj.getString("name"));
                                mExper.setCompName(_com.getString("name"));
                                mExper.setGood(_obj.getString("hnum"));
                                mExper.setBad(_obj.getString("cnum"));
                                mExper.setMobile(model.getExpresserMobile());
                                mExper.setStarLevel(_com.getInt("pxnum"));
                                mExper.setPrice(_com.getString("price"));
                                // "image" is optional; the other keys are read with getString or
                                // getInt, which throw JSONException when missing, landing in the
                                // catch below.
                                if (_obj.has("image")) {
                                    mExper.setAvator(_obj.getString("image"));
                                }
                                mExper.setExpressNum(_obj.getString("f5"));
                                mExper.setArrivalTime(model.getArrivalTime());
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

    /**
     * Fetches the phrase lists for good ("hp") and bad ("cp") comments; no parameters are sent, so
     * the cache key is the endpoint plus "?" and the empty parameter text.
     */
    private void loadComAssert() {
        RequestParams rParam = new RequestParams();
        RequestFactory.postWithCache(RequestFactory.GET_COM_ASSERT, rParam,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        String keys = RequestFactory.GET_COM_ASSERT + "?" + rParam;
                        LruJsonCache.getInstance().addJsonToMemoryCache(keys, response.toString());
                        try {
                            if (response.getString("code").equals("OK")) {
                                JSONObject _data = response.getJSONObject("data");
                                JSONArray _goodArray = _data.getJSONArray("hp");
                                JSONArray _badArray = _data.getJSONArray("cp");
                                List<String> _goodList = new ArrayList<String>();
                                List<String> _badList = new ArrayList<String>();
                                // Collects each element's "txt" string, then converts the list to
                                // the String[] that AlertDialog items need.
                                for (int i = 0; i < _goodArray.length(); i++) {
                                    _goodList.add(_goodArray.getJSONObject(i).getString("txt"));
                                }
                                String[] _goodStrArr = new String[_goodList.size()];
                                // Dialogs exist only after an OK response; until both are set,
                                // expresserCommentBtn does nothing.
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

    /**
     * Fills the labels from the model; the photo is loaded only when its address is non-empty.
     */
    private void setView() {
        if (ValidData.isDataNotEmpty(model.getPhoto())) {
            ImageLoader.getInstance().displayImage(model.getPhoto(), photo);
        }
        expressName.setText(model.getExpressName());
        expressWeight.setText(model.getExpressWight());
        sendTime.setText(model.getSendTime());
        // The status label is a fixed text, not a model field.
        sendState.setText("待取件");
        arrivalTime.setText(model.getArrivalTime());
        expresser.setText(model.getExpresserName());
        expresserMobile.setText(model.getExpresserMobile());
    }

    @Click
    protected void submit() {
        // A comment is required first; with one present, payment is offered only when isCanPay is
        // true, else a waiting message is shown.
        String _comment = expresserCommentInfo.getText().toString();
        if (ValidData.isDataEmpty(_comment)) {
            ToastUtil.toast("请写点评价语吧!");
            expresserCommentInfo.requestFocus();
        } else if (isCanPay) {
            String[] payMethod = new String[]{"现金支付", "支付宝"};
            // The dialog title shows the amount from model.getPayMoney, which canPay may have
            // updated.
            new AlertDialog.Builder(this)
                    .setTitle("本次快递应支付:" + model.getPayMoney() + "元")
                    .setItems(payMethod,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Position 0 is cash and position 1 is Alipay, in the order of
                                    // payMethod.
                                    switch (which) {
                                        case 0:
                                            cashPay();
                                            break;
                                        case 1:
                                            netPay();
                                        default:
                                            break;
                                    }
                                }
                            }).show();
        } else {
            ToastUtil.toast("请等待快递员输入支付信息……");
        }
    }

    private void cashPay() {
        // Sends the express id, courier id, rating, comment text and pay "1" to the pay endpoint.
        showLoading("支付中，请稍后……");
        RequestParams rParam = new RequestParams();
        rParam.put("id", model.getExpressId());
        rParam.put("cid", model.getExpresserId());
        // Example: with the good radio checked, commentType is "0", so evaluate is "1"; any other
        // tag value gives "2".
        if (commentType.equals("0")) {
            rParam.put("evaluate", "1");
        } else {
            rParam.put("evaluate", "2");
        }
        rParam.put("comment", expresserCommentInfo.getText().toString());
        rParam.put("pay", "1");
        RequestFactory.post(RequestFactory.POST_EXPRESS_PAY, rParam,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        hideLoading();
                        try {
                            // Only an OK reply broadcasts the refresh and closes the screen; other
                            // replies show a failure toast and leave it open for another try.
                            if (response.getString("code").equals("OK")) {
                                ToastUtil.toast("支付成功！");
                                Intent _refreashSendExpressIntent = new Intent("refreash_send_express");
                                SendExpressPayActivity.this.sendBroadcast(_refreashSendExpressIntent);
                                SendExpressPayActivity.this.finish();
                            } else {
                                ToastUtil.toast("支付失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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

    private void netPay() {
        // Opens the Alipay page for this user and express in WebAppActivity_ with no title bar; no
        // result comes back here, and paySuccess reacts to the "pay_success" broadcast instead.
        Intent intent = new Intent(this, WebAppActivity_.class);
        intent.putExtra("url", RequestFactory.URL_SERVER + "/page/Alipay.do?userid=" + mUserInfo.getMobile() + "&id=" + model.getExpressId());
        intent.putExtra("hasTitle", false);
        startActivity(intent);
    }

    @Receiver(actions = "express_can_pay")
    protected void canPay(Intent intent) {
        int expressId = intent.getIntExtra("expressId", 0);
        if (model.getExpressId() == expressId) {
            model.setPayMoney(intent.getStringExtra("money"));
            isCanPay = true;
        }
        Intent _refreashSendExpressIntent = new Intent("refreash_send_express");
        SendExpressPayActivity.this.sendBroadcast(_refreashSendExpressIntent);
    }

    /**
     * Both radio buttons share this handler; the check on isChecked ignores the one being
     * unchecked, so commentType takes the checked button's tag.
     */
    @CheckedChange({R.id.expresserCommentGood, R.id.expresserCommentBad})
    protected void expresserComment(CompoundButton radio) {
        if (radio.isChecked()) {
            commentType = (String) radio.getTag();
        }
    }

    @Click
    protected void expresserCommentBtn() {
        // Needs both phrase dialogs from loadComAssert; the one shown follows commentType.
        if (goodDialog != null && badDialog != null) {
            if (commentType.equals("0")) {
                goodDialog.show();
            } else {
                badDialog.show();
            }
        }

    }

    /**
     * Opens the parcel detail screen, passing the same model under "model".
     */
    @Click
    protected void expressLay() {
        Intent intent = new Intent(this, ExpressInfoActivity_.class);
        intent.putExtra("model", model);
        startActivity(intent);
    }

    @Click
    protected void sendCancel() {
        if (mExper != null) {
            showLoading("正在取消发件，请稍后……");
            RequestParams rParam = new RequestParams();
            // The model's getOverTime value is sent as "senddate" along with the sender and
            // courier details.
            rParam.put("senddate", model.getOverTime());
            rParam.put("smobile", mUserInfo.getMobile());
            rParam.put("stype", "5");//快递取消
            rParam.put("eid", "" + mExper.getExpComId());//公司Id
            rParam.put("cid", "" + model.getExpresserId());//快递员Id
            rParam.put("cname", model.getExpresserName());
            rParam.put("cmobile", model.getExpresserMobile());
            // 将数据传给服务器
            RequestFactory.post(RequestFactory.POST_EXPRESS,
                    rParam, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            hideLoading();
                            // optString returns an empty string for a missing key, so a reply
                            // without "code" is treated as a failure and shows the server's "msg".
                            if (!"OK".equals(response.optString("code"))) {
                                ToastUtil.toast(response.optString("msg"));
                                return;
                            }
                            Intent broadCastIntent = new Intent("refreash_send_express");// 创建Intent对象
                            SendExpressPayActivity.this.sendBroadcast(broadCastIntent);// 发送广播
                            ToastUtil.toast("取消成功");
                            SendExpressPayActivity.this.finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            hideLoading();
                            ToastUtil.toastNetError();
                            DebugLog.e(throwable.getLocalizedMessage());
                        }
                    });
        } else {
            ToastUtil.toast("请稍后取消发件……");
        }
    }

    @Click
    protected void call() {
        // ACTION_CALL dials immediately instead of opening the dialer, which requires the
        // CALL_PHONE permission.
        Uri uri = Uri.parse("tel:" + model.getExpresserMobile());
        Intent it = new Intent(Intent.ACTION_CALL, uri);
        startActivity(it);
    }

    @Override
    public void backClick(View v) {
        // Both back paths, the title-bar button and the system back key, broadcast the refresh
        // before leaving.
        Intent _refreashSendExpressIntent = new Intent("refreash_send_express");
        this.sendBroadcast(_refreashSendExpressIntent);
        super.backClick(v);
    }

    @Override
    public void onBackPressed() {
        Intent _refreashSendExpressIntent = new Intent("refreash_send_express");
        this.sendBroadcast(_refreashSendExpressIntent);
        super.onBackPressed();
    }

    /**
     * Runs on a "pay_success" broadcast: asks the list to refresh and closes this screen.
     */
    @Receiver(actions = "pay_success")
    public void paySuccess() {
        Intent broadCastIntent = new Intent("refreash_send_express");// 创建Intent对象
        sendBroadcast(broadCastIntent);// 发送广播
        finish();
    }
}
