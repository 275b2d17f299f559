/*
 * Lists the four address scopes: unknown, local, none and global.
 */
package app.network;

public enum AddressScope {
    UNKNOWN,
    LOCAL,
    NONE,
    GLOBAL
}
