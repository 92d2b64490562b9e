/*
 * Serves Glide's image loads from the network. loadData copies the GlideUrl's address and headers
 * into an OkHttp request and enqueues it. The response callback then either hands Glide a stream
 * over the body or reports the failure. Glide calls cleanup when the load ends, which releases
 * what the callback stored.
 */
package com.lorrera.basic.thirdpart.glide;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * One fetcher per load. The network callback sets stream and response, and cleanup() later closes the
 * stream before the response.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody response;
    private final OkHttpClient client;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public void loadData(com.bumptech.glide.Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        //1.构建请求Builder
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());

        //2.添加请求请求头
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            // addHeader appends rather than replaces, so every header the GlideUrl carries is sent
            // as given.
            requestBuilder.addHeader(key, headerEntry.getValue());
        }

        //3.通过Callback获取到网络通信的数据
        Request request = requestBuilder.build();
        // enqueue returns at once and runs the call on OkHttp's dispatcher threads, so the
        // callback writes the stream and response fields off Glide's calling thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stored before the success check so that cleanup() closes it on both paths.
                OkHttpStreamFetcher.this.response = response.body();
                // isSuccessful covers status codes 200 to 299. Any other code, such as 404,
                // reaches Glide as an HttpException carrying the status message and code, while
                // the body stays stored for cleanup.
                if (response.isSuccessful()) {
                    //得到流数据
                    long contentLength = OkHttpStreamFetcher.this.response.contentLength();
                    stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(OkHttpStreamFetcher.this.response.byteStream(), contentLength);
                    callback.onDataReady(stream);
                } else {
                    //请求不成功
                    callback.onLoadFailed(new com.bumptech.glide.load.HttpException(response.message(), response.code()));
                }
            }
        });
    }

    @Override
    public void cancel() {
    }

    @Override
    public void cleanup() {
        try {
            // The stream is closed first, and an IOException from it is only printed, so the
            // response body is still closed. Either field is null when no response arrived, and
            // then it is skipped.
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
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.DataSource getDataSource() {
        // REMOTE tells Glide the bytes came from the network rather than from a local cache or
        // file.
        return com.bumptech.glide.load.DataSource.REMOTE;
    }

}
