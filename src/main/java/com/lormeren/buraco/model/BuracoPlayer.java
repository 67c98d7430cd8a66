/*
 * Holds one seat's state: its hand, its team, its table position, a pot flag, and a profile that
 * can be swapped to a bot identity and back. setProfile records the profile's username and avatar
 * when it is called. turnIntoBot overwrites them on the shared profile object, and turnBackFromBot
 * writes the recorded values back. So setProfile must run before either of the other two.
 */
package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;
import com.galrelio.multiplayer.commands.model.ProfileData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuracoPlayer implements Serializable {

    private static final long serialVersionUID = 796847026349033028L;
    /**
     * The hand itself; getCards hands out this same list, so changes made by callers show up here.
     */
    private final List<Card> cards;
    private final String id;
    private final int tablePos;
    private String playerSavedName;
    private String playerSavedAvatar;
    private ProfileData profile;
    private Team team;
    private Boolean hasPot = false;
    private boolean bot = false;

    public BuracoPlayer(String id, int tablePos, Team team) {
        this.cards = new ArrayList<Card>();
        this.id = id;
        this.tablePos = tablePos;
        this.team = team;
    }

    /**
     * Changes the profile object in place, so any other holder of the same ProfileData sees the
     * bot name and avatar too.
     */
    public void turnIntoBot(String botName, String botAvatar) {
        profile.setAvatar(botAvatar);
        profile.setUsername(botName);

        this.setBot(true);
    }

    public void turnBackFromBot() {
        profile.setUsername(playerSavedName);
        profile.setAvatar(playerSavedAvatar);
        this.bot = false;
    }

    public final List<Card> getCards() {
        return cards;
    }

    public final void addCard(Card card) {
        this.cards.add(card);
    }

    public final void addCards(List<Card> newCards) {
        this.cards.addAll(newCards);
    }

    public final void removeCard(Card card) {
        // List.remove drops only the first equal card, so one copy of a duplicated card stays in
        // the hand.
        this.cards.remove(card);
    }

    public final void removeCards(List<Card> cards) {
        // Unlike removeCard, removeAll drops every equal card in the hand, duplicates included.
        this.cards.removeAll(cards);
    }

    public final boolean hasCard(Card card) {
        return this.cards.contains(card);
    }

    public final boolean hasCards(List<Card> newCards) {
        // containsAll ignores counts: asking for two equal cards succeeds when the hand holds just
        // one.
        return this.cards.containsAll(newCards);
    }

    public final boolean hasCardsLeft() {
        return !this.cards.isEmpty();
    }

    public final Team getTeam() {
        return this.team;
    }

    public final void setTeam(Team team) {
        this.team = team;
    }

    public final String getId() {
        return this.id;
    }

    public final int getTablePos() {
        return this.tablePos;
    }

    public int getCardsSize() {
        return this.cards.size();
    }

    @Override
    public String toString() {
        return "Player [id=" + this.id + ", tablePos=" + this.tablePos + ", team=" + this.team + ", cards=" + this.cards
                + "]";
    }

    public Boolean getHasPot() {
        return hasPot;
    }

    public void setHasPot(final Boolean hasPot) {
        this.hasPot = hasPot;
    }

    public ProfileData getProfile() {
        return profile;
    }

    public void setProfile(ProfileData profile) {
        this.profile = profile;
        this.playerSavedAvatar = profile.getAvatar();
        this.playerSavedName = profile.getUsername();
    }

    public boolean isBot() {
        return bot;
    }

    public void setBot(boolean bot) {
        this.bot = bot;
    }
}
