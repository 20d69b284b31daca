// Stand-in for Google Play services' analytics HitBuilders: only the builders and setters
// Analytics_Handler calls. build() gives the hit's parameters as a map.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys here are bare parameter names like "t" and "ec"; the library's builders use "&t", "&ec" and
 * so on.
 */
public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> Hit = new LinkedHashMap<>();

        public EventBuilder() {
            Hit.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            Hit.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            Hit.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            Hit.put("el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            Hit.put("ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(Hit);
        }
    }
}
