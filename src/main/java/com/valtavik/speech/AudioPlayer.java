/*
 * Plays PCM audio through an AudioTrack from a ring of three AudioQueueBuffer slots. The caller
 * opens the player with a format, fills slots it gets from getEmptyQueueBuffer, then calls play().
 * play() starts a PlayThread, which creates a track and runs playAudioLoop; the loop writes the
 * current slot, resets it and moves to the next slot, and it stops when that slot holds less than
 * one block. A static list shared by every instance keeps live tracks so that setAudioVolume can
 * change all of them. That list is touched only under the class lock through
 * operationAudioTrackList.
 */
package com.valtavik.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class AudioPlayer {
	private int audioFormatEncoding;
	private int audioFormatChannel;		//the number of channel must be as same as recording audio data
	private int audioFormatSampleRate;
	private int minAudioBufSize;
	private boolean isOpened;
	private boolean isPlaying;
	/**
	 * A negative value means no volume was set for this player, so its tracks take the shared
	 * static volume.
	 */
	private float customVolume = -1;

	/////////////////////////////////////////////////////////////
	// Audio Track Helper

	static private float volume = 1.0f;
	/**
	 * Holds every track created by any player from creation until destroyAudioTrack, so
	 * setAudioVolume can reach them.
	 */
	static private List<AudioTrack> audioTrackList = new LinkedList<AudioTrack>();

	/**
	 * Stores the shared volume for later tracks and sets it as both stereo gains on every
	 * registered track, overriding any per-player volume on those tracks.
	 */
	static public void setAudioVolume(final float _volume) {
		volume = _volume;
		operationAudioTrackList(new Runnable(){

			@Override
			public void run() {
				ListIterator<AudioTrack> it = audioTrackList.listIterator();
				while (it.hasNext()) {
					AudioTrack track = it.next();
					track.setStereoVolume(volume, volume);
				}
			}

		});
	}

	/////////////////////////////////////////////////////////////

	public boolean open(int audioChannels, int bitPerSample/*Bits per sample*/, int sampleRate) {
		if (isOpened) {
			Log.e("AudioPlayer", "Player has been opened, can't open again!");
			return false;
		}

		audioFormatEncoding = AudioFormat.ENCODING_DEFAULT;
		if ( bitPerSample == 16 ) {
			audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ( bitPerSample == 8 ) {
			audioFormatEncoding = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			Log.e("AudioPlayer", "Unsuppoted bits per sample " + bitPerSample);
			return false;
		}

		audioFormatChannel = AudioFormat.CHANNEL_OUT_DEFAULT;
		if ( audioChannels == 1 ) {
			audioFormatChannel = AudioFormat.CHANNEL_OUT_MONO;
		} else if ( audioChannels == 2 ) {
			audioFormatChannel = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			Log.e("AudioPlayer", "Unsuppoted audio channel " + audioChannels);
			return false;
		}

		audioFormatSampleRate = sampleRate;

		minAudioBufSize = AudioTrack.getMinBufferSize(audioFormatSampleRate, audioFormatChannel, audioFormatEncoding);

		bufferQueue = new AudioQueueBuffer[3];

		for ( int i = 0; i < bufferQueue.length; ++i ) {
			// A slot has a capacity of two blocks and a block size of one minimum buffer, so it
			// counts as holding data once it has a whole block.
			bufferQueue[i] = new AudioQueueBuffer(minAudioBufSize*2, minAudioBufSize);
		}

		isOpened = true;

		return true;

	}

	public boolean play() {
		if (!isOpened) {
			Log.e("AudioPlayer", "Player can't play before open!");
			return false;
		}

		if (isPlaying) {
			Log.e("AudioPlayer", "Player is running, can't start playing!");
			return false;
		}

		// Playback always starts at slot 0, which is the first slot getEmptyQueueBuffer offers
		// while the player is not playing.
		curBufferIndex = 0;
		curWorkingBuffer = bufferQueue[curBufferIndex];

		isPlaying = true;
		playThread = new PlayThread();
		playThread.start();

		return true;
	}

	public void resetQueueBuffer() {
		for ( int i = 0; i < bufferQueue.length; ++i ) {
			bufferQueue[i].reset();
		}
	}

	/**
	 * Waits for the play thread to end, so a following play() starts on slots that it no longer
	 * touches.
	 */
	public void stop() {
		if (isPlaying) {
			isPlaying = false;
			// The interrupt ends the loop's 50 ms sleep early, so join does not wait for the sleep
			// to finish.
			playThread.interrupt();
			try {
				playThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public AudioQueueBuffer nextQueueBuffer() {
		// The index advances even when the next slot is empty, and the null returned in that case
		// is what ends playAudioLoop.
		curBufferIndex = (curBufferIndex + 1) % bufferQueue.length;
		if ( !bufferQueue[curBufferIndex].isEmpty() ) {
			return bufferQueue[curBufferIndex];
		}

		return null;
	}

	public AudioQueueBuffer getEmptyQueueBuffer() {
		// Searches the two slots after the current one in ring order. While not playing, the start
		// is -1, so only slots 0 and 1 are candidates; while playing at index 2, slots 0 and then
		// 1 are checked.
		int index = curBufferIndex;
		if ( !isPlaying ) {
			//first buffer will be filled, when player isn't playing
			index = -1;
		}

		for ( int i = 1; i < bufferQueue.length; ++i ) {
			int idx = (index + i) % bufferQueue.length;
			if (  bufferQueue[idx].isEmpty() ) {
				return bufferQueue[idx];
			}
		}

		return null;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setVolume(float volume) {
		this.customVolume = volume;
		if ( null != mAudioTrack ) {
			mAudioTrack.setStereoVolume(customVolume, customVolume);
		}
	}

	public AudioTrack createAudioTrack() {
		AudioTrack audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC,
				audioFormatSampleRate,
				audioFormatChannel,
				audioFormatEncoding,
				minAudioBufSize,
				AudioTrack.MODE_STREAM
		);

		// A track that failed to initialize is released, not registered or played. PlayThread then
		// logs, clears isPlaying and exits.
		if (audioTrack==null || audioTrack.getState()!=AudioTrack.STATE_INITIALIZED ) {
			if (audioTrack != null) {
				audioTrack.release();
			}
			return null;
		}

		operationAudioTrackList(new Runnable() {
			@Override
			public void run() {
				audioTrackList.add(audioTrack);
			}
		});
		// If customVolume is -1, the track gets the shared volume; a value of 0.5 gives the track
		// 0.5 instead.
		audioTrack.setStereoVolume(customVolume < 0 ? volume : customVolume,
									customVolume < 0 ? volume : customVolume);
		audioTrack.play();

		return audioTrack;
	}

	public void destroyAudioTrack(final AudioTrack audioTrack) {
		if ( null == audioTrack ) {
			return;
		}

		operationAudioTrackList(new Runnable() {

			@Override
			public void run() {
				audioTrackList.remove(audioTrack);
			}

		});
		audioTrack.stop();
		audioTrack.release();
	}

	/**
	 * Static synchronized, so every player uses the same class lock for audioTrackList.
	 */
	public static synchronized void operationAudioTrackList(Runnable operation) {
		operation.run();
	}

	public synchronized void playAudioLoop(AudioTrack audioTrack) {
		while ( isPlaying ) {
			if ( null == curWorkingBuffer ) {
				isPlaying = false;
				break;
			}

			// Writes at least one block even if the slot holds less, silencing what the slot does
			// not hold. This stays in bounds because each slot's array holds two blocks.
			if ( curWorkingBuffer.getSize() < minAudioBufSize ) {
				Arrays.fill(curWorkingBuffer.getData(), curWorkingBuffer.getSize(), minAudioBufSize, (byte) 0);
			}
			// Example: with a block of 4096 bytes, a slot holding 1000 bytes is padded with zeros
			// from 1000 to 4095 and 4096 bytes are written, while a slot holding 6000 bytes writes
			// all 6000.
			audioTrack.write(curWorkingBuffer.getData(), 0, curWorkingBuffer.getSize() > minAudioBufSize? curWorkingBuffer.getSize() : minAudioBufSize);
			curWorkingBuffer.reset();
			// A null result here ends the loop on its next check and clears isPlaying.
			curWorkingBuffer = nextQueueBuffer();

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}

	}

	class PlayThread extends Thread {
		public void run() {
			AudioTrack audioTrack = createAudioTrack();
			if ( null == audioTrack ) {
				Log.e("AudioPalyer", "Create audio track failed!");
				isPlaying = false;
				return;
			}
			// Published so that setVolume can change the gain of the track while it plays.
			mAudioTrack = audioTrack;

			playAudioLoop(audioTrack);

			// The track is unregistered and released whether the loop ended by running out of data
			// or by interrupt.
			destroyAudioTrack(audioTrack);
			mAudioTrack = null;
		}
	}

	private AudioQueueBuffer[] bufferQueue;
	private int curBufferIndex;
	private AudioQueueBuffer curWorkingBuffer;

	private Thread playThread;

	private AudioTrack mAudioTrack;
}
