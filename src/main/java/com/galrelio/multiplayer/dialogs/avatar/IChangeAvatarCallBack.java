/*
 * Receives the outcome of the change-avatar dialog: a new avatar, error text, or a cancel.
 */
package com.galrelio.multiplayer.dialogs.avatar;

public interface IChangeAvatarCallBack {
    void onAvatarChanged(String newAvatar);
    void onError(String message);
    void onCancel();
}
