/*
 * Records PCM audio from the microphone into a ring of three AudioQueueBuffer slots on a
 * background RecordThread. The thread appends each read to the current slot and moves to the next
 * slot once the current one is full. Recording ends if that next slot still holds a block. Readers
 * take filled slots through getFullQueueBuffer, and the thread reuses a slot only once it holds
 * less than one block again. open must come before record, and stop waits for the thread to end.
 */
package com.valtavik.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

public class AudioRecorder {
	private int audioFormatEncoding;
	private int audioFormatChannel;		//the number of channel must be as same as recording audio data
	private int audioFormatSampleRate;
	private int minAudioBufSize;
	private boolean isOpened;
	private boolean isRecording;

	public boolean open(int audioChannels, int bitPerSample/*Bits per sample*/, int sampleRate) {
		if (isOpened) {
			Log.e("AudioRecorder", "Recorder has been opened, can't open again!");
			return false;
		}

		audioFormatEncoding = AudioFormat.ENCODING_DEFAULT;
		if ( bitPerSample == 16 ) {
			audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ( bitPerSample == 8 ) {
			audioFormatEncoding = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			Log.e("AudioRecorder", "Unsuppoted bits per sample " + bitPerSample);
			return false;
		}

		audioFormatChannel = AudioFormat.CHANNEL_IN_DEFAULT;
		if ( audioChannels == 1 ) {
			audioFormatChannel = AudioFormat.CHANNEL_IN_MONO;
		} else if ( audioChannels == 2 ) {
			audioFormatChannel = AudioFormat.CHANNEL_IN_STEREO;
		} else {
			Log.e("AudioRecorder", "Unsuppoted audio channel " + audioChannels);
			return false;
		}

		audioFormatSampleRate = sampleRate;

		minAudioBufSize = AudioRecord.getMinBufferSize(audioFormatSampleRate, audioFormatChannel, audioFormatEncoding);

		bufferQueue = new AudioQueueBuffer[3];

		for ( int i = 0; i < bufferQueue.length; ++i ) {
			// Each slot holds five minimum buffers, so with full reads it becomes full after the
			// fifth read: for a block of 1280 bytes, that is 6400 bytes.
			bufferQueue[i] = new AudioQueueBuffer(minAudioBufSize * 5, minAudioBufSize);
		}

		isOpened = true;

		return true;

	}

	public boolean record() {
		if (!isOpened) {
			Log.e("AudioRecorder", "Recorder can't play before open!");
			return false;
		}

		if (isRecording) {
			Log.e("AudioRecorder", "Recorder is running, can't start record!");
			return false;
		}

		// Clears data left from an earlier session so getFullQueueBuffer does not offer it again.
		for ( int i = 0; i < bufferQueue.length; ++i ) {
			bufferQueue[i].reset();
		}

		curBufferIndex = 0;
		curWorkingBuffer = bufferQueue[curBufferIndex];

		isRecording = true;

		recordThread = new RecordThread();
		recordThread.start();

		return true;
	}

	/**
	 * Clears the flag and waits for the thread, which exits after its current read returns, then
	 * stops and releases the recorder.
	 */
	public void stop() {
		isRecording = false;
		try {
			if (recordThread != null) {
				recordThread.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public AudioQueueBuffer nextQueueBuffer() {
		// Unlike the player's version, the index moves only when the next slot holds less than one
		// block, so a null result leaves the index on the full slot.
		int idx = (curBufferIndex + 1) % bufferQueue.length;
		if ( bufferQueue[idx].isEmpty() ) {
			curBufferIndex = idx;
			return bufferQueue[idx];
		}

		return null;
	}

	public AudioQueueBuffer getFullQueueBuffer() {
		// Checks only the two slots after the one being written, in ring order, so the slot still
		// being filled is never offered even if it already holds a block.
		for ( int i = 1; i < bufferQueue.length; ++i ) {
			int idx = (curBufferIndex + i) % bufferQueue.length;
			if ( !bufferQueue[idx].isEmpty() ) {
				return bufferQueue[idx];
			}
		}

		return null;
	}

	class RecordThread extends Thread {
		public void run() {
			AudioRecord audioRecord = null;
			try {
				byte[] audioBuffer = new byte[minAudioBufSize];
				audioRecord = new AudioRecord(AudioSource.MIC,
						audioFormatSampleRate,
						audioFormatChannel,
						audioFormatEncoding,
						minAudioBufSize
				);
				audioRecord.startRecording();

				while (isRecording) {
					// Reads at most one minimum buffer; the loop checks isRecording only between
					// reads, which is why stop waits for the current read to return.
					int bufferReadResult = audioRecord.read(audioBuffer, 0, minAudioBufSize);
					if ( bufferReadResult > 0) {
						curWorkingBuffer.appendData(audioBuffer, bufferReadResult);

						if ( curWorkingBuffer.isFull() ) {
							curWorkingBuffer = nextQueueBuffer();
							if ( null == curWorkingBuffer ) {
								Log.e("RecordThread", "No empty queue buffer to queue audio data! Stop!");
								// Clearing the flag ends the loop before curWorkingBuffer, now
								// null, is used again.
								isRecording = false;
							}
						}
					}
				}

				audioRecord.stop();
				audioRecord.release();
			} catch(Throwable t) {
				t.printStackTrace();
				isRecording = false;
				if (audioRecord != null) {
					audioRecord.release();
				}
			}
		}
	}

	private AudioQueueBuffer[] bufferQueue;
	private int curBufferIndex;
	private AudioQueueBuffer curWorkingBuffer;
	private Thread recordThread;
}
