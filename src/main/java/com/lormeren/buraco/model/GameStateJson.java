/*
 * Converts game objects and multiplayer command payloads to and from JSON through one Gson
 * instance, created on first use and kept in a static field. Card values, suits and turn states
 * are written as plain integers and read back by looking the integer up again, so the numeric
 * codes of those types are the wire format. Card objects are built through a custom instance
 * creator before Gson fills their fields. Each typed toJson overload passes its declared class,
 * which Gson uses to pick the adapter for the top-level object.
 */
package com.lormeren.buraco.model;

import com.lormeren.buraco.model.card.Card;
import com.lormeren.buraco.model.card.CardValue;
import com.lormeren.buraco.model.card.Suit;
import com.lormeren.buraco.model.meld.Meld;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.galrelio.multiplayer.commands.model.CancelPlayNowRankedData;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PickupOpenDiscardPileData;
import com.galrelio.multiplayer.commands.model.PlayNowData;
import com.galrelio.multiplayer.commands.model.PlayNowRankedData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;

import java.lang.reflect.Type;
import java.util.List;

public class GameStateJson {

    /**
     * Shared by every GameStateJson instance; built lazily by getGson, so all instances use the
     * same adapters.
     */
    private static Gson gson = null;

    private Gson getGson() {
        if (GameStateJson.gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Serializer and deserializer for the same type are registered in separate calls; Gson
            // ends up using the serializer for writing and the deserializer for reading.
            gsonBuilder.registerTypeAdapter(CardValue.class, new CardValueSerializer());
            gsonBuilder.registerTypeAdapter(Suit.class, new SuitSerializer());

            gsonBuilder.registerTypeAdapter(CardValue.class, new CardValueDeserializer());
            gsonBuilder.registerTypeAdapter(Suit.class, new SuitDeserializer());
            // Gson asks this creator for a blank Card and then overwrites its fields from the
            // JSON.
            gsonBuilder.registerTypeAdapter(Card.class, new CardInstanceCreator());
            gsonBuilder.registerTypeAdapter(TurnState.class, new TurnStateSerializer());
            gsonBuilder.registerTypeAdapter(TurnState.class, new TurnStateDeserializer());

            GameStateJson.gson = gsonBuilder.create();

        }
        return GameStateJson.gson;
    }

    public String toJson(GameState target) {
        return getGson().toJson(target, GameState.class);
    }

    public String toJson(List<?> data) {
        // Passes no type token, so Gson works from the list's runtime class and each element's
        // runtime class; the custom card, suit and turn-state adapters still apply inside the
        // elements.
        return getGson().toJson(data);
    }

    public String toJson(Card card) {
        return getGson().toJson(card, Card.class);
    }

    public String toJson(BuracoPlayer player) {
        return getGson().toJson(player, BuracoPlayer.class);
    }

    public String toJson(Meld meld) {
        return getGson().toJson(meld, Meld.class);
    }

    public String toJson(TurnData turnData) {
        return getGson().toJson(turnData, TurnData.class);
    }

    public String toJson(DiscardData data) {
        return getGson().toJson(data, DiscardData.class);
    }

    public String toJson(DrawStockData data) {
        return getGson().toJson(data, DrawStockData.class);
    }

    public String toJson(MeldData data) {
        return getGson().toJson(data, MeldData.class);
    }

    public String toJson(PickupOpenDiscardPileData data) {
        return getGson().toJson(data, PickupOpenDiscardPileData.class);
    }

    public String toJson(PickupClosedDiscardPileData data) {
        return getGson().toJson(data, PickupClosedDiscardPileData.class);
    }

    public String toJson(final PotTakenData data) {
        return getGson().toJson(data, PotTakenData.class);
    }

    public String toJson(TurnState turnState) {
        return getGson().toJson(turnState, TurnState.class);
    }

    /**
     * Returns an instance of the requested class.
     */
    public <T> T fromJson(String json, Class<T> obj) {
        // Goes through the same configured Gson, so the integer codes written by toJson are
        // decoded back to enum constants; an unknown turn-state code becomes null.
        return getGson().fromJson(json, obj);
    }

    public String toJson(PlayNowData playNow) {
        return getGson().toJson(playNow, PlayNowData.class);
    }

    public String toJson(PlayNowRankedData playNow) {
        return getGson().toJson(playNow, PlayNowRankedData.class);
    }

    public String toJson(CancelPlayNowRankedData playNow) {
        return getGson().toJson(playNow, CancelPlayNowRankedData.class);
    }

    public String toJson(QuitPlayerData quitPlayer) {
        return getGson().toJson(quitPlayer, QuitPlayerData.class);
    }

    public String toJson(PlayersMessageData playerMessage) {
        return getGson().toJson(playerMessage, PlayersMessageData.class);
    }

    public String toJson(DisconnectPlayerData disconnectPlayerData) {
        return getGson().toJson(disconnectPlayerData, DisconnectPlayerData.class);
    }

    public String toJson(VoteRematchData voteRematchData) {
        return getGson().toJson(voteRematchData, VoteRematchData.class);
    }

    private class CardValueSerializer implements JsonSerializer<CardValue> {

        @Override
        public JsonElement serialize(CardValue cardValue, Type type,
                JsonSerializationContext jsonSerializationContext) {
            // Writes the value as a bare JSON number taken from getValueIntValue, so the enum
            // constant's name never appears in the output.
            return new JsonPrimitive(cardValue.getValueIntValue());
        }

    }

    private class CardValueDeserializer implements JsonDeserializer<CardValue> {

        @Override
        public CardValue deserialize(JsonElement jsonElement, Type type,
                JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            // Reads the number back and resolves it through CardValue.getByValue; a non-primitive
            // element throws IllegalStateException from getAsJsonPrimitive.
            return CardValue.getByValue(jsonElement.getAsJsonPrimitive().getAsInt());
        }
    }

    private class SuitSerializer implements JsonSerializer<Suit> {

        @Override
        public JsonElement serialize(Suit suit, Type type,
                JsonSerializationContext jsonSerializationContext) {
            // Same scheme as card values: the suit travels as its integer code.
            return new JsonPrimitive(suit.getSuitIntValue());
        }
    }

    private class SuitDeserializer implements JsonDeserializer<Suit> {

        @Override
        public Suit deserialize(JsonElement jsonElement, Type type,
                JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            // Mirror of SuitSerializer, resolving the integer through Suit.getByValue.
            return Suit.getByValue(jsonElement.getAsJsonPrimitive().getAsInt());
        }
    }

    private class CardInstanceCreator implements InstanceCreator<Card> {

        @Override
        public Card createInstance(Type type) {
            // Gson passes no field data here, so the arguments are fixed; fields present in the
            // JSON replace them afterwards and absent fields keep them.
            return new Card(0, null, null);
        }
    }

    private class TurnStateSerializer implements JsonSerializer<TurnState> {

        @Override
        public JsonElement serialize(TurnState turnState, Type type,
                JsonSerializationContext jsonSerializationContext) {
            // Writes 1 for DRAW and 2 for DISCARD, the codes TurnState defines.
            return new JsonPrimitive(turnState.getValue());
        }
    }

    private class TurnStateDeserializer implements JsonDeserializer<TurnState> {

        @Override
        public TurnState deserialize(JsonElement jsonElement, Type type,
                JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            // getByValue returns null for any code other than 1 or 2, so for example 3
            // deserializes to a null turn state instead of failing.
            return TurnState.getByValue(jsonElement.getAsJsonPrimitive().getAsInt());
        }
    }
}
