package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Round logic and drawing; each phase installs its own key handler on the canvas, so the handler
 * decides which actions are possible.
 */
public class Game {

    private GameScreen canvas;
    private PayTable chipStack;
    private Hand deck;
    private Deck shuffler;
    private Card[] handCards;
    private Card[] splitCards;
    private ActionPanel balancePanel;
    private DealKeyHandler hitState;
    private InfoScreen splitState;
    private TableKeyHandler insuranceState;
    private DealController actionPanel;
    private Graphics graphics;

    private int selectedCard;
    private int selectedSplit;
    /**
     * Winnings of the current hand; 0 means none. A successful split doubles it.
     */
    private int bet; // if winner
    private boolean showMessage;
    private boolean inHighScoreView;
    private boolean outOfMoney;
    private boolean inSplitMode;
    private boolean splitButtonHidden;
    private boolean[] handStays;
    private boolean hasSave;

    public Game(GameScreen canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        chipStack = new PayTable();
        deck = new Hand();
        shuffler = new Deck();
        balancePanel = new ActionPanel(this, canvas);
        hitState = new DealKeyHandler(this, canvas);
        splitState = new InfoScreen(this, canvas);
        insuranceState = new TableKeyHandler(this, canvas);
        actionPanel = new DealController(this);
        canvas.setKeyHandler(balancePanel);

        // A hand is always five cards; a split shows three hand cards and five split cards.
        handStays = new boolean[5];
        handCards = new Card[5];
        splitCards = new Card[5];

        for (int i = 0; i < 5; i++) {
            handCards[i] = new Card();
            splitCards[i] = new Card();
        }
    }

    /**
     * false resets to 100 credits with bet 1, after clearing any saved game; true restores credits
     * and bet from the store.
     */
    public void startRound(boolean loadGame) {
        if (!loadGame) {
            // This also sets credits to 0, so it must come before setCredits(100).
            saveGame(false);
            balancePanel.setSelection(1);
            balancePanel.setMaxIndex(100);
            deck.setCredits(100);
            deck.setBet(1);
            chipStack.setBet(1);
            outOfMoney = false;
        } else {
            loadSave();
        }

        showMessage = false;
        balancePanel.setToggled(0);
        canvas.setKeyHandler(balancePanel);

        clearHeld();

        // A loaded balance at the 999999 cap goes straight to resolveBet, which opens the
        // high-score view.
        if (deck.getCredits() >= 999999) {
            resolveBet();
        } else {
            refreshScreen();
        }
    }

    private void clearHeld() {
        for (int i = 0; i < handStays.length; i++) {
            handStays[i] = false;
        }
        // -1 means no split card is chosen.
        selectedSplit = -1;
    }

    /**
     * Only slots marked through markHeld are drawn, so the cards appear one at a time; held cards
     * also get the selection overlay.
     */
    public void drawCards() {
        boolean[] heldCards = deck.getHeld();

        for (int i = 0; i < 5; i++) {
            if (handStays[i]) {                
                handCards[i].drawCard(graphics, Layout.heldCardPositions[i][0], Layout.heldCardPositions[i][1], (i == selectedCard));
                if (heldCards[i]) {
                    handCards[i].drawSelection(graphics, Layout.heldCardPositions[i][0], Layout.heldCardPositions[i][1]);
                }
            }
        }
    }

    public void drawTable() {
        graphics.setFont(Layout.textFont);
        graphics.setClip(0, 0, 176, 220);
        graphics.drawImage(Images.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);

        if (inHighScoreView) {
            drawHighScores();
            return;
        }

        chipStack.paintPayTable(graphics);
        graphics.setColor(0xffffff);
        graphics.drawString(AppStorage.strings[16], 23, 166, Graphics.TOP|Graphics.LEFT);
        // Draws the bet as a single digit, for example 3 + '0' gives '3', so it assumes a bet from
        // 0 to 9.
        graphics.drawChar((char)(deck.getBet() + '0'), 90, 166, Graphics.TOP|Graphics.LEFT);
        graphics.drawString(AppStorage.strings[17], 23, 179, Graphics.TOP|Graphics.LEFT);
        graphics.drawString(Integer.toString(deck.getCredits()), 90, 179, Graphics.TOP|Graphics.LEFT);

        if (bet != 0) {
            graphics.drawString(Integer.toString(bet), 150, 166, Graphics.TOP|Graphics.RIGHT);
        }

        graphics.setColor(0x000000);
        drawCards();

        if (showMessage) {
            graphics.setFont(Layout.headerFont);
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
        balancePanel.paint(graphics);
        canvas.flushGraphics();
    }

    public void drawBoard() {
        graphics.setFont(Layout.textFont);

        if (!inSplitMode) {
            drawTable();
        } else {
            graphics.drawImage(Images.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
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
                String betStr = Integer.toString(bet);
                int betWidth = Layout.textFont.stringWidth(AppStorage.strings[18]) + Layout.textFont.stringWidth("  ");
                // Centres label, gap and value: with a total width of 100, the start is (176 -
                // 100) / 2 = 38.
                int betStartPos = (176 - (betWidth + Layout.textFont.stringWidth(betStr))) >> 1;                
                int betValueStart = betStartPos + betWidth;

                graphics.drawString(AppStorage.strings[18], betStartPos, 85, Graphics.TOP|Graphics.LEFT);
                graphics.drawString(betStr, betValueStart, 85, Graphics.TOP|Graphics.LEFT);
            }
            graphics.setColor(0x000000);
        }

        if (!splitButtonHidden) {
            splitState.paint(graphics);
        }
        canvas.flushGraphics();
    }

    public void drawHighScores() {
        int y = 70;

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 220);

        graphics.setFont(Layout.smallFont);
        graphics.setColor(0xffffff);

        for (int i = 0; i < 5; i++) {
            graphics.drawString(AppStorage.strings[22 + i], 88, y, Graphics.HCENTER|Graphics.TOP);
            y   += 20;
        }
        canvas.flushGraphics();
    }

