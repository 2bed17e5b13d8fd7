/*
 * Subclass that wires ArrendsInfoActivity to its layout, views, preferences, extras and play-end
 * broadcast. onCreate runs init_ while this instance's notifier is installed, so the listener
 * registration inside it lands there. init_ builds the receiver, preferences and pay-method
 * strings, reads the model extra and registers the receiver. setContentView then fires
 * onViewChanged, which binds every view field and calls initView, so initView sees the model and
 * the views together. The static intent builders put the model under the "model" key that
 * injectExtras_ reads.
 */
package com.brivatia.beebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.component.CircleImageView;
import com.brivatia.beebox.component.Focusedtrue4TV;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.brivatia.json.Arrends;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArrendsInfoActivity_ extends ArrendsInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by the builder's model() and injectExtras_.
     */
    public final static String MODEL_EXTRA = "model";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private BroadcastReceiver soundsPlayEndReceiver_;
    private IntentFilter intentFilter1_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only for init_ and super.onCreate, so registerOnViewChangedListener calls
        // made in that span attach to this activity's notifier. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after init_, because it triggers onViewChanged and thus initView, which reads
        // model, mPref and arrendsPayMethodArray.
        setContentView(R.layout.activity_arrends_info);
    }

    private void init_(Bundle savedInstanceState) {
        soundsPlayEndReceiver_ = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                soundsPlayEnd();
            }

        }
        ;
        intentFilter1_ = new IntentFilter();
        mPref = new PreferencesUtils_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        arrendsPayMethodArray = getResources().getStringArray(R.array.arrendsPayMethodArray);
        injectExtras_();
        intentFilter1_.addAction("SOUNDS_PLAY_END");
        // Registered here and unregistered in onDestroy, so the receiver lives from onCreate until
        // the activity is destroyed.
        registerReceiver(soundsPlayEndReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies listeners, so views are rebound and initView runs
        // again whenever the content is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ArrendsInfoActivity_.IntentBuilder_ intent(Context context) {
        return new ArrendsInfoActivity_.IntentBuilder_(context);
    }

    public static ArrendsInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new ArrendsInfoActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK versions below 5 is an unrepeated back press routed to onBackPressed. The
        // key is still passed on to the superclass.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        packageSounds = ((Focusedtrue4TV) hasViews.findViewById(R.id.packageSounds));
        sendName = ((TextView) hasViews.findViewById(R.id.sendName));
        reciverLayout = ((TableRow) hasViews.findViewById(R.id.reciverLayout));
        packageOrderCode = ((TextView) hasViews.findViewById(R.id.packageOrderCode));
        reciverLine = ((View) hasViews.findViewById(R.id.reciverLine));
        sendAddress = ((TextView) hasViews.findViewById(R.id.sendAddress));
        orderLine = ((View) hasViews.findViewById(R.id.orderLine));
        expressLay = ((LinearLayout) hasViews.findViewById(R.id.expressLay));
        arrendsType = ((TextView) hasViews.findViewById(R.id.arrendsType));
        arrendsPrice = ((TextView) hasViews.findViewById(R.id.arrendsPrice));
        reciverAddress = ((TextView) hasViews.findViewById(R.id.reciverAddress));
        payMethond = ((TextView) hasViews.findViewById(R.id.payMethond));
        reciverMobile = ((TextView) hasViews.findViewById(R.id.reciverMobile));
        sendMobile = ((TextView) hasViews.findViewById(R.id.sendMobile));
        reciverName = ((TextView) hasViews.findViewById(R.id.reciverName));
        productList = ((ListView) hasViews.findViewById(R.id.productList));
        showOrderLayout = ((LinearLayout) hasViews.findViewById(R.id.showOrderLayout));
        confirmCount = ((TextView) hasViews.findViewById(R.id.confirmCount));
        arrendsOrderPrice = ((TextView) hasViews.findViewById(R.id.arrendsOrderPrice));
        arrendsTimeLimit = ((TextView) hasViews.findViewById(R.id.arrendsTimeLimit));
        arrendsInfo = ((TextView) hasViews.findViewById(R.id.arrendsInfo));
        reciverView = ((TextView) hasViews.findViewById(R.id.reciverView));
        reciverZipCode = ((TextView) hasViews.findViewById(R.id.reciverZipCode));
        photo = ((CircleImageView) hasViews.findViewById(R.id.photo));
        // initView runs last, after every field it touches has been bound.
        initView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no model key, model keeps its previous value, which is null on a fresh
        // start.
        if (extras_!= null) {
            if (extras_.containsKey(MODEL_EXTRA)) {
                model = ((Arrends) extras_.getSerializable(MODEL_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces model, but the views are not refilled until initView runs again.
        injectExtras_();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in init_.
        unregisterReceiver(soundsPlayEndReceiver_);
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ArrendsInfoActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor. It decides whether results go back to the fragment
         * or to the activity.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ArrendsInfoActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ArrendsInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment delivers the result to that fragment's
            // onActivityResult instead of to its host activity's.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public ArrendsInfoActivity_.IntentBuilder_ model(Arrends model) {
            // Stored under MODEL_EXTRA, where injectExtras_ reads it back with getSerializable.
            return super.extra(MODEL_EXTRA, model);
        }

    }

}
