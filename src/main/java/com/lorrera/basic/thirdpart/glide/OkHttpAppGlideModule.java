package com.lorrera.basic.thirdpart.glide;

import okhttp3.OkHttpClient;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

/**
 * Glide内置的是httpUrlConnection发送请求
 * 这里替换成OkHttp
 */
@com.bumptech.glide.annotation.GlideModule
public class OkHttpAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override

    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        //替换掉Glide默认的HttpUrlConnection的加载方式
        OkHttpClient OKClient = OkHttpClientProvider.getClient();
        // Every load of a GlideUrl model into an InputStream goes through OkHttpUrlLoader, using the
        // client from OkHttpClientProvider.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OKClient));
    }
}
