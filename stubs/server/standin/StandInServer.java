/*
 * Stand-in for the outside servers that the program talks to (the ad servers, the web API, the
 * ranking and analytics servers, the settings and house-ad hosts), which can't be had here. One
 * pair of MockWebServers on 127.0.0.1 serves them all: the JVM's proxy settings point the code's http and
 * https URLs, unchanged, at it, https through a CONNECT tunnel to the second with a certificate that only this run
 * trusts. Each host is a Site that answers from its own inventory and state; every request is kept,
 * so that runs and tests can count what was sent (tracking URLs, uploads). Nothing leaves the machine.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInServer {
    /** One outside host. */
    public interface Site {
        MockResponse serve(Call call) throws Exception;
    }

    /** A request as the host sees it. */
    public static final class Call {
        public final RecordedRequest request;
        public final HttpUrl url;

        Call(RecordedRequest request, HttpUrl url) {
            this.request = request;
            this.url = url;
        }

        public String body() {
            return request.getBody().clone().readUtf8();
        }
    }

    private static StandInServer instance;

    private final MockWebServer server = new MockWebServer();
    private final MockWebServer tunnel = new MockWebServer();
    private final ConcurrentHashMap<String, Site> sites = new ConcurrentHashMap<String, Site>();
    private final List<String> requests = new ArrayList<String>();

    /** The running server; the first call starts it and points this JVM's proxies at it. */
    public static synchronized StandInServer get() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private StandInServer() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("*.example")
                .addSubjectAlternativeName("*.adserver.example")
                .addSubjectAlternativeName("*.videoads.example")
                .build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();
        HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        tunnel.useHttps(serverCertificates.sslSocketFactory(), true);
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandInServer.this.dispatch(request);
            }
        };
        server.setDispatcher(dispatcher);
        tunnel.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandInServer.this.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                // a CONNECT is answered and the connection then turns to TLS
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        tunnel.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
    }

    /** Serves host (such as "api.example") with site from now on. */
    public void site(String host, Site site) {
        sites.put(host, site);
    }

    /** Every request so far, as "METHOD url". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** How many requests so far went to a URL that starts with prefix. */
    public synchronized int count(String prefix) {
        int n = 0;
        for (String r : requests) {
            if (r.substring(r.indexOf(' ') + 1).startsWith(prefix)) n++;
        }
        return n;
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    private MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) return new MockResponse();
        String host = request.getHeader("Host");
        if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
        String target = request.getRequestLine().split(" ")[1];
        String scheme = request.getTlsVersion() != null ? "https" : "http";
        HttpUrl url = target.startsWith("http") ? HttpUrl.parse(target)
                : HttpUrl.parse(scheme + "://" + host + target);
        synchronized (this) {
            requests.add(request.getMethod() + " " + url);
        }
        Site site = url == null ? null : sites.get(url.host());
        if (site == null) return new MockResponse().setResponseCode(404);
        try {
            MockResponse response = site.serve(new Call(request, url));
            return response != null ? response : new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }
}
