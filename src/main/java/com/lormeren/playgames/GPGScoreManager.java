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
 * It is using internal to manage the Score sending process to server. It is saved in
 * <p/>
 * {@link SharedPreferences}
 */
class GPGScoreManager {
  /**
   * The score subclass to handle interactions.
   */
  class PendingScore extends JSONObject {
    /**
     * Create empty object.
     */
    public PendingScore() {

    }

    /**
     * Create score from an existent one.
     */
    public PendingScore(JSONObject score) throws JSONException {
      // The source is reparsed from its text, so the copy is independent of it.
      super(score.toString());
    }

    /**
     * Obtain the actual boardId. Swallow execution.
     *
     * @return Obtain the BoardID required to send score to server
     */
    public String getBoardId() {
      String result = null;
      try {
        // A missing key prints a stack trace and returns null.
        result = getString("board_id");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return result;
    }

    /**
     * Obtain the actual score. Swallow execution.
     *
     * @return Obtain the score required to send score to server
     */
    public long getScore() {
      long result = 0L;
      try {
        // A missing score key returns 0, which is then submitted as the score.
        result = getLong("score");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return result;
    }

    /**
     * Store the boardId. Swallow execution.
     *
     * @return This object setting
     */
    public PendingScore setBoardId(String boardId) {
      try {
        put("board_id", boardId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return this;
    }

    /**
     * Store the score
     *
     * @return This object setting
     */
    public PendingScore setScore(long score) {
      try {
        put("score", score);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return this;
    }
  }

  private static final String PENDING_SCORE = "pending_scores";

  private SharedPreferences prefs;

  /**
   * This is a working copy of the stored queue: it is reloaded before each operation and set to
   * null after saving.
   */
  private List<PendingScore> pendingScores;

  /**
   * Create a new instance using {@link SharedPreferences}.
   */
  public GPGScoreManager(SharedPreferences preferences) {
    this.prefs = preferences;
  }

  /**
   * Load all the scores to {@link GPGScoreManager#pendingScores}.
   */
  void loadScores() {
    // This always starts empty, so a missing key or unreadable text gives an empty queue.
    this.pendingScores = new ArrayList<>();
    String prefString = prefs.getString(PENDING_SCORE, null);
    if (prefString != null) {
      try {
        JSONArray pendingScores = new JSONArray(prefString);
        for (int i = 0; i < pendingScores.length(); i++) {
          try {
            // A malformed entry is skipped, and the remaining entries still load.
            PendingScore pendingScore = new PendingScore(pendingScores.getJSONObject(i));
            this.pendingScores.add(pendingScore);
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
   * Serialize and persist the local @{PendingScore}
   */
  void saveScores(List<PendingScore> pendingScores) {
    SharedPreferences.Editor editor = prefs.edit();
    if (pendingScores != null) {
      // The entries are JSONObjects, so the serialized array round-trips through loadScores.
      JSONArray pendingScoresJSON = new JSONArray(pendingScores);
      String prefString = pendingScoresJSON.toString();

      editor.putString(PENDING_SCORE, prefString);
    } else {
      // Passing null removes the key, which clears the queue.
      editor.remove(PENDING_SCORE);
    }
    editor.apply();

    this.pendingScores = null;
  }

  /**
   * Submit a new score
   */
  void submitScore(String boardId, long score) {
    this.loadScores();

    PendingScore pendingScore = new PendingScore();
    pendingScore.setBoardId(boardId).setScore(score);

    // Scores are appended and never merged, so two scores for one board are both submitted.
    pendingScores.add(pendingScore);

    this.saveScores(pendingScores);
  }

  /**
   * Submit all the scores to Google Play Games Services
   *
   * @param client the GoogleApiClient
   */
  void publishPendingScores(GoogleApiClient client) {
    this.loadScores();

    // Scores are sent oldest first.
    while (pendingScores.size() > 0) {
      PendingScore pendingScore = pendingScores.get(0);

      Games.Leaderboards.submitScore(client, pendingScore.getBoardId(), pendingScore.getScore());

      pendingScores.remove(0);
    }

    // The stored queue is cleared once every score has been passed to the Games API.
    this.saveScores(null);
  }
}
