/*
 * Extends ArrendsStateProgressBar so that it inflates component_arrends_state_progress_bar into
 * itself and assigns the view fields. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier, which calls
 * onViewChanged to look up every view by id. The build factories call onFinishInflate right after
 * construction, so an instance made in code has its views bound before setState is used.
 */
package com.brivatia.beebox.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArrendsStateProgressBar_
        extends ArrendsStateProgressBar
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice, for example when build calls onFinishInflate and
     * the framework calls it again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; onFinishInflate fires it to bind this view's fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ArrendsStateProgressBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ArrendsStateProgressBar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Use build, not the constructor, when creating the view in code, so that inflation and
     * binding take place.
     */
    public static ArrendsStateProgressBar build(Context context, AttributeSet attrs) {
        ArrendsStateProgressBar_ instance = new ArrendsStateProgressBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root adds the layout's children directly to this
            // LinearLayout.
            inflate(getContext(), R.layout.component_arrends_state_progress_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs only after the fields are bound.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one only while registering, then restores the
        // previous one, so the listener goes to this instance's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ArrendsStateProgressBar build(Context context, AttributeSet attrs, int defStyle) {
        ArrendsStateProgressBar_ instance = new ArrendsStateProgressBar_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every id used here must exist in the layout; the order of the lookups does not matter.
        stateTwoTime = ((TextView) hasViews.findViewById(R.id.stateTwoTime));
        stateThreeLink = ((ImageView) hasViews.findViewById(R.id.stateThreeLink));
        stateThreeTime = ((TextView) hasViews.findViewById(R.id.stateThreeTime));
        stateOne = ((TextView) hasViews.findViewById(R.id.stateOne));
        stateTwoLink = ((ImageView) hasViews.findViewById(R.id.stateTwoLink));
        stateOneLink = ((ImageView) hasViews.findViewById(R.id.stateOneLink));
        stateOneTime = ((TextView) hasViews.findViewById(R.id.stateOneTime));
        stateFour = ((TextView) hasViews.findViewById(R.id.stateFour));
        stateFive = ((TextView) hasViews.findViewById(R.id.stateFive));
        stateFiveTime = ((TextView) hasViews.findViewById(R.id.stateFiveTime));
        stateFourLink = ((ImageView) hasViews.findViewById(R.id.stateFourLink));
        stateThree = ((TextView) hasViews.findViewById(R.id.stateThree));
        stateFourTime = ((TextView) hasViews.findViewById(R.id.stateFourTime));
        stateTwo = ((TextView) hasViews.findViewById(R.id.stateTwo));
    }

}
