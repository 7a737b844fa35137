/*
 * Base for the Robolectric tests. Each test gets an HTTPS MockWebServer that answers from files by
 * path, records every path requested, and publishes its address as data.host for the HostUtil
 * stub. waitFor and settle drive the paused main looper, so messages and runOnUiThread blocks
 * posted by workers run on the test thread.
 */
package com.selvarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.utils.AppMain;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The data server over https, trusted through the trust store that surefire names; other paths answer 404. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected final MockWebServer server = new MockWebServer();
    /**
     * Concurrent collections, since the server's threads read files and append to requested while
     * the test thread writes and reads them.
     */
    protected final Map<String, String> files = new ConcurrentHashMap<>();
    protected final List<String> requested = new CopyOnWriteArrayList<>();
    protected String host;

    @Before
    public void startServer() throws Exception {
        // The store named by javax.net.ssl.trustStore, the JVM's default trust store, is opened
        // with this password and also supplies the server's key, so clients trust the certificate
        // they are shown.
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.useHttps(ssl.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path is recorded, 404s included, so a test can wait for a request whose
                // answer is missing.
                requested.add(request.getPath());
                String body = files.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        host = "https://localhost:" + server.getPort();
        System.setProperty("data.host", host);
    }

    @After
    public void stopServer() throws Exception {
        // The worker is released before the server shuts down, with the application context in
        // place of an activity.
        ExActCls.Ins().release(AppMain.getAppCtx());
        server.shutdown();
    }

    /** Runs the main looper until cond holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s; each round idles the main looper so posted work runs
        // before the condition is checked again.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** Lets a worker that has its answers finish, for a check that nothing followed. */
    protected static void settle() throws InterruptedException {
        // A fixed wait rather than waitFor, because the caller then checks that nothing happened.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
