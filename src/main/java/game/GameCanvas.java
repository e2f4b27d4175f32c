/*
 * Runs a side-scrolling platform shooter on a 176x220 canvas whose state lives almost wholly in
 * static fields shared by the update and paint paths. The constructor schedules a task every 45
 * ms. update() advances the input-driven state machine held in `state` and then forces a
 * synchronous repaint. paint() draws whichever view `screen` selects and, during play, also moves
 * objects, doors, bullets and effects, so both halves change the same state within one tick.
 * Entities sit in a 70-slot int table, with doors, stations, lifts, bullets and effects in smaller
 * side tables that point into it. A level is read as tile and collision byte grids from which
 * buildLevel places every entity; a back buffer of 8-pixel tiles scrolls under a camera kept in
 * thousandths of a pixel, and scores and a save record go through record stores, with an optional
 * score post over HTTP.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Extends the MIDP Canvas so key events arrive through keyPressed and keyReleased. All game data
 * is static and reached through `this`, so a second instance would share every field with the
 * first.
 */
class GameCanvas extends Canvas{
    /**
     * When set to 1, pressing 1 during play ends the level at once with the usual time bonus; it
     * starts at 0 and nothing in this class changes it.
     */
    static int debugKey=0;
    /**
     * Owner of the canvas; state 900 calls its exit().
     */
    static main midlet;
    /**
     * Drives the game loop: the constructor schedules one task on it with a 45 ms period, about 22
     * ticks a second.
     */
    static Timer timer;
    /**
     * Off-screen copy of the visible tiles, one tile wider and taller than the play area needs;
     * paint blits it shifted by offsetX and offsetY to scroll by single pixels between tile steps.
     */
    static Image backBuffer;
    static Graphics backGraphics;
    /**
     * Minimap built by buildLevel with one pixel per map tile and shown by the map dialog.
     */
    static Image mapImage;
    static Graphics mapGraphics;
    /**
     * Graphics of the paint call in progress, set at the start of paint and set to null at its
     * end; updateBullets skips drawing when it is null, which is the case when update calls it.
     */
    Graphics graphics;
    static RecordStore scoreStore;
    /**
     * Seven characters wide because name entry reads and writes exactly positions 0 to 6;
     * loadScores leaves it as seven dots before a name is typed.
     */
    static String playerName="       ";
    static int score=0;
    /**
     * Local high-score table of six names and six values in descending order; allocated by
     * loadScores and dropped again when a level loads.
     */
    static String[] scoreNames;
    static int[] scoreValues;
    static int nameCursor=0;
    /**
     * Scratch copy of the seven name characters, edited one position at a time during name entry.
     */
    static char[] nameChars;
    /**
     * Sound switches holding "YES" or "NO"; call sites check the matching switch before playMidi,
     * and saveGame stores each as 1 or 0.
     */
    static String sfxOn="YES";
    static String musicOn="YES";
    /**
     * Image table of 47 slots indexed by an object's type field; fixed art is loaded once in
     * loadSprites, while slots 0, 1, 24, 32-41 and 44 are filled and released as screens and
     * levels change.
     */
    static Image[] sprites;
    static int keyCode;
    /**
     * Game action of the key held down, with the 2/4/6/8 number keys forced to directions;
     * keyReleased clears it and many handlers clear it themselves to consume a press.
     */
    static int gameAction;
    /**
     * Selects the update branch; values used are 0 boot, 72 title, 10 menu, 11 level loading, 20
     * play, 30 dialog, 310 about pages and 900 exit, while 70, 71, 300 and 400 are driven from
     * paint.
     */
    static int state=0;
    /**
     * Selects the paint branch; usually equal to state, but 0 has no case of its own, 19 shows the
     * loading line over the closed bars, and 311 and 320 exist only here.
     */
    static int screen=0;
    static Image iconSheet;
    /**
     * Icons across one row of the tile sheet, its width divided by the 8-pixel tile size;
     * drawTiles uses it to turn a tile number into a row and column.
     */
    static int iconsPerRow=0;
    /**
     * Grey level of the start-up fades, stepped by 25 per frame between 0 and 250; state 71 also
     * parks it at 650 to hold the logo unseen for a while.
     */
    static int fadeLevel;
    /**
     * Loop counter shared by most methods. drawDoorFrame reads it as the index of the door
     * updateDoors is handling, and several loops end early by setting it past their bound, so a
     * method that uses it changes it for its caller.
     */
    static int loopIndex;
    /**
     * Frame countdown used to slow repeated input on the dialog and name-entry screens and to hold
     * the title for a moment.
     */
    static int delayTimer=0;
    /**
     * Menu item 0-7 on the title menu, or 1-5 while the menu is opened from play; indexes
     * menuLabels.
     */
    static int menuIndex=1;
    /**
     * Source for robot decisions, idle head turns and shot chances.
     */
    static Random rng;
    /**
     * Lives left: five on a new game, one lost per death, game over when it reaches 0.
     */
    static int lives=0;
    /**
     * Entity table of 70 slots with 11 ints each, field layout as in addObject; status -1 is free,
     * 0 kept but neither drawn nor updated, 1 updated and drawn, -99 updated but not drawn as a
     * sprite.
     */
    static int[][] objects;
    /**
     * Number of non-free slots, recounted by addObject. Object loops stop at this count, so they
     * reach every used slot only while used slots form an unbroken run from slot 0, which is what
     * a fresh buildLevel produces.
     */
    static int objectCount=0;
    /**
     * Player position in thousandths of a map pixel, x at the centre and y at the feet (the player
     * object uses a bottom, horizontal-centre anchor); dividing by 1000 gives pixels, so a 4-pixel
     * step is 4000.
     */
    static int playerX=0;
    static int playerY=0;
    /**
     * Pixel copies of playerX and playerY, refreshed at the end of the play update and read by
     * lifts and objects during the paint that follows.
     */
    static int playerPixelX=0;
    static int playerPixelY=0;
    /**
     * Slots of the player sprite and of the muzzle sprite shown while shooting, both set when
     * buildLevel meets the start cell.
     */
    static int playerIndex=0;
    static int beamIndex=0;
    /**
     * 0 faces right, 1 faces left, -1 faces the viewer on a lift or after a teleport; shots travel
     * in direction facing+1 and cannot be fired at -1.
     */
    static int facing=0;
    /**
     * Last direction handed to movePlayer; a change restarts the walk animation, and 0 marks a
     * frame with no key held.
     */
    static int lastAction=-1;
    /**
     * Frame countdown reused for the walk cycle, the shooting pose and the dying animation.
     */
    static int animTimer=0;
    /**
     * Left at 0, which is the slot the boot step's addObject takes for the logo, because it is the
     * first free slot of the freshly cleared table.
     */
    static int pendingSprite;
    /**
     * Tile number of each map cell, one byte per cell in rows of mapWidth; bytes read as negative
     * stand for tiles 128-255.
     */
    static byte[] tileData;
    /**
     * Collision code per cell, same layout as tileData. The low seven bits are the code (1 ground,
     * 2 wall, 70+d a digit d, other values mark starts, lifts, doors, stations, beams and enemies)
     * and a set high bit tells drawTiles to draw the tile mirrored.
     */
    static byte[] collisionData;
    /**
     * Map size in tiles, taken from the first two bytes of the level file.
     */
    static int mapWidth=0;
    static int mapHeight=0;
    /**
     * First map column and row held in the back buffer, i.e. cameraX and cameraY divided by 8000.
     */
    static int scrollTileX=0;
    static int scrollTileY=0;
    /**
     * Tile position the back buffer was last brought up to date for; scrollCamera compares against
     * it to decide whether a strip must be redrawn, and -1 marks it as unknown.
     */
    static int lastScrollTileX=-1;
    static int lastScrollTileY=-1;
    /**
     * Per level: a key whose hundreds give the icon sheet number and whose last two digits give
     * the level file number, and a mode, 1 for repair levels and 2 for upgrade levels; eight of
     * the ten rows are filled and index 7 is the last level.
     */
    static int[][] levelTable;
    /**
     * Row of levelTable being played; restored by loadSave and stored by saveGame.
     */
    static int levelIndex=0;
    /**
     * Key and icon set last loaded; buildLevel reloads the map only when the key differs and the
     * icon sheet only when the set differs, and -1 forces both.
     */
    static int lastLevelKey=-1;
    static int lastIconSet=-1;
    /**
     * Black-bar transition mode read by paint: 1 closes the bars, 2 opens them, other values leave
     * them alone.
     */
    static int subState=0;
    /**
     * Height in pixels of each black bar, moving by 4 per frame between 0 and 116; at 116 the two
     * bars overlap and hide the screen, so several states wait for exactly 116 before swapping
     * content.
     */
    static int fadeValue=0;
    /**
     * 1 while the bars are still moving; it blocks shooting and hides the soft-key labels on the
     * info screens.
     */
    static int fading=0;
    /**
     * Time the current level started; the reports subtract it from the time at the end and split
     * the result into minutes and seconds.
     */
    static long levelStartTime;
    static long nowTime;
    static long seconds=0;
    static long minutes=0;
    /**
     * Camera top-left corner in thousandths of a map pixel.
     */
    static int cameraX=0;
    static int cameraY=0;
    /**
     * Negative sub-tile remainder of the camera in pixels, 0 to -7, added when the back buffer and
     * sprites are drawn.
     */
    static int offsetX=0;
    static int offsetY=0;
    /**
     * Respawn point, overwritten on every landing and when health runs out.
     */
    static int checkpointX=0;
    static int checkpointY=0;
    static int checkpointCameraX=0;
    static int checkpointCameraY=0;
    /**
     * Set by a shot and cleared once no key is held, so holding fire gives a single shot.
     */
    static int shootLatch=0;
    /**
     * 1 when the menu was opened from play, which changes the menu's range and what Continue and
     * Exit do, and keeps the play view under the menu.
     */
    static int menuOpen=0;
    /**
     * Frame countdown and on/off phase for everything that blinks; the phase flips every fourth
     * paint.
     */
    static int blinkTimer=0;
    static int blinkPhase=0;
    /**
     * Shield arc in degrees, made more negative by 15 per frame while * is held until it passes
     * -100; below 0 it blocks enemy shots, and touch-damage checks require it to be 0.
     */
    static int arcAngle=0;
    /**
     * Alternates so the shield outline is drawn on every other frame once the arc is fully open.
     */
    static int arcFlag=0;
    /**
     * Frames left of the bright shield flash after it stops a shot.
     */
    static int flashTimer=0;
    /**
     * Shield energy 0-400, drained by 1 per frame with the shield fully open and refilled by 2 per
     * frame without *; the HUD bar shows fuel/10 pixels.
     */
    static int fuel=400;
    static int pauseCounter=0;
    /**
     * Step of the logo sequence: 0 brightening, 1 holding and dimming, 2 finished.
     */
    static int fadeCounter=0;
    /**
     * Typewriter state for drawText: whether a line is being typed, how many of its characters
     * show, and which line number is typing.
     */
    static int typing=0;
    static int typedChars=0;
    static int sceneTimer=0;
    static int typeStage=0;
    /**
     * Ten shot slots of {state, x, y, colour}. State 0 is free, 1 moving right, 2 moving left,
     * 21/22 and 11/12 the two muzzle-flash frames of enemy shots; colour 255 marks the player's
     * shots and 16768512 enemy shots, and hit tests compare against these exact values.
     */
    static int[][] bullets;
    /**
     * Ten explosion slots of {type, x, y, current image}; type 0 free, 1 small, 2 large.
     */
    static int[][] effects;
    /**
     * Twenty door slots of {state, x, y, pairing key, object slot}; key -99 marks a level exit,
     * and states run 10 locked, 1 open, 2-5 the walk-through animation, 0 unused.
     */
    static int[][] doors;
    /**
     * Object slots of the elevators in build order; 0 ends the list and updateLifts stops at the
     * first 0.
     */
    static int[] lifts;
    /**
     * Ten station slots of {code, x, y, linked beam slot, work code}; the work code packs a repair
     * in the tens (10), an upgrade in the units (1) and a lock needing a spare part as +100, and a
     * station code of 0 removes the station.
     */
    static int[][] stations;
    /**
     * Alternates 1 and 0 on each drawEffects call, so explosion frames advance every second frame.
     */
    static int effectTick=0;
    /**
     * Elevator slot the player stands on this frame, or -1; recomputed by updateLifts.
     */
    static int currentLift=0;
    /**
     * 1 while an elevator carries the player upward; it blocks walking and the shield.
     */
    static int liftMoving=0;
    /**
     * Top edge of the dialog box, sliding from 110 to 20 as the box opens.
     */
    static int menuSlide=0;
    /**
     * 1 while ducking; the shot starts 4 pixels lower, and the ducking pose (sprite 19) lets enemy
     * shots and mines pass.
     */
    static short crouching=0;
    /**
     * 1 while in the air; it blocks movement input, shooting and most enemy contact.
     */
    static short falling=0;
    /**
     * Direction of the knockback push: 1 right, 2 left, 0 no push.
     */
    static short pushDirection=0;
    /**
     * Pixels fallen per frame; updateFalling adds one every frame and resets it to 4 on ground, so
     * standing keeps it at 5 and a fall speeds up by a pixel per frame.
     */
    static int fallTimer=0;
    /**
     * Door animation counter: slide offset while the panel moves, rising grey level while the
     * player fades in the doorway; nonzero blocks the pause menu and shooting.
     */
    static int doorLift=0;
    /**
     * Button slot whose elevator is on its way, -1 when none; that button blinks until the
     * elevator arrives.
     */
    static int activeSwitch=-1;
    /**
     * Pulsing 50-250 level shared by blinking frames, beams and the HUD outline, moved by 50 per
     * paint in the direction held by pulseDirection.
     */
    static int fadeColor=0;
    static short pulseDirection;
    /**
     * Frames of knockback left; -1 marks the dying sequence.
     */
    static short knockbackTimer=0;
    /**
     * HUD redraw request: 1 asks paint to redraw the bars, which then sets 140 and counts down to
     * 100 while the bar outline pulses.
     */
    static short redrawFlag=0;
    /**
     * Player health 0-400; a hit costs 50, a hard landing 20, and the HUD bar is energy/10 pixels
     * long.
     */
    static int energy=400;
    /**
     * Menu item texts with index equal to menuIndex; items 2 and 3 get the current sound setting
     * appended.
     */
    static String[] menuLabels;
    static int animTick=0;
    static int animTickB=0;
    /**
     * Sprite numbers of a robot head's five turn frames, from facing left (frame 1) through front
     * (3) to right (5); frames 4 and 5 reuse 38 and 37 drawn mirrored.
     */
    static int[] headFrames;
    /**
     * Per-model depth below a robot's y where it looks for ground, and height of its muzzle; set
     * by buildLevel for the model placed last.
     */
    static int probeDepth=0;
    static int shotHeight=0;
    /**
     * Base sight range of robots in pixels; each level index adds 32.
     */
    static int detectRange=100;
    /**
     * Dialog progress: 0 closed, 1 requested, 2 box sliding open, 3 open with content; update and
     * object logic request it, paint advances it.
     */
    static int dialogOpen=0;
    /**
     * Open dialog: 1 door switch, 2 door opened, 3 station, 4 locked station without spare part, 5
     * repair progress, 6 exit while work remains, 7 all work done, 8/9 work still left, 10 map.
     */
    static int dialogType=0;
    /**
     * Number of action rows in the open dialog and the highlighted row; the row equal to menuCount
     * is the closing row, and -1 in either means nothing can be chosen, so the next confirm
     * closes.
     */
    static int menuCount=0;
    static int menuCursor=0;
    /**
     * Door and station the open dialog acts on.
     */
    static int selectedDoor=-1;
    static int selectedStation=0;
    /**
     * Rows of the repair and upgrade entries in the station dialog, laid out by paint, -1 when
     * absent.
     */
    static int repairOption=0;
    static int upgradeOption=0;
    /**
     * Width of the repair progress bar and whether it is still running; confirm is ignored until
     * it finishes.
     */
    static int progressBar=0;
    static int progressActive=0;
    /**
     * Repairs and upgrades still to do on this level; -1 when the level is of the other mode or
     * the completion dialog has been shown, and reaching 0 opens the exit doors.
     */
    static int repairsLeft=0;
    static int upgradesLeft=0;
    /**
     * Collected items: medals open switch doors, spare parts unlock stations, energy packs refill
     * health with #.
     */
    static int medalCount=0;
    static int spareCount=0;
    static int energyPackCount=0;
    /**
     * Page and step of the info screens (page 0 waits for the fade, 1 briefing, 2 mission report,
     * 3 game over and high score).
     */
    static int subScreen=0;
    static int infoStep=0;
    /**
     * Frames left for the message in the top bar and the index of the text shown.
     */
    static int messageTimer=0;
    static int messageId=0;
    /**
     * 1 when the player stood beside a crate during the last object pass; robots then neither
     * notice, touch nor shoot at the player.
     */
    static int hiddenByCrate=0;
    /**
     * Whether the blinking arrow in the bottom bar shows and how far left of its usual place it
     * sits.
     */
    static int hudVisible=0;
    static int hudOffset=0;
    /**
     * Rotation and remaining frames of the ring drawn after using an energy pack; while it runs #
     * cannot be used again.
     */
    static int ringAngle=0;
    static int ringTimer=0;
    /**
     * First text line of the current page, or scroll position on the scrolling text screen.
     */
    static int textOffset=0;
    /**
     * Number parsed from the high-score server's reply, shown after a successful submit.
     */
    static int onlineScore=0;
    /**
     * 0 before submitting, -1 once a submit failed and the score has already been entered locally.
     */
    static int scoreSent=0;
    /**
     * Left edge that centres the minimap on x 88.
     */
    static int minimapX=0;
    static InputStream textStream;
    static String[] texts;
    /**
     * Save store handle, open only inside loadSave and saveGame; hasSave is 1 once a save exists,
     * which enables Continue on the title menu.
     */
    static RecordStore saveStore;
    static int hasSave=0;
    Player player=null;
    private int lastKeyCode=0;
    /**
     * Index of the sound playing, -1 for none; playMidi stops it before starting another.
     */
    int currentMidi=-1;
    /**
     * 1 from the moment the player enters a door until the teleport finishes; it blocks the
     * shield.
     */
    int doorAnimating=0;
    /**
     * Eight prefetched MIDI players for /snd0.mid to /snd7.mid; a slot stays null if its file
     * failed to load.
     */
    static Player[] midiPlayers;
    static InputStream midiStream;

    /**
     * Order matters: the object and image tables must exist before any image loads, the texts
     * before the menu labels, and the saved sound settings before the labels that show them; the
     * timer starts last, so its first tick finds every table set up.
     */
    public GameCanvas(main midlet) {
        this.midlet =midlet;
        this.setFullScreenMode(true);
        this.initBuffers();
        this.loadSprites();
        // 206 slots, of which loadTexts fills 0 to 204.
        texts=new String[206];
        this.loadTexts();
        this.loadSave();
        this.bullets=new int[10][4];
        this.effects=new int[10][4];
        this.doors=new int[20][5];
        this.lifts=new int[10];
        this.stations=new int[10][5];
        // Head frames 1 to 5 run left, left-front, front, then the same two mirrored.
        this.headFrames=new int[5];
        this.headFrames[0]=37;
        this.headFrames[1]=38;
        this.headFrames[2]=39;
        this.headFrames[3]=38;
        this.headFrames[4]=37;
        this.menuLabels=new String[8];
        this.menuLabels[0]=texts[1];
        this.menuLabels[1]=texts[2];
        // These two labels show the raw setting until the first menu confirm rebuilds them from
        // texts 7 and 8.
        this.menuLabels[2]=texts[3]+this.sfxOn;
        this.menuLabels[3]=texts[4]+this.musicOn;
        this.menuLabels[4]=texts[99];
        this.menuLabels[5]=texts[6];
        this.menuLabels[6]=texts[26];
        this.menuLabels[7]=texts[27];
        // Levels 0-3 use icon sheet 1, level files 1-4 and repair mode; levels 4-7 use sheet 2,
        // files 5-8 and upgrade mode; rows 8 and 9 stay zero.
        this.levelTable=new int[10][2];
        this.levelTable[0][0]=101;
        this.levelTable[0][1]=1;
        this.levelTable[1][0]=102;
        this.levelTable[1][1]=1;
        this.levelTable[2][0]=103;
        this.levelTable[2][1]=1;
        this.levelTable[3][0]=104;
        this.levelTable[3][1]=1;
        this.levelTable[4][0]=205;
        this.levelTable[4][1]=2;
        this.levelTable[5][0]=206;
        this.levelTable[5][1]=2;
        this.levelTable[6][0]=207;
        this.levelTable[6][1]=2;
        this.levelTable[7][0]=208;
        this.levelTable[7][1]=2;
        this.initSounds();
        this.rng=new Random();
        this.timer=new Timer();
        // First run at once, then every 45 ms.
        this.timer.schedule(new UpdateTask(this, this.midlet),0L, 45L);
    }

    /**
     * Records the key, takes the platform's game action for it, then forces the number keys 2, 4,
     * 6 and 8 to up, left, down and right so the keypad steers like the joystick.
     */
    protected void keyPressed(int keyCode) {
        this.storeKey(keyCode);
        this.gameAction =this.getGameAction(keyCode);
        this.keyCode =keyCode;
        // These key codes are the character codes of the digits: 54 is '6', 52 '4', 56 '8' and 50
        // '2'.
        switch(keyCode) {
            case 54 : 
                this.gameAction=RIGHT; 
                break;
            case 52 : 
                this.gameAction=LEFT; 
                break;
            case 56 : 
                this.gameAction=DOWN; 
                break;
            case 50 : 
                this.gameAction=UP; 
                break;
        }
        repaint();
    }

    private void storeKey(int keyCode) {
        this.lastKeyCode = keyCode;
        this.keyCode = this.lastKeyCode;
    }

    /**
     * Any release clears both fields, so actions that need a held key stop as soon as any key goes
     * up.
     */
    protected void keyReleased(int keyCode) {
        this.gameAction = 0;
        this.keyCode = 0;
        repaint();
    }

