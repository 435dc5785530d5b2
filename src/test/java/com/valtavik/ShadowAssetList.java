package com.valtavik;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists every file below an asset folder with its relative path; Android lists the
 * folder's own entries, files and folders. This gives Android's answer.
 */
@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		Set<String> entries = new LinkedHashSet<>();
		for (String entry : ShadowArscAssetManager14.nativeList(ptr, path)) {
			entries.add(entry.split("/")[0]);
		}
		return entries.toArray(new String[0]);
	}
}
