/*
 * Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), a service this build does not
 * rebuild: consent is not required here and ads may be requested. Only the members the app calls; see README.md.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
