/*
 * Runs a two-on-two beach volleyball game on a fixed 128-pixel canvas. A game thread calls tick
 * twice and then repaints; paint both draws and advances whichever screen the int screen selects:
 * loading, attract loop, menus, match, pause, key setup or goodbye. During a match, player
 * positions live in world units where 100 make a pixel. updateServe, updateAi or movePlayers turn
 * the intents gathered in accelX and accelY into positions, and updateBall moves the ball, scores
 * each rally on landing and calls checkSetWin. Key handlers only set flags and indices, which tick
 * and paint read on the next frame. The sound setting is saved and restored through OptionStore.
 */
package example.volleyball;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas and acts as its own Runnable. All game state lives in plain fields that two
 * threads share: the game thread (tick, and paint through serviceRepaints) and the event thread
 * (keyPressed, keyReleased, hideNotify). Only gameThread is volatile.
 */
class VolleyballCanvas extends FullCanvas implements Runnable {

    /**
     * Kept so that the goodbye screen can call notifyDestroyed and the pause menu can call
     * exitApp.
     */
    private final VolleyballMIDlet midlet;

    // Game thread
    private volatile Thread gameThread = null;

    /**
     * Drawn once per match frame at a fixed offset from the view, either before or after the ball
     * depending on which side of the court the ball is on.
     */
    private Image netImage;
    /**
     * Per-player animation state: spinFrame is the frame cell, hitTimers counts ticks, hitLimits
     * is ticks per frame, and hitModes selects the sequence stepped in updateAnimations.
     */
    int spinLimit = 15;
    int scoreFrames = 4;
    int flagCounter = 0;
    /**
     * Each entry times 37 gives the pixel shift into the player sprite strip. For example, frame
     * 14 moves the strip 518 pixels left so that the fifteenth 37-pixel cell shows through the
     * clip.
     */
    int[] spinFrame = new int[] {0, 0, 0, 0};
    int[] hitTimers = new int[] {0, 0, 0, 0};
    /**
     * movePlayers rewrites this from walking speed, and the hit code sets it to 1 so a hit
     * animation starts on the next painted frame.
     */
    int[] hitLimits = new int[] {4, 4, 4, 4};
    int[] hitModes = new int[] {0, 0, 0, 0};
    Image yellowSprite, shadowImage, redSprite;
    Image arrowImage;
    Image numberImage;
    /**
     * The ball's world x, its screen x (world / 200 + centerX) and its per-tick x speed.
     * updateBall subtracts velX, so a positive velX moves the ball toward negative x.
     */
    int ballPosX = 0, ballScreenX = 0, velX = 0;
    /**
     * The same trio for y. Because velY is also subtracted, a positive velY carries the ball
     * toward the yellow court at negative y, and a negative one carries it toward the red court.
     */
    int ballPosY = 0, ballScreenY = 0, velY = 0;
    Image ballsImage;
    /**
     * Set by updateShade from the ball height. It picks which 11-pixel cell of the balls strip is
     * drawn, from 0 to 2.
     */
    int shadeLevel = 0;
    /**
     * advanceSpinner cycles spinPhase through 0, 1 and 2, changing it on every third call counted
     * by spinTicks. pendingStop is set on hits and menu moves.
     */
    int spinPhase = 0, pendingStop = 4, spinTicks = 0;
    /**
     * Court rectangles in world units, 100 per pixel at player scale. The yellow court spans y
     * -8000 to -800, and the red court y -800 to 9500.
     */
    int yellowCourtLeft = -5000 - 80;
    int yellowCourtTop = -8000;
    int yellowCourtWidth = 10000;
    int yellowCourtHeight = 7200;
    /**
     * With these values the yellow rectangle covers x -5080 to 4920 and the red one x -6080 to
     * 5920. The wider red court gives the perspective slant of the drawn side lines.
     */
    int redCourtLeft = -6000 - 80;
    int redCourtTop = yellowCourtTop + yellowCourtHeight;
    int redCourtWidth = 12000;
    int redCourtHeight = 10300;
    int maxSpeed = 20000;
    /**
     * Ball height in world units. It starts at 500, and ballZ = power / 100 is the lift used when
     * drawing. Every hit test also requires 0 < power <= hitPowerMax (11000).
     */
    int power = 500;
    /**
     * ballZ is the drawn height in pixels. impulse is the vertical speed; it is subtracted from
     * power each tick, so a negative impulse makes the ball rise.
     */
    int ballZ = 0, impulse = 0;
    /**
     * Used only to centre the 11-pixel ball cell on ballScreenX and ballScreenY.
     */
    int ballRadius = 7;
    /**
     * Diameter in pixels of the filled shadow dot drawn under the ball at ground level.
     */
    int shadowRadius = 4;
    /**
     * Distances that updateHitBoxes subtracts from a player's position to find the hit-box corner.
     * Together with hitWidth and hitHeight they set how far a player can reach.
     */
    int reachX = 1000;
    int reachY = 1000;
    int hitPowerMax = 11000;
    int serveSpeed = 7500;
    int hitDelay = 5000;
    /**
     * Player screen positions before the view offset, computed as pos / 100 + centre in
     * movePlayers.
     */
    int[] spriteX = new int[] {0, 0, 0, 0};
    int[] spriteY = new int[] {0, 0, 0, 0};
    /**
     * Extra vertical pixel offset for player 2's sprite only, taken from liftTable while fire is
     * held.
     */
    int jumpLift = 0;
    /**
     * Player world positions, indexed 0 to 3. Indices 0 and 1 are yellow on the negative-y court;
     * 2 and 3 are red.
     */
    int[] posX = new int[] {-4000, 4000, -4000, 4000};
    int[] posY = new int[] {-8000, -4000, 4000, 8000};
    /**
     * Where a player walks back to whenever it is not chasing the ball in updateAi.
     */
    int[] homeX = new int[] {-3000, 3000, -3000, 3000};
    int[] homeY = new int[] {-6000, -3500, 3500, 5000};
    /**
     * True while a player is pursuing the ball. For player 2 it also makes drawPlayerRing flash.
     */
    boolean[] chasing = new boolean[] {false, false, false, false};
    /**
     * Per-tick movement intents. Keys and AI add to them, movePlayers snaps them to speed caps,
     * applies them and clears them, so every tick starts from zero.
     */
    int[] accelX = new int[] {0, 0, 0, 0};
    int[] accelY = new int[] {0, 0, 0, 0};
    /**
     * Hit boxes in world units, rebuilt from posX and posY by updateHitBoxes at the start of each
     * tick.
     */
    int[] hitLeft = new int[] {50, 50, 50, 50};
    int[] hitTop = new int[] {50, 50, 50, 50};
    int[] hitWidth = new int[] {2000, 2000, 2000, 2000};
    int[] hitHeight = new int[] {1600, 1600, 2800, 2200};
    /**
     * Serve formation x targets, as targetX[player][serverIndex - 1]. Row is the player who walks
     * there; column is the player who serves.
     */
    int[][] targetX = new int[][] {
        {-2000, -2000, -2200, -2700},
        {2000, 2700, 2700, 2200},
        {-2700, -2700, -2700, -2000},
        {2700, 2000, 2000, 2700}
    };
    /**
     * Serve formation y targets, laid out like targetX. For example, when player 2 serves
     * (serverIndex 3), targetY[2][2] is 9000, which is why keyPressed accepts the toss only while
     * posY[2] is between 8900 and 9100.
     */
    int[][] targetY = new int[][] {
        {-9200, -3500, -5000, -5500},
        {-3500, -9200, -5500, -4000},
        {3000, 5500, 9000, 4000},
        {5500, 4000, 4000, 9000}
    };
    /**
     * Both are 0, so centerX and centerY come out as 64 on the 128-pixel screen.
     */
    int offsetX, offsetY = 0;
    int centerX, centerY;
    /**
     * Set by keyPressed and cleared by keyReleased. tick reads them through applyMoveKeys and
     * applyAimKeys.
     */
    boolean downHeld, upHeld, leftHeld, rightHeld;
    boolean fireHeld = false;
    boolean attractStarted = false;
    /**
     * Selects what paint draws and which key branch runs: 0 loading, 1 attract loop, 2 main menu,
     * 3 match, 4 options, 7 pause, 8 straight back to 3, 9 key setup, 20 game type, 40 level, 50
     * exit check, 100 goodbye.
     */
    int screen = 0;
    /**
     * elapsed is the time since startTime on the attract screen. paint compares it against the 12,
     * 50, 74 and 78 second marks to choose what to show.
     */
    long elapsed = 0;
    long startTime = 0;
    int optionIndex = 1;
    /**
     * Main menu cursor, from 1 (Start) to 4 (Exit). The up and down keys keep it in that range.
     */
    int menuIndex = 1;
    int subMenuIndex = 0;
    Font smallFont, boldFont, titleFont;
    boolean pausedFlag = false;
    boolean demoMode = false;
    int gameType = 1;
    /**
     * Number of sets in the match: 1 for a quick game, or 3, 5 or 7 for the tournament levels.
     * checkSetWin reads it.
     */
    int matchType = 1;
    int rallyFlag = 1;
    boolean soundOn = true;
    /**
     * matchOver brings up the winner overlay. setOver brings up the sets overlay and freezes the
     * players in tick.
     */
    boolean matchOver = false;
    boolean setOver = false;
    int menuSelection = 1;
    /**
     * Sets won by each team in a multi-set match. checkSetWin ends the match once their sum
     * reaches matchType.
     */
    int setsWonYellow = 0;
    int setsWonRed = 0;
    boolean yellowWon = false;
    boolean redWon = false;
    /**
     * Each overlay records its start time the first frame it shows, then clears itself after 7 s
     * (winner) or 5 s (sets).
     */
    boolean winTimerStarted = false;
    long winTimeStamp = 0;
    boolean setsTimerStarted = false;
    long setsTimeStamp = 0;

    /**
     * Index of the next loading step. loadAssets advances it by one per painted frame up to 30,
     * and paint draws a bar loadStep pixels wide.
     */
    int loadStep = 0;
    boolean loaded = false;
    /**
     * Folder prefix for every image path, for example "/" + assetDir + "/net.png".
     */
    String assetDir = "7210";
    int screenW = 128;
    int screenH = 128;
    /**
     * Starting view shift of -24 and -40 pixels. updateBall overwrites both each tick from the
     * ball position.
     */
    int viewOffsetX = -((176 - screenW) / 2);
    int viewOffsetY = -((208 - screenH) / 2);
    /**
     * When true, the keys drive player 2 and updateAi runs only player 3 on the red team. The demo
     * sets it false so the AI plays all four.
     */
    boolean humanGame = true;
    /**
     * Players chase the ball only while their y distance from it is below this value, 150 pixels
     * at player scale.
     */
    int hitRange = 15000;
    /**
     * A chase step is distance / 30 per tick. forceScale -15 aims each chaser at ballPos + vel *
     * -15, which is where the ball will be after 15 more ticks, since updateBall subtracts the
     * velocity.
     */
    int accelDiv = 30, posDiv = 30, forceScale = -15;
    /**
     * lastHitter is the index plus 1 of whoever touched the ball last. hitsOnSide and teamHitCount
     * count the yellow and red touches. Setting one of them to 4 at a serve keeps that team from
     * touching until the other side spikes.
     */
    int lastHitter = 0, hitsOnSide = 0, teamHitCount = 0, aiSpeed = 60;
    /**
     * Speed caps for movePlayers. speedCapAlt and speedCapOther are the low and high caps for the
     * human player.
     */
    int speedCap = 30, speedCapOther = 300, speedCapAlt = 40;
    /**
     * Bounds for a spike's lengthwise speed. The AI and the human draw random values between them,
     * or just below them.
     */
    int liftPower = 400, liftMax = 340;
    /**
     * forceMax is the upward kick of a pass or spike, gravity is added to impulse every tick,
     * tossForce is the serve toss kick, and sideShift is the sideways aim gathered during the
     * human toss.
     */
    int forceMax = 1200, gravity = 90, tossForce = 1600, sideShift = 0;
    int aiTimer = 0;
    /**
     * Points in the current set, yellow (A) and red (B). checkSetWin receives both after every
     * rally.
     */
    int rallyWinsA = 0, rallyWinsB = 0;
    /**
     * serveReady: the players walk to the serve formation until the serve is struck.
     */
    boolean serveReady = true, yellowServes = false, redServes = true;
    /**
     * Player index plus 1 of the current server. The shown code sets it to 1 for yellow and 3 for
     * red.
     */
    int serverIndex = 3;
    /**
     * needsServe: no toss yet. servePending: the serve has not been struck.
     */
    boolean needsServe = true, servePending = true;
    /**
     * Time of the serve toss. The AI serve strikes the ball once serveDelay milliseconds have
     * passed since then.
     */
    long serveTimestamp = 0;
    long serveDelay = 350;
    boolean pointScored = false;
    /**
     * Number of trail dots drawn, either 0 or 5. The trail arrays are sized 5 in the constructor,
     * so it must never exceed that.
     */
    int particleCount = 5;
    int[] trailX, trailY, trailZ, trailSize;
    /**
     * Colour of the trail dots: yellow after a yellow spike or serve, red after a red one.
     */
    int ballColor = 0xDDDDDD;
    int ringColor = 0xFFFFFF;
    /**
     * Grey level of the ball's ground shadow. updateShade lightens it as the ball goes higher.
     */
    int shadeR = 55, shadeG = 55, shadeB = 55;
    boolean frameFlag = false;
    int flashCount = 0;
    Random rng;

