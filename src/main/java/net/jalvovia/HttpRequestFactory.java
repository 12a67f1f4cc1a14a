package net.jalvovia;

import java.util.Collections;
import java.util.Map;

public class HttpRequestFactory {
    public HttpRequest2 newRequest(String str) {
        // A request without parameters gets an empty map, so nothing is appended to the URL.
        return newRequestWithParams(str, Collections.emptyMap());
    }

    public HttpRequest2 newRequestWithParams(String str, Map<String, String> map) {
        return new HttpRequest2(str, map);
    }
}
