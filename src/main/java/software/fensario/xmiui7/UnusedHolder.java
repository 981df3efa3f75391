/*
 * Declares an empty public final class with no fields or methods.
 */
package software.fensario.xmiui7;

public final class UnusedHolder {

}