    public void toggleChips(boolean isUp) {
        if (isUp) {
            chipStack.moveUp();
        } else {
            chipStack.moveDown();
        }
    }

    public void selectPreviousCard() {
        selectedCard = selectedCard == 0 ? 4 : selectedCard - 1;
    }

    public void selectNextCard() {
        selectedCard = selectedCard == 4 ? 0 : selectedCard + 1;
    }

    /**
     * Split selection cycles over the three hand cards, 0 to 2, reusing selectedCard.
     */
    public void selectPreviousSplit() {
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
        deck.setBet(betAmount);
        chipStack.setBet(betAmount);
    }

    public void markHeld(int cardIndex) {
        handStays[cardIndex] = true;
        refreshScreen();
    }

    public void holdInitialCards() {
        for (int i = 0; i < 3; i++) {
            handCards[i].setFaceUp(true);
        }
        drawBoard();
    }

    public void newGame() {
        clearHeld();
        canvas.setPlayCommandVisible(false);
        showMessage = false;
        selectedCard = -1;
        shuffler.shuffle();

        System.arraycopy(shuffler.deal(5), 0, handCards, 0, 5);
        setCardsHeld(handCards, 5, true);
        deck.copyCards(handCards, 5);

        int currentBet = deck.getBet();
        // The stake is taken when the hand is dealt; the new balance caps the bet selector.
        int newCredits = deck.addCredits(-currentBet);
        balancePanel.setMaxIndex(newCredits);
        canvas.setKeyHandler(actionPanel);
        actionPanel.startIntro();
    }

    public void setCardsHeld(Card[] hand, int cardCount, boolean isHeld) {
        for (int i = 0; i < cardCount; i++) {
            hand[i].setFaceUp(isHeld);
        }
    }

    public void beginHit() {
        selectedCard = 0;
        canvas.setKeyHandler(hitState);
        refreshScreen();
    }

    public void discardSelected() {
        deck.toggleHeld(selectedCard);
    }

    public void drawReplacements() {
        // One new card per unheld slot: two held cards means three new cards are dealt.
        int cardsToReplace = 5 - deck.countHeld();
        Card[] newCards = shuffler.deal(cardsToReplace);

        deck.replaceUnheld(newCards);
        handCards = deck.getCards();
        setCardsHeld(handCards, 5, true);

        canvas.setKeyHandler(actionPanel);

        boolean[] heldCards = deck.getHeld();
        for (int i = 0; i < 5; i++) {
            if (heldCards[i] == false) {
                // Replaced slots are hidden again until markHeld shows them.
                handStays[i] = false;
            }
        }

        selectedCard = -1;
        actionPanel.setDealFlags(heldCards);
    }

    public void settleHands() {
        deck.clearHeld();
        // evaluate gives a multiplier: 0 is a loss and a positive value is paid times the bet, for
        // example 2 times a bet of 3 pays 6.
        bet = chipStack.evaluate(handCards);

        if (bet == 0) {
            canvas.setPlayCommandVisible(true);
            canvas.setKeyHandler(balancePanel);
            payoutOrBust();

            // With no credits left, actionPanel has taken over, so no table redraw is done.
            if (outOfMoney) {
                return;
            }

            refreshScreen();
        } else if (bet > 0) {
            AppStorage.playMidi(0);
            canvas.vibrate(500);
            bet = bet * deck.getBet();
            canvas.setKeyHandler(splitState);
            inSplitMode = false;
            drawBoard();
        }
    }

