/*
 * Exposes one fixed int constant through a class that cannot be instantiated.
 */
package app.promo;

public abstract class ResourceIdsThree {
    public static final int value = 2131297471;
}
