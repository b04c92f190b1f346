/*
 * Runs the card game. A round deals five face-up cards, the player toggles holds, unheld slots are
 * refilled, and the pay table values the final hand, which is then multiplied by the bet. A win
 * can be risked in a split round: one of three face-down hand cards is turned, then one of five
 * face-down cards, and a strictly higher hand rank doubles the winnings while anything else clears
 * them. Input is routed by swapping the canvas key handler at each phase between the action panel,
 * hold handler, deal controller, info screen and table handler. Credits and bet persist in
 * "aosgame.dat" as a three-int array of flag, credits and bet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Game {

    private GameScreen canvas;
    private PayTable payTable;
    private Hand hand;
    private Deck deck;
    private Card[] handCards;
    private Card[] splitCards;
    private ActionPanel actionPanel;
    private DealKeyHandler dealKeyHandler;
    private InfoScreen infoScreen;
    private TableKeyHandler tableKeyHandler;
    private DealController dealController;
    private Graphics graphics;

    /**
     * Index into the five table slots or, in split mode, the three hand cards; -1 means no card is
     * highlighted.
     */
    private int selectedCard;
    /**
     * Chosen split card, or -1 while none has been picked.
     */
    private int selectedSplit;
    /**
     * The pay-table result times the bet after a win, doubled by a successful split and added to
     * credits by resolveBet.
     */
    private int winnings;
    private boolean showMessage;
    private boolean inHighScoreView;
    private boolean outOfMoney;
    private boolean inSplitMode;
    private boolean splitButtonHidden;
    /**
     * Which of the five slots drawCards may paint; reset by clearHeld and for each replaced slot.
     */
    private boolean[] shownCards;
    private boolean hasSave;

    public Game(GameScreen canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        payTable = new PayTable();
        hand = new Hand();
        deck = new Deck();
        actionPanel = new ActionPanel(this, canvas);
        dealKeyHandler = new DealKeyHandler(this, canvas);
        infoScreen = new InfoScreen(this, canvas);
        tableKeyHandler = new TableKeyHandler(this, canvas);
        dealController = new DealController(this);
        // The action panel takes keys until a round begins.
        canvas.setKeyHandler(actionPanel);

        shownCards = new boolean[5];
        handCards = new Card[5];
        splitCards = new Card[5];

        for (int i = 0; i < 5; i++) {
            handCards[i] = new Card();
            splitCards[i] = new Card();
        }
    }

    public void startRound(boolean loadGame) {
        if (!loadGame) {
            // Clears any saved progress, which also zeroes credits, before the fresh stake of 100
            // credits is set.
            saveGame(false);
            actionPanel.setSelection(1);
            actionPanel.setMaxIndex(100);
            hand.setCredits(100);
            hand.setBet(1);
            payTable.setBet(1);
            outOfMoney = false;
        } else {
            loadSave();
        }

        showMessage = false;
        actionPanel.setToggled(0);
        canvas.setKeyHandler(actionPanel);

        clearHeld();

        // A loaded save at the cap goes straight to resolveBet, which opens the high-score view
        // instead of the table.
        if (hand.getCredits() >= 999999) {
            resolveBet();
        } else {
            refreshScreen();
        }
    }

    private void clearHeld() {
        for (int i = 0; i < shownCards.length; i++) {
            shownCards[i] = false;
        }
        // Also resets the split choice, since clearHeld runs at round start and when split mode
        // ends.
        selectedSplit = -1;
    }

    /**
     * Only slots marked through showCard are drawn, so the cards appear one at a time; held cards
     * also get the selection overlay.
     */
    public void drawCards() {
        boolean[] heldCards = hand.getHeld();

        for (int i = 0; i < 5; i++) {
            if (shownCards[i]) {                
                handCards[i].drawCard(graphics, Layout.heldCardPositions[i][0], Layout.heldCardPositions[i][1], (i == selectedCard));
                if (heldCards[i]) {
                    handCards[i].drawSelection(graphics, Layout.heldCardPositions[i][0], Layout.heldCardPositions[i][1]);
                }
            }
        }
    }

    public void drawTable() {
        graphics.setFont(Layout.textFont);
        // Uses the full 176 by 220 clip so that earlier partial clips do not cut off the
        // background.
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(Images.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);

        if (inHighScoreView) {
            drawHighScores();
            return;
        }

        payTable.paintPayTable(graphics);
        graphics.setColor(0xffffff);
        graphics.drawString(AppStorage.strings[16], 23, 166, Graphics.TOP|Graphics.LEFT);
        // Offsets the character '0' by the bet to draw it as one digit; e.g. a bet of 3 draws '3'.
        graphics.drawChar((char)(hand.getBet() + '0'), 90, 166, Graphics.TOP|Graphics.LEFT);
        graphics.drawString(AppStorage.strings[17], 23, 179, Graphics.TOP|Graphics.LEFT);
        graphics.drawString(Integer.toString(hand.getCredits()), 90, 179, Graphics.TOP|Graphics.LEFT);

        // Shown only while non-zero, that is, after a win until resolveBet moves it into credits.
        if (winnings != 0) {
            graphics.drawString(Integer.toString(winnings), 150, 166, Graphics.TOP|Graphics.RIGHT);
        }

        graphics.setColor(0x000000);
        drawCards();

        if (showMessage) {
            graphics.setFont(Layout.headerFont);
            // The message is drawn twice, one pixel apart and in two colors, giving a shadow
            // effect.
            graphics.setColor(0x000000);
            graphics.drawString(AppStorage.strings[20], 88, 140, Graphics.HCENTER|Graphics.TOP);
            graphics.setColor(0x20FFFF);
            graphics.drawString(AppStorage.strings[20], 89, 141, Graphics.HCENTER|Graphics.TOP);

            graphics.setColor(0x000000);
            graphics.setFont(Layout.textFont);
        }
    }

    public void refreshScreen() {
        drawTable();
        actionPanel.paint(graphics);
        canvas.flushGraphics();
    }

    public void drawBoard() {
        graphics.setFont(Layout.textFont);

        if (!inSplitMode) {
            drawTable();
        } else {
            graphics.drawImage(Images.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            // Split mode draws its three hand cards and five split cards at their own positions
            // instead of the table.
            for (int i = 0; i < 3; i++) {
                handCards[i].drawCard(graphics, Layout.splitCardPositions[i][0], Layout.splitCardPositions[i][1], (selectedCard == i));
            }
            for (int i = 0; i < 5; i++) {
                splitCards[i].drawCard(graphics, Layout.dealCardPositions[i][0], Layout.dealCardPositions[i][1], (selectedSplit == i));
            }

            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0xffffff);

            if (showMessage) {
                graphics.drawString(AppStorage.strings[20], 88, 200, Graphics.HCENTER|Graphics.TOP);
            } else {
                String betStr = Integer.toString(winnings);
                int betWidth = Layout.textFont.stringWidth(AppStorage.strings[18]) + Layout.textFont.stringWidth("  ");
                // Centers the label, two spaces and the amount on the 176-pixel width; e.g. widths
                // of 60 for the label, 16 for the spaces and 24 for the amount give a start of
                // (176 - 100) >> 1 = 38 and put the amount at 114.
                int betStartPos = (176 - (betWidth + Layout.textFont.stringWidth(betStr))) >> 1;                
                int betValueStart = betStartPos + betWidth;

                graphics.drawString(AppStorage.strings[18], betStartPos, 85, Graphics.TOP|Graphics.LEFT);
                graphics.drawString(betStr, betValueStart, 85, Graphics.TOP|Graphics.LEFT);
            }
            graphics.setColor(0x000000);
        }

        // Stays hidden during a split until resolveSplit wins or returnToTable resets the flag.
        if (!splitButtonHidden) {
            infoScreen.paint(graphics);
        }
        canvas.flushGraphics();
    }

    public void drawHighScores() {
        int y = 70;

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 220);

        graphics.setFont(Layout.smallFont);
        graphics.setColor(0xffffff);

        // Five lines from strings 22 to 26, 20 pixels apart, from y 70 to 150.
        for (int i = 0; i < 5; i++) {
            graphics.drawString(AppStorage.strings[22 + i], 88, y, Graphics.HCENTER|Graphics.TOP);
            y   += 20;
        }
        canvas.flushGraphics();
    }

    public void scrollPayTable(boolean isUp) {
        if (isUp) {
            payTable.moveUp();
        } else {
            payTable.moveDown();
        }
    }

    public void selectPreviousCard() {
        selectedCard = selectedCard == 0 ? 4 : selectedCard - 1;
    }

    public void selectNextCard() {
        selectedCard = selectedCard == 4 ? 0 : selectedCard + 1;
    }

    public void selectPreviousSplit() {
        // Both split selectors move selectedCard, wrapping over the three hand cards 0 to 2;
        // selectedSplit only changes through selectSplit.
        selectedCard = selectedCard == 0 ? 2 : selectedCard - 1;
    }

    public void selectNextSplit() {
        selectedCard = selectedCard == 2 ? 0 : selectedCard + 1;
    }

    public void selectSplit(int cardIndex) {
        selectedSplit = cardIndex;
        drawBoard();
    }

    public void placeBet(int betAmount) {
        hand.setBet(betAmount);
        payTable.setBet(betAmount);
    }

    public void showCard(int cardIndex) {
        shownCards[cardIndex] = true;
        refreshScreen();
    }

    public void revealHandCards() {
        for (int i = 0; i < 3; i++) {
            handCards[i].setFaceUp(true);
        }
        drawBoard();
    }

    public void newGame() {
        clearHeld();
        canvas.setPlayCommandVisible(false);
        showMessage = false;
        // No card is highlighted while the new hand is dealt.
        selectedCard = -1;
        deck.shuffle();

        System.arraycopy(deck.deal(5), 0, handCards, 0, 5);
        // setCardsHeld only turns the first cardCount cards face up or down; here all five are
        // face up, while shownCards still keeps them hidden.
        setCardsHeld(handCards, 5, true);
        hand.copyCards(handCards, 5);

        int currentBet = hand.getBet();
        // The bet is paid up front, and the returned credits become the panel's upper limit for
        // the next bet.
        int newCredits = hand.addCredits(-currentBet);
        actionPanel.setMaxIndex(newCredits);
        canvas.setKeyHandler(dealController);
        dealController.startIntro();
    }

    public void setCardsHeld(Card[] cards, int cardCount, boolean isHeld) {
        for (int i = 0; i < cardCount; i++) {
            cards[i].setFaceUp(isHeld);
        }
    }

    public void beginHold() {
        selectedCard = 0;
        canvas.setKeyHandler(dealKeyHandler);
        refreshScreen();
    }

    public void discardSelected() {
        hand.toggleHeld(selectedCard);
    }

    public void drawReplacements() {
        // Deals one card per unheld slot; e.g. two held cards mean three new ones.
        int cardsToReplace = 5 - hand.countHeld();
        Card[] newCards = deck.deal(cardsToReplace);

        hand.replaceUnheld(newCards);
        handCards = hand.getCards();
        setCardsHeld(handCards, 5, true);

        canvas.setKeyHandler(dealController);

        boolean[] heldCards = hand.getHeld();
        for (int i = 0; i < 5; i++) {
            if (heldCards[i] == false) {
                // Replaced slots are hidden again until showCard shows them.
                shownCards[i] = false;
            }
        }

        selectedCard = -1;
        dealController.setDealFlags(heldCards);
    }

    public void settleHands() {
        // Holds are cleared before evaluation, so the next deal starts with none.
        hand.clearHeld();
        winnings = payTable.evaluate(handCards);

        if (winnings == 0) {
            canvas.setPlayCommandVisible(true);
            canvas.setKeyHandler(actionPanel);
            payoutOrBust();

            // With no credits left, dealController has taken over, so no table redraw is done.
            if (outOfMoney) {
                return;
            }

            refreshScreen();
        } else if (winnings > 0) {
            AppStorage.playMidi(0);
            canvas.vibrate(500);
            // Scales the pay-table value by the bet; e.g. 5 with a bet of 3 becomes 15.
            winnings = winnings * hand.getBet();
            canvas.setKeyHandler(infoScreen);
            inSplitMode = false;
            drawBoard();
        }
    }

    public void resolveBet() {
        int payout = hand.addCredits(winnings);
        winnings = 0;
        canvas.setPlayCommandVisible(true);

        // Credits are capped; e.g. 999990 plus 20 is stored as 999999 and opens the high-score
        // view instead of the table.
        if (payout >= 999999) {
            AppStorage.playMidi(0);
            canvas.vibrate(500);
            payout = 999999;
            hand.setCredits(payout);
            actionPanel.setMaxIndex(payout);

            inHighScoreView = true;
            canvas.setKeyHandler(dealController);
            dealController.stopAll();
            return;
        }

        actionPanel.setMaxIndex(payout);

        // After a split round the selection state is reset and the table view returns.
        if (inSplitMode) {
            clearHeld();
            inSplitMode = false;
        }

        canvas.setKeyHandler(actionPanel);
        refreshScreen();
    }

    public void startSplit() {
        inSplitMode = true;
        splitButtonHidden = true;
        deck.shuffle();

        // Reshuffles, then deals eight fresh cards: three face-down hand cards and then five
        // face-down split cards.
        System.arraycopy(deck.deal(3), 0, handCards, 0, 3);
        setCardsHeld(handCards, 3, false);

        // The selection starts on the middle of the three hand cards.
        selectedCard = 1;
        hand.copyCards(handCards, 3);

        System.arraycopy(deck.deal(5), 0, splitCards, 0, 5);
        setCardsHeld(splitCards, 5, false);

        canvas.setKeyHandler(tableKeyHandler);
        drawBoard();
    }

    public void stand() {
        // Reveals only the chosen hand card, then passes keys to the deal controller.
        handCards[selectedCard].setFaceUp(true);
        drawBoard();
        canvas.setKeyHandler(dealController);
        dealController.startDuration();
    }

    public void resolveSplit() {
        // Requires selectSplit to have set selectedSplit to a valid index first.
        splitCards[selectedSplit].setFaceUp(true);
        // The hand card must rank strictly higher, so a tie counts as a loss.
        boolean splitSuccess = handCards[selectedCard].getRank() > splitCards[selectedSplit].getRank();
        selectedSplit = -1;

        if (splitSuccess) {
            splitButtonHidden = false;
            // Doubles the winnings; e.g. 15 becomes 30.
            winnings = winnings << 1;
            canvas.setKeyHandler(infoScreen);
            drawBoard();
        } else {
            winnings = 0;
            payoutOrBust();

            // When credits are gone, payoutOrBust has already passed control to the deal
            // controller.
            if (outOfMoney) {
                return;
            }

            drawBoard();
            dealController.startDelay();
        }
    }

    public void returnToTable() {
        canvas.setKeyHandler(actionPanel);
        canvas.setPlayCommandVisible(true);
        inSplitMode = false;
        splitButtonHidden = false;
        clearHeld();
        refreshScreen();
    }

    private void payoutOrBust() {
        showMessage = true;
        int credits = hand.getCredits();

        // Lowers the bet to the remaining credits so the next deal is affordable; e.g. a bet of 5
        // with 3 credits becomes 3.
        if (hand.getBet() > credits) {
            placeBet(credits);
            actionPanel.setSelection(credits);
        }

        // Zero credits ends play: the deal controller takes the keys and starts its automatic
        // sequence.
        if (credits <= 0) {
            outOfMoney = true;
            canvas.setKeyHandler(dealController);
            dealController.startAutoDraw();
        }
    }

    public void paintFrame() {
        dealController.paintIntro(graphics);
        canvas.flushGraphics();
    }

    public void saveGame(boolean keepProgress) {
        int[] saveData = new int[3];

        if (keepProgress && hand.getCredits() > 0) {
            saveData[0] = 1;
            saveData[1] = hand.getCredits();
            saveData[2] = hand.getBet();

            // A saved bet never exceeds the saved credits.
            if (saveData[1] < saveData[2]) {
                saveData[2] = saveData[1];
            }
            hasSave = true;
        } else {
            // Without progress to keep, zeros are written and the hand's credits are reset to 0.
            saveData[0] = 0;
            saveData[1] = 0;
            saveData[2] = 0;
            hand.setCredits(0);
            hasSave = false;
        }

        AppStorage.beginRecordWrite();
        AppStorage.writeIntArray(saveData);
        // Overwrites record 1 of the store, or creates the store on the first save.
        AppStorage.saveRecord("aosgame.dat");
    }

    public void loadSave() {
        hasSave = false;

        if (!AppStorage.openRecordForRead("aosgame.dat")) {
            return;
        }

        int[] saveData = AppStorage.readIntArray();

        if (saveData == null) {
            return;
        }

        // A missing, unreadable or wrongly sized record leaves credits and bet unchanged and
        // hasSave false.
        if (saveData.length != 3) {
            return;
        }

        hasSave = saveData[0] == 1;
        hand.setCredits(saveData[1]);
        hand.setBet(saveData[2]);
        payTable.setBet(saveData[2]);
        actionPanel.setMaxIndex(saveData[1]);
        actionPanel.setSelection(saveData[2]);
    }

    public boolean hasSavedGame() {
        return hasSave;
    }

    public void releaseScreens() {
        // Drops the screen objects; nothing may use them afterwards.
        actionPanel = null;
        dealKeyHandler = null;
        infoScreen = null;
        tableKeyHandler = null;
        dealController = null;
    }

    public int getCredits() {
        return hand.getCredits();
    }

    public void closeHighScores() {
        inHighScoreView = false;
        canvas.endGame();
    }

    public void showMainMenu() {
        canvas.handleMenuCommand(0);
    }
}
