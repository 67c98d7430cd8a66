package com.galrelio.library.cards.melds;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.validator.MeldGroupValidator;
import com.galrelio.library.cards.melds.validator.MeldSequenceValidator;
import com.galrelio.library.cards.melds.validator.MeldValidatorResult;

import java.util.HashSet;

/**
 * A meld of cards, possibly containing wild cards, validated against a set of
 * rules (Bit-Logic).
 */
public class Meld {
	// SORT MACROS
	public static final int SORT_NONE = 0;
	public static final int SORT_BY_RANK_ASC = 1;
	public static final int SORT_BY_RANK_DEC = 2;
	public static final int SORT_BY_POINTS_ASC = 3;
	public static final int SORT_BY_POINTS_DEC = 4;
	public static final int SORT_BY_VALUE_ASC = 5;
	public static final int SORT_BY_VALUE_DEC = 6;
	public static final int SORT_BY_POINTS_SUIT_ASC = 7;
	public static final int SORT_BY_POINTS_SUIT_DEC = 8;
	public static final int SORT_BY_VALUE_SUIT_ASC = 9;
	public static final int SORT_BY_VALUE_SUIT_DEC = 10;
	// RULES MACROS
	public static final int RULE_SEQ_RANKS = 0x00000001;
	public static final int RULE_SAME_RANK = 0x00000002;
	public static final int RULE_RED_THREE_MELD = 0x00000004;
	public static final int RULE_SEQ_BURRACO_RANKS = 0x00000008;
	/** Wild card reported by the last successful validation */
	public Card wildCard;
	/** Deck with cards on this meld */
	public Deck cards;
	/** Flag to indicate sort order */
	public int cardsSortType = SORT_NONE;
	/** Flag to indicate if the cards in this meld are clean */
	public boolean isClean = true;
	/** Flag to indicate if the cards in this meld have the same Suit (number) */
	public boolean areSameSuit = true;
	/** Flag to indicate if the cards in meld become clean with 1 wild/blackThree */
	public boolean isHalfClean = false;
	/** Flag to indicate that we are testing if the meld become half Clean or not */
	public boolean testHalfClean = false;
	/** Flag to indicate if the cards in this meld have the same Rank (group) */
	public boolean isGroup = false;
	/** Flag to indicate the number of wildCards on this meld */
	public int numWildCards = 0;
	/** Suit of this meld (Only if this meld is sequence/clean) */
	public int mainSuit = 0;
	/**
	 * Rank of this meld (Only if this meld is Group - Same rank different suit
	 * or RedThree)
	 */
	public int mainRank = 0;
	/** Set of ranks that can be Used as wilds on this meld */
	public HashSet<Integer> wildRanks = null;
	/** Integer with rules for this meld (Bit-Logic) */
	public int rules = 0;
	/** Number of cards */
	public int numCards = 0;
	/** Max number of cards */
	public int maxCards = 13;
	/** Number of points in this meld */
	public int points = 0;
	/** SortedDeck! */
	protected Deck sortedDeck = new Deck();
	protected int startRoundValue = -1;
	private int mainSuitCadidate = 0;
	private int mainRankCandidate = 0;

	public Meld() {
		cards = new Deck();
		this.wildRanks = new HashSet<Integer>();
	}

	public Meld(int mRules) {
		cards = new Deck();
		this.wildRanks = new HashSet<Integer>();
		rules = mRules;
	}

	public Meld(Deck mCards) {
		cards = new Deck();
		this.wildRanks = new HashSet<Integer>();
		add(mCards.clone());
	}

	/**
	 * The wild-rank set is copied, so registering or unregistering wild ranks later never changes
	 * the caller's set, and the reverse holds too.
	 */
	public Meld(Deck mCards, HashSet<Integer> mWildSet, int mRules) {
		cards = new Deck();
		this.wildRanks = (HashSet<Integer>) mWildSet.clone();
		rules = mRules;
		add(mCards.clone());
	}

	public Meld(HashSet<Integer> mWildSet) {
		cards = new Deck();
		this.wildRanks = (HashSet<Integer>) mWildSet.clone();
	}

