/*
 * Mutable holder for one picture row: a row id, a name, a decoded bitmap, raw bytes and a
 * timestamp, each set independently through setters without checks.
 */
package com.selrorix.flashcards.util;

import android.graphics.Bitmap;

public class Picture {

	private long rowId;
	private String name;
	private Bitmap bitmap;
	/**
	 * Setting data does not update bitmap, and setting bitmap does not update data, so callers
	 * must keep the two consistent.
	 */
	private byte[] data;
	private long timestamp;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public byte[] getData() {
		return data;
	}
}