    public void resolveBet() {
        int payout = deck.addCredits(bet);
        bet = 0;
        canvas.setPlayCommandVisible(true);

        // Credits are capped at 999999; reaching the cap freezes the balance there and switches to
        // the high-score view.
        if (payout >= 999999) {
            AppStorage.playMidi(0);
            canvas.vibrate(500);
            payout = 999999;
            deck.setCredits(payout);
            balancePanel.setMaxIndex(payout);

            inHighScoreView = true;
            canvas.setKeyHandler(actionPanel);
            actionPanel.stopAll();
            return;
        }

        balancePanel.setMaxIndex(payout);

        if (inSplitMode) {
            clearHeld();
            inSplitMode = false;
        }

        canvas.setKeyHandler(balancePanel);
        refreshScreen();
    }

    /**
     * Three face-down hand cards and five face-down split cards come from a fresh shuffle, and the
     * middle hand card starts selected.
     */
    public void startSplit() {
        inSplitMode = true;
        splitButtonHidden = true;
        shuffler.shuffle();

        System.arraycopy(shuffler.deal(3), 0, handCards, 0, 3);
        setCardsHeld(handCards, 3, false);

        selectedCard = 1;
        deck.copyCards(handCards, 3);

        System.arraycopy(shuffler.deal(5), 0, splitCards, 0, 5);
        setCardsHeld(splitCards, 5, false);

        canvas.setKeyHandler(insuranceState);
        drawBoard();
    }

    public void stand() {
        handCards[selectedCard].setFaceUp(true);
        drawBoard();
        canvas.setKeyHandler(actionPanel);
        actionPanel.startDuration();
    }

    public void resolveSplit() {
        splitCards[selectedSplit].setFaceUp(true);
        // Only a strictly higher rank wins; a tie loses the winnings.
        boolean splitSuccess = handCards[selectedCard].getRank() > splitCards[selectedSplit].getRank();
        selectedSplit = -1;

        if (splitSuccess) {
            splitButtonHidden = false;
            // Doubles the winnings, for example 6 becomes 12.
            bet = bet << 1;
            canvas.setKeyHandler(splitState);
            drawBoard();
        } else {
            bet = 0;
            payoutOrBust();

            if (outOfMoney) {
                return;
            }

            drawBoard();
            actionPanel.startDelay();
        }
    }

    public void returnToMenu() {
        canvas.setKeyHandler(balancePanel);
        canvas.setPlayCommandVisible(true);
        inSplitMode = false;
        splitButtonHidden = false;
        clearHeld();
        refreshScreen();
    }

    /**
     * Lowers the bet to the remaining credits (a bet of 5 with 3 credits becomes 3); 0 or fewer
     * credits ends the game.
     */
    private void payoutOrBust() {
        showMessage = true;
        int credits = deck.getCredits();

        if (deck.getBet() > credits) {
            placeBet(credits);
            balancePanel.setSelection(credits);
        }

        if (credits <= 0) {
            outOfMoney = true;
            canvas.setKeyHandler(actionPanel);
            actionPanel.startAutoDraw();
        }
    }

    public void paintFrame() {
        actionPanel.paintIntro(graphics);
        canvas.flushGraphics();
    }

    /**
     * Record layout is [flag, credits, bet], with the bet capped at credits. Without progress,
     * zeros are stored and the live balance is also set to 0.
     */
    public void saveGame(boolean keepProgress) {
        int[] saveData = new int[3];

        if (keepProgress && deck.getCredits() > 0) {
            saveData[0] = 1;
            saveData[1] = deck.getCredits();
            saveData[2] = deck.getBet();

            if (saveData[1] < saveData[2]) {
                saveData[2] = saveData[1];
            }
            hasSave = true;
        } else {
            saveData[0] = 0;
            saveData[1] = 0;
            saveData[2] = 0;
            deck.setCredits(0);
            hasSave = false;
        }

        AppStorage.beginRecordWrite();
        AppStorage.writeIntArray(saveData);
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

        // Only a three-element record is accepted; anything else leaves the state unchanged and
        // hasSave false.
        if (saveData.length != 3) {
            return;
        }

        hasSave = saveData[0] == 1;
        deck.setCredits(saveData[1]);
        deck.setBet(saveData[2]);
        chipStack.setBet(saveData[2]);
        balancePanel.setMaxIndex(saveData[1]);
        balancePanel.setSelection(saveData[2]);
    }

    public boolean hasSavedGame() {
        return hasSave;
    }

    /**
     * After this, the key handlers are null and the game can no longer take input.
     */
    public void releaseScreens() {
        balancePanel = null;
        hitState = null;
        splitState = null;
        insuranceState = null;
        actionPanel = null;
    }

    public int getCredits() {
        return deck.getCredits();
    }

    public void closeHighScores() {
        inHighScoreView = false;
        canvas.startNewRound();
    }

    public void showMainMenu() {
        canvas.handleMenuCommand(0);
    }
}
