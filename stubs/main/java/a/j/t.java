// Stand-in for the store owner type of the support library that the app was built with.
package a.j;

public interface t {
    /** The owner's store. */
    Object d();
}
