package com.lorrera.basic.thirdpart.glide;

import a.x;

import android.content.Context;

import com.bumptech.glide.h;
import com.bumptech.glide.load.c.g;

import java.io.InputStream;

/**
 * Glide内置的是httpUrlConnection发送请求
 * 这里替换成OkHttp
 */
public class OkHttpAppGlideModule extends com.bumptech.glide.b.a_2 {
    @Override

    public void a(Context context, com.bumptech.glide.c_2 glide, h registry) {
        //替换掉Glide默认的HttpUrlConnection的加载方式
        x OKClient = OkHttpClientProvider.getClient();
        // Every load of a g model into an InputStream goes through OkHttpUrlLoader, using the
        // client from OkHttpClientProvider.
        registry.b(g.class, InputStream.class, new OkHttpUrlLoader.Factory(OKClient));
    }
}
