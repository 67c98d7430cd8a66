/*
 * Callback contract through which the options panel reports each setting change after it has been
 * saved.
 */
package com.galrelio.buraco.options.menu;

public interface IOptionsMenuClickHandler {
    void onChangeSpeed(String speed);
    void onChangeDeck(int newDeck);
    void onChangeTable(int newTable);
    void onChangeOrientation(int newOrientation);
    void onChangeOrientationInv(boolean active);
}
