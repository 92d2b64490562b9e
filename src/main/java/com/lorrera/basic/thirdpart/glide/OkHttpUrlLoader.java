package com.lorrera.basic.thirdpart.glide;

import okhttp3.OkHttpClient;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

import java.io.InputStream;

/**
 * Sends every GlideUrl model through a new OkHttpStreamFetcher that uses this loader's client.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;


    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }


    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        return new ModelLoader.LoadData<>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Accepts every model of type GlideUrl.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * volatile is needed for the double-checked lock below, so another thread cannot see a
         * partly built value.
         */
        private static volatile OkHttpClient internalClient;
        private OkHttpClient client;

        public Factory() {
            // This constructor shares one lazily created client across all factories built this
            // way.
            this(getInternalClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OKHttpClient}.
         */
        public Factory(OkHttpClient client) {
            this.client = client;
        }

        /**
         * Lazily creates the shared OkHttp client.
         */
        private static OkHttpClient getInternalClient() {
            // The first check skips locking once the client is set. The second, inside the lock,
            // stops two threads from both creating one.
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = OkHttpClientProvider.getClient();
                    }
                }
            }
            return internalClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Every loader built by this factory shares the factory's client.
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
