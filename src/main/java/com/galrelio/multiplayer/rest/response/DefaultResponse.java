package com.galrelio.multiplayer.rest.response;

/**
 * Reply of the REST calls that only report success or an error.
 */
public class DefaultResponse {

    private boolean successful;
    private int errorCode;
    private String errorMessage;

    public boolean isSuccessful() {
        return successful;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
