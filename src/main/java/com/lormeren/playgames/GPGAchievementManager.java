package com.lormeren.playgames;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is using internal to manage the Achievements sending process to server. It is saved in
 * <p/>
 * {@link SharedPreferences}
 */
class GPGAchievementManager {

  /**
   * The achievement subclass to handle all interactions
   */
  class PendingAchievement extends JSONObject {
    /**
     * Create an empty
     */
    public PendingAchievement() {
    }

    /**
     * Create a PendingAchievement from an existent
     */
    public PendingAchievement(JSONObject achievement) throws JSONException {
      // The source is reparsed from its text, so later puts on this object leave the source
      // unchanged.
      super(achievement.toString());
    }

    /**
     * Obtain the actual achievementId. Swallow execution.
     *
     * @return Obtain the Achievement Id required to send the achievement to server
     */
    public String getAchievementId() {
      String result = null;
      try {
        // A missing key prints a stack trace and returns null, so callers never get an exception.
        result = getString("achievement_id");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return result;
    }

    /**
     * Obtain the actual steps. Swallow execution.
     *
     * @return Obtain the achievement's steps required to send the achievement to server
     *
     * @see GPGAchievementManager#PendingAchievement#hasSteps()
     */
    public int getSteps() {
      int value = 0;
      try {
        // A missing steps key returns 0, so check hasSteps to tell an unlock from an increment.
        value = getInt("steps");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return value;
    }

    /**
     * Store the achievementId. Swallow execution.
     *
     * @return This object setting
     */
    public PendingAchievement setAchievementId(String achievementId) {
      try {
        put("achievement_id", achievementId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return this;
    }

    /**
     * Store the actual step
     *
     * @return This object setting
     */
    public PendingAchievement setSteps(int steps) {
      try {
        put("steps", steps);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return this;
    }

    /**
     * If this achievement should be sent as 'Incremental'
     *
     * @return true for incremental
     */
    public boolean hasSteps() {
      // The presence of the key decides the call, so an entry with steps 0 is still sent as an
      // increment.
      return has("steps");
    }
  }

  /**
   * The queue lives in preferences as a JSON array under pending_achievements. pendingAchievements
   * is only a working copy: it is reloaded at the start of each operation and set to null after
   * saving.
   */
  private SharedPreferences        prefs;
  private List<PendingAchievement> pendingAchievements;

  /**
   * Create a new instance using {@link SharedPreferences}.
   */
  public GPGAchievementManager(SharedPreferences preferences) {
    this.prefs = preferences;
  }

  /**
   * Load all the achievements to {@link GPGAchievementManager#pendingAchievements}.
   */
  void loadAchievements() {
    // This always starts from an empty list, so missing or unreadable preferences give an empty
    // queue, not null.
    this.pendingAchievements = new ArrayList<>();
    String prefString = prefs.getString("pending_achievements", null);
    if (prefString != null) {
      try {
        JSONArray pendingAchievements = new JSONArray(prefString);
        for (int i = 0; i < pendingAchievements.length(); i++) {
          try {
            // A malformed entry is skipped on its own, and the rest of the array still loads.
            PendingAchievement pendingAchievement = new PendingAchievement(
                pendingAchievements.getJSONObject(i));
            this.pendingAchievements.add(pendingAchievement);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Serialize and persist the local @{PendingAchievement}
   */
  void saveAchievements(List<PendingAchievement> pendingAchievements) {
    SharedPreferences.Editor editor = prefs.edit();
    if (pendingAchievements != null) {
      // Each entry is a JSONObject, so the text has the same shape that loadAchievements reads
      // back.
      JSONArray pendingAchievementsJSON = new JSONArray(pendingAchievements);
      String prefString = pendingAchievementsJSON.toString();

      editor.putString("pending_achievements", prefString);
    } else {
      // Passing null removes the key, and the next load then gives an empty queue.
      editor.remove("pending_achievements");
    }
    // apply updates the in-memory preferences at once, so the next load sees this write.
    editor.apply();

    this.pendingAchievements = null;
  }

  /**
   * Add a new non-incremental achievements
   */
  void unlockAchievement(String achievementId) {
    this.loadAchievements();

    PendingAchievement pendingAchievement = new PendingAchievement();
    pendingAchievement.setAchievementId(achievementId);

    // Entries are appended and never merged, so unlocking the same id twice queues two entries.
    pendingAchievements.add(pendingAchievement);

    this.saveAchievements(pendingAchievements);
  }

  /**
   * Add a new incremental achievements
   */
  void incrementAchievement(String achievementId, int steps) {
    this.loadAchievements();

    PendingAchievement pendingAchievement = new PendingAchievement();
    pendingAchievement.setAchievementId(achievementId).setSteps(steps);

    pendingAchievements.add(pendingAchievement);

    this.saveAchievements(pendingAchievements);
  }

  /**
   * Submit all the pending achievements to Google Play Games Services
   *
   * @param client the GoogleApiClient
   */
  void publishPendingAchievements(GoogleApiClient client) {
    this.loadAchievements();

    // Entries are sent oldest first, in the order they were queued.
    while (pendingAchievements.size() > 0) {
      PendingAchievement achievement = pendingAchievements.get(0);
      if (achievement.hasSteps()) {
        Games.Achievements.increment(client, achievement.getAchievementId(), achievement.getSteps());
      } else {
        Games.Achievements.unlock(client, achievement.getAchievementId());
      }
      pendingAchievements.remove(0);
    }

    // The stored queue is removed once every entry has been passed to the Games API.
    this.saveAchievements(null);
  }
}
