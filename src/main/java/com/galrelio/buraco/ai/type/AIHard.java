/*
 * Chooses a computer player's moves in a meld card game: where to draw from, which prepared
 * melding actions to play, and which card to discard. Candidate actions are worked out on a
 * background thread started here (AIManager.processAllPossibleMelds or processAddOneCardToMelds)
 * and read back from AIActionCreator.INSTANCE.actionList on a later call, so the decide methods
 * are polled repeatedly and return ACTION_WAIT on the call that starts a run. All inputs and
 * outputs go through static AIManager fields such as playerCards, deck, meld, card and cardBought.
 * AIManager.mustStartProcess and discardProcessStage record which step of the turn comes next, and
 * the field action is reused as scratch by every method.
 */
package com.galrelio.buraco.ai.type;

import com.galrelio.buraco.ai.AIAction;
import com.galrelio.buraco.ai.AIActionCreator;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.DiscardCardHardSequenceRankedPoints;
import com.galrelio.buraco.ai.DiscardCardMeldingRankedPoints;
import com.galrelio.buraco.ai.DiscardCardPoints;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.analysis.SequenceAnalysis;
import com.galrelio.library.cards.melds.MeldsOnTable;

/**
 * Hard artificial intelligence.
 * All possible actions are calculated first, and then this class
 * processes these actions.
 */
public class AIHard implements IAIType {

    /**
     * Seven cards is the length the checks treat as a canasta: melds at or above it, and new melds
     * of at least this many cards, follow different rules.
     */
    private static final int CANASTA_SIZE = 7;

    /**
     * Values for discardProcessStage: the first decideDiscard pass scores candidates against the
     * team's own melds, the second against the rival's.
     */
    public static final int PROCESS_OWN_MELDS = 1;
    public static final int PROCESS_RIVAL_MELDS = 2;

    /**
     * Both tables are indexed by retentionDegree, which is 9 at first and then set to 0, 3, 4 or
     * 5. For example, degree 3 needs a new meld worth at least 25 points and allows a non-clean
     * one only with CANASTA_SIZE cards, while degree 4 needs 50 points and allows it.
     */
    private static final int[] minPointsNewMeld = {0,0,25,25,50,50,100,100,200,200};
    private static final boolean[] allowNewDirtyMeld = {true,false,true,false,true,false,true,false,true,false};


    /**
     * The action currently being examined.
     */
    private AIAction action;
    /**
     * Clones of the hand cards, each carrying a discard score that decideDiscard builds up over
     * its passes; after sorting, candidates are taken from its top.
     */
    private Deck cardsToDiscard = new Deck();
    /**
     * Bonus for a card sharing its rank with another candidate, read at rank minus
     * discardPointsIndexDifference; rank 10, for example, reads index 3 and adds 10. Jokers skip
     * the table and get 50.
     */
    private int[] discardPoints = {20,0,5,10,15,
            20,20,15,10,5,
            5,0,0};

    /**
     * Offset subtracted from a card's rank to find its entry in discardPoints.
     */
    private int discardPointsIndexDifference = 7;

    /**
     * A boolean that determines if the player is trying to Go out.
     */
    private boolean isTryingToGoOut = false;

    /**
     * A boolean that determines in which game stage it is.
     * The second stage starts when a team has got the pot, or when no pot is available.
     */
    private boolean isSecondStage = false;

    /**
     * If set to false, AI is not allowed to open new group melds.
     */
    private boolean allowGroup = false;

    /**
     * If greater than zero, actions that add more than this number of cards
     * to an existing meld are skipped.
     */
    private int cardsToMeldPerTime = -1;

    /**
     * A copy of the player's hand, to process which cards can be used in melds.
     */
    private Deck handCards = new Deck();

    /**
     * A list of actions that have the corresponding method checkIf has returned "true",
     * so AI can perform them.
     */
    private AIActionList necessaryActions = new AIActionList(50);

    /**
     * This control variable assures that all actions are checked one single time
     */
    private boolean hasProcessedActions = false;

    /**
     * Selects the decideDiscard pass that runs while AIManager.mustStartProcess is true;
     * decideActions sets it to PROCESS_OWN_MELDS when its queue runs out.
     */
    public int discardProcessStage = 0;

