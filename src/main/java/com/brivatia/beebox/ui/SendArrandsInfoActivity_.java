/*
 * Extends SendArrandsInfoActivity with the setup wiring it needs: onCreate swaps in this
 * instance's view-change notifier while init_ and the parent's onCreate run, then sets the layout,
 * which fires onViewChanged. init_ fills preferences, the two string arrays and the inflater, and
 * registers a receiver for the "SOUNDS_PLAY_END" broadcast, which onDestroy unregisters.
 * onViewChanged looks up each view by id, attaches click and spinner listeners that forward to the
 * parent's same-named methods, and ends by calling initView. The nested IntentBuilder_ launches
 * this class from a Context or a support Fragment.
 */
package com.brivatia.beebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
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
import android.widget.TableRow;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.store.PreferencesUtils_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendArrandsInfoActivity_
    extends SendArrandsInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; init_ registers this activity on it, and the setContentView
     * overloads call notifyViewChanged on it so onViewChanged runs once views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current static notifier and returns the
        // prior one, so registrations made in init_ and super.onCreate land here; restoring it
        // afterwards keeps later registrations elsewhere from attaching to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the overridden setContentView, so inflating the layout triggers
        // onViewChanged and therefore initView, after every field set in init_ is already filled.
        setContentView(R.layout.activity_send_arrends_info);
    }

    /**
     * Runs before super.onCreate, so mPref, both string arrays and infalter are ready before any
     * parent onCreate code reads them.
     */
    private void init_(Bundle savedInstanceState) {
        mPref = new PreferencesUtils_(this);
        // Registers with whatever notifier is current, which at this point is
        // onViewChangedNotifier_ because onCreate swapped it in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        arrendsTimeLimitArray = resources_.getStringArray(R.array.arrendsTimeLimitArray);
        arrendsTypeArray = resources_.getStringArray(R.array.arrendsTypeArray);
        infalter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Registered at creation and removed only in onDestroy, so the receiver stays active
        // across pause and resume.
        addSoundsPlayEndIntentFilter0();
    }

    /**
     * All three overloads call the parent first so the views exist, then notify; any other way of
     * setting content must do the same or onViewChanged will not run.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Returns a builder aimed at this class; the Fragment overload below makes startForResult go
     * through that fragment.
     */
    public static SendArrandsInfoActivity_.IntentBuilder_ intent(Context context) {
        return new SendArrandsInfoActivity_.IntentBuilder_(context);
    }

    public static SendArrandsInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new SendArrandsInfoActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only below Eclair, and only for a first press that is not a key repeat, does
                // back call onBackPressed here; in every case the event still reaches
                // super.onKeyDown.
                if ((SdkVersionHelper.getSdkInt()<Build.VERSION_CODES.ECLAIR)&&(event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id from hasViews; an id absent from the layout yields null,
        // which the checks below test before attaching listeners.
        sendAddress = ((EditText) hasViews.findViewById(R.id.sendAddress));
        sendName = ((EditText) hasViews.findViewById(R.id.sendName));
        reciverZipCode = ((EditText) hasViews.findViewById(R.id.reciverZipCode));
        reciverAddress = ((EditText) hasViews.findViewById(R.id.reciverAddress));
        titleReciver = ((TextView) hasViews.findViewById(R.id.titleReciver));
        submit = ((TextView) hasViews.findViewById(R.id.submit));
        arrendsType = ((Spinner) hasViews.findViewById(R.id.arrendsType));
        contentReciver = ((TableRow) hasViews.findViewById(R.id.contentReciver));
        voiceImg = ((ImageView) hasViews.findViewById(R.id.voiceImg));
        arrendsPriceView = ((TextView) hasViews.findViewById(R.id.arrendsPriceView));
        arrendsTimeLimitView = ((TextView) hasViews.findViewById(R.id.arrendsTimeLimitView));
        memoLayout = ((LinearLayout) hasViews.findViewById(R.id.memoLayout));
        arrendsTypeView = ((TextView) hasViews.findViewById(R.id.arrendsTypeView));
        reciverName = ((EditText) hasViews.findViewById(R.id.reciverName));
        photo = ((ImageView) hasViews.findViewById(R.id.photo));
        arrendsTimeLimit = ((Spinner) hasViews.findViewById(R.id.arrendsTimeLimit));
        reciverMobile = ((EditText) hasViews.findViewById(R.id.reciverMobile));
        sendMobile = ((EditText) hasViews.findViewById(R.id.sendMobile));
        if (arrendsTypeView!= null) {
            arrendsTypeView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    arrendsTypeView();
                }

            }
            );
        }
        // photoLayout has no field, so this view is used only to attach the click handler that
        // calls photoLayout().
        View _realView = hasViews.findViewById(R.id.photoLayout);
        if (_realView!= null) {
            _realView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    photoLayout();
                }

            }
            );
        }
        if (arrendsTimeLimitView!= null) {
            arrendsTimeLimitView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    arrendsTimeLimitView();
                }

            }
            );
        }
        if (submit!= null) {
            submit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    submit();
                }

            }
            );
        }
        if (arrendsType!= null) {
            // A selection is forwarded as (true, position) and onNothingSelected as (false, -1),
            // so the handler can tell the two apart.
            arrendsType.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    arrendsType(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    arrendsType(true, position);
                }

            }
            );
        }
        if (arrendsTimeLimit!= null) {
            arrendsTimeLimit.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    arrendsTimeLimit(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    arrendsTimeLimit(true, position);
                }

            }
            );
        }
        // Called last so every view field and listener above is set before initView uses them.
        initView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init_, removing the receiver before the parent tears the
        // activity down.
        removeSoundsPlayEndIntentFilter0();
        super.onDestroy();
    }

    /**
     * Calls soundsPlayEnd whenever a "SOUNDS_PLAY_END" broadcast arrives while the receiver is
     * registered.
     */
    private BroadcastReceiver soundsPlayEndReceiver0 = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            soundsPlayEnd();
        }

    }
    ;
    /**
     * Starts empty; addSoundsPlayEndIntentFilter0 adds its one action just before registering.
     */
    private IntentFilter intentFilter0 = new IntentFilter();

    private void addSoundsPlayEndIntentFilter0() {
        (intentFilter0).addAction("SOUNDS_PLAY_END");
        registerReceiver(soundsPlayEndReceiver0, intentFilter0);
    }

    private void removeSoundsPlayEndIntentFilter0() {
        unregisterReceiver(soundsPlayEndReceiver0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SendArrandsInfoActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SendArrandsInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, and keeps the fragment so a result
            // goes back to it.
            super(fragment.getActivity(), SendArrandsInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * When built from a fragment, the launch goes through the fragment so it receives
         * onActivityResult; otherwise the Context-based path of the parent builder is used.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
