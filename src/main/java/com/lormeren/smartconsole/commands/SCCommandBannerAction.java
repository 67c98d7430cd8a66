/*
 * Checks and holds the action and banner of a BANNER_ACTION command; SCCommand.parse builds one so
 * that bad arguments are rejected while parsing.
 */
package com.lormeren.smartconsole.commands;

import com.lormeren.smartconsole.SCBannerType;

/**
 * "BANNER_ACTION action banner": shows, hides or refreshes one banner type.
 */
public class SCCommandBannerAction {

    public enum ActionType {
        SHOW, HIDE, REFRESH
    }

    private final ActionType actionType;
    private final SCBannerType bannerType;

    /**
     * A missing or unknown word throws IllegalArgumentException; arguments after the second are
     * ignored.
     */
    public SCCommandBannerAction(SCCommand command) {
        actionType = SCCommand.valueOf(ActionType.class, command.getArgument(0));
        bannerType = SCCommand.valueOf(SCBannerType.class, command.getArgument(1));
    }

    public ActionType getActionType() {
        return actionType;
    }

    public SCBannerType getBannerType() {
        return bannerType;
    }
}
