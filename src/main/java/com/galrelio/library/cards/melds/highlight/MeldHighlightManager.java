/*
 * A static registry of the meld highlights in the card scene. getNewHighlight builds a
 * half-transparent white highlight with a legend in the shared font, adds it to CardSpriteManager
 * at the next level index and records it; removeHighlight and reset take highlights out of both
 * the scene and the list. setTextFont must run before getNewHighlight, since each legend is built
 * with the font held at that moment.
 */
package com.galrelio.library.cards.melds.highlight;

import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;

public class MeldHighlightManager {
	/** Helper private constructor */
	private MeldHighlightManager() {
	}

	/** Array with meld highlights for this game */
	public static ArrayList<Rectangle> highlights = new ArrayList<Rectangle>();

	/** Font used for the highlight legends */
	private static Font textFont;

	public static void reset() {
		int numHigh = highlights.size();
		for (int i = 0; i < numHigh; i++) {
			CardSpriteManager.removeEntity(highlights.get(i));
		}
		highlights.clear();
	}

	public static MeldHighlight getNewHighlight() {
		MeldHighlight highlight = new MeldHighlight(0, 0, 1, 1);
		highlight.setScaleCenter(0, 0);
		highlight.setRotationCenter(0, 0);
		highlight.setColor(1, 1, 1, 0.5f);

		// Initialize Legend

		ChangeableText legend = new ChangeableText(0, 0, textFont,
				MeldsOnTable.cleanLegend, 6);

		highlight.setLegend(legend);

		CardSpriteManager.levelIndex++;
		CardSpriteManager.addEntity(highlight, CardSpriteManager.levelIndex);
		highlights.add(highlight);
		return highlight;
	}

	public static void removeHighlight(MeldHighlight highlight) {
		if (highlight != null) {
			highlights.remove(highlight);
			CardSpriteManager.removeEntity(highlight);
		}
	}

	public static void setTop(MeldHighlight highlight) {
		if (highlight == null)
			return;
		// Only highlights created here and not yet removed are raised to the top.
		if (highlights.indexOf(highlight) >= 0) {
			CardSpriteManager.setTop(highlight);
		}
	}

	public static Font getTextFont() {
		return textFont;
	}

	public static void setTextFont(Font textFont) {
		MeldHighlightManager.textFont = textFont;
	}
}
