package com.lormeren.playgames;

/**
 * Exception to be raised if an error occurs during the login of the user.
 */
public class GPGLoginErrorException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to catch it.
     */
    public GPGLoginErrorException(String message) {
        super(message);
    }
}
