/*
 * Keeps one local server process for the test JVM: ensureRunning reuses a server that already
 * answers on port 18080, or else launches `java stubs/StubServer.java` from the working directory
 * and polls until it answers. reset and requests reach its /__reset and /__log endpoints through
 * call, which turns a non-200 answer or an I/O failure into IllegalStateException.
 * trustStubCertificate reads the certificate that the HTTPS port presents and installs a JVM-wide
 * default SSL context that trusts only that certificate.
 */
package testsupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Starts the stand-in panel and backend (stubs/StubServer.java) once per test JVM, or reuses one that already
 * answers, and reads what it received.
 */
public final class Stubs {
    /**
     * Must match StubServer.HTTP_PORT (18080); AppTest also saves this base as the panel DNS and
     * the backend URL.
     */
    public static final String HTTP = "http://127.0.0.1:18080";
    /**
     * The port 18443 is written out again in trustStubCertificate's socket.
     */
    public static final String HTTPS = "https://127.0.0.1:18443";
    /**
     * The child JVM that this class started; it stays null when an already-answering server was
     * reused.
     */
    private static Process process;

    private Stubs() {
    }

    /**
     * Synchronized, so two test threads cannot both launch a server.
     */
    public static synchronized void ensureRunning() {
        if (answers()) return;
        // A child that is alive but not answering yet is only waited for, not started a second
        // time.
        if (process == null || !process.isAlive()) {
            try {
                // The relative script path resolves against user.dir, so tests must run from the
                // checkout root.
                File root = new File(System.getProperty("user.dir"));
                File log = new File(System.getProperty("java.io.tmpdir"), "stubs-test.log");
                // Source-file launch of the JDK's own java; stdout and stderr both go to the log
                // file.
                process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                        "stubs/StubServer.java")
                        .directory(root).redirectErrorStream(true).redirectOutput(log).start();
            } catch (Exception e) {
                throw new IllegalStateException("cannot start stubs", e);
            }
            final Process started = process;
            // The shutdown hook captures this exact process, so it kills the child even if the
            // field is replaced later.
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        }
        long deadline = System.currentTimeMillis() + 60000;
        // Example: the child exits after 1 s because the port is taken, and another JVM's server
        // answers at 1.4 s; the while condition then ends the loop instead of throwing.
        while (!answers()) {
            // A stub started at the same time by another test JVM may hold the port: this one then exits.
            if ((!process.isAlive() && !answers()) || System.currentTimeMillis() > deadline)
                throw new IllegalStateException("stubs did not start; see " + System.getProperty("java.io.tmpdir") + "/stubs-test.log");
            // With 200 ms polls, the 60 s deadline allows about 300 tries.
            try { Thread.sleep(200); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    /** Reloads stubs/data and forgets earlier requests, links and moves. */
    public static void reset() {
        ensureRunning();
        // The server reloads its data files and clears its request log.
        call("POST", "/__reset");
    }

    /** Request lines ("METHOD /path?query [form body]") received since the last reset. */
    public static List<String> requests() {
        // Does not call ensureRunning, so a stopped server makes call throw here.
        String log = call("GET", "/__log");
        // An empty log gives an empty list rather than split's [""]; the list is a new, mutable
        // copy.
        return log.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(log.split("\n")));
    }

    /**
     * Makes this test JVM trust the stub's self-signed HTTPS key, and nothing else: the key the stub shows is put in a
     * trust store that becomes the default (HttpsURLConnection, and OkHttp through javax.net.ssl.trustStore).
     */
    public static synchronized void trustStubCertificate() {
        ensureRunning();
        try {
            SSLContext any = SSLContext.getInstance("TLS");
            // Trust-all manager used only for this one handshake, to read the certificate the
            // server presents.
            any.init(null, new TrustManager[]{new X509TrustManager() {
                @Override public void checkClientTrusted(X509Certificate[] chain, String type) { }
                @Override public void checkServerTrusted(X509Certificate[] chain, String type) { }
                @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }}, null);
            Certificate cert;
            SSLSocket socket = (SSLSocket) any.getSocketFactory().createSocket("127.0.0.1", 18443);
            try {
                socket.startHandshake();
                // Element [0] is the server's own leaf certificate.
                cert = socket.getSession().getPeerCertificates()[0];
            } finally {
                socket.close();
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading from null makes an empty store.
            store.load(null, null);
            store.setCertificateEntry("stub", cert);
            File file = File.createTempFile("stub-trust", ".p12");
            file.deleteOnExit();
            OutputStream out = new FileOutputStream(file);
            try {
                store.store(out, "changeit".toCharArray());
            } finally {
                out.close();
            }
            // These properties are process-wide; a later call writes a new temp store and points
            // them at it.
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(ctx);
            // Set apart from SSLContext.setDefault because HttpsURLConnection may already hold a
            // factory from the earlier default.
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        try {
            // StubServer leaves paths starting with "/__" out of its log, so this polling never
            // shows up in requests().
            call("GET", "/__log");
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HTTP + path).openConnection();
            c.setRequestMethod(method);
            // A 1 s connect timeout keeps polling a closed port quick.
            c.setConnectTimeout(1000);
            c.setReadTimeout(5000);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                // Opening and closing the stream sends the POST with an empty body.
                OutputStream out = c.getOutputStream();
                out.close();
            }
            // Checked before reading, so an error status throws instead of reading an error page.
            if (c.getResponseCode() != 200) throw new IllegalStateException("stub answered " + c.getResponseCode());
            InputStream in = c.getInputStream();
            try {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            // Unchecked wrapping lets answers() treat any network failure as "not running".
            throw new IllegalStateException(e);
        }
    }
}
