/*
 * Subclass of SendExpressInfoActivity that fills the parent's fields and wires its views before
 * the parent uses them. onCreate installs its own OnViewChangedNotifier so that init_ can register
 * this activity as a view listener. init_ loads preferences, string arrays, the inflater and the
 * Express extra, and registers a "SOUNDS_PLAY_END" receiver that onDestroy later unregisters.
 * setContentView then fires onViewChanged, which looks up every view, attaches click and selection
 * listeners that call parent methods, and finally calls initView. The nested IntentBuilder_ builds
 * launch intents that carry the Express model under MODEL_EXTRA.
 */
package com.brivatia.beebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.store.PreferencesUtils_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendExpressInfoActivity_
    extends SendExpressInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for the Express model in the launch extras, shared by injectExtras_ when reading and
     * IntentBuilder_.model when writing.
     */
    public final static String MODEL_EXTRA = "model";
    /**
     * Holds the listeners registered during init_ and fires onViewChanged after each
     * setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each "SOUNDS_PLAY_END" broadcast to the parent's soundsPlayEnd; it is registered in
     * init_ and unregistered in onDestroy, so it is live only between the two.
     */
    private final BroadcastReceiver soundsPlayEndReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            soundsPlayEnd();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one so registerOnViewChangedListener inside init_ adds
        // this activity to it; the previous notifier is put back after super.onCreate so later
        // registrations elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so model, mPref and the arrays are already set if the
        // parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last so views are bound only after all fields are injected; the overridden
        // setContentView triggers onViewChanged and with it initView.
        setContentView(R.layout.activity_send_express_info);
    }

    /**
     * Extras are injected after the resource arrays, and the receiver is registered last, pairing
     * with the unregister in onDestroy.
     */
    private void init_(Bundle savedInstanceState) {
        mPref = new PreferencesUtils_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        packageArriveTimeArray = resources_.getStringArray(R.array.packageArriveTimeArray);
        packageWeightArray = resources_.getStringArray(R.array.packageWeightArray);
        packageTypeArray = resources_.getStringArray(R.array.packageTypeArray);
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        injectExtras_();
        intentFilter1_.addAction("SOUNDS_PLAY_END");
        registerReceiver(soundsPlayEndReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so views are rebound whichever form of the layout
        // is set.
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

    /**
     * Entry point for building an intent that starts this activity from any Context.
     */
    public static SendExpressInfoActivity_ .IntentBuilder_ intent(Context context) {
        return new SendExpressInfoActivity_ .IntentBuilder_(context);
    }

    public static SendExpressInfoActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new SendExpressInfoActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5, where onBackPressed is not called by the framework for the
        // back key; the repeat-count check reacts to the first press, not to auto-repeat. The
        // event still goes to super afterwards.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids missing from the layout, so each listener below is
        // attached only when its view was found.
        packageWeight = ((Spinner) hasViews.findViewById(R.id.packageWeight));
        sendMobile = ((EditText) hasViews.findViewById(R.id.sendMobile));
        memoLayout = ((LinearLayout) hasViews.findViewById(R.id.memoLayout));
        reciverZipCode = ((EditText) hasViews.findViewById(R.id.reciverZipCode));
        submit = ((TextView) hasViews.findViewById(R.id.submit));
        packageArriveTimeView = ((TextView) hasViews.findViewById(R.id.packageArriveTimeView));
        reciverMobile = ((EditText) hasViews.findViewById(R.id.reciverMobile));
        packageWeightView = ((TextView) hasViews.findViewById(R.id.packageWeightView));
        reciverName = ((EditText) hasViews.findViewById(R.id.reciverName));
        reciverAddress = ((EditText) hasViews.findViewById(R.id.reciverAddress));
        packageTypeView = ((TextView) hasViews.findViewById(R.id.packageTypeView));
        voiceImg = ((ImageView) hasViews.findViewById(R.id.voiceImg));
        sendName = ((EditText) hasViews.findViewById(R.id.sendName));
        packageType = ((Spinner) hasViews.findViewById(R.id.packageType));
        sendAddress = ((EditText) hasViews.findViewById(R.id.sendAddress));
        packageArriveTime = ((Spinner) hasViews.findViewById(R.id.packageArriveTime));
        photo = ((ImageView) hasViews.findViewById(R.id.photo));
        if (submit!= null) {
            submit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SendExpressInfoActivity_ .this.submit();
                }

            }
            );
        }
        if (packageWeightView!= null) {
            packageWeightView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SendExpressInfoActivity_ .this.packageWeightView();
                }

            }
            );
        }
        // photoLayout is not kept in a field; it is looked up only to attach its click handler.
        View view = hasViews.findViewById(R.id.photoLayout);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SendExpressInfoActivity_ .this.photoLayout();
                }

            }
            );
        }
        if (packageArriveTimeView!= null) {
            packageArriveTimeView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SendExpressInfoActivity_ .this.packageArriveTimeView();
                }

            }
            );
        }
        if (packageTypeView!= null) {
            packageTypeView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SendExpressInfoActivity_ .this.packageTypeView();
                }

            }
            );
        }
        if (packageArriveTime!= null) {
            packageArriveTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // No selection is passed as false with position -1, so the parent handler can
                    // tell it apart from a real position.
                    SendExpressInfoActivity_ .this.packageArriveTime(false, ((int) -1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SendExpressInfoActivity_ .this.packageArriveTime(true, position);
                }

            }
            );
        }
        if (packageType!= null) {
            packageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    SendExpressInfoActivity_ .this.packageType(false, ((int) -1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SendExpressInfoActivity_ .this.packageType(true, position);
                }

            }
            );
        }
        if (packageWeight!= null) {
            packageWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    SendExpressInfoActivity_ .this.packageWeight(false, ((int) -1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SendExpressInfoActivity_ .this.packageWeight(true, position);
                }

            }
            );
        }
        // Called after every view field and listener is set, so initView can rely on all of them.
        initView();
    }

    /**
     * Sets model only when the extras exist and contain MODEL_EXTRA; otherwise model keeps its
     * current value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MODEL_EXTRA)) {
                model = ((Express) extras_.getSerializable(MODEL_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so model follows the replacement intent.
        injectExtras_();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, balancing the registerReceiver call in init_.
        unregisterReceiver(soundsPlayEndReceiver_);
        super.onDestroy();
    }

    /**
     * Fluent builder for intents that open this activity, from a Context or from a support
     * Fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SendExpressInfoActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SendExpressInfoActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context; the fragment itself is kept so
            // results can be routed back to it.
            super(fragment.getActivity(), SendExpressInfoActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // When built from a fragment, the result goes to the fragment's onActivityResult
            // instead of the activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * Stores the model under MODEL_EXTRA, where injectExtras_ reads it back with
         * getSerializable.
         */
        public SendExpressInfoActivity_ .IntentBuilder_ model(Express model) {
            return super.extra(MODEL_EXTRA, model);
        }

    }

}
