/*
 * Post-processes the listing that the parent shadow returns for an asset folder, cutting every
 * name at its first slash and dropping repeats.
 */
package com.prirara.video.editor.effect;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric 4.18.1 lists a folder's whole subtree ("sub/file") where Android lists its
 * entries ("sub"); this shadow, set in robolectric.properties, gives the asset lists as a device does.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListShadow extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // A null result is passed through unchanged.
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        // The LinkedHashSet drops the duplicates left after cutting and keeps first-seen order,
        // e.g. "sub/a", "sub/b", "c" becomes "sub", "c".
        Set<String> entries = new LinkedHashSet<>();
        for (String name : names) {
            int slash = name.indexOf('/');
            entries.add(slash < 0 ? name : name.substring(0, slash));
        }
        return entries.toArray(new String[0]);
    }
}