	public Meld(HashSet<Integer> mWildSet, int mRules) {
		cards = new Deck();
		this.wildRanks = (HashSet<Integer>) mWildSet.clone();
		rules = mRules;
	}

	/**
	 * Method to reset this Meld
	 */
	public void reset() {
		cards.reset();
		numCards = 0;
		mainRank = 0;
		mainSuit = 0;
		mainSuitCadidate = 0;
		mainRankCandidate = 0;
		isClean = true;
		areSameSuit = true;
		numWildCards = 0;
	}

	/**
	 * Method to Add a Single Card to this Meld (Take care of wildCards or
	 * Blackthree/RedThree, if any...)
	 */
	public boolean add(Card mCard) {
		if (mCard == null) {
			return false;
		}
		Deck mDeck = new Deck();
		mDeck.addBottom(mCard);
		return add(mDeck);
	}

	/**
	 * Method to Add a Serie to this Meld (Take care of wildCards or
	 * Blackthree/RedThree, if any...)
	 */
	public boolean add(Deck mDeck) {
		boolean response = true;
		boolean sequenceCheckFailed = false;
		boolean groupCheckFailed = false;
		// Create the all Card possibility
		Deck allCards = new Deck();
		allCards.join(cards);
		allCards.join(mDeck);
		// ////////////////////////////
		// Rules validation!!!!
		// Case Is a Red Three Meld!
		if ((rules & RULE_RED_THREE_MELD) > 0 && validateRedThreeMeld(mDeck)) {
			cards.join(mDeck);
			numCards = cards.numCards;
			updateProperties();
			isGroup = true;
		} else {
			// Case is Sequence Meld
			if ((rules & RULE_SEQ_RANKS) > 0) {
				MeldValidatorResult validation = MeldSequenceValidator.INSTANCE
						.validate(allCards);

				if (validation.isValid()) {
					cards.reset();
					cards.join(validation.getCards());
					numCards = cards.numCards;
					isClean = validation.isClean();
					areSameSuit = validation.isSameSuit();
					numWildCards = getNumWildCards();
					mainSuit = validation.getMainSuit();
					isGroup = false;
					wildCard = validation.getWildCard();
					// The validator's order is kept unless this flag is set, in which case the
					// stored cards end up in reverse order.
					if ((rules & RULE_SEQ_BURRACO_RANKS) > 0) {
						cards.reverse();
					}
					return response;
				}
				sequenceCheckFailed = true;
			}
			// Case is Group Meld
			if ((rules & RULE_SAME_RANK) > 0) {

				MeldValidatorResult validation = MeldGroupValidator.INSTANCE
						.validate(allCards);

				if (validation.isValid()) {
					cards.reset();
					cards.join(validation.getCards());
					numCards = cards.numCards;
					isClean = validation.isClean();
					areSameSuit = validation.isSameSuit();
					numWildCards = getNumWildCards();
					mainRank = validation.getMainRank();
					wildCard = validation.getWildCard();
					isGroup = true;
					return response;
				}
				groupCheckFailed = true;
			}
			// No sequence/group rule to check: add the cards as they are
			if (!sequenceCheckFailed && !groupCheckFailed
					&& (rules & RULE_RED_THREE_MELD) == 0) {
				cards.join(mDeck);
				numCards = cards.numCards;
				updateProperties();
				isGroup = false;
			} else {
				response = false;
			}
		}
		return response;
	}

	/**
	 * Checks that the current cards plus the received Deck are all red threes
	 */
	private boolean validateRedThreeMeld(Deck mDeck) {
		boolean response = true;
		Deck allCards = new Deck();
		allCards.join(cards);
		allCards.join(mDeck);

		for (allCards.startLoop(); allCards.next();) {
			if (isNotARedThree(allCards.card)) {
				response = false;
				break;
			}
		}
		return response;
	}

	private boolean isNotARedThree(Card card) {
		// A card passes only with rank 8 and suit 2 or 4; any other card makes the whole meld
		// fail.
		return card.rank != Card.THREE || (card.suit != Card.HEART && card.suit != Card.DIAMOND);
	}

