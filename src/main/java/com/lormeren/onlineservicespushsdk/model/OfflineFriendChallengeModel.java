/*
 * Holds the invite data carried in a push message. OfflineFriendChallengeNotification passes the
 * "inviteData" JSON string to Gson, which fills these fields by their serialized names. The
 * notification code then reads the type, the sender name and the photo link through the getters.
 * The full constructor and the setters let the same shape be built by hand.
 */
package com.lormeren.onlineservicespushsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineFriendChallengeModel implements Serializable {

    @SerializedName("facebookFriendId")
    @Expose
    private String facebookFriendId;
    @SerializedName("facebookName")
    @Expose
    private String facebookName;
    @SerializedName("facebookPhotoUrl")
    @Expose
    private String facebookPhotoUrl;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Stays null when the JSON has no "payload" key, so a caller must check it before iterating.
     */
    @SerializedName("payload")
    @Expose
    private ArrayList<PayloadItemModel> payload = null;

    /**
     * Gson can use this no-argument constructor to create the object before it sets the fields
     * from the JSON.
     */
    public OfflineFriendChallengeModel() {}

    public OfflineFriendChallengeModel(String facebookFriendId, String facebookName,
                                       String facebookPhotoUrl, String type, ArrayList<PayloadItemModel> payload) {
        this.facebookFriendId = facebookFriendId;
        this.facebookName = facebookName;
        this.facebookPhotoUrl = facebookPhotoUrl;
        this.type = type;
        this.payload = payload;
    }

    public String getFacebookFriendId() {
        return facebookFriendId;
    }

    public void setFacebookFriendId(String facebookFriendId) {
        this.facebookFriendId = facebookFriendId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getFacebookPhotoUrl() {
        return facebookPhotoUrl;
    }

    public void setFacebookPhotoUrl(String facebookPhotoUrl) {
        this.facebookPhotoUrl = facebookPhotoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<PayloadItemModel> getPayload() {
        return payload;
    }

    public void setPayload(ArrayList<PayloadItemModel> payload) {
        this.payload = payload;
    }

}
