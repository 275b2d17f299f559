/*
 * Has a single level, App, and nothing attached to it.
 */
package quic;

public enum EncryptionLevel {
    App
}
