/*
 * Draws a five-step progress indicator for an Arrends record. setState reads getStype() and lights
 * steps one through that number in turn. A lit step gets the "stated" background, its link turns
 * yellow, and its time label is filled from the record. Any other stype returns all steps to the
 * normal background, grey links and empty times. The views are injected by id, so setState can
 * only run after the layout has been inflated and bound.
 */
package com.brivatia.beebox.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.json.Arrends;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.component_arrends_state_progress_bar)
public class ArrendsStateProgressBar extends LinearLayout {

    /**
     * Each step has a label, a link image to the next step and a time label; step five has no
     * link.
     */
    @ViewById
    TextView stateOne;

    @ViewById
    ImageView stateOneLink;

    @ViewById
    TextView stateOneTime;

    @ViewById
    TextView stateTwo;

    @ViewById
    ImageView stateTwoLink;

    @ViewById
    TextView stateTwoTime;

    @ViewById
    TextView stateThree;

    @ViewById
    ImageView stateThreeLink;

    @ViewById
    TextView stateThreeTime;

    @ViewById
    TextView stateFour;

    @ViewById
    ImageView stateFourLink;

    @ViewById
    TextView stateFourTime;

    @ViewById
    TextView stateFive;

    @ViewById
    TextView stateFiveTime;

    public ArrendsStateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArrendsStateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the default branch clears steps. Calling setState with stype 4 after stype 5 leaves
     * step five lit, because case 4 never touches it.
     */
    public void setState(Arrends _arrends) {
        switch (_arrends.getStype()) {
            case 1:
                lightOne(_arrends);
                break;
            case 2:
                lightOne(_arrends);
                lightTwo(_arrends);
                break;
            case 3:
                lightOne(_arrends);
                lightTwo(_arrends);
                lightThree(_arrends);
                break;
            case 4:
                lightOne(_arrends);
                lightTwo(_arrends);
                lightThree(_arrends);
                lightFour(_arrends);
                break;
            case 5:
                lightOne(_arrends);
                lightTwo(_arrends);
                lightThree(_arrends);
                lightFour(_arrends);
                lightFive(_arrends);
                break;
            // Any value outside 1 to 5, such as 0 or 6, resets the whole bar.
            default:
                darkAll(_arrends);
                break;
        }
    }

    /**
     * The record argument is not read; every step is reset to the same fixed look.
     */
    private void darkAll(Arrends _arrends) {

        stateFive.setBackgroundResource(R.drawable.component_arrends_progress_bar_normal);
        stateFiveTime.setText("");

        stateFour.setBackgroundResource(R.drawable.component_arrends_progress_bar_normal);
        stateFourLink.setBackgroundResource(R.color.grey);
        stateFourTime.setText("");

        stateThree.setBackgroundResource(R.drawable.component_arrends_progress_bar_normal);
        stateThreeLink.setBackgroundResource(R.color.grey);
        stateThreeTime.setText("");

        stateTwo.setBackgroundResource(R.drawable.component_arrends_progress_bar_normal);
        stateTwoLink.setBackgroundResource(R.color.grey);
        stateTwoTime.setText("");

        stateOne.setBackgroundResource(R.drawable.component_arrends_progress_bar_normal);
        stateOneLink.setBackgroundResource(R.color.grey);
        stateOneTime.setText("");
    }

    /**
     * Step five has no link view, so only its background and time change.
     */
    private void lightFive(Arrends _arrends) {
        stateFive.setBackgroundResource(R.drawable.component_arrends_progress_bar_stated);
        stateFiveTime.setText(_arrends.getTime5());
    }

    private void lightFour(Arrends _arrends) {
        stateFour.setBackgroundResource(R.drawable.component_arrends_progress_bar_stated);
        stateFourLink.setBackgroundResource(R.color.yellow);
        stateFourTime.setText(_arrends.getTime4());
    }

    private void lightThree(Arrends _arrends) {
        stateThree.setBackgroundResource(R.drawable.component_arrends_progress_bar_stated);
        stateThreeLink.setBackgroundResource(R.color.yellow);
        stateThreeTime.setText(_arrends.getTime3());
    }

    private void lightTwo(Arrends _arrends) {
        stateTwo.setBackgroundResource(R.drawable.component_arrends_progress_bar_stated);
        stateTwoLink.setBackgroundResource(R.color.yellow);
        stateTwoTime.setText(_arrends.getTime2());
    }

    private void lightOne(Arrends _arrends) {
        stateOne.setBackgroundResource(R.drawable.component_arrends_progress_bar_stated);
        stateOneLink.setBackgroundResource(R.color.yellow);
        // Step one shows the creation date, not a getTime1 value. A value longer than 10
        // characters loses its first ten, so a 19-character value shows its last 9; shorter values
        // show whole.
        String createDate = _arrends.getCreatedate();
        if (createDate.length() > 10)
            createDate = createDate.substring(10, createDate.length());
        stateOneTime.setText(createDate);
    }
}
