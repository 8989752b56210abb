/*
 * Runs the menu side of a shooting game on one full-screen canvas: a loading bar, a shrinking
 * intro, the main and pause menus, mode and play-type choice, name and country entry, the round
 * results table, top scores, and info pages. paint draws whichever screen screenState selects and
 * also carries out deferred actions. keyPressed mostly changes screenState or sets flags such as
 * selectPressed, backPressed and nextRoundPressed for the next paint to act on. The results screen
 * merges the player's row into a fixed table of rifle or pistol records, then totals, ranks and
 * draws it with flags. Static fields on ShootGameMIDlet and its gameScreen carry name, country,
 * round and score history between this canvas and the game canvas, and unloadImages runs before
 * each hand-off.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class ShootGameCanvas extends Canvas implements GameAssets {

    /**
     * Set when the name is confirmed to the chosen country's flag; it keeps that image reachable
     * after unloadImages clears flagImages.
     */
    Image playerFlag;
    private Image modeButtonAlt;
    /**
     * Advanced once per paint of state 44444 and capped at 20.
     */
    private int expiredTimer;
    private String[] expiredMessage = new String[6];

    /**
     * One "name,country" label per table row, in row order, rebuilt on each results screen; the
     * ranking reads labels through rifleOrder or pistolOrder rather than by rank.
     */
    Vector playerLabels;
    /**
     * Row indices into rifleRecords and pistolRecords, in rank order. Their lengths, 9 and 7, must
     * equal the row counts of those tables.
     */
    private int rifleOrder[] = new int[9];
    private int pistolOrder[] = new int[7];

    /**
     * Per-row totals in tenths of a point, filled in row order and then reordered by the ranking
     * sort so that index i holds the total for rank i. Sized 9 and 7 like the record tables.
     */
    private int[] rifleScores;
    private int[] pistolScores;
    /**
     * The player's own row, in the record layout: columns 0 to 6 hold round scores (quick play
     * writes only column 6), 7 the name and 8 the country. The same array object is appended to
     * the table on every results screen, so earlier tournament columns stay filled.
     */
    private String[] currentRow;
    /**
     * Score of the round just played, read from scoreHistory in tenths and then rewritten with a
     * decimal point for display; null before the first rebuild and again after each round advance.
     */
    private String roundScore;

    private Image titleImage;
    private Image modeButton;
    /**
     * Each record row is nine strings: columns 0 to 6 are scores in tenths, 7 a name, 8 a country.
     * The rows whose scores are all zero hold the last slot of a table until the player's row
     * replaces them.
     */
    private String[] emptyPistolRecord;
    private String[] petrivRecord;
    private String[] schumanRecord;
    private String[] reitzRecord;
    private String[] ekimovRecord;
    private String[] sandersonRecord;
    private String[] bondarukRecord;
    private String[] emptyRifleRecord;
    private String[] bindraRecord;
    private String[] qinanRecord;
    private String[] hakkinenRecord;
    private String[] moldoveanuRecord;
    private String[] prikchenkoRecord;
    private String[] sidiRecord;
    private String[] pletikosicRecord;
    private String[] kruglovRecord;

    /**
     * Both tables hold String[] rows; roundTotals holds the matching totals as strings in the same
     * row order and is emptied before each rebuild.
     */
    private Vector rifleRecords;
    private Vector pistolRecords;
    private Vector roundTotals;

    /**
     * Selects what paint draws and how keys act: 0 loading, 1 intro, 2 main menu, 4 pause menu, 5
     * scorecard notice, 13 submit prompt, 14 results, 22 instructions, 24 top scores, 25 scorecard
     * shown, 26 about, 27 game type, 29 name entry, 30 play type, 98 game start, 100 scorecard
     * list, 44444 expired message.
     */
    public int screenState;
    /**
     * Becomes true once the main-menu grow animation reaches full size and is never cleared here,
     * so later visits to state 2 draw the menu directly.
     */
    private boolean transitionDone;
    /**
     * 0 for quick play, 1 for tournament; chosen with Up and Down in state 30.
     */
    int tournamentFlag;
    /**
     * 0 for the rifle mode, 1 for the pistol mode; chooses the record table, score and order
     * arrays, and which game assets are loaded.
     */
    int gameTypeIndex;
    private Image menuBackground;
    private Image introImage;
    private Image loadingImage;
    private Image arrowLeft;
    private Image arrowRight;
    Image[] flagImages;
    private Image[] scoreDigitImages;
    public boolean soundOn;
    private boolean backPressed;
    /**
     * Used twice: in state 1 it starts the intro shrink after the select key, and in state 14 it
     * requests one rebuild of the ranking, which then clears it.
     */
    public boolean transitionActive;
    private boolean selectPressed;
    /**
     * Highlighted item of the main or pause menu. Both menus share it, so each action that leaves
     * a menu resets it to 0.
     */
    private int menuIndex;
    /**
     * Instruction page number; Up and Down change it without limits and drawPagedMenu clamps it
     * into 1 to the page count on the next paint.
     */
    private int pageIndex;
    /**
     * Loading-bar step, 0 to 21, advanced once per paint in state 0.
     */
    private int loadProgress;
    private int animTick;
    private int countryIndex;
    /**
     * Vertical shift of the scorecard list in state 100, changed in steps of 15, the height of one
     * line.
     */
    private int scrollOffset;
    private boolean nextRoundPressed;

    /**
     * Lower-case keys, parallel by index to countryNames and flagImages (15 each). Result rows
     * find a flag by lower-casing the stored country and matching it here, so "U.S.A" matches
     * "u.s.a".
     */
    String[] countryKeys = new String[]{
        "austria", "china", "czech republic", "finland", "france", "germany", "hungary", "india", "italy", "poland", "romania", "russia", "serbia", "ukraine", "u.s.a"
    };
    private String[] countryNames = new String[]{
        "Austria", "China", "Czech Republic", "Finland", "France", "Germany", "Hungary", "India", "Italy", "Poland", "Romania", "Russia", "Serbia", "Ukraine", "U.S.A"
    };
    private String[] mainMenuItems = new String[]{
        "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Gamestudio", "Exit"
    };
    private String[] pauseMenuItems = new String[]{
        "Continue", "New Game", "Main Menu", "Exit"
    };
    private String[] instructionLines = new String[]{
        "Quick Play: Take on the ", "Olympic greats at the Final", "Round of the 10m Air Rifle.", "This fast paced round tests ", "your shooting skill to the", "max.Tournament: Do you have ", "nerves of steel and a rock ", "steady trigger finger to ", "last through 7 gruelling", "rounds on the way to winning",
        "an elusive gold? Enter the", "tournament and judge for ", "yourself.Controls: Use your", "mobile keypad (2,4,6,8) to ", "move your gun sight and press", "joystick / 5 when you are ", "ready to fire."
    };
    private String[] aboutLines = new String[]{
        "Did you know that Fugu", "is a fatal delicacy?", "Now experience the", "same heart pounding ", "yet deliciously prepared", "menu of games @", "www.gamestudio.example.", "What r u waiting for?", "Get Hooked!"
    };
    /**
     * Five top-score entries restored from GameData in the constructor; a score of 0 is shown as a
     * dash placeholder on the top score screen.
     */
    public String[] playerNames = new String[]{
        "A", "B", "C", "D", "E"
    };
    public int[] topScores = new int[5];
    public static HighScoreCanvas scoreCardScreen;
    /**
     * Focus on the name screen: 2 first letter row, 3 second letter row, 4 country, 5 OK. Up and
     * Down keep it within 2 to 5.
     */
    private int nameEntryMode = 2;
    /**
     * Column 0 to 13 in the focused letter row, wrapping at both ends; column 13 is SPACE on the
     * first row and DELETE on the second.
     */
    private int letterCursor;
    private int nameLength;
    private int unusedCursor;
    /**
     * Horizontal shift added to most boxes and text of the name screen; the code adds its value,
     * 32, to each x position there.
     */
    private int nameOffsetX = 32;
    /**
     * Two rows of 14 keys: index i is a column of the first row and index i + 14 the same column
     * of the second.
     */
    private String[] letterKeys = new String[]{
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "SPACE", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "DELETE"
    };
    /**
     * Holds up to 8 entered characters. It is allocated when the play type is confirmed or New
     * Game is picked, which is the only way state 29 is reached here.
     */
    private String[] nameChars;
    private String nameBuffer = "";
    private Image okButton;
    String entryText;
    String rankText;
    String scoreText;
    String nameText;
    String countryText;
    /**
     * Current size of the scaled intro or menu image: shrunk by 15 and 20 per frame in state 1,
     * then grown back in state 2.
     */
    private int targetWidth = 240;
    private int targetHeight = 320;
    private Player menuMusic;
    /**
     * The global scorecard (HighScoreCanvas) draws its rows into scoreCardImage, shifted sideways
     * by scoreCardScrollX (135 down to -150) and down by scoreCardRowOffset. Keys 6 and 4 set
     * showEmptyColumns to 1 and 0, to show or hide the --- columns of entries with no country.
     */
    int scoreCardScrollX = 135;
    int scoreCardRowOffset;
    int showEmptyColumns;
    Image scoreCardImage = Image.createImage(128, 160);

    /**
     * Builds the two record tables. The rifle table has eight records plus an empty placeholder (9
     * rows, matching rifleScores and rifleOrder). The pistol table has six plus a placeholder (7
     * rows, matching pistolScores and pistolOrder). It then restores the stored top scores and
     * player details.
     */
    public ShootGameCanvas() {
        playerLabels = new Vector(9);
        // Index 0 already holds 0 by default, so these lines give the identity order 0 to 8; the
        // results screen resets both order arrays again before each sort.
        rifleOrder[1] = 1;
        rifleOrder[2] = 2;
        rifleOrder[3] = 3;
        rifleOrder[4] = 4;
        rifleOrder[5] = 5;
        rifleOrder[6] = 6;
        rifleOrder[7] = 7;
        rifleOrder[8] = 8;

        pistolOrder[1] = 1;
        pistolOrder[2] = 2;
        pistolOrder[3] = 3;
        pistolOrder[4] = 4;
        pistolOrder[5] = 5;
        pistolOrder[6] = 6;

        // currentRow has 9 slots, matching the nine columns of every record row.
        rifleScores = new int[9];
        pistolScores = new int[7];
        currentRow = new String[9];
        roundScore = null;

        emptyPistolRecord = new String[]{"0", "0", "0", "0", "0", "0", "0", "---", "---"};

        petrivRecord = new String[]{"942", "988", "964", "966", "968", "972", "2002", "O. Petriv", "Ukraine"};
        schumanRecord = new String[]{"924", "986", "968", "952", "978", "982", "2005", "R. Schuman", "Germany"};
        reitzRecord = new String[]{"924", "996", "973", "937", "976", "984", "2003", "C. Reitz", "Germany"};
        ekimovRecord = new String[]{"964", "956", "988", "952", "962", "988", "1972", "L. Ekimov", "Russia"};
        sandersonRecord = new String[]{"948", "972", "971", "959", "991", "989", "1936", "K. Sanderson", "U.S.A"};
        bondarukRecord = new String[]{"962", "938", "965", "965", "971", "999", "1947", "R. Bondaruk", "Ukraine"};

        emptyRifleRecord = new String[]{"0", "0", "0", "0", "0", "0", "0", "---", "---"};
        bindraRecord = new String[]{"1002", "973", "1001", "973", "1013", "998", "1045", "A.Bindra", "India"};
        qinanRecord = new String[]{"1014", "971", "1004", "1006", "981", "994", "1027", "Z.Qinan", "China"};
        hakkinenRecord = new String[]{"1017", "1004", "982", "1001", "1002", "974", "1014", "H.Hakkinen", "Finland"};
        moldoveanuRecord = new String[]{"998", "1001", "1002", "1003", "974", "982", "1029", "G.Moldoveanu", "Romania"};
        prikchenkoRecord = new String[]{"977", "984", "1011", "993", "984", "1001", "1034", "K.Prikchenko", "Russia"};
        sidiRecord = new String[]{"981", "983", "1005", "983", "987", "1011", "1034", "P.Sidi", "Hungary"};
        pletikosicRecord = new String[]{"1011", "971", "1001", "981", "984", "1002", "1027", "S.Pletikosic", "Serbia"};
        kruglovRecord = new String[]{"1001", "983", "979", "983", "1003", "1001", "1020", "S.Kruglov", "Russia"};

        rifleRecords = new Vector(9);
        pistolRecords = new Vector(7);
        roundTotals = new Vector();
        this.flagImages = new Image[15];
        this.scoreDigitImages = new Image[10];

        this.soundOn = true;

        this.setFullScreenMode(true);

        // Rows are appended in this order, so the zero-score row is last: index 8 in the rifle
        // table and index 6 in the pistol table, the slots the results screen removes.
        rifleRecords.addElement(bindraRecord);
        rifleRecords.addElement(qinanRecord);
        rifleRecords.addElement(hakkinenRecord);
        rifleRecords.addElement(moldoveanuRecord);
        rifleRecords.addElement(prikchenkoRecord);
        rifleRecords.addElement(sidiRecord);
        rifleRecords.addElement(pletikosicRecord);
        rifleRecords.addElement(kruglovRecord);
        rifleRecords.addElement(emptyRifleRecord);

        pistolRecords.addElement(petrivRecord);
        pistolRecords.addElement(schumanRecord);
        pistolRecords.addElement(reitzRecord);
        pistolRecords.addElement(ekimovRecord);
        pistolRecords.addElement(sandersonRecord);
        pistolRecords.addElement(bondarukRecord);
        pistolRecords.addElement(emptyPistolRecord);

        // GameData.load fills the static data string; a null or empty string leaves the defaults,
        // names A to E with zero scores.
        GameData.load();
        if (GameData.data != null && !GameData.data.equals("")) {
            try {
                // stored record: name@score/name*score~name^score(name)score!name#score%player&email$country+
                playerNames[0] = GameData.data.substring(0, GameData.data.indexOf('@'));
                topScores[0] = Integer.parseInt(GameData.data.substring(GameData.data.indexOf('@') + 1, GameData.data.indexOf('/')));
                playerNames[1] = GameData.data.substring(GameData.data.indexOf('/') + 1, GameData.data.indexOf('*'));
                topScores[1] = Integer.parseInt(GameData.data.substring(GameData.data.indexOf('*') + 1, GameData.data.indexOf('~')));

                playerNames[2] = GameData.data.substring(GameData.data.indexOf('~') + 1, GameData.data.indexOf('^'));
                topScores[2] = Integer.parseInt(GameData.data.substring(GameData.data.indexOf('^') + 1, GameData.data.indexOf('(')));

                playerNames[3] = GameData.data.substring(GameData.data.indexOf('(') + 1, GameData.data.indexOf(')'));
                topScores[3] = Integer.parseInt(GameData.data.substring(GameData.data.indexOf(')') + 1, GameData.data.indexOf('!')));
                playerNames[4] = GameData.data.substring(GameData.data.indexOf('!') + 1, GameData.data.indexOf('#'));
                topScores[4] = Integer.parseInt(GameData.data.substring(GameData.data.indexOf('#') + 1, GameData.data.indexOf('%')));
                ShootGameMIDlet.playerName = GameData.data.substring(GameData.data.indexOf('%') + 1, GameData.data.indexOf('&'));
                ShootGameMIDlet.playerEmail = GameData.data.substring(GameData.data.indexOf('&') + 1, GameData.data.indexOf('$'));
                ShootGameMIDlet.playerCountryKey = GameData.data.substring(GameData.data.indexOf('$') + 1, GameData.data.indexOf('+'));
                System.out.println("gameData:" + GameData.data);
            } catch (Exception ex) {
                // A missing delimiter makes indexOf return -1 and substring or parseInt throw. The
                // exception is only printed, so fields parsed before it keep their new values and
                // the rest keep their defaults.
                ex.printStackTrace();
            }
        }

        // The flags are loaded here, after the stored data. The intro and loading images are kept
        // apart from loadImages because paint drops them once the intro has finished.
        this.loadImages();

        this.introImage = ImageLoader.load("/intro.png");
        this.loadingImage = ImageLoader.load("/loading.png");
    }

    /**
     * Loads every menu image. It has to run again after unloadImages before any menu state is
     * painted, because drawing a null Image throws NullPointerException. Flag file names come from
     * countryKeys, with two keys mapped to shorter file names.
     */
    public final void loadImages() {
        this.menuBackground = ImageLoader.load("/menubg.png");
        this.okButton = ImageLoader.load("/btn_ok.png");
        this.titleImage = ImageLoader.load("/mtitle.png");
        this.modeButton = ImageLoader.load("/btn_mode.png");
        this.modeButtonAlt = ImageLoader.load("/btn_mode2.png");

        // Index i of flagImages matches countryKeys[i] and countryNames[i], which the results
        // table and name screen rely on.
        for (int i = 0; i < 15; i++) {
            if (this.countryKeys[i].equals("czech republic")) {
                this.flagImages[i] = ImageLoader.load("/small_flags/czech.png");
            } else if (this.countryKeys[i].equals("u.s.a")) {
                this.flagImages[i] = ImageLoader.load("/small_flags/us.png");
            } else {
                this.flagImages[i] = ImageLoader.load("/small_flags/" + this.countryKeys[i] + ".png");
            }
        }

        this.arrowLeft = ImageLoader.load("/arr-l.png");
        this.arrowRight = ImageLoader.load("/arr-r.png");

        for (int i = 0; i < 10; i++) {
            this.scoreDigitImages[i] = ImageLoader.load("/scorecard/" + i + ".png");
        }

        ImageLoader.load("/scorecard/score.png");
        ImageLoader.load("/scorecard/dot.png");
    }

    /**
     * Drops the menu images and requests garbage collection so the game screen has memory for its
     * own assets. Every hand-off to gameScreen in this class calls it first. playerFlag still
     * refers to the chosen flag afterwards.
     */
    private void unloadImages() {
        modeButtonAlt = null;
        this.menuBackground = null;
        this.okButton = null;
        this.titleImage = null;
        this.modeButton = null;
        for (int i = 0; i < 15; i++) {
            this.flagImages[i] = null;
        }
        this.arrowLeft = null;
        this.arrowRight = null;
        for (int i = 0; i < 10; i++) {
            this.scoreDigitImages[i] = null;
        }
        System.gc();
        System.out.println("unloading");
    }

    protected final void paint(Graphics g) {
        // Resets the clip so that nothing narrowed by an earlier draw hides part of this frame;
        // the whole 240x320 screen is then cleared to black.
        g.setClip(0, 0, 240, 320);

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        // Counts paint calls, wrapping from 2000 back to 0.
        if (animTick < 2000) {
            animTick += 1;
        } else {
            animTick = 0;
        }

        switch (this.screenState) {
            case 0:
                // Each paint advances the bar one step until step 21. The red fill is 5 pixels per
                // step, so at step 21 it is 105 wide, inside the 106-wide outline, and the screen
                // moves on to the intro, starting the music if sound is on.
                if (this.loadProgress <= 20) {
                    this.loadProgress += 1;
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.loadingImage, 120, 160, 3);
                g.setColor(0);
                g.drawRect(68, 234, 106, 8);
                g.setColor(0xff0000);
                g.fillRect(69, 235, 5 * this.loadProgress, 7);
                if (this.loadProgress > 20) {
                    if (this.soundOn) {
                        startMusic();
                    }
                    this.loadProgress = 0;
                    screenState = 1;
                }
                break;
            case 1:
                g.setColor(0xffffff);

                // The shrink starts once the select key sets transitionActive. Width drops 240,
                // 225, down to 15 and height 320, 300, down to 20, both in 15 steps, so on the
                // sixteenth frame both else branches fire together, free the intro images and
                // switch to the menu.
                if (transitionActive) {
                    g.drawImage(imageScaler.scale(introImage, targetWidth, targetHeight), 120, 160, 3);
                    if (targetWidth > 15) {
                        targetWidth -= 15;
                    } else {
                        screenState = 2;
                        if (introImage != null) {
                            loadingImage = null;
                            introImage = null;
                        }
                        transitionActive = false;
                    }
                    if (targetHeight > 20) {
                        targetHeight -= 20;
                    } else {
                        screenState = 2;
                        if (introImage != null) {
                            loadingImage = null;
                            introImage = null;
                        }
                        transitionActive = false;
                    }
                } else {
                    // Until the select key is pressed the intro is drawn at full size, centred by
                    // anchor 3, HCENTER combined with VCENTER.
                    g.drawImage(introImage, 120, 160, 3);
                }
                break;
            case 2:
                // Frees the intro image if it is still held and requests collection.
                if (introImage != null) {
                    introImage = null;
                    System.gc();
                }

                // Grows from the 15 by 20 left by the intro by 15 and 20 per frame. Width reaches
                // 225 and height 300 after 14 frames; on the next frame both snap to 240 by 320
                // and transitionDone is set.
                if (targetWidth + 15 < 240) {
                    targetWidth += 15;
                } else {
                    targetWidth = 240;
                    transitionDone = true;
                }
                if (targetHeight + 20 < 320) {
                    targetHeight += 20;
                } else {
                    transitionDone = true;
                    targetHeight = 320;
                }
                // while growing, draw the menu off-screen and scale it
                if (!transitionDone) {
                    // A fresh 240x320 image is created on every growth frame; the full menu is
                    // drawn into it and then scaled to the current size, so the growing menu
                    // matches the final layout.
                    Image bgImage = Image.createImage(240, 320);
                    Graphics bgg = bgImage.getGraphics();

                    bgg.setColor(0);
                    bgg.fillRect(0, 0, 240, 350);

                    bgg.drawImage(this.menuBackground, 120, 160, 3);
                    bgg.drawImage(this.titleImage, 120, 0, 17);

                    for (int i = 0; i < this.mainMenuItems.length; i++) {
                        // The selected item is drawn in the selected colour and 2 pixels higher
                        // than the others.
                        if (i == this.menuIndex) {
                            paintHelper.setColor(selectedColor);
                            paintHelper.drawText(bgg, this.mainMenuItems[i], 120, 134 + (i * 20), 17);
                        } else {
                            paintHelper.setColor(normalColor);
                            paintHelper.drawText(bgg, this.mainMenuItems[i], 120, 136 + (i * 20), 17);
                        }
                    }

                    // Draw scaled image
                    g.drawImage(imageScaler.scale(bgImage, targetWidth, targetHeight), 120, 160, 3);
                } else {
                    g.drawImage(this.menuBackground, 120, 160, 3);
                    g.drawImage(this.titleImage, 120, 0, 17);

                    for (int i = 0; i < this.mainMenuItems.length; i++) {
                        if (i == this.menuIndex) {
                            paintHelper.setColor(selectedColor);
                            paintHelper.drawText(g, this.mainMenuItems[i], 120, 134 + (i * 20), 17);
                        } else {
                            paintHelper.setColor(normalColor);
                            paintHelper.drawText(g, this.mainMenuItems[i], 120, 136 + (i * 20), 17);
                        }
                    }
                }
                break;
            case 4:
                g.drawImage(this.menuBackground, 0, 0, 20);

                for (int i = 0; i < this.pauseMenuItems.length; i++) {
                    if (i == this.menuIndex) {
                        paintHelper.setColor(selectedColor);
                        paintHelper.drawText(g, this.pauseMenuItems[i], 120, 108 + (i * 25), 17);
                    } else {
                        paintHelper.setColor(normalColor);
                        paintHelper.drawText(g, this.pauseMenuItems[i], 120, 110 + (i * 25), 17);
                    }
                }

                // The select key only sets selectPressed; the pause action runs in this paint, and
                // the flag is cleared after whichever branch was taken.
                if (this.selectPressed) {
                    switch (this.menuIndex) {
                        case 0: // Continue
                            this.menuIndex = 0;
                            // Continue frees the menu images and hands the display back to
                            // gameScreen. The rifle mode (gameTypeIndex 0) reloads the rifle images;
                            // the pistol mode reloads its own assets instead.
                            this.unloadImages();

                            ShootGameMIDlet.gameScreen.loadCommonAssets();

                            if (this.gameTypeIndex == 0) {
                                ShootGameMIDlet.gameScreen.loadAirRifleAssets();
                            } else {
                                ShootGameMIDlet.gameScreen.loadRapidAssets();
                            }
                            // Every hand-off to gameScreen in this class sets activeScreen to 2
                            // together with setCurrent.
                            ShootGameMIDlet.activeScreen = 2;
                            ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);
                            break;
                        case 1: // New Game
                            // New Game clears the typed name and goes to the play-type screen; the
                            // game type chosen earlier is kept.
                            this.menuIndex = 0;
                            nameChars = new String[8];
                            nameBuffer = "";
                            nameLength = 0;
                            this.screenState = 30;
                            break;
                        case 2: // Main Menu
                            this.menuIndex = 0;
                            this.screenState = 2;
                            break;
                        case 3: // Exit
                            ShootGameMIDlet.midlet.notifyDestroyed();
                            break;
                    }
                    this.selectPressed = false;
                }
                break;
            case 5:
                // Notice shown before the global scorecard; the star key continues to the
                // scorecard and the pound key returns to the main menu, both handled in
                // keyPressed.
                paintHelper.setColor(selectedColor);
                g.drawImage(this.menuBackground, 0, 0, 20);

                paintHelper.drawText(g, "Retrieval of Interational", 120, 120, 17);
                paintHelper.drawText(g, "Scorecard depends on", 120, 135, 17);
                paintHelper.drawText(g, "carrier network and", 120, 150, 17);
                paintHelper.drawText(g, "handset compatibility", 120, 165, 17);

                paintHelper.drawText(g, "Back(#)", 200, 290, 17);
                paintHelper.drawText(g, "Continue(*)", 45, 290, 17);

                break;
            // Offer to submit the final total. The star key saves and submits, the pound key only
            // saves, and both return to the main menu.
            case 13:
                g.drawImage(this.menuBackground, 0, 0, 20);
                paintHelper.setColor(selectedColor);
                paintHelper.drawText(g, "Submit your score to", 120, 130, 17);
                paintHelper.drawText(g, "compete with gamers all", 120, 145, 17);
                paintHelper.drawText(g, "around World.(This", 120, 160, 17);
                paintHelper.drawText(g, "feature will depend on", 120, 175, 17);
                paintHelper.drawText(g, "carrier networks and", 120, 190, 17);
                paintHelper.drawText(g, "handset compatibility)", 120, 205, 17);

                paintHelper.drawText(g, "Yes(*)", 35, 280, 17);

                paintHelper.drawText(g, "No(#)", 205, 280, 17);
                break;
            case 14:
                g.drawImage(this.menuBackground, 0, 0, 20);
                paintHelper.setColor(selectedColor);

                // Quick play has a single round, so it is always labelled final; a tournament
                // reaches its final at round 7.
                if (ShootGameMIDlet.gameScreen.round == 7 || tournamentFlag == 0) {
                    paintHelper.drawText(g, "Final Round", 120, 25, 17);
                } else {
                    paintHelper.drawText(g, "Round " + ShootGameMIDlet.gameScreen.round, 120, 25, 17);
                }

                // roundScore is null until the rebuild further down has run, so on the first paint
                // of a results screen this line is skipped and it appears from the next frame.
                if (ShootGameMIDlet.gameScreen.scoreHistory.size() > 0) {
                    if (roundScore != null)
                        paintHelper.drawText(g, "Current Round Score:" + roundScore, 120, 50, 17);

                    System.out.println("draw here");
                }

                // Five lighter bands at y 95, 135 and so on, and five darker ones at 115, 155 and
                // so on, alternate every 20 pixels from 95 to 295 behind the ranked rows.
                for (int i = 0; i < 5; i++) {
                    g.setColor(0x4d4d4d);
                    g.fillRect(10, 95 + (i * 40), 220, 20);
                }

                for (int i = 0; i < 5; i++) {
                    g.setColor(0x353535);
                    g.fillRect(10, 115 + (i * 40), 220, 20);
                }
                paintHelper.drawText(g, "No.", 12, 80, 20);
                paintHelper.drawText(g, "Name", 40, 80, 20);
                paintHelper.drawText(g, "Country", 95, 80, 20);
                paintHelper.drawText(g, "Total Score", 150, 80, 20);

                // rebuild the ranking once per result screen
                if (transitionActive) {
                    // Identity order first, so the sort below starts from row order and each order
                    // array lines up with the score array that is refilled in row order.
                    for (int i = 0; i < rifleOrder.length; i++) {
                        rifleOrder[i] = i;
                    }
                    for (int i = 0; i < pistolOrder.length; i++) {
                        pistolOrder[i] = i;
                    }
                    if (roundTotals.size() != 0) {
                        roundTotals.removeAllElements();
                    }
                    if (playerLabels.size() != 0) {
                        playerLabels.removeAllElements();
                    }

                    if (gameTypeIndex == 0) {
                        // Removes the last row (index 8 of the rifle table, 6 of the pistol
                        // table) before currentRow is appended, so the table keeps 9 or 7 rows to
                        // match the score and order arrays. On the first result screen that row is
                        // the empty placeholder; later it is currentRow from the previous round.
                        if (rifleRecords.elementAt(8) != null) {
                            rifleRecords.removeElementAt(8);
                        }
                    } else {
                        if (pistolRecords.elementAt(6) != null) {
                            pistolRecords.removeElementAt(6);
                        }
                    }
                    System.out.println("round here=" + ShootGameMIDlet.gameScreen.round);

                    // round is 1-based, so the score for round n sits at scoreHistory index
                    // n - 1.
                    roundScore = (String) ShootGameMIDlet.gameScreen.scoreHistory.elementAt(ShootGameMIDlet.gameScreen.round - 1);

                    System.out.println("tmpStr" + roundScore);
                    System.out.println("round here=" + ShootGameMIDlet.gameScreen.round);
                    currentRow[7] = ShootGameMIDlet.gameScreen.playerName;
                    currentRow[8] = ShootGameMIDlet.gameScreen.playerDetail;

                    // In a tournament round n fills column n - 1 of the player's row; quick play
                    // writes column 6, the column that quick play ranks by.
                    if (tournamentFlag == 1)
                        currentRow[ShootGameMIDlet.gameScreen.round - 1] = roundScore;
                    else
                        currentRow[6] = roundScore;
                    if (gameTypeIndex == 0) {
                        rifleRecords.addElement(currentRow);
                    } else {
                        pistolRecords.addElement(currentRow);
                    }

                    System.out.println("player.size()=" + rifleRecords.size());

                    if (tournamentFlag == 1) {
                        if (gameTypeIndex == 0) {
                            for (int j = 0; j < rifleRecords.size(); j++) {
                                String[] record = (String[]) rifleRecords.elementAt(j);
                                int total = 0;
                                // A tournament total sums columns 0 to round - 1, so every
                                // row covers all rounds played so far. After round 2 the Bindra
                                // row totals 1002 + 973 = 1975, shown as 197.5.
                                for (int k = 0; k < ShootGameMIDlet.gameScreen.round; k++) {
                                    System.out.println("ShootGameMIDlet.gameScreen.round=" + ShootGameMIDlet.gameScreen.round);
                                    total = total + Integer.parseInt(record[k]);
                                }
                                roundTotals.addElement(String.valueOf(total));
                            }
                        } else {
                            for (int j = 0; j < pistolRecords.size(); j++) {
                                String[] record = (String[]) pistolRecords.elementAt(j);
                                int total = 0;
                                for (int k = 0; k < ShootGameMIDlet.gameScreen.round; k++) {
                                    System.out.println("ShootGameMIDlet.gameScreen.round=" + ShootGameMIDlet.gameScreen.round);
                                    total = total + Integer.parseInt(record[k]);
                                }
                                roundTotals.addElement(String.valueOf(total));
                            }
                        }
                    } else {
                        // Quick play ranks every row by column 6 alone, so the player's single
                        // score is compared with each record's column 6.
                        if (gameTypeIndex == 0) {
                            for (int j = 0; j < rifleRecords.size(); j++) {
                                String[] record = (String[]) rifleRecords.elementAt(j);
                                int total = Integer.parseInt(record[6]);

                                roundTotals.addElement(String.valueOf(total));
                            }
                        } else {
                            for (int j = 0; j < pistolRecords.size(); j++) {
                                String[] record = (String[]) pistolRecords.elementAt(j);
                                int total = Integer.parseInt(record[6]);

                                roundTotals.addElement(String.valueOf(total));
                            }
                        }
                    }

                    // Inserts a decimal point before the last digit of the round score, so "1975"
                    // becomes "197.5".
                    roundScore = roundScore.substring(0, roundScore.length() - 1).concat(".").concat(roundScore.substring(roundScore.length() - 1));

                    System.out.println("total.size()" + ShootGameMIDlet.gameScreen.scoreHistory.size());
                    // Clearing the flag here makes everything above run once per results screen;
                    // later paints of state 14 only redraw from the stored arrays.
                    transitionActive = false;

                    // Labels and totals are both filled in row order, so before the sort index j
                    // of playerLabels, roundTotals and the score array all describe table row j.
                    if (gameTypeIndex == 0) {
                        for (int j = 0; j < rifleRecords.size(); j++) {
                            String[] record = (String[]) rifleRecords.elementAt(j);
                            String name = record[7];
                            String country = record[8].toLowerCase();
                            String label = name + "," + country;
                            playerLabels.addElement(label);

                            System.out.println("playerTotalScore.size()=" + roundTotals.size());
                            String totalText = (String) roundTotals.elementAt(j);
                            // The rifle table has 9 rows at this point, one per rifleScores slot,
                            // because the last row was removed before currentRow was appended.
                            rifleScores[j] = Integer.parseInt(totalText);
                        }
                    } else {
                        for (int j = 0; j < pistolRecords.size(); j++) {
                            String[] record = (String[]) pistolRecords.elementAt(j);
                            String name = record[7];
                            String country = record[8].toLowerCase();
                            String label = name + "," + country;
                            playerLabels.addElement(label);
                            System.out.println("playerTotalScore.size()=" + roundTotals.size());
                            String totalText = (String) roundTotals.elementAt(j);
                            pistolScores[j] = Integer.parseInt(totalText);
                            System.out.println("scores1[" + j + "]=" + pistolScores[j]);
                        }
                    }
                    // sort scores descending, keeping the row order in step
                    if (gameTypeIndex == 0) {
                        // Each index i from 1 is compared with every j below the last index, and
                        // the pair is swapped when the score at i is higher. rifleOrder is swapped
                        // at the same two indices every time, so score k and row rifleOrder[k]
                        // always stay paired.
                        for (int i = 1; i < rifleScores.length; i++) {
                            for (int j = 0; j < rifleScores.length - 1; j++) {
                                if (rifleScores[i] > rifleScores[j]) {
                                    int temp = rifleScores[i];
                                    rifleScores[i] = rifleScores[j];
                                    rifleScores[j] = temp;
                                    int temp1 = rifleOrder[i];
                                    rifleOrder[i] = rifleOrder[j];
                                    rifleOrder[j] = temp1;
                                }
                            }
                        }
                    } else {
                        for (int i = 1; i < pistolScores.length; i++) {
                            for (int j = 0; j < pistolScores.length - 1; j++) {
                                if (pistolScores[i] > pistolScores[j]) {
                                    int temp = pistolScores[i];
                                    pistolScores[i] = pistolScores[j];
                                    pistolScores[j] = temp;

                                    int temp1 = pistolOrder[i];
                                    pistolOrder[i] = pistolOrder[j];
                                    pistolOrder[j] = temp1;
                                }
                            }
                        }
                    }
                }

                if (gameTypeIndex == 0) {
                    for (int i = 0; i < rifleOrder.length; i++) {
                        String totalText = String.valueOf(rifleScores[i]);
                        // After sorting, rifleScores is in rank order and rifleOrder[i] holds
                        // the row that ended at rank i. Labels are therefore read through it, and
                        // scores are read directly.
                        String label = (String) playerLabels.elementAt(rifleOrder[i]);
                        System.out.println("nameCountrys=" + playerLabels.elementAt(i) + ",score=" + roundTotals.elementAt(i));

                        String name = label.substring(0, label.indexOf(","));

                        // The player's own row is drawn in normalColor and every other row in
                        // selectedColor. The match is by name, so a record with the same name
                        // would be coloured the same way.
                        if (name.equals(ShootGameMIDlet.gameScreen.playerName))
                            paintHelper.setColor(normalColor);
                        else
                            paintHelper.setColor(selectedColor);

                        paintHelper.drawText(g, name, 32, 98 + (i * 20), 20);

                        // Same tenths-to-decimal formatting as the round score: a total of 1034
                        // prints as 103.4.
                        totalText = totalText.substring(0, totalText.length() - 1).concat(".").concat(totalText.substring(totalText.length() - 1));

                        paintHelper.drawText(g, totalText, 180, 98 + (i * 20), 20);
                        paintHelper.drawText(g, (i + 1) + ".", 12, 98 + (i * 20), 20);

                        String country = label.substring(label.indexOf(",") + 1);

                        // The flag is drawn for each key equal to the lower-cased country; a
                        // country with no matching key gets no flag.
                        for (int k = 0; k < countryKeys.length; k++) {
                            if (country.equals(countryKeys[k])) {
                                g.drawImage(flagImages[k], 120, 98 + (i * 20), 20);
                            }
                        }
                    }
                } else {
                    // Same drawing as the rifle branch, over 7 ranks read through pistolOrder.
                    for (int i = 0; i < pistolOrder.length; i++) {
                        String totalText = String.valueOf(pistolScores[i]);
                        String label = (String) playerLabels.elementAt(pistolOrder[i]);
                        System.out.println("nameCountrys=" + playerLabels.elementAt(i) + ",score=" + roundTotals.elementAt(i));

                        String name = label.substring(0, label.indexOf(","));

                        if (name.equals(ShootGameMIDlet.gameScreen.playerName))
                            paintHelper.setColor(normalColor);
                        else
                            paintHelper.setColor(selectedColor);

                        paintHelper.drawText(g, name, 32, 98 + (i * 20), 20);

                        totalText = totalText.substring(0, totalText.length() - 1).concat(".").concat(totalText.substring(totalText.length() - 1));

                        paintHelper.drawText(g, totalText, 180, 98 + (i * 20), 20);
                        paintHelper.drawText(g, (i + 1) + ".", 12, 98 + (i * 20), 20);

                        String country = label.substring(label.indexOf(",") + 1);

                        for (int k = 0; k < countryKeys.length; k++) {
                            if (country.equals(countryKeys[k])) {
                                g.drawImage(flagImages[k], 120, 98 + (i * 20), 20);
                            }
                        }
                    }
                }

                // Set by the select key on this screen. A finished game goes to the submit prompt;
                // otherwise the round advances and the display returns to the game.
                if (nextRoundPressed) {
                    if (ShootGameMIDlet.gameScreen.finished) {
                        screenState = 13;
                    } else {
                        // The next result screen reads scoreHistory at round - 1. This
                        // increment lines that index up with the round about to be played.
                        ShootGameMIDlet.gameScreen.round++;

                        paintHelper.setColor(selectedColor);
                        paintHelper.drawText(g, "loading...", 120, 210, 17);

                        // Clears the round score on both sides, frees the menu images and loads
                        // the common and mode assets before gameScreen takes the display; the
                        // pistol mode also clears earlier shots.
                        ShootGameMIDlet.gameScreen.totalScore = 0;
                        roundScore = null;
                        this.unloadImages();
                        ShootGameMIDlet.gameScreen.loadCommonAssets();
                        if (gameTypeIndex == 1) {
                            ShootGameMIDlet.gameScreen.loadRapidAssets();
                            ShootGameMIDlet.gameScreen.clearShots();
                        } else {
                            ShootGameMIDlet.gameScreen.loadAirRifleAssets();
                        }
                        ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);
                        ShootGameMIDlet.activeScreen = 2;

                        nextRoundPressed = false;
                    }
                }
                break;
            case 22:
                g.drawImage(this.menuBackground, 0, 0, 20);
                paintHelper.setColor(selectedColor);
                // Ten lines per page, 20 pixels apart from y 68; the instruction text has 17
                // lines, so it spans two pages.
                this.drawPagedMenu(g, this.instructionLines, 120, 68, 10, 20);

                // The select key sets backPressed on this screen, and this paint returns to the
                // main menu and clears the flag.
                if (this.backPressed) {
                    screenState = 2;
                    this.backPressed = false;
                }
                break;
            case 24:
                g.drawImage(this.menuBackground, 0, 0, 20);

                paintHelper.setColor(selectedColor);
                paintHelper.drawText(g, "Top Score", 120, 50, 17);
                paintHelper.drawText(g, "Top5", 30, 80, 17);
                paintHelper.drawText(g, "Score", 195, 80, 17);

                // Three light and two dark bands alternate behind the five score rows.
                for (int i = 0; i < 3; i++) {
                    g.setColor(0x4d4d4d);
                    g.fillRect(10, 95 + (i * 40), 220, 20);
                }

                for (int i = 0; i < 2; i++) {
                    g.setColor(0x353535);
                    g.fillRect(10, 115 + (i * 40), 220, 20);
                }
                for (int i = 0; i < 5; i++) {
                    String topScoreText;
                    // An empty slot is drawn as three dashes, which the split below shows as "--",
                    // "." and "-". A score of 1975 shows as "197", "." and "5".
                    if (this.topScores[i] == 0) {
                        topScoreText = "---";
                    } else {
                        topScoreText = String.valueOf(this.topScores[i]);
                    }

                    paintHelper.drawText(g, topScoreText.substring(0, topScoreText.length() - 1), 195, 98 + (i * 20), 17);
                    paintHelper.drawText(g, ".", 205, 98 + (i * 20), 17);

                    paintHelper.drawText(g, topScoreText.substring(topScoreText.length() - 1), 210, 98 + (i * 20), 17);
                }
                for (int i = 0; i < 5; i++) {
                    paintHelper.drawText(g, String.valueOf(i + 1), 30, 98 + (i * 20), 17);
                }
                if (this.backPressed) {
                    screenState = 2;
                    this.backPressed = false;
                }
                break;
            case 26:
                g.drawImage(this.menuBackground, 0, 0, 20);
                paintHelper.setColor(selectedColor);

                for (int i = 0; i < this.aboutLines.length; i++) {
                    paintHelper.drawText(g, this.aboutLines[i], 120, 108 + (i * 20), 17);
                }

                if (this.backPressed) {
                    screenState = 2;
                    this.backPressed = false;
                }
                break;
            case 27:
                g.drawImage(menuBackground, 120, 160, 3);
                g.drawImage(titleImage, 120, 0, 17);

                // Up sets gameTypeIndex 0 and Down sets 1; the select key moves on to state 30.
                // The two layouts differ in label colours and in 2-pixel shifts of the buttons and
                // text.
                if (gameTypeIndex == 0) {
                    g.drawImage(modeButton, 120, 138, 3);

                    g.drawImage(modeButtonAlt, 120, 180, 3);
                    paintHelper.setColor(normalColor);
                    paintHelper.drawText(g, "10m Air Rifile", 135, 132, 17);
                    paintHelper.setColor(selectedColor);
                    paintHelper.drawText(g, "Rapid Fire Pistol", 135, 173, 17);
                } else {
                    g.drawImage(modeButton, 120, 140, 3);

                    g.drawImage(modeButtonAlt, 120, 178, 3);
                    paintHelper.setColor(selectedColor);
                    paintHelper.drawText(g, "10m Air Rifile", 135, 134, 17);

                    paintHelper.setColor(dimColor);
                    paintHelper.drawText(g, "Rapid Fire Pistol", 135, 171, 17);
                }
                break;
            case 29:
                g.drawImage(menuBackground, 0, 0, 20);
                g.drawImage(titleImage, 120, 0, 17);

                // The country box border turns red while the country has focus; it is white
                // otherwise.
                if (nameEntryMode == 4) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(255, 255, 255);
                }

                // The outer box is 154 wide and the black inner box 150, leaving a 2-pixel border
                // in the colour just set.
                g.fillRect(6 + nameOffsetX, 220, 154, 19);
                g.setColor(0, 0, 0);
                g.fillRect(8 + nameOffsetX, 222, 150, 15);

                paintHelper.setColor(selectedColor);
                paintHelper.drawText(g, countryNames[countryIndex], 10 + nameOffsetX, 222, 20);

                g.setColor(0x656565);
                g.fillRect(38, 202, 153, 15);
                // Anchor 24 is TOP with RIGHT, so the flag's right edge sits at 240 - 32 - 20 =
                // 188.
                g.drawImage(flagImages[countryIndex], 240 - nameOffsetX - 20, 222, 24);
                paintHelper.drawText(g, "Select your team :", 45, 205, 20);

                // The arrows are hidden at the ends, 0 and 14, where the Left and Right keys stop
                // moving the country.
                if (countryIndex != 0) {
                    g.drawImage(arrowLeft, 25, 222, 20);
                }
                if (countryIndex != 14) {
                    g.drawImage(arrowRight, 200, 222, 20);
                }
                g.setColor(0x656565);
                g.fillRect(38, 105, 153, 15);
                paintHelper.setColor(selectedColor);
                paintHelper.drawText(g, "Enter your name :", 45, 108, 20);

                // All four focus values draw the same layout; only the highlight drawn below
                // differs, and country focus has none besides the red border.
                switch (nameEntryMode) {
                    case 2: // first letter row
                    case 3: // second letter row
                    case 4: // country selection
                    case 5: // OK
                        g.drawImage(okButton, 71 + nameOffsetX, 262, 20);

                        g.setColor(255, 255, 255);
                        g.fillRect(6 + nameOffsetX, 123, 154, 19);
                        g.setColor(0, 0, 0);
                        g.fillRect(8 + nameOffsetX, 125, 150, 15);

                        if (nameLength > 0) {
                            for (int i = 0; i < nameLength; i++) {
                                if (nameChars[i] != null) {
                                    // Characters sit 6 pixels apart starting at x 42, that is 62 -
                                    // 32 - 20 plus the offset of 32.
                                    TextPainter.drawText(g, nameChars[i], (62 + (i * 6) - 32 - 20) + nameOffsetX, 128, 0, TextPainter.STYLE_NORMAL);
                                }
                                System.out.println("dnamestring[i]=" + nameChars[i]);
                            }
                        }

                        // Column i of both rows has its text at x 37 + 10i and a black cell 2
                        // pixels to the left of that. Column 13 holds the long words, so it gets a
                        // wider cell: 34 for SPACE and 39 for DELETE.
                        for (int i = 0; i < 14; i++) {
                            if (i < 13) {
                                g.setColor(0, 0, 0);
                                g.fillRect((40 + (i * 10) - 2 - 35) + nameOffsetX, 163, 9, 13);
                                g.fillRect((40 + (i * 10) - 2 - 35) + nameOffsetX, 183, 9, 13);
                            } else {
                                g.setColor(0, 0, 0);
                                g.fillRect(133 + nameOffsetX, 163, 34, 13);
                                g.fillRect(133 + nameOffsetX, 183, 39, 13);
                            }
                            TextPainter.drawText(g, letterKeys[i], (40 + (i * 10) - 35) + nameOffsetX, 165, 0, TextPainter.STYLE_NORMAL);
                            TextPainter.drawText(g, letterKeys[i + 14], (40 + (i * 10) - 35) + nameOffsetX, 185, 0, TextPainter.STYLE_NORMAL);
                        }

                        // highlight the cursor
                        switch (nameEntryMode) {
                            case 2: // first letter row
                                g.setColor(255, 0, 0);

                                // The cursor box matches the cell drawn above: 9 wide for a letter
                                // and wider for column 13.
                                if (letterCursor >= 0 && letterCursor <= 13) {
                                    if (letterCursor == 13) {
                                        g.drawRect((40 + (10 * letterCursor) - 2 - 35) + nameOffsetX, 163, 34, 13);
                                    } else {
                                        g.drawRect((40 + (10 * letterCursor) - 2 - 35) + nameOffsetX, 163, 9, 13);
                                    }
                                }
                                break;
                            case 3: // second letter row
                                g.setColor(255, 0, 0);

                                if (letterCursor >= 0 && letterCursor <= 13) {
                                    if (letterCursor == 13) {
                                        g.drawRect((40 + (10 * letterCursor) - 2 - 35) + nameOffsetX, 183, 39, 13);
                                    } else {
                                        g.drawRect((40 + (10 * letterCursor) - 2 - 35) + nameOffsetX, 183, 9, 13);
                                    }
                                }
                                break;
                            // With OK focused a green frame is drawn one pixel outside the button
                            // image.
                            case 5: // OK
                                g.setColor(0x00ff00);
                                g.drawRect(70 + nameOffsetX, 262, 33, 17);
                                break;
                        }
                }

                break;
            case 30:
                // Up chooses quick play (tournamentFlag 0) and Down tournament; the button images
                // follow the game type chosen in state 27, and select moves on to name entry.
                g.drawImage(this.menuBackground, 120, 160, 3);
                g.drawImage(titleImage, 120, 0, 17);

                if (tournamentFlag == 0) {
                    if (gameTypeIndex == 0) {
                        g.drawImage(this.modeButton, 120, 138, 3);

                        g.drawImage(this.modeButton, 120, 180, 3);
                        paintHelper.setColor(normalColor);
                    } else {
                        paintHelper.setColor(dimColor);
                        g.drawImage(this.modeButtonAlt, 120, 138, 3);
                        g.drawImage(this.modeButtonAlt, 120, 180, 3);
                    }
                    paintHelper.drawText(g, "Quick Play", 125, 132, 17);

                    paintHelper.setColor(selectedColor);
                    paintHelper.drawText(g, "Tournament", 125, 173, 17);
                } else {
                    if (gameTypeIndex == 0) {
                        g.drawImage(this.modeButton, 120, 140, 3);

                        g.drawImage(this.modeButton, 120, 178, 3);
                        paintHelper.setColor(normalColor);
                    } else {
                        g.drawImage(this.modeButtonAlt, 120, 140, 3);
                        g.drawImage(this.modeButtonAlt, 120, 178, 3);
                        paintHelper.setColor(dimColor);
                    }
                    paintHelper.drawText(g, "Tournament", 125, 171, 17);
                    paintHelper.setColor(selectedColor);
                    paintHelper.drawText(g, "Quick Play", 125, 134, 17);
                }
                break;
            case 98:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);

                paintHelper.setColor(selectedColor);
                paintHelper.drawText(g, "loading...", 120, 210, 17);
                // Reached on the paint after OK on the name screen. It resets the game, frees the
                // menu images, loads the assets for the chosen type and hands the display to
                // gameScreen.
                ShootGameMIDlet.gameScreen.resetGame();
                this.unloadImages();
                ShootGameMIDlet.gameScreen.loadCommonAssets();
                if (gameTypeIndex == 0) {
                    ShootGameMIDlet.gameScreen.loadAirRifleAssets();
                } else {
                    ShootGameMIDlet.gameScreen.loadRapidAssets();
                }
                ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);
                ShootGameMIDlet.activeScreen = 2;

                break;
            case 44444:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 250, 320);

                // The message array is rebuilt on every paint of this state.
                this.expiredMessage = new String[]{
                    "Your game tries", "are over, Please", "delete the game", "and download it", "again from Nova", "Store to play more!"
                };

                paintHelper.setColor(selectedColor);

                for (int i = 0; i < this.expiredMessage.length; i++) {
                    paintHelper.drawText(g, this.expiredMessage[i], 120, 60 + (i * 15), 17);
                }
                if (this.expiredTimer < 20) {
                    this.expiredTimer += 1;
                }

                break;
            case 100:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                String[] lines = ScoreCardLoader.load();

                if (lines != null) {
                    TextPainter.drawText(g, "total info=" + lines.length, 120, 35, 20, 0, TextPainter.STYLE_WIDE);
                    for (int i = 0; i < lines.length; i++) {
                        if ((50 + (i * 15) + scrollOffset) >= 50 && (50 + (i * 15) + scrollOffset) <= 275)
                            TextPainter.drawText(g, lines[i], 120, 50 + (i * 15) + scrollOffset, 20, TextPainter.STYLE_NORMAL);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Each key branch tests screenState through a chain of ifs, so the order of those tests
     * decides whether one press could pass through more than one state. Pause actions, the back
     * action and the round advance are only flagged here and carried out in paint.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
            case KEY_POUND:
                // The pound key, and key code -7 with it, leaves the scorecard notice for the main
                // menu.
                if (screenState == 5) {
                    screenState = 2;
                }
                // On the submit prompt it sums every round score in scoreHistory, in tenths,
                // stores the sum in the static GameData.score and saves without submitting, using
                // a newly created GameData object.
                if (screenState == 13) {
                    int total = 0;

                    for (int i = 0; i < ShootGameMIDlet.gameScreen.scoreHistory.size(); i++) {
                        total = total + Integer.parseInt((String) ShootGameMIDlet.gameScreen.scoreHistory.elementAt(i));
                    }
                    ShootGameMIDlet.midlet.gameData = new GameData();
                    GameData.score = total;
                    ShootGameMIDlet.midlet.gameData.save();
                    screenState = 2;
                    return;
                }
                break;
            case -6:
            case KEY_STAR:
                // Moves to state 25 and builds a new scorecard canvas each time the notice is
                // accepted.
                if (screenState == 5) {
                    // State 25 holds while the scorecard screen has the display.
                    screenState = 25;

                    scoreCardScreen = new HighScoreCanvas(this);
                    scoreCardScreen.state = 1;
                    ShootGameMIDlet.display.setCurrent(scoreCardScreen);
                }
                // Same total as the pound branch, but it saves and submits through the existing
                // gameData object.
                if (screenState == 13) {
                    int total = 0;

                    for (int i = 0; i < ShootGameMIDlet.gameScreen.scoreHistory.size(); i++) {
                        total = total + Integer.parseInt((String) ShootGameMIDlet.gameScreen.scoreHistory.elementAt(i));
                    }
                    System.out.println("tmpInt=" + total);
                    GameData.score = total;

                    ShootGameMIDlet.midlet.gameData.save();
                    ShootGameMIDlet.midlet.gameData.submit();
                    screenState = 2;
                    return;
                }
                break;
            case -5:
            case KEY_NUM5: // Middle
                if (screenState == 4) {
                    this.selectPressed = true;
                }
                if (screenState == 26 || screenState == 22 || screenState == 24) {
                    this.backPressed = true;
                }

                if (screenState == 29) {
                    switch (nameEntryMode) {
                        case 2:
                            // Appends a first-row letter, or a space for column 13, while fewer
                            // than 8 characters are held; further presses are ignored.
                            if (nameLength < nameChars.length) {
                                if (letterCursor == 13) {
                                    nameChars[nameLength] = " ";
                                } else {
                                    nameChars[nameLength] = letterKeys[letterCursor];
                                }

                                nameLength++;
                            }
                            break;
                        case 3:
                            // DELETE in column 13 of the second row blanks the last character and
                            // shortens the name; with an empty name it does nothing.
                            if (nameLength < (nameChars.length + 1)) {
                                if (letterCursor == 13) {
                                    if (nameLength > 0) {
                                        nameChars[nameLength - 1] = "";
                                        nameLength--;
                                    }
                                }
                            }

                            // Any other column appends the second-row letter at index cursor + 14,
                            // again only while fewer than 8 characters are held.
                            if (nameLength < (nameChars.length)) {
                                if (letterCursor != 13) {
                                    nameChars[nameLength] = letterKeys[letterCursor + 14];
                                    nameLength++;
                                }
                            }
                            break;
                        case 5: // OK
                            // OK with an empty name does nothing. Otherwise the characters are
                            // joined into nameBuffer, and on the last one the name, country name
                            // and country key go to gameScreen and ShootGameMIDlet, the flag is
                            // kept, and the next paint starts the game through state 98.
                            if (nameLength > 0) {
                                System.out.println("tpi=" + nameLength);
                                for (int i = 0; i < nameLength; i++) {
                                    nameBuffer = nameBuffer + nameChars[i];

                                    if (i == nameLength - 1) {
                                        ShootGameMIDlet.gameScreen.playerDetail = countryNames[countryIndex];
                                        ShootGameMIDlet.gameScreen.playerName = nameBuffer;
                                        ShootGameMIDlet.playerName = nameBuffer;
                                        ShootGameMIDlet.playerCountryKey = countryKeys[countryIndex];
                                        ShootGameMIDlet.playerEmail = "player@mail.example";
                                        playerFlag = flagImages[countryIndex];
                                        screenState = 98;

                                        nameEntryMode = 2;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                // This test comes before the state 27 test, and that one before the state 2 test,
                // so one press advances exactly one screen: 2 to 27, 27 to 30 or 30 to 29, never
                // further.
                if (screenState == 30) {
                    nameChars = new String[8];
                    nameBuffer = "";
                    nameLength = 0;
                    // A previous name is split into one-character strings so that it can be edited
                    // again; for the last index substring(i) gives the same single character.
                    if (ShootGameMIDlet.gameScreen.playerName != null) {
                        System.out.println("ShootGameMIDlet.gameScreen.name=" + ShootGameMIDlet.gameScreen.playerName);

                        nameLength = ShootGameMIDlet.gameScreen.playerName.length();

                        for (int i = 0; i < ShootGameMIDlet.gameScreen.playerName.length(); i++) {
                            if (i == (ShootGameMIDlet.gameScreen.playerName.length() - 1)) {
                                nameChars[i] = ShootGameMIDlet.gameScreen.playerName.substring(i);
                            } else {
                                nameChars[i] = ShootGameMIDlet.gameScreen.playerName.substring(i, i + 1);
                            }

                            System.out.print("dnamestring" + i + ":" + nameChars[i]);
                        }
                    }

                    screenState = 29;
                }
                if (screenState == 27) {
                    screenState = 30;
                }
                if (screenState == 2) { // Main Menu
                    switch (this.menuIndex) {
                        case 0: // Start Game
                            // Start Game stops the menu music and sets quick play with the rifle
                            // mode as defaults before the game type screen.
                            stopMusic();

                            this.menuIndex = 0;

                            tournamentFlag = 0; // quick play
                            gameTypeIndex = 0;
                            screenState = 27;
                            break;
                        case 1:
                            this.screenState = 22;
                            break;
                        case 2:
                            // The label only ever holds one of these two literals, and Java
                            // interns string literals, so the reference comparison tells them
                            // apart.
                            this.mainMenuItems[2] = (this.mainMenuItems[2] == "Sound On") ? "Sound Off" : "Sound On";

                            this.soundOn = !this.soundOn;

                            if (this.soundOn == true) {
                                startMusic();
                            } else {
                                stopMusic();
                            }
                            this.screenState = 2;
                            break;
                        case 3:
                            screenState = 24;
                            break;
                        case 4:
                            screenState = 5;
                            break;
                        case 5:
                            this.screenState = 26;
                            break;
                        case 6:
                            ShootGameMIDlet.midlet.notifyDestroyed();
                            stopMusic();
                            break;
                    }
                }
                // On the intro, select starts the shrink animation drawn in state 1.
                if (screenState == 1) {
                    this.transitionActive = true;
                }
                // A finished game goes straight to the submit prompt; otherwise nextRoundPressed
                // lets the next paint of state 14 advance the round.
                if (screenState == 14) {
                    if (ShootGameMIDlet.gameScreen.finished) {
                        screenState = 13;
                        return;
                    }
                    this.nextRoundPressed = true;
                }
                break;
            case -4:
            case KEY_NUM6: // Right
                if (screenState == 29) {
                    if (nameEntryMode == 4) {
                        // Right moves the country forward and stops at index 14, the last of the
                        // 15 countries.
                        countryIndex = (countryIndex < 14) ? countryIndex + 1 : 14;
                        System.out.println("countryIndex=" + countryIndex);
                        return;
                    }
                    switch (nameEntryMode) {
                        case 0:
                            // unusedCursor cycles 0, 1, 2, 3 and back to 0.
                            if (unusedCursor < 3) {
                                unusedCursor++;
                            } else {
                                unusedCursor = 0;
                            }
                            break;
                        case 2: // first letter row
                        case 3: // second letter row
                            // The letter cursor wraps from 13 back to 0.
                            if (letterCursor < 13) {
                                letterCursor++;
                            } else {
                                letterCursor = 0;
                            }
                            break;
                    }
                }
                break;
            case -3:
            case KEY_NUM4: // Left
                if (screenState == 29) {
                    if (nameEntryMode == 4) {
                        countryIndex = (countryIndex > 0) ? countryIndex - 1 : 0;
                        return;
                    }
                    switch (nameEntryMode) {
                        case 0:
                            if (unusedCursor > 0) {
                                unusedCursor--;
                            } else {
                                unusedCursor = 3;
                            }
                            break;
                        case 2: // first letter row
                        case 3: // second letter row
                            if (letterCursor > 0) {
                                letterCursor--;
                            } else {
                                letterCursor = 13;
                            }
                            break;
                    }
                }
                break;
            case KEY_NUM8: // Down
            case -2:
                if (screenState == 30) {
                    tournamentFlag = 1; // tournament
                }
                if (screenState == 27) {
                    gameTypeIndex = 1;
                }
                if (screenState == 22) {
                    pageIndex++;
                }
                if (screenState == 2) {
                    // The main menu index stops at the last item instead of wrapping.
                    this.menuIndex = (this.menuIndex < (this.mainMenuItems.length - 1)) ? this.menuIndex + 1 : this.mainMenuItems.length - 1;
                }
                if (screenState == 4) {
                    this.menuIndex = (this.menuIndex < (this.pauseMenuItems.length - 1)) ? this.menuIndex + 1 : this.pauseMenuItems.length - 1;
                }
                // In the scorecard list Down moves the text up by one 15-pixel line, and the
                // return skips the name-entry test below.
                if (screenState == 100) {
                    this.scrollOffset -= 15;
                    return;
                }
                if (screenState == 29) {
                    switch (nameEntryMode) {
                        case 2: // first letter row
                        case 3: // second letter row
                        case 4: // country selection
                            // Focus moves down from 2 and stops at 5; with OK focused the default
                            // branch returns.
                            if (nameEntryMode < 5) {
                                nameEntryMode++;
                            } else {
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                }
                break;
            case KEY_NUM0:
                return;
            case KEY_NUM2: // Up
            case -1:
                if (screenState == 30) {
                    tournamentFlag = 0; // quick play mode
                }
                if (screenState == 27) {
                    gameTypeIndex = 0;
                }

                // The main and pause menus, and states 40 and 50, move the shared index up and
                // stop at 0.
                if (screenState == 2 || screenState == 4 || screenState == 40 || screenState == 50) {
                    this.menuIndex = (this.menuIndex > 0) ? this.menuIndex - 1 : 0;
                }
                if (screenState == 22) {
                    pageIndex--;
                }

                if (screenState == 100) {
                    this.scrollOffset += 15;
                }

                if (screenState == 29) {
                    switch (nameEntryMode) {
                        case 2: // first letter row
                        case 3: // second letter row
                        case 4: // country selection
                        case 5: // OK
                            // Focus moves up and stops at 2, the first letter row.
                            if (nameEntryMode > 2) {
                                nameEntryMode--;
                            } else {
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                }
                break;
            default:
                break;
        }
    }

    protected final void keyReleased(int keyCode) {
    }

    /**
     * Draws one page of items. The page count is the item count divided by itemsPerPage, rounded
     * up; pageIndex is clamped into 1 to that count, and the loop walks that page's block of
     * indices.
     */
    private void drawPagedMenu(Graphics g, String[] items, int x, int y, int itemsPerPage, int spacing) {
        int pageCount = 0;

        // Calculate the number of pages required
        if ((items.length % itemsPerPage) == 0) {
            pageCount = items.length / itemsPerPage;
        } else {
            pageCount = (items.length / itemsPerPage) + 1;
        }

        if (pageIndex < 1) {
            pageIndex = 1;
        }
        if (pageIndex > pageCount) {
            pageIndex = pageCount;
        }

        // Block and row positions use a fixed 10 per page, matching the one call in this class,
        // where itemsPerPage is 10. For page 2 of 17 lines, i runs 10 to 16 at y plus 0 to 6
        // spacings, and setting i to 100 at the last item ends the loop.
        for (int i = (pageIndex * 10) - 10; i < (pageIndex * 10); i++) {
            // An item whose index equals menuIndex is drawn in the selected colour and 2 pixels
            // higher.
            if (i == this.menuIndex) {
                paintHelper.setColor(selectedColor);
                if (items[i] != null) {
                    paintHelper.drawText(g, items[i], x, y - 2 + ((i - (pageIndex * 10) + 10) * spacing), 17);
                }
            } else if (items[i] != null) {
                paintHelper.drawText(g, items[i], x, y + ((i - (pageIndex * 10) + 10) * spacing), 17);
            }

            // stop after the last item
            if (i == (items.length - 1)) {
                i = 100;
            }
        }

        // scroll indicator glyph from the font sheet
        if (pageIndex == 1 && pageCount != 1) {
            paintHelper.setColor(normalColor);
            paintHelper.graphics.setClip(116, 300, paintHelper.charWidth, paintHelper.charHeight);
            paintHelper.graphics.drawImage(paintHelper.fontImage, 116 - 30 * paintHelper.charWidth, 300 - 2 * paintHelper.charHeight, 20);
            paintHelper.graphics.setClip(0, 0, 240, 320);
            return;
        }
        if (pageIndex == pageCount && pageCount != 1) {
            paintHelper.setColor(normalColor);
            paintHelper.graphics.setClip(116, 300, paintHelper.charWidth, paintHelper.charHeight);
            paintHelper.graphics.drawImage(paintHelper.fontImage, 116 - 31 * paintHelper.charWidth, 300 - 2 * paintHelper.charHeight, 20);
            paintHelper.graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Plays the menu music in a loop. The callers check soundOn.
     */
    private void startMusic() {
        // Each call builds a new MIDI player from /menu.mid; setLoopCount(-1) repeats it until it
        // is stopped. A failure to create or start the player is only printed and leaves the menu
        // silent.
        try {
            menuMusic = Manager.createPlayer(getClass().getResourceAsStream("/menu.mid"), "audio/midi");
            menuMusic.setLoopCount(-1);
            menuMusic.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * close releases the player's resources; nulling the field makes repeat calls do nothing.
     */
    private void stopMusic() {
        if (menuMusic != null) {
            menuMusic.close();
            menuMusic = null;
        }
    }

    /**
     * Gives code outside this class the private menu background; it returns null after
     * unloadImages until loadImages runs again.
     */
    static Image getMenuBackground(ShootGameCanvas canvas) {
        return canvas.menuBackground;
    }

}
