/*
 * Contract for objects that configure themselves through a supplied ComponentBinder.
 */
package app.config;

public interface Configurable {

    public void configure( ComponentBinder binder );

}
