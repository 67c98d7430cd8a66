/*
 * Receives forgot-password progress: request sent, success, server error text, or a cancel.
 */
package com.galrelio.multiplayer.dialogs.forgotpassword;

public interface IForgotPasswordCallback {
    void onSendRequest();
    void onSuccess();
    void onError(String message);
    void onCancel();
}