    private SequenceAnalysis[] sequences = new SequenceAnalysis[5];

    /**
     * Defines the degree of Retention. As it lowers, the player should become
     * more aggressive by playing their cards more frequently.
     * The values of this field are defined in calculateRetentionDegree() method.
     */
    private int retentionDegree = 9;

    /**
     * Fills sequences at indices 1 to 4 with one SequenceAnalysis each; index 0 stays null.
     */
    public AIHard(){
        for (int i = 1; i<=4; i++)
            sequences[i] = new SequenceAnalysis(i);
    }

    /**
     * Prepares a turn and launches the full meld analysis whose actions decideBuyFrom then reads,
     * so this must run first.
     */
    @Override
    public void start() {
        // Clearing cardBought means no card is protected from discarding until decideBuyFrom
        // records one.
        AIManager.cardBought = null;

        // With a closed pile only its top card joins the hand as a candidate; with an open pile
        // the whole pile does.
        Deck list = new Deck();
        list.join(AIManager.playerHandCards);
        if (!AIManager.isDiscardOpen)
            list.addBottom(AIManager.discardPile.cards.last());
        else
            list.join(AIManager.discardPile.cards);

        // playerCards is set before the thread starts; handCards keeps a separate copy that the
        // filters shrink as actions are accepted.
        AIManager.playerCards = list;

        handCards.reset();
        handCards.join(list);
        necessaryActions.reset();

        // The second stage begins once either team has its pot, or when the two pots are not both
        // available.
        isSecondStage = false;
        if (AIManager.playerTeamHasGotPot || AIManager.rivalTeamHasGotPot)
            isSecondStage = true;
        else if (!AIManager.bothPotAvailable)
            isSecondStage = true;

        // Must follow the stage test, since calculateRetentionDegree reads isSecondStage.
        calculateRetentionDegree();

        // hasProcessed is reset just before each background run starts, here and at the other two
        // launch points.
        AIManager.hasProcessed = false;
        new Thread(AIManager.processAllPossibleMelds).start();
    }

    /**
     * Returns ACTION_BUY_STOCK unless the discard pile is judged worth taking. When a one-card
     * open pile is taken, that card is stored in cardBought so decideDiscard will not throw it
     * straight back.
     */
    @Override
    public int decideBuyFrom() {
        int decision = AIManager.ACTION_BUY_STOCK;

        // An empty pile always means drawing from the stock.
        if (AIManager.discardPile.numCards == 0)
            return decision;
        // A lone discard matching the only card in hand is refused before the open-pile rules are
        // tried.
        if (AIManager.discardPile.numCards == 1 && AIManager.playerHandCards.numCards == 1
                && AIManager.playerHandCards.get(0).isSame(AIManager.discardPile.get(0)))
            return decision;

        if (AIManager.isDiscardOpen){

            // Any two or joker in an open pile makes the pile worth taking at once.
            for (Card c : AIManager.discardPile.cards.cards){
                if (c.isTwoOrJoker()){
                    if (AIManager.discardPile.numCards == 1)
                        AIManager.cardBought = AIManager.discardPile.get(0);

                    return AIManager.ACTION_BUY_DISCARD;
                }
            }

            // Picks the first action, in list order, that uses any card of the pile; only that
            // action's score is weighed below.
            AIAction usefullAction = null;
            for (int i = 0; i<AIActionCreator.INSTANCE.actionList.numActions; i++){
                action = AIActionCreator.INSTANCE.actionList.actions[i];
                for (Card c : AIManager.discardPile.cards.cards){
                    if (action.cards.hasCard(c)){
                        usefullAction = action;
                        break;
                    }
                }
                if (usefullAction != null)
                    break;
            }

            // When going out, the pile is taken only if it feeds an action scoring at least 50 or
            // holds 5 or more cards.
            if (isTryingToGoOut){
                if (usefullAction == null || usefullAction.score < 50){
                    if (AIManager.discardPile.numCards >= 5)
                        decision = AIManager.ACTION_BUY_DISCARD;
                    return decision;
                }
                if (AIManager.discardPile.numCards == 1)
                    AIManager.cardBought = AIManager.discardPile.get(0);
                return AIManager.ACTION_BUY_DISCARD;
            }
            else {
                if (usefullAction != null){
                    if (AIManager.discardPile.numCards == 1)
                        AIManager.cardBought = AIManager.discardPile.get(0);
                    return AIManager.ACTION_BUY_DISCARD;
                }
                else {
                    // Without a useful action the pile is still taken with 4 or more cards, and
                    // with 2 or 3 cards on a 70% random chance; a single useless card is never
                    // taken.
                    if (AIManager.discardPile.numCards >= 4)
                        return AIManager.ACTION_BUY_DISCARD;

                    if (AIManager.discardPile.numCards >= 2){
                        float limit = 0.7f; // a higher limit means that will be easier to buy from discard
                        if (Math.random() < limit)
                            return AIManager.ACTION_BUY_DISCARD;
                    }

                    return decision;
                }
            }
        }
        else {
            // With a closed pile the only purchase offered here is
            // ACTION_BUY_DISCARD_MELD_TOP_CARD, so the action must contain the top card; the first
            // one that passes checkIfDecideBuyFromActionCanBeUsed fills AIManager.deck and meld.
            if (AIActionCreator.INSTANCE.actionList.numActions <= 0)
                return decision;

            Card discardTop = AIManager.discardPile.cards.last();
            for (int i = 0; i<AIActionCreator.INSTANCE.actionList.numActions; i++){
                action = AIActionCreator.INSTANCE.actionList.actions[i];
                if (action.cards.hasCard(discardTop)){
                    if (checkIfDecideBuyFromActionCanBeUsed(action)){
                        AIManager.deck = action.cards;
                        AIManager.meld = action.dest;
                        return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
                    }
                }
            }

            return decision;
        }
    }

