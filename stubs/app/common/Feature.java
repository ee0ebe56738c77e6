/*
 * Stand-in for Play services' Feature (com.google.android.gms.common.Feature, renamed app.common in the shrunk
 * build), which this build does not use: a named API feature and its version (app.binder.Features). Only the members
 * that the library copies in src/main/java call; see README.md, "Stand-ins".
 */
package app.common;

public class Feature {
    private final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