	/**
	 * Calculate number of wildCards on this Meld
	 */
	private int getNumWildCards() {
		int numWildCards = 0;
		for (cards.startLoop(); cards.next();) {
			if (wildRanks.contains(cards.card.rank)) {
				numWildCards++;
			}
		}
		return numWildCards;
	}

	/**
	 * Method to return Card on Position n
	 */
	public Card get(int index) {
		return cards.get(index);
	}

	/**
	 * Method to Return a Deck with Cards in this Meld
	 */
	public Deck getAll() {
		return cards.clone();
	}

	/**
	 * Method to Return the Number of Cards
	 */
	public int getNumCards() {
		return cards.numCards;
	}

	/**
	 * Method to remove Card from this Meld
	 */
	public void remove(Card card) {
		cards.remove(card);
		numCards = cards.numCards;
		sort();
		updateProperties();
	}

	/**
	 * Method to remove Cards from this Meld
	 */
	public void remove(Deck mDeck) {
		for (mDeck.startLoop(); mDeck.next();) {
			cards.remove(mDeck.card);
		}
		numCards = cards.numCards;
		sort();
		updateProperties();
	}

	/**
	 * Method to remove Last Card from this Meld
	 */
	public Card removeLast() {
		Card out = cards.removeBottom();
		numCards = cards.numCards;
		updateProperties();
		return out;
	}

	/**
	 * Method to remove first Card from this Meld
	 */
	public Card removeFirst() {
		Card out = cards.removeTop();
		numCards = cards.numCards;
		updateProperties();
		return out;
	}

	/**
	 * Method to remove All Cards from this Meld
	 */
	public Deck removeAll() {
		Deck out = cards.clone();
		reset();
		return out;
	}

	/**
	 * Method to test if a given card is on this Meld
	 */
	public boolean hasCard(Card mCard) {
		return cards.indexOf(mCard) >= 0;
	}

	/**
	 * Method to test if given Cards are on this Meld
	 */
	public boolean hasCards(Deck deck) {
		for (deck.startLoop(); deck.next();) {
			if (cards.indexOf(deck.card) < 0)
				return false;
		}
		return true;
	}

	/**
	 * The sort type is copied before add, because updateProperties reads cardsSortType when the
	 * cards are appended without a sequence or group rule.
	 */
	@Override
	public Meld clone() {
		Meld out = new Meld(wildRanks, rules);
		out.testHalfClean = this.testHalfClean;
		out.sortBy(cardsSortType);
		out.add(cards.clone());
		return out;
	}

	/**
	 * Unknown values fall back to SORT_NONE.
	 */
	public void sortBy(int mSortType) {
		switch (mSortType) {
		case Meld.SORT_BY_POINTS_ASC:
		case Meld.SORT_BY_POINTS_DEC:
		case Meld.SORT_BY_RANK_ASC:
		case Meld.SORT_BY_RANK_DEC:
		case Meld.SORT_BY_VALUE_ASC:
		case Meld.SORT_BY_VALUE_DEC:
		case Meld.SORT_BY_POINTS_SUIT_ASC:
		case Meld.SORT_BY_POINTS_SUIT_DEC:
		case Meld.SORT_BY_VALUE_SUIT_ASC:
		case Meld.SORT_BY_VALUE_SUIT_DEC:
			cardsSortType = mSortType;
			break;
		default:
			cardsSortType = Meld.SORT_NONE;
		}
	}

	public void sort() {
	}

	public boolean canBeAdded(Card card) {
		Deck temp = new Deck(1);
		temp.addTop(card);
		return canBeAdded(temp);
	}

	/**
	 * Method to test if Cards can be added without adding it!!!
	 */
	public boolean canBeAdded(Deck mDeck) {
		boolean response = true;
		boolean sequenceCheckFailed = false;
		boolean groupCheckFailed = false;
		// Create the all Card possibility
		Deck allCards = new Deck();
		allCards.join(cards);
		allCards.join(mDeck);
		// ////////////////////////////
		// Case Is a Red Three Meld!
		if ((rules & RULE_RED_THREE_MELD) > 0) {
			response = validateRedThreeMeld(mDeck);
		} else {
			// Case is Sequence Meld
			if ((rules & RULE_SEQ_RANKS) > 0) {
				MeldValidatorResult validation = MeldSequenceValidator.INSTANCE
						.validate(allCards);

				if (validation.isValid()) {
					return response;
				}
				sequenceCheckFailed = true;
			}
			// Case is Group Meld
			if ((rules & RULE_SAME_RANK) > 0) {

				MeldValidatorResult validation = MeldGroupValidator.INSTANCE
						.validate(allCards);

				if (validation.isValid()) {
					return response;
				}
				groupCheckFailed = true;
			}
			if (sequenceCheckFailed || groupCheckFailed) {
				response = false;
			}
		}
		return response;
	}