    int logoX = 117;
    int logoY = 152;
    /**
     * menuYPos is the logo's y on the attract title and menuLogoY its y on the main menu.
     * resetMatch rewrites logoX and logoY.
     */
    int menuYPos = 34;
    int menuYBase = 152;
    int keyAltUp = 2;
    int menuLogoY = -2;
    int menuSpacing = 28;
    int menuLeft = 130;
    /**
     * Time when the ball touched down. Scoring waits 750 ms after it.
     */
    long landingTime = 0;
    /**
     * Set on the first grounded tick so landing data is captured only once per rally.
     */
    boolean pointRecorded = false;
    /**
     * False from touchdown until the point is settled. Meanwhile updateAi does not run, fire
     * cannot hit, and the landing marker is drawn.
     */
    boolean ballIdle = true;
    /**
     * World position where the ball came down. It is tested against the court rectangles when
     * scoring.
     */
    int landingX = 0, landingY = 0;
    int difficultyLevel = 1;
    long startStamp = 0, lastStamp = 0, multiplier = 1;
    int sideYStart = -60, arrowOffset = -60;
    /**
     * The score box slides one fifth of the way to scoreBoxTargetX each frame. A target of 200
     * puts it off screen during the serve, and 90 brings it back after a landing. From 93 toward
     * 200, the first frame moves it to 114.
     */
    int scoreBoxX = 93, scoreBoxTargetX = 90;
    int menuOffsetY = -100, menuTargetY = -100;
    int setsMenuY = -100, setsMenuTarget = -100;
    int menuStartY = -200;
    int menuStep = 30;
    /**
     * Default digit keys 6, 4, 2, 8 and 5, stored as character codes that match the keypad key
     * codes keyPressed receives. Screen 9 can reassign them.
     */
    int keyRightCode = '6';
    int keyLeftCode = '4';
    int keyUpCode = '2';
    int keyDownCode = '8';
    int keyFireCode = '5';
    /**
     * Key setup state: digitPending is true from a recorded key until the OK pause ends,
     * digitArmed skips one frame first, digitIndex is the prompt from 0 to 4, and digitTime stamps
     * the press.
     */
    boolean digitPending = false;
    boolean digitArmed = false;
    int digitIndex = 0;
    long digitTime = 0;
    /**
     * Time of the last key press. checkIdle compares it with idleTimeout (15 s).
     */
    long pauseStamp = 0;
    boolean idleStarted = false;
    int idleTimeout = 15000;
    boolean goodbyeShown = false;
    int gameMode = 0;
    /**
     * Last direction pressed in a match: 1 up, 2 right, 3 down, 4 left. updateAi reads 1 to have
     * player 3 spike, then clears it.
     */
    int pressedKey = 0;
    /**
     * Counts frames in the demo so the "Demo" label shows on 3 frames out of every 7.
     */
    int demoCounter = 0;
    /**
     * x position of the credits line, moved 4 pixels left each frame and wrapped back to 130 once
     * it passes -1000.
     */
    int scrollX = 130;
    int scrollY = 230;
    int scrollStep = 80;
    /**
     * Drawn as one long line along the bottom of the loading and title screens, scrolled by
     * scrollX.
     */
    String creditsText = "Based on the FremantleMedia television programme Baywatch \u00a9 FremantleMedia 2003. Licensed by FremantleMedia Licensing Worldwide. www.baywatch.com";
    /**
     * Drawn on the attract screen one entry every 17 pixels, scrolling up from versionY. Empty
     * entries leave gaps.
     */
    String[] versionLines = new String[] {"Based on the", "FremantleMedia", "television", "programme", "Baywatch \u00a9", "FremantleMedia", "2003.", "Licensed by", "FremantleMedia", "Licensing", "Worldwide.", "www.baywatch.com", "", "Version: " + VolleyballMIDlet.version, "support", "@", "gamestudio.example"};
    int versionY = 130;
    /**
     * The first entry is drawn in bold as a title. The rest follow in the small font every 12
     * pixels below instructionY.
     */
    String[] instructionLines = new String[] {"Instructions", "Baywatch Beach", "Volleyball is a", "game for the", "quick reacting.", "In the menus", "and during gameplay", "use the keypad,", "and key 5 to", "perform an action.", "When hitting the", "ball, you can", "swerve it by", "using the keypad.", "Push up to", "make your team", "mate smash the", "ball.", "In game you", "can use the", "right soft key", "to pause the", "game.", "Choose Quick Game", "to play a quick", "one set match.", "In Tournament mode", "you can choose", "from three levels.", "Easy level is best", "of three, Medium", "is best of five", "and Hard is best", "of seven tough games."};
    int instructionY = 130;
    /**
     * menuSound plays the menu tune. hitSound, bounceSound and serveSound are tones built with a
     * frequency and a duration in loadAssets.
     */
    Sound menuSound, hitSound, bounceSound, serveSound;
    Image logoImage;
    /**
     * Random number from 2 to 6 chosen at load. It names the image file drawn on the menu and
     * choice screens.
     */
    int skinIndex;
    int pauseIndex = 0;
    /**
     * When set, the next serve tick picks new yellow formation spots for a red serve and clears
     * the flag, so each point starts a little differently.
     */
    boolean resetView = false;
    int quickIndex = 0, sureIndex = 0, tournamentIndex = 0;
    /**
     * Set when Help is chosen from the menu. The attract loop then shows the instructions and
     * returns to the menu instead of running on.
     */
    boolean instructionsSeen = false;
    int goodbyeFrames = 0;
    int unusedCounter = 0, spareCounter = 0;
    /**
     * A hit ring lasts 6 painted frames at the screen point and height where the ball was struck.
     */
    int flashFrames = 0, flashX = 0, flashY = 0, flashZ = 0;
    /**
     * Set when the ball passes the net band too low. Scoring then gives the rally against the last
     * hitter.
     */
    boolean netTouched = false;
    /**
     * For 400 ms after a human serve or spike, applyAimKeys lets a held direction bend the ball.
     */
    boolean spinActive = false;
    long spinStamp = 0;
    /**
     * keyHoldTicks indexes liftTable and rises while fire is held. holdRecording stays true until
     * the limit or until fire is released.
     */
    int keyHoldTicks = 0;
    int maxHoldTicks = 4;
    int[] liftTable = new int[] {0, -3, -5, -6, -7};
    boolean holdRecording = false;

    /**
     * Passed unchanged to the Sound constructor with format 1 to make the menu tune. Nothing else
     * reads it.
     */
    byte[] jingleData = new byte[] {
        2, 74, 58, 64, 4, 1, -9, 28, -125, 13, 32, -62, 16, 48, -62, 12, 48, -62, 12, 48, -46, 4, 33, 4, -106,
        97, 6, 22, 65, 6, 22, 97, 6, 21, 97, 6, 16, -127, 86, -112, -127, 54, 16, 97, 54, 21, 97, 18, 16, 1, 4, 32,
        -61, 8, 65, 36, -40, 66, 8, 56, -61, 68, 73, 18, 16, 34, 12, 53, 36, -38, -125, -116, 52, 2, 4, 48, -124,
        -109, 106, 13, 37, 36, 82, -125, -123, 48, -46, 16, 73, 54, 32, -29, 13, 32, -29, 11, 52, -124, 12, 32,
        -127, 8, 48, -61, 82, 77, -88, 56, -61, 73, 73, 18, -112, 65, 6, 32, -61, 82, 77, -88, 57, 2, 16, 73, 18,
        32, -46, 14, 32, -62, 72, 48, -61, 82, 77, -92, 88, -125, -124, 49, 2, 16, 48, -60, -109, 106, 14, 49, 36,
        96, -125, -116, 53, 3, 12, 48, -126, 0, 32, -126, 16, 73, -120, 24, -127, 8, 24, -127, 8, 24, -127, 8, 24,
        -127, 8, 24, -127, 8, 24, -127, 8, 26, 97, 100, 16, 65, 104, 16, -127, 88, 16, -127, 54, 21, 97, 22, -112,
        97, 8, 24, 97, 6, 24, 105, 8, 26, 97, -122, -112, 33, 8, 21, -127, 8, 21, 97, 4, 22, -127, 8, 19, 97, 4, 21,
        -127, 8, 17, 97, 4, 19, -127, 8, 32, -29, 8, 33, 36, 96, 66, 8, 53, 2, 8, 33, 3, -112, 32, -62, 16, 73, 24,
        16, -127, 54, -112, -127, 54, 19, 34, 14, 49, 36, -48, 69, -88, 56, -45, 77, 56, -46, -51, 33, 3, 12, 32, 2,
        4, 32, -124, -109, 34, 14, 49, 36, -48, 69, -88, 56, -45, 77, 56, -46, -51, 33, 3, 12, 32, 2, 4, 32, -124,
        -109, 34, 14, 49, 36, -48, 69, -88, 56, -45, 77, 56, -46, -51, 33, 3, 12, 32, 2, 4, 32, -124, -109, 34, 14,
        49, 36, -48, 69, -88, 56, -45, 77, 56, -46, -51, 33, 3, 12, 0
    };

    /**
     * Backing store for the sound setting. saveSettings and loadSettings keep one "on" or "off"
     * record in it.
     */
    OptionStore optionStore = new OptionStore("VBoptions");

