package com.gauss.recorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the gauss Speex recorder (com.gauss.recorder), which no registry serves: just the members BeeBox calls.
 * There is no microphone here (the host's part): run() writes the voice file as an Ogg Speex stream
 * (narrowband, 8 kHz, mono) that holds its two headers and no sound.
 */
public class SpeexRecorder implements Runnable {
	private final String mFileName;

	public SpeexRecorder(String fileName) {
		mFileName = fileName;
	}

	/** Nothing to start or stop without a microphone. */
	public void setRecording(boolean recording) {
	}

	public void run() {
		ByteBuffer header = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
		header.put("Speex   speex-1.2rc1".getBytes());
		header.position(28);
		for (int value : new int[] { 1, 80, 8000, 0, 4, 1, -1, 160, 0, 1, 0, 0, 0 }) {
			header.putInt(value); // version id, header size, rate, mode, bitstream version, channels, bitrate, frame size, vbr, frames per packet, extra headers, reserved
		}
		byte[] vendor = "BeeBox".getBytes();
		ByteBuffer comments = ByteBuffer.allocate(8 + vendor.length).order(ByteOrder.LITTLE_ENDIAN);
		comments.putInt(vendor.length).put(vendor).putInt(0);
		try {
			FileOutputStream out = new FileOutputStream(mFileName);
			try {
				out.write(page(0x02, 0, header.array()));
				out.write(page(0x04, 1, comments.array()));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** One Ogg page holding one packet shorter than 255 bytes. */
	private static byte[] page(int flags, int sequence, byte[] packet) {
		ByteBuffer page = ByteBuffer.allocate(28 + packet.length).order(ByteOrder.LITTLE_ENDIAN);
		page.put("OggS".getBytes()).put((byte) 0).put((byte) flags).putLong(0).putInt(0x5be3b0c5).putInt(sequence)
				.putInt(0).put((byte) 1).put((byte) packet.length).put(packet);
		int crc = 0;
		for (byte b : page.array()) {
			crc ^= (b & 0xff) << 24;
			for (int i = 0; i < 8; i++) {
				crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
			}
		}
		page.putInt(22, crc);
		return page.array();
	}
}
