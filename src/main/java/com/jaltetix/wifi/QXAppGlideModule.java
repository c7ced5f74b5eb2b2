/*
 * App-level Glide module whose only change is turning off the manifest scan for Glide modules.
 */
package com.jaltetix.wifi;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的 Glide 模块，由它生成 GlideApp、GlideRequests 与 GlideOptions。
 */
@GlideModule
public final class QXAppGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // False means Glide does not read module entries from the AndroidManifest metadata.
        return false;
    }
}
