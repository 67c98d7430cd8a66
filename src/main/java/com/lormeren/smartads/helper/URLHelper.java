/*
 * Turns a URL query string into a key-to-value map: it splits on "&", splits each pair at its
 * first "=", and URL-decodes both sides as UTF-8.
 */
package com.lormeren.smartads.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLHelper {

    public static Map<String, String> decodeQueryString(String query) throws UnsupportedEncodingException {
        Map<String, String> queryPairs = new HashMap<>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // A pair without "=" maps its key to an empty string. When a key repeats, the later
            // value replaces the earlier one.
            String[] keyValue = pair.split("=", 2);
            queryPairs.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return queryPairs;
    }
}
