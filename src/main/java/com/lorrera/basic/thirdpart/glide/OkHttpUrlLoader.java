package com.lorrera.basic.thirdpart.glide;

import a.x;

import com.bumptech.glide.load.c.g;
import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.c.o;
import com.bumptech.glide.load.c.r;
import com.bumptech.glide.load.i;

import java.io.InputStream;

/**
 * Sends every g model through a new OkHttpStreamFetcher that uses this loader's client.
 */
public class OkHttpUrlLoader implements n<g, InputStream> {

    private final x client;


    public OkHttpUrlLoader(x client) {
        this.client = client;
    }


    @Override
    public n.a_2<InputStream> a(g model, int width, int height, i options) {
        return new n.a_2<>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override
    public boolean a(g model) {
        // Accepts every model of type g.
        return true;
    }

    public static class Factory implements o<g, InputStream> {
        /**
         * volatile is needed for the double-checked lock below, so another thread cannot see a
         * partly built value.
         */
        private static volatile x internalClient;
        private x client;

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
        public Factory(x client) {
            this.client = client;
        }

        /**
         * Lazily creates the shared OkHttp client.
         */
        private static x getInternalClient() {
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
        public n<g, InputStream> a(r multiFactory) {
            // Every loader built by this factory shares the factory's client.
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
