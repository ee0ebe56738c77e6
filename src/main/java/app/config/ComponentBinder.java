/*
 * Contract for registering an ObjectEncoder against a type; bind returns a ComponentBinder.
 */
package app.config;

import encoding.ObjectEncoder;

public interface ComponentBinder {

    public ComponentBinder bind(Class type, ObjectEncoder encoder);

}
