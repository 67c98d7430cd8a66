/*
 * Builds a table of the stored single-player statistics at runtime. Stats.load fills
 * Stats.gameStats, then each tab and each group gets a bold header, and each value gets a row with
 * its name and its formatted number. label makes the plain text cells, and header builds on label
 * by adding size, weight and top spacing.
 */
package com.galrelio.menu;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lormeren.gamestats.model.GameStatsData;
import com.galrelio.buraco.R;
import com.galrelio.buraco.Stats;
import com.galrelio.util.ImmersiveUtil;

/**
 * Shows the single player stats kept by Stats: for each tab (2 and 4 players) and each group
 * (difficulty), every value with its name.
 */
public class StatsBuraco extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Loading creates and saves zeroed stats when none are stored yet.
		Stats.load(this);
		// Rows are added in the order that getTabs, getGroups and getValues return them. Tab
		// headers use 20sp and group headers 16sp, so the two levels stand apart.
		TableLayout table = (TableLayout) findViewById(R.id.statsTable);
		for (GameStatsData.Tab tab : Stats.gameStats.getTabs()) {
			table.addView(header(tab.getName(), 20));
			for (GameStatsData.Group group : tab.getGroups()) {
				table.addView(header(group.getName(), 16));
				for (GameStatsData.Value value : group.getValues()) {
					TableRow row = new TableRow(this);
					row.addView(label(value.getName()));
					// The number goes through Stats.format, and the value's suffix is appended
					// unchanged after it.
					row.addView(label(Stats.format.format(value.getValue()) + value.getSuffix()));
					table.addView(row);
				}
			}
		}

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (null != getSupportActionBar()) {
			getSupportActionBar().setTitle(R.string.stats);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(this.getWindow());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private TextView label(String text) {
		TextView view = new TextView(this);
		view.setText(text);
		return view;
	}

	private TextView header(String text, float sizeSp) {
		TextView view = label(text);
		view.setTextSize(sizeSp);
		view.setTypeface(Typeface.DEFAULT_BOLD);
		// The 8 dp gap is converted to pixels by the screen density and truncated: for example, 8
		// × 1.5 = 12 px and 8 × 2.75 = 22 px.
		view.setPadding(0, (int) (8 * getResources().getDisplayMetrics().density), 0, 0);
		return view;
	}
}
