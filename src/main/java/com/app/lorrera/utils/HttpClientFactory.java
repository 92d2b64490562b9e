/*
 * Builds a Volley request queue whose HTTP stack uses plain HTTP, the system TLS setup, or TLS
 * that trusts one certificate loaded from a raw resource. newRequestQueue chooses the stack, and
 * stores the network and queue it creates on the instance so that later calls on the same factory
 * reuse them. The certificate path runs loadCertificate, then loadKeyStore, then
 * getSslSocketFactory.
 */
package com.app.lorrera.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.toolbox.BaseHttpStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpClientFactory {
    private com.android.volley.RequestQueue requestQueue;

    private com.android.volley.toolbox.BasicNetwork network;

    public com.android.volley.RequestQueue newRequestQueue(Context context, BaseHttpStack stack, boolean HTTPS, int sslResId) {
        // Volley's disk cache lives in a "volley" folder under the app cache directory.
        File cacheDir = new File(context.getCacheDir(), "volley");
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A stack passed in by the caller is used as it is. Otherwise, HTTPS with a positive
        // resource id pins to that certificate, HTTPS with an id of 0 or less uses the default TLS
        // context, and plain HTTP gets a default HurlStack.
        if (stack == null) {
            if (HTTPS) {
                SSLSocketFactory socketFactory;
                if (sslResId > 0) {
                    socketFactory = getSslSocketFactory(context, sslResId);
                } else {
                    socketFactory = getDefaultSocketFactory();
                }
                stack = new com.android.volley.toolbox.HurlStack(null, socketFactory);
            } else {
                stack = new com.android.volley.toolbox.HurlStack();
            }
        }
        // Only the first call builds the network and the queue, so a different stack or HTTPS
        // setting passed on a later call does not change the returned queue.
        if (network == null) {
            network = new com.android.volley.toolbox.BasicNetwork(stack);
        }
        if (requestQueue == null) {
            requestQueue = new com.android.volley.RequestQueue(new com.android.volley.toolbox.DiskBasedCache(cacheDir), network);
        }
        // start runs on every call, including when an existing queue is returned again.
        requestQueue.start();
        return requestQueue;
    }

    /**
     * Builds the trust manager from a keystore that holds just the resource certificate, so server
     * chains must lead to that certificate. Returns null when building the TLS context fails.
     */
    private SSLSocketFactory getSslSocketFactory(Context context, int sslResId) {
        KeyStore sslKeyStore = null;
        try {
            sslKeyStore = loadKeyStore(context, sslResId);
        } catch (KeyStoreException |

                CertificateException |

                NoSuchAlgorithmException |

                IOException e) {
            e.printStackTrace();
        }

        String algorithm = TrustManagerFactory.getDefaultAlgorithm();

        SSLContext sslContext = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            tmf.init(sslKeyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    private SSLSocketFactory getDefaultSocketFactory() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            return sc.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static KeyStore loadKeyStore(Context context, int sslResId) throws
            KeyStoreException,
            CertificateException,
            NoSuchAlgorithmException,
            IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty keystore; a keystore must be loaded before
        // setCertificateEntry can be called on it.
        keyStore.load(null, null);

        Certificate certificate = loadCertificate(context, sslResId);
        keyStore.setCertificateEntry("ca", certificate);

        return keyStore;
    }

    /**
     * Reads one X.509 certificate from the raw resource and returns null if parsing fails.
     */
    private static Certificate loadCertificate(Context context, int sslResId) {
        InputStream certificateInputStream = context.getResources().openRawResource(sslResId);
        Certificate ca = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            ca = certificateFactory.generateCertificate(certificateInputStream);
        } catch (CertificateException e1) {
            e1.printStackTrace();
        }
        return ca;
    }
}
