/*
 * Talks to the server over HttpURLConnection. The public get, post and multipartPost methods build
 * the request, and request() sends it with the shared cookie and the timeouts. request() then
 * checks the status and reads the body as UTF-8. pick() extracts the named member, and
 * JacksonMapper converts it to the caller's type. A 401 answer throws SessionRefusedException, and
 * any other non-200 status throws a plain IOException.
 */
package com.qualeto.android.model.helper;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.R;
import com.qualeto.android.util.Utils;
import com.qualeto.model.service.JacksonMapper;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * Talks to the app's server. Every answer is a JSON object; the field argument names the member
 * that is returned, converted to the requested type. The session cookie goes with each request.
 */
@Singleton
public class HttpHelper {

    /**
     * The server refused the session: no login, or a cookie it doesn't know.
     */
    public static class SessionRefusedException extends IOException {
        private static final long serialVersionUID = 1L;

        public SessionRefusedException(String message) {
            super(message);
        }
    }

    private static final String CHARSET = "UTF-8";
    /**
     * A connection must be made within 10 s, and each read waits at most 20 s.
     */
    private static final int CONNECT_TIMEOUT_IN_MS = 10000;
    private static final int READ_TIMEOUT_IN_MS = 20000;

    private final String baseUrl;
    private final JacksonMapper jacksonMapper = new JacksonMapper();
    /**
     * The cookie is volatile so background requests see the latest value set. While it is null, no
     * Cookie header is sent.
     */
    private volatile String cookie;

    @Inject
    public HttpHelper(Application app) {
        // Paths are joined by plain concatenation, as in baseUrl + "user/detail", with no
        // separator added.
        baseUrl = app.getString(R.string.server_url);
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public <T> T get(String path, Map<String, ?> params, TypeReference<T> type, String field) throws IOException {
        // The TypeReference overloads serve generic targets such as List<MobileUserInfo>, which a
        // Class cannot express.
        return jacksonMapper.fromJson(get(path, params, field), type);
    }

    public <T> T get(String path, Map<String, ?> params, Class<T> type, String field) throws IOException {
        return jacksonMapper.fromJson(get(path, params, field), type);
    }

    public <T> T post(String path, Map<String, ?> params, Class<T> type, String field) throws IOException {
        return jacksonMapper.fromJson(post(path, params, field), type);
    }

    public <T> T post(String path, Map<String, ?> params, TypeReference<T> type, String field) throws IOException {
        return jacksonMapper.fromJson(post(path, params, field), type);
    }

    /**
     * Sends the data as the one part "file" of a multipart/form-data request.
     */
    public <T> T multipartPost(String path, byte[] data, String filename, String mimeType, Class<T> type,
            String field) throws IOException {
        // The boundary is "----" followed by 32 hex digits from a random UUID, so it is unlikely
        // to occur inside the data.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The filename and MIME type are inserted into the part headers as given.
        body.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n"
                + "Content-Type: " + mimeType + "\r\n\r\n").getBytes(CHARSET));
        body.write(data);
        // The closing delimiter ends with "--", which marks the final part.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
        String answer = request(new URL(baseUrl + path), "POST", "multipart/form-data; boundary=" + boundary,
                body.toByteArray());
        return jacksonMapper.fromJson(pick(answer, field), type);
    }

    private String get(String path, Map<String, ?> params, String field) throws IOException {
        String query = encode(params);
        // An empty query adds no "?". For example, {itemId: "a b"} gives "?itemId=a+b".
        URL url = new URL(baseUrl + path + (query.length() > 0 ? "?" + query : ""));
        return pick(request(url, "GET", null, null), field);
    }

    private String post(String path, Map<String, ?> params, String field) throws IOException {
        // The parameters travel as a urlencoded form body instead of in the URL.
        String answer = request(new URL(baseUrl + path), "POST",
                "application/x-www-form-urlencoded; charset=" + CHARSET, encode(params).getBytes(CHARSET));
        return pick(answer, field);
    }

    /**
     * The chosen member as JSON text; a missing member reads as null.
     */
    private String pick(String answer, String field) {
        // JsonNode.get returns null when the member is absent.
        JsonNode member = jacksonMapper.fromJson(answer, JsonNode.class).get(field);
        // An explicit JSON null is a NullNode whose toString() is "null", so it parses the same as
        // a missing member.
        return member == null ? "null" : member.toString();
    }

    /**
     * Parameters with a null value are left out.
     */
    private String encode(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() == null)
                continue;
            if (sb.length() > 0)
                sb.append('&');
            // URLEncoder uses form encoding, so a space becomes "+". The pair order follows the
            // map's iteration, and a HashMap has no fixed order.
            sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(e.getValue().toString(), CHARSET));
        }
        return sb.toString();
    }

    private String request(URL url, String method, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT_IN_MS);
            conn.setReadTimeout(READ_TIMEOUT_IN_MS);
            conn.setUseCaches(false);
            // The cookie is read once, so one request uses a single consistent value.
            String currentCookie = cookie;
            if (currentCookie != null) {
                conn.setRequestProperty("Cookie", currentCookie);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // The body length is known, so it is streamed with a Content-Length instead of
                // being chunked.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // getResponseCode() sends the request, if not sent yet, and waits for the status line.
            int code = conn.getResponseCode();
            // ProgressAsyncTask turns this exception into an invalidated login.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new SessionRefusedException("Session refused for " + method + " " + url);
            } else if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + method + " " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            Utils.copy(conn.getInputStream(), answer);
            return answer.toString(CHARSET);
        } finally {
            // Disconnecting in finally frees the connection on success and on every thrown
            // exception.
            conn.disconnect();
        }
    }
}
