package com.minovex;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.b.g;
import com.minovex.glide.ColorGlideLoader;
import com.minovex.glide.ColorGlideModel;
import com.minovex.glide.GlideImgEntityLoader;
import com.minovex.glide.ImgEntityModel;
import com.minovex.glide.StreamModelLoaders;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Plugs the app's own model types into Glide's registry on top of what the superclass call
 * registers.
 */
public class AppGlideV4 extends com.bumptech.glide.d.a_2 {

    @Override
    public void a(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.a(context, glide, registry);

        registry.b(g.class, InputStream.class, new StreamModelLoaders.Factory());

        // 注册自己的
        registry.b(ColorGlideModel.class, ByteBuffer.class, new ColorGlideLoader());

        registry.b(ImgEntityModel.class, ByteBuffer.class, new GlideImgEntityLoader());

    }

}
