/*
 * Performs one HTTPS GET. Execute appends the query map to the base URL and opens the connection
 * with fixed timeouts and any headers set through addHeader. It then reads the whole body as UTF-8
 * text and returns the status code with the body. Headers must be added before execute to be sent,
 * and the constructor keeps the caller's query map reference.
 */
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

public class HttpRequest2 {

    private static final String METHOD_GET = "GET";

    /**
     * Used for both connecting and reading, so each phase may take up to 10 seconds.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final int BUFFER_SIZE = 8192;

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> queryParams;

    public HttpRequest2(String url, Map<String, String> queryParams) {
        this.url = url;
        this.queryParams = queryParams;
        this.headers = new HashMap<>();
    }

    /**
     * Joins entries as key=value separated by &, in the map's iteration order, writing null values
     * as empty and keys and values as given. For example, {a=1, b=null} gives a=1&b=.
     */
    private String buildQuery(Map<String, String> queryParams) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = queryParams.entrySet().iterator();
        if (!it.hasNext()) {
            return "";
        }
        Map.Entry<String, String> firstEntry = it.next();
        sb.append(firstEntry.getKey()).append("=").append(firstEntry.getValue() != null ? firstEntry.getValue() : "");
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append("&").append(entry.getKey()).append("=").append(entry.getValue() != null ? entry.getValue() : "");
        }
        return sb.toString();
    }

    private String appendQuery(String url, Map<String, String> queryParams) {
        String query = buildQuery(queryParams);
        if (query.isEmpty()) {
            return url;
        }
        // An existing query gets the new pairs after an &, added only when the URL does not
        // already end with one. So path?p=1 becomes path?p=1&a=1, path?p=1& becomes path?p=1&a=1,
        // and path becomes path?a=1.
        if (url.contains("?")) {
            return url + (!url.endsWith("&") ? "&" + query : query);
        }
        return url + "?" + query;
    }

    /**
     * Reads in chunks of up to 8192 chars until the reader reports -1 at end of stream.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] buffer = new char[BUFFER_SIZE];
        StringBuilder sb = new StringBuilder();
        while (true) {
            int read = bufferedReader.read(buffer);
            if (read == -1) {
                return sb.toString();
            }
            sb.append(buffer, 0, read);
        }
    }

    public HttpResponse execute() throws IOException {
        String body = null;
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        int responseCode;
        try {
            String requestUrl = appendQuery(url, queryParams);

            Logger.getLogger().v("GET Request URL: " + requestUrl);

            // The cast requires an https URL, since another scheme's connection is not an
            // HttpsURLConnection and throws ClassCastException.
            httpsURLConnection = (HttpsURLConnection) new URL(requestUrl).openConnection();
            httpsURLConnection.setReadTimeout(TIMEOUT_MS);
            httpsURLConnection.setConnectTimeout(TIMEOUT_MS);
            httpsURLConnection.setRequestMethod(METHOD_GET);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpsURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            httpsURLConnection.connect();
            responseCode = httpsURLConnection.getResponseCode();
            // For error statuses getInputStream throws IOException, so such responses surface as
            // exceptions rather than as a returned code.
            inputStream = httpsURLConnection.getInputStream();
            if (inputStream != null) {
                body = readStream(inputStream);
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
        httpsURLConnection.disconnect();
        return new HttpResponse(responseCode, body);
    }

    /**
     * Adding a name again replaces its earlier value. Returns this so calls can be chained.
     */
    public HttpRequest2 addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }

    public HttpRequest2 addHeaderEntry(Map.Entry<String, String> entry) {
        return addHeader(entry.getKey(), entry.getValue());
    }
}
