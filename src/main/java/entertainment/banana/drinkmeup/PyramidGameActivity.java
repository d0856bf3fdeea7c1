/*
 * Runs a pyramid card game on one screen for the number of players passed in the intent, moving
 * through three phases driven entirely by click handlers. In the deal phase each player in turn
 * peeks at their three cards, counted by beginning. The pyramid rows are then flipped from the
 * five-card row upward, and each flip opens every player card for a claim whose nr is compared
 * with the flipped card. After the end button, each player card is revealed once. Boolean flag
 * arrays decide which views respond, up blocks input while the enlarged bigCard overlay is shown,
 * and every card comes from getRandomCard.
 */
package entertainment.banana.drinkmeup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

/**
 * Holds all game state in fields that the anonymous click listeners read and write directly.
 * Android delivers these clicks one at a time on the main thread, so each handler finishes its
 * flag changes before the next click is handled.
 */
public class PyramidGameActivity extends AppCompatActivity {

    /**
     * Intent extra key for the player count. onCreate falls back to 4 when it is absent, and a
     * value below 4 or below 3 hides the fourth or third player's cards.
     */
    public static final String EXTRA = "pyramidExtra";

    /**
     * Player card views, named by player and then position. The position word maps to index 0, 1
     * or 2 of that player's Card array and gate array.
     */
    ImageView playerOneOne;
    ImageView playerOneTwo;
    ImageView playerOneThree;

    ImageView playerTwoOne;
    ImageView playerTwoTwo;
    ImageView playerTwoThree;

    ImageView playerThreeOne;
    ImageView playerThreeTwo;
    ImageView playerThreeThree;

    ImageView playerFourOne;
    ImageView playerFourTwo;
    ImageView playerFourThree;

    /**
     * Pyramid slots by row. rowOne holds five views and is played first, each row above holds one
     * fewer, and the game ends with the single slot of rowFive.
     */
    ImageView[] rowOne;
    ImageView[] rowTwo;
    ImageView[] rowThree;
    ImageView[] rowFour;
    ImageView[] rowFive;

    /**
     * Enlarged overlay that shows one card at a time. showCard and showLastCard replace its click
     * listener on every call, so only the latest dismiss behaviour applies.
     */
    ImageView bigCard;

    /**
     * Each player's three cards, indexed like the views. All twelve are dealt in onCreate even
     * when fewer players take part, and a card is replaced after it is used in a claim.
     */
    Card[] playerOneCards;
    Card[] playerTwoCards;
    Card[] playerThreeCards;
    Card[] playerFourCards;

    /**
     * Click gates for each player's three card views. Outside the end phase, a click on a card
     * whose flag is false does nothing. The deal, the claims and the pyramid flips all work by
     * switching these flags on and off.
     */
    boolean[] playerOne;
    boolean[] playerTwo;
    boolean[] playerThree;
    boolean[] playerFour;

    /**
     * Snapshot of the four player gate arrays. setAllRemember takes it when a claim starts, and
     * setPlayerToRemember copies it back once the claimer has looked at the replacement card.
     */
    boolean[] oneRemember;
    boolean[] twoRemember;
    boolean[] threeRemember;
    boolean[] fourRemember;

    /**
     * Marks which players have begun peeking during the deal, so that reopening cards after a
     * finished turn skips players who have already gone.
     */
    boolean[] playerChecked;

    /**
     * Click gates for the pyramid slots. Java starts them all false, so the pyramid ignores clicks
     * until the deal ends, and a row is switched on only when the row below it is full.
     */
    boolean[] pyramidOne;
    boolean[] pyramidTwo;
    boolean[] pyramidThree;
    boolean[] pyramidFour;
    boolean[] pyramidFive;

    /**
     * start is true during the deal. up is true while bigCard covers the screen and blocks most
     * clicks. newCard is true from a claim until the claimer views the replacement card, and it
     * blocks pyramid flips. endRound is set by the end button and turns every player card click
     * into a one-time reveal.
     */
    boolean start;
    boolean up;
    boolean newCard;
    boolean endRound;

    /**
     * The view hidden while bigCard is shown. Each handler assigns it before calling showCard or
     * showLastCard, both of which hide it, and only showCard's dismiss listener makes it visible
     * again.
     */
    View currentView;

    /**
     * beginning counts cards peeked during the deal and ends the deal at players * 3. lastCounter
     * counts down the reveals of the end phase. players is the count read from the intent.
     */
    int beginning;
    int lastCounter;
    int players;