    /**
     * Builds the trail arrays at particleCount (5), sizes the dots 6, 5, 5, 4, 4 so the newest is
     * largest, seeds the random source with the clock, and centres the world origin on the screen.
     */
    VolleyballCanvas(VolleyballMIDlet midlet) {
        this.midlet = midlet;
        trailX = new int[particleCount];
        trailY = new int[particleCount];
        trailZ = new int[particleCount];
        trailSize = new int[particleCount];
        trailSize[0] = 6;
        trailSize[1] = 5;
        trailSize[2] = 5;
        trailSize[3] = 4;
        trailSize[4] = 4;
        rng = new Random();
        rng.setSeed(System.currentTimeMillis());
        centerX = offsetX + screenW / 2;
        centerY = offsetY + screenH / 2;
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * If the canvas is hidden during a real match, it switches to the pause menu. tick does
     * nothing off screen 3, so play halts until Continue is chosen.
     */
    public final void hideNotify() {
        if (screen == 3 && !demoMode) {
            screen = 7;
        }
    }

    /**
     * Returns null when the resource cannot be created. It prints the path and the exception, so
     * loading carries on with the image missing.
     */
    private final Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println(path + " " + ex.toString());
        }
        return image;
    }

    /**
     * Does one loading step per call, so paint can redraw the progress bar between slow loads; the
     * empty steps only lengthen the bar. Settings load at step 0, before the tune at step 12, so
     * soundOn is already known when the tune starts. Step 30 switches to the attract screen
     * without incrementing, so loadStep stays at 30.
     */
    private final void loadAssets() {
        System.out.println(loadStep);

        switch (loadStep) {
            case 0:
                loadSettings();
                logoImage = loadImage("/" + assetDir + "/menu.png");
                loadStep++;
                break;

            case 1:
                // randomRange(2, 7) gives 2 to 6, so one of five image files is chosen for this
                // session.
                skinIndex = randomRange(2, 7);
                numberImage = loadImage("/" + assetDir + "/" + skinIndex + ".png");
                loadStep++;
                break;

            case 2:
                loadStep++;
                break;

            case 3:
                arrowImage = loadImage("/" + assetDir + "/arrow.png");
                loadStep++;
                break;

            case 4:
                ballsImage = loadImage("/" + assetDir + "/Anims/balls.png");
                loadStep++;
                break;

            case 5:
                loadStep++;
                break;

            case 6:
                loadStep++;
                break;

            case 7:
                loadStep++;
                break;

            case 8:
                netImage = loadImage("/" + assetDir + "/net.png");
                loadStep++;
                break;

            case 9:
                yellowSprite = loadImage("/" + assetDir + "/Anims/yellow.png");
                loadStep++;
                break;

            case 10:
                redSprite = loadImage("/" + assetDir + "/Anims/red.png");
                loadStep++;
                break;

            case 11:
                loadStep++;
                break;

            case 12:
                menuSound = new Sound(jingleData, 1);
                if (soundOn) {
                    menuSound.play(0);
                }
                loadStep++;
                break;

            case 13:
                loadStep++;
                break;

            case 14:
                // Tones built from a frequency in hertz and a duration in milliseconds, for
                // example 200 Hz for 400 ms.
                hitSound = new Sound(200, 400);
                loadStep++;
                break;

            case 15:
                bounceSound = new Sound(300, 50);
                loadStep++;
                break;

            case 16:
                serveSound = new Sound(400, 50);
                loadStep++;
                break;

            case 17:
                loadStep++;
                break;

            case 18:
                loadStep++;
                break;

            case 19:
                loadStep++;
                break;

            case 20:
                loadStep++;
                break;

            case 21:
                loadStep++;
                break;

            case 22:
                loadStep++;
                break;

            case 23:
                shadowImage = loadImage("/" + assetDir + "/Anims/shadow.png");
                loadStep++;
                break;

            case 24:
                loadStep++;
                break;

            case 25:
                loadStep++;
                break;

            case 26:
                loadStep++;
                break;

            case 27:
                loadStep++;
                break;

            case 28:
                loadStep++;
                break;

            case 29:
                loadStep++;
                break;

            case 30:
                System.gc();
                loaded = true;
                screen = 1;
                break;
        }
    }

    /**
     * Each call makes a new thread and stores it in gameThread. Any older loop sees it is no
     * longer current and exits after its frame.
     */
    final synchronized void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Clearing gameThread makes run leave its loop after the current wait. The thread is not
     * interrupted.
     */
    final synchronized void stopThread() {
        gameThread = null;
    }

    /**
     * Game loop. Each frame runs two logic ticks, then a repaint that serviceRepaints waits for,
     * then a wait that fills the frame to 100 ms, and never less than 10 ms. paint itself drives
     * loading, menus and overlays. The loop ends once gameThread no longer refers to this thread,
     * after stopThread or another startThread.
     */
    public final void run() {
        // The loop keeps running only while this thread is still the one stored in gameThread, so
        // the check is against this local reference.
        Thread thread = Thread.currentThread();
        try {
            while (thread == gameThread) {
                long frameStart = System.currentTimeMillis();
                checkIdle();
                tick();
                tick();
                repaint();
                serviceRepaints();
                long frameMillis = System.currentTimeMillis() - frameStart;
                synchronized (this) {
                    // wait needs this object's monitor, hence the synchronized block. Example: a
                    // 30 ms frame waits 70 ms, and a 95 ms frame waits the 10 ms minimum.
                    wait(Math.max(10L, 100L - frameMillis));
                }
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * One game step; it does nothing outside screen 3. updateHitBoxes runs before the serve and AI
     * code, so hit boxes follow the positions from the previous step. updateBall runs last, after
     * the players have reacted. While the sets overlay shows (setOver), players freeze but the
     * ball still moves.
     */
    public final void tick() {
        if (screen != 3) {
            return;
        }

        applyMoveKeys();
        updateHitBoxes();
        applyAimKeys();

        if (!setOver){
            if (serveReady) {
                // Picks new serve spots for the yellow players when player 2 serves, for example x
                // from -2500 to -1001 and y from -6000 to -4801, once per point.
                if (resetView) {
                    resetView = false;
                    targetX[0][2] = randomRange(-2500, -1000);
                    targetX[1][2] = randomRange(1000, 2500);
                    targetY[0][2] = randomRange(-6000, -4800);
                    targetY[1][2] = randomRange(-6000, -4800);
                }
                updateServe();
            } else if (ballIdle) {
                updateAi();
            } else {
                movePlayers();
            }
        }
        if (matchOver) {
            onMatchEnd();
        }
        updateBall();
    }

    /**
     * Starts each frame with the full-screen clip, then draws the current screen. Several screens
     * also advance state here: loading steps, attract timings, overlay timers and the goodbye
     * exit. That state therefore moves at the paint rate, once per two ticks.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, screenW, screenH);

        switch (screen) {
            default:
                break;
            case 0:
                // The first three loading frames use the lighter background. After that the darker
                // colour is set before the shared fill below.
                if (loadStep < 3) {
                    graphics.setColor(0xAAAAFF);
                    graphics.fillRect(0, 0, screenW, screenH);
                } else {
                    graphics.setColor(0x7777FF);
                }

                graphics.fillRect(0, 0, screenW, screenH);
                graphics.setColor(0xAAAAFF);
                graphics.setFont(boldFont);
                graphics.drawString("www.gamestudio.example", screenW / 2 + 1, 3, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0);
                graphics.setFont(smallFont);
                graphics.drawString("Loading", screenW / 2 + 1, 50, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0xffffff);
                graphics.drawString("Loading", screenW / 2, 50, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0);
                // A black frame 34 pixels wide holds a white bar whose width is loadStep. At step
                // 30 the bar fills the 30-pixel inside.
                graphics.fillRect(47, 63, 34, 14);
                graphics.setColor(0xffffff);
                graphics.fillRect(49, 65, loadStep, 10);
                graphics.setColor(0xffffff);
                // Text is drawn one pixel offset in a contrast colour first and then over it,
                // which gives it a shadow.
                graphics.drawString(creditsText, scrollX + 1, 125, Graphics.BOTTOM | Graphics.LEFT);
                graphics.setColor(0);
                graphics.drawString(creditsText, scrollX, 125, Graphics.BOTTOM | Graphics.LEFT);
                scrollX -= 4;
                if (scrollX < -1000) {
                    scrollX = 130;
                }
                // Loading runs after drawing, so this frame shows the bar for the step about to
                // run.
                loadAssets();
                break;
            case 1:
                graphics.setColor(0x7777FF);
                graphics.fillRect(0, 0, screenW, screenH);

                // Attract timeline from startTime: 0-12 s title and logo, 12-50 s scrolling
                // instructions, 50-74 s scrolling version lines, 74-78 s picture, then the demo
                // starts.
                if (attractStarted) {
                    elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed < 12000L) {
                        graphics.setColor(0xAAAAFF);
                        graphics.setFont(boldFont);
                        graphics.drawString("www.gamestudio.example", screenW / 2 + 1, 3, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(logoImage, 5, menuYPos, Graphics.TOP | Graphics.LEFT);
                        graphics.setFont(smallFont);
                        graphics.setColor(0xffffff);
                        graphics.drawString(creditsText, scrollX + 1, 125, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.setColor(0);
                        graphics.drawString(creditsText, scrollX, 125, Graphics.BOTTOM | Graphics.LEFT);
                        scrollX -= 4;
                        if (scrollX < -1000) {
                            scrollX = 130;
                        }

                        goodbyeShown = false;
                        instructionY = 130;
                    } else if (elapsed < 50000L) {
                        if (!instructionsSeen) {
                            // In the automatic loop (Help not chosen), moving startTime back 50 s
                            // skips straight to the version lines.
                            startTime = System.currentTimeMillis() - 50000L;
                        }
                        graphics.setColor(0xAAAAFF);
                        graphics.setFont(boldFont);
                        graphics.drawString("www.gamestudio.example", screenW / 2 + 1, 3, Graphics.HCENTER | Graphics.TOP);
                        graphics.setFont(boldFont);
                        graphics.setColor(0);
                        graphics.drawString(instructionLines[0], screenW / 2, instructionY - 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.setFont(smallFont);
                        graphics.setColor(0);
                        for (int i = 1; i < instructionLines.length; i++) {
                            graphics.drawString(instructionLines[i], screenW / 2, instructionY + i * 12, Graphics.HCENTER | Graphics.TOP);
                        }
                        // Scrolls 5 pixels per frame. Reaching -580 takes 142 frames from 130; the
                        // scroll then rewinds and the timeline jumps to the 50 s mark.
                        instructionY -= 5;
                        if (instructionY < -580) {
                            instructionY = 130;
                            startTime = System.currentTimeMillis() - 50000L;
                        }
                        drawSoftKeys(graphics, "", "Back");
                    } else if (elapsed < 74000L) {
                        // After Help, the loop goes back to the main menu here instead of showing
                        // the version lines.
                        if (instructionsSeen) {
                            instructionsSeen = false;
                            screen = 2;
                        } else {
                            graphics.setColor(0xAAAAFF);
                            graphics.setFont(boldFont);
                            graphics.drawString("www.gamestudio.example", screenW / 2 + 1, 3, Graphics.HCENTER | Graphics.TOP);
                            graphics.setColor(0);
                            for (int i = 0; i < versionLines.length; i++) {
                                graphics.drawString(versionLines[i], screenW / 2, versionY + i * 17, Graphics.HCENTER | Graphics.TOP);
                            }
                            // Scrolls 4 pixels per frame and jumps to the 74 s mark once the lines
                            // pass -450.
                            versionY -= 4;
                            if (versionY < -450) {
                                versionY = 130;
                                startTime = System.currentTimeMillis() - 74000L;
                            }
                            drawSoftKeys(graphics, "", "Back");
                        }
                    } else if (elapsed < 78000L) {
                        graphics.setColor(0xAAAAFF);
                        graphics.setFont(boldFont);
                        graphics.drawString("www.gamestudio.example", screenW / 2 + 1, 3, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(numberImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                        drawSoftKeys(graphics, "", "Back");
                    } else {
                        // Starts the demo. humanGame false lets the AI run both red players, and a
                        // direction key in the demo returns to the menu.
                        instructionY = 130;
                        versionY = 130;
                        scrollY = 230;
                        menuStartY = -200;
                        // Resetting pauseStamp means checkIdle lets the demo run a full 15 s
                        // before sending it back to the attract screen.
                        pauseStamp = System.currentTimeMillis();
                        attractStarted = false;
                        screen = 3;
                        demoMode = true;
                        humanGame = false;
                        menuSound.stop();
                    }
                } else {
                    // The first paint of screen 1 only starts the clock, so every run of the
                    // timeline begins at 0.
                    attractStarted = true;
                    startTime = System.currentTimeMillis();
                }
                break;
            case 2:
                graphics.setColor(0x7777FF);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.setFont(smallFont);
                drawSoftKeys(graphics, "Select", "Back");
                graphics.drawImage(logoImage, 5, menuLogoY, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0);
                // Each label is drawn in black one pixel left and right, then in white in the
                // middle, for an outline.
                graphics.drawString("Start", screenW / 2 + 1, 69, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Options", screenW / 2 + 1, 80, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Help", screenW / 2 + 1, 91, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Exit", screenW / 2 + 1, 102, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Start", screenW / 2 - 1, 69, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Options", screenW / 2 - 1, 80, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Help", screenW / 2 - 1, 91, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Exit", screenW / 2 - 1, 102, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0xffffff);
                graphics.drawString("Start", screenW / 2, 69, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Options", screenW / 2, 80, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Help", screenW / 2, 91, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Exit", screenW / 2, 102, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0xff0000);
                // Steps the spinner counter once per menu frame.
                advanceSpinner();
                // The chosen item is redrawn in red, with one 11-pixel cell of the balls strip on
                // each side, shown through a clip.
                switch (menuIndex) {
                    default:
                        break;
                    case 1:
                        graphics.drawString("Start", screenW / 2, 69, Graphics.HCENTER | Graphics.TOP);
                        graphics.setClip(screenW / 2 - 34, 69, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 - 34, 69, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(screenW / 2 + 22, 69, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 + 22, 69, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenW, screenH);
                        break;
                    case 2:
                        graphics.drawString("Options", screenW / 2, 80, Graphics.HCENTER | Graphics.TOP);
                        graphics.setClip(screenW / 2 - 43, 80, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 - 43, 80, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(screenW / 2 + 30, 80, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 + 30, 80, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenW, screenH);
                        break;
                    case 3:
                        graphics.drawString("Help", screenW / 2, 91, Graphics.HCENTER | Graphics.TOP);
                        graphics.setClip(screenW / 2 - 27, 91, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 - 27, 91, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(screenW / 2 + 13, 91, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 + 13, 91, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        graphics.drawString("Exit", screenW / 2, 102, Graphics.HCENTER | Graphics.TOP);
                        graphics.setClip(screenW / 2 - 27, 102, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 - 27, 102, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(screenW / 2 + 13, 102, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 + 13, 102, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                break;
            case 3:
                graphics.setColor(0xDDDDB1);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.setColor(0xbb);
                // The court outline is drawn in view coordinates. The top line runs across the
                // yellow rectangle, the side lines slant from its top corners to the wider red
                // bottom corners, and the bottom line closes the shape.
                if (viewOffsetY + yellowCourtTop / 100 + centerY > 0) {
                    graphics.drawLine(viewOffsetX + yellowCourtLeft / 100 + centerX, viewOffsetY + yellowCourtTop / 100 + centerY, viewOffsetX + (yellowCourtLeft + yellowCourtWidth) / 100 + centerX, viewOffsetY + yellowCourtTop / 100 + centerY);
                }
                graphics.drawLine(viewOffsetX + yellowCourtLeft / 100 + centerX, viewOffsetY + yellowCourtTop / 100 + centerY, viewOffsetX + redCourtLeft / 100 + centerX, viewOffsetY + (redCourtTop + redCourtHeight) / 100 + centerY);
                if (viewOffsetY + yellowCourtTop / 100 + centerY < screenH) {
                    graphics.drawLine(viewOffsetX + (yellowCourtLeft + yellowCourtWidth) / 100 + centerX, viewOffsetY + yellowCourtTop / 100 + centerY, viewOffsetX + (redCourtLeft + redCourtWidth) / 100 + centerX, viewOffsetY + (redCourtTop + redCourtHeight) / 100 + centerY);
                }
                graphics.drawLine(viewOffsetX + redCourtLeft / 100 + centerX, viewOffsetY + (redCourtTop + redCourtHeight) / 100 + centerY, viewOffsetX + (redCourtLeft + redCourtWidth) / 100 + centerX, viewOffsetY + (redCourtTop + redCourtHeight) / 100 + centerY);
                drawBallShadows(graphics);
                updateAnimations();
                drawYellowPlayers(graphics);
                // While the ball is over the far yellow half (y below -1500), it is drawn before
                // the net so the net covers it. Otherwise it is drawn after the net.
                if (ballPosY < -1500) {
                    drawBallTrail(graphics);
                    graphics.drawImage(netImage, viewOffsetX + 14 - (176 - screenW) / 2, viewOffsetY + 77 - (208 - screenH) / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(netImage, viewOffsetX + 14 - (176 - screenW) / 2, viewOffsetY + 77 - (208 - screenH) / 2, Graphics.TOP | Graphics.LEFT);
                    drawBallTrail(graphics);
                }
                drawPlayerRing(graphics);
                drawRedPlayers(graphics);
                drawHitFlash(graphics);
                graphics.setColor(0);
                if (matchOver) {
                    // The overlay slides one fifth of the way to menuTargetY each frame. From -100
                    // toward 50, the first step reaches -70.
                    menuOffsetY += (menuTargetY - menuOffsetY) / 5;
                    graphics.setFont(smallFont);
                    graphics.setColor(0xffffff);
                    graphics.drawRect(30, menuOffsetY, 64, 39);
                    graphics.setColor(0x888888);
                    graphics.drawRect(29, menuOffsetY - 1, 66, 41);
                    if (yellowWon) {
                        graphics.setColor(0);
                        graphics.drawString("Yellow", screenW / 2 + 1, menuOffsetY + 4 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2 + 1, menuOffsetY + 16 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2 + 1, menuOffsetY + 28 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Yellow", screenW / 2 - 1, menuOffsetY + 4 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2 - 1, menuOffsetY + 16 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2 - 1, menuOffsetY + 28 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Yellow", screenW / 2 + 1, menuOffsetY + 4 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2 + 1, menuOffsetY + 16 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2 + 1, menuOffsetY + 28 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Yellow", screenW / 2 - 1, menuOffsetY + 4 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2 - 1, menuOffsetY + 16 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2 - 1, menuOffsetY + 28 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(0xffff00);
                        graphics.drawString("Yellow", screenW / 2, menuOffsetY + 4, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2, menuOffsetY + 16, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2, menuOffsetY + 28, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        graphics.setColor(0);
                        graphics.drawString("Red", screenW / 2 + 1, menuOffsetY + 4 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2 + 1, menuOffsetY + 16 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2 + 1, menuOffsetY + 28 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Red", screenW / 2 - 1, menuOffsetY + 4 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2 - 1, menuOffsetY + 16 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2 - 1, menuOffsetY + 28 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Red", screenW / 2 + 1, menuOffsetY + 4 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2 + 1, menuOffsetY + 16 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2 + 1, menuOffsetY + 28 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Red", screenW / 2 - 1, menuOffsetY + 4 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2 - 1, menuOffsetY + 16 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2 - 1, menuOffsetY + 28 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(0xff0000);
                        graphics.drawString("Red", screenW / 2, menuOffsetY + 4, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("Team", screenW / 2, menuOffsetY + 16, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("WIN", screenW / 2, menuOffsetY + 28, Graphics.HCENTER | Graphics.TOP);
                    }
                    // The win overlay stays 7 s, then resetMatch returns to the main menu and its
                    // music.
                    if (!winTimerStarted) {
                        winTimeStamp = System.currentTimeMillis();
                        winTimerStarted = true;
                        menuTargetY = 50;
                    } else if (System.currentTimeMillis() - winTimeStamp > 7000L) {
                        winTimerStarted = false;
                        matchOver = false;
                        menuTargetY = -100;
                        resetMatch();
                        if (soundOn) {
                            menuSound.play(0);
                        }
                    }
                } else if (setOver) {
                    setsMenuY += (setsMenuTarget - setsMenuY) / 5;
                    graphics.setFont(smallFont);
                    graphics.setColor(0xffffff);
                    graphics.drawRect(30, setsMenuY, 64, 39);
                    graphics.setColor(0x888888);
                    graphics.drawRect(29, setsMenuY - 1, 66, 41);
                    graphics.setColor(0);
                    graphics.drawString("Sets", screenW / 2 + 1, setsMenuY + 4 + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("" + setsWonYellow + " - " + setsWonRed, screenW / 2 + 1, setsMenuY + 16 + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Play..", screenW / 2 + 1, setsMenuY + 28 + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Sets", screenW / 2 - 1, setsMenuY + 4 + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("" + setsWonYellow + " - " + setsWonRed, screenW / 2 - 1, setsMenuY + 16 + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Play..", screenW / 2 - 1, setsMenuY + 28 + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Sets", screenW / 2 + 1, setsMenuY + 4 - 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("" + setsWonYellow + " - " + setsWonRed, screenW / 2 + 1, setsMenuY + 16 - 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Play..", screenW / 2 + 1, setsMenuY + 28 - 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Sets", screenW / 2 - 1, setsMenuY + 4 - 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("" + setsWonYellow + " - " + setsWonRed, screenW / 2 - 1, setsMenuY + 16 - 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Play..", screenW / 2 - 1, setsMenuY + 28 - 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.setColor(0xffff00);
                    graphics.drawString("Sets", screenW / 2, setsMenuY + 4, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("" + setsWonYellow + " - " + setsWonRed, screenW / 2, setsMenuY + 16, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Play..", screenW / 2, setsMenuY + 28, Graphics.HCENTER | Graphics.TOP);
                    if (!setsTimerStarted) {
                        setsTimeStamp = System.currentTimeMillis();
                        setsTimerStarted = true;
                        setsMenuTarget = 50;
                    } else if (System.currentTimeMillis() - setsTimeStamp > 5000L) {
                        setsMenuTarget = -100;
                        setsTimerStarted = false;
                        rallyWinsA = 0;
                        rallyWinsB = 0;
                        setOver = false;
                    }
                } else {
                    // The Pause label shows only while the score box is off screen during the
                    // serve, because drawScoreBox draws nothing beyond screenW.
                    if (!demoMode && scoreBoxX > screenW) {
                        drawSoftKeys(graphics, "", "Pause");
                    }
                    scoreBoxX += (scoreBoxTargetX - scoreBoxX) / 5;
                    drawScoreBox(graphics, scoreBoxX, 100, rallyWinsA, rallyWinsB);
                }
                // demoCounter values 0-2 draw the label, 3-5 skip it, and 6 resets the count, so
                // the label blinks.
                if (demoMode) {
                    if (demoCounter < 3) {
                        graphics.setFont(smallFont);
                        graphics.setColor(0);
                        graphics.drawString("Demo", 5, 125, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.setColor(0xffff00);
                        graphics.drawString("Demo", 4, 124, Graphics.BOTTOM | Graphics.LEFT);
                        demoCounter++;
                    } else if (demoCounter < 6) {
                        demoCounter++;
                    } else {
                        demoCounter = 0;
                    }
                }
                break;
            case 4:
                String s;
                if (soundOn) {
                    s = " On";
                } else {
                    s = " Off";
                }
                graphics.setColor(0x7777FF);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.setFont(boldFont);
                graphics.setColor(0);
                graphics.drawString("Options Menu", screenW / 2, 15, Graphics.HCENTER | Graphics.TOP);
                graphics.setFont(smallFont);
                graphics.drawString("Sound -" + s, screenW / 2 + 1, 71, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Sound -" + s, screenW / 2 - 1, 71, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Sound -" + s, screenW / 2 + 1, 69, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Sound -" + s, screenW / 2 - 1, 69, Graphics.HCENTER | Graphics.TOP);
                drawSoftKeys(graphics, "Select", "Back");
                graphics.setFont(smallFont);
                graphics.setColor(0xffffff);
                graphics.drawString("Sound -" + s, screenW / 2, 70, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0xff0000);
                graphics.setFont(boldFont);
                graphics.drawString("Options Menu", screenW / 2 - 1, 14, Graphics.HCENTER | Graphics.TOP);
                advanceSpinner();
                graphics.setFont(smallFont);
                // Only the selected option is redrawn in red with the ball markers. The Redefine
                // Keys label appears only when it is selected.
                switch (optionIndex) {
                    case 0:
                        graphics.drawString("Redefine Keys", screenW / 2, 50, Graphics.HCENTER | Graphics.TOP);
                        graphics.setClip(screenW / 2 - 54, 50, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 - 54, 50, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(screenW / 2 + 42, 50, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 + 42, 50, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenW, screenH);
                        break;
                    case 1:
                        graphics.drawString("Sound -" + s, screenW / 2, 70, Graphics.HCENTER | Graphics.TOP);
                        graphics.setClip(screenW / 2 - 44, 70, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 - 44, 70, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(screenW / 2 + 32, 70, 11, 11);
                        graphics.drawImage(ballsImage, screenW / 2 + 32, 70, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, screenW, screenH);
                        break;
                }
                break;
            case 7:
                graphics.setColor(0);
                graphics.fillRect(29, 49, 66, 39);
                graphics.setColor(0xffffff);
                graphics.drawRect(30, 50, 64, 37);
                graphics.setColor(0x888888);
                graphics.drawRect(29, 49, 66, 39);
                graphics.setFont(smallFont);
                graphics.setColor(0xffffff);
                graphics.drawString("Continue", screenW / 2, 58, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("Main Menu", screenW / 2, 70, Graphics.HCENTER | Graphics.TOP);
                drawSoftKeys(graphics, "Select", "");
                graphics.setColor(0xff0000);
                // The chosen entry is redrawn in red one pixel down and left over the white one.
                switch (subMenuIndex) {
                    default:
                        break;
                    case 0:
                        graphics.drawString("Continue", screenW / 2 - 1, 59, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 1:
                        graphics.drawString("Main Menu", screenW / 2 - 1, 71, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 8:
                screen = 3;
                break;
            case 9:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.setColor(0xffff00);
                switch (digitIndex) {
                    case 0:
                        graphics.drawString("Press key for UP", screenW / 2, 50, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 1:
                        graphics.drawString("Press key for DOWN", screenW / 2, 50, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 2:
                        graphics.drawString("Press key for RIGHT", screenW / 2, 50, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3:
                        graphics.drawString("Press key for LEFT", screenW / 2, 50, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 4:
                        graphics.drawString("Press key for HIT", screenW / 2, 50, Graphics.HCENTER | Graphics.TOP);
                        break;
                }
                graphics.drawString("Back", 124, 124, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.setColor(0xffff00);
                // After recordDigit sets digitPending, the first frame only arms the prompt. OK
                // then shows until a second has passed since digitTime, after which the next
                // prompt starts; after the fifth key the options screen returns.
                if (digitPending) {
                    if (!digitArmed) {
                        digitArmed = true;
                    } else if (System.currentTimeMillis() - digitTime < 1000L) {
                        graphics.setColor(0xff);
                        graphics.drawString("OK", screenW / 2, 80, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        digitPending = false;
                        digitArmed = false;
                        digitIndex++;
                        if (digitIndex == 5) {
                            screen = 4;
                        }
                    }
                }
                break;
            case 20:
                graphics.setFont(boldFont);
                graphics.setColor(0x8888FF);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.drawImage(numberImage, 64, 4, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0);
                graphics.setFont(smallFont);
                graphics.drawString("Quick", 63, 99, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Quick", 65, 99, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Quick", 63, 101, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Quick", 65, 101, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Tournament", 63, 110, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Tournament", 65, 110, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Tournament", 63, 112, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Tournament", 65, 112, Graphics.BOTTOM | Graphics.HCENTER);
                drawSoftKeys(graphics, "Select", "Back");
                // Markers surround whichever of the two choices quickIndex points at.
                if (quickIndex == 0) {
                    graphics.setColor(0xff0000);
                    graphics.drawString("Quick", 64, 100, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xffffff);
                    graphics.drawString("Tournament", 64, 111, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setClip(screenW / 2 - 34, 91, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 - 34, 91, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(screenW / 2 + 22, 91, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 + 22, 91, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenW, screenH);
                } else {
                    graphics.setColor(0xffffff);
                    graphics.drawString("Quick", 64, 100, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xff0000);
                    graphics.drawString("Tournament", 64, 111, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setClip(screenW / 2 - 54, 102, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 - 54, 102, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(screenW / 2 + 42, 102, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 + 42, 102, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenW, screenH);
                }
                break;
            case 40:
                graphics.setFont(boldFont);
                graphics.setColor(0x8888FF);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.drawImage(numberImage, 64, 4, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0);
                graphics.setFont(smallFont);
                graphics.drawString("Easy", 63, 93, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Easy", 65, 93, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Easy", 63, 95, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Easy", 65, 95, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Medium", 63, 104, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Medium", 65, 104, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Medium", 63, 106, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Medium", 65, 106, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Hard", 63, 116, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Hard", 65, 116, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Hard", 63, 118, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Hard", 65, 118, Graphics.BOTTOM | Graphics.HCENTER);
                drawSoftKeys(graphics, "Select", "Back");
                // tournamentIndex 0, 1 and 2 highlight Easy, Medium and Hard, matching the 3, 5
                // and 7 set matches keyPressed starts.
                if (tournamentIndex == 0) {
                    graphics.setColor(0xff0000);
                    graphics.drawString("Easy", 64, 94, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xffffff);
                    graphics.drawString("Medium", 64, 105, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xffffff);
                    graphics.drawString("Hard", 64, 117, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setClip(screenW / 2 - 34, 85, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 - 34, 85, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(screenW / 2 + 22, 85, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 + 22, 85, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenW, screenH);
                } else if (tournamentIndex == 1) {
                    graphics.setColor(0xffffff);
                    graphics.drawString("Easy", 64, 94, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xff0000);
                    graphics.drawString("Medium", 64, 105, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xffffff);
                    graphics.drawString("Hard", 64, 117, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setClip(screenW / 2 - 34, 96, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 - 34, 96, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(screenW / 2 + 22, 96, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 + 22, 96, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenW, screenH);
                } else {
                    graphics.setColor(0xffffff);
                    graphics.drawString("Easy", 64, 94, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xffffff);
                    graphics.drawString("Medium", 64, 105, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xff0000);
                    graphics.drawString("Hard", 64, 117, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setClip(screenW / 2 - 34, 107, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 - 34, 107, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(screenW / 2 + 22, 107, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 + 22, 107, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenW, screenH);
                }
                break;
            case 50:
                graphics.setColor(0x7777FF);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.drawImage(numberImage, 64, 4, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0);
                graphics.drawString("Are you sure?", 63, 98, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Are you sure?", 65, 98, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Are you sure?", 63, 100, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Are you sure?", 65, 100, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.setColor(0xffffff);
                graphics.drawString("Are you sure?", 64, 99, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.setColor(0);
                graphics.setFont(smallFont);
                graphics.drawString("Yes", 63, 109, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Yes", 65, 109, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Yes", 63, 111, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Yes", 65, 111, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("No", 63, 120, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("No", 65, 120, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("No", 63, 122, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("No", 65, 122, Graphics.BOTTOM | Graphics.HCENTER);
                drawSoftKeys(graphics, "Select", "Back");
                if (sureIndex == 0) {
                    graphics.setColor(0xff0000);
                    graphics.drawString("Yes", 64, 110, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xffffff);
                    graphics.drawString("No", 64, 121, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setClip(screenW / 2 - 30, 101, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 - 30, 101, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(screenW / 2 + 18, 101, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 + 18, 101, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenW, screenH);
                } else {
                    graphics.setColor(0xffffff);
                    graphics.drawString("Yes", 64, 110, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setColor(0xff0000);
                    graphics.drawString("No", 64, 121, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.setClip(screenW / 2 - 30, 112, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 - 30, 112, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(screenW / 2 + 18, 112, 11, 11);
                    graphics.drawImage(ballsImage, screenW / 2 + 18, 112, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, screenW, screenH);
                }
                break;
            case 100:
                // The goodbye screen shows for 36 frames, about 3.6 s at 100 ms a frame, before
                // the application is destroyed.
                if (goodbyeFrames > 35) {
                    System.gc();
                    midlet.notifyDestroyed();
                }
                graphics.setColor(0x8888FF);
                graphics.fillRect(0, 0, screenW, screenH);
                graphics.drawImage(numberImage, 64, 4, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(0);
                graphics.setFont(boldFont);
                graphics.drawString("Goodbye!", 63, 110, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Goodbye!", 65, 110, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Goodbye!", 63, 112, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("Goodbye!", 65, 112, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.setColor(0xffffff);
                graphics.drawString("Goodbye!", 64, 111, Graphics.BOTTOM | Graphics.HCENTER);
                goodbyeFrames++;
                break;
        }
    }

    /**
     * Runs once per frame from run. The first call starts the clock. After idleTimeout (15 s)
     * without a key press, the main menu falls back to the attract loop and a demo returns to it
     * with the tune restarted. A match in progress is not affected.
     */
    private final void checkIdle() {
        if (!idleStarted) {
            idleStarted = true;
            pauseStamp = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - pauseStamp > idleTimeout) {
            pauseStamp = System.currentTimeMillis();
            switch (screen) {
                case 2:
                    screen = 1;
                    versionY = 130;
                    instructionY = 130;
                    startTime = System.currentTimeMillis();
                    break;
                case 3:
                    if (demoMode) {
                        if (soundOn) {
                            menuSound.play(0);
                        }
                        screen = 1;
                    }
                    break;
            }
        }
    }

    /**
     * Draws a two-border box from boxX - 10 to boxX + 30. The yellow score is right-aligned just
     * left of the dash and the red score left-aligned just right of it, each over a black shadow.
     */
    private final void drawScoreBox(Graphics graphics, int boxX, int boxY, int leftVal, int rightVal) {
        if (boxX > screenW) {
            return;
        }
        graphics.setColor(0);
        graphics.drawRect(boxX - 10, boxY, 40, 24);
        graphics.setColor(0x666666);
        graphics.drawRect(boxX - 9, boxY + 1, 38, 22);
        graphics.setFont(boldFont);
        graphics.setColor(0);
        graphics.drawString(leftVal + " ", boxX + 8, boxY + 5, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0xffff00);
        graphics.drawString(leftVal + " ", boxX + 7, boxY + 6, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0);
        graphics.drawString("-", boxX + 10, boxY + 5, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0xffffff);
        graphics.drawString("-", boxX + 10, boxY + 6, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0);
        graphics.drawString(" " + rightVal, boxX + 12, boxY + 5, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xff0000);
        graphics.drawString(" " + rightVal, boxX + 13, boxY + 6, Graphics.TOP | Graphics.LEFT);
    }

    private final void drawBallShadows(Graphics graphics) {
        graphics.setColor(shadeR, shadeG, shadeB);
        // The ball's shadow is drawn at its ground position with no height offset, so the drawn
        // gap between ball and shadow shows how high it is.
        graphics.fillArc(ballScreenX - shadowRadius / 2 + 3, ballScreenY - shadowRadius / 2 + 3, shadowRadius, shadowRadius, 0, 360);

        // Shadows of the far players are skipped once they are well above the screen, and those of
        // the near players once they are below it.
        if (spriteY[0] + viewOffsetY + 1 > -5) {
            graphics.drawImage(shadowImage, spriteX[0] + viewOffsetX, spriteY[0] + viewOffsetY + 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (spriteY[1] + viewOffsetY + 1 > -5) {
            graphics.drawImage(shadowImage, spriteX[1] + viewOffsetX, spriteY[1] + viewOffsetY + 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (spriteY[2] + viewOffsetY + 3 < 133) {
            graphics.drawImage(shadowImage, spriteX[2] + viewOffsetX, spriteY[2] + viewOffsetY + 3, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (spriteY[3] + viewOffsetY + 3 < 133) {
            graphics.drawImage(shadowImage, spriteX[3] + viewOffsetX, spriteY[3] + viewOffsetY + 3, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * spinTicks counts 0, 1, 2. The third call resets it and moves spinPhase on, wrapping from 2
     * back to 0.
     */
    private final void advanceSpinner() {
        if (spinTicks >= 2) {
            spinTicks = 0;
            spinPhase++;
            if (spinPhase > 2) {
                spinPhase = 0;
            }
        } else {
            spinTicks++;
        }
    }

    /**
     * Heights up to 10000 give level 0 with a dark shadow, up to 14000 level 1, and above that
     * level 2. For example, a toss peaking near 13900 reaches level 1, so the ball cell shifts 11
     * pixels and the shadow turns a lighter grey.
     */
    private final void updateShade() {
        if (power <= 10000) {
            shadeLevel = 0;
            shadeR = 60;
            shadeG = 60;
            shadeB = 60;
        } else if (power <= 14000) {
            shadeLevel = 1;
            shadeR = 110;
            shadeG = 110;
            shadeB = 110;
        } else {
            shadeLevel = 2;
            shadeR = 150;
            shadeG = 150;
            shadeB = 150;
        }
    }

    /**
     * Steps each player's animation once per painted frame. jumpLift lifts the human player's
     * sprite by liftTable[keyHoldTicks]. Holding fire raises keyHoldTicks to at most maxHoldTicks
     * (4, a 7-pixel lift), and after release it drops by one per frame. That keeps the index
     * within the five-entry table.
     */
    private final void updateAnimations() {
        updateShade();
        if (!holdRecording && keyHoldTicks > 0) {
            keyHoldTicks--;
        }
        jumpLift = liftTable[keyHoldTicks];
        for (int i = 0; i < 4; i++) {
            // A player's frame changes only when its timer reaches hitLimits. With a limit of 3
            // that happens on every fourth painted frame.
            if (hitTimers[i] >= hitLimits[i]) {
                hitTimers[i] = 0;
                switch (hitModes[i]) {
                    // Mode 0 is standing: frame 4 during the serve formation, frame 14 in a rally.
                    case 0:
                        if (serveReady) {
                            spinFrame[i] = 4;
                        } else {
                            spinFrame[i] = 14;
                        }
                        break;
                    // Modes 1 and 2 cycle frames 0-3, forward or backward, for walking along y.
                    // Modes 3 and 4 do the same over frames 4-7 for walking along x.
                    case 1:
                        if (spinFrame[i] >= 3) {
                            spinFrame[i] = 0;
                        } else {
                            spinFrame[i]++;
                        }
                        break;
                    case 2:
                        if (spinFrame[i] == 0 || spinFrame[i] > 3) {
                            spinFrame[i] = 3;
                        } else {
                            spinFrame[i]--;
                        }
                        break;
                    case 3:
                        if (spinFrame[i] < 4 || spinFrame[i] >= 7) {
                            spinFrame[i] = 4;
                        } else {
                            spinFrame[i]++;
                        }
                        break;
                    case 4:
                        if (spinFrame[i] <= 4 || spinFrame[i] > 7) {
                            spinFrame[i] = 7;
                        } else {
                            spinFrame[i]--;
                        }
                        break;
                    // Modes 5-8 each show one hit frame (8, or 9 for mode 8) for a single period,
                    // then fall back to standing.
                    case 5:
                    case 6:
                    case 7:
                        if (spinFrame[i] != 8) {
                            spinFrame[i] = 8;
                        } else if (spinFrame[i] == 8) {
                            hitModes[i] = 0;
                        }
                        break;
                    case 8:
                        if (spinFrame[i] != 9) {
                            spinFrame[i] = 9;
                        } else if (spinFrame[i] == 9) {
                            hitModes[i] = 0;
                        }
                        break;
                    // The spike and serve swing plays frames 10 to 13 once. It then returns to
                    // standing with a limit of 2, which movePlayers later replaces.
                    case 9:
                    case 13:
                        if (spinFrame[i] < 10 || spinFrame[i] > 13) {
                            spinFrame[i] = 10;
                        } else if (spinFrame[i] == 13) {
                            hitModes[i] = 0;
                            hitLimits[i] = 2;
                        } else {
                            spinFrame[i]++;
                        }
                        break;
                }
            } else {
                hitTimers[i]++;
            }
        }
    }

    private final void drawYellowPlayers(Graphics graphics) {
        if (spriteY[0] + viewOffsetY - 18 > -24) {
            // Each player is clipped to a 37 by 37 box centred on its sprite point, and the strip
            // is shifted so only its current frame lies inside.
            graphics.setClip(spriteX[0] + viewOffsetX - 18, spriteY[0] + viewOffsetY - 18, 37, 37);
            graphics.drawImage(yellowSprite, spriteX[0] + viewOffsetX - 18 - spinFrame[0] * 37, spriteY[0] + viewOffsetY - 18, Graphics.TOP | Graphics.LEFT);
        }
        if (spriteY[1] + viewOffsetY - 18 > -24) {
            graphics.setClip(spriteX[1] + viewOffsetX - 18, spriteY[1] + viewOffsetY - 18, 37, 37);
            graphics.drawImage(yellowSprite, spriteX[1] + viewOffsetX - 18 - spinFrame[1] * 37, spriteY[1] + viewOffsetY - 18, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, screenW, screenH);
    }

    private final void drawRedPlayers(Graphics graphics) {
        // When player 2 has walked below the screen, an arrow is drawn at the bottom edge at its x
        // instead, so it can still be found.
        if (spriteY[2] + viewOffsetY + jumpLift > screenH) {
            graphics.drawImage(arrowImage, spriteX[2] + viewOffsetX, 127, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            graphics.setClip(spriteX[2] + viewOffsetX - 18, spriteY[2] + viewOffsetY + jumpLift - 18, 37, 37);
            graphics.drawImage(redSprite, spriteX[2] + viewOffsetX - 18 - spinFrame[2] * 37, spriteY[2] + viewOffsetY + jumpLift - 18, Graphics.TOP | Graphics.LEFT);
        }
        if (spriteY[3] + viewOffsetY - 18 < screenH) {
            graphics.setClip(spriteX[3] + viewOffsetX - 18, spriteY[3] + viewOffsetY - 18, 37, 37);
            graphics.drawImage(redSprite, spriteX[3] + viewOffsetX - 18 - spinFrame[3] * 37, spriteY[3] + viewOffsetY - 18, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, screenW, screenH);
    }

    /**
     * Returns to the main menu with scores, overlay flags and ball motion cleared. Serve side and
     * server are left as they are; the match start code in keyPressed sets them.
     */
    private final void resetMatch() {
        menuIndex = 1;
        rallyWinsA = 0;
        rallyWinsB = 0;
        setsWonYellow = 0;
        setsWonRed = 0;
        matchOver = false;
        yellowWon = false;
        redWon = false;
        screen = 2;
        setOver = false;
        serveReady = true;
        resetView = true;
        power = 500;
        velX = 0;
        impulse = 0;
        velY = 0;
        pointRecorded = false;
        ballIdle = true;
        logoX = 133;
        logoY = 152;
    }

    private final void movePlayers() {
        int lowCap;
        int highCap;
        // Example of the timing: with an x speed of 60, the frame limit is 220 / 61 * 3 = 9, so a
        // frame lasts about ten painted frames. With a speed of 300 it is 0, and the frame changes
        // every paint.
        for (int i = 0; i < 4; i++) {
            lowCap = speedCap;
            highCap = aiSpeed;
            if (serveReady) {
                lowCap = aiSpeed + 50;
                highCap = aiSpeed + 50;
            }
            // The human player (index 2) gets caps 40 and 300. A held key (250) moves it 300
            // units, 3 pixels, per tick, and a key held with fire (20) moves it 40. Example for an
            // AI player with aiSpeed 60: a chase step of 25 becomes 30, and one of 200 becomes
            // 60.
            if (!demoMode && i == 2) {
                lowCap = speedCapAlt;
                highCap = speedCapOther;
            }
            // Player 3's high cap is aiSpeed + 30 on both axes.
            if (i == 3) {
                highCap = aiSpeed + 30;
            }
            // Intents within ±10 pass through unchanged. Anything larger is snapped to exactly the
            // low cap if it is no bigger than it, or to the high cap if it is, so players move at
            // one of two speeds.
            if (accelX[i] > 10) {
                if (accelX[i] <= lowCap) {
                    accelX[i] = lowCap;
                } else {
                    accelX[i] = highCap;
                }
            } else if (accelX[i] < -10) {
                if (accelX[i] >= -lowCap) {
                    accelX[i] = -lowCap;
                } else {
                    accelX[i] = -highCap;
                }
            }
            if (accelY[i] > 10) {
                if (accelY[i] <= lowCap) {
                    accelY[i] = lowCap;
                } else {
                    accelY[i] = highCap;
                }
            } else if (accelY[i] < -10) {
                if (accelY[i] >= -lowCap) {
                    accelY[i] = -lowCap;
                } else {
                    accelY[i] = -highCap;
                }
            }
            posY[i] += accelY[i];
            posX[i] += accelX[i];
            // Players are kept inside x ±8800 and y ±10400.
            if (posX[i] < -8800) {
                posX[i] = -8800;
            } else if (posX[i] > 8800) {
                posX[i] = 8800;
            }
            if (posY[i] < -10400) {
                posY[i] = -10400;
            } else if (posY[i] > 10400) {
                posY[i] = 10400;
            }
            // The human player cannot go past y -750 toward the net.
            if (i == 2 && posY[i] < -750) {
                posY[i] = -750;
            }
            spriteX[i] = posX[i] / 100 + centerX;
            spriteY[i] = posY[i] / 100 + centerY;
            // Hit animations (modes 5-13) must finish, so walking does not overwrite them.
            if (hitModes[i] != 5 && hitModes[i] != 6 && hitModes[i] != 7 && hitModes[i] != 8 && hitModes[i] != 9 && hitModes[i] != 10 && hitModes[i] != 11 && hitModes[i] != 12 && hitModes[i] != 13) {
                if (absValue(accelY[i]) > absValue(accelX[i])) {
                    hitLimits[i] = 220 / (absValue(accelY[i]) + 1) * 3;
                    if (accelY[i] < -2) {
                        hitModes[i] = 1;
                    } else if (accelY[i] > 2) {
                        hitModes[i] = 2;
                    } else {
                        hitModes[i] = 0;
                        hitLimits[i] = 3;
                    }
                } else {
                    hitLimits[i] = 220 / (absValue(accelX[i]) + 1) * 3;
                    if (accelX[i] < -2) {
                        hitModes[i] = 3;
                    } else if (accelX[i] > 2) {
                        hitModes[i] = 4;
                    } else {
                        hitModes[i] = 0;
                        hitLimits[i] = 3;
                    }
                }
            }
            // Clearing the intents here means keys and AI must add them again every tick.
            accelX[i] = 0;
            accelY[i] = 0;
        }
    }

    private final void onMatchEnd() {
    }

    /**
     * Walks every player toward its spot for the current server: x covers 1/30 and y 1/4 of the
     * remaining distance per tick. In a real game player 2 is moved automatically only in y, and
     * only when it serves; otherwise the keys move it. The ball is kept on the server until the
     * hit.
     */
    private final void updateServe() {
        pendingStop = 0;
        for (int side = 0; side < 4; side++) {
            if (side == 2) {
                if (!demoMode) {
                    if (serverIndex == 3) {
                        int dy = targetY[side][serverIndex - 1] - posY[side];
                        accelY[side] += dy / 4;
                    }
                } else {
                    int dxS = targetX[side][serverIndex - 1] - posX[side];
                    int dyS = targetY[side][serverIndex - 1] - posY[side];
                    accelX[side] += dxS / accelDiv;
                    accelY[side] += dyS / 4;
                }
            } else {
                int dxS = targetX[side][serverIndex - 1] - posX[side];
                int dyS = targetY[side][serverIndex - 1] - posY[side];
                accelX[side] += dxS / accelDiv;
                accelY[side] += dyS / 4;
            }
        }
        ballPosX = posX[serverIndex - 1];
        ballPosY = posY[serverIndex - 1];
        // The automatic toss and hit run for yellow servers and in the demo. A human serve goes
        // through the fire key in keyPressed.
        if (serverIndex == 1 || serverIndex == 2 || demoMode) {
            System.out.println(posY[serverIndex - 1] + " " + targetY[serverIndex - 1][serverIndex - 1]);
            // Once the server is within 100 units of its target y, the first tick tosses the ball
            // (impulse -tossForce). The hit follows serveDelay (350) ms later.
            if (absValue(posY[serverIndex - 1] - targetY[serverIndex - 1][serverIndex - 1]) < 100) {
                if (needsServe) {
                    arrowOffset = -60;
                    scoreBoxTargetX = 200;
                    needsServe = false;
                    impulse = -tossForce;
                    serveTimestamp = System.currentTimeMillis();
                    hitModes[serverIndex - 1] = 13;
                    hitLimits[serverIndex - 1] = 3;
                    pendingStop = 0;
                } else if (System.currentTimeMillis() - serveTimestamp > serveDelay) {
                    // Puts back player 3's serve spot, which the up and down keys shifted during
                    // this yellow serve.
                    targetY[3][0] = 5500;
                    pointScored = true;
                    flashX = ballScreenX;
                    flashY = ballScreenY;
                    flashZ = ballZ;
                    flashFrames = 6;
                    pendingStop = randomRange(2, 12);
                    if (soundOn) {
                        bounceSound.play(1);
                    }
                    // A yellow serve flies toward the red court with velY from -500 to -401, and
                    // an upward kick from -1300 to -1001. hitsOnSide 4 keeps yellow from touching
                    // it, while teamHitCount 0 lets red play it.
                    if (serverIndex == 1) {
                        ballColor = 0xffff00;
                        velX = randomRange(-200, 20);
                        impulse = randomRange(-1300, -1000);
                        chasing[0] = false;
                        lastHitter = 1;
                        velY = randomRange(-(liftPower + 100), -liftPower);
                        hitsOnSide = 4;
                        teamHitCount = 0;
                    } else if (serverIndex == 2) {
                        ballColor = 0xffff00;
                        velX = randomRange(-20, 200);
                        impulse = randomRange(-1300, -1000);
                        chasing[1] = false;
                        lastHitter = 2;
                        velY = randomRange(-(liftPower + 100), -liftPower);
                        hitsOnSide = 4;
                        teamHitCount = 0;
                    } else if (serverIndex == 3) {
                        ballColor = 0xff0000;
                        velX = -40;
                        impulse = -600;
                        chasing[2] = false;
                        lastHitter = 3;
                        velY = liftPower + 300;
                        hitsOnSide = 0;
                        teamHitCount = 4;
                    } else if (serverIndex == 4) {
                        ballColor = 0xff0000;
                        velX = 40;
                        impulse = -600;
                        chasing[3] = false;
                        lastHitter = 4;
                        velY = liftPower + 300;
                        hitsOnSide = 0;
                        teamHitCount = 4;
                    }
                    servePending = false;
                    serveReady = false;
                }
            }
        }
        // Applies the walking intents gathered above.
        movePlayers();
    }

    // Sets the ball's horizontal velocities and its vertical impulse.
    private final void setVelocity(int vx, int vy, int lift) {
        velX = vx;
        velY = vy;
        impulse = lift;
    }

    /**
     * Runs the AI while a rally is live. Each chasing player heads for where the ball will be and
     * strikes it on contact. The team's touch count picks bump, set or spike. Players not chasing
     * walk home. Returns early while an overlay shows.
     */
    private final void updateAi() {
        if (setOver || matchOver) {
            return;
        }
        // The yellow team. other is the teammate who receives the pass.
        for (int i = 0; i < 2; i++) {
            int other;
            if (i == 0) {
                other = 1;
            } else {
                other = 0;
            }
            // A yellow player chases only if the ball is within hitRange in y, it did not touch
            // the ball last, and yellow has made fewer than three touches.
            if (absValue(ballPosY - posY[i]) < hitRange && lastHitter != i + 1 && hitsOnSide < 3) {
                chasing[i] = true;
                int dx = ballPosX + velX * forceScale - posX[i];
                int dy = ballPosY + velY * forceScale - posY[i];
                // Yellow players move in y only while on their side of y -1500. One that reaches
                // it is held at -1500.
                if (posY[i] < -1500) {
                    accelY[i] += dy / posDiv;
                } else {
                    posY[i] = -1500;
                }
                accelX[i] += dx / accelDiv;
                // Contact needs the ball inside the player's hit box and at a height between 1 and
                // hitPowerMax.
                if (inZone(ballPosX, ballPosY, hitLeft[i], hitTop[i], hitWidth[i], hitHeight[i]) && power > 0 && power <= hitPowerMax) {
                    flashX = ballScreenX;
                    flashY = ballScreenY;
                    flashZ = ballZ;
                    flashFrames = 6;
                    pendingStop = randomRange(2, 12);
                    // A pass travels 1/30 of the distance to the teammate per tick, with impulse
                    // -forceMax. With gravity 90 that flight lasts about 27 ticks, so the ball
                    // comes down near the teammate. Example: a teammate 6000 units away gives a
                    // speed of 200.
                    int dxOther = ballPosX - posX[other];
                    int dyOther = ballPosY - posY[other];
                    // First touch is a bump toward the teammate with a side-step pose, second is a
                    // set that snaps the player under the ball, third is a spike.
                    switch (hitsOnSide) {
                        case 0:
                            if (ballPosX > posX[i] + 100) {
                                hitModes[i] = 6;
                            } else if (ballPosX < posX[i] - 100) {
                                hitModes[i] = 7;
                            } else {
                                hitModes[i] = 5;
                            }
                            hitLimits[i] = 1;
                            particleCount = 0;
                            setVelocity(dxOther / 30, dyOther / 30, -forceMax);
                            if (soundOn) {
                                bounceSound.play(1);
                            }
                            break;
                        case 1:
                            posX[i] = ballPosX;
                            chasing[i] = false;
                            hitModes[i] = 8;
                            hitLimits[i] = 1;
                            particleCount = 0;
                            setVelocity(dxOther / 30, dyOther / 30, -forceMax);
                            if (soundOn) {
                                bounceSound.play(1);
                            }
                            break;
                        case 2:
                            posX[i] = ballPosX;
                            chasing[i] = false;
                            particleCount = 5;
                            ballColor = 0xffff00;
                            teamHitCount = 0;
                            hitModes[i] = 9;
                            hitLimits[i] = 1;
                            // The spike gets velY -400 to -341, carrying the ball 341-400 units a
                            // tick toward red. teamHitCount 0 lets red play it.
                            setVelocity(randomRange(-100, 100), randomRange(-liftPower, -liftMax), -forceMax);
                            if (soundOn) {
                                serveSound.play(1);
                            }
                            break;
                    }
                    lastHitter = i + 1;
                    hitsOnSide++;
                }
            } else {
                chasing[i] = false;
                int dx = homeX[i] - posX[i];
                int dy = homeY[i] - posY[i];
                accelY[i] += dy / posDiv;
                accelX[i] += dx / accelDiv;
            }
        }
        int first;
        // In a human game the keys drive player 2, so only player 3 runs here.
        // chasing[2] still marks that player 2 may play the ball, and drawPlayerRing shows this
        // as a flashing ring.
        if (humanGame) {
            if (absValue(ballPosY - posY[2]) < hitRange && lastHitter != 3 && teamHitCount < 3) {
                chasing[2] = true;
            }
            first = 3;
        } else {
            first = 2;
        }
        // The same chase-and-hit logic for the red side. Here the touches are counted in
        // teamHitCount, players must stay on the far side of y -1000, and the side-step poses are
        // swapped from the yellow branch.
        for (int side = first; side < 4; side++) {
            int dist = absValue(ballPosY - posY[side]);
            int otherSide;
            if (side == 2) {
                otherSide = 3;
            } else {
                otherSide = 2;
            }
            if (dist < hitRange && lastHitter != side + 1 && teamHitCount < 3) {
                chasing[side] = true;
                int dx = ballPosX + velX * forceScale - posX[side];
                int dy = ballPosY + velY * forceScale - posY[side];
                if (posY[side] > -1000) {
                    accelY[side] += dy / posDiv;
                } else {
                    posY[side] = -1000;
                }
                accelX[side] += dx / accelDiv;
                if (inZone(ballPosX, ballPosY, hitLeft[side], hitTop[side], hitWidth[side], hitHeight[side]) && power > 0 && power <= hitPowerMax) {
                    flashX = ballScreenX;
                    flashY = ballScreenY;
                    flashZ = ballZ;
                    flashFrames = 6;
                    pendingStop = randomRange(2, 12);
                    int dxOther = ballPosX - posX[otherSide];
                    int dyOther = ballPosY - posY[otherSide];
                    // If the human last pressed up, player 3 spikes on this touch whatever the
                    // count, and the press is used up.
                    if (side == 3 && pressedKey == 1) {
                        teamHitCount = 2;
                        pressedKey = 0;
                    }
                    switch (teamHitCount) {
                        case 0:
                            if (ballPosX > posX[side] + 100) {
                                hitModes[side] = 7;
                            } else if (ballPosX < posX[side] - 100) {
                                hitModes[side] = 6;
                            } else {
                                hitModes[side] = 5;
                            }
                            hitLimits[side] = 1;
                            particleCount = 0;
                            setVelocity(dxOther / 30, dyOther / 30, -forceMax);
                            if (soundOn) {
                                bounceSound.play(1);
                            }
                            break;
                        case 1:
                            posX[side] = ballPosX;
                            chasing[side] = false;
                            hitModes[side] = 8;
                            hitLimits[side] = 1;
                            particleCount = 0;
                            setVelocity(dxOther / 30, dyOther / 30, -forceMax);
                            if (soundOn) {
                                bounceSound.play(1);
                            }
                            break;
                        case 2:
                            posX[side] = ballPosX;
                            chasing[side] = false;
                            hitModes[side] = 9;
                            hitLimits[side] = 1;
                            particleCount = 5;
                            ballColor = 0xff0000;
                            hitsOnSide = 0;
                            // A red spike flies toward yellow at 340-399 per tick. hitsOnSide 0
                            // gives yellow its three touches back.
                            setVelocity(randomRange(-100, 100), randomRange(liftMax, liftPower), -forceMax);
                            if (soundOn) {
                                serveSound.play(1);
                            }
                            break;
                    }
                    lastHitter = side + 1;
                    teamHitCount++;
                }
            } else {
                chasing[side] = false;
                int dx = homeX[side] - posX[side];
                int dy = homeY[side] - posY[side];
                accelY[side] += dy / posDiv;
                accelX[side] += dx / accelDiv;
            }
        }
        movePlayers();
    }

    /**
     * Builds each hit box from the player position minus reach. Example: player 0 at (-3000,
     * -6000) gets a box from x -4000 to -2000 and y -7150 to -5550, using width 2000 and height
     * 1600.
     */
    private final void updateHitBoxes() {
        hitLeft[0] = posX[0] - reachX;
        hitTop[0] = posY[0] - reachY - 150;
        hitLeft[1] = posX[1] - reachX;
        hitTop[1] = posY[1] - reachY - 150;
        hitLeft[2] = posX[2] - reachX - 150;
        hitTop[2] = posY[2] - reachY + 150;
        hitLeft[3] = posX[3] - reachX - 150;
        hitTop[3] = posY[3] - reachY + 150;
    }

    /**
     * Draws a 30 by 14 ellipse under player 2's feet. It alternates red and green each frame while
     * that player may play the ball or is the server, and is white otherwise.
     */
    private final void drawPlayerRing(Graphics graphics) {
        if (chasing[2] || serverIndex == 3) {
            if (ringColor == 0xff0000) {
                ringColor = 0xff00;
            } else {
                ringColor = 0xff0000;
            }
        } else {
            ringColor = 0xffffff;
        }
        graphics.setColor(ringColor);
        graphics.drawArc(viewOffsetX + posX[2] / 100 + centerX - 15, viewOffsetY + posY[2] / 100 + centerY + 4, 30, 14, 0, 360);
    }

    /**
     * Edges count as inside. A point at exactly zx + zw or zy + zh still matches.
     */
    private final boolean inZone(int px, int py, int zx, int zy, int zw, int zh) {
        if (px >= zx && px <= zx + zw && py >= zy && py <= zy + zh) {
            return true;
        }
        return false;
    }

    /**
     * The ring grows and fades over six frames: frames 6-5 are black 4-pixel circles, 4-3 dark
     * grey 6-pixel ones, and 2-1 light grey 8-pixel ones. It is lifted by a quarter of the stored
     * height.
     */
    private final void drawHitFlash(Graphics graphics) {
        switch (flashFrames) {
            case 1:
            case 2:
                graphics.setColor(0x888888);
                graphics.drawArc(flashX - 4, flashY - flashZ / 4 - 4, 8, 8, 0, 360);
                flashFrames--;
                break;
            case 3:
            case 4:
                graphics.setColor(0x444444);
                graphics.drawArc(flashX - 3, flashY - flashZ / 4 - 3, 6, 6, 0, 360);
                flashFrames--;
                break;
            case 5:
            case 6:
                graphics.setColor(0);
                graphics.drawArc(flashX - 2, flashY - flashZ / 4 - 2, 4, 4, 0, 360);
                flashFrames--;
                break;
        }
    }

    private final void drawBallTrail(Graphics graphics) {
        // While the point is being settled, a small mark shows where the ball landed.
        if (!ballIdle) {
            graphics.setColor(0);
            graphics.drawArc(viewOffsetX + landingX / 100 + centerX + 2, viewOffsetY + landingY / 100 + centerY + 2, 3, 3, 0, 360);
        }
        for (int i = 0; i < particleCount; i++) {
            graphics.setColor(ballColor);
            graphics.fillArc(trailX[i] - trailSize[i] / 2 + 2, trailY[i] - trailZ[i] / 4 - trailSize[i] / 2, trailSize[i], trailSize[i], 0, 360);
        }
        // The ball is drawn a quarter of ballZ above its ground point. At power 8000 (ballZ 80) it
        // sits 20 pixels above its shadow. The 11-pixel clip picks the shade cell.
        graphics.setClip(ballScreenX - ballRadius / 2, ballScreenY - ballZ / 4 - ballRadius / 2, 11, 11);
        graphics.drawImage(ballsImage, ballScreenX - ballRadius / 2 - shadeLevel * 11, ballScreenY - ballZ / 4 - ballRadius / 2, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenW, screenH);
        // Shifts the five trail slots back one place per painted frame and puts the current ball
        // point at the front, so the dots trace the last frames.
        trailX[4] = trailX[3];
        trailY[4] = trailY[3];
        trailZ[4] = trailZ[3];
        trailX[3] = trailX[2];
        trailY[3] = trailY[2];
        trailZ[3] = trailZ[2];
        trailX[2] = trailX[1];
        trailY[2] = trailY[1];
        trailZ[2] = trailZ[1];
        trailX[1] = trailX[0];
        trailY[1] = trailY[0];
        trailZ[1] = trailZ[0];
        trailX[0] = ballScreenX;
        trailY[0] = ballScreenY;
        trailZ[0] = ballZ;
    }

    /**
     * Moves the ball one step and settles the rally. power is the ball's height and impulse its
     * vertical speed. Once the toss has started, impulse grows by gravity every tick and power
     * falls by impulse. Example: impulse -1000 gives rises of 910, 820 … 10, about 5060 units of
     * height over 11 ticks, before the ball starts to fall.
     */
    private final void updateBall() {
        if (!needsServe) {
            // Gravity stays off while needsServe is set, so the ball rests at
            // height 500 until the toss.
            impulse += gravity;
        }
        if (servePending) {
            // During a serve, a toss that falls back below 500 without being struck resets to
            // resting height, so the toss can be tried again.
            if (power < 500 && !needsServe) {
                needsServe = true;
                power = 500;
                impulse = 0;
            }
        } else {
            // A ball crossing the band from y -250 to 250 at height 9500 or less counts as hitting
            // the net. It loses its lengthwise speed, and netTouched makes the rally go against
            // the hitter below.
            if (ballPosY > -250 && ballPosY < 250 && power <= 9500) {
                netTouched = true;
                velY = 0;
            }
            // On the ground, power is clamped and impulse set to -80. Tracing the next ticks gives
            // heights 80, 70, 50, 20 and then back to 0, so a grounded ball keeps making a small
            // hop instead of sinking.
            if (power <= 0) {
                System.gc();
                particleCount = 0;
                power = 0;
                impulse = -80;
                if (!pointRecorded) {
                    arrowOffset = 20;
                    scoreBoxTargetX = 90;
                    landingTime = System.currentTimeMillis();
                    pointRecorded = true;
                    ballIdle = false;
                    landingX = ballPosX;
                    landingY = ballPosY;
                    // Mode 12 goes to the team about to score. Red gets it when a red hit lands in
                    // the yellow court (y -8000 to -800) while red serves. Yellow gets it when a
                    // yellow hit lands in the red court (y -800 to 9500) while yellow serves.
                    // Mode 12 has no frame step, so the current frame holds until the loop below
                    // sets every mode back to 0.
                    if (lastHitter != 1 && lastHitter != 2) {
                        if (lastHitter == 3 || lastHitter == 4) {
                            if (!netTouched && inZone(landingX, landingY, yellowCourtLeft, yellowCourtTop, yellowCourtWidth, yellowCourtHeight) && redServes) {
                                hitModes[2] = 12;
                                hitModes[3] = 12;
                            }
                        }
                    } else if (!netTouched && inZone(landingX, landingY, redCourtLeft, redCourtTop, redCourtWidth, redCourtHeight) && yellowServes) {
                        hitModes[0] = 12;
                        hitModes[1] = 12;
                    }
                } else if (System.currentTimeMillis() - landingTime > 750L) {
                    for (int i = 0; i < 4; i++) {
                        hitModes[i] = 0;
                        hitLimits[i] = 4;
                    }
                    // Side-out scoring: only the serving team can add a point. If the receiving
                    // side wins the rally, the serve passes to it and nobody scores. A net touch,
                    // or a ball outside the opponent's rectangle, wins the rally for the other
                    // side.
                    if (lastHitter != 1 && lastHitter != 2) {
                        if (lastHitter == 3 || lastHitter == 4) {
                            // Example: red serving, and a red spike lands at (0, -3000) inside the
                            // yellow court with no net touch, so red scores. If yellow had been
                            // serving, red would only win the serve.
                            if (!netTouched && inZone(landingX, landingY, yellowCourtLeft, yellowCourtTop, yellowCourtWidth, yellowCourtHeight)) {
                                if (redServes) {
                                    rallyWinsB++;
                                } else {
                                    redServes = true;
                                    yellowServes = false;
                                    serverIndex = 3;
                                    ballPosX = posX[0];
                                    ballPosY = posY[0];
                                    power = 500;
                                    needsServe = true;
                                }
                                serveReady = true;
                                resetView = true;
                                servePending = true;
                                resetHit();
                                checkSetWin(rallyWinsA, rallyWinsB);
                            } else {
                                if (yellowServes) {
                                    rallyWinsA++;
                                } else {
                                    yellowServes = true;
                                    redServes = false;
                                    serverIndex = 1;
                                    ballPosX = posX[2];
                                    ballPosY = posY[2];
                                    power = 500;
                                    needsServe = true;
                                }
                                serveReady = true;
                                resetView = true;
                                servePending = true;
                                resetHit();
                                checkSetWin(rallyWinsA, rallyWinsB);
                            }
                        }
                    } else if (!netTouched && inZone(landingX, landingY, redCourtLeft, redCourtTop, redCourtWidth, redCourtHeight)) {
                        if (yellowServes) {
                            rallyWinsA++;
                        } else {
                            yellowServes = true;
                            redServes = false;
                            serverIndex = 1;
                            ballPosX = posX[2];
                            ballPosY = posY[2];
                            power = 500;
                            needsServe = true;
                        }
                        serveReady = true;
                        resetView = true;
                        servePending = true;
                        resetHit();
                        checkSetWin(rallyWinsA, rallyWinsB);
                    } else {
                        if (redServes) {
                            rallyWinsB++;
                        } else {
                            redServes = true;
                            yellowServes = false;
                            serverIndex = 3;
                            ballPosX = posX[0];
                            ballPosY = posY[0];
                            power = 500;
                            needsServe = true;
                        }
                        serveReady = true;
                        resetView = true;
                        servePending = true;
                        resetHit();
                        checkSetWin(rallyWinsA, rallyWinsB);
                    }
                    pointRecorded = false;
                    ballIdle = true;
                }
            }
        }
        // Velocities are subtracted, and power falls by impulse.
        ballPosX -= velX;
        ballPosY -= velY;
        power -= impulse;
        int scale = 200;
        // Players are drawn at pos / 100 plus a view offset of -(ball / 200), while the ball is
        // drawn at ball / 200. A player and the ball both at x 4000 therefore land on the same
        // pixel, 84.
        ballScreenX = ballPosX / scale + centerX;
        ballScreenY = ballPosY / scale + centerY;
        viewOffsetX = -(ballPosX / scale);
        viewOffsetY = -(ballPosY / scale);
        ballZ = power / 100;
    }

    private final void resetHit() {
        velX = 0;
        velY = 0;
        impulse = 0;
        netTouched = false;
    }

    /**
     * A set goes to the first team with at least 9 points and a 2-point lead: 9-7 wins, 9-8 plays
     * on, 10-8 wins. A one-set match ends at once. Multi-set matches play every set until the sets
     * won add up to matchType, and the odd total rules out a tie.
     */
    private final void checkSetWin(int scoreA, int scoreB) {
        if (scoreA >= 9 && scoreA >= scoreB + 2) {
            switch (matchType) {
                case 1:
                    matchOver = true;
                    yellowWon = true;
                    redWon = false;
                    ballPosX = 0;
                    ballPosY = 0;
                    power = 500;
                    break;
                case 3:
                case 5:
                case 7:
                    setOver = true;
                    rallyWinsA = 0;
                    rallyWinsB = 0;
                    setsWonYellow++;
                    ballPosX = 0;
                    ballPosY = 0;
                    power = 500;
                    if (setsWonYellow + setsWonRed == matchType) {
                        matchOver = true;
                        if (setsWonYellow > setsWonRed) {
                            yellowWon = true;
                            redWon = false;
                        } else {
                            yellowWon = false;
                            redWon = true;
                        }
                    }
                    break;
            }
        } else if (scoreB >= 9 && scoreB >= scoreA + 2) {
            switch (matchType) {
                case 1:
                    matchOver = true;
                    yellowWon = false;
                    redWon = true;
                    ballPosX = 0;
                    ballPosY = 0;
                    power = 0;
                    break;
                case 3:
                case 5:
                case 7:
                    setOver = true;
                    rallyWinsA = 0;
                    rallyWinsB = 0;
                    setsWonRed++;
                    ballPosX = 0;
                    ballPosY = 0;
                    power = 0;
                    if (setsWonYellow + setsWonRed == matchType) {
                        matchOver = true;
                        if (setsWonYellow < setsWonRed) {
                            yellowWon = false;
                            redWon = true;
                        } else {
                            yellowWon = true;
                            redWon = false;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * For the 400 ms spin window, one held direction bends the ball each tick, with right, left,
     * up and down checked in that order. Right lowers velX by 20, which pushes the ball toward
     * positive x. At two ticks per 100 ms frame, that allows about eight nudges.
     */
    private final void applyAimKeys() {
        if (spinActive) {
            if (System.currentTimeMillis() - spinStamp > 400L) {
                spinActive = false;
            }
            if (rightHeld) {
                velX -= 20;
            } else if (leftHeld) {
                velX += 20;
            } else if (upHeld) {
                velY -= 10;
            } else if (downHeld) {
                velY += 10;
            }
        }
    }

    /**
     * Moves player 2 from the keys.
     * Holding fire slows a step from 250 to 20, which the cap turns into 40 instead of 300.
     */
    private final void applyMoveKeys() {
        if (downHeld) {
            // During a yellow serve, up and down move player 2 and also slide player 3's spot for
            // that serve by 80 per tick. When player 2 serves they do nothing, because updateServe
            // sets its y.
            if (servePending) {
                if (serverIndex != 3) {
                    accelY[2] += 250;
                    targetY[3][0] += 80;
                }
            } else if (fireHeld) {
                accelY[2] += 20;
            } else {
                accelY[2] += 250;
            }
        }
        if (upHeld) {
            if (servePending) {
                if (serverIndex != 3) {
                    accelY[2] -= 250;
                    targetY[3][0] -= 80;
                }
            } else if (fireHeld) {
                accelY[2] -= 20;
            } else {
                accelY[2] -= 250;
            }
        }
        if (leftHeld) {
            if (servePending) {
                // When player 2 serves, left and right walk it until the toss. After the toss they
                // gather sideShift in steps of 10 up to ±300, which the serve hit turns into velX
                // = -sideShift.
                if (serverIndex == 3) {
                    if (!needsServe) {
                        sideShift -= 10;
                        if (sideShift < -300) {
                            sideShift = -300;
                        }
                    } else {
                        accelX[2] -= 250;
                    }
                } else if (fireHeld) {
                    accelX[2] -= 20;
                } else {
                    accelX[2] -= 250;
                }
            } else if (!demoMode) {
                if (fireHeld) {
                    accelX[2] -= 20;
                } else {
                    accelX[2] -= 250;
                }
            }
        }
        if (rightHeld) {
            if (servePending) {
                if (serverIndex == 3) {
                    if (!needsServe) {
                        sideShift += 10;
                        if (sideShift > 300) {
                            sideShift = 300;
                        }
                    } else {
                        accelX[2] += 250;
                    }
                } else if (fireHeld) {
                    accelX[2] += 20;
                } else {
                    accelX[2] += 250;
                }
            } else if (!demoMode) {
                if (fireHeld) {
                    accelX[2] += 20;
                } else {
                    accelX[2] += 250;
                }
            }
        }
        if (fireHeld && !demoMode && ballIdle) {
            // A human hit needs: no landing pending, no serve pending, player 2 not the last to
            // touch, and the ball in its box at a height between 1 and 11000. Passes go to player
            // 3 at 1/45 of the distance per tick, so a partner 4500 away gives a speed of 100.
            if (!servePending && lastHitter != 3 && inZone(ballPosX, ballPosY, hitLeft[2], hitTop[2], hitWidth[2], hitHeight[2]) && power > 0 && power <= hitPowerMax) {
                spinStamp = System.currentTimeMillis();
                flashX = ballScreenX;
                flashY = ballScreenY;
                flashZ = ballZ;
                flashFrames = 6;
                int dx = ballPosX - posX[3];
                int dy = ballPosY - posY[3];
                // Holding up during the hit makes it a spike whatever the touch count.
                if (upHeld) {
                    teamHitCount = 2;
                }
                switch (teamHitCount) {
                    case 0:
                        hitModes[2] = 5;
                        hitLimits[2] = 1;
                        particleCount = 0;
                        setVelocity(dx / 45, dy / 45, -forceMax);
                        if (soundOn) {
                            bounceSound.play(1);
                        }
                        break;
                    case 1:
                        posX[2] = ballPosX;
                        chasing[2] = false;
                        hitModes[2] = 8;
                        hitLimits[2] = 1;
                        particleCount = 0;
                        setVelocity(dx / 45, dy / 45, -forceMax);
                        if (soundOn) {
                            bounceSound.play(1);
                        }
                        break;
                    case 2:
                        // Left gives velX 80-119, which moves the ball toward negative x. Right
                        // gives the mirror range, and no direction gives a small random drift.
                        if (leftHeld) {
                            velX = randomRange(80, 120);
                        } else if (rightHeld) {
                            velX = randomRange(-120, -80);
                        } else {
                            velX = randomRange(-40, 40);
                        }
                        posX[2] = ballPosX;
                        chasing[2] = false;
                        spinActive = true;
                        hitModes[2] = 9;
                        hitLimits[2] = 1;
                        particleCount = 5;
                        ballColor = 0xff0000;
                        velY = randomRange(liftMax - 50, liftPower - 50);
                        impulse = -forceMax;
                        hitsOnSide = 0;
                        if (soundOn) {
                            serveSound.play(1);
                        }
                        break;
                }
                lastHitter = 3;
                teamHitCount++;
            }
            // While fire is held, the jump lift rises one step per tick until maxHoldTicks.
            if (holdRecording) {
                keyHoldTicks++;
                if (keyHoldTicks >= maxHoldTicks) {
                    holdRecording = false;
                }
            }
        }
    }

    /**
     * Assigns keys on screen 9 in prompt order: UP (keyUpCode), DOWN (keyDownCode), RIGHT
     * (keyRightCode), LEFT (keyLeftCode), HIT (keyFireCode). A digit already taken earlier in the
     * pass is ignored, so the five stay distinct, and the prompt waits for another key.
     * digitPending starts the one-second OK shown by paint.
     */
    private final void recordDigit(int digit) {
        switch (digitIndex) {
            case 0:
                keyUpCode = digit;
                digitPending = true;
                digitTime = System.currentTimeMillis();
                break;
            case 1:
                if (digit != keyUpCode) {
                    keyDownCode = digit;
                    digitPending = true;
                    digitTime = System.currentTimeMillis();
                }
                break;
            case 2:
                if (digit != keyUpCode && digit != keyDownCode) {
                    keyRightCode = digit;
                    digitPending = true;
                    digitTime = System.currentTimeMillis();
                }
                break;
            case 3:
                if (digit != keyUpCode && digit != keyDownCode && digit != keyRightCode) {
                    keyLeftCode = digit;
                    digitPending = true;
                    digitTime = System.currentTimeMillis();
                }
                break;
            case 4:
                if (digit != keyUpCode && digit != keyDownCode && digit != keyRightCode && digit != keyLeftCode) {
                    keyFireCode = digit;
                    digitPending = true;
                    digitTime = System.currentTimeMillis();
                }
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        // Every key press restarts the idle timer, so menus and demos fall back only after 15 s
        // with no key.
        pauseStamp = System.currentTimeMillis();
        // -7 acts as back: it leaves the submenus and key setup, toggles between the main menu and
        // the attract loop, and during a match opens pause (or leaves the demo).
        if (keyCode == -7) {
            switch (screen) {
                case 1:
                case 20:
                case 40:
                case 50:
                    screen = 2;
                    break;
                case 2:
                    screen = 1;
                    startTime = System.currentTimeMillis();
                    break;
                case 3:
                    if (!demoMode) {
                        screen = 7;
                    } else {
                        screen = 2;
                    }
                    break;
                case 4:
                    screen = 2;
                    break;
                case 8:
                    screen = 2;
                    break;
                case 9:
                    screen = 4;
                    break;
            }
        } else if (keyCode == -2 || keyCode == keyDownCode) {
            switch (screen) {
                case 1:
                case 4:
                default:
                    break;
                case 2:
                    if (menuIndex < 4) {
                        pendingStop = 1;
                        menuIndex++;
                    }
                    break;
                case 20:
                    if (quickIndex == 0) {
                        quickIndex = 1;
                    } else {
                        quickIndex = 0;
                    }
                    break;
                case 40:
                    tournamentIndex++;
                    if (tournamentIndex == 3) {
                        tournamentIndex = 0;
                    }
                    break;
                case 50:
                    if (sureIndex == 0) {
                        sureIndex = 1;
                    } else {
                        sureIndex = 0;
                    }
                    break;
                case 3:
                    // In the demo, any direction key ends it and returns to the main menu.
                    if (demoMode) {
                        screen = 2;
                        demoMode = false;
                        resetMatch();
                    } else {
                        downHeld = true;
                        pressedKey = 3;
                    }
                    break;
                case 7:
                    if (subMenuIndex < 1) {
                        subMenuIndex++;
                    }
                    break;
            }
        } else if (keyCode == -1 || keyCode == keyUpCode) {
            switch (screen) {
                case 1:
                case 4:
                default:
                    break;
                case 2:
                    if (menuIndex > 1) {
                        pendingStop = 1;
                        menuIndex--;
                    }
                    break;
                case 20:
                    if (quickIndex == 0) {
                        quickIndex = 1;
                    } else {
                        quickIndex = 0;
                    }
                    break;
                case 40:
                    tournamentIndex--;
                    if (tournamentIndex == -1) {
                        tournamentIndex = 2;
                    }
                    break;
                case 50:
                    if (sureIndex == 0) {
                        sureIndex = 1;
                    } else {
                        sureIndex = 0;
                    }
                    break;
                case 3:
                    if (demoMode) {
                        screen = 2;
                        demoMode = false;
                        resetMatch();
                    } else {
                        upHeld = true;
                        pressedKey = 1;
                    }
                    break;
                case 7:
                    if (subMenuIndex > 0) {
                        subMenuIndex--;
                    }
                    break;
            }
        } else if (keyCode == -3 || keyCode == keyLeftCode) {
            switch (screen) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 9:
                default:
                    break;
                case 3:
                    if (demoMode) {
                        screen = 2;
                        demoMode = false;
                        resetMatch();
                    } else {
                        leftHeld = true;
                        pressedKey = 4;
                    }
                    break;
                case 8:
                    difficultyLevel--;
                    if (difficultyLevel < 1) {
                        difficultyLevel = 1;
                    }
                    break;
            }
        } else if (keyCode == -4 || keyCode == keyRightCode) {
            switch (screen) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 9:
                default:
                    break;
                case 3:
                    if (demoMode) {
                        screen = 2;
                        demoMode = false;
                        resetMatch();
                    } else {
                        rightHeld = true;
                        pressedKey = 2;
                    }
                    break;
                case 8:
                    difficultyLevel++;
                    if (difficultyLevel > 3) {
                        difficultyLevel = 3;
                    }
                    break;
            }
        } else if (keyCode == -6 || keyCode == -5 || keyCode == keyFireCode) {
            switch (screen) {
                case 1:
                    screen = 2;
                    break;
                case 2:
                    switch (menuIndex) {
                        case 1:
                            screen = 20;
                            break;
                        case 2:
                            screen = 4;
                            break;
                        case 3:
                            instructionsSeen = true;
                            startTime = System.currentTimeMillis() - 12000L;
                            attractStarted = true;
                            screen = 1;
                            break;
                        case 4:
                            screen = 50;
                            break;
                    }
                    break;
                case 3:
                    if (demoMode) {
                        screen = 2;
                        break;
                    }
                    fireHeld = true;
                    // Fire starts the hit pose and jump hold, but only from rest, and not while
                    // player 2 is still to serve.
                    if (keyHoldTicks == 0 && (!servePending || serverIndex != 3)) {
                        holdRecording = true;
                        hitModes[2] = 5;
                        hitLimits[2] = 1;
                    }
                    if (serverIndex == 3 || serverIndex == 4) {
                        if (needsServe) {
                            // The toss is accepted only within 100 of the serve spot at y 9000.
                            if (posY[2] > 8900 && posY[2] < 9100) {
                                arrowOffset = -60;
                                scoreBoxTargetX = 200;
                                needsServe = false;
                                impulse = -tossForce;
                            }
                        } else if (servePending) {
                            if (serverIndex == 3) {
                                hitModes[2] = 13;
                                hitLimits[2] = 3;
                                velX = -sideShift;
                                // A higher ball gets a stronger kick: at ballZ 100 the impulse is
                                // -1000. velY 500 then sends the serve toward the yellow court.
                                impulse = -900 - ballZ;
                                chasing[2] = false;
                                lastHitter = 3;
                                sideShift = 0;
                                spinActive = true;
                                spinStamp = System.currentTimeMillis();
                                if (soundOn) {
                                    serveSound.play(1);
                                }
                            } else {
                                velX = 40;
                                impulse = -1000;
                                chasing[3] = false;
                                lastHitter = 4;
                            }
                            velY = liftPower + 100;
                            servePending = false;
                            teamHitCount = 4;
                            hitsOnSide = 0;
                            serveReady = false;
                        }
                    }
                    break;
                case 4:
                    switch (optionIndex) {
                        case 0:
                            digitIndex = 0;
                            digitPending = false;
                            screen = 9;
                            // Returning here stops the digit branch below from recording this same
                            // fire press as the UP key, since screen is already 9.
                            return;
                        case 1:
                            soundOn = !soundOn;
                            if (soundOn) {
                                menuSound.play(0);
                            } else {
                                menuSound.stop();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    switch (subMenuIndex) {
                        case 0:
                            screen = 3;
                            break;
                        case 1:
                            screen = 2;
                            resetMatch();
                            if (soundOn) {
                                menuSound.play(0);
                            }
                            break;
                        default:
                            break;
                        case 2:
                            midlet.exitApp();
                            break;
                    }
                    break;
                // Quick game is one set (matchType 1) with player 2 serving first and aiSpeed
                // 60. Tournament levels play 3, 5 or 7 sets, with aiSpeed 60, 70 or 80.
                case 20:
                    // Every start path sets the same match state. Red serves first with player 2,
                    // and matchType and aiSpeed set the length and pace.
                    if (quickIndex == 0) {
                        rallyWinsA = 0;
                        rallyWinsB = 0;
                        serveReady = true;
                        resetView = true;
                        yellowServes = false;
                        redServes = true;
                        serverIndex = 3;
                        needsServe = true;
                        servePending = true;
                        screen = 3;
                        gameType = 1;
                        matchType = 1;
                        humanGame = true;
                        demoMode = false;
                        resetHit();
                        power = 500;
                        ballIdle = true;
                        aiSpeed = 60;
                        menuSound.stop();
                    } else {
                        screen = 40;
                    }
                    break;
                case 40:
                    if (tournamentIndex == 0) {
                        rallyWinsA = 0;
                        rallyWinsB = 0;
                        serveReady = true;
                        resetView = true;
                        yellowServes = false;
                        redServes = true;
                        serverIndex = 3;
                        needsServe = true;
                        servePending = true;
                        screen = 3;
                        gameType = 1;
                        matchType = 3;
                        humanGame = true;
                        demoMode = false;
                        resetHit();
                        power = 500;
                        ballIdle = true;
                        aiSpeed = 60;
                        menuSound.stop();
                    } else if (tournamentIndex == 1) {
                        rallyWinsA = 0;
                        rallyWinsB = 0;
                        serveReady = true;
                        resetView = true;
                        yellowServes = false;
                        redServes = true;
                        serverIndex = 3;
                        needsServe = true;
                        servePending = true;
                        screen = 3;
                        gameType = 1;
                        matchType = 5;
                        humanGame = true;
                        demoMode = false;
                        resetHit();
                        power = 500;
                        ballIdle = true;
                        aiSpeed = 70;
                        menuSound.stop();
                    } else {
                        rallyWinsA = 0;
                        rallyWinsB = 0;
                        serveReady = true;
                        resetView = true;
                        yellowServes = false;
                        redServes = true;
                        serverIndex = 3;
                        needsServe = true;
                        servePending = true;
                        screen = 3;
                        gameType = 1;
                        matchType = 7;
                        humanGame = true;
                        demoMode = false;
                        resetHit();
                        power = 500;
                        ballIdle = true;
                        aiSpeed = 80;
                        menuSound.stop();
                    }
                    break;
                case 50:
                    if (sureIndex == 0) {
                        // Before the goodbye screen, saves the sound setting and swaps the menu
                        // picture for a different image.
                        numberImage = null;
                        saveSettings();
                        System.gc();
                        numberImage = loadImage("/" + assetDir + "/1.png");
                        screen = 100;
                    } else {
                        screen = 2;
                    }
                    break;
            }
        }
        // Digit keys 1 to 9 (codes 49-57) are offered to recordDigit on the key setup screen. Key
        // 0 is not.
        if (keyCode == 49) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        } else if (keyCode == 50) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        } else if (keyCode == 51) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        } else if (keyCode == 52) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        } else if (keyCode == 53) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        } else if (keyCode == 54) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        } else if (keyCode == 55) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        } else if (keyCode == 56) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        } else if (keyCode == 57) {
            if (screen == 9) {
                recordDigit(keyCode);
            }
        }
    }

    /**
     * Clears the flag for whichever key was released. Releasing fire also stops the jump hold, so
     * updateAnimations starts lowering it.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == -2 || keyCode == keyDownCode) {
            downHeld = false;
        } else if (keyCode == -1 || keyCode == keyUpCode) {
            upHeld = false;
        } else if (keyCode == -3 || keyCode == keyLeftCode) {
            leftHeld = false;
        } else if (keyCode == -4 || keyCode == keyRightCode) {
            rightHeld = false;
        } else if (keyCode == -6 || keyCode == -5 || keyCode == keyFireCode) {
            fireHeld = false;
            holdRecording = false;
        }
    }

    private final int absValue(int v) {
        if (v < 0) {
            return -v;
        }
        return v;
    }

    /**
     * Makes the random int non-negative, takes the remainder modulo max - min and adds min.
     * randomRange(2, 7) turns 13 into 13 % 5 + 2 = 5, so results run from min to max - 1.
     */
    private final int randomRange(int min, int max) {
        int value = 10;
        try {
            value = rng.nextInt();
            if (value < 0) {
                value = -value;
            }
            value = value % (max - min) + min;
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return value;
    }

    /**
     * Draws the left and right soft key labels in the bottom corners, yellow over a one-pixel
     * black shadow. An empty string leaves that corner blank.
     */
    private final void drawSoftKeys(Graphics graphics, String left, String right) {
        graphics.setFont(smallFont);
        graphics.setColor(0);
        graphics.drawString(left, 2, screenH - 3, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setColor(0xffff00);
        graphics.drawString(left, 3, screenH - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(right, screenW - 3, screenH - 3, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setColor(0xffff00);
        graphics.drawString(right, screenW - 2, screenH - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Deletes and recreates the store so that it always holds exactly one record, "on" or "off".
     */
    private final void saveSettings() {
        optionStore.deleteStore();
        optionStore.open();
        if (soundOn) {
            optionStore.addRecord("on");
        } else {
            optionStore.addRecord("off");
        }
        optionStore.close();
    }

    /**
     * On first run no records exist, so "on" is written and soundOn keeps its default. Otherwise
     * the first record decides: only "off" turns sound off.
     */
    private final void loadSettings() {
        optionStore.open();
        String[] saved = optionStore.readRecords();
        if (saved == null) {
            optionStore.addRecord("on");
        } else if (saved[0].compareTo("off") == 0) {
            soundOn = false;
        } else {
            soundOn = true;
        }
        optionStore.close();
    }
}