    /**
     * Runs one tick of the state machine: menus, level loading, play input and physics, dialog
     * input and the about pages. Steps for the same states that draw, or need Graphics, run in
     * paint, which the trailing repaint and serviceRepaints run before this method returns.
     */
    public void update() {
        switch(state) {
                // Boot: queues the grey fade (screen 70), creates the logo object in slot 0 and
                // loads its image into sprite slot 0; the logo object is shown when the fade ends.
                case 0: // Start with initialization
                    delayTimer=1;
                    state=70;
                    screen=70;
                    fadeLevel=250; // Initialize fade level
                    addObject(0, 0, 0, 20, 0, 1, 400, 0, 0, 0); // Add object
                    loadImage(0, "/iecom.png"); // Load the logo image
                    break;         
            
                case 10: // Menu screen
                    // Left and right step through the items with wrap-around; on the title menu
                    // the range is 0-7 and Continue (1) is passed over when no save exists, on the
                    // in-game menu the range is 1-5.
                    if(this.gameAction == LEFT) {
                        this.gameAction=0;
                        this.keyCode=0;
                        if(this.menuOpen==0){      
                            // Example without a save: from item 2 this first sets 1, and the
                            // decrement below lands on 0, so Continue is skipped.
                            if(hasSave==0 && menuIndex==2){
                                menuIndex=1;
                            }
                            if(this.menuIndex>0){
                                this.menuIndex--;
                            }else{
                                this.menuIndex=7;
                            }
                        }else{
                            if(this.menuIndex>1){
                                this.menuIndex--;
                            }else{
                                this.menuIndex=5;
                            }
                        }
                    }
                    if(this.gameAction == RIGHT ) {
                        this.gameAction=0;
                        this.keyCode=0;
                        if(this.menuOpen==0){
                            // Mirror case: from item 0 this sets 1, and the increment below lands
                            // on 2.
                            if(hasSave==0 && menuIndex==0){
                                menuIndex=1;
                            }
                            if(this.menuIndex<7){
                                this.menuIndex++;
                            }else{
                                this.menuIndex=0;
                            }
                        }else{
                            if(this.menuIndex<5){
                                this.menuIndex++;
                            }else{
                                this.menuIndex=1;
                            }
                        }
                    }
                    // Confirm accepts fire, the -6 key or 5.
                    if(this.gameAction == FIRE || this.keyCode==-6 || this.keyCode==KEY_NUM5){
                        gameAction=0;
                        keyCode=0;
                        switch(this.menuIndex) {
                            case 0: // New game
                                // -1 forces buildLevel to reload map and icons; the briefing's
                                // page 0 then waits until the bars close before showing the
                                // briefing.
                                this.lastLevelKey=-1;
                                this.lastIconSet=-1;
                                this.resetLevel();
                                this.subState=1;
                                this.fadeValue=0;
                                this.state=300;
                                this.screen=300;
                                this.subScreen=0;
                                this.infoStep=0;
                                this.levelIndex=0;
                                this.lives=5;
                                this.score=0;
                                if(musicOn=="YES"){
                                    this.playMidi(4,0);
                                }
                                break;
                            case 1: // Continue
                                // From the in-game menu Continue returns to play with everything
                                // as it was.
                                if(menuOpen==1){ 
                                    this.state=20;
                                    this.screen=20;
                                    menuOpen=0;
                                }else{
                                    // From the title Continue restarts the saved level: -1 forces
                                    // a fresh map load, and state 11 builds it once the bars have
                                    // closed.
                                    this.lastLevelKey=-1;
                                    this.resetLevel();
                                    this.subState=1;
                                    this.fadeValue=0;
                                    this.state=11;
                                    this.screen=0;
                                }
                                break;
                            case 2: // SFX
                                if(this.sfxOn=="YES"){this.sfxOn="NO";}else{this.sfxOn="YES";}
                                break;
                            case 3: // Music
                                if(this.musicOn=="YES"){this.musicOn="NO";}else{this.musicOn="YES";}
                                break;
                            case 4:
                                this.state=400;
                                this.screen=400;
                                this.textOffset=0;
                                break;
                            case 5: // Exit the game
                                if(menuOpen==1){
                                    // Leaving from play stores lives, level, score and sound
                                    // settings first.
                                    this.saveGame();
                                }
                                this.state=900;
                                this.screen=0;
                                break;
                            // High scores are read from the store first, because a level load
                            // drops the table arrays.
                            case 6: this.loadScores(); this.state=310; this.screen=320;break;
                            // About pages: paint draws screen 310 first, then 311 after a key.
                            case 7: this.state=310; this.screen=310;break;
                        }
                        // Rebuilds both sound labels after any confirm so a toggle shows at once.
                        if(this.sfxOn=="YES"){this.menuLabels[2]=this.texts[3]+this.texts[7];}else{this.menuLabels[2]=this.texts[3]+this.texts[8];}
                        if(this.musicOn=="YES"){this.menuLabels[3]=this.texts[4]+this.texts[7];}else{this.menuLabels[3]=this.texts[4]+this.texts[8];}
                    }
                    break;

                // Level loading, entered with the bars closing: at 112, one step before fully
                // closed, the loading line is shown, and at 116 the level is built behind the
                // closed bars.
                case 11:
                        if (this.fadeValue == 112) {
                            this.screen = 19;
                        }
                        if (this.fadeValue == 116) {
                            // Menu art and the high-score table are released before building to
                            // make room, and the bars are told to open again (subState 2) once the
                            // build is done.
                            this.scoreNames = null;
                            this.scoreValues = null;
                            this.nameChars = null;
                            this.resetObject(this.pendingSprite);
                            this.sprites[0] = null;
                            this.sprites[1] = null;
                            System.gc();
                            // resetLevel drops the map arrays, so buildLevel only has a map to
                            // work on when lastLevelKey differs from this level's key and makes it
                            // reload the file; the paths into this state set -1 or move to a new
                            // level.
                            this.resetLevel();
                            this.subState = 2;
                            this.state = 20;
                            this.screen = 20;
                            this.redrawFlag = 1;
                            this.buildLevel(levelIndex);
                            this.screen = 20;
                            // Draws the whole back buffer for the camera position set at the end
                            // of buildLevel.
                            this.redrawTiles(0);
                            // The level clock starts only after loading, so build time does not
                            // count against the bonus.
                            this.levelStartTime = System.currentTimeMillis();
                        }
             break;
            case 20: // main game
                // Shows the blinking marker at its normal place.
                this.hudVisible=1;
                this.hudOffset=0;
                // On a repair level, the moment the last repair is done the completion dialog
                // opens once; setting -1 keeps it from opening again.
                if(this.repairsLeft==0 && this.levelTable[this.levelIndex][1]==1 && this.dialogOpen==0){
                    this.dialogOpen=1;
                    this.dialogType=7;
                    this.repairsLeft=-1;
                    if(this.musicOn=="YES"){
                        this.playMidi(1,1);
                    }
                }
                // Same for the last upgrade on an upgrade level.
                if(this.upgradesLeft==0 && this.levelTable[this.levelIndex][1]==2 && this.dialogOpen==0){
                    this.dialogOpen=1;
                    this.dialogType=7;
                    this.upgradesLeft=-1;
                    if(this.musicOn=="YES"){
                        this.playMidi(1,1);
                    }
                }
                // -7 pauses into the menu, but not during a door animation or while the bars are
                // moving.
                if(this.keyCode==-7 && this.doorLift==0 && this.fadeValue==0){
                    if(this.sfxOn=="YES"){
                        this.playMidi(2,1);
                    }
                    this.state=10;
                    this.screen=10;
                    this.menuOpen=1;
                    this.menuIndex=1;
                }
                // 0 opens the map dialog; minimapX centres the map image, one pixel per tile, on x
                // 88.
                if(this.keyCode==KEY_NUM0 && this.dialogOpen==0){
                    this.dialogOpen=1;
                    this.dialogType=10;
                    this.minimapX=88-this.mapImage.getWidth()/2;
                    this.keyCode=0;
                }
                // # spends an energy pack: full health, a 40-frame ring and message 98; the ring
                // timer also stops a second use until it ends.
                if(this.keyCode==KEY_POUND && this.energyPackCount>0 && this.ringTimer==0){
                    this.energyPackCount--;
                    this.redrawFlag=1;
                    this.energy=400;
                    this.ringTimer=40;
                    this.messageTimer=40;
                    this.messageId=98;
                }
                // Up first offers any station the player stands at, then uses an idle elevator:
                // the player must be in its middle, more than 10 pixels and less than 30 pixels in
                // from its left edge, and the cell 24 pixels in at the lift's height must hold
                // code 8 for an upward run.
                if(this.gameAction==UP && this.knockbackTimer==0 && this.falling==0){
                    this.checkStations();
                    // Example: a lift at x 100 accepts player x 111 to 129. Starting it sets its
                    // movement state to 1 and turns the player to face the viewer.
                    if(this.currentLift!=-1 && this.objects[this.currentLift][9]==0 && this.playerX/1000 - 10 > this.objects[this.currentLift][2] && this.playerX/1000 + 10 < this.objects[this.currentLift][2] + 40){
                        if(tileAt(this.objects[this.currentLift][2]+24, this.objects[this.currentLift][3]) == 8){
                            this.objects[this.currentLift][9]=1;
                            this.setType(this.playerIndex,8);
                            this.facing=-1;
                        }else{
                            // No upward run from here: up just ends a crouch.
                            this.crouching=0;
                        }
                    }else if(this.crouching==1){
                        this.crouching=0;
                    }
                }
                // Down mirrors up with code 9 read 32 pixels into the lift; where the lift cannot
                // go down, or off any lift, down makes the player crouch, while a moving lift
                // keeps the player standing.
                if(this.gameAction==DOWN && this.knockbackTimer==0 && this.falling==0){
                    if(this.currentLift!=-1 && this.objects[this.currentLift][9]==0 && this.playerX/1000 - 10 > this.objects[this.currentLift][2] && this.playerX/1000 + 10 < this.objects[this.currentLift][2] + 40){
                        if(tileAt(this.objects[this.currentLift][2]+32,this.objects[this.currentLift][3]) == 9){
                            this.objects[this.currentLift][9]=2;
                            this.setType(this.playerIndex,8);
                            this.facing=-1;
                            this.crouching=0;
                        }else{
                            this.setType(this.playerIndex,19);
                            this.crouching=1;
                        }
                    }else if((this.currentLift!=-1 && this.objects[this.currentLift][9]==0) || this.currentLift==-1){
                        this.setType(this.playerIndex,19);
                        this.crouching=1;
                    }
                }
                // Walking needs no wall (code 2) 16 pixels ahead at foot height, no knockback or
                // fall, and no door or station pose (sprite 9); on a moving lift the key only
                // turns the player.
                if(this.gameAction==RIGHT && this.tileAt(this.playerX/1000+16,this.playerY/1000)!=2 && this.knockbackTimer==0 && this.falling==0 && this.getType(this.playerIndex)!=9){
                    this.facing=0;
                    if(this.liftMoving==0){
                        this.movePlayer(6);
                    }else{
                        this.setType(this.playerIndex,2);
                        this.setFlip(this.playerIndex,10);
                    }
                }
                if(this.gameAction==LEFT && this.tileAt(this.playerX/1000-16,this.playerY/1000)!=2 && this.knockbackTimer==0 && this.falling==0 && this.getType(this.playerIndex)!=9){
                    this.facing=1;
                    if(this.liftMoving==0){
                        this.movePlayer(4);
                    }else{
                        this.setType(this.playerIndex,2);
                        this.setFlip(this.playerIndex,0);
                    }
                }
                // A shot starts at the player's x, 16 pixels above the feet or 12 when crouching,
                // in direction 1 (right) or 2 (left), with the player colour 255 so crates, robots
                // and mines accept it.
                if(this.gameAction==FIRE && this.shootLatch==0 && this.facing!=-1 && this.knockbackTimer==0 && this.falling==0 && this.doorLift==0 && this.fading==0){
                    this.updateBullets(this.facing+1,this.playerX/1000,this.playerY/1000+this.crouching*4-16,255);
                    if(this.sfxOn=="YES"){
                        this.playMidi(5,1);
                    }
                    if(this.crouching==0){
                        this.setType(this.playerIndex,3);
                    }else{
                        this.setType(this.playerIndex,20);
                    }
                    this.shootLatch=1;
                    // The muzzle sprite sits 15 pixels ahead of the player and 23 above the feet,
                    // 4 lower when crouching, mirrored like the player.
                    if(this.facing==0){
                        this.setPosition(this.beamIndex,this.playerX/1000+15, this.playerY/1000-23+this.crouching*4);
                    }else{
                        this.setPosition(this.beamIndex,this.playerX/1000-15, this.playerY/1000-23+this.crouching*4);
                    }
                    this.setFlip(this.beamIndex,this.getFlip(this.playerIndex));
                    this.activate(this.beamIndex);
                    // The shooting pose lasts two more frames before the check below restores the
                    // normal pose and hides the muzzle.
                    this.animTimer=2;
                }
                if(this.getType(this.playerIndex) == 3 || this.getType(this.playerIndex) == 20){
                    if(this.animTimer>0){
                        this.animTimer--;
                    }else{
                        if(this.crouching ==0){
                            this.setType(this.playerIndex,2);
                        }else{
                            this.setType(this.playerIndex,19);
                        }
                        this.deactivate(this.beamIndex);
                    }
                }else{
                    this.deactivate(this.beamIndex);
                }
                // Recomputes currentLift for this frame; the up and down checks above used last
                // frame's value.
                this.updateLifts();
                
                // * holds the standing pose; the shield itself is drawn and timed in paint.
                if(this.keyCode==KEY_STAR && this.knockbackTimer==0){
                    this.setType(this.playerIndex,2);
                } else if(this.gameAction==0 && this.keyCode==0 && this.knockbackTimer==0){
                    this.lastAction=0;
                    this.shootLatch=0;
                    if(this.currentLift!=-1 && this.liftMoving == 1 && this.facing==-1 && this.dialogOpen==0){
                        this.setType(this.playerIndex,8);
                    }else{
                        if(this.crouching==0){
                            this.setType(this.playerIndex,2);
                        }else{
                            this.setType(this.playerIndex,19);
                        }
                    }
                    if(this.facing==-1){
                        this.setType(this.playerIndex,8);
                    }
                }
                // Gravity runs only outside knockback, so a hit in mid-air pauses the fall for the
                // push frames.
                if(this.knockbackTimer==0){
                   this.updateFalling();
                }
                if(this.knockbackTimer>0 && this.pushDirection==0){
                    this.knockbackTimer--;
                }
                // Push right 4 pixels a frame unless a wall is within 10 pixels, moving the camera
                // by the same amount; the next block pushes left the same way.
                if(this.knockbackTimer>0 && this.pushDirection==1){
                    this.knockbackTimer--;
                    if(tileAt(playerX/1000+10,playerY/1000)!=2){
                        playerX=playerX+4000;
                        this.scrollCamera(6, 4000);
                    }
                }
                if(this.knockbackTimer>0 && this.pushDirection==2){
                    this.knockbackTimer--;
                    if(tileAt(playerX/1000-10,playerY/1000)!=2){
                        playerX=playerX-4000;
                        this.scrollCamera(4, 4000);
                    }
                }
                // Falling 20 pixels below the map's last row kills at once and starts closing the
                // bars.
                if(this.playerY/1000 >this.mapHeight*8+20 && this.knockbackTimer==0){
                    this.energy=0;
                    this.fadeValue=0;
                    this.subState=1;
                    this.knockbackTimer=-1;
                }else{
                    // Health spent: the dying sequence starts, and the current spot becomes the
                    // respawn point.
                    if(this.knockbackTimer==0 && this.energy<=0){
                        this.knockbackTimer=-1;
                        this.animTimer=0;
                        this.saveCheckpoint();
                    }
                    // Dying: on the first pass the hit or fall pose becomes 30, nine frames later
                    // 31, and nine frames after that the bars start closing; the checks run from
                    // 31 downward, so each pass moves only one step.
                    if(this.knockbackTimer<0){
                        this.energy=0;
                        if(this.animTimer>0){
                            this.animTimer--;
                        }else{
                            this.animTimer=8;
                            if(this.getType(this.playerIndex)== 31 && this.fadeValue==0){
                                this.fadeValue=0;
                                this.subState=1;
                            }
                            if(this.getType(this.playerIndex) == 30){
                                this.setType(this.playerIndex,31);
                            }
                            if(this.getType(this.playerIndex) == 28 || this.getType(this.playerIndex) == 22){
                                this.setType(this.playerIndex,30);
                            }
                        }
                    }
                }
                // Bars fully closed after a death: refill health, take a life and reopen the bars;
                // on the last life every object is freed and the game-over report (page 3, step 1)
                // takes over.
                if(this.fadeValue==116 && this.energy==0){
                    this.energy=400;
                    this.knockbackTimer=0;
                    this.lives--;
                    this.subState=2;
                    this.redrawFlag=1;
                    if(this.lives==0){
                    loopIndex=0;
                    while(loopIndex<70){
                        this.resetObject(loopIndex);
                        loopIndex++;
                    }
                    this.resetLevel();
                    if(this.musicOn=="YES"){
                        this.playMidi(4,0);
                    }
                    this.lastLevelKey=-1;
                    this.lastIconSet=-1;
                    this.state=300;
                    this.screen=300;
                    this.hudVisible=0;
                    this.subScreen=3;
                    this.infoStep=1;
                    this.typeStage=0;
                    this.nowTime=System.currentTimeMillis();
                    // Elapsed play time in whole seconds, then split so seconds keeps only the
                    // remainder below 60; e.g. 135 s gives 2 minutes and 15 seconds.
                    this.seconds=(nowTime-levelStartTime)/1000;
                    this.minutes=seconds/60;
                    this.score+=0L;
                    this.seconds-=this.minutes*60;
                    }
                    // Respawn at the checkpoint; standing on a lift puts the feet on the lift's
                    // current top instead.
                    this.playerX=this.checkpointX;
                    this.playerY=this.checkpointY;
                    if(this.currentLift!=-1){
                       this.playerY=this.objects[this.currentLift][3]*1000;
                    }
                    this.centerCamera();
                    this.redrawTiles(0);
                }
                // Flip 10 makes drawObjects show the mirrored right half of the player's two-frame
                // images.
                if (this.facing == 1){
                    this.setFlip(this.playerIndex, 10);
                }else{
                    this.setFlip(this.playerIndex, 0);
                }
                // Pixel position and sprite follow the thousandths position, then the camera
                // catches up.
                this.playerPixelX=this.playerX/1000;
                this.playerPixelY=this.playerY/1000;
                this.setPosition(this.playerIndex,this.playerPixelX,this.playerPixelY);
                this.followCamera();
                // Test shortcut: with debugKey 1, key 1 finishes the level the way the exit door
                // does.
                if(this.debugKey == 1 && this.keyCode == KEY_NUM1) {
                    loopIndex = 0;
                    while(loopIndex < 70) {
                        this.resetObject(loopIndex);
                        ++loopIndex;
                    }
                    this.resetLevel();
                    this.state = 300;
                    this.screen = 300;
                    this.hudVisible = 0;
                    this.subScreen = 2;
                    this.infoStep = 1; 
                    this.nowTime = System.currentTimeMillis();
                    this.seconds = (this.nowTime - this.levelStartTime) / 1000L;
                    this.minutes = this.seconds / 60L;
                    // Bonus is 7500 per level number minus 10 per second played, never below 0;
                    // e.g. level index 1 finished in 200 s gives 15000 - 2000 = 13000, and level
                    // index 0 after 800 s gives 0.
                    long levelBonus = 7500L * (1 + this.levelIndex) - this.seconds * 10; // Compute level bonus
                    if(levelBonus < 0L) {
                        levelBonus = 0L; // Ensure bonus is not negative
                    }
                    this.score += (int)levelBonus;
                    this.seconds -= this.minutes * 60L;
                }
                break;
            // Dialog input: up and down are read only every third frame (delay 2), so a held key
            // steps once per three ticks; the cursor runs from 0 to menuCount, and -1 on either
            // stops down.
            case 30:
                this.hudVisible=0;
                if(this.delayTimer>0){
                    this.delayTimer--;
                }else{
                    this.delayTimer=2;
                    if(this.gameAction == UP && this.menuCursor>0){
                        if(this.sfxOn=="YES"){
                            this.playMidi(2,1);
                        }
                        this.menuCursor--;
                    }
                    if(this.gameAction == DOWN && this.menuCursor < this.menuCount && this.menuCursor!=-1 && this.menuCount!=-1){
                        if(this.sfxOn=="YES"){
                            this.playMidi(2,1);
                        }
                        this.menuCursor++;
                    }
                }
                // Confirm, or 0 again on the map, performs the highlighted action or, on the
                // closing row or when nothing is selectable, closes the dialog; it is ignored
                // while the repair bar runs.
                if(this.progressActive==0 && (this.gameAction == FIRE || this.keyCode==-6 || this.keyCode==KEY_NUM5 || (this.keyCode==KEY_NUM0 && this.dialogType==10))){
                    this.hudVisible=1;
                    if(this.sfxOn=="YES"){
                        this.playMidi(3,1);
                    }
                    this.keyCode=0;
                    this.gameAction=0;
                    // An action row; menuCount, menuCursor and the option rows are the values
                    // paint computed when it last laid out this dialog.
                    if(this.menuCount!=this.menuCursor && this.menuCursor!=-1){
                        switch(this.dialogType){
                            case 3://station
                                if(this.menuCursor==0){ // first entry - toggle the linked beam
                                    loopIndex=0;
                                    while(loopIndex<this.objectCount){
                                        // Every beam with this station's code flips between off
                                        // (0) and on (1); the collision cell at its end object,
                                        // the next slot, is set 0 while on and 1 while off,
                                        // matching what the beam drawing and timer write.
                                        if(this.objects[loopIndex][7]==500 && this.objects[loopIndex][8]==this.stations[this.selectedStation][0]){
                                            if(this.objects[loopIndex][10]==0){
                                                this.objects[loopIndex][10]=1;
                                                this.collisionData[(this.objects[loopIndex+1][3]/8)*this.mapWidth + this.objects[loopIndex+1][2]/8]=0;
                                            }else{
                                                this.objects[loopIndex][10]=0;
                                                this.collisionData[(this.objects[loopIndex+1][3]/8)*this.mapWidth + this.objects[loopIndex+1][2]/8]=1;
                                            }
                                        }
                                        loopIndex++;
                                    }
                                }
                                // Repair: starts the progress dialog and removes the tens digit
                                // from the station's work code, e.g. 11 becomes 1 with the upgrade
                                // still open; the last repair opens every exit door.
                                if(this.menuCursor==this.repairOption){
                                    this.dialogType=5;
                                    this.repairsLeft--;
                                    if(this.repairsLeft==0){
                                        for(int i=0;i<20;i++){
                                            if(this.doors[i][3]==-99){
                                                this.objects[this.doors[i][4]][1]=25;
                                                this.doors[i][0]=1;
                                            }
                                        }
                                    }
                                    this.progressBar=0;
                                    this.progressActive=0;
                                    this.stations[this.selectedStation][4]=this.stations[this.selectedStation][4]-10;
                                }
                                // Upgrade: removes the units digit; with upgrades still left
                                // dialog 9 follows, and the last one opens the exit doors.
                                if(this.menuCursor==this.upgradeOption){
                                    this.upgradesLeft--;
                                    if(this.upgradesLeft>0){
                                        this.dialogType=9;
                                    }
                                    if(this.upgradesLeft==0){
                                        for(int i=0;i<20;i++){
                                            if(this.doors[i][3]==-99){
                                                this.objects[this.doors[i][4]][1]=25;
                                                this.doors[i][0]=1;
                                            }
                                        }
                                    }
                                    this.stations[this.selectedStation][4]=this.stations[this.selectedStation][4]-1;
                                }
                                // A station with no work left and no linked beam is removed; code
                                // 0 also stops its drawing and lookup.
                                if(this.stations[this.selectedStation][4]==0 && this.stations[this.selectedStation][3]==0){
                                    this.stations[this.selectedStation][0]=0;
                                }
                                break;
                            case 1://switch
                                // Opening a door spends one medal and also opens the first other
                                // door with the same pairing key, so both ends of a teleporter
                                // open together.
                                if(menuCursor==0 && medalCount>0){
                                    menuCursor=-1;
                                    this.doors[this.selectedDoor][0]=1;
                                    this.objects[this.doors[this.selectedDoor][4]][1]=25;
                                    for(int i=0;i<20;i++){
                                        if(i!=this.selectedDoor && this.doors[i][3]==this.doors[selectedDoor][3]){
                                            this.doors[i][0]=1;
                                            this.objects[this.doors[i][4]][1]=25;
                                            i=20;
                                        }
                                    }
                                    this.dialogType=2;
                                    this.medalCount--;
                                }
                                break;
                            case 10: // map
                            case 2:
                            case 5:
                            case 6:
                                // Message-only dialogs: -1 makes the next confirm close.
                                menuCursor=-1;
                                menuCount=-1;
                                break;
                        }
                    }else{
                        // Closing redraws the whole back buffer and resumes play with the cursor
                        // reset.
                        this.redrawTiles(0);
                        this.dialogOpen=0;
                        this.state=20;
                        this.screen=20;
                        this.menuCursor=0;
                    }
                }
                break;
            case 72:
                // Title: frees the logo object, loads the title image into slot 0 and, after
                // delayTimer more ticks, enters the menu with sound 0; the image is reloaded on
                // each pass while it waits.
                this.deactivate(this.pendingSprite);
                this.resetObject(this.pendingSprite);
                this.resetLevel();
                this.loadImage(0,"/titel.png");
                this.menuIndex=0;
                if(this.delayTimer>0){
                    this.delayTimer--;
                    break;
                }
                this.state=10;
                this.screen=10;
                this.typeStage=0;
                this.fadeLevel=250;
                if(this.musicOn=="YES"){
                    this.playMidi(0,1);
                }
                break;
            case 310: // about / highscore view
                this.hudVisible=1;
                this.hudOffset=83;
                // Any key turns the about page (310) into the credits page (311); the next key
                // returns to the title menu.
                if(this.keyCode!=0){
                    this.keyCode=0;
                    if(this.screen==310){
                        this.screen=311;
                        break;
                    }
                    this.state=10;
                    this.screen=10;
                    this.hudVisible=0;
                    this.hudOffset=0;
                }
                break;
            case 900: // exit
                this.midlet.exit();
                break;
        }
        
        // serviceRepaints makes paint run before update returns, so state changes made in paint
        // are in place for the next tick.
        repaint();
        serviceRepaints();
    }

