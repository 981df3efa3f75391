/*
 * Declares an empty package-private class with no fields or methods.
 */
package software.fensario.xmiui7;

class PlaceholderHolder {
}
