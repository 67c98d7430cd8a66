package com.lormeren.playgames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is using to override in your project <p/> It's handle the onCreate, onDestroy,
 * onActivityResult forwarding callbacks to {@link GooglePlayGames} instance.
 */
public class BaseActivity extends Activity {

  /**
   * The created activities, in creation order.
   */
  static List<BaseActivity> mainActivities;

  /**
   * Return the most recently created activity of @mainActivities that is still alive.
   *
   * @return the last created activity, or null when there is none
   */
  static Activity getMainActivity() {
    // The newest live activity wins: if A and then B are created, B is returned, and once B is
    // destroyed, A is returned again.
    return mainActivities.size() > 0 ? mainActivities.get(mainActivities.size() - 1) : null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The first activity's onCreate creates this list, and all activities share it from then on.
    if (mainActivities == null) {
      mainActivities = new ArrayList<>();
    }
    mainActivities.add(this);
    GooglePlayGames.createInstance(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    // Removing the activity here stops getMainActivity from returning a destroyed activity.
    mainActivities.remove(this);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int request, int response, Intent data) {
    super.onActivityResult(request, response, data);
    // Every result is forwarded after the framework has handled it, whatever the request code.
    GooglePlayGames.instance().onActivityResult(request, response, data);
  }
}