    /**
     * Draws the screen selected by `screen`; during play it also runs the per-frame object, door,
     * effect and bullet logic, because those draw as they update. Afterwards it lays the black
     * bars, the blinking marker and soft-key labels over the result.
     */
    public void paint(Graphics g) {
        this.graphics =g;
        // Blink phase flips every fourth paint (countdown 3 to 0).
        if(this.blinkTimer>0){
            this.blinkTimer--;
        }else{
            this.blinkTimer=3;
            if(this.blinkPhase==0){
                this.blinkPhase=1;
            }else{
                this.blinkPhase=0;
            }
        }
        // fadeColor bounces between 50 and 250 in steps of 50; starting from 0 it first turns
        // around and then climbs 50, 100 ... 250.
        if(this.pulseDirection==0){
            if(this.fadeColor>50){
                this.fadeColor=this.fadeColor-50;
            }else{
                this.pulseDirection=1;
            }
        }else{
            if(this.fadeColor<250){
                this.fadeColor=this.fadeColor+50;
            }else{
                this.pulseDirection=0;
            }
        }
        switch (this.screen){
            case 10: // Menu screen
                String curMenuLabels;
                // Title menu: background fill and title art; from play, the game view is drawn and
                // then covered by a full fill of the play area.
                if(this.menuOpen==0){
                    this.graphics.setColor(11010048);
                    this.graphics.fillRect(0,0,176,220);
                    this.graphics.drawImage(this.sprites[0],0,0,20);
                }
                if(this.menuOpen==1){
                    this.graphics.setClip(0,16,176,188);
                    this.graphics.drawImage(this.backBuffer,this.offsetX,this.offsetY+16,20);
                    this.drawObjects(this.graphics);
                    this.graphics.setColor(16711680);
                    this.graphics.fillRect(0,16,176,188);
                    this.graphics.setClip(0,0,176,220);
                }
                this.graphics.setFont(Font.getFont(0, 1, 0));
                this.graphics.setColor(16777215);
                // The label is drawn four times in black one pixel off in each direction and once
                // in white on top, giving an outline.
                curMenuLabels=this.menuLabels[this.menuIndex];
                this.graphics.setColor(0);
                this.graphics.drawString(curMenuLabels,87,164,17);
                this.graphics.drawString(curMenuLabels,89,164,17);
                this.graphics.drawString(curMenuLabels,88,163,17);
                this.graphics.drawString(curMenuLabels,88,165,17);
                this.graphics.setColor(16777215);
                this.graphics.drawString(curMenuLabels,88,164,17);
                // Arrows blink to show that left and right change the item.
                if(this.blinkPhase==1){
                    this.graphics.setFont(Font.getFont(64, 1, 0));
                    this.graphics.setColor(0);
                    this.graphics.drawString("<",7,164,17);
                    this.graphics.drawString("<",10,164,17);
                    this.graphics.drawString(">",166,164,17);
                    this.graphics.drawString(">",169,164,17);
                    this.graphics.setColor(11184810);
                    this.graphics.drawString("<",9,164,17);
                    this.graphics.drawString(">",167,164,17);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("<",8,164,17);
                    this.graphics.drawString(">",168,164,17);
                }
                break;
            case 20: // main game
                // The play area is y 16 to 204; the top 16 pixels hold messages and the bottom 16
                // the HUD.
                this.graphics.setClip(0,16,176,188);
                this.graphics.drawImage(this.backBuffer,this.offsetX,this.offsetY+16,20);
                // Energy-pack ring: three 20-degree arcs 120 degrees apart, turning 15 degrees per
                // frame around the player, drawn twice for a 2-pixel line.
                if(this.ringTimer>0){
                    this.ringTimer--;
                    this.graphics.setColor(this.fadeColor,this.fadeColor,255);
                    this.ringAngle=this.ringAngle+15;
                    int arc1X=(this.playerX-this.cameraX)/1000-25;
                    int arc1Y=(this.playerY-this.cameraY)/1000-22;
                    this.graphics.drawArc(arc1X,arc1Y,50,50,this.ringAngle,20);
                    this.graphics.drawArc(arc1X,arc1Y,50,50,this.ringAngle+120,20);
                    this.graphics.drawArc(arc1X,arc1Y,50,50,this.ringAngle+240,20);
                    this.graphics.drawArc(arc1X+1,arc1Y+1,48,48,this.ringAngle,20);
                    this.graphics.drawArc(arc1X+1,arc1Y+1,48,48,this.ringAngle+120,20);
                    this.graphics.drawArc(arc1X+1,arc1Y+1,48,48,this.ringAngle+240,20);
                }
                // Stations within the view plus a margin get a frame: pulsing red when locked
                // (work code over 100), grey while work remains, none when done; a blinking dash
                // marks each visible one.
                loopIndex=0;
                while(loopIndex<10){
                    if(this.stations[loopIndex][0]>0 && this.stations[loopIndex][1]>this.cameraX/1000-16 && this.stations[loopIndex][1]+24 < this.cameraX/1000+176+16 && this.stations[loopIndex][2]>this.cameraY/1000-32 && this.stations[loopIndex][2]+16 < this.cameraY/1000+188+32){
                        if(this.stations[loopIndex][4]>100){
                            this.graphics.setColor(this.fadeColor,0,0);
                            this.graphics.drawRect(this.stations[loopIndex][1]+3-this.cameraX/1000,this.stations[loopIndex][2]+3-this.cameraY/1000+16,17,10);
                            this.graphics.drawRect(this.stations[loopIndex][1]+3-this.cameraX/1000+1,this.stations[loopIndex][2]+3-this.cameraY/1000+1+16,15,8);
                        }else{
                            this.graphics.setColor(this.fadeColor,this.fadeColor,this.fadeColor);
                            if(this.stations[loopIndex][4]>0){
                                this.graphics.drawRect(this.stations[loopIndex][1]+3-this.cameraX/1000,this.stations[loopIndex][2]+3-this.cameraY/1000+16,17,10);
                            }
                        }
                        if(this.blinkPhase==1){
                            this.graphics.setColor(16776960);
                            this.graphics.drawLine(this.stations[loopIndex][1]+14-this.cameraX/1000,this.stations[loopIndex][2]+16-this.cameraY/1000+16,this.stations[loopIndex][1]+14-this.cameraX/1000+2,this.stations[loopIndex][2]+16-this.cameraY/1000+16);
                        }
                    }
                    loopIndex++;
                }
                // Shield: * held while not riding an elevator up, not in knockback, door pose or
                // door animation, with fuel left; the arc opens 15 degrees a frame, 0, -15 ...
                // -105 after seven frames, and only once past -100 does it drain 1 fuel per frame.
                if(this.keyCode==KEY_STAR && this.liftMoving==0 && this.fuel>0 && this.knockbackTimer==0 && this.getType(this.playerIndex)!=9 && this.doorAnimating==0){
                    if(this.arcAngle>-100){
                        this.arcAngle=this.arcAngle-15;
                    }else{
                        if(this.fuel>0){
                            this.fuel--;
                            this.redrawFlag=1;
                        }
                    }
                    if(this.flashTimer>0){
                        this.flashTimer--;
                        this.graphics.setColor(-1);
                    } else {
                        this.graphics.setColor(65526);
                    }
                    // Two filled wedges, the left one ending at 180 and the right one starting at
                    // 0, each |arcAngle| degrees wide, form the shield around the player.
                    this.graphics.fillArc((this.playerX-this.cameraX)/1000-21,(this.playerY-this.cameraY)/1000-16,40,60,180-this.arcAngle*-1,this.arcAngle*-1);
                    this.graphics.fillArc((this.playerX-this.cameraX)/1000-21,(this.playerY-this.cameraY)/1000-16,40,60,0,this.arcAngle*-1);
                    if(this.arcAngle<=-100 && this.arcFlag==0){
                        this.graphics.setColor(65526);
                        this.graphics.drawArc((this.playerX-this.cameraX)/1000-21,(this.playerY-this.cameraY)/1000-16,40,60,180-this.arcAngle*-1,this.arcAngle*-1);
                        this.graphics.drawArc((this.playerX-this.cameraX)/1000-21,(this.playerY-this.cameraY)/1000-16,40,60,0,this.arcAngle*-1);
                        this.arcFlag=1;
                    }else{
                        this.arcFlag=0;
                    }
                }else{
                    this.arcAngle=0;
                    this.flashTimer=0;
                }
                // Fuel refills 2 per frame whenever * is not held, so an empty shield is full
                // again after 200 frames, about 9 seconds.
                if(this.keyCode!=KEY_STAR || this.keyCode==0){
                    if(this.fuel<400){
                        this.fuel=this.fuel+2;
                        this.redrawFlag=1;
                    }
                }
                // Order: objects first (hits, AI, pickups), then doors, then sprites over the
                // tiles, then explosions and bullets on top.
                this.updateObjects();
                this.updateDoors();
                this.drawObjects(this.graphics);
                this.drawEffects(0,0,0);
                this.updateBullets(0,0,0,0);
                // A dialog requested during this tick switches to the dialog screen, with its box
                // starting closed at y 110.
                if(this.dialogOpen==1){
                    this.menuSlide=110;
                    this.dialogOpen=2;
                    this.state=30;
                    this.screen=30;
                }
                this.graphics.setClip(0,0,176,220);
                // The message stays while messageTimer counts down, and its final value 1 blanks
                // the bar once.
                if(this.messageTimer>1){
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0,0,176,16);
                    this.drawText(this.graphics,this.texts[this.messageId],88,0,3,0,10526880);
                    this.messageTimer--;
                }
                if(this.messageTimer==1){
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0,0,176,16);
                    this.messageTimer=0;
                }
                int barX=5;
                // HUD bars are redrawn only on request and while the bars are open: health is a
                // 40-pixel gradient with the missing part covered, e.g. energy 250 covers 40 - 25
                // = 15 pixels; fuel is drawn the same way, and each life is one small block.
                if(this.fadeValue==0 && this.redrawFlag==1){
                    this.graphics.setColor(0);
                    this.graphics.setClip(0,0,176,220);
                    this.graphics.fillRect(0,214,176,6);
                    this.redrawFlag=140;
                    this.graphics.setColor(10066329);
                    this.graphics.drawRoundRect(17+barX,208,43,7,5,5);
                    this.graphics.drawRoundRect(71+barX,208,37,7,5,5);
                    loopIndex=0;
                    while (loopIndex < 40){
                        this.graphics.setColor(255,255-loopIndex*6,0);
                        this.graphics.drawLine(19+loopIndex+barX,212,19+barX+loopIndex,213);
                        loopIndex++;
                    }
                    this.graphics.setColor(0);
                    this.graphics.fillRect(19+barX,212,40-this.energy/10,2);
                    loopIndex=0;
                    while (loopIndex < 40){
                        this.graphics.setColor(65532);
                        this.graphics.drawLine(19+loopIndex+barX,210,19+loopIndex+barX,210);
                        loopIndex++;
                    }
                    this.graphics.setColor(0);
                    this.graphics.fillRect(19+barX,210,40-this.fuel/10,2);
                    this.graphics.setColor(65280);
                    loopIndex=0;
                    while (loopIndex < this.lives){
                        this.graphics.fillRect(73+loopIndex*7+barX,210,6,4);
                        loopIndex++;
                    }
                }
                // After a redraw the bar outline pulses while the counter runs from 140 down to
                // 101, then is drawn black once at 100 and the request is cleared.
                if(this.redrawFlag>100){
                    this.redrawFlag--;
                    if(this.redrawFlag==100){
                        this.redrawFlag=0;
                        this.graphics.setColor(0,0,0);
                    }else{
                        this.graphics.setColor(this.fadeColor,this.fadeColor,this.fadeColor);
                    }
                    this.graphics.drawRect(18+barX,209,41,5);
                }
                break;
            case 30: // dialog box
                // The box grows from the centre line y 110 by 10 a frame until its top reaches 20,
                // giving 180 pixels of height; content is drawn only from then on (dialogOpen 3).
                if(this.menuSlide>24){
                    this.menuSlide=this.menuSlide-10;
                }else{
                    this.dialogOpen=3;
                    this.state=30;
                    this.screen=30;
                    this.menuSlide=20;
                }
                this.graphics.setClip(0,16,176,188);
                this.graphics.drawImage(this.backBuffer,this.offsetX,this.offsetY+16,20);
                this.drawObjects(this.graphics);
                this.graphics.setColor(6660095);
                this.graphics.fillRect(5,this.menuSlide,166,(110-this.menuSlide)*2);
                this.graphics.setColor(16777215);
                this.graphics.drawRect(5,this.menuSlide,166,(110-this.menuSlide)*2);
                this.graphics.setColor(0);
                this.graphics.drawRect(4,this.menuSlide-1,168,(110-this.menuSlide)*2+2);
                // Content coordinates are relative to the top of the play area from here on.
                this.graphics.translate(0,16);
                if(this.dialogOpen==3){
                    // The highlight row lies under the text line for menuCursor, lines being 15
                    // pixels apart starting at 40.
                    if(this.blinkPhase==1 && this.menuCursor!=-1){
                        this.graphics.setColor(0);
                        this.graphics.fillRect(6,43+this.menuCursor*15,165,15);
                    }
                    switch(this.dialogType){
                        case 3:
                            if(this.stations[this.selectedStation][0]!=0){
                                this.drawText(this.graphics,"=== "+this.texts[16]+" "+this.stations[this.selectedStation][0]+" ===",88,20,3,0,16777215);
                            }
                            // The station menu is laid out every frame: optional beam switch,
                            // repair when the work code is 10 or 11, upgrade when it is 11 or 1,
                            // then the closing row; menuCount counts the action rows. Example:
                            // code 11 with a beam gives beam 0, repair 1, upgrade 2, close 3.
                            int lineY=40;
                            this.menuCount=0;
                            this.repairOption=-1;
                            this.upgradeOption=-1;
                            if(this.stations[selectedStation][3]>0){
                                // Text 22 when the linked beam is off, 21 when it is on.
                                if(this.objects[this.stations[selectedStation][3]][10]==0){
                                    loopIndex=22;
                                }else{
                                    loopIndex=21;
                                }
                                this.drawText(this.graphics,texts[17]+" "+texts[loopIndex],10,lineY,0,0,16777215);
                                lineY=lineY+15;
                                this.menuCount++;
                            }
                            if(this.stations[selectedStation][4]==10 || this.stations[selectedStation][4]==11){
                                this.drawText(this.graphics,texts[18],10,lineY,0,0,16777215);
                                lineY=lineY+15;
                                this.repairOption=this.menuCount;
                                this.menuCount++;
                            }
                            if(this.stations[selectedStation][4]==11 || this.stations[selectedStation][4]==1){
                                this.drawText(this.graphics,texts[19],10,lineY,0,0,16777215);
                                lineY=lineY+15;
                                this.upgradeOption=this.menuCount;
                                this.menuCount++;
                            }
                            this.drawText(this.graphics,texts[14],10,lineY,0,0,16777215);
                            break;
                        case 1:
                            this.graphics.setColor(16776960);
                            this.graphics.fillRoundRect(10,19,12,20,5,5);
                            this.drawText(this.graphics,"!",14,20,0,0,0);
                            this.drawText(this.graphics,this.texts[10],22,20,0,0,16777215);
                            // With medals the first row offers to open the door for one; menuCount
                            // 1 makes the closing row second.
                            if(this.medalCount>0){
                                this.drawText(this.graphics,this.texts[11]+" ("+this.medalCount+")",10,40,0,0,16777215);
                            }else{
                                this.drawText(this.graphics,this.texts[13],10,40,0,0,16777215);
                            }
                            this.drawText(this.graphics,this.texts[14],10,55,0,0,16777215);
                            this.menuCount=1;
                            break;
                        case 10: // map
                            this.drawText(this.graphics,this.texts[97],87,11,3,0,0);
                            this.drawText(this.graphics,this.texts[97],89,11,3,0,0);
                            this.drawText(this.graphics,this.texts[97],88,12,3,0,0);
                            this.drawText(this.graphics,this.texts[97],88,11,3,0,16777215);
                            // Item counters under the map: spare parts, medals, energy packs.
                            this.graphics.drawImage(this.mapImage,88,35,17);
                            this.graphics.drawImage(sprites[42],10,147,36);
                            this.drawText(this.graphics,this.spareCount+"",30,132,0,0,16777215);
                            this.graphics.drawImage(sprites[45],83,147,33);
                            this.drawText(this.graphics,this.medalCount+"",95,132,0,0,16777215);
                            this.graphics.drawImage(sprites[21],157,147,40);
                            this.drawText(this.graphics,this.energyPackCount+"",160,132,0,0,16777215);
                            // Markers at one eighth scale, so a map pixel divided by 8 lands on
                            // its tile's minimap pixel: elevators as short bars, active beams as
                            // vertical lines as long as the beam.
                            for(int i=0;i<this.objectCount;i++){
                                switch(this.objects[i][7]/100){
                                    case 1:
                                        this.graphics.setColor(255,255,0);
                                        this.graphics.drawRect(this.minimapX+this.objects[i][2]/8,35+this.objects[i][3]/8,5,1);  
                                        break;
                                    case 5:
                                        if(this.objects[i][10] != 0){
                                            this.graphics.setColor(this.fadeColor,0,0);
                                            this.graphics.drawRect(this.minimapX+this.objects[i][2]/8,35+this.objects[i][3]/8,0,this.objects[i][9]/8);  
                                        }
                                        break;
                                }
                            }
                            // Stations with work left blink; the second line marks the station
                            // base.
                            for(int i=0;i<10;i++){
                                if(this.stations[i][0]>0){
                                    if(this.blinkPhase==1 && this.stations[i][4]>0){
                                        this.graphics.setColor(12771583);
                                    }else{
                                        this.graphics.setColor(8233930);
                                    }
                                    this.graphics.drawRect(this.minimapX+this.stations[i][1]/8,35+this.stations[i][2]/8,2,1);  
                                    this.graphics.setColor(8233930);
                                    this.graphics.drawRect(this.minimapX+this.stations[i][1]/8,37+this.stations[i][2]/8,2,1);  
                                }
                            }
                            // Doors in use as filled blocks, with open exit doors pulsing.
                            for(int i=0;i<20;i++){
                                if(this.doors[i][0]>0){
                                        this.graphics.setColor(8233930);
                                        this.graphics.fillRect(this.minimapX+this.doors[i][1]/8, 35+this.doors[i][2]/8,3,4);
                                }
                                if(this.doors[i][3]==-99 && this.doors[i][0]==1){
                                        this.graphics.setColor(this.fadeColor,this.fadeColor,this.fadeColor);
                                        this.graphics.fillRect(this.minimapX+this.doors[i][1]/8, 35+this.doors[i][2]/8,3,4);
                                }
                            }
                            // Player position divided by 8000, i.e. map pixels over 8, alternating
                            // between a dot and a small square.
                            this.graphics.setColor(255,0,0);
                            if(this.blinkPhase==1){
                                this.graphics.drawRect(this.minimapX+this.playerX/8000,32+this.playerY/8000,1,1);
                            }else{
                                this.graphics.drawRect(this.minimapX+this.playerX/8000-1,31+this.playerY/8000,3,3);
                            }
                            this.menuCursor=-1;
                            this.menuCount=-1;
                            break;
                        case 2:
                            this.graphics.setColor(65280);
                            this.graphics.fillRoundRect(10,44,12,20,5,5);
                            this.drawText(this.graphics,"!",14,45,0,0,0);
                            this.drawText(this.graphics,this.texts[15],25,45,0,0,16777215); 
                            break;
                        case 4:
                            this.graphics.setColor(16776960);
                            this.graphics.fillRoundRect(10,34,12,20,5,5);
                            this.drawText(this.graphics,"!",14,35,0,0,0);
                            this.drawText(this.graphics,this.texts[23],25,35,0,0,16777215); 
                            this.drawText(this.graphics,this.texts[24],25,50,0,0,16777215); 
                            this.drawText(this.graphics,this.texts[200],25,65,0,0,16777215); 
                            this.menuCursor=-1;
                            break;
                        case 7:
                            this.graphics.setColor(65280);
                            this.graphics.fillRoundRect(10,24,12,20,5,5);
                            this.drawText(this.graphics,"!",14,25,0,0,0);
                            this.drawText(this.graphics,this.texts[77],25,25,0,0,16777215); 
                            this.drawText(this.graphics,this.texts[78],25,40,0,0,16777215); 
                            this.drawText(this.graphics,this.texts[79],25,55,0,0,16777215); 
                            this.menuCursor=-1;
                            this.menuCount=-1;
                            break;
                        case 8:
                            this.drawText(this.graphics,this.texts[89],10,20,0,0,16777215); 
                            this.drawText(this.graphics,this.texts[90],10,35,0,0,16777215); 
                            this.drawText(this.graphics,""+this.repairsLeft+" "+this.texts[91],10,50,0,0,16777215); 
                            this.drawText(this.graphics,this.texts[92],10,65,0,0,16777215); 
                            this.drawText(this.graphics,this.texts[201],10,80,0,0,16777215); 
                            this.menuCursor=-1;
                            this.menuCount=-1;
                            break;
                        case 9:
                            this.drawText(this.graphics,this.texts[93],10,20,0,0,16777215); 
                            this.drawText(this.graphics,this.texts[94],10,35,0,0,16777215); 
                            this.drawText(this.graphics,""+this.upgradesLeft+" "+this.texts[95],10,50,0,0,16777215); 
                            this.menuCursor=-1;
                            this.menuCount=-1;
                            break;
                        // Repair progress fills 3 pixels a frame to 156, 52 frames, then moves to
                        // dialog 8 if repairs remain or back to the station menu.
                        case 5:
                            this.drawText(this.graphics,this.texts[25],10,35,0,0,16777215);
                            if(this.progressBar<156){
                                this.progressBar=this.progressBar+3;
                                this.graphics.fillRect(10,55,this.progressBar,10);
                                this.menuCursor=-1;
                                this.progressActive=1;
                            }else{
                                this.progressActive=0;
                                if(repairsLeft>0){
                                    this.dialogType=8;
                                }else{
                                    this.dialogType=3;
                                }
                                this.menuCursor=0;
                            }
                            break;
                        case 6:
                            this.graphics.setColor(16711680);
                            this.graphics.fillRoundRect(10,19,12,20,5,5);
                            this.drawText(this.graphics,"!",14,20,0,0,16777215);
                            this.drawText(this.graphics,this.texts[10],22,20,0,0,16777215);
                            this.drawText(this.graphics,this.texts[54],10,35,0,0,16777215);
                            this.drawText(this.graphics,this.texts[55],10,50,0,0,16777215);
                            this.drawText(this.graphics,this.texts[56],10,65,0,0,16777215);
                            this.menuCursor=-1;
                            this.menuCount=-1;
                            break;
                    }
                }
                this.graphics.translate(0,-16);
                break;
            case 70: // start screen
                // Boot fade: a full-screen grey fill stepping from 250 to 0 in 10 frames, then the
                // logo object is placed and shown.
                if(this.fadeLevel>0){
                    this.fadeLevel=this.fadeLevel-25;
                    this.graphics.setColor(this.fadeLevel,this.fadeLevel,this.fadeLevel);
                    this.graphics.fillRect(0,0,176,220);
                }else{
                    this.state=71;
                    this.screen=71;
                    this.setPosition(this.pendingSprite,48,87);
                    this.activate(this.pendingSprite);
                }
                break;
            case 71: // start logo
                // A rectangle over part of the logo brightens from 0 to 250 in 10 frames; then
                // fadeLevel jumps to 650 so it counts down 16 frames unseen before dimming back to
                // 0, after which the title state 72 starts.
                if(this.fadeCounter==0){
                    if(this.fadeLevel<250){
                        this.fadeLevel=this.fadeLevel+25;
                        this.graphics.setColor(this.fadeLevel,this.fadeLevel,this.fadeLevel);
                        this.graphics.fillRect(48,103,81,13);
                    }else{
                        this.fadeCounter=1;
                        this.fadeLevel=650;
                    }
                }else{
                    if(this.fadeLevel>0){
                        this.fadeLevel=this.fadeLevel-25;
                        if(this.fadeLevel<=250){
                            this.graphics.setColor(this.fadeLevel,this.fadeLevel,this.fadeLevel);
                            this.graphics.fillRect(48,103,81,13);
                        }
                    }else{
                        this.fadeCounter=2;
                        this.state=72;
                        this.screen=0;
                    }
                }
                this.drawObjects(this.graphics);
                break;
            case 300: // info screen
                this.hudVisible=0;
                if(this.keyCode==-6 && this.subScreen==1 && this.levelIndex<7){
                    this.keyCode=0;
                    this.state=11;
                    this.screen=0;
                    this.subState=1;
                    this.fadeValue=0;
                    this.sprites[44]=null;
                    if(this.sfxOn=="YES"){
                        this.playMidi(2,1);
                    }
                }
                if(this.keyCode==-6 && this.subScreen==3 && this.infoStep==3){
                    this.infoStep=4;
                    this.keyCode=0;
                }
                if(this.keyCode==-7 && this.subScreen==3 && this.infoStep==3){
                    this.infoStep=10;
                    this.keyCode=0;
                }else if(this.keyCode==-7){
                    this.infoStep++;
                    this.keyCode=0;
                    this.typeStage=3;
                }
                switch(this.subScreen){
                    case 0:
                        // Waits until the bars have closed after New game, then opens the
                        // briefing.
                        if(this.fadeValue==116){
                            this.subState=2;
                            this.subScreen=1;
                            this.infoStep=0;
                            this.typeStage=0;
                        }
                        break;
                    case 1: // level briefing
                        // Commander art is loaded on first use and released when the level starts.
                        if(this.sprites[44]==null){
                            this.loadImage(44,"/commander.png");
                        }
                        this.graphics.setColor(3236136);
                        this.graphics.fillRect(0,16,176,188);
                        this.graphics.setColor(5811016);
                        if(this.blinkPhase==1){
                            this.graphics.setColor(16711680);
                        }
                        this.graphics.fillRect(0,16,176,27);
                        this.graphics.drawImage(this.sprites[44],147,17,20);
                        if(this.fadeValue==0){
                            this.drawText(this.graphics,this.texts[29],2,13,0,1,13107132);
                            this.drawText(this.graphics,this.texts[30],2,27,0,2,13107132);
                            // Page sequences: repair levels show 0, 1, 2 and start the level at 3;
                            // upgrade levels show 10, 11 and start at 12; after the last level 30
                            // and 31 are shown and 32 moves on to the score report. Each -7 press
                            // adds one.
                            switch(this.infoStep){
                                case 0:
                                    this.textOffset=31;
                                    this.drawText(this.graphics,this.texts[this.textOffset],2,56,0,3,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+1],2,71,0,4,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+2],2,86,0,5,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+3],2,101,0,6,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+4],2,116,0,7,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+5],2,131,0,8,8705397);
                                    this.drawText(this.graphics,this.texts[202],2,146,0,9,8705397);
                                    this.drawText(this.graphics,this.texts[203],2,161,0,10,8705397);
                                    break;
                                case 1:
                                    this.textOffset=38;
                                    this.drawText(this.graphics,this.texts[this.textOffset],2,56,0,3,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+1],2,71,0,4,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+2],2,86,0,5,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+3],2,101,0,6,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+4],2,116,0,7,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+5],2,131,0,8,8705397);
                                    break;
                                case 2:
                                    this.textOffset=45;
                                    this.drawText(this.graphics,this.texts[this.textOffset],2,56,0,3,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+1],2,71,0,4,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+2],2,86,0,5,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+3],2,101,0,6,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+4],2,116,0,7,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+5],2,131,0,8,8705397);
                                    break;
                                case 3:
                                    this.state=11;
                                    this.screen=0;
                                    this.subState=1;
                                    this.fadeValue=0;
                                    sprites[44]=null;
                                    if(this.sfxOn=="YES"){
                                        this.playMidi(2,1);
                                    }
                                    break;
                                case 10:
                                    this.textOffset=64;
                                    this.drawText(this.graphics,this.texts[this.textOffset],2,56,0,3,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+1],2,71,0,4,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+2],2,86,0,5,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+3],2,101,0,6,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+4],2,116,0,7,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+5],2,131,0,8,8705397);
                                    break;
                                case 11:
                                    this.textOffset=71;
                                    this.drawText(this.graphics,this.texts[this.textOffset],2,56,0,3,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+1],2,71,0,4,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+2],2,86,0,5,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+3],2,101,0,6,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+4],2,116,0,8,8705397);
                                    break;
                                case 12:
                                        this.state=11;
                                        this.screen=0;
                                        this.subState=1;
                                        this.fadeValue=0;
                                        sprites[44]=null;
                                        if(this.sfxOn=="YES"){
                                            this.playMidi(2,1);
                                        }
                                        break;
                                case 30:
                                    this.textOffset=186;
                                    this.drawText(this.graphics,this.texts[this.textOffset],4,56,0,3,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+1],4,71,0,4,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+2],4,86,0,5,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+3],4,101,0,6,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+4],4,116,0,7,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+5],4,131,0,8,8705397);
                                    break;
                                case 31:
                                    this.textOffset=193;
                                    this.drawText(this.graphics,this.texts[this.textOffset],4,56,0,3,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+1],4,71,0,4,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+2],4,86,0,5,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+3],4,101,0,6,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+4],4,116,0,7,8705397);
                                    this.drawText(this.graphics,this.texts[this.textOffset+5],4,131,0,8,8705397);
                                    break;
                                case 32: // on to the score report
                                    this.subScreen=3;
                                    this.infoStep=2;
                                    break;
                            }
                        }
                        // A blinking block after the last typed line of the pages with eight or
                        // nine lines.
                        if(this.blinkPhase==1 && this.typeStage==8){
                            this.graphics.fillRect(161,131,10,15);
                        }
                        if(this.blinkPhase==1 && this.typeStage==9){
                            this.graphics.fillRect(161,146,10,15);
                        }
                        break;
                    case 2: // mission report
                        // Mission report: step 1 shows time and score, the next -7 (step 2) moves
                        // on.
                        switch(this.infoStep){
                            case 1:
                                if(this.sprites[44]==null){
                                    this.loadImage(44,"/commander.png");
                                }
                                this.graphics.setColor(6710886);
                                this.graphics.fillRect(0,16,176,188);
                                this.graphics.setColor(12500670);
                                this.graphics.fillRect(0,16,176,27);
                                this.graphics.drawImage(this.sprites[44],147,17,20);
                                this.drawText(this.graphics,this.texts[61],4,13,0,0,16777215);
                                this.drawText(this.graphics,this.texts[62],4,27,0,0,16777215);
                                this.drawText(this.graphics,this.texts[58],88,70,3,0,8705397);
                                this.drawText(this.graphics,this.texts[59],88,85,3,0,8705397);
                                if(this.seconds<10){
                                    this.drawText(this.graphics,"[ "+this.minutes+":0"+this.seconds+" ]",88,100,3,0,16777215);
                                }else{
                                    this.drawText(this.graphics,"[ "+this.minutes+":"+this.seconds+" ]",88,100,3,0,16777215);
                                }
                                this.drawText(this.graphics,this.texts[60],88,115,3,0,8705397);
                                this.drawText(this.graphics,""+this.score,88,130,3,0,16777215);
                                break;
                            case 2: //load next level
                                // Index 7 is the last level, so its report leads to the ending
                                // text; otherwise a level of the same mode loads straight away,
                                // and a change of mode shows the new mode's briefing first.
                                if(levelIndex==7){
                                    state=300;
                                    screen=300;
                                    subScreen=1;
                                    infoStep=30;
                                    subScreen=1;
                                    hudVisible=0;
                                }else{
                                        if(levelTable[levelIndex+1][1]==levelTable[levelIndex][1]){
                                            levelIndex++;
                                            state=11;
                                            screen=0;
                                            subState=1;
                                            fadeValue=0;
                                            sprites[44]=null;
                                        }else{
                                            levelIndex++;
                                            state=300;
                                            screen=300;
                                            subScreen=1;
                                            hudVisible=0;
                                            if(levelTable[levelIndex][1]==1){
                                                infoStep=0;
                                            }
                                            if(levelTable[levelIndex][1]==2){
                                                infoStep=10;
                                            }
                                        }
                                }
                                break;
                        }
                        break;
                    case 3: // game over report and highscore
                        switch(this.infoStep){
                            case 1:
                                if(this.sprites[44]==null){
                                    this.loadImage(44,"/commander.png");
                                }
                                this.graphics.setColor(16722432);
                                this.graphics.fillRect(0,16,176,188);
                                this.graphics.setColor(11796480);
                                this.graphics.fillRect(0,16,176,27);
                                this.graphics.drawImage(this.sprites[44],147,17,20);
                                this.drawText(this.graphics,this.texts[80],4,13,0,0,16777215);
                                this.drawText(this.graphics,this.texts[81],4,27,0,0,16777215);
                                if(this.blinkPhase==1){
                                    this.drawText(this.graphics,this.texts[84],88,70,3,0,16777215);
                                }
                                this.drawText(this.graphics,this.texts[82]+" "+(levelIndex+1),88,105,3,0,16762368);
                                this.drawText(this.graphics,this.texts[59],88,120,3,0,16762368);
                                if(this.seconds<10){
                                    this.drawText(this.graphics,"[ "+this.minutes+":0"+this.seconds+" ]",88,135,3,0,16777215);
                                }else{
                                    this.drawText(this.graphics,"[ "+this.minutes+":"+this.seconds+" ]",88,135,3,0,16777215);
                                }
                                this.drawText(this.graphics,this.texts[83],88,150,3,0,16762368);
                                this.drawText(this.graphics,""+this.score,88,165,3,0,16777215);
                                break;
                            case 2: // highscore init
                                this.sprites[44]=null;
                                this.loadScores();
                                // A score must beat the sixth local entry to be entered; otherwise
                                // the game ends without name entry.
                                if(this.scoreValues[5]<score){
                                    this.scoreSent=0;
                                    this.infoStep=3;
                                }else{
                                    this.infoStep=9;
                                }
                                break;
                             case 3: // name entry
                                // Name entry copies the seven characters out, edits the one under
                                // the cursor and rebuilds the string.
                                nameChars[0]=this.playerName.charAt(0);
                                nameChars[1]=this.playerName.charAt(1);
                                nameChars[2]=this.playerName.charAt(2);
                                nameChars[3]=this.playerName.charAt(3);
                                nameChars[4]=this.playerName.charAt(4);
                                nameChars[5]=this.playerName.charAt(5);
                                nameChars[6]=this.playerName.charAt(6);
                                int letter=this.nameChars[this.nameCursor];
                                // Input is read every fourth frame; left and right move the cursor
                                // within 0-6.
                                if(this.delayTimer>0){
                                    this.delayTimer--;
                                }else{
                                    if(this.gameAction==LEFT){
                                        this.delayTimer=3;
                                        if(this.nameCursor!=0){
                                            this.nameCursor=this.nameCursor-1;
                                        }
                                    }
                                    if(this.gameAction==RIGHT){
                                        this.delayTimer=3;
                                        if(this.nameCursor!=6){
                                            this.nameCursor=this.nameCursor+1;
                                        }
                                    }
                                    // Down steps through 0-9 then A-Z and wraps to 0; the jump
                                    // from 57 ('9') to 64 makes the increment land on 'A'.
                                    // Example: '9' becomes 'A', 'Z' becomes '0'.
                                    if(this.gameAction==DOWN){
                                        this.delayTimer=3;
                                        if(letter==57){
                                            letter=64;
                                        }
                                        if(letter<90){
                                            letter++;
                                        }else{
                                            letter=48;
                                        }
                                        nameChars[this.nameCursor]=(char)letter;
                                    }
                                    // Up runs the same cycle backward: 'A' goes to '9' through 58,
                                    // '0' goes to 'Z'.
                                    if(this.gameAction==UP){
                                        this.delayTimer=3;
                                        if(letter==65){
                                            letter=58;
                                        }
                                        if(letter>48){
                                            letter--;
                                        }else{
                                            letter=90;
                                        }
                                        nameChars[this.nameCursor]=(char)letter;
                                    }
                                }
                                this.playerName="";
                                this.playerName=""+nameChars[0]+nameChars[1]+nameChars[2]+nameChars[3]+nameChars[4]+nameChars[5]+nameChars[6];
                                this.graphics.setColor(16722432);
                                this.graphics.fillRect(0,16,176,188);
                                this.graphics.setColor(11796480);
                                this.graphics.fillRect(0,54,176,20);
                                this.drawText(this.graphics,this.texts[85],88,56,3,0,16777215);
                                this.drawText(this.graphics,"< "+score+" >",88,71,3,0,16777215);
                                this.drawText(this.graphics,this.texts[86],88,96,3,0,16777215);
                                if(this.blinkPhase==1){
                                    this.graphics.setColor(155,155,155);
                                }else{
                                    this.graphics.setColor(0,0,0);
                                }
                                this.graphics.fillRect(56+this.nameCursor*10,130,10,12);
                                this.drawText(this.graphics,""+this.playerName.charAt(0),60,126,3,0,16777215);
                                this.drawText(this.graphics,""+this.playerName.charAt(1),70,126,3,0,16777215);
                                this.drawText(this.graphics,""+this.playerName.charAt(2),80,126,3,0,16777215);
                                this.drawText(this.graphics,""+this.playerName.charAt(3),90,126,3,0,16777215);
                                this.drawText(this.graphics,""+this.playerName.charAt(4),100,126,3,0,16777215);
                                this.drawText(this.graphics,""+this.playerName.charAt(5),110,126,3,0,16777215);
                                this.drawText(this.graphics,""+this.playerName.charAt(6),120,126,3,0,16777215);
                                break;
                            case 4: // store the score, then submit it
                                if(this.scoreSent==0){
                                    // scoreSent 0 means this score is not yet in the local table;
                                    // after a failed submit it is -1, so a retry does not enter it
                                    // twice.
                                    this.insertScore(this.score);
                                }
                                this.graphics.setColor(0,0,0);
                                this.graphics.fillRect(0,0,176,220);
                                this.graphics.setColor(0,0,155);
                                this.graphics.fillRect(0,16,176,188);
                                this.drawText(this.graphics,this.texts[164],88,55,3,0,16777215);
                                this.drawText(this.graphics,this.texts[165],88,65,3,0,16777215);
                                // Shows the sending message for one frame before the thread
                                // starts.
                                this.infoStep=5;
                                break;
                            case 5: // score submit, in a thread of its own so that paint does not wait for the network
                                this.infoStep=11; // waits for the answer
                                // The network call runs off the paint thread; its result moves the
                                // report to step 8 (server reply shown) or 6 (failure). Until then
                                // step 11 matches no case and paint draws nothing new for it.
                                new Thread(){
                                    public void run(){
                                        if(GameCanvas.this.submitScore()==0){
                                            GameCanvas.this.score=0;
                                            GameCanvas.this.infoStep=8;
                                        }else{
                                            GameCanvas.this.infoStep=6;
                                            GameCanvas.this.scoreSent=-1;
                                        }
                                    }
                                }.start();
                                break;
                            // -7 here moves to step 7, which returns to name entry for another
                            // try.
                            case 6: // score submit failed
                                this.graphics.setColor(0,0,0);
                                this.graphics.fillRect(0,0,176,220);
                                this.graphics.setColor(0,0,155);
                                this.graphics.fillRect(0,16,176,188);
                                this.textOffset=168;
                                this.drawText(this.graphics,this.texts[this.textOffset],88,35,3,0,16777215);
                                this.drawText(this.graphics,this.texts[this.textOffset+1],88,45,3,0,16777215);
                                this.drawText(this.graphics,this.texts[this.textOffset+2],88,65,3,0,16777215);
                                this.drawText(this.graphics,this.texts[this.textOffset+3],88,75,3,0,16777215);
                                this.drawText(this.graphics,this.texts[this.textOffset+4],88,85,3,0,16777215);
                                break;
                            case 7:
                                this.infoStep=3;
                                break;
                            // -7 here moves to step 9 and back to the title.
                            case 8: // online rank
                                this.graphics.setColor(0,0,0);
                                this.graphics.fillRect(0,0,176,220);
                                this.graphics.setColor(0,0,155);
                                this.graphics.fillRect(0,16,176,188);
                                this.drawText(this.graphics,this.texts[166],88,35,3,0,16777215);
                                this.drawText(this.graphics,this.texts[167],88,45,3,0,16777215);
                                this.drawText(this.graphics,"< "+this.onlineScore+" >",88,55,3,0,16777215);
                                this.drawText(this.graphics,this.texts[173],88,75,3,0,16777215);
                                this.drawText(this.graphics,this.texts[174],88,85,3,0,16777215);
                                break;
                            case 9: // finished without new highscore
                                // Back to the title through state 72; the save keeps the level
                                // reached with five lives and no score, so Continue restarts that
                                // level.
                                this.screen=0;
                                this.state=72;
                                this.fadeValue =116;
                                this.keyCode=0;
                                this.gameAction =0;
                                this.fadeLevel=255;
                                this.lives=5;
                                this.score=0;
                                this.saveGame();
                                this.hasSave=1;
                                break;
                            case 10: // finished with local highscore only
                                if(this.scoreSent==0){ // a failed submit has stored it already
                                    this.insertScore(this.score);
                                }
                                this.screen=0;
                                this.state=72;
                                this.fadeValue =116;
                                this.keyCode=0;
                                this.gameAction =0;
                                this.fadeLevel=255;
                                this.lives=5;
                                this.score=0;
                                this.saveGame();
                                this.hasSave=1;
                                break;
                        }
                        break;
                }
                break;
            case 320: // highscore
                // Title drawn eight times in black around a white copy for a thick outline; then
                // six rows of place, name and right-aligned score.
                this.graphics.setColor(11010048);
                this.graphics.fillRect(0,0,176,220);
                this.graphics.setColor(16763904);
                this.graphics.fillRect(0,16,176,19);
                this.drawText(this.graphics,texts[87],87,13,3,0,0);
                this.drawText(this.graphics,texts[87],89,13,3,0,0);
                this.drawText(this.graphics,texts[87],88,13,3,0,0);
                this.drawText(this.graphics,texts[87],87,14,3,0,0);
                this.drawText(this.graphics,texts[87],89,14,3,0,0);
                this.drawText(this.graphics,texts[87],87,15,3,0,0);
                this.drawText(this.graphics,texts[87],89,15,3,0,0);
                this.drawText(this.graphics,texts[87],88,15,3,0,0);
                this.drawText(this.graphics,texts[87],88,14,3,0,16777215);
                for(int i=0;i<6;i++){
                    this.drawText(this.graphics," "+(i+1),0,35+(i*16)+16,0,0,16763904); // place
                    this.drawText(this.graphics,""+this.scoreNames[i],15,35+(i*16)+16,0,0,16777215); // name
                    this.drawText(this.graphics,""+this.scoreValues[i],171,35+(i*16)+16,1,0,16763904); // score
                }
                break;
            case 400: // scrolling text screen
                // Eleven lines from text 102+textOffset; scrolling down stops once the last line
                // shown is text 172, i.e. at offset 60, and the marker shows only while more text
                // lies below.
                this.hudVisible=1;
                this.hudOffset=83;
                this.graphics.setClip(0,0,176,220);
                this.graphics.setColor(11010048);
                this.graphics.fillRect(0,0,176,220);
                this.graphics.setColor(16763904);
                this.graphics.fillRect(0,16,176,16);
                this.drawText(this.graphics,this.texts[14],174,202,1,0,16777215);
                this.drawText(this.graphics,this.texts[101],88,14,3,0,11010048);
                for(int i=0;i<11;i++){
                    this.drawText(this.graphics,this.texts[102+this.textOffset +i],88,35+i*15,3,0,16777215);
                }
                if(102+this.textOffset +10 < 172){
                    this.hudVisible=1;
                }else{
                    this.hudVisible=0;
                }
                if(this.gameAction == DOWN && 102+this.textOffset +10 < 172){
                    this.textOffset++;
                }else if(this.gameAction == UP && this.textOffset>0){
                    this.textOffset--;
                }
                // -7 returns to the menu; when opened from play the screen is cleared and the HUD
                // flagged for redraw.
                if(this.keyCode==-7){
                    this.gameAction=0;
                    this.hudVisible=0;
                    this.state=10;
                    this.screen=10;
                    if(this.menuOpen==1){
                        this.graphics.setColor(0,0,0);
                        this.graphics.fillRect(0,0,176,220);
                        this.redrawFlag=1;
                        this.hudOffset=0;
                    }
                }
                break;
        }
        // Drawn after the switch because no case handles 310 and 311; state 310 in update moves
        // from one to the other.
        if(this.screen == 310){
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 176, 220);
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 176, 220);
                    this.drawText(this.graphics, "Product Information", 88, 30, 3, 0, 16777215);
                    this.drawText(this.graphics, "NeutroNick (v1.0)", 88, 50, 3, 0, 16763904);
                    this.drawText(this.graphics, "The Robot Empire", 88, 65, 3, 0, 16763904);
                    this.drawText(this.graphics, "www.game.example", 88, 80, 3, 0, 11184810);
                    this.drawText(this.graphics, "(c) 2004 Example Studio", 88, 100, 3, 0, 16777215);
                    this.drawText(this.graphics, "All rights reserved", 88, 115, 3, 0, 16777215);
                    this.drawText(this.graphics, "Customer Support", 88, 135, 3, 0, 16777215);
                    this.drawText(this.graphics, "support@studio.example", 88, 150, 3, 0, 11184810);
                    this.drawText(this.graphics, "www.studio.example", 88, 170, 3, 0, 16777215);
                }

                // credits page
        if(this.screen == 311){
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 176, 220);
                    this.drawText(this.graphics, "Production Team", 88, 30, 3, 0, 16777215);
                    this.drawText(this.graphics, "Product Manager", 88, 50, 3, 0, 16777215);
                    this.drawText(this.graphics, "Max Mustermann", 88, 65, 3, 0, 11184810);
                    this.drawText(this.graphics, "Graphic Design", 88, 85, 3, 0, 16777215);
                    this.drawText(this.graphics, "Erika Beispiel", 88, 100, 3, 0, 11184810);
                    this.drawText(this.graphics, "Sounds & Map Design", 88, 120, 3, 0, 16777215);
                    this.drawText(this.graphics, "J. Doe & R. Roe", 88, 135, 3, 0, 11184810);
                    this.drawText(this.graphics, "Testing Crew", 88, 155, 3, 0, 16777215);
                    this.drawText(this.graphics, "Tom, Ben, Paul", 88, 170, 3, 0, 11184810);
                }

                // Bars grow 4 pixels per paint; from 0 to 116 takes 29 frames, about 1.3 seconds.
                if(this.subState == 1){ // close the black bars
                    if(this.fadeValue <116){  this.fadeValue+= 4; this.fading = 1; }
                    else this.fading = 0;
                    
                    this.graphics.setColor(0, 0, 0);
                    this.graphics.fillRect(0, 0, 176, this.fadeValue);
                    this.graphics.fillRect(0, 220-this.fadeValue, 176, 220);
                }
                // Opening mirrors closing.
                if(this.subState == 2){ // open the black bars
                    if(this.fadeValue > 0){this.fadeValue-= 4; this.fading = 1;}
                    else this.fading = 0;
                    
                    this.graphics.setColor(0, 0, 0);
                    this.graphics.fillRect(0, 0, 176, this.fadeValue);
                    this.graphics.fillRect(0, 220-this.fadeValue, 176, 220);
                }

                // Blinking down-arrow marker at bottom right, moved left by hudOffset (83 puts it
                // at the centre); shown outside the in-game menu and on the scrolling text screen.
                if(this.hudVisible == 1 && this.menuOpen==0 || this.hudVisible==1 && this.screen ==400){
                    int hudYBottom;
                    if (this.screen==20){
                    hudYBottom=220;
                       } else {
                    hudYBottom=220;
                      }

                    if (this.blinkPhase==0){
                    this.graphics.setColor(10066329);
                       }else { this.graphics.setColor(16777215); }
                    this.graphics.drawLine(167-this.hudOffset, hudYBottom-8, 173-this.hudOffset, hudYBottom-8);
                    this.graphics.drawLine(168-this.hudOffset, hudYBottom-7, 172-this.hudOffset, hudYBottom-7);
                    this.graphics.drawLine(169-this.hudOffset, hudYBottom-6, 171-this.hudOffset, hudYBottom-6);
                    this.graphics.drawLine(170-this.hudOffset, hudYBottom-5, 170-this.hudOffset, hudYBottom-5);
                }
                
                // Covers the marker's corner while the in-game menu or a dialog is open.
                if(this.menuOpen==1 && this.screen !=400 || this.dialogOpen > 0){ // hide the arrow marker
                    this.graphics.setColor(0x000000);
                    this.graphics.fillRect(167,210,9,10);
                }
                // Loading line shown over the closed bars while the level builds.
                if(this.screen==19){
                    this.drawText(this.graphics,this.texts[9],88,202,3,0,16777215);
                } 
                // Soft-key labels once the bars stop: text 28 holds both, characters 5-8 for the
                // right key and 0-3 for the left key, the latter only on briefings before the last
                // level.
                if(this.screen==300 && this.fading==0){
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0,204,176,16);
                    this.drawText(this.graphics,this.texts[28].substring(5,9),142,202,0,0,13750737);
                    if(this.subScreen==1 && this.levelIndex<7){
                        this.drawText(this.graphics,this.texts[28].substring(0,4),2,202,0,0,13750737);
                    }
                } 
                // During name entry the left label is text 5.
                if(this.screen==300 && this.subScreen==3 && this.infoStep==3){
                    this.drawText(this.graphics,this.texts[5],2,202,0,0,13750737);
                }
                // Cleared so helpers called from update find no Graphics.
                this.graphics = null;
    }
    
    /**
     * Allocates the object and image tables and marks every object slot free; the back buffer is
     * created only once and kept across levels.
     */
    public void initBuffers() {
        this.objects=new int[70][11];
        this.sprites=new Image[47];
        this.loopIndex=0;
        while(this.loopIndex<70){
            this.objects[this.loopIndex][0]=-1; // slot is free
            this.loopIndex++;
        }
        if(this.backGraphics==null){
            // 184x200 is 23 by 25 tiles, one more than the 176x188 view needs in each direction
            // when shifted by up to 7 pixels.
            this.backBuffer=Image.createImage(184,200);
            this.backGraphics=this.backBuffer.getGraphics();
        }
    }

    /**
     * Loads the fixed art into its slots: player frames 2-9, 19, 20, 22, 28, 30 and 31, lift 10,
     * muzzle flashes 11 and 23, explosion frames 12-14 and 15-17, crate 18, pickups in blinking
     * pairs, buttons 25/26 and beam 27. Slot numbers are the type values objects store, so they
     * must stay as they are.
     */
    public void loadSprites() {
        this.loadImage(2,"/p0.png");
        this.loadImage(3,"/p1.png");
        this.loadImage(4,"/p2.png");
        this.loadImage(5,"/p3.png");
        this.loadImage(6,"/p4.png");
        this.loadImage(7,"/p5.png");
        this.loadImage(8,"/p6.png");
        this.loadImage(9,"/p7.png");
        this.loadImage(10,"/lift.png");
        this.loadImage(11,"/fire1.png");
        this.loadImage(12,"/expk1.png");
        this.loadImage(13,"/expk2.png");
        this.loadImage(14,"/expk3.png");
        this.loadImage(15,"/expg1.png");
        this.loadImage(16,"/expg2.png");
        this.loadImage(17,"/expg3.png");
        this.loadImage(18,"/cargo.png");
        this.loadImage(19,"/p8.png");
        this.loadImage(20,"/p9.png");
        this.loadImage(21,"/medi1.png");
        this.loadImage(22,"/p10.png");
        this.loadImage(23,"/fire2.png");
        this.loadImage(25,"/switch1.png");
        this.loadImage(26,"/switch2.png");
        this.loadImage(27,"/beam.png");
        this.loadImage(28,"/p12.png");
        this.loadImage(29,"/medi2.png");
        this.loadImage(30,"/p13.png");
        this.loadImage(31,"/p14.png");
        this.loadImage(42,"/green1.png");
        this.loadImage(43,"/green2.png");
        this.loadImage(45,"/blue1.png");
        this.loadImage(46,"/blue2.png");
    }

    /**
     * Allocates the table arrays, seeds an empty store with six default entries so records 1-6
     * exist, then reads them into the arrays; playerName ends as seven dots ready for name entry.
     */
    public void loadScores(){
        try{
            this.scoreNames=new String[6];
            this.scoreValues=new int[6];
            this.nameChars=new char[7];
            this.scoreStore=RecordStore.openRecordStore("Scores", true);
            // A new record store numbers records from 1, so these six appends become records 1 to
            // 6 in descending order, the layout readScores and insertScore rely on.
            if (this.scoreStore.getNumRecords()==0){
                this.playerName="NeutroNick";
                this.saveScore(5000);
                this.playerName="Zappo";
                this.saveScore(4000);
                this.playerName="Quantor";
                this.saveScore(3000);
                this.playerName="Erika";
                this.saveScore(2000);
                this.playerName="Flauschi";
                this.saveScore(1000);
                this.playerName="Blinky";
                this.saveScore(500);
                this.playerName="       ";
                this.readScores();
            }else{
                this.readScores();
            }
        }catch (Exception err){}
        this.playerName=".......";
        try{
            this.scoreStore.closeRecordStore();
        }catch (Exception err){
        }
    }
    
    /**
     * Appends one record: the name as modified UTF-8 followed by the score as a 4-byte int.
     */
    public void saveScore(int score){
        try{
            ByteArrayOutputStream  baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF (this.playerName);   
            dos.writeInt (score);
            dos.close();
            byte[] rec = baos.toByteArray();
            this.scoreStore.addRecord (rec, 0, rec.length);
            baos.close();
        }catch (Exception err){}
    }
    
    /**
     * Puts the score into the sorted table and rewrites records 1-6. Example: 5000, 4000, 3000,
     * 2000, 1000, 500 and a score of 2500 insert at row 3, 2000 and 1000 move down and 500 drops
     * out; setting score to 0 afterwards stops later rows from matching, and a tie goes below the
     * equal entry.
     */
    public void insertScore(int score){
        for(int i=0; i<6; i++){
            if (score > this.scoreValues[i]){
                for(int p=5; p>i; p--){
                    this.scoreValues[p]=this.scoreValues[p-1];
                    this.scoreNames[p]=this.scoreNames[p-1];
                }
                this.scoreValues[i]=score;
                this.scoreNames[i]=this.playerName;
                score=0;
            }
        }
        try{
            this.scoreStore=RecordStore.openRecordStore("Scores", true);
        }catch (Exception err){}
        // Each row is written back over its fixed record ID.
        for (int i=1; i<7; i++){
            try{
                ByteArrayOutputStream  baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF (this.scoreNames[i-1]);   
                dos.writeInt (this.scoreValues[i-1]);
                dos.close();
                byte[] rec = baos.toByteArray();
                this.scoreStore.setRecord(i, rec, 0, rec.length);
                baos.close();
            }catch (Exception err){}
        }
        try{
            this.scoreStore.closeRecordStore();
        }catch (Exception err){}
        System.gc();
    }
    
    /**
     * Reads records 1-6 into the arrays; a row that fails to read keeps its previous contents.
     */
    public void readScores(){
        try{
            this.scoreStore=RecordStore.openRecordStore("Scores", true);
        }catch (Exception err){}
        for (int i=1; i<7; i++){
            try {
                byte[] rec = this.scoreStore.getRecord(i);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec));
                this.scoreNames[i-1]=dis.readUTF();
                this.scoreValues[i-1]=dis.readInt();
                dis.close();
            }catch (Exception err){}
            }
        try{
            this.scoreStore.closeRecordStore();
        }catch (Exception err){}
        System.gc();
    }
    
    /**
     * Takes the lowest free slot, fills all eleven fields and returns its index, or -1 when all 70
     * are in use; the object starts hidden (status 0) until activate is called, and objectCount is
     * recounted afterwards.
     */
    public int addObject(int imageIndex, int x, int y, int anchor, int flipDirection, int obParam0, int behaviour, int obParam1, int obParam2, int obParam3) {
        int i;
        int objectIndex=-1;
        this.objectCount=0;
        i=0;
        while(i<70){
            if(this.objects[i][0]==-1){ // pos 0 - Object is free
                this.objects[i][0]=0; //pos 0 - status (0 not drawn, -1 free, 1 drawn)
                this.objects[i][1]=imageIndex; //1 image index
                this.objects[i][2]=x; //2 x
                this.objects[i][3]=y; //3 y
                this.objects[i][4]=anchor; //4 anchor flags
                this.objects[i][5]=flipDirection; //5 flip direction
                this.objects[i][6]=obParam0; //6 extra value
                this.objects[i][7]=behaviour; //7 object behaviour
                this.objects[i][8]=obParam1; //8 extra value 1
                this.objects[i][9]=obParam2; //9 extra value 2
                this.objects[i][10]=obParam3; //10 extra value 3
                objectIndex=i;
                // Leaves the search after the first free slot.
                i=70;
            }
            this.objectCount++;
            i++;
        }
        this.objectCount=0;
        i=0;
        while(i<70){
            if(this.objects[i][0]!=-1){
                this.objectCount++;
            }
            i++;
        }
        return objectIndex;
    }

    /**
     * Runs every door's state machine once per paint. A door in states 2-5 ends the loop after
     * itself by setting loopIndex to 20, so only one door animates per frame and drawDoorFrame can
     * read loopIndex as that door.
     */
    public void updateDoors(){
        int k;
        loopIndex=0;
        while(loopIndex < 20){
            switch(this.doors[loopIndex][0]){
                // Locked door: up inside its box (24 pixels wide, head between its top and 32
                // below) opens a dialog: the exit warns while repairs or upgrades remain, other
                // doors ask for a medal.
                case 10:
                    if(this.gameAction ==UP && this.currentLift==-1 && this.dialogOpen==0 && this.knockbackTimer==0 && this.playerX/1000 > this.doors[loopIndex][1] && this.playerX/1000 < this.doors[loopIndex][1] + 24 && this.playerY/1000 -10> this.doors[loopIndex][2] && this.playerY/1000 -10< this.doors[loopIndex][2] + 32){
                        if(this.doors[loopIndex][3]==-99 && this.repairsLeft>0 || this.doors[loopIndex][3]==-99 && this.upgradesLeft>0){
                            if(this.sfxOn=="YES"){
                                this.playMidi(2,1);
                            }
                            this.dialogOpen=1;
                            this.dialogType=6;
                        }else{
                            if(this.sfxOn=="YES"){
                                this.playMidi(2,1);
                            }
                            this.dialogOpen=1;
                            this.dialogType=1;
                            this.selectedDoor=loopIndex;
                        }
                    }
                    break;
                // Open door: up inside the box starts the walk-in; otherwise open exit doors blink
                // between images 25 and 26.
                case 1:
                    if(this.gameAction==UP && this.currentLift==-1 && this.knockbackTimer==0){
                        if(this.playerX/1000 > this.doors[loopIndex][1] && this.playerX/1000 < this.doors[loopIndex][1] +24 && this.playerY/1000 -10> this.doors[loopIndex][2] && this.playerY/1000 -10< this.doors[loopIndex][2] + 32){
                            this.doors[loopIndex][0]=2;
                            loopIndex=20;
                        }
                    }else{
                        if(this.doors[loopIndex][3]==-99){
                            if(blinkPhase==1){
                                this.objects[this.doors[loopIndex][4]][1]=26;
                            }else{
                                this.objects[this.doors[loopIndex][4]][1]=25;
                            }
                        }
                    }
                    break;
                // Walk-in: the player slides half a pixel per frame toward x+10..x+11 while the
                // panel rises 2 pixels a frame, 16 frames to reach 32.
                case 2:
                    this.doorAnimating=1;
                    this.setType(this.playerIndex,9);
                    if(this.playerX/1000 != this.doors[loopIndex][1]+11){
                        if(this.playerX/1000 < this.doors[loopIndex][1]+10){
                            this.playerX=this.playerX+500;
                        }
                        if(this.playerX/1000 > this.doors[loopIndex][1]+11){
                            this.playerX=this.playerX-500;
                        }
                    }
                    this.drawDoorFrame(doorLift);
                    if(this.doorLift < 32){
                        this.doorLift=this.doorLift+2;
                    }else{
                        this.doors[loopIndex][0]=3;
                        this.doorLift=0;
                    }
                    loopIndex=20;
                    break;
                // Player in the doorway: the player object is hidden, one frame of sprite 9 is
                // drawn clipped to half its width, the mirrored half when flipped, and a grey fill
                // over it brightens by 25 each frame.
                case 3:
                    this.setType(this.playerIndex,9);
                    this.deactivate(this.playerIndex);
                    this.drawDoorFrame(32);
                    this.graphics.setClip(this.doors[loopIndex][1]-this.cameraX/1000,this.doors[loopIndex][2]-this.cameraY/1000+4+16,this.getObjectWidth(this.playerIndex)>>1,this.getObjectHeight(this.playerIndex));
                    if((this.getFlip(this.playerIndex)&10) == 10){
                        this.graphics.drawImage(this.sprites[9],this.doors[loopIndex][1]-this.cameraX/1000-(this.getObjectWidth(this.playerIndex)>>1),this.doors[loopIndex][2]-this.cameraY/1000+4+16,0);
                    }else{
                        this.graphics.drawImage(this.sprites[9],this.doors[loopIndex][1]-this.cameraX/1000,this.doors[loopIndex][2]-this.cameraY/1000+4+16,0);
                    }
                    this.graphics.setClip(0,16,176,188);
                    this.graphics.setColor(doorLift,doorLift,doorLift);
                    this.graphics.fillRect(this.doors[loopIndex][1]-this.cameraX/1000,this.doors[loopIndex][2]-this.cameraY/1000+4+16,18,29);
                    if(this.doorLift < 250){
                        this.doorLift=this.doorLift+25;
                    }else{
                        this.doorLift=32;
                        this.doors[loopIndex][0]=4;
                    }
                    loopIndex=20;
                    break;
                // The panel comes down 2 pixels a frame, then the bars start closing.
                case 4:
                    this.setType(this.playerIndex,9);
                    this.drawDoorFrame(doorLift);
                    if(this.doorLift > 0){
                        this.doorLift=this.doorLift-2;
                    }else{
                        this.doors[loopIndex][0]=5;
                        this.doorLift=0;
                        this.subState=1;
                        this.fadeValue=0;
                    }
                    loopIndex=20;
                    break;
                // With the screen black: an exit door ends the level with the time bonus and opens
                // the mission report; any other door moves the player to the first other door with
                // the same key and reopens both.
                case 5:
                    if(this.fadeValue==116){
                        this.doorAnimating=0;
                        if(this.doors[loopIndex][3]==-99){
                            if(this.musicOn=="YES"){
                                this.playMidi(4,0);
                            }
                            // Slots are marked free directly, without clearing their fields.
                            loopIndex=0;
                            while(loopIndex<70){
                                this.objects[loopIndex][0]=-1;
                                loopIndex++;
                            }
                            this.resetLevel();
                            this.state=300;
                            this.screen=300;
                            this.typeStage=0;
                            this.hudVisible=0;
                            this.subScreen=2;
                            this.infoStep=1;
                            this.subState=2;
                            this.nowTime=System.currentTimeMillis();
                            this.seconds=(nowTime-levelStartTime)/1000;
                            this.minutes=seconds/60;
                            long levelBonus = 7500L * (1 + this.levelIndex) - this.seconds * 10; // Calculate level bonus
                            if(levelBonus < 0L) {
                            levelBonus = 0L; // Ensure bonus is not negative
                               }
                              this.score += (int)(levelBonus); // Update total score
                            this.seconds-=this.minutes*60;
                        }else{
                            for(k=0;k<20;k++){
                                if(k!=loopIndex && this.doors[k][3]==this.doors[loopIndex][3]){
                                    // The player lands 9 pixels in and 24 below the partner door's
                                    // top; e.g. a door at x 203, y 56 gives x 212, feet at y 80.
                                    this.playerX=(this.doors[k][1]+9)*1000;
                                    this.playerY=(this.doors[k][2]+24)*1000;
                                    this.centerCamera();
                                    this.subState=2;
                                    this.doors[loopIndex][0]=1;
                                    this.doors[k][0]=1;
                                    this.objects[this.doors[k][4]][1]=25;
                                    k=20;
                                    facing=-1;
                                    this.activate(this.playerIndex);
                                    this.redrawTiles(0);
                                    this.redrawFlag=1;
                                }
                            }
                        }
                    }
                    loopIndex=20;
                    break;
            }
            loopIndex++;
        }
    }

    /**
     * Draws the opening of door loopIndex: black behind, the panel sprite 24 raised by offset
     * pixels, clipped to the 18x32 opening with 16 added for the top bar, then restores the
     * play-area clip.
     */
    public void drawDoorFrame(int offset){
        this.graphics.setClip(this.doors[loopIndex][1]-this.cameraX/1000,this.doors[loopIndex][2]-this.cameraY/1000+4+16,18,32);
        this.graphics.setColor(0);
        this.graphics.fillRect(this.doors[loopIndex][1]-this.cameraX/1000,this.doors[loopIndex][2]-this.cameraY/1000+4+16,18,30);
        this.graphics.drawImage(this.sprites[24],this.doors[loopIndex][1]-this.cameraX/1000,this.doors[loopIndex][2]-this.cameraY/1000-offset+4+16,20);
        this.graphics.setClip(0,16,176,188);
    }
    
    /**
     * Finds the elevator under the player and moves elevators; lifts holds their object slots in
     * build order and the loop stops at the first empty entry.
     */
    public void updateLifts(){
        this.currentLift=-1;
        for (int i=0;i<10;i++){
            if(this.lifts[i]!=0){
                loopIndex=this.lifts[i];
                // The player is on a lift when the feet are from 10 left of its x to 50 right of
                // it and between 15 above and 5 below its top; landing on it ends a fall and puts
                // the feet on the top.
                if(this.playerPixelX>this.getX(loopIndex)-10 && this.playerPixelX < this.getX(loopIndex)+50 && this.playerPixelY>this.getY(loopIndex)-15 && this.playerPixelY < this.getY(loopIndex)+5){
                    this.currentLift=loopIndex;
                    if(this.falling != 0){
                        this.playerY=this.getY(loopIndex)*1000;
                        this.falling=0;
                    }
                }
                int probeY=0;
                switch(this.objects[loopIndex][9]){ // pos 9 - movement state of this elevator
                    case 3: // move to the target height
                        // Called by a button: 4 pixels a frame toward the stored height; reaching
                        // it clears the target, the movement state and the blinking button.
                        if(this.objects[loopIndex][3]>this.objects[loopIndex][10]){
                            this.objects[loopIndex][3]=this.objects[loopIndex][3]-4;
                            this.liftMoving = 1;
                        }
                        if(this.objects[loopIndex][3]<this.objects[loopIndex][10]){
                            this.objects[loopIndex][3]=this.objects[loopIndex][3]+4;
                            this.liftMoving = 0;
                        }
                        if(this.objects[loopIndex][3]==this.objects[loopIndex][10]){
                            this.liftMoving = 0;
                            this.objects[loopIndex][10]=0;
                            this.objects[loopIndex][9]=0;
                            this.activeSwitch=-1;
                        }
                        break;
                    case 1: // move up
                        // Rider run: field 10 counts the first 10 frames, during which the lift
                        // looks 10 pixels ahead, then it looks at a point near the lift itself; a
                        // code 5 or 6 cell there stops it. Each frame the lift, player and muzzle
                        // sprite move 2 pixels and the camera follows.
                        if(this.objects[loopIndex][10]<10){
                            probeY=this.objects[loopIndex][3]-10;
                            this.objects[loopIndex][10]++;
                        }else{
                            probeY=this.objects[loopIndex][3]+7;
                        }
                        if(this.tileAt(this.objects[loopIndex][2],probeY)==6 || this.tileAt(this.objects[loopIndex][2],probeY)==5){ // stop tile
                            this.liftMoving = 0;
                            this.objects[loopIndex][10]=0;
                            this.objects[loopIndex][9]=0;
                        }else{
                            this.objects[loopIndex][3]=this.objects[loopIndex][3]-2;
                            this.liftMoving = 1;
                            this.movePlayer(2);
                            this.playerY=this.playerY-2000;
                            this.setPosition(this.beamIndex, this.getX(this.beamIndex), this.getY(this.beamIndex)-2);
                        }
                        break;
                    case 2: // move down
                        if(this.objects[loopIndex][10]<10){
                            probeY=this.objects[loopIndex][3]+10;
                            this.objects[loopIndex][10]++;
                        }else{
                            probeY=this.objects[loopIndex][3];
                        }
                        if(this.tileAt(this.objects[loopIndex][2],probeY)==6 || this.tileAt(this.objects[loopIndex][2],probeY)==5){ // stop tile
                            this.liftMoving = 0;
                            this.objects[loopIndex][10]=0;
                            this.objects[loopIndex][9]=0;
                        }else{
                            this.objects[loopIndex][3]=this.objects[loopIndex][3]+2;
                            this.liftMoving = 1;
                            this.movePlayer(8);
                            this.playerY=this.playerY+2000;
                            this.setPosition(this.beamIndex, this.getX(this.beamIndex), this.getY(this.beamIndex)+2);
                        }
                        break;
                }
            }else{
                // Entry 0 ends the list.
                i=10;
            }
        }
    }

    /**
     * Opens the station dialog for a station whose box holds the player (24 pixels wide, from 20
     * above to 40 below its top); if boxes overlap the last one found is selected. A locked
     * station needs a spare part, and using one subtracts the lock so it stays open.
     */
    public void checkStations(){
        loopIndex=0;
        while(loopIndex<10){
            if(this.stations[loopIndex][0]>0 && this.dialogOpen==0 && this.playerX/1000 > this.stations[loopIndex][1] && this.playerX/1000<this.stations[loopIndex][1]+24 && this.stations[loopIndex][2]-20<this.playerY/1000 && this.stations[loopIndex][2]+40>this.playerY/1000){
                this.setType(this.playerIndex,9);
                if(this.sfxOn=="YES"){
                    this.playMidi(2,1);
                }
                this.dialogOpen=1;
                if(this.stations[loopIndex][4]>100){
                    if(this.spareCount==0){
                        this.dialogType=4;
                        this.menuCursor=-1;
                    }else{
                        this.dialogType=3;
                        this.spareCount--;
                        this.stations[loopIndex][4]=this.stations[loopIndex][4]-100;
                    }
                }else{
                    this.dialogType=3;
                }
                this.selectedStation=loopIndex;
            }
            loopIndex++;
        }
    }

    /**
     * Updates objects of status 1 or -99 by category (behaviour / 100): crates, beams, buttons,
     * pickups, robots and mines, with their bullet hits and contact with the player; it runs
     * inside paint because beams and explosions draw as they update. animTick repeats 3 to 0 and
     * animTickB 2 to 0, pacing head turns and body frames.
     */
    public void updateObjects(){
        if(this.animTick>0){
            this.animTick--;
        }else{
            this.animTick=3;
        }
        if(this.animTickB>0){
            this.animTickB--;
        }else{
            this.animTickB=2;
        }
        int i,k;
        int nearCrate=0; // set by any crate the player stands at; enemies read the last frame's value
        for(i=0;i<this.objectCount;i++){
            if(this.objects[i][0] == 1 || this.objects[i][0] == -99){
                switch(this.objects[i][7]/100){
                    case 2: // crate hit by bullets
                        loopIndex=0;
                        while (loopIndex<10){
                            // Only player shots (colour 255) hurt crates; the test uses the shot's
                            // front end, 20 pixels ahead in its direction, since the streak is
                            // drawn 20 pixels long.
                            if(this.bullets[loopIndex][0]!=0 && this.bullets[loopIndex][3]==255 && this.getState(i)==1){
                                int renderStopX=0;
                                if (this.bullets[loopIndex][0]==1){renderStopX=20;}
                                if (this.bullets[loopIndex][0]==2){renderStopX=-20;}
                                // A crate is hit within 12 pixels either side of its x and from 25
                                // above to 10 below its y.
                                if(this.bullets[loopIndex][1]+renderStopX > this.objects[i][2]-12 && this.bullets[loopIndex][1]+renderStopX < this.objects[i][2]+12){
                                    if(this.bullets[loopIndex][2]> this.objects[i][3]-25 && this.bullets[loopIndex][2]<= this.objects[i][3]+10){
                                        this.drawEffects(1,this.bullets[loopIndex][1]+renderStopX, this.bullets[loopIndex][2]+16);
                                        if(this.sfxOn=="YES"){
                                            this.playMidi(7,1);
                                        }
                                        this.bullets[loopIndex][0]=0; //remove bullet
                                        this.objects[i][8]--; // remaining hits
                                        // When its hits run out the crate turns into the pickup
                                        // its content field names: 1 the energy-pack pickup
                                        // (behaviour 300), 2 the medal pickup (310), 3 the
                                        // spare-part pickup (320).
                                        if(this.objects[i][8]==0){ // destroyed - drop its content
                                            this.drawEffects(2,this.objects[i][2], this.objects[i][3]+16);
                                            this.setPosition(i,this.getX(i),this.getY(i));
                                            if(this.objects[i][9]==1){ // bomb
                                                this.setType(i,21);
                                                this.objects[i][7]=300;
                                                this.objects[i][5]=0;
                                            }
                                            if(this.objects[i][9]==2){ // health item
                                                this.setType(i,45);
                                                this.objects[i][7]=310;
                                                this.objects[i][5]=0;
                                            }
                                            if(this.objects[i][9]==3){ // key
                                                this.setType(i,42);
                                                this.objects[i][7]=320;
                                                this.objects[i][5]=0;
                                            }
                                        }
                                        loopIndex=10;
                                    }
                                }
                            }
                            loopIndex++;
                        }
                        // Only horizontal distance counts for hiding, 12 pixels either side.
                        if(this.objects[this.playerIndex][2] > this.objects[i][2]-12 && this.objects[this.playerIndex][2] < this.objects[i][2]+12){
                            nearCrate=1;
                        }
                        break;
                    case 5: // beams
                        // A beam is active in mode 1, or in mode 2 while its end object (the next
                        // slot) is in the on phase; touching it within 15 pixels pushes the player
                        // away from it, provided the beam reaches from above the player's head
                        // past the feet.
                        if(this.objects[i][2] + 3 > this.playerPixelX && this.objects[i][2] + 3 < this.playerPixelX+15 && this.objects[i][3] < this.playerPixelY-30 && this.objects[i][3]+this.objects[i][9]+10 >this.playerPixelY && this.knockbackTimer==0 && this.objects[i][10]>0 && (this.objects[i][10]==1 || (this.objects[i][10]==2 && this.objects[i+1][6]==1))){
                            this.knockback();
                            this.pushDirection=2;
                            this.drawEffects(1, this.playerPixelX+10, this.playerPixelY-5);
                        }
                        if(this.objects[i][2] + 3 > this.playerPixelX-15 && this.objects[i][2] + 3 < this.playerPixelX && this.objects[i][3] < this.playerPixelY-30 && this.objects[i][3]+this.objects[i][9]+10 > this.playerPixelY && this.knockbackTimer==0 && this.objects[i][10]>0 && (this.objects[i][10]==1 || (this.objects[i][10]==2 && this.objects[i+1][6]==1))){
                            this.knockback();
                            this.pushDirection=1;
                            this.drawEffects(1, this.playerPixelX-10, this.playerPixelY-5);
                        }
                        loopIndex=0;
                        while (loopIndex<10){
                            // Active beams stop any shot, enemy or player, whose front end enters
                            // them.
                            if(this.bullets[loopIndex][0]!=0 && this.objects[i][10]==1 || (this.bullets[loopIndex][0]!=0 && this.objects[i][10]==2 && this.objects[i+1][6]==1)){
                                int renderStopX=0;
                                if (this.bullets[loopIndex][0]==1){renderStopX=20;}
                                if (this.bullets[loopIndex][0]==2){renderStopX=-20;}
                                if(this.bullets[loopIndex][1]+renderStopX > this.objects[i][2]-6 && this.bullets[loopIndex][1]+renderStopX < this.objects[i][2]+16){
                                    if(this.bullets[loopIndex][2]> this.objects[i][3] && this.bullets[loopIndex][2]< this.objects[i][3]+this.objects[i][9]){
                                        this.drawEffects(1,this.bullets[loopIndex][1]+renderStopX, this.bullets[loopIndex][2]+16);
                                        this.bullets[loopIndex][0]=0; //remove bullet
                                        loopIndex=10;
                                    }
                                }
                            }
                            loopIndex++;
                        }
                        switch(this.objects[i][10]){
                            case 1: this.drawBeam(i); break;
                            // Timed beam, kept on the end object: first a start delay in field 9,
                            // then on for field 7 frames and off for field 8 frames; when the
                            // delay ends fields 9 and 10 take copies of the on and off lengths so
                            // each phase can be reloaded. Example with on 20, off 30, delay 10:
                            // dark 10 frames, then on about 20, off about 30, repeating.
                            case 2:
                                if (this.objects[i+1][9]>0 && this.objects[i+1][6]==-1){
                                    this.objects[i+1][9]--;
                                    if (this.objects[i+1][9]==0){
                                        this.objects[i+1][9]=this.objects[i+1][7];
                                        this.objects[i+1][10]=this.objects[i+1][8];
                                        this.objects[i+1][6]=1;
                                    }
                                }else if (this.objects[i+1][6]==0){
                                    if (this.objects[i+1][8]>0){
                                        this.objects[i+1][8]--;
                                    }else{
                                        this.objects[i+1][8]=this.objects[i+1][10];
                                        this.objects[i+1][6]=1;
                                    }
                                }else{
                                    if(this.objects[i+1][7]>0){
                                        this.objects[i+1][7]--;
                                        this.drawBeam(i);
                                    }else{
                                        this.objects[i+1][7] = this.objects[i+1][9];
                                        this.objects[i+1][6]=0;
                                        // Switching off sets the collision cell at the end object
                                        // back to 1; drawBeam writes 0 there while the beam shows.
                                        this.collisionData[((this.objects[i+1][3])/8)*this.mapWidth + (this.objects[i+1][2])/8]=1;
                                    }
                                }
                                break;
                        }
                        break;
                    case 4: // button
                        // Button: up within 10 pixels sends its elevator (field 9, linked by
                        // buildLevel) to its stored height, but only while it shows image 26, i.e.
                        // while the elevator is not already near it.
                        if(this.objects[i][2] > this.playerPixelX-10 && this.objects[i][2] < this.playerPixelX+10 && this.objects[i][3] > this.playerPixelY-30 && this.objects[i][3] < this.playerPixelY){
                            if(this.gameAction ==UP && this.knockbackTimer==0){
                                this.setType(this.playerIndex,9);
                                if(this.objects[i][1]==26){
                                    this.objects[this.objects[i][9]][9]=3; // activates the elevator movement
                                    this.objects[this.objects[i][9]][10]=this.objects[i][10]; // the height that the elevator will stop on
                                    this.activeSwitch=i;
                                    if(this.sfxOn=="YES"){
                                        this.playMidi(2,1);
                                    }
                                }
                            }
                        }
                        // Image 25 when the elevator with the same code is within 40 left to 80
                        // right and up to 32 above, 26 otherwise; the active button then blinks
                        // between the two until the elevator arrives.
                        for(k=0;k<this.objectCount;k++){
                            if(this.objects[k][7]==100 && this.objects[i][8] == this.objects[k][8]){ // searches elevator for this button
                                if (this.objects[i][2] > this.objects[k][2]-40 && this.objects[i][2] < this.objects[k][2]+80 && this.objects[i][3] > this.objects[k][3]-32 && this.objects[i][3] < this.objects[k][3]){
                                    this.setType(i,25);
                                 }else{
                                    this.setType(i,26);
                                 }
                            }
                        }
                        if(this.activeSwitch == i && this.blinkPhase==1){
                            this.setType(i,25);
                        }
                        if(this.activeSwitch == i && this.blinkPhase==0){
                            this.setType(i,26);
                        }
                        break;
                    case 3: // pickup
                        // Pickups blink by swapping to the paired image and back.
                        if(this.blinkPhase==1){
                            if(this.objects[i][1]==42){this.objects[i][1]=43;}
                            if(this.objects[i][1]==45){this.objects[i][1]=46;}
                            if(this.objects[i][1]==21){this.objects[i][1]=29;}
                        }else{
                            if(this.objects[i][1]==43){this.objects[i][1]=42;}
                            if(this.objects[i][1]==46){this.objects[i][1]=45;}
                            if(this.objects[i][1]==29){this.objects[i][1]=21;}
                        }
                        // Collected within 10 pixels sideways and from 30 above to 20 below the
                        // player's feet, which frees its slot.
                        if(this.playerPixelX > this.objects[i][2]-10 && this.playerPixelX < this.objects[i][2]+10 && this.objects[i][3] > this.playerPixelY-30 && this.objects[i][3] < this.playerPixelY+20){
                            if(this.objects[i][7]==300){ //bomb
                                if(this.sfxOn =="YES"){
                                    this.playMidi(2,1);
                                }
                                this.energyPackCount++;
                                this.messageTimer=40;
                                this.messageId=51;
                                this.resetObject(i);
                            }
                            if(this.objects[i][7]==310){ // health item
                                if(this.sfxOn =="YES"){
                                    this.playMidi(2,1);
                                }
                                this.medalCount++;
                                this.messageTimer=40;
                                this.messageId=52;
                                this.resetObject(i);
                            }
                            if(this.objects[i][7]==320){ // key
                                if(this.sfxOn =="YES"){
                                    this.playMidi(2,1);
                                }
                                this.spareCount++;
                                this.messageTimer=40;
                                this.messageId=53;
                                this.resetObject(i);
                            }
                        }
                        break;
                    case 6: // robot
                        // Robot: slot i is the head and i+1 the body. The head keeps movement
                        // direction (field 9: 0 stand, 1 left, 2 right), a decision timer (10) and
                        // its drop (8); the body keeps speed (7), alert direction (9), head-turn
                        // state (8: tens the target frame, units the current frame) and hit points
                        // (10).
                        if(this.getState(i)==1){
                             // When the timer runs out a new random plan is made: direction 0-2,
                             // speed 1-2, 0-79 frames until the next plan, and for a moving plan a
                             // head turn toward that side keeping the current frame; the unsigned
                             // shift makes nextInt non-negative before %.
                             if(this.objects[i][10]>0){
                                this.objects[i][10]--;
                            }else{
                                this.objects[i+1][9]=0;
                                this.objects[i][9]=(rng.nextInt()>>> 1)%3;
                                this.objects[i+1][7]=((rng.nextInt()>>> 1)%2)+1;
                                this.objects[i][10]=((rng.nextInt()>>> 5)%80);
                                k=this.objects[i+1][8]-this.objects[i+1][8]/10*10; // low digit: current direction
                                if(this.objects[i][9]==1){this.objects[i+1][8]=k+10;}
                                if(this.objects[i][9]==2){this.objects[i+1][8]=k+50;}
                             }
                            
                            if(this.objects[i+1][9]==0 && this.hiddenByCrate==0 && this.knockbackTimer==0){
                                // x - x/10 equals 1 only for x = 1 and 5 only for x = 5, so the
                                // robot notices the player only with its head settled facing that
                                // way. Sight is 100 pixels plus 32 per level, e.g. 164 on level
                                // index 2, and a sighting makes it charge at speed 2 for half that
                                // many frames.
                                if(this.objects[i+1][8]-this.objects[i+1][8]/10 == 1 && this.objects[playerIndex][2] > this.objects[i][2]-(detectRange+this.levelIndex*32) && this.objects[playerIndex][2] < this.objects[i][2]){
                                     this.objects[i][9]=1;
                                     this.objects[i+1][7]=2;
                                     this.objects[i][10] = (detectRange+this.levelIndex* 32)/2;
                                     this.objects[i+1][9]=1;
                                }
                                if(this.objects[i+1][8]-this.objects[i+1][8]/10 == 5 && this.objects[playerIndex][2] > this.objects[i][2] && this.objects[playerIndex][2] < this.objects[i][2]+(detectRange+this.levelIndex*32)){
                                     this.objects[i][9]=2;
                                     this.objects[i+1][7]=2;
                                     this.objects[i][10] = (detectRange+this.levelIndex*32)/2;
                                     this.objects[i+1][9]=2;
                                }
                            }
                            int touchOffset=0;
                            if(this.objects[i][7] == 610){touchOffset=1;}
                            // Touching the body box, offset 15 pixels from the player, pushes the
                            // player away from the robot unless hidden, shielded, falling or
                            // already knocked back.
                            if(this.objects[playerIndex][2]-15 > this.objects[i+touchOffset][2] && this.objects[playerIndex][2]-15 < this.objects[i+touchOffset][2]+15 && this.objects[playerIndex][3]-15 > this.objects[i+touchOffset][3] && this.objects[playerIndex][3]-15 < this.objects[i+touchOffset][3]+25 && this.hiddenByCrate==0 && this.knockbackTimer==0 && this.arcAngle==0 && this.falling==0){
                                knockback();
                                pushDirection=1;
                                drawEffects(1, this.objects[playerIndex][2]-10, this.objects[playerIndex][3]);
                            }
                            if(this.objects[playerIndex][2]+15 > this.objects[i+touchOffset][2]-15 && this.objects[playerIndex][2]+15 < this.objects[i+touchOffset][2] && this.objects[playerIndex][3]-15 > this.objects[i+touchOffset][3] && this.objects[playerIndex][3]-15 < this.objects[i+touchOffset][3]+25 && this.hiddenByCrate==0 && this.knockbackTimer==0 && this.arcAngle==0 && this.falling==0){
                                knockback();
                                pushDirection=2;
                                drawEffects(1, this.objects[playerIndex][2]+10, this.objects[playerIndex][3]);
                            }
                            // Shot chance per frame: a value 0-499 must exceed 480 minus 10 per
                            // level index, i.e. 19 in 500 on index 0 and 89 in 500 on index 7; the
                            // player must be more than 30 pixels away on the side the head faces,
                            // within 20 pixels vertically, with the robot alerted that way.
                            if((rng.nextInt() >>> 1)% 500 > 480-this.levelIndex*10 && this.objects[i+1][8]-this.objects[i+1][8]/10 == 1 && this.objects[playerIndex][2] < this.objects[i][2]-30 && this.objects[playerIndex][3]-20 >this.objects[i][3]-20 && this.objects[playerIndex][3]-20 < this.objects[i][3]+20 && this.hiddenByCrate==0 && this.knockbackTimer==0 && this.objects[i+1][9]==1){
                                updateBullets(2,this.objects[i][2],this.objects[i][3]+shotHeight-16,16768512);
                            }                  
                            if((rng.nextInt() >>> 1)% 500 > 480-this.levelIndex*10 && this.objects[i+1][8]-this.objects[i+1][8]/10 == 5 && this.objects[playerIndex][2] > this.objects[i][2]+30 && this.objects[playerIndex][3]-20 >this.objects[i][3]-20 && this.objects[playerIndex][3]-20 < this.objects[i][3]+20 && this.hiddenByCrate==0 && this.knockbackTimer==0 && this.objects[i+1][9]==2){
                                updateBullets(1,this.objects[i][2],this.objects[i][3]+shotHeight-16,16768512);
                            }
                            // Walks only while ground (code 1) lies probeDepth below the point 16
                            // pixels ahead, so it stops at ledges and walls; otherwise the timer
                            // is cleared to force a new plan.
                            switch(this.objects[i][9]){
                                case 1:
                                    if(tileAt(this.objects[i][2]-16,this.objects[i][3]+probeDepth)==1){
                                        this.objects[i][2]=this.objects[i][2]-this.objects[i+1][7];
                                        this.objects[i+1][2] = this.objects[i+1][2]-this.objects[i+1][7];
                                    }else{
                                        this.objects[i][10]=0;
                                    }
                                    break;
                                case 2:
                                    if(tileAt(this.objects[i][2]+16,this.objects[i][3]+probeDepth)==1){
                                        this.objects[i][2]=this.objects[i][2]+this.objects[i+1][7];
                                        this.objects[i+1][2] = this.objects[i+1][2]+this.objects[i+1][7];
                                    }else{
                                        this.objects[i][10]=0;
                                    }
                                    break;
                            }
                            // An idle robot with no turn pending starts looking around with a 3 in
                            // 20 chance per frame, toward left, front or right.
                            if(this.objects[i+1][8]/10 == 0 && this.objects[i][9]==0){
                                loopIndex = ((rng.nextInt() >>> 1) %20)+1;
                                if(loopIndex < 4){
                                    if(loopIndex == 1){loopIndex=10; }
                                    if(loopIndex == 2){loopIndex=30; }
                                    if(loopIndex == 3){loopIndex=50; }
                                    this.objects[i+1][8]+=loopIndex;
                                }
                            }
                            // Every fourth frame the head frame steps toward the target; on
                            // arrival field 8 keeps only the frame and the head holds for 20
                            // frames. Example: 52 (target right, at frame 2) goes 53, 54, then 5.
                            if(this.animTick == 1){
                                int mainStatus=this.objects[i+1][8]/10;
                                int directionStatus=this.objects[i+1][8]-this.objects[i+1][8]/10*10;
                                switch(mainStatus){
                                    case 1: if (directionStatus != 1){directionStatus--;} break;
                                    case 3:
                                        if (directionStatus<3){
                                            directionStatus++;
                                        }else{
                                            directionStatus--;
                                        }
                                        break;
                                    case 5: if (directionStatus != 5){directionStatus++;} break;
                                }
                                // Frames 1-5 map to headFrames[0-4]; frames 4 and 5 are drawn
                                // mirrored.
                                this.objects[i][1]=this.headFrames[-1+directionStatus];
                                if (directionStatus == mainStatus){
                                    this.objects[i+1][8]=mainStatus;
                                    this.objects[i][10]=20;
                                }else{
                                    this.objects[i+1][8]=directionStatus+mainStatus*10;
                                }
                                if (directionStatus == 4 ||directionStatus == 5){
                                    this.objects[i][5]=10;
                                }else{
                                    this.objects[i][5]=0;
                                }
                            }
                            //  ROBOT MODELS
                            if(this.objects[i][7] == 611){
                                // This model turns its body with the walking direction.
                                if(this.objects[i][9]==1){
                                    this.objects[i+1][5]=0;
                                }else{
                                    this.objects[i+1][5]=10;
                                }
                            }
                            // This model cycles its body through images 36, 40, 41 every third
                            // frame while walking and rests on 36 when standing.
                            if(this.objects[i][7] == 612){
                                if(this.objects[i][9]==1 || this.objects[i][9]==2){
                                    if(this.animTickB==1){
                                        switch(this.objects[i+1][1]){
                                            case 36: this.objects[i+1][1]=40; break;
                                            case 40: this.objects[i+1][1]=41; break;
                                            case 41: this.objects[i+1][1]=36; break;
                                        }
                                    }
                                }else{
                                    this.objects[i+1][1]=36;
                                }
                            }
                            int hitOffset=0;
                            if(this.objects[i][7] == 610){hitOffset=1;}
                            // Player shots hit within 12 pixels of the head's x and down to 30
                            // below its top; each hit takes one body hit point, and at 0 the robot
                            // explodes, the head slot becomes its drop or is hidden, and the body
                            // is hidden.
                            for(loopIndex=0;loopIndex<10;loopIndex++){
                                if(this.bullets[loopIndex][0]!=0 && this.bullets[loopIndex][3]==255 && this.getState(i)==1){
                                    int renderStopX=0;
                                    if (this.bullets[loopIndex][0]==1){renderStopX=20;}
                                    if (this.bullets[loopIndex][0]==2){renderStopX=-20;}
                                    if(this.bullets[loopIndex][1]+renderStopX > this.objects[i+hitOffset][2]-12 && this.bullets[loopIndex][1]+renderStopX < this.objects[i+hitOffset][2]+12){
                                        if(this.bullets[loopIndex][2]> this.objects[i+hitOffset][3] && this.bullets[loopIndex][2]< this.objects[i+hitOffset][3]+30){
                                            if(this.sfxOn=="YES"){
                                                this.playMidi(7,1);
                                            }
                                            this.drawEffects(1,this.bullets[loopIndex][1]+renderStopX, this.bullets[loopIndex][2]+16);
                                            this.bullets[loopIndex][0]=0; //remove bullet
                                            this.objects[i+1][10]--;
                                            if(this.objects[i+1][10]==0){
                                                this.drawEffects(2,this.objects[i+1][2],this.objects[i+1-hitOffset][3]+16);
                                                this.drawEffects(1,this.objects[i+1][2]+10,this.objects[i+1-hitOffset][3]+16);
                                                this.drawEffects(1,this.objects[i+1][2]-5,this.objects[i+1-hitOffset][3]+10+16);
                                                this.drawEffects(1,this.objects[i+1][2],this.objects[i+1-hitOffset][3]-5+16);
                                                this.setPosition(i, this.getX(i+1-hitOffset), this.getY(i+1));
                                                if(hitOffset==1){
                                                    this.setPosition(i, this.getX(i), this.getY(i)+16);
                                                }
                                                if(this.objects[i][8]==1){
                                                    this.setType(i,21);
                                                    this.objects[i][7]=300;
                                                    this.objects[i][5]=0;
                                                }else if(this.objects[i][8]==2){
                                                    this.setType(i,45);
                                                    this.objects[i][7]=310;
                                                    this.objects[i][5]=0;
                                                }else if(this.objects[i][8]==3){
                                                    this.setType(i,42);
                                                    this.objects[i][7]=320;
                                                    this.objects[i][5]=0;
                                                }else{
                                                    this.deactivate(i);
                                                }
                                                this.deactivate(i+1);
                                            }
                                            loopIndex=10;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 7: // moving mine
                        // Mine: behaviour 7MD with model M and direction D (1 up, 2 down, 3 left,
                        // 4 right); arrow cells 8-11 under it replace D, taking effect on the next
                        // frame since dirFlag was read first. Example: 723 over code 11 becomes
                        // 724 and then moves 1 pixel right per frame, mirrored.
                        int dirFlag=this.objects[i][7]%100;
                        switch(this.tileAt(this.objects[i][2],this.objects[i][3])){
                            case 8: //Up
                                this.objects[i][7]=this.objects[i][7]-dirFlag%10; // remove dir information
                                this.objects[i][7]++;
                                break;
                            case 9: //down
                                this.objects[i][7]=this.objects[i][7]-dirFlag%10; // remove dir information
                                this.objects[i][7]=this.objects[i][7]+2;
                                break;
                            case 10: //left
                                this.objects[i][7]=this.objects[i][7]-dirFlag%10; // remove dir information
                                this.objects[i][7]=this.objects[i][7]+3;
                                break;
                            case 11: // right
                                this.objects[i][7]=this.objects[i][7]-dirFlag%10; // remove dir information
                                this.objects[i][7]=this.objects[i][7]+4;
                                break;
                        }
                        // Touching within 8 pixels sideways and up to 35 above the feet pushes the
                        // player away, except when crouching (sprite 19), shielded, falling or
                        // already knocked back.
                        if(this.objects[i][2] > this.objects[playerIndex][2]-8 && this.objects[i][2] < this.objects[playerIndex][2]){
                            if(this.objects[i][3] > this.objects[playerIndex][3]-35 && this.objects[i][3] < this.objects[playerIndex][3]){
                                if(this.knockbackTimer==0 && this.arcAngle==0 && this.getType(this.playerIndex) != 19 && this.falling==0){
                                    this.pushDirection=1;
                                    this.knockback();
                                    this.drawEffects(1, this.objects[playerIndex][2], this.objects[playerIndex][3]-25);
                                }
                            }
                        }
                        if(this.objects[i][2] > this.objects[playerIndex][2] && this.objects[i][2] < this.objects[playerIndex][2]+8){
                            if(this.objects[i][3] > this.objects[playerIndex][3]-35 && this.objects[i][3] < this.objects[playerIndex][3]){
                                if(this.knockbackTimer==0 && this.arcAngle==0 && this.getType(this.playerIndex) != 19 && this.falling==0){
                                    this.pushDirection=2;
                                    this.knockback();
                                    this.drawEffects(1, this.objects[playerIndex][2], this.objects[playerIndex][3]-25);
                                }
                            }
                        }
                        switch(dirFlag%10){
                            case 1: this.objects[i][3]=this.objects[i][3]-1; break;
                            case 2: this.objects[i][3]=this.objects[i][3]+1; break;
                            case 3: this.objects[i][2]=this.objects[i][2]-1; this.objects[i][5]=0; break;
                            case 4: this.objects[i][2]=this.objects[i][2]+1; this.objects[i][5]=10; break;
                        }
                        // Player shots within 20 pixels sideways and from 12 above to 15 below
                        // hit; at 0 hit points the mine becomes its drop or disappears.
                        for(loopIndex=0;loopIndex<10;loopIndex++){
                            if (this.bullets[loopIndex][0] != 0 && this.bullets[loopIndex][3] == 255 && this.getState(i) == 1){
                                int renderStopX=0;
                                if (this.bullets[loopIndex][0] ==1){renderStopX=20;}
                                if (this.bullets[loopIndex][0] ==2){renderStopX=-20;}
                                if(this.bullets[loopIndex][1]+renderStopX > this.objects[i][2]-20 && this.bullets[loopIndex][1]+renderStopX < this.objects[i][2]+20){
                                    if(this.bullets[loopIndex][2] > this.objects[i][3]-12 && this.bullets[loopIndex][2] < this.objects[i][3]+15){
                                       if(this.sfxOn=="YES"){
                                            this.playMidi(7,1);
                                       }
                                       this.drawEffects(1,this.bullets[loopIndex][1]+renderStopX, this.bullets[loopIndex][2]+16);
                                       this.bullets[loopIndex][0]=0; //remove bullet
                                       this.objects[i][10]--;
                                       if(this.objects[i][10]==0){
                                            this.drawEffects(2,this.objects[i][2],this.objects[i][3]+16);
                                            this.drawEffects(1,this.objects[i][2]+10,this.objects[i][3]+16);
                                            this.drawEffects(1,this.objects[i][2]-5,this.objects[i][3]+10+16);
                                            this.drawEffects(1,this.objects[i][2],this.objects[i][3]-5+16);
                                            if(this.objects[i][8]==1){
                                                this.setType(i,21);
                                                this.objects[i][7]=300;
                                                this.objects[i][5]=0;
                                            }else if(this.objects[i][8]==2){
                                                this.setType(i,45);
                                                this.objects[i][7]=310;
                                                this.objects[i][5]=0;
                                            }else if(this.objects[i][8]==3){
                                                this.setType(i,42);                                   
                                                this.objects[i][7]=320;
                                                this.objects[i][5]=0;
                                            }else{
                                                this.deactivate(i);
                                            }
                                        }
                                        loopIndex=10;
                                    }
                                }
                            } 
                        }
                        break;
                }
            }
        }
        // Published for the next frame's robot checks.
        this.hiddenByCrate=nearCrate;
    }

    /**
     * Draws a beam 2 pixels wide from 6 below its top down its stored length, only when near the
     * view; mode 1 and timed beams differ in colour, and each draw writes 0 into the collision
     * cell at the end object.
     */
    public void drawBeam(int i){
        if(this.objects[i][2] + 3 > this.cameraX/1000-16 && this.objects[i][2] + 3 < this.cameraX/1000+176+16 && this.objects[i][3] > this.cameraY/1000-188 && this.objects[i][3]+this.objects[i][9] < this.cameraY/1000 + 188 + 188){
            if(this.objects[i][10]==1){
                this.graphics.setColor(0,this.fadeColor,255);
            }else{
                this.graphics.setColor(255,this.fadeColor,0);
            }
            this.graphics.fillRect(this.objects[i][2] + 3-this.cameraX/1000,this.objects[i][3] +6-this.cameraY/1000+16,2,this.objects[i][9]-4);
            this.collisionData[((this.objects[i+1][3])/8)*this.mapWidth + (this.objects[i+1][2])/8]=0;
        }
    }

    /**
     * Draws every status-1 object. Screen x is x - scrollTileX*8 + offsetX, which equals x -
     * cameraX/1000, and y gets 16 more for the top bar; objects more than 32 pixels off screen are
     * skipped.
     */
    public void drawObjects(Graphics g) {
        int spriteRenderX = 0;
        int spriteRenderY = 0;
        for(loopIndex = 0; loopIndex < this.objectCount; ++loopIndex) {
            if(this.objects[loopIndex][0] == 1) {
                spriteRenderX = this.objects[loopIndex][2] - this.scrollTileX * 8 + this.offsetX;
                spriteRenderY = this.objects[loopIndex][3] - this.scrollTileY * 8 + this.offsetY + 16;
                int spriteWidth;
                // Behaviours 100-400 (lifts, crates, pickups, buttons, doors) use whole images;
                // all other images hold two frames side by side, the unmirrored one on the left,
                // so only half the width is shown.
                if(this.objects[loopIndex][7] >= 100 && this.objects[loopIndex][7] <= 400) {
                    spriteWidth = this.getObjectWidth(loopIndex);
                } else {
                    spriteWidth = this.getObjectWidth(loopIndex) >> 1;
                }

                int spriteHeight = this.getObjectHeight(loopIndex);
                if(spriteRenderX >= -32 && spriteRenderX + spriteWidth <= 208 && spriteRenderY >= -32 && spriteRenderY + spriteHeight <= 252) {
                    int clipY = 0;
                    int clipHeight = 0;
                    // Anchor bits follow the Graphics constants: 32 bottom, 2 vertical centre, 1
                    // horizontal centre, 8 right.
                    if((this.objects[loopIndex][4] & 32) == 32) {
                        spriteRenderY -= spriteHeight;
                    } else if((this.objects[loopIndex][4] & 2) == 2) {
                        spriteRenderY -= spriteHeight >> 1;
                    }

                    if((this.objects[loopIndex][4] & 1) == 1) {
                        spriteRenderX -= spriteWidth >> 1;
                    } else if((this.objects[loopIndex][4] & 8) == 8) {
                        spriteRenderX -= spriteWidth;
                    }

                    // The clip keeps sprites inside y 16-204; a clip height of 50 covers sprites
                    // up to 50 pixels tall.
                    if(spriteRenderY < 16) {
                        clipY = 16;
                        clipHeight = 50;
                    } else {
                        if(spriteRenderY >= 204) {
                            continue;
                        }

                        clipY = spriteRenderY;
                        if(spriteRenderY + spriteHeight >= 204) {
                            clipHeight = 204 - spriteRenderY;
                        } else {
                            clipHeight = 50;
                        }
                    }

                    // Flip 0 shows the left frame; otherwise the image moves left by one frame
                    // width so the clip shows the right, mirrored frame.
                    if(this.objects[loopIndex][5] == 0) {
                        g.setClip(spriteRenderX, clipY, spriteWidth, clipHeight);
                        g.drawImage(this.sprites[this.objects[loopIndex][1]], spriteRenderX, spriteRenderY, 0);
                    } else {
                        g.setClip(spriteRenderX, clipY, spriteWidth, clipHeight);
                        g.drawImage(this.sprites[this.objects[loopIndex][1]], spriteRenderX - spriteWidth, spriteRenderY, 0);
                    }
                }
            }
        }

        // Leaves the clip on the play area for later drawing.
        g.setClip(0, 16, 176, 188);
    }

    /**
     * Status 0 hides the object and removes it from updates without freeing its slot.
     */
    public void deactivate(int objectIndex){
        this.objects[objectIndex][0]=0;
    }

    public void activate(int objectIndex){
        this.objects[objectIndex][0]=1;
    }

    /**
     * Frees the slot; objectCount is not lowered until the next addObject.
     */
    public void resetObject(int objectIndex){
        this.objects[objectIndex][0]=-1;
        this.objects[objectIndex][1]=0;
        this.objects[objectIndex][2]=0;
        this.objects[objectIndex][3]=0;
        this.objects[objectIndex][4]=0;
        this.objects[objectIndex][5]=0;
        this.objects[objectIndex][6]=0;
        this.objects[objectIndex][7]=0;
        this.objects[objectIndex][8]=0;
        this.objects[objectIndex][9]=0;
        this.objects[objectIndex][10]=0;
    }

    public void setPosition(int objectIndex, int x, int y){
        this.objects[objectIndex][2]=x;
        this.objects[objectIndex][3]=y;
    }

    public void setFlip(int objectIndex, int flipAxis){
        this.objects[objectIndex][5]=flipAxis;
    }

    public int getFlip(int objectIndex){
        return this.objects[objectIndex][5];
    }

    public int getX(int objectIndex){
        return this.objects[objectIndex][2];
    }

    public int getY(int objectIndex){
        return this.objects[objectIndex][3];
    }

    public void setType(int objectIndex, int objectType){
        this.objects[objectIndex][1]=objectType;
    }

    public int getType(int objectIndex){
        return this.objects[objectIndex][1];
    }

    /**
     * Size of the object's current image; for two-frame images drawObjects halves the width.
     */
    public int getObjectHeight (int objectIndex){
        return this.sprites[this.getType(objectIndex)].getHeight();
    }
    public int getObjectWidth (int objectIndex){
        return this.sprites[this.getType(objectIndex)].getWidth();
    }

    public int getState(int objectIndex){
        return this.objects[objectIndex][0];
    }

    /**
     * Replaces the tile sheet, dropping the old one first so both are not held at once; on failure
     * the sheet stays null and an error is printed.
     */
    public void loadIcons(String iconImageName) {
        this.iconSheet=null;
        System.gc();

        try {
            this.iconSheet = Image.createImage("/" + iconImageName);
            this.iconsPerRow = this.iconSheet.getWidth() / 8;
        } catch (Exception e) {
            System.err.println("Probleme beim \u00f6ffnen der Iconplane" + e);
        }
    }
    
    /**
     * Draws text in the bold font in one of three alignments (0 left, 1 right, 3 centre; other
     * values draw nothing). A positive delay makes it a typewriter line: lines below typeStage
     * show in full, the line at typeStage grows each call, and a later line starts only once the
     * current one has finished.
     */
    public void drawText(Graphics g, String text, int xx, int yy, int align, int delay, int color){
        int counter=0;
        g.setFont(Font.getFont(0, 1, 16));
        g.setColor(color);
        if(delay > 0){ // typewriter effect, line by line
            // Two passes per call, so a typing line gains two characters per frame; e.g. a
            // 4-character line shows 2, then 4, and on the third frame it is marked done, letting
            // the next line start in the same frame.
            for(int j = 0; j < 2; j++){
                if(delay <= this.typeStage){
                    counter = text.length();
                }
                if(delay == this.typeStage){
                    this.typing = 1;
                    if(this.typedChars < text.length()){
                        this.typedChars += 1;
                        counter = this.typedChars;
                    }else{
                        this.typing = 0;
                    }
                }
                if(delay > this.typeStage){
                    if(this.typing ==0){
                        this.typing = 1;
                        this.typedChars = 1;
                        this.typeStage = delay;
                        counter = this.typedChars;
                    }
                }
            }
        }else{
            counter = text.length();
        }
        int px=0;
        int py=0;
        switch(align){
            case 0: g.drawString(text.substring(0,counter), xx, yy, (Graphics.TOP | Graphics.LEFT)); break;
            case 1: g.drawString(text.substring(0,counter), xx, yy, (Graphics.TOP | Graphics.RIGHT)); break;
            case 3: g.drawString(text.substring(0,counter), xx, yy, (Graphics.TOP | Graphics.HCENTER)); break;
        }
    }
    
    /**
     * Reads a level file: one byte width, one byte height, then width*height tile bytes and as
     * many collision bytes; read errors are ignored.
     */
    public void loadLevel(String levelFileName) {
        // Old map freed before the new one is allocated.
        this.tileData =null;
        this.collisionData =null;
        System.gc();
        byte widthByte[] = new byte[1];
        byte heightByte[] = new byte[1];
        int tileCount=0;
        try {
            DataInputStream mapStream = new DataInputStream(getClass().getResourceAsStream("/" + levelFileName));
            mapStream.read(widthByte, 0, 1);
            mapStream.read(heightByte, 0, 1);
            tileCount=widthByte[0]*heightByte[0];
            this.tileData =new byte[tileCount];
            this.collisionData =new byte[tileCount];
            mapStream.readFully(this.tileData, 0, tileCount);
            mapStream.readFully(this.collisionData, 0, tileCount);
            mapStream.close();
        } catch (Exception e) {
        }
        this.mapWidth =widthByte[0];
        this.mapHeight =heightByte[0];
        this.scrollTileX=0;
        this.scrollTileY=0;
        System.gc();
    }
    
    /**
     * Brings the back buffer in line with scrollTileX and scrollTileY: 0 redraws all 23x25 tiles,
     * the others shift the existing pixels by one tile and redraw only the exposed row or column.
     */
    public void redrawTiles(int orientation){ // called from scroll camera 
        int left=0;
        int right=0;
        int up=0;
        int down=0;
        switch(orientation){
            case 0: // whole screen
                left=0;
                right=23;
                up=0;
                down=25;
                this.lastScrollTileX=this.scrollTileX;
                this.lastScrollTileY=this.scrollTileY;
                break;
            case 2: // scrolled up: shift down, redraw top row
                left=0;
                right=23;
                up=0;
                down=1;
                // The buffer is copied onto itself 8 pixels down one 8-pixel strip at a time from
                // the bottom up, so each strip is read before it is overwritten.
                for(loopIndex=192;loopIndex>0;loopIndex=loopIndex-8){
                    this.backGraphics.setClip(0,loopIndex,184,8);
                    this.backGraphics.drawImage(this.backBuffer,0,8,20);
                }
                break;
            case 4: // scrolled left: shift right, redraw left column
                left=0;
                right=1;
                up=0;
                down=25;
                // Same for a shift right, column by column from the right.
                for(loopIndex=176;loopIndex>0;loopIndex=loopIndex-8){
                    this.backGraphics.setClip(loopIndex,0,8,228);
                    this.backGraphics.drawImage(this.backBuffer,8,0,20);
                }
                break;
            case 6: // scrolled right: shift left, redraw right column
                left=22;
                right=23;
                up=0;
                down=25;
                // Shifting left or up is done with a single copy.
                this.backGraphics.drawImage(this.backBuffer,-8,0,20);
                break;
            case 8: // scrolled down: shift up, redraw bottom row
                left=0;
                right=23;
                up=24;
                down=25;
                this.backGraphics.drawImage(this.backBuffer,0,-8,20);
                break;
        }
        this.drawTiles(left,right,up,down);
    }

    /**
     * Draws map cells for buffer columns fromX..toX-1 and rows fromY..toY-1 at the current scroll
     * position; tile 0 draws nothing. The sheet is drawn shifted under an 8x8 clip so only the
     * wanted icon shows.
     */
    public void drawTiles(int fromX,int toX,int fromY,int toY){
        int sx=this.scrollTileX;
        int sy=this.scrollTileY;
        int x=0,y=0,right=0;
        int tile=0;
        int direction=0;
        try{
            for(y=fromY;y<toY;y++){
                for(x=fromX;x<toX;x++){
                    this.backGraphics.setClip(x*8,y*8,8,8);
                    tile  =this.tileData [(y+sy)*this.mapWidth +x+sx];
                    direction=this.collisionData [(y+sy)*this.mapWidth +x+sx];
                    if(tile!=0){
                        // Signed bytes: -1 stands for tile 255.
                        if(tile<0){tile=256+tile;}
                        int row=tile/this.iconsPerRow;
                        // Example with 16 icons per row: tile 18 is row 1, column 2; its mirrored
                        // copy is row 9, column 13.
                        if(direction<0){ // mirrored tile from the lower half of the sheet
                            right=this.iconsPerRow-(tile-row*this.iconsPerRow)-1;
                            row=row+8;
                            this.backGraphics.drawImage(this.iconSheet,x*8-right*8,y*8-row*8,20);
                        }else{
                            right=tile-row*this.iconsPerRow;
                            this.backGraphics.drawImage(this.iconSheet,x*8-right*8,y*8-row*8,20);
                        }
                        if(direction<0){
                            direction=128+direction;
                        }
                        // Beam ends get the beam image drawn into the tiles, code 16 shifted one
                        // tile left.
                        if(direction==15){
                            this.backGraphics.drawImage(this.sprites[27],x*8,y*8,20);
                        }
                        if(direction==16){
                            this.backGraphics.drawImage(this.sprites[27],x*8-8,y*8,20);
                        }
                    }
                }
            }
            this.backGraphics.setClip(0,0,184,228);
        }catch(Exception err  ){ System.out.println("DRAWIT ERR="+err);
        System.out.println("ix="+x+" iy="+y);}
    }

    /**
     * Moves the camera by `pixels` thousandths within the map, recomputes the first tile and
     * sub-tile offset, and redraws one strip when a tile boundary is crossed; callers move at most
     * 4000 per call, under one tile. Direction 0 only recomputes. Example: cameraX 15000 gives
     * scrollTileX 1 and offsetX -7.
     */
    public void scrollCamera(int direction, int pixels) {
        switch(direction) {
            case 0:
            default:
                break;
            case 4:
                if(this.cameraX - pixels > 0) {
                    this.cameraX -= pixels;
                }
                break;
            case 6:
                if((this.cameraX + pixels) / 1000 + 176 < this.mapWidth * 8) {
                    this.cameraX += pixels;
                }
                break;
            case 2:
                if(this.cameraY > 0) {
                    this.cameraY -= pixels;
                }
                break;
            case 8:
                if(this.cameraY / 1000 + 188 + 8 < this.mapHeight * 8) {
                    this.cameraY += pixels;
                }
        }

        this.scrollTileX = this.cameraX / 8000;
        this.scrollTileY = this.cameraY / 8000;
        this.offsetX = (this.cameraX / 1000 - this.scrollTileX * 8) * -1;
        this.offsetY = (this.cameraY / 1000 - this.scrollTileY * 8) * -1;
        if(this.scrollTileX != this.lastScrollTileX && direction == 6) {
            this.redrawTiles(6);
        }

        if(this.scrollTileX != this.lastScrollTileX && direction == 4) {
            this.redrawTiles(4);
        }

        if(this.scrollTileY != this.lastScrollTileY && direction == 8) {
            this.redrawTiles(8);
        }

        if(this.scrollTileY != this.lastScrollTileY && direction == 2) {
            this.redrawTiles(2);
        }

        this.lastScrollTileX = this.scrollTileX;
        this.lastScrollTileY = this.scrollTileY;
    }
    /**
     * Scrolls toward a target band: facing right it scrolls while the player is more than 30
     * pixels from the left edge, leaving room ahead; facing left while less than 146; facing the
     * viewer it keeps the player between 83 and 93. The feet minus 10 stay between 105 and 142
     * vertically, and each call moves at most 4 pixels, so the camera catches up over several
     * frames.
     */
    public void followCamera(){
        switch(this.facing){
            case -1:
                if(this.playerX-this.cameraX >93000){this.scrollCamera(6, 2000);} // right border
                if(this.playerX-this.cameraX <83000){this.scrollCamera(4, 2000);} // left border
                break;
            case 0:
                if(this.playerX-this.cameraX >30000 && this.cameraX/1000+176 < this.mapWidth*8){this.scrollCamera(6, 4000);} // right border
                break;
            case 1:
                if(this.playerX-this.cameraX <146000){this.scrollCamera(4, 4000);} // left border
                break;
        }
        if(this.playerY-10-this.cameraY >142000){this.scrollCamera(8, 1000);} // bottom border
        if(this.playerY-10-this.cameraY <105000){this.scrollCamera(2, 1000);} // top border
    }
    /**
     * Collision code 0-127 at a map pixel with the mirror bit dropped; positions at or before 0 on
     * either axis, or outside the array, give 0.
     */
    public int tileAt(int xPos,int yPos){
        try{
            if(yPos<=0 || xPos<=0){
                return 0;
            }else{
                int tile = this.collisionData [(yPos/8)*this.mapWidth+(xPos/8)];
                if(tile<0){
                    tile=128+tile;
                }
                return tile;
            }
        }catch(Exception error){
            return 0;
        }
    }
    /**
     * Builds levelTable row count: loads map and icons when they changed, draws the minimap, sets
     * the repair or upgrade mode, composes the teleporter panel sprite 24, scans the collision
     * grid in passes to place entities, and centres the camera. Numbers in the map are cells with
     * codes 70+digit, e.g. 71 then 73 beside a marker read as 13.
     */
    public void buildLevel(int count){
        this.sprites[32]=null;
        this.sprites[33]=null;
        this.sprites[34]=null;
        this.sprites[35]=null;
        this.sprites[36]=null;
        this.sprites[37]=null;
        this.sprites[38]=null;
        this.sprites[39]=null;
        this.sprites[40]=null;
        this.sprites[41]=null;
        System.gc();
        this.loadImage(33,"/D2.png");
        this.loadImage(34,"/D3.png");
        int curLevel=0;
        if(this.levelTable[count][0]!=this.lastLevelKey){
            this.lastLevelKey=this.levelTable[count][0];
            int levelKey=this.lastLevelKey/100;
            curLevel=this.lastLevelKey-levelKey*100; // 0-99
            if(this.levelTable[count][1]!=this.lastIconSet){
                this.loadIcons("icons"+levelKey+".png");
                this.lastIconSet=this.levelTable[count][1];
            }
            System.out.println("********************OK");
            this.loadLevel("level"+curLevel+".NOK");
        }
        int x,y,i,k,l,o,x2,y2;
        this.mapImage=null;
        this.mapImage=Image.createImage(this.mapWidth,this.mapHeight);
        this.mapGraphics=this.mapImage.getGraphics();
        this.mapGraphics.setColor(3776);
        this.mapGraphics.fillRect(0,0,this.mapWidth,this.mapHeight);
        this.mapGraphics.setColor(7912447);
        // Minimap: ground (1) and wall (2) cells become pixels.
        for(y=0;y<this.mapHeight-1;y++){
            for(x=0;x<this.mapWidth-1;x++){
                i  =this.collisionData [y*this.mapWidth+x];
                if(i<0){
                    i=128+i;
                }
                if(i==1 || i==2){
                    this.mapGraphics.drawLine(x,y,x,y);
                }
            }
        }
        this.mapGraphics.setColor(0);
        this.mapGraphics.drawRect(0,0,this.mapWidth-1,this.mapHeight-1);
        // The mode decides which counter starts at 0, for stations to count up, and which is -1.
        if(this.levelTable[count][1]==1){
            this.repairsLeft=0;
            this.upgradesLeft=-1;
        }
        if(this.levelTable[count][1]==2){
            this.repairsLeft=-1;
            this.upgradesLeft=0;
        }
        // compose the teleporter sprite from the icon sheet
        this.sprites[24]=null;
        // The panel image is cut from fixed places in the icon sheet, so each sheet needs the door
        // art at those offsets.
        this.sprites[24]=Image.createImage(18,28);
        Graphics g=this.sprites[24].getGraphics();
        g.drawImage(this.iconSheet,-131,-12,20);
        g.setClip(0,4,18,8);
        g.drawImage(this.iconSheet,-155,-4,20);
        g.setClip(5,4,13,8);
        g.drawImage(this.iconSheet,5,-12,20);
        g.setClip(0,12,18,16);
        g.drawImage(this.iconSheet,-131,-28,20);
        g.setClip(0,20,18,8);
        g.drawImage(this.iconSheet,-155,-20,20);
        g.setClip(5,20,13,8);
        g.drawImage(this.iconSheet,5,-28,20);
        g.setClip(0,0,18,28);
        for(y=0;y<this.mapHeight;y++){
            for(x=0;x<this.mapWidth;x++){
                // Pass 1: buttons (7) with a two-digit elevator code and a target 16 below them,
                // teleporters (13) with a two-digit pairing key above, and stations (18); buttons
                // must exist before the elevator pass links them, stations before the beam pass.
                if(this.tileAt(x*8,y*8)==7){ // elevator button
                    i  =(this.tileAt(x*8+8,y*8)-70)*10;
                    i  =i+(this.tileAt(x*8+16,y*8)-70);
                    i=this.addObject(26,x*8+4,y*8,3,0,0,400,i,0,y*8+16);
                    this.activate(i);
                }
                // For each teleporter cell a door is made once the scan finds a teleporter with
                // the same key, which may be the cell itself; a 14 to the right makes it locked
                // (10), a 19 makes it the exit (-99, locked). Its image is 25 for open and 26 for
                // locked doors.
                if(this.tileAt(x*8,y*8)==13){ // teleporter
                    int doorKey=(this.tileAt(x*8,y*8-8)-70)*10+(this.tileAt(x*8+8,y*8-8)-70);
                    for(y2=0;y2<this.mapHeight;y2++){
                        for(x2=0;x2<this.mapWidth;x2++){
                            if(this.tileAt(x2*8,y2*8)==13){
                                if(((this.tileAt(x2*8,y2*8-8)-70)*10+(this.tileAt(x2*8+8,y2*8-8)-70))==doorKey){
                                    for(i=0;i<20;i++){
                                        if(this.doors[i][0]==0){
                                            if(this.tileAt(x*8+8,y*8)==14){
                                                this.doors[i][0]=10;
                                            }else{
                                                this.doors[i][0]=1;
                                            }
                                            // Door box starts one tile left plus 3 and three tiles
                                            // above the marker.
                                            this.doors[i][1]=(x-1)*8+3;
                                            this.doors[i][2]=(y-3)*8;
                                            this.doors[i][3]=doorKey;
                                            if(this.tileAt(x*8+8,y*8)==19){
                                                this.doors[i][3]=-99;
                                                this.doors[i][0]=10;
                                            }
                                            this.doors[i][4]=this.addObject(25+this.doors[i][0]/10,x*8,y*8-32,20,0,0,399,0,0,0);
                                            this.activate(this.doors[i][4]);
                                            i=20;
                                        }
                                    }
                                    x2=this.mapWidth;
                                    y2=this.mapHeight;
                                 } 
                            }
                        }
                    }
                }
                if(this.tileAt(x*8,y*8)==18){ // station
                    int stationCode=(this.tileAt(x*8+8,y*8)-70)*10+(this.tileAt(x*8+16,y*8)-70);
                    for(i=0;i<10;i++){
                        if(this.stations[i][0]==0){
                            this.stations[i][0]=stationCode;
                            this.stations[i][1]=x*8;
                            this.stations[i][2]=y*8;
                            this.stations[i][3]=0; // linked beam object
                            int repairValue=(this.tileAt(x*8,y*8+8)-70)*10;
                            if(repairValue>0){
                                this.repairsLeft++;
                            }
                            int upgradeValue=this.tileAt(x*8+8,y*8+8)-70;
                            if(upgradeValue>0){
                                this.upgradesLeft++;
                            }
                            stationCode=repairValue+upgradeValue;
                            if(this.tileAt(x*8+16,y*8+8)-70==1){
                                stationCode=stationCode+100;
                            }
                            this.stations[i][4]=stationCode;
                            i=10;
                        }
                    }
                }
            }
        }
        for(y=0;y<this.mapHeight;y++){
            for(x=0;x<this.mapWidth;x++){
                if(this.tileAt(x*8,y*8)==3){ // player start
                    this.playerX=x*8000;
                    this.playerY=y*8000+8000;
                    i  =this.addObject(2,0,0,33,0,0,0,0,0,0);
                    this.playerIndex=i;
                    this.beamIndex=this.addObject(11,0,0,17,0,0,0,0,0,0);
                    this.activate(this.playerIndex);
                }
                if(this.tileAt(x*8,y*8)==5){ // elevator
                    i  =(this.tileAt(x*8+8,y*8)-70)*10;
                    i  =i+this.tileAt(x*8+16,y*8)-70;
                    o  =this.addObject(10,x*8,y*8,20,0,0,100,i,0,0);
                    for(loopIndex=0;loopIndex<this.objectCount;loopIndex++){
                        if(this.objects[loopIndex][7]==400 && this.objects[loopIndex][8]==i){
                            this.objects[loopIndex][9]=o;
                        }
                    }
                    this.activate(o);
                    for(loopIndex=0;loopIndex<10;loopIndex++){
                        if(this.lifts[loopIndex]==0){
                            this.lifts[loopIndex]=o;
                            loopIndex=10;
                        }
                    }
                }
            }
        }
        for(y=0;y<this.mapHeight;y++){
            for(x=0;x<this.mapWidth;x++){
                if(this.tileAt(x*8,y*8)==12){
                    i=this.addObject(18,x*8,y*8+8,33,0,0,200,3,this.tileAt(x*8,y*8-8)-70,0); // cargo crate
                    this.activate(i);
                }
                if(this.tileAt(x*8,y*8)==15){ // beam
                    i=(this.tileAt(x*8+8,y*8)-70)*10+(this.tileAt(x*8+16,y*8)-70);
                    k=this.tileAt(x*8,y*8-8)-70;
                    for(loopIndex=0;this.tileAt(x*8,y*8+loopIndex*8)!=16;loopIndex++){} // measure total length
                    l=loopIndex;
                    o=this.addObject(27,x*8,y*8,20,0,0,500,i,l*8,k);
                    this.objects[o][0]=-99; // updated but not drawn as a sprite
                    if(i>0){
                        for (int m=0;m<10;m++){
                            if(this.stations[m][0]==i){
                                this.stations[m][3]=o;
                            }
                        }
                    }
                    i=this.addObject(27,x*8,(y+l+1)*8,36,11,-1,(this.tileAt(x*8,y*8+8)-70)*10,(this.tileAt(x*8,y*8+16)-70)*10,(this.tileAt(x*8-8,y*8)-70)*10,0);
                    this.objects[i][0]=-99; // updated but not drawn as a sprite
                }
            }
        }
        for(y=0;y<this.mapHeight;y++){
            for(x=0;x<this.mapWidth;x++){
                if(this.tileAt(x*8,y*8)==17){ // enemy
                    k  =(this.tileAt(x*8,y*8-8)-70)*10+(this.tileAt(x*8+8,y*8-8)-70);
                    l=this.tileAt(x*8-8,y*8)-70;
                    i=this.tileAt(x*8+8,y*8)-70;
                    if(k==10){
                        k=11;
                    }
                    if(k==11){
                        if(this.sprites[36]==null){
                            this.loadImage(36,"/R2FIX.png");
                            this.loadImage(37,"/R2M1.png");
                            this.loadImage(38,"/R2M2.png");
                            this.loadImage(39,"/R2M3.png");
                        }
                    }
                    if(k==12){
                        if(this.sprites[36]==null){
                            this.loadImage(36,"/R3B1.png");
                            this.loadImage(37,"/R3T1.png");
                            this.loadImage(38,"/R3T2.png");
                            this.loadImage(39,"/R3T3.png");
                            this.loadImage(40,"/R3B2.png");
                            this.loadImage(41,"/R3B3.png");
                        }
                    }
                    if(k==11){
                        this.probeDepth=30;
                        this.shotHeight=20;
                        this.activate(this.addObject(37,x*8,y*8-19,17,0,0,600+k,i,0,0));
                        this.activate(this.addObject(36,x*8,y*8-19+9,17,0,0,0,1,0,l));
                    }
                    if(k==12){
                        this.probeDepth=32;
                        this.shotHeight=25;
                        this.activate(this.addObject(37,x*8,y*8-21,17,0,0,600+k,i,0,0));
                        this.activate(this.addObject(36,x*8,y*8-21+16,17,0,0,0,1,0,l));
                    }
                    if(k==2){
                        this.activate(this.addObject(33,x*8,y*8,3,0,0,723,i,0,l));
                    }
                    if(k==3){
                        this.activate(this.addObject(34,x*8,y*8,3,0,0,733,i,0,l));
                    }
                }
            }
        }
        this.centerCamera();
    }

    public void centerCamera(){
        this.cameraX=this.playerX-88000;
        this.cameraY=this.playerY-94000;
        if(this.cameraX<0){
            this.cameraX=0;
        }
        if(this.cameraY<0){
            this.cameraY=0;
        }
        if(this.cameraX>this.mapWidth*8000-176000){
            this.cameraX=this.mapWidth*8000-176000;
        }
        if(this.cameraY>this.mapHeight*8000-188000){
            this.cameraY=this.mapHeight*8000-188000-12000;
        }
        this.scrollCamera(0,0);
    }

    public void updateBullets(int direction, int x1, int y1, int color){
        int clipHeight=0;
        int flashX;
        int flashY;
        for(loopIndex=0;loopIndex<10;loopIndex++){
            if(this.bullets[loopIndex][0]>0 && direction==0 && this.bullets[loopIndex][1]+10 >= this.playerX/1000-10 && this.bullets[loopIndex][1]  < this.playerX/1000+10 && this.bullets[loopIndex][2] > this.playerY/1000-30 && this.bullets[loopIndex][2] < this.playerY/1000&& this.bullets[loopIndex][3] == 16768512 && this.knockbackTimer==0 && this.getType(this.playerIndex)!=19 && this.doorLift==0 && this.falling==0 && this.objects[this.playerIndex][0] == 1){
                if(this.bullets[loopIndex][0] == 1){
                    this.pushDirection=1;
                }else{
                    this.pushDirection=2;
                }
                this.knockback();
                this.drawEffects(1,this.bullets[loopIndex][1]+13, this.bullets[loopIndex][2]+16);
                this.bullets[loopIndex][0]=0;
            }
            if(direction > 0 && this.bullets[loopIndex][0] == 0){ // add bullet
                    if(color == 16768512){ // enemy shots start with a muzzle flash
                        this.bullets[loopIndex][0]=direction+20;
                    }else{
                        this.bullets[loopIndex][0]=direction;
                    }
                    this.bullets[loopIndex][1]=x1;
                    this.bullets[loopIndex][2]=y1;
                    this.bullets[loopIndex][3]=color;
                    direction=0;
                    loopIndex=10;
            }else if(direction==0){
                switch(this.bullets[loopIndex][0]){
                    case 1:
                        if(this.bullets[loopIndex][1]+30 < this.mapWidth*8&& this.bullets[loopIndex][1]+30 < this.cameraX/1000+176+30){
                            this.bullets[loopIndex][1]+=10;
                        }else{
                            this.bullets[loopIndex][0]=0;
                            this.drawEffects(1,this.bullets[loopIndex][1]+13, this.bullets[loopIndex][2]+16);
                        }
                        if(this.tileAt(this.bullets[loopIndex][1]+13, this.bullets[loopIndex][2])==2){
                            this.bullets[loopIndex][0]=0;
                            this.drawEffects(1,this.bullets[loopIndex][1]+13, this.bullets[loopIndex][2]+16);
                            if(this.sfxOn=="YES"){
                                this.playMidi(7,1);
                            }
                        }
                        if(this.arcAngle<0){ // shield blocks enemy shots
                            if(this.bullets[loopIndex][1]+13 >= this.playerX/1000-20 && this.bullets[loopIndex][1] +13< this.playerX/1000){
                                if(this.bullets[loopIndex][2] > this.playerY/1000-30 && this.bullets[loopIndex][2] < this.playerY/1000 && this.bullets[loopIndex][3] ==16768512){
                                    this.drawEffects(1,this.bullets[loopIndex][1]+13, this.bullets[loopIndex][2]+16);
                                    if(this.sfxOn=="YES"){
                                         this.playMidi(7,1);
                                    }
                                    this.flashTimer=2;
                                    this.bullets[loopIndex][0]=0;
                                }
                            }
                        }
                        if(this.graphics != null){
                            this.graphics.setColor(this.bullets[loopIndex][3]);
                            this.graphics.drawLine(this.bullets[loopIndex][1]-this.cameraX/1000,this.bullets[loopIndex][2]-this.cameraY/1000+16,this.bullets[loopIndex][1]-this.cameraX/1000+20,this.bullets[loopIndex][2]-this.cameraY/1000+16);
                            this.graphics.drawLine(this.bullets[loopIndex][1]-this.cameraX/1000,this.bullets[loopIndex][2]-this.cameraY/1000+2+16,this.bullets[loopIndex][1]-this.cameraX/1000+20,this.bullets[loopIndex][2]-this.cameraY/1000+2+16);
                            this.graphics.setColor(16777215);
                            this.graphics.drawLine(this.bullets[loopIndex][1]-this.cameraX/1000,this.bullets[loopIndex][2]-this.cameraY/1000+1+16,this.bullets[loopIndex][1]-this.cameraX/1000+20,this.bullets[loopIndex][2]-this.cameraY/1000+1+16);
                        }
                        break;
                    case 2:
                        if(this.bullets[loopIndex][1]>5 && this.bullets[loopIndex][1]>this.cameraX/1000-30){
                            this.bullets[loopIndex][1]-=10;
                        }else{
                            this.bullets[loopIndex][0]=0;
                            this.drawEffects(1,this.bullets[loopIndex][1]+13, this.bullets[loopIndex][2]+16);
                        }
                        if(this.tileAt(this.bullets[loopIndex][1]-13, this.bullets[loopIndex][2])==2){
                            this.drawEffects(1,this.bullets[loopIndex][1]-13, this.bullets[loopIndex][2]+16);
                            if(this.sfxOn=="YES"){
                                this.playMidi(7,1);
                            }
                            this.bullets[loopIndex][0]=0;
                        }
                        if(this.arcAngle<0){ // shield blocks enemy shots
                            if(this.bullets[loopIndex][1]-13 <= this.playerX/1000+20 && this.bullets[loopIndex][1]-13 > this.playerX/1000){
                                if(this.bullets[loopIndex][2] > this.playerY/1000-30 && this.bullets[loopIndex][2] < this.playerY/1000 && this.bullets[loopIndex][3] == 16768512){
                                    this.drawEffects(1,this.bullets[loopIndex][1]-13, this.bullets[loopIndex][2]+16);
                                    if(this.sfxOn=="YES"){
                                        this.playMidi(7,1);
                                    }
                                    this.flashTimer=2;
                                    this.bullets[loopIndex][0]=0;
                                }
                            }
                        }
                        if(this.graphics != null){
                            this.graphics.setColor(this.bullets[loopIndex][3]);
                            this.graphics.drawLine(this.bullets[loopIndex][1]-this.cameraX/1000,this.bullets[loopIndex][2]-this.cameraY/1000+16,this.bullets[loopIndex][1]-this.cameraX/1000-20,this.bullets[loopIndex][2]-this.cameraY/1000+16);
                            this.graphics.drawLine(this.bullets[loopIndex][1]-this.cameraX/1000,this.bullets[loopIndex][2]-this.cameraY/1000+2+16,this.bullets[loopIndex][1]-this.cameraX/1000-20,this.bullets[loopIndex][2]-this.cameraY/1000+2+16);
                            this.graphics.setColor(16777215);
                            this.graphics.drawLine(this.bullets[loopIndex][1]-this.cameraX/1000,this.bullets[loopIndex][2]-this.cameraY/1000+1+16,this.bullets[loopIndex][1]-this.cameraX/1000-20,this.bullets[loopIndex][2]-this.cameraY/1000+1+16);
                        }
                        break;
                    case 11:
                        flashX=this.bullets[loopIndex][1]-this.cameraX/1000+11;
                        flashY=this.bullets[loopIndex][2]-this.cameraY/1000-6+16;
                        if(flashY < 16){flashY=16;}
                        if(flashY+13 >= 204){clipHeight=204-flashY;}else{clipHeight=50;}
                        if(this.graphics != null){
                            this.graphics.setClip(flashX,flashY,15,clipHeight);
                            this.graphics.drawImage(this.sprites[23],flashX,flashY,20);
                            this.graphics.setClip(0,16,176,220);
                        }
                        this.bullets[loopIndex][0]=1;
                        break;
                    case 12:
                        flashX=this.bullets[loopIndex][1]-this.cameraX/1000-23;
                        flashY=this.bullets[loopIndex][2]-this.cameraY/1000-6+16;
                        if(flashY < 16){flashY=16;}
                        if(flashY+13 >= 204){clipHeight=204-flashY;}else{clipHeight=50;}
                        if(this.graphics != null){
                            this.graphics.setClip(flashX,flashY,15,clipHeight);
                            this.graphics.drawImage(this.sprites[23],flashX-15,flashY,20);
                            this.graphics.setClip(0,16,176,220);
                        }
                        this.bullets[loopIndex][0]=2;
                        break;
                    case 21:
                        flashX=this.bullets[loopIndex][1]-this.cameraX/1000+11;
                        flashY=this.bullets[loopIndex][2]-this.cameraY/1000-6+16;
                        if(flashY < 16){flashY=16;}
                        if(flashY+13 >= 204){clipHeight=204-flashY;}else{clipHeight=50;}
                        if(this.graphics != null){
                            this.graphics.setClip(flashX,flashY,15,clipHeight);
                            this.graphics.drawImage(this.sprites[23],flashX,flashY,20);
                            this.graphics.setClip(0,16,176,220);
                        }
                        this.bullets[loopIndex][0]=11;
                        break;
                    case 22:
                        flashX=this.bullets[loopIndex][1]-this.cameraX/1000-23;
                        flashY=this.bullets[loopIndex][2]-this.cameraY/1000-6+16;
                        if(flashY < 16){flashY=16;}
                        if(flashY+13 >= 204){clipHeight=204-flashY;}else{clipHeight=50;}
                        if(this.graphics != null){
                            this.graphics.setClip(flashX,flashY,15,clipHeight);
                            this.graphics.drawImage(this.sprites[23],flashX-15,flashY,20);
                            this.graphics.setClip(0,16,176,220);
                        }
                        this.bullets[loopIndex][0]=12;
                        break;
                }
            }
        }
    }

    public void movePlayer(int direction){
        if(direction != this.lastAction){
            this.animTimer=0;
        }
        switch(direction){
            case 2: // up
                this.scrollCamera(2, 2000);
                break;
            case 4: // left
                this.playerX =this.playerX -4000;
                if(this.animTimer>0){
                    this.animTimer--;
                }else{
                    this.animTimer=2;
                    this.setFlip(this.playerIndex,10);
                    if(this.getType(this.playerIndex)>=4 && this.getType(this.playerIndex)<=7){
                        if(this.getType(this.playerIndex)==4){
                            this.setType(this.playerIndex,7);
                        }else{
                            this.setType(this.playerIndex,this.getType(this.playerIndex)-1);
                        }
                    }else{
                        this.setType(this.playerIndex,7);
                    }
                }
                if(this.playerX >30000){
                    if(this.cameraX/1000 > 4){
                        this.scrollCamera(4, 4000);
                    }
                }
                this.falling=0;
                break;
            case 6: // right
                this.playerX =this.playerX +4000;
                if(this.animTimer>0){
                    this.animTimer--;
                }else{
                    this.animTimer=2;
                    this.setFlip(this.playerIndex,0);
                    if(this.getType(this.playerIndex)>=4 && this.getType(this.playerIndex)<=7){
                        if(this.getType(this.playerIndex)==7){
                            this.setType(this.playerIndex,4);
                        }else{
                            this.setType(this.playerIndex,this.getType(this.playerIndex)+1);
                        }
                    }else{
                        this.setType(this.playerIndex,4);
                    }
                }
                if(this.playerX >30000){
                    if(this.cameraX/1000+176 < this.mapWidth*8){
                        this.scrollCamera(6, 4000);
                    }
                }
                this.falling=0;
                break;
            case 8: // down
                this.scrollCamera(8, 2000);
                break;
        }
        this.lastAction=direction;
    }

    public void updateFalling(){
        for(int i=0;i<this.fallTimer;i++){
            if(this.tileAt(this.playerX/1000,this.playerY/1000) != 1 && this.currentLift==-1){
                this.playerY=this.playerY+1000;
                this.scrollCamera(8, 1000);
                if(this.fallTimer>15){
                    this.setType(this.playerIndex,30);
                }else{
                    this.setType(this.playerIndex,22);
                }
                this.falling=1;
            }else{
                if(this.fallTimer>10){ // hard landing
                    this.energy=this.energy-20;
                    this.redrawFlag=1;
                }
                i=this.fallTimer;
                this.falling=0;
                this.fallTimer=4;
                this.saveCheckpoint();
            }
        }
        this.fallTimer++;
    }

    public void resetLevel(){ // called by new game, new level or death of player
        this.cameraX=0;
        this.cameraY=0;
        this.offsetX=0;
        this.offsetY=0;
        this.lastAction=-1;
        this.typeStage=0;
        this.typing=0;
        this.checkpointX=0;
        this.checkpointY=0;
        this.checkpointCameraX=0;
        this.checkpointCameraY=0;
        this.scrollTileX=0;
        this.scrollTileY=0;
        this.lastScrollTileX=-1;
        this.lastScrollTileY=-1;
        this.shootLatch=0;
        for(loopIndex=0;loopIndex<10;loopIndex++){
            this.stations[loopIndex][0]=0;
            this.bullets[loopIndex][0]=0;
            this.effects[loopIndex][0]=0;
            this.lifts[loopIndex]=0;
        }
        for(loopIndex=0;loopIndex<20;loopIndex++){
            this.doors[loopIndex][0]=0;
        }
        this.currentLift=0;
        this.liftMoving=0;
        this.menuSlide=0;
        this.crouching=0;
        this.falling=0;
        this.pushDirection=0;
        this.knockbackTimer=0;
        this.fallTimer=0;
        this.doorLift=0;
        this.activeSwitch=-1;
        this.knockbackTimer=0;
        this.redrawFlag=0;
        this.energy=400;
        this.animTick=0;
        this.animTickB=0;
        this.repairsLeft=-1;
        this.upgradesLeft=-1;
        this.dialogOpen=0;
        this.dialogType=0;
        this.menuCount=0;
        this.menuCursor=0;
        this.selectedDoor=-1;
        this.selectedStation=0;
        this.repairOption=0;
        this.upgradeOption=0;
        this.medalCount=0;
        this.spareCount=0;
        this.energyPackCount=0;
        this.messageTimer=0;
        this.messageId=0;
        this.arcAngle=0;
        this.arcFlag=0;
        this.flashTimer=0;
        this.fuel=400;
        // free memory
        this.sprites[32]=null;
        this.sprites[33]=null;
        this.sprites[34]=null;
        this.sprites[35]=null;
        this.sprites[36]=null;
        this.sprites[37]=null;
        this.sprites[38]=null;
        this.sprites[39]=null;
        this.sprites[40]=null;
        this.sprites[41]=null;
        this.tileData =null;
        this.collisionData =null;
        System.gc();
    }
 
    public void drawEffects(int type, int x, int y){
        for(int i=0;i<10;i++){
            switch(this.effects[i][0]){ // effect type
                case 0: // available
                    if(type != 0){
                        this.effects[i][0]=type;
                        this.effects[i][1]=x;
                        this.effects[i][2]=y;
                        if(type==1){
                            this.effects[i][3]=12;
                        }else{
                            this.effects[i][3]=15;
                        }
                        type=0;
                    }
                    break;
                case 1: // small explosion
                    this.graphics.drawImage(this.sprites[this.effects[i][3]],this.effects[i][1]-this.cameraX/1000,this.effects[i][2]-this.cameraY/1000,10);
                    if(this.effectTick==0){
                        if(this.effects[i][3] == 14){
                            this.effects[i][0]=0; // slot free
                        }else{
                            this.effects[i][3]++;
                        }
                    }
                    break;
                case 2: // large explosion
                    this.graphics.drawImage(this.sprites[this.effects[i][3]],this.effects[i][1]-this.cameraX/1000,this.effects[i][2]-this.cameraY/1000,10);
                    if(this.effectTick==0){
                        if(this.effects[i][3] == 17){
                            this.effects[i][0]=0; // slot free
                        }else{
                            this.effects[i][3]++;
                        }
                    }
                    break;
            }
        }
        if(this.effectTick>0){
            this.effectTick--;
        }else{
            this.effectTick=1;
        }
    }

    public void loadImage(int i, String imageName) {
        this.sprites[i]=null;
        System.gc();
        try{
            this.sprites[i] = Image.createImage(imageName);
        }catch (Exception err){
            System.out.println("ERROR > loading Image "+imageName);
        }
    }

    public void loadTexts(){
        try{
            this.textStream = getClass().getResourceAsStream("/LAN.TXT");
            for(loopIndex=0;loopIndex<205;loopIndex++){
                this.texts[loopIndex]  = this.readLine(this.textStream);
            }
            this.textStream.close();
        }catch(Exception err) {
        }
    }
    
    public String readLine(InputStream inputStream) throws IOException {
        String line;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int ch = inputStream.read();
            while(ch != -1 && ch != 10) {
                if(ch != 13) {
                    buffer.write(ch);
                }
                ch = inputStream.read();
            }
            buffer.close();
            byte[] bytes = buffer.toByteArray();
            if(bytes.length > 0) {
                line = readUtf(bytes);
            } else if(ch != -1) {
                line = "";
            } else {
                line = null;
            }
        } catch (Exception e) {
            return "x";
        }
        return line;
    }

    public static String readUtf(byte[] bytes) {
        if(bytes == null) {
            return null;
        } else {
            try {
                // prefix the length so DataInputStream can decode it as modified UTF-8
                int length = bytes.length;
                byte[] withLength = new byte[length + 2];
                withLength[0] = (byte)(length >>> 8);
                withLength[1] = (byte)length;
                System.arraycopy(bytes, 0, withLength, 2, length);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(withLength);
                return new DataInputStream(byteStream).readUTF();
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    public void saveCheckpoint(){
        this.checkpointX=this.playerX;
        this.checkpointY=this.playerY;
        this.checkpointCameraX=this.cameraX;
        this.checkpointCameraY=this.cameraY;
    }

    public void knockback(){
        if(this.knockbackTimer==0){
            this.setType(this.playerIndex,28);
            this.animTimer=3;
            this.knockbackTimer=3;
            if(this.currentLift != -1){
                this.pushDirection=0;
            }
            this.energy=this.energy-50;
            if(this.sfxOn=="YES"){
                this.playMidi(6,1);
            }
            this.redrawFlag=1;
        }
    }

    public void loadSave(){
        try{
            this.saveStore=RecordStore.openRecordStore("savegame", true);
            if (this.saveStore.getNumRecords()==0){
                this.saveStore.closeRecordStore();
            }else{
                try{
                    byte[] rec = this.saveStore.getRecord(1);
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec));
                    this.lives=dis.readInt();
                    this.levelIndex=dis.readInt();
                    this.score=dis.readInt();
                    if(dis.readInt()==1){
                        this.sfxOn="YES";
                    }else{
                        this.sfxOn="NO";
                    }
                    if(dis.readInt()==1){
                        this.musicOn="YES";
                    }else{
                        this.musicOn="NO";
                    }
                    dis.close();
                    this.hasSave=1;
                    this.saveStore.closeRecordStore();
                }catch (Exception otherErr){}
            }
        }catch (Exception err){}
        this.saveStore=null;
    }
    
    public void saveGame(){
        try{
            this.saveStore=RecordStore.openRecordStore("savegame", true);
            ByteArrayOutputStream  baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt (this.lives);   
            dos.writeInt (this.levelIndex);
            dos.writeInt (this.score);
            if(this.sfxOn=="YES"){
                dos.writeInt (1);
            }else{
                dos.writeInt (0);
            }
            if(this.musicOn=="YES"){
                dos.writeInt (1);
            }else{
                dos.writeInt (0);
            }
            dos.close();
            byte[] rec = baos.toByteArray();
            if(this.saveStore.getNumRecords()==0){
                this.saveStore.addRecord(rec, 0, rec.length);
            }else{
                this.saveStore.setRecord(1,rec, 0, rec.length);
            }
            dos.close();
            baos.close();
            this.saveStore.closeRecordStore();
            this.saveStore=null;
            System.gc();
            this.hasSave=1;
        }catch (Exception err){ // e.g. storage full: report it and close the store
            System.out.println("ERROR > saving game "+err);
            try{
                this.saveStore.closeRecordStore();
            }catch (Exception closeErr){}
        }
    }

    public int submitScore(){
        HttpConnection hc = null;
        InputStream in=null;
        int res=0;
        try {
            hc = (HttpConnection) Connector.open("http://highscores.game.example/highscores/addscore.asp?device=SE_K700i&score="+this.score+"&nick="+this.playerName+"",Connector.READ_WRITE);
            hc.setRequestProperty("Connection", "close");
            if (hc.getResponseCode() == HttpConnection.HTTP_OK){
                in = hc.openInputStream();
                byte data[] = new byte[128];
                int total = 0;
                for(;;){
                    if (total < 128){
                        int got = in.read(data, total, 128-total);
                        if(got < 0){
                            break;
                        }else{
                            total += got;
                        }
                    }else{
                        break;
                    }
                }
                String result = new String(data, 0, total);
                this.onlineScore=0;
                this.onlineScore=Integer.valueOf(result.trim()).intValue();
            }else{
                res=-1;
            }
        } catch (Exception ioe) { // also a reply that is not a number, or no network permission
            res=-1;
        }
        if (in !=null) {
            try {
                in.close();
            } catch (IOException ioe3) {
            }
        }
        if (hc !=null) {
            try {
                hc.close();
            } catch (IOException ioe2) {

            }
        }
        return res;
    }
    
    public void playMidi(int midiIndex, int loopCount){
        try{
            if(this.midiPlayers[midiIndex] == null){ // the sound failed to load
                return;
            }
            if(this.currentMidi != -1){
                this.midiPlayers[this.currentMidi].stop();
            }
            this.midiPlayers[midiIndex].start();
            this.currentMidi=midiIndex;
        }catch (MediaException mediaExc){
            System.out.println("PLAY MIDI ERROR");
        }
    }
    
    void initSounds(){
        this.midiPlayers = new Player[8];
        byte soundIndex=0;
        for(;soundIndex<8;soundIndex++){ // a sound that fails leaves only its own player null
            try{
                this.midiStream = getClass().getResourceAsStream("/snd"+soundIndex+".mid");
                this.midiPlayers[soundIndex] = Manager.createPlayer(this.midiStream,"audio/midi");
                this.midiPlayers[soundIndex].prefetch();
                this.midiPlayers[soundIndex].setLoopCount(1);
            } catch(Exception stateExc){
                System.err.println("error prefetching i="+soundIndex);
            }
        }
        try{
            this.midiStream.close();
        } catch(Exception stateExc){
        }
        this.midiStream=null;
    }
}