    /**
     * The most recently flipped pyramid card. Every claim is compared against it until the next
     * flip replaces it.
     */
    Card clickedCard;
    Card[] deck;

    Random random;

    TextView textView;
    Button endButton;

    /**
     * Number of undrawn cards, which are kept at the front of deck; getRandomCard draws only from
     * indices 0 to size - 1.
     */
    int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which search it and would
        // return null otherwise.
        setContentView(R.layout.activity_pyramid_game);

        // Defaults to 4 when the extra is missing. The value sets how many peeks end the deal, how
        // many reveals end the game, and which player views are hidden further down.
        players = getIntent().getIntExtra(EXTRA, 4);

        textView = findViewById(R.id.pyramid_instructions);
        endButton = findViewById(R.id.end_game_button);

        playerOneOne = findViewById(R.id.player_one_one);
        playerOneTwo = findViewById(R.id.player_one_two);
        playerOneThree = findViewById(R.id.player_one_three);
        playerTwoOne = findViewById(R.id.player_two_one);
        playerTwoTwo = findViewById(R.id.player_two_two);
        playerTwoThree = findViewById(R.id.player_two_three);
        playerThreeOne = findViewById(R.id.player_three_one);
        playerThreeTwo = findViewById(R.id.player_three_two);
        playerThreeThree = findViewById(R.id.player_three_three);
        playerFourOne = findViewById(R.id.player_four_one);
        playerFourTwo = findViewById(R.id.player_four_two);
        playerFourThree = findViewById(R.id.player_four_three);

        // Rows are gathered into arrays so that each slot handler can set its own face image
        // through its row. The indices match those of the pyramid gate arrays.
        rowOne = new ImageView[5];
        rowOne[0] = findViewById(R.id.pyramid_first_one);
        rowOne[1] = findViewById(R.id.pyramid_first_two);
        rowOne[2] = findViewById(R.id.pyramid_first_three);
        rowOne[3] = findViewById(R.id.pyramid_first_four);
        rowOne[4] = findViewById(R.id.pyramid_first_five);

        rowTwo = new ImageView[4];
        rowTwo[0] = findViewById(R.id.pyramid_second_one);
        rowTwo[1] = findViewById(R.id.pyramid_second_two);
        rowTwo[2] = findViewById(R.id.pyramid_second_three);
        rowTwo[3] = findViewById(R.id.pyramid_second_four);

        rowThree = new ImageView[3];
        rowThree[0] = findViewById(R.id.pyramid_third_one);
        rowThree[1] = findViewById(R.id.pyramid_third_two);
        rowThree[2] = findViewById(R.id.pyramid_third_three);

        rowFour = new ImageView[2];
        rowFour[0] = findViewById(R.id.pyramid_fourth_one);
        rowFour[1] = findViewById(R.id.pyramid_fourth_two);

        rowFive = new ImageView[1];
        rowFive[0] = findViewById(R.id.pyramid_fifth);

        bigCard = findViewById(R.id.big_card);

        // New boolean arrays start all false. The deal loop below and the final
        // setAllPlayers(true) turn the player gates on, while the pyramid gates stay off until the
        // deal ends.
        playerOne = new boolean[3];
        playerTwo = new boolean[3];
        playerThree = new boolean[3];
        playerFour = new boolean[3];

        pyramidOne = new boolean[5];
        pyramidTwo = new boolean[4];
        pyramidThree = new boolean[3];
        pyramidFour = new boolean[2];
        pyramidFive = new boolean[1];

        oneRemember = new boolean[3];
        twoRemember = new boolean[3];
        threeRemember = new boolean[3];
        fourRemember = new boolean[3];

        // One entry per player slot, four entries even when fewer players take part.
        playerChecked = new boolean[4];

        playerOneCards = new Card[3];
        playerTwoCards = new Card[3];
        playerThreeCards = new Card[3];
        playerFourCards = new Card[3];
        // deck refers to the same array as Cards.deck rather than a copy, so every draw reorders
        // that shared array in place. Setting size to 52 assumes the array holds at least 52
        // cards.
        deck = Cards.deck;
        size = 52;

        // The deal phase starts with no cards peeked.
        beginning = 0;
        start = true;

        // Seeded with the current time in milliseconds, so the order of the deal varies from one
        // game to the next.
        random = new Random(Calendar.getInstance().getTimeInMillis());

