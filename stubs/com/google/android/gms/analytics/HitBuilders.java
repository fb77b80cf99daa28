// Stand-in for the Google Analytics SDK hit builders (not served by any registry here): builds plain hit maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public ScreenViewBuilder() {
            params.put("hitType", "screenview");
        }

        /** Campaign parameters are not kept: hits go nowhere. */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            // Plain key names are used here, whereas the SDK's hit maps use Measurement Protocol
            // keys such as "&t" and "&ec".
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
