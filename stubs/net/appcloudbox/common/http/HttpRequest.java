// Stand-in for the outside SDK's HTTP request: a real GET over HttpURLConnection.
package net.appcloudbox.common.http;

import net.appcloudbox.common.utils.HttpError;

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
 * One HTTP GET with request headers. start() runs it on the calling thread and then tells the
 * listener: onConnectionFinished when a response came (any status), onConnectionFailed when none
 * did. Nothing is reported after cancel().
 */
public class HttpRequest {

    public interface Listener {
        void onConnectionFinished(HttpRequest request);

        void onConnectionFailed(HttpRequest request, HttpError error);
    }

    private final String url;
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();
    private final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private Listener listener;
    private int code;
    private String message;
    private byte[] body = new byte[0];
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Adds a request header. */
    public void addHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    /** Runs the request and reports the result. */
    public void start() {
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
                listener.onConnectionFailed(this, new HttpError(code, String.valueOf(e.getMessage())));
            }
            return;
        }
        if (!cancelled && listener != null) {
            listener.onConnectionFinished(this);
        }
    }

    public String getUrl() {
        return url;
    }

    /** True for a 2xx status and for 304 (not modified). */
    public boolean isSucceeded() {
        return (code >= 200 && code < 300) || code == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public int getResponseCode() {
        return code;
    }

    public String getResponseMessage() {
        return message;
    }

    public byte[] getBody() {
        return body;
    }

    /** Response headers; names match in any case. */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void cancel() {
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
