/*
 * Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), a service this build does not
 * rebuild: consent is not required here and ads may be requested. Only the members the app calls; see README.md.
 */
package com.google.android.ump;

public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
