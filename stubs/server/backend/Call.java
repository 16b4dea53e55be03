// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. One request as the routes see it: parameters from the query string and from
// an x-www-form-urlencoded or multipart body (any method), cookies, uploaded parts, the user found
// by the __TOKEN cookie; and what the route sets for the reply (msg, a new session token).
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {

    /** A failed request: the route throws it and the reply gets this ret and msg. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int ret;

        Fail(String msg) {
            this(1, msg);
        }

        Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        final String filename;
        final String contentType;
        final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    /** Route path: the request path without the leading "/", e.g. "user-main/login". */
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> cookies = new HashMap<>();
    final Map<String, Part> parts = new HashMap<>();
    final String contentType;
    final byte[] body;
    final String baseUrl;
    private final Store store;

    /** Reply message on success; routes may change it. */
    String msg = "成功";
    /** Set when the route opened a session: sent as the first Set-Cookie, __TOKEN=&lt;token&gt;. */
    String newToken;

    Call(HttpExchange ex, Store store, String baseUrl) throws IOException {
        this.store = store;
        this.baseUrl = baseUrl;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        this.contentType = ct == null ? "" : ct;
        this.body = readAll(ex.getRequestBody());

        parseForm(ex.getRequestURI().getRawQuery());
        String lower = contentType.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/")) {
            parseMultipart();
        }
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    // ---- parameters ----

    /** The parameter, trimmed; null when missing or empty. */
    String str(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        return v.trim();
    }

    String str(String name, String def) {
        String v = str(name);
        return v == null ? def : v;
    }

    /** The parameter, or a failure with the given message when it is missing. */
    String need(String name, String failMsg) {
        String v = str(name);
        if (v == null) {
            throw new Fail(failMsg);
        }
        return v;
    }

    int integer(String name, int def) {
        String v = str(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail("参数错误：" + name);
        }
    }

    /** A decimal parameter; null when missing or not a number. */
    Double decimal(String name) {
        String v = str(name);
        try {
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- session ----

    /** The user of the __TOKEN cookie, or null. */
    JsonObject userOrNull() {
        return store.userByToken(cookies.get("__TOKEN"));
    }

    /** The user of the __TOKEN cookie; fails with "请先登录" when there is none. */
    JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) {
            throw new Fail("请先登录");
        }
        return u;
    }

    String token() {
        return cookies.get("__TOKEN");
    }

    // ---- parsing ----

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s; // not valid percent-encoding (GET maps are sent unescaped): keep as given
        }
    }

    /** Splits a multipart body on its boundary. Text parts become parameters, file parts go to parts. */
    private void parseMultipart() {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipCrlf(start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[end - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                addPart(headers, content);
            }
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content) {
        String name = null;
        String filename = null;
        String type = null;
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = headerParam(line, "name");
                filename = headerParam(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (filename == null) {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        } else {
            parts.put(name, new Part(filename, type, content));
        }
    }

    /** Value of name="..." in a header line, matching the exact parameter name (not filename for name). */
    private static String headerParam(String line, String param) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(param)) {
                return piece.substring(eq + 1).trim().replace("\"", "");
            }
        }
        return null;
    }

    private int skipCrlf(int i) {
        if (i + 1 < body.length && body[i] == '\r' && body[i + 1] == '\n') {
            return i + 2;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
