/*
 * Receives the change-nickname outcome: the saved name, server error text, or a cancel.
 */
package com.galrelio.multiplayer.dialogs.username;

public interface IChangeNameCallBack {
    void onNameChanged(String name);
    void onError(String message);
    void onCancel();
}
