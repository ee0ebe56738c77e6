package app.config;

import encoding.d_2;

/**
 * Calls return the binder so that they can be chained.
 */
public interface ComponentBinder {

    public ComponentBinder bind(Class componentDispacher, d_2 objectInterceptor);

}
