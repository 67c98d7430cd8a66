package com.lormeren.onlineservicespushsdk.model;

/**
 * The kinds of push notification, as named by the "type" field of the invite data.
 */
public enum NotificationType {
    CHALLENGE("CHALLENGE"),
    INSTALL_BROADCAST("INSTALL_BROADCAST");

    private final String value;

    NotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the type whose value is the given text, or null when none is
     */
    public static NotificationType getType(String value) {
        for (NotificationType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
