/* Stand-in for the WeChat SDK's shared message: text, thumbnail and the shared object. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public final void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
		thumbData = output.toByteArray();
	}
}
