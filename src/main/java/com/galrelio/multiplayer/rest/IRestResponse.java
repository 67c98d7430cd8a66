package com.galrelio.multiplayer.rest;

/**
 * Callback for the REST requests. The requests here pass an empty string as content on failure.
 */
public interface IRestResponse {

    /**
     * 
     * @param success
     *            - if the send was made with success
     * @param content
     *            - the response content
     */
    void onReceive(boolean success, String content);
}
