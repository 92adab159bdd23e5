// Stand-in for the Mp3Recorder library's microphone recorder (a device, not had here): while "recording" it
// reports the elapsed time like the library; on stop it writes a short sound file made here (a WAV tone of the
// recorded length) as the recording.
package com.buihha.audiorecorder;

import android.content.Context;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {
	private final Context context;
	private final Handler handler;
	private volatile boolean recording;
	/** System.nanoTime() at start, and the length in ms when not recording (-1 while recording). */
	private volatile long startTime;
	private volatile int stoppedTime = 0;
	private String filePath;

	public Mp3Recorder(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void startRecording() throws IOException {
		if (recording)
			return;
		File file = new File(context.getCacheDir(), "record_" + System.currentTimeMillis() + ".wav");
		filePath = file.getPath();
		startTime = System.nanoTime();
		stoppedTime = -1;
		recording = true;
		new Thread() {
			@Override
			public void run() {
				while (recording) {
					handler.obtainMessage(0, getTime(), 0).sendToTarget();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	public void stopRecording() throws IOException {
		if (!recording)
			return;
		int time = getTime();
		stoppedTime = time;
		recording = false;
		writeTone(new File(filePath), Math.max(time, 100));
		handler.obtainMessage(1, time, 0).sendToTarget();
	}

	public boolean isRecording() {
		return recording;
	}

	public String getFilePath() {
		return filePath;
	}

	/** Milliseconds recorded: so far while recording, the whole length once stopped. */
	public int getTime() {
		if (stoppedTime >= 0)
			return stoppedTime;
		return (int) ((System.nanoTime() - startTime) / 1000000);
	}

	/** A mono 8 kHz 8-bit WAV tone of the given length. */
	private static void writeTone(File file, int millis) throws IOException {
		int samples = 8 * millis;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + samples));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 8));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(samples));
			for (int i = 0; i < samples; i++)
				out.write((int) (128 + 60 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
		} finally {
			out.close();
		}
	}
}
