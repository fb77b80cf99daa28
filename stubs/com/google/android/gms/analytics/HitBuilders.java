// Stand-in for the Google Analytics SDK hit builders (not served by any registry here): builds plain hit maps.
package com.google.android.gms.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public ScreenViewBuilder() {
            params.put("hitType", "screenview");
        }

        /** Copies the utm_* pairs of the URL's query, and of a "referrer" value inside it. */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            if (url != null) {
                int query = url.indexOf('?');
                putCampaignParams(query < 0 ? url : url.substring(query + 1));
            }
            return this;
        }

        private void putCampaignParams(String query) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                String value = decode(pair.substring(eq + 1));
                if (key.equals("referrer")) {
                    putCampaignParams(value);
                } else if (key.startsWith("utm_")) {
                    params.put(key, value);
                }
            }
        }

        private static String decode(String value) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return value;
            }
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
