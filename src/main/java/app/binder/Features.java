package app.binder;

import app.common.Feature;

/**
 * Feature constants (name and version) known to this client.
 */
public abstract class Features {
    public static final Feature CLIENT_TELEMETRY_FEATURE;
    public static final Feature[] FEATURES;

    static {
        // The feature version is 1; FEATURES lists every constant in this class, so a new feature
        // must be added to both.
        CLIENT_TELEMETRY_FEATURE = new Feature("CLIENT_TELEMETRY", 1L);
        FEATURES = new Feature[] {CLIENT_TELEMETRY_FEATURE};
    }
}
