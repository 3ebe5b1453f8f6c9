// Stand-in for the outside SDK's HTTP request: a real GET over HttpURLConnection.
package net.appcloudbox.common.b;

import net.appcloudbox.common.utils.f;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP GET with request headers. a() runs it on the calling thread and then tells the
 * listener: a(request) when a response came (any status), a(request, error) when none did.
 * Nothing is reported after l() cancelled it.
 */
public class a_2 {

    public interface b {
        void a(a_2 request);

        void a(a_2 request, f error);
    }

    private final String url;
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();
    private final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private b listener;
    private int code;
    private String message;
    private byte[] body = new byte[0];
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public a_2(String url) {
        this.url = url;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /** Adds a request header. */
    public void a(String name, String value) {
        requestHeaders.put(name, value);
    }

    /** Runs the request and reports the result. */
    public void a() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            code = conn.getResponseCode();
            message = conn.getResponseMessage();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                // The status line comes under a null name.
                if (field.getKey() != null) {
                    responseHeaders.put(field.getKey(), join(field.getValue()));
                }
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try {
                    body = readAll(in);
                } finally {
                    in.close();
                }
            }
            conn.disconnect();
        } catch (IOException e) {
            if (!cancelled && listener != null) {
                listener.a(this, new f(code, String.valueOf(e.getMessage())));
            }
            return;
        }
        if (!cancelled && listener != null) {
            listener.a(this);
        }
    }

    public String c() {
        return url;
    }

    /** True for a 2xx status and for 304 (not modified). */
    public boolean e() {
        return (code >= 200 && code < 300) || code == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public int f() {
        return code;
    }

    public String g() {
        return message;
    }

    public byte[] i() {
        return body;
    }

    /** Response headers; names match in any case. */
    public Map<String, String> j() {
        return responseHeaders;
    }

    public void l() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
