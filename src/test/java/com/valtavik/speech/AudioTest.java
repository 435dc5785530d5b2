/*
 * Three Robolectric tests drive AudioRecorder, AudioPlayer and AudioQueueBuffer. ShadowAudioRecord
 * feeds the recorder a counting byte stream, and ShadowAudioTrack captures what the player writes.
 * The recorder test checks open's format checks and slot size, the data in the first full slot,
 * one reading thread per record, that stop ends reads, and that record still works around a
 * failing microphone. The player test holds its first write on a latch while both volume setters
 * act on the live track, then expects both queued slots to be played once and in order.
 */
package com.valtavik.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	@Test
	public void recorderFillsSlotsFromTheMicrophoneUntilStoppedOrItFails() throws Exception {
		// Counts bytes across all reads, so stream position i holds (byte) i, and the first full
		// slot must equal its own indexes.
		AtomicInteger next = new AtomicInteger();
		AtomicInteger reads = new AtomicInteger();
		AtomicBoolean micFails = new AtomicBoolean();
		Set<Thread> readers = ConcurrentHashMap.newKeySet();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
				if (micFails.get()) {
					throw new IllegalStateException("microphone busy");
				}
				readers.add(Thread.currentThread());
				reads.incrementAndGet();
				for (int i = 0; i < size; i++) {
					audioData[offset + i] = (byte) next.getAndIncrement();
				}
				try {
					// At 20 ms a read, each 100 ms wait below spans about five reads.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		AudioRecorder recorder = new AudioRecorder();
		// A 12-bit sample size and three channels are both refused.
		assertFalse(new AudioRecorder().open(1, 12, 8000));
		assertFalse(new AudioRecorder().open(3, 16, 8000));
		AudioRecorder stereo = new AudioRecorder();
		assertTrue(stereo.open(2, 16, 8000));
		// Slot capacity is five times the platform's minimum record buffer for the format.
		assertEquals(5 * AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT),
				stereo.nextQueueBuffer().getCapacity());
		assertTrue(recorder.open(1, 16, 8000));
		assertFalse(recorder.open(1, 16, 8000));
		assertTrue(recorder.record());
		AudioQueueBuffer full = null;
		for (int i = 0; i < 500 && full == null; i++) {
			Thread.sleep(5);
			full = recorder.getFullQueueBuffer();
		}
		assertNotNull(full);
		assertTrue(full.isFull());
		for (int i = 0; i < full.getSize(); i++) {
			assertEquals((byte) i, full.getData()[i]);
		}
		recorder.stop();
		// After a restart, reads over 100 ms must come from one thread only, so no earlier reader
		// may still be running.
		readers.clear();
		assertTrue(recorder.record());
		Thread.sleep(100);
		assertEquals(1, readers.size());
		recorder.stop();
		// The read count must stop rising once stop returns.
		int stoppedAt = reads.get();
		Thread.sleep(100);
		assertEquals(stoppedAt, reads.get());

		// record still returns true while every read throws, and again once the failure clears.
		micFails.set(true);
		assertTrue(recorder.record());
		Thread.sleep(100);
		micFails.set(false);
		assertTrue(recorder.record());
		recorder.stop();
	}

	@Test
	public void playerWritesQueuedSlotsAndTakesVolumesWhilePlaying() throws Exception {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		AudioTrack[] playing = new AudioTrack[1];
		CountDownLatch written = new CountDownLatch(1);
		CountDownLatch volumesSet = new CountDownLatch(1);
		// Blocking the first write until both volumes are set keeps the track live when the
		// setters reach it.
		ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> {
			played.write(audioData, 0, audioData.length);
			playing[0] = track;
			written.countDown();
			try {
				volumesSet.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		assertTrue(new AudioPlayer().open(2, 16, 6000));
		AudioPlayer player = new AudioPlayer();
		assertTrue(player.open(1, 16, 8000));
		// Each pattern is three quarters of a slot, so two can't share one slot; getting both back
		// whole shows that each append took its own slot.
		byte[] pattern = new byte[3 * player.getEmptyQueueBuffer().getCapacity() / 4];
		for (int i = 0; i < pattern.length; i++) {
			pattern[i] = (byte) (i * 7);
		}
		player.getEmptyQueueBuffer().appendData(pattern, pattern.length);
		player.getEmptyQueueBuffer().appendData(pattern, pattern.length);
		assertTrue(player.play());

		assertTrue(written.await(5, TimeUnit.SECONDS));
		player.setVolume(0.5f);
		// mLeftVolume is read by reflection: 0.5 from the player's setter, then 0.25 from the
		// static one.
		assertEquals(0.5f, (float) ReflectionHelpers.getField(playing[0], "mLeftVolume"), 0f);
		AudioPlayer.setAudioVolume(0.25f);
		assertEquals(0.25f, (float) ReflectionHelpers.getField(playing[0], "mLeftVolume"), 0f);
		volumesSet.countDown();
		for (int i = 0; i < 200 && player.isPlaying(); i++) {
			Thread.sleep(10);
		}
		assertFalse(player.isPlaying());
		byte[] twice = Arrays.copyOf(pattern, 2 * pattern.length);
		System.arraycopy(pattern, 0, twice, pattern.length, pattern.length);
		assertArrayEquals(twice, played.toByteArray());
	}

	@Test
	public void queueBufferKeepsWholeBlocksAndDropsTheRest() {
		// 10 rounds down to two 4-byte blocks, 8. The first 3 bytes are less than a block, so the
		// buffer stays empty; with the next 7, 10 are offered, 8 are kept and bytes 9 and 10 are
		// dropped.
		AudioQueueBuffer buffer = new AudioQueueBuffer(10, 4);
		assertEquals(8, buffer.getCapacity());
		buffer.appendData(new byte[] { 1, 2, 3 }, 3);
		assertTrue(buffer.isEmpty());
		buffer.appendData(new byte[] { 4, 5, 6, 7, 8, 9, 10 }, 7);
		assertFalse(buffer.isEmpty());
		assertTrue(buffer.isFull());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, buffer.getData());
	}
}
