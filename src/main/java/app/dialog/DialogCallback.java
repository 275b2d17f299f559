/*
 * Two-method callback for accepting or rejecting a dialog.
 */
package app.dialog;

public interface DialogCallback {
    void onAccept();

    void onReject();
}