	/** set rules for this Meld */
	public void setRules(int newRules) {
		rules = newRules;
	}

	/** register a new WildRank for this Meld */
	public void registerWildRank(int rank) {
		wildRanks.add(rank);
	}

	/** unregister a WildRank on this Meld */
	public void unregisterWildRank(int rank) {
		wildRanks.remove(new Integer(rank));
	}

	public void updateProperties() {
		// reset flags of proprieties!!!!
		numWildCards = 0;
		isClean = true;
		areSameSuit = true;
		isHalfClean = false;
		// Set mainSuit and mainRank case they are 0
		if (mainSuit == 0) {
			mainSuit = mainSuitCadidate;
		}
		if (mainRank == 0) {
			mainRank = mainRankCandidate;
		}

		// assume a group until a non-wild card of another rank is found
		isGroup = true;
		for (cards.startLoop(); cards.next();) {
			if (wildRanks.contains(cards.card.rank)) {
				numWildCards++;
				// wild with a real rank -> Verify suit and position to update
				// the flag isClean
				if (cards.card.rank != Card.JOKER) {
					if (cards.card.suit != mainSuit) {
						areSameSuit = false;
						isClean = false;
					} else {
						// indexOf returns the first matching card, so a duplicate card is judged
						// at its first position.
						int index = cards.indexOf(cards.card);
						// A wild of the main suit stays clean only if a neighbour is its natural
						// successor. In the default order the card before must have value+1 or the
						// card after value-1, as in 10, 9, 8 with the 9 wild. Ascending value
						// sorts flip both tests.
						if (!((index - 1 >= 0
								&& index - 1 < cards.numCards && ((cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC) ? cards
								.get(index - 1).value == cards.card.value + 1
								: cards.get(index - 1).value == cards.card.value - 1)) || (index + 1 >= 0
								&& index + 1 < cards.numCards && ((cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC) ? cards
								.get(index + 1).value == cards.card.value - 1
								: cards.get(index + 1).value == cards.card.value + 1)))) {
							isClean = false;
						}
					}
				} else {
					areSameSuit = false;
					isClean = false;
				}
			} else {
				if (cards != null && cards.card != null) {
					if (cards.card.rank != mainRank) {
						isGroup = false;
					}
				}
			}
		}
		// Only sequences (mainRank 0) lose cleanness for mixed suits; a group may mix suits.
		if (!areSameSuit && mainRank == 0) {
			isClean = false;
		}
		// Half clean is checked only when requested, when the meld is not clean and when it holds
		// more than 7 cards. It starts true and any wild not at either end clears it, apart from
		// the exception below.
		if (testHalfClean && !isClean && cards.numCards > 7) {
			isHalfClean = true;
			for (cards.startLoop(); cards.next();) {
				if (wildRanks.contains(cards.card.rank)) {
					int pos = cards.indexOf(cards.card);
					// a wild inside the meld only keeps it half clean when it is
					// a rank 7 card of the main suit next to a rank 19 card at the end
					if (pos != 0
							&& pos != cards.numCards - 1
							&& !(cards.card.rank == Card.TWO
									&& cards.card.suit == mainSuit && ((cardsSortType != SORT_BY_VALUE_ASC && cardsSortType != SORT_BY_VALUE_SUIT_ASC) ? pos + 1 == cards.numCards - 1
									&& cards.get(pos + 1).rank == Card.ACE
									: pos - 1 == 0
											&& cards.get(0).rank == Card.ACE))) {
						isHalfClean = false;
					}
				}
			}
		}
	}
}
