/*
 * Empty AppGlideModule marked @GlideModule, so that Glide's annotation processor generates the
 * app's Glide API.
 */
package com.sydetor.instadownload.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
