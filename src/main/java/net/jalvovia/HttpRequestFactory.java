/*
 * Creates HttpRequest2 instances. NewRequest passes an empty map, so the URL is requested
 * unchanged.
 */
package net.jalvovia;

import java.util.Collections;
import java.util.Map;

public class HttpRequestFactory {
    public HttpRequest2 newRequest(String url) {
        return newRequestWithParams(url, Collections.emptyMap());
    }

    public HttpRequest2 newRequestWithParams(String url, Map<String, String> queryParams) {
        return new HttpRequest2(url, queryParams);
    }
}
