/*
 * Registers extra model loaders with Glide. The @GlideModule annotation lets Glide's annotation
 * processor find this module and generate the GlideRequests type that ImageLoader casts to.
 * GlideUrl models get an InputStream loader, and the two app model types load as ByteBuffer.
 */
package com.minovex;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.minovex.glide.ColorGlideLoader;
import com.minovex.glide.ColorGlideModel;
import com.minovex.glide.GlideImgEntityLoader;
import com.minovex.glide.ImgEntityModel;
import com.minovex.glide.StreamModelLoaders;

import java.io.InputStream;
import java.nio.ByteBuffer;

@GlideModule
public class AppGlideV4 extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);

        // append adds this factory after loaders already registered for GlideUrl to InputStream,
        // including Glide's defaults, rather than replacing them.
        registry.append(GlideUrl.class, InputStream.class, new StreamModelLoaders.Factory());

        // 注册自己的
        registry.append(ColorGlideModel.class, ByteBuffer.class, new ColorGlideLoader());

        // Each custom model class maps to its own loader producing ByteBuffer data.
        registry.append(ImgEntityModel.class, ByteBuffer.class, new GlideImgEntityLoader());

    }

}
