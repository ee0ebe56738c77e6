/*
 * Exposes one layout id as a static constant, set once when the class initializes.
 */
package layouts;

public abstract class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131230840;
    }
}
