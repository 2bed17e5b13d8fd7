/*
 * An EditText whose right compound drawable acts as a clear button. A text watcher shows the
 * drawable while the field has text and hides it when empty. A touch-up inside the right-hand hit
 * zone empties the field. A right drawable must be set in the layout, since the constructor reads
 * compoundDrawables[2] and its bounds.
 */
package com.brivatia.beebox.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class SearchTextView extends EditText {
    private Drawable clearDrawable;
    private Drawable[] compoundDrawables;
    private int clearDrawableWidth;

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Snapshot of the four drawables (left, top, right, bottom); displayClearDrawable rebuilds
        // from it so the right one can be restored after being hidden.
        this.compoundDrawables = getCompoundDrawables();
        this.clearDrawable = compoundDrawables[2];
        // The hit zone is the drawable width plus the right padding and drawable padding: 40 + 10
        // + 5 gives the rightmost 55 px.
        this.clearDrawableWidth = clearDrawable.getBounds().width()
                + getPaddingRight() + getCompoundDrawablePadding();

        // Starts hidden; the listener added next updates it on every later text change.
        displayClearDrawable(false);
        this.addTextChangedListener(new DisplayClearDrawableListener(this));
        this.setOnTouchListener(new ClickClearDrawableListener(this));
    }

    /**
     * set the clear drawable's visibility
     *
     * @param visible
     */
    private void displayClearDrawable(boolean visible) {
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                compoundDrawables[1],
                visible ? compoundDrawables[2] : null, compoundDrawables[3]);
    }

    /**
     * When the text changed event occur, should show or hide clear
     * drawable.
     */
    public static class DisplayClearDrawableListener implements TextWatcher {
        private final SearchTextView txt;

        DisplayClearDrawableListener(SearchTextView txt) {
            this.txt = txt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field's current text rather than s; any non-empty text shows the drawable.
            if (txt.getText().length() > 0) {
                txt.displayClearDrawable(true);
            } else {
                txt.displayClearDrawable(false);
            }
        }
    }

    /**
     * When touch the text view, if the motion is clear drawable's clear motion,
     * should clean the text
     */
    public static class ClickClearDrawableListener implements OnTouchListener {
        private final SearchTextView txt;

        ClickClearDrawableListener(SearchTextView txt) {
            this.txt = txt;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int curX = (int) event.getX();
                    // getX is relative to the view, so the test compares it with the view width
                    // minus the hit zone, and only clears a non-empty field.
                    if (curX > (v.getWidth() - txt.clearDrawableWidth)
                            && !TextUtils.isEmpty(txt.getText())) {
                        // Emptying the text triggers afterTextChanged, which hides the drawable.
                        txt.setText("");
                        // The event is forwarded while the input type is TYPE_NULL, and the saved
                        // type is restored right after, so later typing behaves as before.
                        int cacheInputType = txt.getInputType();
                        txt.setInputType(InputType.TYPE_NULL);
                        txt.onTouchEvent(event);
                        txt.setInputType(cacheInputType);
                    }

                    break;
            }

            // Returning false lets the EditText run its own touch handling for every event as
            // well.
            return false;
        }
    }
}
