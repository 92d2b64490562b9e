package com.lorrera.basic.thirdpart.glide;

import a.aa;
import a.ac;
import a.ad;
import a.e;
import a.f;
import a.x;

import com.bumptech.glide.load.a.d;
import com.bumptech.glide.load.c.g;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * One fetcher per load. The network callback sets stream and response, and a() later closes the
 * stream before the response.
 */
public class OkHttpStreamFetcher implements d<InputStream> {
    private final g glideUrl;
    private InputStream stream;
    private ad response;
    private final x client;

    public OkHttpStreamFetcher(x client, g glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public void a(com.bumptech.glide.g priority, d.a_2<? super InputStream> callback) {
        //1.构建请求Builder
        aa.a_2 requestBuilder = new aa.a_2().a(glideUrl.b());

        //2.添加请求请求头
        for (Map.Entry<String, String> headerEntry : glideUrl.c().entrySet()) {
            String key = headerEntry.getKey();
            // Every header carried by the model is copied onto the request.
            requestBuilder.b(key, headerEntry.getValue());
        }

        //3.通过Callback获取到网络通信的数据
        aa request = requestBuilder.b();
        // Results reach Glide only through callback, from either the failure handler or the
        // response handler below.
        client.a(request).a(new f() {
            @Override
            public void a(e call, IOException e) {
                callback.a(e);
            }

            @Override
            public void a(e call, ac response) throws IOException {
                // Stored before the success check so that a() closes it on both paths.
                OkHttpStreamFetcher.this.response = response.g();
                // Only a success reply yields a stream; otherwise callback receives an exception
                // built from the reply's values.
                if (response.c()) {
                    //得到流数据
                    long contentLength = OkHttpStreamFetcher.this.response.b();
                    stream = com.bumptech.glide.util.b_2.a(OkHttpStreamFetcher.this.response.c(), contentLength);
                    callback.a(stream);
                } else {
                    //请求不成功
                    callback.a(new com.bumptech.glide.load.e(response.d(), response.b()));
                }
            }
        });
    }

    @Override
    public void b() {
    }

    @Override
    public void a() {
        // Both fields are null-checked, so this can run before any reply arrives. An IOException
        // from the stream still lets the response be closed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null) {
            response.close();
        }
    }

    @Override
    public Class<InputStream> c() {
        return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.a_2 d() {
        return com.bumptech.glide.load.a_2.REMOTE;
    }

}
