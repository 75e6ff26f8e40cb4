/*
 * Stand-in for the ringdroid sound file reader, which no package registry serves. Written for the
 * calls TrimAudioActivity makes: it reads PCM WAV, the app's audio format, in frames of
 * SAMPLES_PER_FRAME samples, and writes a span of frames to a new WAV file.
 */
package com.ringdroid.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class CheapSoundFile {

	public interface ProgressListener {
		/** Returns false to stop reading. */
		boolean reportProgress(double fractionComplete);
	}

	private static final int SAMPLES_PER_FRAME = 1024;

	private File mFile;
	private byte[] mFormat; // the 16 bytes of the PCM "fmt " chunk
	private int mSampleRate, mBlockAlign;
	private long mDataOffset, mDataLength;

	/** The file's sound, or null when it is not a PCM WAV file or the listener stopped reading. */
	public static CheapSoundFile create(String path, ProgressListener listener) throws IOException {
		CheapSoundFile sound = new CheapSoundFile();
		sound.mFile = new File(path);
		if (!sound.mFile.isFile() || !sound.read()) {
			return null;
		}
		return listener == null || listener.reportProgress(1.0) ? sound : null;
	}

	private boolean read() throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(mFile, "r")) {
			long length = in.length();
			byte[] head = new byte[12];
			if (length < 12) {
				return false;
			}
			in.readFully(head);
			if (!ascii(head, 0).equals("RIFF") || !ascii(head, 8).equals("WAVE")) {
				return false;
			}
			byte[] chunk = new byte[8];
			while (in.getFilePointer() + 8 <= length) {
				in.readFully(chunk);
				long size = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).getInt(4) & 0xffffffffL;
				long next = in.getFilePointer() + size + (size & 1);
				if (ascii(chunk, 0).equals("fmt ") && size >= 16) {
					mFormat = new byte[16];
					in.readFully(mFormat);
					ByteBuffer format = ByteBuffer.wrap(mFormat).order(ByteOrder.LITTLE_ENDIAN);
					if (format.getShort(0) != 1 || format.getShort(12) <= 0) {
						return false;
					}
					mSampleRate = format.getInt(4);
					mBlockAlign = format.getShort(12);
				} else if (ascii(chunk, 0).equals("data") && mFormat != null) {
					mDataOffset = in.getFilePointer();
					mDataLength = Math.min(size, length - mDataOffset) / mBlockAlign * mBlockAlign;
					return true;
				}
				in.seek(next);
			}
			return false;
		}
	}

	private static String ascii(byte[] bytes, int offset) {
		return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getSamplesPerFrame() {
		return SAMPLES_PER_FRAME;
	}

	public int getNumFrames() {
		long samples = mDataLength / mBlockAlign;
		return (int) ((samples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME);
	}

	/** Writes numFrames frames from startFrame on (as far as the sound goes) as a PCM WAV file. */
	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
		long frameBytes = (long) SAMPLES_PER_FRAME * mBlockAlign;
		long start = Math.min(Math.max(0, startFrame) * frameBytes, mDataLength);
		long count = Math.min(Math.max(0, numFrames) * frameBytes, mDataLength - start);
		ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + count + (count & 1)))
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).put(mFormat)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) count).flip();
		try (FileChannel in = new FileInputStream(mFile).getChannel();
				FileChannel out = new FileOutputStream(outputFile).getChannel()) {
			out.write(head);
			for (long done = 0; done < count;) {
				done += in.transferTo(mDataOffset + start + done, count - done, out);
			}
			if ((count & 1) != 0) {
				out.write(ByteBuffer.allocate(1)); // a chunk of odd length is padded
			}
		}
	}
}
