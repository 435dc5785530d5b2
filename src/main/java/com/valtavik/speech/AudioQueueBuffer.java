/*
 * Holds audio bytes in a fixed array whose capacity is rounded down to a whole number of blocks.
 * isEmpty and isFull count in blocks, so a buffer holding less than one block is empty, and one
 * with less than one block of room is full.
 */
package com.valtavik.speech;

import android.util.Log;

public class AudioQueueBuffer {
	public AudioQueueBuffer(int _capacity, int _blockSize) {
		capacity = _capacity;
		blockSize = _blockSize;

		// Example: a capacity of 10000 with a block of 4096 becomes 8192.
		capacity = capacity/blockSize * blockSize;

		data = new byte[capacity];
		size = 0;
	}

	public void appendData(byte[] dataArray, int dataSize) {
		int rest = capacity - size;
		// Input beyond the remaining room is dropped, not kept for later.
		if ( dataSize > rest ) {
			dataSize = rest;
			Log.e("AudioQueueBuffer", "No more space for appending data, some data may be lost!");
		}

		System.arraycopy(dataArray, 0, data, size, dataSize);
		size += dataSize;
	}

	public boolean isFull() {
		return capacity - size < blockSize;
	}

	public boolean isEmpty() {
		return size < blockSize;
	}

	public int getSize() {
		return size;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setSize(int _size) {
		size = _size;
		if ( size > capacity ) {
			size = capacity;
		}
	}

	public byte[] getData() {
		return data;
	}

	public void reset() {
		size = 0;
	}

	private byte[] data;
	private int size;
	private int capacity;
	private int blockSize;
}