        // Deals round-robin: card 0 to each of the four players, then card 1, then card 2. This
        // draws twelve cards whatever the player count, and opens each card's gate so that any
        // player can start the deal.
        for (int i = 0; i<3; ++i) {
            playerOne[i] = true;
            playerTwo[i] = true;
            playerThree[i] = true;
            playerFour[i] = true;

            playerOneCards[i] = getRandomCard();
            playerTwoCards[i] = getRandomCard();
            playerThreeCards[i] = getRandomCard();
            playerFourCards[i] = getRandomCard();
        }

        // The end button appears after the top pyramid slot is flipped, and pressing it starts the
        // reveal phase. Hiding the button keeps it from being pressed a second time.
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endButton.setVisibility(View.GONE);
                endRound = true;
                textView.setText(R.string.pyramid_end_instruction);
                // Allows one reveal per visible player card. For example, with 3 players, 9
                // reveals bring lastCounter to 0 and show the game-over text.
                lastCounter = players * 3;
            }
        });

        // Each of the twelve player card handlers has three modes, tried in this order. The first
        // is a reveal in the end phase, the second is a peek during the deal, and the third, after
        // the deal, is either a claim against the last flipped pyramid card or a look at the card
        // that replaced a claimed one.
        playerOneOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    // showLastCard hides this view for good, because its dismiss does not restore
                    // it. This branch checks neither up nor the gate flags.
                    showLastCard(playerOneCards[0].id);
                    // Decrements on every click in this mode. The message appears only when the
                    // count lands exactly on 0.
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerOne[0]) {
                    // Reached only when the overlay is closed and this card's gate is open.
                    // currentView is set first because showCard hides it and later restores it.
                    currentView = view;
                    showCard(playerOneCards[0].id);
                    // Closing the gate right away means a second tap on this card does nothing
                    // unless a later step reopens it.
                    playerOne[0] = false;

                    if (start) {
                        // Counts this peek. For example, with 2 players the sixth peek reaches
                        // players * 3 and ends the deal.
                        beginning++;
                        if (beginning == players*3) {
                            // Ending the deal does not reopen any player card. Each earlier player
                            // was locked out when the last player began, and the last player
                            // closed their own three cards by peeking at them.
                            start = false;
                            // Opens all five bottom pyramid slots, the only row that is playable
                            // at first.
                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }
                            // The deal is over, so the prompt switches to the first pyramid step.
                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            // A multiple of 3 means the current player has now seen all three
                            // cards. The gates of every player who has not yet begun are reopened
                            // so that the next player can start by tapping any of their own cards.
                            // This player's own gates are left closed.
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            // beginning / 3 is how many players have finished, so 1, 2 or 3
                            // selects the prompt for the second, third or fourth player. The last
                            // player's finish never gets here, because the equality test above
                            // catches it first.
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // A remainder of 1 means this is a player's first peek. The player is
                            // marked as begun, every gate is closed, and then only this player's
                            // other two cards are reopened so that they finish their own three
                            // before anyone else can tap.
                            playerChecked[0] = true;
                            // Closing every gate, this player's own cards included, before
                            // reopening two keeps the other players from peeking mid-turn.
                            setAllPlayers(false);

                            playerOne[1] = true;
                            playerOne[2] = true;
                        }
                    } else if (newCard) {
                        // The claimer has just viewed the replacement card. The gates saved when
                        // the claim started are restored, so other players can still claim on the
                        // same pyramid card.
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        // The snapshot already has this card closed, because its gate was cleared
                        // before the snapshot was taken. The card stays closed until the next
                        // pyramid flip reopens every card.
                        playerOne[0] = false;
                        // Clearing newCard lets the pyramid accept flips again.
                        newCard = false;
                    } else {
                        // A claim compares this card's nr with the last flipped pyramid card:
                        // equal values show the no-bluff text, and anything else shows the bluff
                        // text. For example, a held nr of 7 against a flipped nr of 7 shows
                        // no-bluff.
                        if (clickedCard.nr == playerOneCards[0].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // The card is replaced only after the comparison, which has to see the
                        // card the player actually held.
                        playerOneCards[0] = getRandomCard();
                        // newCard blocks pyramid flips until the replacement has been seen.
                        newCard = true;
                        // The snapshot is taken before all gates are closed, so it keeps the other
                        // players' open cards for after the replacement is viewed. While newCard
                        // is set only this card is open, so no other claim can overwrite the
                        // snapshot before it is restored.
                        setAllRemember();
                        // Closes every gate, so no other player card can be tapped until the
                        // replacement is seen.
                        setAllPlayers(false);
                        // Only the replaced card stays clickable. The next tap on it shows the new
                        // card and takes the newCard branch.
                        playerOne[0] = true;
                    }
                }
            }
        });

        // Player one's second card. It goes through the same three modes as the first card
        // handler, with index 1 in place of 0.
        playerOneTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerOneCards[1].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerOne[1]) {
                    // Ignored while the overlay is up or while this card's gate is closed.
                    currentView = view;
                    showCard(playerOneCards[1].id);
                    playerOne[1] = false;

                    if (start) {
                        // Each peek on any card advances the shared count, so the turn arithmetic
                        // depends only on how many cards have been seen in total.
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            playerChecked[0] = true;
                            setAllPlayers(false);

                            // On a first peek, the two cards left open are positions 0 and 2, the
                            // two that this handler did not just show.
                            playerOne[0] = true;
                            playerOne[2] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerOne[1] = false;
                        newCard = false;
                    } else {
                        // Compares the held position-1 card with the last flipped pyramid card
                        // before that card is swapped out.
                        if (clickedCard.nr == playerOneCards[1].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // A fresh card replaces position 1, and the next tap on this view shows
                        // it.
                        playerOneCards[1] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerOne[1] = true;
                    }
                }
            }
        });

        // Player one's third card. The flow matches the first card handler, with the indices
        // shifted to position 2.
        playerOneThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerOneCards[2].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerOne[2]) {
                    // The gate for position 2 is opened by the deal loop, by a first peek on
                    // position 0 or 1, and by every pyramid flip.
                    currentView = view;
                    showCard(playerOneCards[2].id);
                    playerOne[2] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // A first peek on position 2 leaves positions 0 and 1 open for player
                            // one.
                            playerChecked[0] = true;
                            setAllPlayers(false);

                            playerOne[1] = true;
                            playerOne[0] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerOne[2] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerOneCards[2].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Only position 2 is redrawn, and player one's other two cards stay as
                        // they were.
                        playerOneCards[2] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerOne[2] = true;
                    }
                }
            }
        });

        // Player two's first card. The deal logic mirrors player one's, but it marks
        // playerChecked[1] and, when a turn ends, reopens players one, three and four.
        playerTwoOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerTwoCards[0].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerTwo[0]) {
                    currentView = view;
                    showCard(playerTwoCards[0].id);
                    playerTwo[0] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            // The deal does not fix an order of turns. Whichever unchecked player
                            // taps first starts the next turn, and the prompt text depends only on
                            // how many turns are done.
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // Marks player two as begun and locks everyone out except player two's
                            // positions 1 and 2.
                            playerChecked[1] = true;
                            setAllPlayers(false);

                            playerTwo[1] = true;
                            playerTwo[2] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerTwo[0] = false;
                        newCard = false;
                    } else {
                        // Player two's claim is judged the same way, by nr alone, against the
                        // shared clickedCard.
                        if (clickedCard.nr == playerTwoCards[0].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Redraws player two's position 0 after the claim has been judged.
                        playerTwoCards[0] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerTwo[0] = true;
                    }
                }
            }
        });

        // Player two's second card. It follows the same three modes, with index 1.
        playerTwoTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerTwoCards[1].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerTwo[1]) {
                    // Nothing happens here while bigCard is showing, since showCard sets up until
                    // the overlay is tapped away.
                    currentView = view;
                    showCard(playerTwoCards[1].id);
                    playerTwo[1] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // A first peek on position 1 reopens positions 0 and 2 for player two
                            // only.
                            playerChecked[1] = true;
                            setAllPlayers(false);

                            playerTwo[0] = true;
                            playerTwo[2] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerTwo[1] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerTwoCards[1].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Player two's position 1 gets a new card from the undrawn part of the
                        // deck.
                        playerTwoCards[1] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerTwo[1] = true;
                    }
                }
            }
        });

        // Player two's third card, handled with position 2 throughout.
        playerTwoThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerTwoCards[2].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerTwo[2]) {
                    currentView = view;
                    showCard(playerTwoCards[2].id);
                    playerTwo[2] = false;

                    if (start) {
                        beginning++;
                        // The same deal-ending test as in the other handlers, true on the peek
                        // that makes beginning equal players * 3.
                        if (beginning == players * 3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // A first peek on position 2 leaves player two's positions 0 and 1
                            // open.
                            playerChecked[1] = true;
                            setAllPlayers(false);

                            playerTwo[1] = true;
                            playerTwo[0] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerTwo[2] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerTwoCards[2].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // The replacement goes into position 2, and the gate stays open only for
                        // this card until the player views it.
                        playerTwoCards[2] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerTwo[2] = true;
                    }
                }
            }
        });

        // Player three's first card. The view is hidden when fewer than three play, but the shared
        // helpers still set its gates.
        playerThreeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerThreeCards[0].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerThree[0]) {
                    // The deal loop and setAllPlayers(true) open this gate whether or not player
                    // three is playing.
                    currentView = view;
                    showCard(playerThreeCards[0].id);
                    playerThree[0] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            // When a turn ends, this reopens players one, two and four, except
                            // those already marked as begun.
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // Marks player three as begun and keeps only positions 1 and 2 of
                            // player three open.
                            playerChecked[2] = true;
                            setAllPlayers(false);

                            playerThree[1] = true;
                            playerThree[2] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerThree[0] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerThreeCards[0].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Redraws player three's position 0 once the claim has been judged.
                        playerThreeCards[0] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerThree[0] = true;
                    }
                }
            }
        });

        // Player three's second card, with index 1.
        playerThreeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerThreeCards[1].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerThree[1]) {
                    currentView = view;
                    showCard(playerThreeCards[1].id);
                    playerThree[1] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // A first peek on position 1 leaves player three's positions 0 and 2
                            // open.
                            playerChecked[2] = true;
                            setAllPlayers(false);

                            playerThree[0] = true;
                            playerThree[2] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerThree[1] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerThreeCards[1].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Player three's position 1 is replaced by a fresh draw.
                        playerThreeCards[1] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerThree[1] = true;
                    }
                }
            }
        });

        // Player three's third card, with index 2.
        playerThreeThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerThreeCards[2].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerThree[2]) {
                    currentView = view;
                    showCard(playerThreeCards[2].id);
                    playerThree[2] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[3])
                                    playerFour[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // A first peek on position 2 leaves player three's positions 0 and 1
                            // open.
                            playerChecked[2] = true;
                            setAllPlayers(false);

                            playerThree[1] = true;
                            playerThree[0] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerThree[2] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerThreeCards[2].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Player three's position 2 is replaced after the comparison.
                        playerThreeCards[2] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerThree[2] = true;
                    }
                }
            }
        });

        // Player four's first card. The view is hidden unless four players take part.
        playerFourOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerFourCards[0].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerFour[0]) {
                    // A click is accepted only when no card is enlarged and this gate is open.
                    currentView = view;
                    showCard(playerFourCards[0].id);
                    playerFour[0] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            // When a turn ends here, players one to three are reopened unless
                            // already begun. Player four's own gates need no reopening, because
                            // all three are already closed.
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // Marks player four as begun and keeps only positions 1 and 2 of
                            // player four open.
                            playerChecked[3] = true;
                            setAllPlayers(false);

                            playerFour[1] = true;
                            playerFour[2] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerFour[0] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerFourCards[0].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Redraws player four's position 0 after the claim.
                        playerFourCards[0] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerFour[0] = true;
                    }
                }
            }
        });

        // Player four's second card, with index 1.
        playerFourTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerFourCards[1].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerFour[1]) {
                    currentView = view;
                    showCard(playerFourCards[1].id);
                    playerFour[1] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // A first peek on position 1 leaves player four's positions 0 and 2
                            // open.
                            playerChecked[3] = true;
                            setAllPlayers(false);

                            playerFour[0] = true;
                            playerFour[2] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerFour[1] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerFourCards[1].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Player four's position 1 gets a new card.
                        playerFourCards[1] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        playerFour[1] = true;
                    }
                }
            }
        });

        // Player four's third card, with index 2.
        playerFourThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (endRound) {
                    currentView = view;
                    showLastCard(playerFourCards[2].id);
                    lastCounter--;
                    if (lastCounter == 0) {
                        textView.setText("Game Over");
                    }
                } else if (! up && playerFour[2]) {
                    currentView = view;
                    showCard(playerFourCards[2].id);
                    playerFour[2] = false;

                    if (start) {
                        beginning++;
                        if (beginning == players*3) {
                            start = false;

                            for (int i = 0; i < 5; ++i) {
                                pyramidOne[i] = true;
                            }

                            textView.setText(R.string.pyramid_step_one);
                        } else if (beginning % 3 == 0) {
                            for (int i = 0; i < 3; ++i) {
                                if (!playerChecked[0])
                                    playerOne[i] = true;
                                if (!playerChecked[1])
                                    playerTwo[i] = true;
                                if (!playerChecked[2])
                                    playerThree[i] = true;
                            }
                            switch (beginning / 3) {
                                case 1:
                                    textView.setText(R.string.pyramid_second);
                                    break;
                                case 2:
                                    textView.setText(R.string.pyramid_third);
                                    break;
                                case 3:
                                    textView.setText(R.string.pyramid_fourth);
                                    break;
                            }
                        } else if (beginning % 3 == 1) {
                            // A first peek on position 2 leaves player four's positions 0 and 1
                            // open.
                            playerChecked[3] = true;
                            setAllPlayers(false);

                            playerFour[1] = true;
                            playerFour[0] = true;
                        }
                    } else if (newCard) {
                        textView.setText(R.string.pyramid_step_one);
                        setPlayerToRemember();

                        playerFour[2] = false;
                        newCard = false;
                    } else {
                        if (clickedCard.nr == playerFourCards[2].nr) {
                            textView.setText(R.string.pyramid_no_bluff);
                        } else {
                            textView.setText(R.string.pyramid_bluff);
                        }
                        // Player four's position 2 is replaced after the claim is judged.
                        playerFourCards[2] = getRandomCard();
                        newCard = true;
                        setAllRemember();
                        setAllPlayers(false);

                        // Only this card is left clickable, so the claimer's next tap shows the
                        // new card.
                        playerFour[2] = true;
                    }
                }
            }
        });

        // Each pyramid slot handler flips one card. It draws the card, shows it enlarged, puts its
        // face on the slot, opens the next row when this one is used up, and then opens every
        // player card for claims.
        rowOne[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips are refused while the overlay is up, while a claimer still has to view a
                // replacement card, or once this slot has been flipped.
                if (! up && ! newCard && pyramidOne[0]) {
                    // Closing the gate first also makes rowFull below count this slot as used.
                    pyramidOne[0] = false;
                    // Overwrites the previous flip, so every claim from now on is compared with
                    // this card.
                    clickedCard = getRandomCard();
                    // The row number is joined between two string resources, with a space on each
                    // side.
                    textView.setText(getString(R.string.pyramid_step_two) + " 1 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    // showCard hides the slot it has just been given as currentView. Dismissing
                    // the overlay shows the slot again, by then with the new face set on the next
                    // line.
                    showCard(clickedCard.id);
                    // The slot keeps showing this face for the rest of the game.
                    rowOne[0].setImageResource(clickedCard.id);

                    // Checked after this slot's gate is cleared. When the fifth distinct slot of
                    // row one is flipped, all five gates are false, rowFull(1) returns true, and
                    // the four row-two slots open.
                    if (rowFull(1)) {
                        pyramidTwo[0] = true;
                        pyramidTwo[1] = true;
                        pyramidTwo[2] = true;
                        pyramidTwo[3] = true;
                    }

                    // Reopens every player card, including those closed by earlier claims or by
                    // the deal, so any player may claim on this flip.
                    setAllPlayers(true);
                }
            }
        });

        // Second slot of the bottom row; it draws, shows and records its card like the first slot.
        rowOne[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidOne[1]) {
                    pyramidOne[1] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 1 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowOne[1].setImageResource(clickedCard.id);

                    if (rowFull(1)) {
                        pyramidTwo[0] = true;
                        pyramidTwo[1] = true;
                        pyramidTwo[2] = true;
                        pyramidTwo[3] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Third bottom-row slot, with the same flip, row check and opening of player cards.
        rowOne[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidOne[2]) {
                    pyramidOne[2] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 1 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowOne[2].setImageResource(clickedCard.id);

                    if (rowFull(1)) {
                        pyramidTwo[0] = true;
                        pyramidTwo[1] = true;
                        pyramidTwo[2] = true;
                        pyramidTwo[3] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Fourth bottom-row slot. Row two opens from whichever bottom-row slot is flipped last.
        rowOne[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidOne[3]) {
                    pyramidOne[3] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 1 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowOne[3].setImageResource(clickedCard.id);

                    if (rowFull(1)) {
                        pyramidTwo[0] = true;
                        pyramidTwo[1] = true;
                        pyramidTwo[2] = true;
                        pyramidTwo[3] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Fifth bottom-row slot, handled like the other four.
        rowOne[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidOne[4]) {
                    pyramidOne[4] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 1 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowOne[4].setImageResource(clickedCard.id);

                    if (rowFull(1)) {
                        pyramidTwo[0] = true;
                        pyramidTwo[1] = true;
                        pyramidTwo[2] = true;
                        pyramidTwo[3] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // A row-two slot. It can be clicked only after all five row-one slots are flipped, and the
        // last of its four to be flipped opens row three.
        rowTwo[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidTwo[0]) {
                    pyramidTwo[0] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 2 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowTwo[0].setImageResource(clickedCard.id);

                    // Once all four row-two gates are cleared, the three row-three slots open.
                    if (rowFull(2)) {
                        pyramidThree[0] = true;
                        pyramidThree[1] = true;
                        pyramidThree[2] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Second row-two slot, flipped like the first.
        rowTwo[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidTwo[1]) {
                    pyramidTwo[1] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 2 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowTwo[1].setImageResource(clickedCard.id);

                    if (rowFull(2)) {
                        pyramidThree[0] = true;
                        pyramidThree[1] = true;
                        pyramidThree[2] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Third row-two slot, flipped like the first.
        rowTwo[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidTwo[2]) {
                    pyramidTwo[2] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 2 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowTwo[2].setImageResource(clickedCard.id);

                    if (rowFull(2)) {
                        pyramidThree[0] = true;
                        pyramidThree[1] = true;
                        pyramidThree[2] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Fourth row-two slot, flipped like the first.
        rowTwo[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidTwo[3]) {
                    pyramidTwo[3] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 2 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowTwo[3].setImageResource(clickedCard.id);

                    if (rowFull(2)) {
                        pyramidThree[0] = true;
                        pyramidThree[1] = true;
                        pyramidThree[2] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // A row-three slot. The last of its three to be flipped opens the two slots of row four.
        rowThree[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidThree[0]) {
                    pyramidThree[0] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 3 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowThree[0].setImageResource(clickedCard.id);

                    // Row three is full only after all three of its gates are cleared.
                    if (rowFull(3)) {
                        pyramidFour[0] = true;
                        pyramidFour[1] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Second row-three slot, flipped like the first.
        rowThree[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidThree[1]) {
                    pyramidThree[1] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 3 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowThree[1].setImageResource(clickedCard.id);

                    if (rowFull(3)) {
                        pyramidFour[0] = true;
                        pyramidFour[1] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Third row-three slot, flipped like the first.
        rowThree[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidThree[2]) {
                    pyramidThree[2] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 3 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowThree[2].setImageResource(clickedCard.id);

                    if (rowFull(3)) {
                        pyramidFour[0] = true;
                        pyramidFour[1] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // A row-four slot. Flipping both row-four slots opens the single top slot.
        rowFour[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidFour[0]) {
                    pyramidFour[0] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 4 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowFour[0].setImageResource(clickedCard.id);

                    // True only once both row-four gates are cleared.
                    if (rowFull(4)) {
                        pyramidFive[0] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // Second row-four slot, flipped like the first.
        rowFour[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! up && ! newCard && pyramidFour[1]) {
                    pyramidFour[1] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 4 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowFour[1].setImageResource(clickedCard.id);

                    if (rowFull(4)) {
                        pyramidFive[0] = true;
                    }

                    setAllPlayers(true);
                }
            }
        });

        // The top slot. Once it is flipped no further row opens, and the game moves toward the end
        // phase.
        rowFive[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened only when both row-four slots have been flipped.
                if (! up && ! newCard && pyramidFive[0]) {
                    pyramidFive[0] = false;
                    clickedCard = getRandomCard();
                    textView.setText(getString(R.string.pyramid_step_two) + " 5 " + getString(R.string.pyramid_step_three));
                    currentView = view;
                    showCard(clickedCard.id);
                    rowFive[0].setImageResource(clickedCard.id);

                    // Player cards open for a last round of claims on the top card before the end
                    // button is pressed.
                    setAllPlayers(true);
                    // The end button appears only here, after the last pyramid card has been
                    // flipped.
                    endButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Hides the card views of players who are not playing. With 2 players both the third and
        // fourth players' views go, and with 3 only the fourth player's. Their gates are still set
        // by the helpers, but GONE views take no clicks.
        if (players < 4) {
            playerFourOne.setVisibility(View.GONE);
            playerFourTwo.setVisibility(View.GONE);
            playerFourThree.setVisibility(View.GONE);
        }

        if (players < 3) {
            playerThreeOne.setVisibility(View.GONE);
            playerThreeTwo.setVisibility(View.GONE);
            playerThreeThree.setVisibility(View.GONE);
        }

        // Opens every player card so that whichever player taps first begins the deal. The pyramid
        // gates are still all false at this point.
        setAllPlayers(true);
    }

    /**
     * Sets all twelve player gates to one value, including those of players whose views are
     * hidden.
     */
    public void setAllPlayers(boolean value) {
        for (int i = 0; i <3; ++i) {
            playerOne[i] = value;
            playerTwo[i] = value;
            playerThree[i] = value;
            playerFour[i] = value;
        }
    }

    /**
     * Copies each player gate into its snapshot array. It is called as a claim begins, after the
     * claimed card's own gate has already been closed.
     */
    public void setAllRemember() {
        for (int i = 0; i <3; ++i) {
            oneRemember[i] = playerOne[i];
            twoRemember[i] = playerTwo[i];
            threeRemember[i] = playerThree[i];
            fourRemember[i] = playerFour[i];
        }
    }

    /**
     * Copies the snapshot back into the player gates. It is called once the claimer has viewed the
     * replacement card, and it undoes the lockout that left only that card tappable.
     */
    public void setPlayerToRemember() {
        for (int i = 0; i <3; ++i) {
            playerOne[i] = oneRemember[i];
            playerTwo[i] = twoRemember[i];
            playerThree[i] = threeRemember[i];
            playerFour[i] = fourRemember[i];
        }
    }

    // A row is full once none of its cards is still clickable
    public boolean rowFull(int row) {
        // Starts false so that finding any slot that is still open can return at once.
        boolean result = false;
        // Only rows 1 to 4 are handled. Any other value, such as 5, falls through and returns
        // false.
        switch (row) {
            case 1:
                for (int i = 0; i < 5; ++i) {
                    if (pyramidOne[i])
                        return result;
                }
                // Reached only when the loop found no open slot in row one.
                result = true;
                break;
            case 2:
                for (int i = 0; i < 4; ++i) {
                    if (pyramidTwo[i])
                        return result;
                }
                result = true;
                break;
            case 3:
                for (int i = 0; i < 3; ++i) {
                    if (pyramidThree[i])
                        return result;
                }
                result = true;
                break;
            case 4:
                for (int i = 0; i < 2; ++i) {
                    if (pyramidFour[i])
                        return result;
                }
                result = true;
                break;
        }
        // For rows 1 to 4, result is true only when the matching loop found every gate closed.
        return result;
    }

    /**
     * Shows a card for the end phase. Unlike showCard, dismissing the overlay leaves the tapped
     * view hidden, so each revealed card disappears from the table.
     */
    public void showLastCard(final int id) {
        // The reveal branch does not consult up, but setting it here still blocks the deal, claim
        // and flip branches while the card is shown.
        up = true;

        // currentView must already point at the tapped view when this runs.
        currentView.setVisibility(View.INVISIBLE);

        bigCard.setImageResource(id);
        bigCard.setVisibility(View.VISIBLE);

        // Replaces whatever listener showCard last left on bigCard.
        bigCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the overlay is hidden here, and currentView is not made visible again.
                bigCard.setVisibility(View.GONE);
                up = false;
            }
        });
    }

    /**
     * Shows a card enlarged and hides the tapped view until the overlay is tapped. Every peek,
     * claim and flip goes through here.
     */
    public void showCard(final int id) {
        // Blocks the peek, claim and flip branches until the overlay is dismissed.
        up = true;

        // The tapped view stays hidden for as long as the enlarged copy is up.
        currentView.setVisibility(View.INVISIBLE);

        bigCard.setImageResource(id);
        bigCard.setVisibility(View.VISIBLE);

        // The listener reads the currentView field at the moment bigCard is tapped, not when the
        // listener was created, so it restores whichever view the field names then.
        bigCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigCard.setVisibility(View.GONE);
                currentView.setVisibility(View.VISIBLE);
                // Clearing up lets the guarded click branches respond again.
                up = false;
            }
        });
    }

    // Draws without replacement by swapping the pick to the end; starts over when the deck is used up
    public Card getRandomCard() {
        // Once all 52 cards have been drawn, the whole deck becomes drawable again, including
        // cards still on the pyramid or in players' hands, so repeats are possible from then on.
        if (size == 0) {
            size = 52;
        }
        // Picks only from the undrawn part of the deck, indices 0 to size - 1.
        int index = random.nextInt(size);
        // Shrinking size first makes deck[size] the last undrawn slot, which is where the drawn
        // card is parked. For example, with size 52 and index 10, size becomes 51, deck[10] takes
        // the card from deck[51], and the drawn card moves to deck[51], outside the range of the
        // next draw.
        size--;
        Card card = deck[index];
        deck[index] = deck[size];
        deck[size] = card;

        // The caller gets the drawn Card itself, which stays in the deck array at its parked
        // position.
        return card;
    }
}
