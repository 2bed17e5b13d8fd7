/*
 * Runs a countdown on a TextView: the view stops taking clicks, may show the whole seconds left on
 * each tick, and when time is up gets its initial text back and becomes clickable again.
 */
package com.brivatia.beebox.logic;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CastTimer {

	public static void castSec(Long countTime, Long step,
			final TextView view, final String initStr) {
		// Passes isShowChange as true, so this form always updates the seconds text.
		CastTimer.castSec(countTime, step, view, true, initStr);
	}

	/***
	 *
	 * @param countTime
	 * @param step
	 * @param view
	 *            设置计时器显示的下标题
	 * @param isShowChange
	 *            文字是否不停变化
	 * @param initStr
	 *            初始的文字
	 */
	public static void castSec(Long countTime, Long step,
			final TextView view, final boolean isShowChange, final String initStr) {
		// Blocks repeat taps until onFinish turns clicking back on.
		view.setClickable(false);
		CountDownTimer timer = new CountDownTimer(countTime, step) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (isShowChange) {
					// Integer division drops the fraction, so 59500 ms left shows 59.
					view.setText(millisUntilFinished / 1000 + "秒");
				}
			}

			@Override
			public void onFinish() {
				if (isShowChange) {
					view.setText(initStr);
				}
				view.setClickable(true);
			}
		};
		timer.start();
	}

}
