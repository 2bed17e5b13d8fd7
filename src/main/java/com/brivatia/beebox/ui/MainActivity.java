package com.brivatia.beebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.beebox.R;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.fragment.BusinessModuleFragment_;
import com.brivatia.beebox.fragment.MessageFragment_;
import com.brivatia.beebox.fragment.ReceivedExpressFragment_;
import com.brivatia.beebox.fragment.SendFragment_;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.UserInfo;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.beebox.store.SaveObjectUtils;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主activity
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @Pref
    PreferencesUtils_ mPref;
    //消息提醒
    @ViewById
    TextView badgeView;

    @OrmLiteDao(helper = DataBaseHelper.class)
    RuntimeExceptionDao<MessageInfo, Long> messageInfoDao;

    @ViewById
    TextView index;
    @ViewById
    TextView sendExpress;
    @ViewById
    TextView reciverExpress;
    @ViewById
    TextView message;

    FragmentManager manager;
    FragmentTransaction transaction;

    @ViewById
    FrameLayout viewPager;

    /**
     * Tab flags passed to replaceFragment and changeNavButton; onPageScrolled passes page
     * positions through as these same values 0 to 3.
     */
    private final int INDEX_NUM = 0;
    private final int SEND_EXPRESS_NUM = 1;
    private final int RECIVER_EXPERSS_NUM = 2;
    private final int MESSAGE_NUM = 3;
    List<Fragment> list = new ArrayList<Fragment>();
    /**
     * Static, so the double-press window in onBackPressed is shared by every instance; a Timer
     * thread resets it 2000 ms after the first press.
     */
    private static Boolean isExit = false;

    UserInfo mUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getSupportActionBar();

        //自定义ActionBar
        View actionview = LayoutInflater.from(this).inflate(R.layout.customer_actionbar_main_view, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setCustomView(actionview, lp);
        // Only valid after setCustomView, because appcompat places the custom view inside the
        // Toolbar. Zero insets let it span the full width instead of starting after the default
        // left inset.
        Toolbar parent=(Toolbar)actionview.getParent();
        parent.setContentInsetsAbsolute(0,0);

        // The lookup uses this app's own package name; if it fails, the update request is not sent
        // and the error is only logged.
        try {
            CheckUpdate();
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void rightClick(View view) {
        // An empty stored userInfo string means no logged-in user, so the login screen opens
        // instead of settings.
        if (TextUtils.isEmpty(mPref.userInfo().get())) {
            LoginActivity_.intent(this).start();
        } else {
           jumpToActivity(SettingsActivity_.class);
        }
    }

    /**
     * Order matters: the user is decoded first, initFragmet sets manager before any tab click can
     * reach replaceFragment, and the badge is filled before the receiver starts listening for
     * later changes.
     */
    @AfterViews
    protected void initView() {
        // Decoded once here; onBackPressed relies on it to choose between the exit request and
        // System.exit.
        mUserInfo = (UserInfo) SaveObjectUtils.decodeObj(mPref.userInfo().get());
        //设置Fragment
        initFragmet();
        //加载消息提醒
        loadUnreadMsg();
        //注册广播接收器，用以数据库的更新进行界面的刷新
        initRegisterReciver();
    }

    private void loadUnreadMsg() {
        // Same logic as tipsReciver. INVISIBLE rather than GONE keeps the badge's space in the
        // layout when the count is 0.
        int count = getUnreadMsgCount();
        // 显示消息未读数控件
        if (count == 0) {
            // 隐藏消息未读控件
            badgeView.setVisibility(View.INVISIBLE);
        } else {
            badgeView.setText("" + count);
            // 显示消息未读控件
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    private void initRegisterReciver() {
        // The action string must match the one MessageInfoActivity sends after clearing a
        // category, or the badge is not recounted.
        IntentFilter filter = new IntentFilter("MessgageCat_reflash");
        registerReceiver(tipsReciver, filter);
    }

    /**
     * Recounts unread messages on each broadcast; registered in initView and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver tipsReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = getUnreadMsgCount();
            // 显示消息未读数控件
            if (count == 0) {
                // 隐藏消息未读控件
                badgeView.setVisibility(View.INVISIBLE);
            } else {
                badgeView.setText("" + count);
                // 显示消息未读控件
                badgeView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 获取消息未读数
     *
     * @return 未读消息数
     */
    protected int getUnreadMsgCount() {
        List<MessageInfo> msgList = new ArrayList<MessageInfo>();
        int count = 0;
        // On SQLException the empty list is kept and the badge reads 0.
        try {
            // Grouping by date gives one row per distinct date among unread messages, so five
            // unread messages on two dates give a badge of 2, not 5.
            msgList = messageInfoDao.queryBuilder().groupBy("date").orderBy("date", true).where().eq("isRead", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (msgList.size() != 0) {
            count = msgList.size();
        }
        return count;
    }

    @Click
    protected void index() {
        // The home tab needs no login, unlike the other three tabs.
        Fragment fragment = BusinessModuleFragment_.builder().build();
        replaceFragment(fragment, INDEX_NUM);
    }

    /**
     * A fresh fragment replaces the current one in the viewPager container on every tap, so the
     * previous tab's state is not kept.
     */
    private void replaceFragment(Fragment _fragment, int _flag) {
        changePagerIndex(_flag);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.viewPager, _fragment);
        transaction.commit();
    }

    @Click
    protected void sendExpress() {
        // Tabs other than home require a stored user; without one the login screen opens and the
        // current tab stays.
        if (TextUtils.isEmpty(mPref.userInfo().get())) {
            LoginActivity_.intent(this).start();
        } else {
            Fragment fragment = SendFragment_.builder().build();
            replaceFragment(fragment, SEND_EXPRESS_NUM);
        }
    }

    @Click
    protected void reciverExpress() {
        if (TextUtils.isEmpty(mPref.userInfo().get())) {
            LoginActivity_.intent(this).start();
        } else {
            Fragment fragment = ReceivedExpressFragment_.builder().build();
            replaceFragment(fragment, RECIVER_EXPERSS_NUM);
        }
    }

    @Click
    protected void message() {
        if (TextUtils.isEmpty(mPref.userInfo().get())) {
            LoginActivity_.intent(this).start();
        } else {
            Fragment fragment = MessageFragment_.builder().build();
            replaceFragment(fragment, MESSAGE_NUM);
        }
    }

    private void changePagerIndex(int _flag) {
        // The reset must come before the highlight, or the selected icon would be overwritten; an
        // unknown flag leaves every tab unselected.
        resetAllNavButton();
        changeNavButton(_flag);
    }

    private void changeNavButton(int _flag) {
        switch (_flag) {
            case INDEX_NUM:
                setDrawableTop(R.drawable.menu_home_o, index);
                break;
            case SEND_EXPRESS_NUM:
                setDrawableTop(R.drawable.menu_mail_o, sendExpress);
                break;
            case RECIVER_EXPERSS_NUM:
                setDrawableTop(R.drawable.menu_guizi_o, reciverExpress);
                break;
            case MESSAGE_NUM:
                setDrawableTop(R.drawable.menu_xiaox_o, message);
                break;
            default:
                break;
        }
    }

    private void resetAllNavButton() {
        setDrawableTop(R.drawable.menu_home, index);
        setDrawableTop(R.drawable.menu_mail, sendExpress);
        setDrawableTop(R.drawable.menu_guizi, reciverExpress);
        setDrawableTop(R.drawable.menu_xiaox, message);
    }

    private void setDrawableTop(int _drawableID, TextView _txt) {
        Resources res = getResources();
        Drawable img = res.getDrawable(_drawableID);
        // setCompoundDrawables draws nothing for a drawable without bounds, so its minimum size is
        // set first. The call also clears the other three compound drawables.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        _txt.setCompoundDrawables(null, img, null, null);
    }

    private void initFragmet() {
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // The first fragment is added, not replaced, and the nav icons are not changed here.
        BusinessModuleFragment_ fragment = new BusinessModuleFragment_();
        transaction.add(R.id.viewPager, fragment);
        transaction.commit();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#
     * onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
     * (int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Treats the page position as a tab flag.
        changePagerIndex(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
     * (int)
     */
    @Override
    public void onPageSelected(int position) {

    }

    public void CheckUpdate() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = getPackageManager();
        // versionCode is sent to the server as a decimal string.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        int versionCode = packInfo.versionCode;
        sendCheckReq(versionCode);
    }

    /**
     * 检查服务器版本
     *
     * @param code
     */
    public void sendCheckReq(int code) {
        RequestParams rParam = new RequestParams();
        rParam.put("version", code + "");
        rParam.put("client", "Android1");
        RequestFactory.post(RequestFactory.SEND_CHECK_VERSION, rParam,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Only a code of "OK" posts the first data entry's url and "conten"
                            // text to mHandler as MSG_CHECK_VERSION; any other code clears
                            // ConstVar.hasNewVersion.
                            if (response.getString("code").equals("OK")) {
                                JSONObject _obj = response.getJSONArray("data").getJSONObject(0);
                                String url = _obj.getString("url");
                                String content = _obj.getString("conten");
                                Message msg = mHandler.obtainMessage(MSG_CHECK_VERSION);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                bundle.putString("content", content);
                                msg.setData(bundle);
                                msg.sendToTarget();
                            } else {
                                ConstVar.hasNewVersion = false;
                            }
                            hideLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //监听用户单击返回键，用以退出程序
    @Override
    public void onBackPressed() {
        // The first press arms a 2000 ms window and a second press inside it exits. Presses 1.5 s
        // apart exit; presses 2.5 s apart only show the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // With a decoded user, the server is told first and the activity finishes in the
            // callback; without one, the process is ended directly.
            if (mUserInfo != null) {
                sendExitReq();
            } else {
                System.exit(0);
            }
        }
    }

    private void sendExitReq() {
        RequestParams rParam = new RequestParams();
        rParam.put("userid", mUserInfo.getId());
        RequestFactory.post(RequestFactory.EXIT_APP, rParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("code").equals("OK")) {
                        // isLogin becomes "0" only on an OK reply. Every outcome, including an
                        // error code, unparseable JSON or a network failure, still finishes the
                        // activity.
                        mPref.isLogin().put("0");
                    } else {
                        ToastUtil.toast(response.getString("msg"));
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toastDataError();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ToastUtil.toastNetError();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initView.
        unregisterReceiver(tipsReciver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One-shot flag: it is cleared after switching to the send tab so later resumes keep the
        // current tab.
        if (ConstVar.buyComplete) {
            Fragment fragment = SendFragment_.builder().build();
            replaceFragment(fragment, SEND_EXPRESS_NUM);
            changePagerIndex(SEND_EXPRESS_NUM);
            ConstVar.buyComplete = false;
        }
    }
    
}