    /**
     * A pending restart relaunches the analysis on the hand alone and returns ACTION_WAIT. The
     * next call filters the fresh actions once into necessaryActions, then each call hands out one
     * of them as a create or add move until none remain.
     */
    @Override
    public int decideActions() {
        int decision = AIManager.ACTION_WAIT;

        if (AIManager.mustStartProcess){
            // The hand copy and queue are rebuilt from the current hand so filtering starts from
            // scratch for the new run.
            handCards.reset();
            handCards.join(AIManager.playerHandCards);
            hasProcessedActions = false;
            necessaryActions.reset();

            AIManager.mustStartProcess = false;
            AIManager.hasProcessed = false;
            AIManager.playerCards = AIManager.playerHandCards;
            new Thread(AIManager.processAllPossibleMelds).start();
        }
        else {
            // hasProcessedActions stops the filter from running again on later polls while the
            // queue drains, since the filter empties actionList as it goes.
            if (!hasProcessedActions){
                checkIfEachDecideActionsActionCanBeUsed();
                hasProcessedActions = true;
            }

            if (necessaryActions.numActions > 0){
                action = necessaryActions.removeFirst();
                AIManager.deck = action.cards;
                AIManager.meld = action.dest;
                // a new meld when there is no destination
                decision = (AIManager.meld == null)? AIManager.ACTION_CREATE_MELD : AIManager.ACTION_ADD_TO_MELD;
            }
            else if (AIManager.playerHandCards.numCards == 0){
                AIManager.mustStartProcess = true;
                decision = AIManager.ACTION_USED_ALL;
            }
            else {
                // Entering the discard state with mustStartProcess set and stage PROCESS_OWN_MELDS
                // makes this decideDiscard call run the own-meld pass, so it returns ACTION_WAIT.
                AIManager.state = AIManager.STATE_DISCARD;
                AIManager.mustStartProcess = true;
                discardProcessStage = PROCESS_OWN_MELDS;
                decision = decideDiscard();
            }
        }

        return decision;
    }

