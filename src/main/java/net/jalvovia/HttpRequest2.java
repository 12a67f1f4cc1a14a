package net.jalvovia;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.network.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Builds and runs one HTTPS GET request. Query parameters are appended to the URL, and headers are
 * sent as request properties.
 */
public class HttpRequest2 {

    private static final String METHOD_GET = "GET";

    private static final int TIMEOUT_MS = 10000;
    private static final int BUFFER_SIZE = 8192;

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> queryParams;

    /**
     * The parameter map is stored without copying, so changes made to it before execute() show up
     * in the URL. A null map fails in execute().
     */
    public HttpRequest2(String str, Map<String, String> map) {
        this.url = str;
        this.queryParams = map;
        this.headers = new HashMap<>();
    }

    /**
     * Joins entries in map iteration order with no encoding. A null value becomes empty, so {a=1,
     * b=null} gives "a=1&b=".
     */
    private String buildQuery(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        if (!it.hasNext()) {
            return "";
        }
        Map.Entry<String, String> next = it.next();
        sb.append(next.getKey()).append("=").append(next.getValue() != null ? next.getValue() : "");
        while (it.hasNext()) {
            Map.Entry<String, String> next2 = it.next();
            sb.append("&").append(next2.getKey()).append("=").append(next2.getValue() != null ? next2.getValue() : "");
        }
        return sb.toString();
    }

    private String appendQuery(String str, Map<String, String> map) {
        String buildQuery = buildQuery(map);
        if (buildQuery.isEmpty()) {
            return str;
        }
        // An existing query is extended: "h/p?x=2" becomes "h/p?x=2&a=1", and a trailing "&" is
        // not doubled.
        if (str.contains("?")) {
            return str + (!str.endsWith("&") ? "&" + buildQuery : buildQuery);
        }
        return str + "?" + buildQuery;
    }

    private String readStream(InputStream inputStream) throws IOException {
        // The body is always decoded as UTF-8, whatever charset the response declares.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] cArr = new char[BUFFER_SIZE];
        StringBuilder sb = new StringBuilder();
        while (true) {
            int read = bufferedReader.read(cArr);
            if (read == -1) {
                return sb.toString();
            }
            sb.append(cArr, 0, read);
        }
    }

    public HttpResponse execute() throws IOException {
        String readStream = null;
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        int responseCode;
        try {
            String appendQuery = appendQuery(url, queryParams);

            Logger.getLogger().v("GET Request URL: " + appendQuery);

            // The cast fails for a URL that is not HTTPS; the catch below closes, disconnects and
            // rethrows.
            httpsURLConnection = (HttpsURLConnection) new URL(appendQuery).openConnection();
            httpsURLConnection.setReadTimeout(TIMEOUT_MS);
            httpsURLConnection.setConnectTimeout(TIMEOUT_MS);
            httpsURLConnection.setRequestMethod(METHOD_GET);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpsURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            httpsURLConnection.connect();
            responseCode = httpsURLConnection.getResponseCode();
            // getInputStream() throws for error statuses, so those reach the caller as an
            // IOException rather than as an HttpResponse.
            inputStream = httpsURLConnection.getInputStream();
            if (inputStream != null) {
                readStream = readStream(inputStream);
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            throw th;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        // Reached only after a successful connect, so the connection is not null here.
        httpsURLConnection.disconnect();
        return new HttpResponse(responseCode, readStream);
    }

    /**
     * Headers are kept one per name, so a repeated name replaces the earlier value. Headers must
     * be added before execute().
     */
    public HttpRequest2 addHeader(String str, String str2) {
        this.headers.put(str, str2);
        return this;
    }

    public HttpRequest2 addHeaderEntry(Map.Entry<String, String> entry) {
        return addHeader(entry.getKey(), entry.getValue());
    }
}
