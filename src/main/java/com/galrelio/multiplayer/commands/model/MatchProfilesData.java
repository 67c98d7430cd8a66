package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;
import java.util.List;

/**
 * The profiles of every player of a match.
 */
public class MatchProfilesData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ProfileData> profileDatas;

    public List<ProfileData> getProfileDatas() {
        return profileDatas;
    }
}