    /**
     * The discard is chosen over three calls. The first two score candidates and launch
     * processAddOneCardToMelds, returning ACTION_WAIT, and each following call reads what that run
     * left in actionList; the third makes the choice.
     */
    @Override
    public int decideDiscard() {
        int decision = AIManager.ACTION_WAIT;

        if (AIManager.mustStartProcess){

            if (discardProcessStage == PROCESS_OWN_MELDS){
                createCardsToDiscard();
                DiscardCardHardSequenceRankedPoints.addPointsToSequencedCards(cardsToDiscard);
                DiscardCardHardSequenceRankedPoints.addPointsToSequencedWithGapCards(cardsToDiscard);

                // give more points to discard cards that are in groups
                if (AIManager.areGroupsAllowed){
                    // Group bonus: each other card of the same rank adds the rank's table value
                    // (50 for a joker), plus one more share if there was any match. Three rank-10
                    // cards each gain 10 + 10 + 10 = 30, and a card with no match gains nothing.
                    for (int i = 0; i<cardsToDiscard.numCards; i++){
                        boolean moreThanOne = false;

                        cardsToDiscard.startLoop();
                        while (cardsToDiscard.next()){
                            // The reference comparison skips only the card itself, so clones of
                            // equal rank still count.
                            if (cardsToDiscard.get(i) == cardsToDiscard.card)
                                continue;

                            if (cardsToDiscard.get(i).rank == cardsToDiscard.card.rank){
                                moreThanOne = true;
                                if (cardsToDiscard.get(i).rank != Card.JOKER){
                                    cardsToDiscard.get(i).points += discardPoints
                                            [cardsToDiscard.get(i).rank - discardPointsIndexDifference];
                                }
                                else cardsToDiscard.get(i).points += 50;
                            }
                        }

                        if (moreThanOne){
                            if (cardsToDiscard.get(i).rank != Card.JOKER)
                                cardsToDiscard.get(i).points += discardPoints
                                        [cardsToDiscard.get(i).rank - discardPointsIndexDifference];
                            else cardsToDiscard.get(i).points += 50;
                        }
                    }
                }

                // playerCards holds the scored clones when the next run starts.
                AIManager.playerCards = cardsToDiscard;

                discardProcessStage = PROCESS_RIVAL_MELDS;
            }
            else if (discardProcessStage == PROCESS_RIVAL_MELDS){
                // These actions come from the run launched on the previous call against the team's
                // own melds, hence the own-meld points. Every candidate matching a card of an
                // action with a destination gains them; actions without a destination are drained
                // unscored.
                while (AIActionCreator.INSTANCE.actionList.numActions > 0){
                    action = AIActionCreator.INSTANCE.actionList.removeFirst();
                    if (action.dest != null){
                        action.cards.startLoop();
                        while (action.cards.next()){
                            for (int i = 0; i<cardsToDiscard.numCards; i++){
                                if (cardsToDiscard.get(i).isSame(action.cards.card)){
                                    cardsToDiscard.get(i).points += DiscardCardMeldingRankedPoints.
                                            getRankedPointsWhenAddingOnOwnMeld(action).intValue();
                                }
                            }
                        }
                    }
                }

                AIManager.playerCards = cardsToDiscard;
                // The next run is set up with the rival's melds in place of the team's, and
                // clearing mustStartProcess sends the following call to the final branch.
                AIManager.playerTeamMelds = AIManager.rivalTeamMelds;

                AIManager.mustStartProcess = false;
            }

            AIManager.hasProcessed = false;
            new Thread(AIManager.processAddOneCardToMelds).start();
        }
        else {
            // Results of the rival-meld run: a candidate that fits a rival meld gains rival-meld
            // points.
            while (AIActionCreator.INSTANCE.actionList.numActions > 0){
                action = AIActionCreator.INSTANCE.actionList.removeFirst();

                if (action.dest != null){
                    action.cards.startLoop();
                    while (action.cards.next()){
                        for (int i = 0; i<cardsToDiscard.numCards; i++){
                            if (cardsToDiscard.get(i).isSame(action.cards.card)){
                                cardsToDiscard.get(i).points += DiscardCardMeldingRankedPoints.
                                        getRankedPointsWhenAddingOnRivalMeld(action).intValue();
                            }
                        }
                    }
                }
            }

            // After sorting, getTop gives the current preferred candidate; each one that cannot be
            // used is removed from the top and the next is tried.
            cardsToDiscard.sortByPoints(true);

            /**
             * When the discard pile contains less than two cards, it is not allowed to discard a
             * wild card.
             */
            boolean allowDiscardWild = true;

            // With 0 or 1 cards in the pile, a wild rank may not be thrown.
            if (AIManager.discardPile.numCards <= 1)
                allowDiscardWild = false;

            AIManager.card = null;

            // Loops until a card is set. A candidate is accepted only if it matches a hand card,
            // is not cardBought, and is not a wild rank when wilds are barred; the hand's own Card
            // object is returned, not the clone.
            while (AIManager.card == null){
                AIManager.playerHandCards.startLoop();
                while (AIManager.playerHandCards.next()){
                    if (!AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop()))
                        continue;

                    if (!AIManager.playerHandCards.card.isSame(AIManager.cardBought)){
                        if (allowDiscardWild || (AIManager.playerHandCards != null &&
                                AIManager.playerHandCards.card != null &&
                                !MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank))){
                            AIManager.card = AIManager.playerHandCards.card;
                            break;
                        }
                    }
                }

                if (AIManager.card == null){
                    cardsToDiscard.removeTop();
                    // When the candidates run out and wilds are barred, the first non-wild hand
                    // card other than cardBought is discarded. Otherwise, or if there is none, a
                    // random hand card is drawn, and a draw of cardBought is cleared so the loop
                    // draws again.
                    if (cardsToDiscard.numCards <= 0){
                        if (!allowDiscardWild) {
                            for (int i = 0; i<AIManager.playerHandCards.numCards; i++){
                                if (!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank)
                                        && !AIManager.playerHandCards.get(i).isSame(AIManager.cardBought)){
                                    AIManager.card = AIManager.playerHandCards.get(i);
                                    return AIManager.ACTION_DISCARD;
                                }
                            }
                        }

                        AIManager.card = AIManager.playerHandCards.get((int) (Math.random() *
                                AIManager.playerHandCards.numCards));
                        if (AIManager.card != null && AIManager.card.isSame(AIManager.cardBought))
                            AIManager.card = null;
                    }
                }
            }

            decision = AIManager.ACTION_DISCARD;
        }

        return decision;
    }

    /**
     * Rebuilds cardsToDiscard from the current hand: each card is cloned and the clone's points
     * are set from DiscardCardPoints.getRankedPoints, the base the later bonuses add to.
     */
    private void createCardsToDiscard(){
        cardsToDiscard.reset();
        AIManager.playerHandCards.startLoop();
        while (AIManager.playerHandCards.next()){
            Card card = AIManager.playerHandCards.card.clone();
            card.points = DiscardCardPoints.getRankedPoints(card);
            cardsToDiscard.addBottom(card);
        }
    }

    /**
     * Sets retentionDegree, isTryingToGoOut and allowGroup from the game's situation.
     *
     * 1) RetentionDegree: decides if the player must be more defensive or aggressive.
     * A lower value makes the player more aggressive.
     *
     * 2) isTryingToGoOut essentially means that AI should use even the most "dirty" actions.
     *
     * 3) allowGroup: whether new group melds may be opened.
     */
    private void calculateRetentionDegree(){
        // Any player count other than 2 or 4 leaves all three fields as they were from the
        // previous turn.
        int numPlayers = AIManager.numPlayers;
        int nextRivalNumCards = AIManager.nextRivalNumCards;
        int stockSize = AIManager.stock.numCards;
        int partnerNumCards = AIManager.partnerNumCards;

        // Example: two players in the second stage, with the rival holding 4 cards and 10 in
        // stock, means going out with groups allowed at degree 3. With 5 or fewer in stock the
        // degree drops to 0, and going out then follows canUseAllCards.
        if (numPlayers == 2){
            if (isSecondStage){
                if (nextRivalNumCards < 6){
                    isTryingToGoOut = true;
                    allowGroup = true;
                    if (stockSize > 5) {
                        retentionDegree = 3;
                    }
                    else {
                        isTryingToGoOut = AIManager.canUseAllCards;
                        retentionDegree = 0;
                    }
                }
                else {
                    if (stockSize > 5){
                        retentionDegree = 5;
                        isTryingToGoOut = false;
                        allowGroup = false;
                    }
                    else {
                        retentionDegree = 0;
                        isTryingToGoOut = true;
                        allowGroup = true;
                    }
                }
            }
            else {
                // In the first stage with two players the defaults are cautious (degree 3, no new
                // groups, not going out) unless the rival is down to 5 cards or fewer.
                retentionDegree = 3;
                isTryingToGoOut = false;
                allowGroup = false;
                if (nextRivalNumCards <= 5){
                    retentionDegree = 0;
                    isTryingToGoOut = true;
                    allowGroup = true;
                }
            }

            // PUNICAO POR MONTE ALTO

            if (nextRivalNumCards >= 20){
                if (isSecondStage)
                    isTryingToGoOut = AIManager.canUseAllCards;
                allowGroup = true;
                retentionDegree = 0;
            }
        }
        else if (numPlayers == 4){
            // In the second stage with four players, a rival under 6 cards means degree 0. An own
            // hand or partner hand under 5 cards also turns on going out and groups without
            // changing the degree.
            if (isSecondStage){
                retentionDegree = 3;
                allowGroup = false;
                isTryingToGoOut = false;
                if (nextRivalNumCards < 6){
                    retentionDegree = 0;
                    allowGroup = true;
                    isTryingToGoOut = true;
                }

                if (AIManager.playerHandCards.numCards < 5 || partnerNumCards < 5){
                    isTryingToGoOut = true;
                    allowGroup = true;
                }
            }
            else {
                // In the first stage, a partner under 11 cards allows groups but not going out, at
                // degree 3 for a hand over 20 cards and 4 otherwise; else the degree is 0 and
                // going out needs under 5 cards in hand.
                if (partnerNumCards < 11){
                    isTryingToGoOut = false;
                    allowGroup = true;
                    if (AIManager.playerHandCards.numCards > 20)
                        retentionDegree = 3;
                    else
                        retentionDegree = 4;
                }
                else {
                    if (AIManager.playerHandCards.numCards < 5)
                        isTryingToGoOut = true;
                    else
                        isTryingToGoOut = false;
                    allowGroup = true;
                    retentionDegree = 0;
                }
            }
        }
    }

    /**
     * allowed starts true only for a positive score, and every later rule can only turn it off.
     * Unless going out, a non-same-suit, non-group action is refused when it opens a meld under
     * CANASTA_SIZE, adds 7 or more cards to a meld that is not same-suit, or adds to an unfinished
     * same-suit meld.
     */
    private boolean checkIfDecideBuyFromActionCanBeUsed(AIAction action){
        boolean allowed = false;
        if (action.score > 0)
            allowed = true;

        if (!action.areSameSuit && !action.isGroup){
            if (action.dest == null){
                if (action.cards.numCards < CANASTA_SIZE){
                    if (!isTryingToGoOut)
                        allowed = false;
                }
            }
            else {
                if (!action.dest.meld.areSameSuit){
                    if (action.cards.numCards >= CANASTA_SIZE){
                        if (!isTryingToGoOut)
                            allowed = false;
                    }
                }
                else {
                    if (action.dest.meld.numCards < CANASTA_SIZE){
                        if (!isTryingToGoOut)
                            allowed = false;
                    }
                }
            }
        }

        // more than one wild card is only allowed on an unfinished meld
        // that already has more than one wild card
        if (action.numWildCards <= 1 || (action.dest != null && action.dest.meld.numWildCards > 1 &&
                action.dest.meld.numCards < CANASTA_SIZE)){
            // check if one of cards is not on hand
            if (!handCards.hasCards(action.cards))
                allowed = false;

            // check if player won't remain with too few cards on hand
            // if player can use all cards, then they may
            if (!AIManager.canUseAllCards && action.cards.numCards >= handCards.numCards + AIManager.discardPile.numCards - 2)
                allowed = false;
        }
        else allowed = false;

        // Size rule example: 10 hand cards plus the top discard make handCards 11; with 5 cards in
        // the pile and canUseAllCards false, an action of 14 or more cards (11 + 5 - 2) is
        // refused.
        return allowed;
    }

    /**
     * Drains actionList once, in list order, keeping each action that passes every rule. Accepted
     * cards are struck from handCards, so earlier actions take priority and a later one needing a
     * card already used is dropped.
     */
    private void checkIfEachDecideActionsActionCanBeUsed(){

        while (AIActionCreator.INSTANCE.actionList.numActions > 0){
            action = AIActionCreator.INSTANCE.actionList.removeFirst();
            // Negative scores are dropped; cardsToMeldPerTime stays -1 in this class, so the size
            // cap is off.
            if ((cardsToMeldPerTime > 0 && action.dest != null && action.cards.numCards > cardsToMeldPerTime) ||
                    action.score < 0)
                continue;

            if (action.dest == null){

                // opening new melds needs enough points; dirty melds also need
                // the retention degree to allow them, or at least CANASTA_SIZE cards
                if (action.score < minPointsNewMeld[retentionDegree])
                    continue;

                // The empty branch lets the action pass; otherwise a non-clean new meld needs at
                // least CANASTA_SIZE cards.
                if (action.isClean || allowNewDirtyMeld[retentionDegree])
                    ;
                else {
                    if (action.cards.numCards < CANASTA_SIZE){
                        continue;
                    }
                }
            }

            // For non-same-suit, non-group actions, a short new meld needs going out, and any new
            // one needs canUseAllCards. On a meld that is not same-suit, adding CANASTA_SIZE or
            // more cards needs going out; on an unfinished same-suit meld any addition does.
            if (!action.areSameSuit && !action.isGroup){
                if (action.dest == null){
                    if (action.cards.numCards < CANASTA_SIZE){
                        if (!isTryingToGoOut)
                            continue;
                    }
                    if (!AIManager.canUseAllCards)
                        continue;
                }
                else {
                    if (!action.dest.meld.areSameSuit){
                        if (action.cards.numCards >= CANASTA_SIZE){
                            if (!isTryingToGoOut)
                                continue;
                        }
                    }
                    else {
                        if (action.dest.meld.numCards < CANASTA_SIZE){
                            if (!isTryingToGoOut)
                                continue;
                        }
                        // a single card added to a meld close to a canasta
                        if (action.cards.numCards == 1 && action.dest.meld.numCards >= CANASTA_SIZE-2){
                            // The destination already holds 5 or more cards, so the lone card is
                            // played only when canUseAllCards.
                            if (!AIManager.canUseAllCards)
                                continue;
                        }
                    }
                }
            }
            // more than one wild card is only allowed on an unfinished meld
            // that already has more than one wild card
            if (action.numWildCards > 1 && (action.dest == null || action.dest.meld.numWildCards <= 1
                    || action.dest.meld.numCards >= CANASTA_SIZE))
                continue;

            // new group melds need allowGroup
            if (!allowGroup && action.isGroup)
                if (action.dest == null)
                    continue;

            // check if one of cards is not on hand
            if (!handCards.hasCards(action.cards))
                continue;

            // if action will end player's hand
            if (AIManager.canUseAllCards){
                // With canUseAllCards the hand may be emptied, but an action leaving cardBought as
                // the only card is skipped. Otherwise at least two cards must remain: with 8 cards
                // in handCards, an action of 7 or more is refused.
                if (AIManager.cardBought != null && action.cards.numCards == handCards.numCards-1){
                    Deck temp = new Deck();
                    temp.join(handCards);
                    for (Card card : action.cards.cards)
                        temp.remove(card);
                    // it means that player would end with the bought card
                    if (temp.get(0).equals(AIManager.cardBought))
                        continue;
                }
            }
            else if (action.cards.numCards >= handCards.numCards - 1)
                continue;

            // all checkups were made, so this action can be added to list
            necessaryActions.add(action);
            // Must run right after add, while the field action still holds this action.
            removeUsedCardFromPlayerHandCopy();
            // Once fewer than 5 cards remain, isTryingToGoOut stays on for the rest of the list
            // and for later calls until calculateRetentionDegree runs again.
            if (handCards.numCards < 5)
                isTryingToGoOut = true;
        }
    }

    /**
     * Strikes each card of the action held in the field from the hand copy.
     */
    private void removeUsedCardFromPlayerHandCopy(){
        for (Card card : action.cards.cards){
            handCards.remove(card);
        }
    }
}
