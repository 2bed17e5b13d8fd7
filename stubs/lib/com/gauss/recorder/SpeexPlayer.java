package com.gauss.recorder;

import android.content.Intent;

import com.brivatia.beebox.utils.ConstVar;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the gauss Speex player (com.gauss.recorder), which no registry serves: just the members BeeBox calls.
 * No sound comes out here: it reads the file through on a thread, then broadcasts "SOUNDS_PLAY_END" (the action
 * BeeBox's screens wait for) through the app's current context.
 */
public class SpeexPlayer {
	private final String mFileName;

	public SpeexPlayer(String fileName) {
		mFileName = fileName;
	}

	public void startPlay() {
		new Thread() {
			public void run() {
				try {
					FileInputStream in = new FileInputStream(mFileName);
					byte[] buffer = new byte[1024];
					while (in.read(buffer) != -1) {
					}
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ConstVar.appContext.sendBroadcast(new Intent("SOUNDS_PLAY_END"));
			}
		}.start();
	}
}
