package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

class GameScreen extends Canvas implements Runnable {

	/**
	 * These values serve both state, which update() switches on, and nextState, which paint()
	 * switches on. The two are usually set together. nextState also takes 19 for the level-loading
	 * text and 311 for the team page, which have no constant.
	 */
	final static int phaseNothing = 0;
	final static int phaseMenu = 10;           // Hauptmenu
	final static int phaseLoadLevel = 11;      // Level Vorbereitung
	final static int phaseGame = 20;           // Spiel wird gespielt
	final static int phaseDialog = 30;         // Dialog Phase mit Station
	final static int phaseLoadImages = 70;
	final static int phaseLoadIconsAux = 71;
	final static int phaseLoadLevelAux = 72;
	final static int phaseShowIntro = 300;     // Zeigt die Intro Sequenz
	final static int phaseProduct = 310;       // Produkt Information
	final static int phaseScores = 320;        // Zeigt die Highliste
	final static int phaseHelp = 400;          // Hilfe
	final static int phaseQuit = 900;          // Beendet
	/**
	 * At 1, holding pound shows free memory in paint(), and key 1 during play ends the level with
	 * the normal time bonus.
	 */
	static int debugEnabled = 0;            // Debug Infos sichtbar
	/**
	 * Frame length in milliseconds, set by run(). When a frame's update() takes longer, the next
	 * frame starts at once without sleeping.
	 */
	int frameDelay;
	/**
	 * Its exit() is called from the quit state.
	 */
	static main midlet;
	Thread gameThread;
	boolean running;
	/**
	 * The world view is 176 by 144 pixels, and this buffer holds 23 by 19 tiles of 8 pixels.
	 * Shifted left and up by scrollOffsetX and scrollOffsetY, it still covers the view when the
	 * camera sits between tile edges. It is created once and kept across instances because the
	 * field is static.
	 */
	static Image backBuffer;
	static Graphics backBufferGraphics;
	/**
	 * Scratch image of the same size. redrawTiles(4) copies the back buffer into it and then back,
	 * 8 pixels to the right.
	 */
	static Image tileBuffer;
	static Graphics tileBufferGraphics;
	/**
	 * One pixel per map cell, rebuilt by buildLevel() and shown by the map dialog.
	 */
	static Image minimap;
	static Graphics minimapGraphics;
	/**
	 * Graphics of the paint() call in progress, and null outside it. fireShot() tests it before
	 * drawing a shot. drawEffects(), updateDoors() and drawLaser() draw through it without a test
	 * and are reached only from paint().
	 */
	Graphics currentGraphics;
	static RecordStore scoresStore;
	/**
	 * Must keep at least seven characters, because the name editor reads charAt(0) to charAt(6) on
	 * every frame. openScores() leaves seven dots here to edit.
	 */
	static String playerName = "       "; // aktueller Spieler Name
	static int score = 0;                   // aktueller Score Wert des Spielers
	/**
	 * Six entries each, best first. openScores() creates and fills them, and loading a level sets
	 * them to null, so each score screen calls openScores() before reading them.
	 */
	static String[] highscoreNames;         // Feld für die Namen
	static int[] highscoreValues;           // Feld für die Punktwerte
	static int nameCursor = 0;              // Cursor unter dem Namen
	static char[] nameChars;                // zwischenspeicher für Namen
	/**
	 * Only the literals YES and NO are ever assigned. Tests compare by reference with the literal
	 * YES, which matches because equal string literals are one interned object.
	 */
	static String soundEnabled = "YES";     // Sound an aus
	static String musicEnabled = "YES";     // Musik an oder aus
	/**
	 * Indexed by image number, the value kept in sprite column 1. loadSprites() fills the fixed
	 * slots, with mirrored twins from 47 to 63. Slots 24 to 26 are drawn in code. Each level frees
	 * 32 to 41 and loads its enemy images there and into 64 to 73. Slots 0 and 44 hold screen art.
	 */
	static Image[] images;                  // hält die geladenen Bilder
	/**
	 * Both are overwritten by each key press and cleared by any release, so only the last key
	 * counts. Handlers also clear them so a press acts once.
	 */
	static int lastKeyCode;                 // gedrückte Taste
	static int gameAction;                  // aktion
	/**
	 * Chooses the branch of update(), while nextState chooses what paint() draws. They differ
	 * during level loading, where nextState is phaseNothing or 19 so only the bars and the loading
	 * text show. They also differ on the score page, where state is phaseProduct so that any key
	 * returns to the menu.
	 */
	static int state = phaseNothing;        // aktueller Spiel zustand
	static int nextState = phaseNothing;    // Darstellungszustand
	/**
	 * Sheet of 8-by-8 tiles, iconsPerRow to a row. drawTileRegion() takes mirrored tiles from 8
	 * rows below the plain ones.
	 */
	static Image iconSheet;                 // die Iconplane für die Map
	static int iconsPerRow = 0;
	/**
	 * Grey level 0 to 250 of the start-up fades, stepping 25 per frame. phaseLoadIconsAux starts
	 * it at 650 and draws only at 250 or below, which holds the bar for about 16 frames before it
	 * fades out.
	 */
	static int fadeLevel;                   // Stufe der Überblendung
	/**
	 * Loop counter shared by update(), paint() and most helpers. A helper that loops on it
	 * overwrites the caller's value, so callers assign it again before each loop. drawDoorFrame()
	 * reads it as the index of the door updateDoors() is handling.
	 */
	static int loopIndex;                   // Schleifen Zähler
	/**
	 * Frame countdown. Key handling in the dialog and in name entry acts only at 0 and then sets
	 * 3, giving one step per four frames while a key is held. phaseLoadLevelAux also waits on it.
	 */
	static int pauseTicks = 0;              // lässt das Menu bzw. Dialog warten
	/**
	 * Index into menuLabels: 0 to 7 before play, and 1 to 5 in the menu opened from a game.
	 */
	static int menuIndex = 1;               // aktuelle Selektion im Hauptmenu
	static Random random;                   // Zufallsgenerator
	/**
	 * Set to 5 by menu entry 0 and after the game-over screens, and otherwise taken from the save.
	 * Each death takes one, and reaching 0 leads to the game-over screens.
	 */
	static int lives = 0;                   // aktuelle anzahl der leben
	/**
	 * Column 0 is the state: -1 free, 0 kept but neither drawn nor updated, 1 drawn and updated,
	 * and -99 updated but never drawn (lasers). Column 7 is a type code whose hundreds pick the
	 * behaviour in updateSprites(): 1 lift, 2 crate, 3 pickup or door light, 4 lift switch, 5
	 * laser, 6 robot, 7 drone. Columns 8 to 10 hold per-type values.
	 */
	static int[][] sprites;                 // die Sprite Liste
	/**
	 * addSprite() recounts it as the number of slots that are not free, and the sprite loops scan
	 * indices 0 to spriteCount - 1.
	 */
	static int spriteCount = 0;             // anzahl an Sprites die gerade benutzt werden
	/**
	 * Player position in thousandths of a pixel. The player sprite is anchored at horizontal
	 * centre and bottom, so playerX is the centre and playerY the feet. Divide by 1000 for pixels
	 * and by 8000 for map cells.
	 */
	static int playerX = 0;                 // Position des Spielers in Worldcoords
	static int playerY = 0;                 // Position des Spielers in Worldcoords
	/**
	 * Pixel copies taken once per update() frame, which updateSprites() and updateLifts() read for
	 * their hit and standing tests.
	 */
	static int playerScreenX = 0;
	static int playerScreenY = 0;
	static int playerSprite = 0;            // Spielersprite
	/**
	 * Slots of the muzzle-flash sprites shown beside the player while the shot pose lasts. The
	 * shot itself lives in shots.
	 */
	static int bulletRight = 0;             // der Laserschuss nach rechts
	static int bulletLeft = 0;              // der Laserschuss nach links
	static int facing = 0;                  // Blickrichtung (0 rechts, 1 links, -1 auf dem Lift)
	/**
	 * Direction passed to handleMove() last time. A different direction resets the walk-cycle
	 * countdown. Idle frames set 0 and a level reset sets -1.
	 */
	static int lastAction = -1;             // Id der Aktion
	/**
	 * Frame countdown with several uses: the walk-cycle step in handleMove(), the hold of the shot
	 * pose, the death animation steps and the hit pose after takeDamage().
	 */
	static int actionCooldown = 0;          // Wartezeit bis zur neuen ausführung der Action
	/**
	 * Never assigned, so it stays 0, which is the slot the first addSprite() in update() fills
	 * while the table is empty. It names the start-up splash sprite, which phaseLoadImages shows
	 * and which is freed before the menu or a level.
	 */
	static int pendingSprite;
	/**
	 * mapWidth * mapHeight tile ids stored row by row; drawTileRegion() reads them as unsigned.
	 */
	static byte[] tileMapData;              // Tile Ids der Map
	/**
	 * One code per cell, in the same layout. A negative byte marks a mirrored tile, and its code
	 * is the byte plus 128. Code 1 is ground, 2 is wall, and the markers handled in buildLevel()
	 * place objects. Lasers write 0 or 1 into the cell of their end piece as they switch.
	 */
	static byte[] collisionData;            // kollisions daten
	static int mapWidth = 0;                // Breite der Map in Tiles
	static int mapHeight = 0;               // Höhe der Map in Tiles
	/**
	 * Map cell at the top left of the back buffer, cameraX / 8000 and cameraY / 8000.
	 */
	static int tileX = 0;                   // X-te Position vom aktuell sichtbaren Tile
	static int tileY = 0;                   // Y-te Position vom aktuell sichtbaren Tile
	/**
	 * Tile position seen by the previous scrollCamera() call; a change along the direction of
	 * movement shifts the back buffer by one tile.
	 */
	static int lastTileX = -1;              // die letzte Position um festzustellen ob neu Berechnen
	static int lastTileY = -1;              // die letzte Position um festzustellen ob neu Berechnen
	static int[][] levelTable;              // beinhaltet die Welten Reihenfolge
	static int levelIndex = 0;              // aktuelles Level
	static int lastLevelId = -1;
	static int lastIconSet = -1;
	/**
	 * 1 closes the screen with black bars from top and bottom, 2 opens it, and 0 leaves it alone.
	 * paint() moves transitionProgress 4 pixels per frame.
	 */
	static int transitionDirection = 0;
	/**
	 * Height of each bar. Closing runs 0, 4, ..., 104, 108, about 27 frames, and many steps wait
	 * for 106 or more as the sign that the screen is fully black. Opening runs back down to 0.
	 */
	static int transitionProgress = 0;
	/**
	 * 1 while the bars are moving; the player cannot fire meanwhile.
	 */
	static int transitioning = 0;
	/**
	 * Set when a level finishes loading. The time to the exit gives the displayed time and the
	 * bonus (levelIndex + 1) * 7500 minus 10 per second.
	 */
	static long levelStartMillis;
	static long nowMillis;
	static long elapsedSeconds = 0L;
	static long elapsedMinutes = 0L;
	/**
	 * Top-left of the view in world coordinates, in thousandths of a pixel like playerX.
	 */
	static int cameraX = 0;                 // Position der Kamera
	static int cameraY = 0;                 // Position der Kamera
	/**
	 * Minus the camera's pixel offset inside its tile, 0 to -7. The back buffer and the sprites
	 * are drawn shifted by it.
	 */
	static int scrollOffsetX = 0;           // Pixel Offset der Welt
	static int scrollOffsetY = 0;           // Pixel Offset der Welt
	/**
	 * Restart point after a death. handleFall() stores it on every grounded frame, and a death
	 * stores it too.
	 */
	static int checkpointX = 0;             // letzter Checkpoint (X Position)
	static int checkpointY = 0;             // letzter Checkpoint (Y Position)
	static int checkpointCameraX = 0;       // letzter Checkpoint (Kameraposition)
	static int checkpointCameraY = 0;       // letzter Checkpoint (Kameraposition)
	/**
	 * A shot sets it, and only a frame with no key at all clears it, so holding fire gives a
	 * single shot.
	 */
	static int fireHeld = 0;                // Feuer gehalten
	/**
	 * Nine slots, of which the constructor fills 0, 4, 5 and 8. playSound() treats 2 and 3 as 5
	 * and returns early for an empty slot.
	 */
	static Player[] players;                // Player für Soundwiedergabe
	static int inGameMenu = 0;              // Menu wurde aus dem laufenden Spiel geöffnet
	/**
	 * blinkPhase flips on every fourth paint() and drives the blinking arrows, lights, markers and
	 * pickups.
	 */
	static int blinkTimer = 0;
	static int blinkPhase = 0;
	/**
	 * Opening angle of the shield drawn while star is held; it steps by -15 per frame down to
	 * -105. While it is below 0, robot and drone contact does no harm and enemy shots entering the
	 * shield zone are stopped.
	 */
	static int arcAngle = 0;
	/**
	 * Alternates on frames when the shield is fully open, so its outline is drawn every other
	 * frame.
	 */
	static int arcFlag = 0;
	/**
	 * Set to 2 when the shield stops a shot; the shield is drawn white while it counts down.
	 */
	static int flashTimer = 0;
	/**
	 * Shield energy from 0 to 400. Each frame with star held and the shield fully open costs 1,
	 * each frame without star adds 2 while below 400, and its bar shows fuel / 10 pixels.
	 */
	static int fuel = 400;
	/**
	 * Player slot started last, or -1. playSound() stops it before starting a different one, and
	 * switching music off stops it.
	 */
	static int currentMusic = -1;
	/**
	 * 1 from the moment a door starts opening until the arrival step; the shield is not drawn
	 * meanwhile.
	 */
	static int doorAnimating = 0;           // cutszene aktiv
	/**
	 * Step of the start-up bar fade: 0 fading in, 1 holding and fading out, 2 done.
	 */
	static int fadeCounter = 0;
	/**
	 * 1 while a typewriter line in drawText() is still growing; a later line starts only once it
	 * is 0.
	 */
	static int typing = 0;                  // text wird geschrieben
	static int typedChars = 0;
	static int spareCounter = 0;
	/**
	 * drawText() level of the line being typed. Lines with a lower level show in full, and higher
	 * ones do not show yet.
	 */
	static int typeStage = 0;
	static int[][] shots;                   // Schüsse
	static int[][] effects;                 // Explosionen
	static int[][] doors;                   // Tür Status
	/**
	 * Sprite indices of the lifts. updateLifts() stops at the first 0.
	 */
	static int[] lifts;                     // Lift Sprites der Map Max 10
	static int[][] stations;                // Stationen Max 10
	static int effectTick = 0;
	static int currentLift = 0;
	static int liftMoving = 0;
	static int slideY = 0;
	static short crouching = 0;
	static short falling = 0;
	static short pushDirection = 0;         // Richtung beim Zurückwerfen
	static int fallCounter = 0;             // wie lange ist gefallen
	static int doorLift = 0;
	static int activeSwitch = -1;
	static int pulseValue = 0;
	static short pulseDirection;
	static short knockbackTimer = 0;
	static short redrawFlag = 0;
	/**
	 * Player energy, 0 to 400. A hit takes 50 and a hard landing 20; the bar shows energy / 10
	 * pixels.
	 */
	static int energy = 400;
	static String[] menuLabels;
	static int animTick = 0;                // Animation für allg. Objekte
	static int animTickB = 0;               // 2te Animation für allg. Objekte
	static int[] headFrames;                // Animations Frames
	static int probeDepth = 0;
	static int shotHeight = 0;
	static int detectRange = 100;
	static int dialogOpen = 0;
	static int dialogType = 0;
	static int optionCount = 0;
	static int selectedOption = 0;
	static int selectedDoor = -1;
	static int selectedStation = 0;
	static int repairOption = 0;
	static int upgradeOption = 0;
	static int progressBar = 0;
	static int progressActive = 0;
	static int repairsLeft = 0;
	static int upgradesLeft = 0;
	/**
	 * medalCount unlocks doors, spareCount is spent at stations that need one, and
	 * energyPackCount refills energy with #.
	 */
	static int medalCount = 0;
	static int spareCount = 0;
	static int energyPackCount = 0;
	static int phase = 0;
	static int subPhase = 0;
	static int popupTimer = 0;
	static int popupMessage = 0;
	static int hiddenByCrate = 0;
	static int showHint = 0;
	static int hintOffset = 0;
	static int ringAngle = 0;
	static int ringTimer = 0;
	static int scrollIndex = 0;
	static int webScore = 0;
	static int scoresSaved = 0;
	static int minimapX = 0;
	static InputStream lanStream;
	static String[] texts;                  // strings
	static RecordStore saveStore;
	static int hasSave = 0;
	private Display display;
	// Bildnummer der gespiegelten Variante je Bild
	private static final int[] frameMap = {
		0, 1, 47, 48, 49, 50, 51, 52, 53, 54, 55, 11, 12, 13, 14, 15,
		16, 17, 18, 55, 56, 21, 57, 23, 24, 25, 26, 27, 58, 29, 59, 60,
		32, 64, 65, 67, 68, 69, 70, 71, 72, 73, 42, 43, 44, 45, 46, 47,
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64,
		65, 66, 67, 68, 69, 70, 71, 72, 73, 74
	};

	public GameScreen(main midlet) {
		this.midlet = midlet;

		display = Display.getDisplay(midlet);

		setFullScreenMode(true);

		initBuffers();

		loadSprites();

		texts = new String[204];
		loadTexts();

		// Laden
		loadGame();

		// Arrays füllen
		shots = new int[10][4];
		effects = new int[10][4];
		doors = new int[20][5];
		lifts = new int[10];
		stations = new int[10][5];
		headFrames = new int[5];
		headFrames[0] = 37;
		headFrames[1] = 38;
		headFrames[2] = 39;
		headFrames[3] = 38;
		headFrames[4] = 37;
		menuLabels = new String[8];
		menuLabels[0] = texts[1];
		menuLabels[1] = texts[2];
		if (soundEnabled == "YES") {
			menuLabels[2] = texts[3] + texts[7];
		} else {
			menuLabels[2] = texts[3] + texts[8];
		}
		if (musicEnabled == "YES") {
			menuLabels[3] = texts[4] + texts[7];
		} else {
			menuLabels[3] = texts[4] + texts[8];
		}
		menuLabels[4] = texts[99];
		menuLabels[5] = texts[6];
		menuLabels[6] = texts[26];
		menuLabels[7] = texts[27];

		// Level Tabelle: Level Id (Iconplane * 100 + Levelnummer) und Welt
		levelTable = new int[10][2];

		levelTable[0][0] = 101;
		levelTable[0][1] = 1;

		levelTable[1][0] = 102;
		levelTable[1][1] = 1;

		levelTable[2][0] = 103;
		levelTable[2][1] = 1;

		levelTable[3][0] = 104;
		levelTable[3][1] = 1;

		levelTable[4][0] = 205;
		levelTable[4][1] = 2;

		levelTable[5][0] = 206;
		levelTable[5][1] = 2;

		levelTable[6][0] = 207;
		levelTable[6][1] = 2;

		levelTable[7][0] = 208;
		levelTable[7][1] = 2;

		// Streamloader für die Sound
		try 
		{
			players = new Player[9];

			InputStream input = this.getClass().getResourceAsStream("/titel.mid");
			players[0] = Manager.createPlayer(input, "audio/midi");

			players[1] = null;
			InputStream inputB = this.getClass().getResourceAsStream("/briefing_commander_loop.mid");
			players[4] = Manager.createPlayer(inputB, "audio/midi");

			InputStream inputC = this.getClass().getResourceAsStream("/laser.mid");
			players[5] = Manager.createPlayer(inputC, "audio/midi");

			InputStream inputE = this.getClass().getResourceAsStream("/success.mid");
			players[8] = Manager.createPlayer(inputE, "audio/midi");
		} catch (Exception ex) {
			System.out.println("Cannot load midis " + ex.toString());
		}

		// Zufallsgenerator starten
		random = new Random();

		// Thread
		gameThread = new Thread(this);
		gameThread.start();
	}

	protected void keyPressed(int keyCode) {
		gameAction = getGameAction(keyCode);
		lastKeyCode = keyCode;

		switch (keyCode) {
		case 50:
			gameAction = UP;
			break;
		case 52:
			gameAction = LEFT;
			break;
		case 54:
			gameAction = RIGHT;
			break;
		case 56:
			gameAction = DOWN;
			break;
		default:
			break;
		}
	}

	protected void keyReleased(int keyCode) {
		gameAction = 0;
		lastKeyCode = 0;
	}

	public void update() {
		switch (state) {
		case phaseNothing:
			pauseTicks = 1;
			state = phaseLoadImages;
			nextState = phaseLoadImages;
			fadeLevel = 250;
			addSprite(0, 0, 0, 20, 0, 1, 400, 0, 0, 0);
			loadImage(0, "/iecom.png");
			break;

		case phaseMenu:
			if (gameAction == LEFT) {
				gameAction = 0;
				lastKeyCode = 0;

				if (inGameMenu == 0) 
				{
					if (hasSave == 0 && menuIndex == 2) {
						menuIndex = 1;
					}
					if (menuIndex > 0) {
						menuIndex--;
					} else {
						menuIndex = 7;
					}
				} else {
					if (menuIndex > 1) {
						menuIndex--;
					} else {
						menuIndex = 5;
					}
				}
			}

			if (gameAction == RIGHT) {
				gameAction = 0;
				lastKeyCode = 0;

				if (inGameMenu == 0) 
				{
					if (hasSave == 0 && menuIndex == 0) {
						menuIndex = 1;
					}
					if (menuIndex < 7) {
						menuIndex++;
					} else {
						menuIndex = 0;
					}
				} else {
					if (menuIndex < 5) 
					{
						menuIndex++;
					} else {
						menuIndex = 1;
					}
				}
			}

			// Auswahl
			if (gameAction == FIRE || lastKeyCode == 21 || lastKeyCode == -21 || lastKeyCode == KEY_NUM5) {

				gameAction = 0;
				lastKeyCode = 0;

				switch (menuIndex) {
				// Spielstand fortsetzen
				case 0: 
					resetLevel();
					transitionDirection = 1;
					transitionProgress = 0;
					state = phaseShowIntro;
					nextState = phaseShowIntro;
					phase = 0;
					subPhase = 0;
					levelIndex = 0;
					lives = 5;
					score = 0;
					lastLevelId = -1;
					lastIconSet = -1;

					if (musicEnabled == "YES") 
					{
						playSound(4, 0);
					}
					break;

				case 1:
					if (inGameMenu == 1) 
					{
						// zurück ins Spiel
						popupTimer = 1;
						state = phaseGame;
						nextState = phaseGame;
						inGameMenu = 0;
					} else {
						// New Game
						// resetLevel() drops the map, so the level must load again even with the same id.
						lastLevelId = -1;
						resetLevel();
						transitionDirection = 1;
						transitionProgress = 0;
						state = phaseLoadLevel;
						nextState = phaseNothing;
					}

					redrawFlag = 1;
					break;

				case 2: 
					// Sound
					if (soundEnabled == "YES") 
					{
						soundEnabled = "NO";
					} else {
						soundEnabled = "YES";
					}
					break;

				case 3: 
					// Musik
					if (musicEnabled == "YES") {
						musicEnabled = "NO";
						try {
							players[currentMusic].stop();
						} catch (Exception ex) 
						{
						}
					} else {
						musicEnabled = "YES";
					}
					break;

				case 4: 
					// Hilfe
					state = phaseHelp;
					nextState = phaseHelp;
					scrollIndex = 0;
					break;

				case 5: 
					// Ende
					if (inGameMenu == 1) 
					{
						// Speichern vor dem verlassen wenn im Spiel
						saveGame();
					}
					state = phaseQuit;
					nextState = phaseNothing;
					// Only slots 0, 4, 5 and 8 hold a player.
					for (int p = 0; p < 9; p++) 
					{
						if (players[p] != null) 
						{
							players[p].close();
							players[p] = null;
						}
					}

					players = null;
					System.gc();
					break;

				case 6: 
					// Scores
					openScores();
					state = phaseProduct;
					nextState = phaseScores;
					break;

				case 7:
					// Produkt Information
					state = phaseProduct;
					nextState = phaseProduct;
					break;

				default:
					break;
				}

				// Optionen anzeigen
				if (soundEnabled == "YES") 
				{
					menuLabels[2] = texts[3] + texts[7];
				} else {
					menuLabels[2] = texts[3] + texts[8];
				}

				if (musicEnabled == "YES") 
				{
					menuLabels[3] = texts[4] + texts[7];
				} else {
					menuLabels[3] = texts[4] + texts[8];
				}
			}
			break;

		// neues Level vorbereiten
		case phaseLoadLevel:
			if (transitionProgress >= 102 && transitionProgress < 106) {
				nextState = 19;
			}

			// wenn voll schwarz ist das Level aufbauen
			if (transitionProgress >= 106) {
				highscoreNames = null;
				highscoreValues = null;
				nameChars = null;
				resetSpriteSlot(pendingSprite);
				images[0] = null;
				images[1] = null;
				System.gc();
				resetLevel();
				transitionDirection = 2;
				state = phaseGame;
				nextState = phaseGame;
				redrawFlag = 1;
				buildLevel(levelIndex);
				nextState = phaseGame;
				redrawTiles(0);

				try 
				{
					players[5].prefetch();
				} catch (Exception ex) 
				{
				}

				levelStartMillis = System.currentTimeMillis();
			}
			break;

		// Spiel Zustand
		case phaseGame:
			showHint = 1;
			hintOffset = 0;

			// alle Reparaturen erledigt
			if (repairsLeft == 0 && levelTable[levelIndex][1] == 1 && dialogOpen == 0) {
				dialogOpen = 1;
				dialogType = 7;
				repairsLeft = -1;
				if (musicEnabled == "YES") 
				{
					playSound(8, 1);
				}
			}

			// alle Upgrades erledigt
			if (upgradesLeft == 0 && levelTable[levelIndex][1] == 2 && dialogOpen == 0) {
				dialogOpen = 1;
				dialogType = 7;
				upgradesLeft = -1;
				if (musicEnabled == "YES") {
					playSound(8, 1);
				}
			}

			// Menu aus dem Spiel öffnen
			if ((lastKeyCode == 22 || lastKeyCode == -22) && doorLift == 0 && transitionProgress == 0) {
				if (soundEnabled == "YES") 
				{
					playSound(2, 1);
				}

				state = phaseMenu;
				nextState = phaseMenu;
				inGameMenu = 1;
				menuIndex = 1;
			}

			// Karte anzeigen
			if (lastKeyCode == KEY_NUM0 && dialogOpen == 0) {
				dialogOpen = 1;
				dialogType = 10;
				minimapX = 88 - minimap.getWidth() / 2;
				lastKeyCode = 0;
			}

			// Schutzschild benutzen
			if (lastKeyCode == KEY_POUND && energyPackCount > 0 && ringTimer == 0) {
				energyPackCount--;
				redrawFlag = 1;
				energy = 400;
				ringTimer = 40;
				popupTimer = 40;
				popupMessage = 98;
			}

			// nach oben
			if (gameAction == UP && knockbackTimer == 0 && falling == 0) {
				checkStations();

				// ist am Lift
				if (currentLift != -1 && sprites[currentLift][9] == 0 && playerX / 1000 - 10 > sprites[currentLift][2]
						&& playerX / 1000 + 10 < sprites[currentLift][2] + 40) {

					// The player stands on an idle lift, within its 40-px width with a 10-px
					// margin on each side. Column 9 of a lift is its motion: 0 idle, 1 up, 2 down,
					// 3 called by a switch. updateLifts() carries it out.
					if (getTileAt(sprites[currentLift][2] + 24, sprites[currentLift][3]) == 8) 
					{
						sprites[currentLift][9] = 1;
						setSpriteType(playerSprite, 8);
						facing = -1;
					} else {
						crouching = 0;
					}
				} else if (crouching == 1) 
				{
					crouching = 0;
				}
			}

			// nach unten
			if (gameAction == DOWN && knockbackTimer == 0 && falling == 0) {
				if (currentLift != -1 && sprites[currentLift][9] == 0
						&& playerX / 1000 - 10 > sprites[currentLift][2]
						&& playerX / 1000 + 10 < sprites[currentLift][2] + 40) {

					if (getTileAt(sprites[currentLift][2] + 32, sprites[currentLift][3]) == 9) {
						sprites[currentLift][9] = 2;
						setSpriteType(playerSprite, 8);
						facing = -1;
						crouching = 0;
					} else {
						setSpriteType(playerSprite, 19);
						crouching = 1;
					}
				} else if (currentLift != -1 && sprites[currentLift][9] == 0 || currentLift == -1) {
					// Off any lift, or on an idle one, down crouches: image 19 and crouching 1.
					setSpriteType(playerSprite, 19);
					crouching = 1;
				}
			}

			// Bewegt sich nach Rechts
			if (gameAction == RIGHT && getTileAt(playerX / 1000 + 16, playerY / 1000) != 2
					&& knockbackTimer == 0 && falling == 0 && getSpriteType(playerSprite) != 9) {
				facing = 0;

				if (liftMoving == 0) {
					handleMove(6);
				} else {
					setSpriteType(playerSprite, 2);
					setSpriteFlip(playerSprite, 10);
				}
			}

			// Bewegt sich nach Links
			if (gameAction == LEFT && getTileAt(playerX / 1000 - 16, playerY / 1000) != 2
					&& knockbackTimer == 0 && falling == 0 && getSpriteType(playerSprite) != 9) {
				facing = 1;

				if (liftMoving == 0) {
					handleMove(4);
				} else {
					setSpriteType(playerSprite, 2);
					setSpriteFlip(playerSprite, 0);
				}
			}

			// Feuert Waffen
			if (gameAction == FIRE && fireHeld == 0 && facing != -1 && knockbackTimer == 0 && falling == 0
					&& doorLift == 0 && transitioning == 0) {
				fireShot(facing + 1, playerX / 1000, playerY / 1000 + crouching * 4 - 16, 255);
				if (soundEnabled == "YES") 
				{
					playSound(5, 1);
				}

				if (crouching == 0) {
					setSpriteType(playerSprite, 3);
				} else {
					setSpriteType(playerSprite, 20);
				}

				fireHeld = 1;
				if (facing == 0) 
				{
					setSpritePos(bulletRight, playerX / 1000 + 15, playerY / 1000 - 23 + crouching * 4);
					setSpriteFlip(bulletRight, getSpriteFlip(playerSprite));
					activateSprite(bulletRight);
				} else {
					setSpritePos(bulletLeft, playerX / 1000 - 15, playerY / 1000 - 23 + crouching * 4);
					setSpriteFlip(bulletLeft, getSpriteFlip(playerSprite));
					activateSprite(bulletLeft);
				}

				// schussverzögerung
				actionCooldown = 2;
			}

			// Animation nach dem schiessen
			if (getSpriteType(playerSprite) != 3 && getSpriteType(playerSprite) != 20) 
			{
				deactivateSprite(bulletRight);
				deactivateSprite(bulletLeft);
			} else if (actionCooldown > 0) 
			{
				actionCooldown--;
			} else {
				if (crouching == 0) 
				{
					setSpriteType(playerSprite, 2);
				} else {
					setSpriteType(playerSprite, 19);
				}

				deactivateSprite(bulletRight);
				deactivateSprite(bulletLeft);
			}

			updateLifts();

			if (lastKeyCode == KEY_STAR && knockbackTimer == 0) {
				setSpriteType(playerSprite, 2);
			} else if (gameAction == 0 && lastKeyCode == 0 && knockbackTimer == 0) {
				lastAction = 0;
				fireHeld = 0;
				if (currentLift != -1 && liftMoving == 1 && facing == -1 && dialogOpen == 0) {
					setSpriteType(playerSprite, 8);
				} else if (crouching == 0) 
				{
					setSpriteType(playerSprite, 2);
				} else {
					setSpriteType(playerSprite, 19);
				}

				if (facing == -1) 
				{
					setSpriteType(playerSprite, 8);
				}
			}

			// prüft fallen
			if (knockbackTimer == 0) 
			{
				handleFall();
			}

			if (knockbackTimer > 0 && pushDirection == 0) 
			{
				knockbackTimer--;
			}

			// von gegner zurückwerfen lassen nach rechts
			if (knockbackTimer > 0 && pushDirection == 1) 
			{
				knockbackTimer--;
				if (getTileAt(playerX / 1000 + 10, playerY / 1000) != 2) 
				{
					playerX = playerX + 4000;
					scrollCamera(6, 4000);
				}
			}

			// von gegner zurückwerfen lassen nach links
			if (knockbackTimer > 0 && pushDirection == 2) 
			{
				knockbackTimer--;
				if (getTileAt(playerX / 1000 - 10, playerY / 1000) != 2) {
					playerX = playerX - 4000;
					scrollCamera(4, 4000);
				}
			}

			// Todeszone
			if (playerY / 1000 > mapHeight * 8 + 20 && knockbackTimer == 0) 
			{
				energy = 0;
				transitionProgress = 0;
				transitionDirection = 1;
				knockbackTimer = -1;
			} else {
				// Tot
				if (knockbackTimer == 0 && energy <= 0) {
					knockbackTimer = -1;
					actionCooldown = 0;
					saveCheckpoint();
				}

				// Animation des Todes
				if (knockbackTimer < 0) {
					energy = 0;
					if (actionCooldown > 0) {
						actionCooldown--;
					} else {
						actionCooldown = 8;
						if (getSpriteType(playerSprite) == 31 && transitionProgress == 0) {
							transitionProgress = 0;
							transitionDirection = 1;
						}

						if (getSpriteType(playerSprite) == 30) {
							setSpriteType(playerSprite, 31);
						}

						if (getSpriteType(playerSprite) == 28 || getSpriteType(playerSprite) == 22) 
						{
							setSpriteType(playerSprite, 30);
						}
					}
				}
			}

			// Neustart nach abblenden
			if (transitionProgress >= 106 && energy == 0) {
				energy = 400;
				knockbackTimer = 0;
				lives--;
				transitionDirection = 2;
				redrawFlag = 1;

				if (lives == 0) {
					for (loopIndex = 0; loopIndex < 70; loopIndex++) {
						resetSpriteSlot(loopIndex);
					}
					resetLevel();
					if (musicEnabled == "YES") {
						playSound(4, 0);
					}
					lastLevelId = -1;
					lastIconSet = -1;
					state = phaseShowIntro;
					nextState = phaseShowIntro;
					showHint = 0;
					phase = 3;
					subPhase = 1;
					typeStage = 0;
					nowMillis = System.currentTimeMillis();
					elapsedSeconds = (nowMillis - levelStartMillis) / 1000L;
					elapsedMinutes = elapsedSeconds / 60L;
					score = (int) (score + 0L);
					elapsedSeconds = elapsedSeconds - elapsedMinutes * 60L;
				}

				playerX = checkpointX;
				playerY = checkpointY;

				// wenn Lift in der nähe
				if (currentLift != -1) 
				{
					playerY = sprites[currentLift][3] * 1000;
				}

				// Kameraposition zurücksetzen
				centerCamera();
				redrawTiles(0);
			}

			// Bildausgabe Blickrichtung
			if (facing == 1) 
			{
				setSpriteFlip(playerSprite, 10);
			} else {
				setSpriteFlip(playerSprite, 0);
			}

			playerScreenX = playerX / 1000;
			playerScreenY = playerY / 1000;

			setSpritePos(playerSprite, playerScreenX, playerScreenY);

			// Kamera scrollen
			autoScroll();

			// Cheatmode überspringt Level
			if (debugEnabled == 1 && lastKeyCode == KEY_NUM1) 
			{
				for (loopIndex = 0; loopIndex < 70; loopIndex++) {
					resetSpriteSlot(loopIndex);
				}
				resetLevel();
				state = phaseShowIntro;
				nextState = phaseShowIntro;
				showHint = 0;
				phase = 2;
				subPhase = 1;
				nowMillis = System.currentTimeMillis();
				elapsedSeconds = (nowMillis - levelStartMillis) / 1000L;
				elapsedMinutes = elapsedSeconds / 60L;
				long bonus = (levelIndex + 1) * 7500 - elapsedSeconds * 10L;

				if (bonus < 0L) 
				{
					bonus = 0L;
				}
				score = (int) (score + bonus);
				elapsedSeconds = elapsedSeconds - elapsedMinutes * 60L;
			}
			break;

		// Dialog Modus
		case phaseDialog:
			showHint = 0;

			if (pauseTicks > 0) 
			{
				pauseTicks--;
			} else {
				pauseTicks = 3;

				if (gameAction == UP && selectedOption > 0) 
				{
					if (soundEnabled == "YES") 
					{
						playSound(2, 1);
					}
					selectedOption--;
				}

				if (gameAction == DOWN && selectedOption < optionCount && selectedOption != -1 && optionCount != -1) 
				{
					if (soundEnabled == "YES") 
					{
						playSound(2, 1);
					}
					selectedOption++;
				}
			}
			if (progressActive == 0 && (gameAction == FIRE || lastKeyCode == 21 || lastKeyCode == -21
					|| lastKeyCode == KEY_NUM5 || lastKeyCode == KEY_NUM0 && dialogType == 10)) {
				showHint = 1;
				if (soundEnabled == "YES") 
				{
					playSound(3, 1);
				}
				lastKeyCode = 0;
				gameAction = 0;
				if (optionCount == selectedOption || selectedOption == -1) 
				{
					// Dialog verlassen
					redrawTiles(0);
					dialogOpen = 0;
					state = phaseGame;
					nextState = phaseGame;
					selectedOption = 0;
				} else {
					switch (dialogType) 
					{
					// Kein Zugang
					case 1: 
						if (selectedOption == 0 && medalCount > 0) 
						{
							selectedOption = -1;
							doors[selectedDoor][0] = 1;
							sprites[doors[selectedDoor][4]][1] = 25;

							// Gegenstück ebenfalls öffnen
							for (int a = 0; a < 20; a++) 
							{
								if (a != selectedDoor && doors[a][3] == doors[selectedDoor][3]) 
								{
									doors[a][0] = 1;
									sprites[doors[a][4]][1] = 25;
									a = 20;
								}
							}

							// Schlüssel wird abgezogen
							dialogType = 2;
							medalCount--;
						}
						break;

					// Infotext nur
					case 2: 
						selectedOption = -1;
						optionCount = -1;
						break;

					// Station Dialog
					case 3: 
						// Schalter wird umgeschaltet
						if (selectedOption == 0) 
						{
							loopIndex = 0;
							while (loopIndex < spriteCount) 
							{
								if (sprites[loopIndex][7] == 500 && sprites[loopIndex][8] == stations[selectedStation][0]) 
								{
									if (sprites[loopIndex][10] == 0) 
									{
										sprites[loopIndex][10] = 1;
										collisionData[sprites[loopIndex + 1][3] / 8 * mapWidth + sprites[loopIndex + 1][2] / 8] = 0;
									} else 
									{
										sprites[loopIndex][10] = 0;
										collisionData[sprites[loopIndex + 1][3] / 8 * mapWidth + sprites[loopIndex + 1][2] / 8] = 1;
									}
								}
								loopIndex++;
							}
						}

						// Reparieren
						if (selectedOption == repairOption) 
						{
							dialogType = 5;
							repairsLeft--;

							if (repairsLeft == 0) 
							{
								for (int a = 0; a < 20; a++) 
								{
									if (doors[a][3] == -99) {
										sprites[doors[a][4]][1] = 25;
										doors[a][0] = 1;
									}
								}
							}

							progressBar = 0;
							progressActive = 0;
							stations[selectedStation][4] = stations[selectedStation][4] - 10;
						}

						// Upgraden
						if (selectedOption == upgradeOption) 
						{
							upgradesLeft--;
							if (upgradesLeft > 0) 
							{
								dialogType = 9;
							}
							if (upgradesLeft == 0) 
							{
								for (int a = 0; a < 20; a++) 
								{
									if (doors[a][3] == -99) 
									{
										sprites[doors[a][4]][1] = 25;
										doors[a][0] = 1;
									}
								}
							}

							stations[selectedStation][4] = stations[selectedStation][4] - 1;
						}

						// Station entfernen nach benutzen
						if (stations[selectedStation][4] == 0 && stations[selectedStation][3] == 0) 
						{
							stations[selectedStation][0] = 0;
						}
						break;

					case 5: 
						selectedOption = -1;
						optionCount = -1;
						break;

					case 6: 
						selectedOption = -1;
						optionCount = -1;
						break;

					case 10: 
						selectedOption = -1;
						optionCount = -1;
						break;

					default:
						break;
					}
				}
			}
			break;

		case phaseLoadLevelAux:
			deactivateSprite(pendingSprite);
			resetSpriteSlot(pendingSprite);
			resetLevel();
			loadImage(0, "/logo.png");
			menuIndex = 0;
			if (pauseTicks > 0) {
				pauseTicks--;
				break;
			}
			state = phaseMenu;
			nextState = phaseMenu;
			typeStage = 0;
			fadeLevel = 250;
			if (musicEnabled == "YES") {
				playSound(0, 1);
			}
			break;

		// Product Information
		case phaseProduct:
			showHint = 1;
			hintOffset = 83;
			if (lastKeyCode != 0) 
			{
				lastKeyCode = 0;
				if (nextState == phaseProduct) 
				{
					nextState = 311;
				} else {
					state = phaseMenu;
					nextState = phaseMenu;
					showHint = 0;
					hintOffset = 0;
				}
			}
			break;

		case phaseQuit:
			midlet.exit();
			break;

		default:
			break;
		}
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics gr) {
		currentGraphics = gr;

		// Blinken alle 3 Cycles
		if (blinkTimer > 0) 
		{
			blinkTimer--;
		} else {
			blinkTimer = 3;
			if (blinkPhase == 0) 
			{
				blinkPhase = 1;
			} else {
				blinkPhase = 0;
			}
		}

		// pulsierende Farbe
		if (pulseDirection == 0) {
			if (pulseValue > 50) {
				pulseValue = pulseValue - 50;
			} else {
				pulseDirection = 1;
			}
		} else if (pulseValue < 250) {
			pulseValue = pulseValue + 50;
		} else {
			pulseDirection = 0;
		}

		switch (nextState) {
		case phaseMenu:
			{
				// Hintergrund
				if (inGameMenu == 0) 
				{
					gr.drawImage(images[0], 0, -4, 0);
				}
				if (inGameMenu == 1) 
				{
					gr.setClip(0, 16, 176, 144);
					gr.setClip(0, 0, 176, 204);
					gr.drawImage(backBuffer, scrollOffsetX, scrollOffsetY + 16, 20);
					drawSprites(currentGraphics);
					currentGraphics.setColor(0x00ff0000);
					gr.fillRect(0, 0, 176, 204);
				}

				int l = 151;
				int posJ = 155;
				gr.setFont(Font.getFont(0, 0, 8));
				gr.setColor(0x00ffffff);
				String sMenu = menuLabels[menuIndex];
				gr.setColor(0x00000000);
				gr.drawString(sMenu, 87, posJ, Graphics.HCENTER | Graphics.TOP);
				gr.drawString(sMenu, 89, posJ, Graphics.HCENTER | Graphics.TOP);
				gr.drawString(sMenu, 88, posJ - 1, Graphics.HCENTER | Graphics.TOP);
				gr.drawString(sMenu, 88, posJ + 1, Graphics.HCENTER | Graphics.TOP);
				gr.setColor(0x00ffffff);
				gr.drawString(sMenu, 88, posJ, Graphics.HCENTER | Graphics.TOP);

				// Pfeile links und rechts
				if (blinkPhase == 1) 
				{
					gr.setFont(Font.getFont(64, 1, 8));
					gr.setColor(0x00000000);
					gr.drawString("<", 7, posJ, Graphics.HCENTER | Graphics.TOP);
					gr.drawString("<", 10, posJ, Graphics.HCENTER | Graphics.TOP);
					gr.drawString(">", 166, posJ, Graphics.HCENTER | Graphics.TOP);
					gr.drawString(">", 169, posJ, Graphics.HCENTER | Graphics.TOP);
					gr.setColor(0x00aaaaaa);
					gr.drawString("<", 9, posJ, Graphics.HCENTER | Graphics.TOP);
					gr.drawString(">", 167, posJ, Graphics.HCENTER | Graphics.TOP);
					gr.setColor(0x00ffffff);
					gr.drawString("<", 8, posJ, Graphics.HCENTER | Graphics.TOP);
					gr.drawString(">", 168, posJ, Graphics.HCENTER | Graphics.TOP);
				}
				break;
			}

		// Spielstatus
		case phaseGame:
			gr.setClip(0, 32, 176, 144);
			gr.drawImage(backBuffer, scrollOffsetX, scrollOffsetY + 32, 20);

			// Schutzschild Ring
			if (ringTimer > 0) 
			{
				ringTimer--;
				gr.setColor(pulseValue, pulseValue, 255);
				ringAngle = ringAngle + 15;
				int ringX = (playerX - cameraX) / 1000 - 25;
				int ringY = (playerY - cameraY) / 1000 - 22 + 16;
				gr.drawArc(ringX, ringY, 50, 50, ringAngle, 20);
				gr.drawArc(ringX, ringY, 50, 50, ringAngle + 120, 20);
				gr.drawArc(ringX, ringY, 50, 50, ringAngle + 240, 20);
				gr.drawArc(ringX + 1, ringY + 1, 48, 48, ringAngle, 20);
				gr.drawArc(ringX + 1, ringY + 1, 48, 48, ringAngle + 120, 20);
				gr.drawArc(ringX + 1, ringY + 1, 48, 48, ringAngle + 240, 20);
			}

			// Stationen zeichnen
			for (loopIndex = 0; loopIndex < 10; loopIndex++) 
			{
				if (stations[loopIndex][0] > 0
						&& stations[loopIndex][1] > cameraX / 1000 - 16
						&& stations[loopIndex][1] + 24 < cameraX / 1000 + 176 + 16
						&& stations[loopIndex][2] > cameraY / 1000 - 32
						&& stations[loopIndex][2] + 16 < cameraY / 1000 + 144 + 32) 
				{
					if (stations[loopIndex][4] > 100) 
					{
						gr.setColor(pulseValue, 0, 0);
						gr.drawRect(stations[loopIndex][1] + 3 - cameraX / 1000, stations[loopIndex][2] + 3 - cameraY / 1000 + 32, 17, 10);
						gr.drawRect(stations[loopIndex][1] + 3 - cameraX / 1000 + 1, stations[loopIndex][2] + 3 - cameraY / 1000 + 1 + 32, 15, 8);
					} else {
						gr.setColor(pulseValue, pulseValue, pulseValue);
						if (stations[loopIndex][4] > 0) 
						{
							gr.drawRect(stations[loopIndex][1] + 3 - cameraX / 1000, stations[loopIndex][2] + 3 - cameraY / 1000 + 32, 17, 10);
						}
					}

					if (blinkPhase == 1) 
					{
						gr.setColor(0x00ffff00);
						gr.drawLine(stations[loopIndex][1] + 14 - cameraX / 1000, stations[loopIndex][2] + 16 - cameraY / 1000 + 32,
								stations[loopIndex][1] + 14 - cameraX / 1000 + 2, stations[loopIndex][2] + 16 - cameraY / 1000 + 32);
					}
				}
			}

			// Taste * : Schutzbogen
			if (lastKeyCode == KEY_STAR && liftMoving == 0 && fuel > 0 && knockbackTimer == 0 && doorAnimating == 0) {
				if (arcAngle > -100) 
				{
					arcAngle = arcAngle - 15;
				} else if (fuel > 0) 
				{
					fuel--;
					redrawFlag = 1;
				}

				if (flashTimer > 0) 
				{
					flashTimer--;
					gr.setColor(-1);
				} else {
					currentGraphics.setColor(0x0000fff6);
				}

				gr.fillArc((playerX - cameraX) / 1000 - 21, (playerY - cameraY) / 1000, 40, 60, 190, arcAngle);
				gr.fillArc((playerX - cameraX) / 1000 - 21, (playerY - cameraY) / 1000, 40, 60, -10, arcAngle * -1);

				if (arcAngle <= -100 && arcFlag == 0) 
				{
					gr.setColor(0x0000fff6);
					gr.drawArc((playerX - cameraX) / 1000 - 21, (playerY - cameraY) / 1000, 40, 60, 190, arcAngle);
					gr.drawArc((playerX - cameraX) / 1000 - 21, (playerY - cameraY) / 1000, 40, 60, -10, arcAngle * -1);
					arcFlag = 1;
				} else {
					arcFlag = 0;
				}
			} else {
				arcAngle = 0;
				flashTimer = 0;
			}

			// fuel auffüllen
			if ((lastKeyCode != KEY_STAR || lastKeyCode == 0) && fuel < 400) 
			{
				fuel = fuel + 2;
				redrawFlag = 1;
			}

			updateSprites();

			updateDoors();

			drawSprites(currentGraphics);

			// Explosionen
			drawEffects(0, 0, 0);

			// Schüsse
			fireShot(0, 0, 0, 0);

			// Dialog öffnen
			if (dialogOpen == 1) 
			{
				slideY = 104;
				dialogOpen = 2;
				state = phaseDialog;
				nextState = phaseDialog;
			}

			gr.setClip(0, 0, 176, 204);

			// Nachricht über dem Spiel anzeigen
			if (popupTimer > 1) 
			{
				gr.setColor(0x00000000);
				gr.fillRect(0, 0, 176, 32);
				drawText(gr, texts[popupMessage], 88, 6, 3, 0, 0x00a0a0a0);
				popupTimer--;
			}
			if (popupTimer == 1) 
			{
				gr.setColor(0x00000000);
				gr.fillRect(0, 0, 176, 32);
				popupTimer = 0;
			}

			if (transitionProgress == 0 && redrawFlag == 1) 
			{
				redrawFlag = 140;
				gr.setColor(0x00000000);
				gr.fillRect(0, 176, 176, 28);

				// Balken rahmen
				gr.setColor(0x00999999);
				gr.drawRoundRect(8, 192, 43, 7, 5, 5);
				gr.drawRoundRect(62, 192, 37, 7, 5, 5);

				// Energie balken
				for (loopIndex = 0; loopIndex < 40; loopIndex++) 
				{
					gr.setColor(255, 255 - loopIndex * 6, 0);
					gr.drawLine(10 + loopIndex, 196, 10 + loopIndex, 197);
				}
				gr.setColor(0x00000000);
				gr.fillRect(10, 196, 40 - energy / 10, 2);

				// fuel balken
				for (loopIndex = 0; loopIndex < 40; loopIndex++) 
				{
					gr.setColor(0x0000fffc);
					gr.drawLine(10 + loopIndex, 194, 10 + loopIndex, 194);
				}
				gr.setColor(0x00000000);
				gr.fillRect(10, 194, 40 - fuel / 10, 2);

				// anzeige der Leben
				gr.setColor(0x0000ff00);
				for (loopIndex = 0; loopIndex < lives; loopIndex++) 
				{
					gr.fillRect(64 + loopIndex * 7, 194, 6, 4);
				}
			}

			// Rahmen der Energieanzeige pulsieren lassen
			if (redrawFlag > 100) 
			{
				redrawFlag--;
				if (redrawFlag == 100) 
				{
					redrawFlag = 0;
					gr.setColor(0, 0, 0);
				} else {
					gr.setColor(pulseValue, pulseValue, pulseValue);
				}

				gr.drawRect(9, 193, 41, 5);
			}
			break;

		// Dialog Status
		case phaseDialog:
			// Dialog Fenster aufklappen
			if (slideY > 50) 
			{
				slideY -= 10;
			} else 
			{
				dialogOpen = 3;
				state = phaseDialog;
				nextState = phaseDialog;
				slideY = 40;
			}

			gr.setClip(0, 32, 176, 144);
			gr.drawImage(backBuffer, scrollOffsetX, scrollOffsetY + 32, 20);
			drawSprites(currentGraphics);

			currentGraphics.setColor(0x00659fff);
			gr.fillRect(5, slideY, 166, (94 - slideY) * 2);
			gr.setColor(0x00ffffff);
			gr.drawRect(5, slideY, 166, (94 - slideY) * 2);
			gr.setColor(0x00000000);
			gr.drawRect(4, slideY - 1, 168, (94 - slideY) * 2 + 2);

			gr.translate(0, 32);
			if (dialogOpen == 3) 
			{
				// Auswahlbalken
				if (blinkPhase == 1 && selectedOption != -1) 
				{
					gr.setColor(0);
					gr.fillRect(6, 38 + selectedOption * 20, 165, 20);
				}

				switch (dialogType) 
				{
				// Kein Zugang
				case 1: 
					gr.setColor(0x00ffff00);
					gr.fillRoundRect(10, 19, 13, 20, 5, 5);
					drawText(gr, "!", 16, 20, 0, 0, 0x00000000);
					drawText(gr, texts[10], 30, 20, 0, 0, 0x00ffffff);
					if (medalCount > 0) 
					{
						drawText(gr, texts[11] + " (" + medalCount + ")", 10, 40, 0, 0, 0x00ffffff);
					} else {
						drawText(gr, texts[13], 10, 40, 0, 0, 0x00ffffff);
					}
					drawText(gr, texts[14], 10, 60, 0, 0, 0x00ffffff);
					optionCount = 1;
					break;

				case 2: 
					gr.setColor(0x0000ff00);
					gr.fillRoundRect(10, 44, 13, 20, 5, 5);
					drawText(gr, "!", 16, 45, 0, 0, 0x00000000);
					drawText(gr, texts[15], 30, 45, 0, 0, 0x00ffffff);
					break;

				// Station
				case 3:
					{
						if (stations[selectedStation][0] != 0) 
						{
							drawText(gr, "== " + texts[16] + " " + stations[selectedStation][0] + " ==", 88, 20, 3, 0, 0x00ffffff);
						}

						int ry = 40;
						optionCount = 0;
						repairOption = -1;
						upgradeOption = -1;

						// Schalter Option
						if (stations[selectedStation][3] > 0) 
						{
							if (sprites[stations[selectedStation][3]][10] == 0) 
							{
								loopIndex = 22;
							} else {
								loopIndex = 21;
							}
							drawText(gr, texts[17] + " " + texts[loopIndex], 10, ry, 0, 0, 0x00ffffff);
							ry += 20;
							optionCount++;
						}

						// Reparieren
						if (stations[selectedStation][4] == 10 || stations[selectedStation][4] == 11) 
						{
							drawText(gr, texts[18], 10, ry, 0, 0, 0x00ffffff);
							ry += 20;
							repairOption = optionCount;
							optionCount++;
						}

						// Upgraden
						if (stations[selectedStation][4] == 11 || stations[selectedStation][4] == 1) 
						{
							drawText(gr, texts[19], 10, ry, 0, 0, 0x00ffffff);
							ry += 20;
							upgradeOption = optionCount;
							optionCount++;
						}

						// abbrechen
						drawText(gr, texts[14], 10, ry, 0, 0, 0x00ffffff);
						break;
					}

				case 4: 
					gr.setColor(0x00ffff00);
					gr.fillRoundRect(10, 34, 13, 20, 5, 5);
					drawText(gr, "!", 16, 35, 0, 0, 0x00000000);
					drawText(gr, texts[23], 30, 35, 0, 0, 0x00ffffff);
					drawText(gr, texts[24], 30, 55, 0, 0, 0x00ffffff);
					drawText(gr, texts[200], 30, 75, 0, 0, 0x00ffffff);
					selectedOption = -1;
					break;

				// Reparaturvorgang
				case 5: 
					drawText(gr, texts[25], 10, 40, 0, 0, 0x00ffffff);
					if (progressBar < 156) 
					{
						progressBar = progressBar + 3;
						gr.fillRect(10, 60, progressBar, 10);
						selectedOption = -1;
						progressActive = 1;
						break;
					}
					progressActive = 0;
					if (repairsLeft > 0) 
					{
						dialogType = 8;
					} else {
						dialogType = 3;
					}
					selectedOption = 0;
					break;

				case 6: 
					gr.setColor(0x00ff0000);
					gr.fillRoundRect(10, 19, 10, 20, 5, 5);
					drawText(gr, "!", 16, 20, 0, 0, 0x00ffffff);
					drawText(gr, texts[10], 30, 20, 0, 0, 0x00ffffff);
					drawText(gr, texts[54], 10, 40, 0, 0, 0x00ffffff);
					drawText(gr, texts[55], 10, 60, 0, 0, 0x00ffffff);
					drawText(gr, texts[56], 10, 80, 0, 0, 0x00ffffff);
					selectedOption = -1;
					optionCount = -1;
					break;

				case 7: 
					gr.setColor(0x0000ff00);
					gr.fillRoundRect(10, 24, 10, 20, 5, 5);
					drawText(gr, "!", 16, 25, 0, 0, 0x00000000);
					drawText(gr, texts[77], 30, 25, 0, 0, 0x00ffffff);
					drawText(gr, texts[78], 30, 45, 0, 0, 0x00ffffff);
					drawText(gr, texts[79], 30, 65, 0, 0, 0x00ffffff);
					selectedOption = -1;
					optionCount = -1;
					break;

				// Informationen über Reparaturen
				case 8: 
					drawText(gr, texts[89], 10, 10, 0, 0, 0x00ffffff);
					drawText(gr, texts[90], 10, 30, 0, 0, 0x00ffffff);
					drawText(gr, "" + repairsLeft + " " + texts[91], 10, 50, 0, 0, 0x00ffffff);
					drawText(gr, texts[92], 10, 70, 0, 0, 0x00ffffff);
					drawText(gr, texts[201], 10, 90, 0, 0, 0x00ffffff);
					selectedOption = -1;
					optionCount = -1;
					break;

				// Upgrades
				case 9: 
					drawText(gr, texts[93], 10, 10, 0, 0, 0x00ffffff);
					drawText(gr, texts[94], 10, 30, 0, 0, 0x00ffffff);
					drawText(gr, "" + upgradesLeft + " " + texts[95], 10, 50, 0, 0, 0x00ffffff);
					selectedOption = -1;
					optionCount = -1;
					break;

				// Karte zeichnen
				case 10: 
					drawText(gr, texts[97], 88, 20, 3, 0, 0x00ffffff);
					gr.drawImage(minimap, 88, 40, 17);
					gr.drawImage(images[42], 20, 110, 36);
					drawText(gr, "" + spareCount, 40, 98, 0, 0, 0x00ffffff);
					gr.drawImage(images[45], 83, 110, 33);
					drawText(gr, "" + medalCount, 95, 98, 0, 0, 0x00ffffff);
					gr.drawImage(images[21], 147, 110, 40);
					drawText(gr, "" + energyPackCount, 150, 98, 0, 0, 0x00ffffff);

					for (int a = 0; a < spriteCount; a++) 
					{
						switch (sprites[a][7] / 100) 
						{
						case 1: // Lift
							gr.setColor(255, 255, 0);
							gr.drawRect(minimapX + sprites[a][2] / 8, 40 + sprites[a][3] / 8, 5, 1);
							break;
						case 5: // Laser
							if (sprites[a][10] != 0) 
							{
								gr.setColor(pulseValue, 0, 0);
								gr.drawRect(minimapX + sprites[a][2] / 8, 40 + sprites[a][3] / 8, 0, sprites[a][9] / 8);
							}
							break;
						default:
							break;
						}
					}

					// Stationen
					for (int a = 0; a < 10; a++) 
					{
						if (stations[a][0] > 0) 
						{
							if (blinkPhase == 1 && stations[a][4] > 0) 
							{
								gr.setColor(0x00c2e0ff);
							} else {
								gr.setColor(0x007da3ca);
							}
							gr.drawRect(minimapX + stations[a][1] / 8, 40 + stations[a][2] / 8, 2, 1);
							gr.setColor(0x007da3ca);
							gr.drawRect(minimapX + stations[a][1] / 8, 42 + stations[a][2] / 8, 2, 1);
						}
					}

					for (int a = 0; a < 20; a++) 
					{
						if (doors[a][0] > 0) 
						{
							gr.setColor(0x007da3ca);
							gr.fillRect(minimapX + doors[a][1] / 8, 40 + doors[a][2] / 8, 3, 4);
						}

						if (doors[a][3] == -99 && doors[a][0] == 1) 
						{
							gr.setColor(pulseValue, pulseValue, pulseValue);
							gr.fillRect(minimapX + doors[a][1] / 8, 40 + doors[a][2] / 8, 3, 4);
						}
					}

					// Spieler
					gr.setColor(255, 0, 0);
					if (blinkPhase == 1) 
					{
						gr.drawRect(minimapX + playerX / 8000, 37 + playerY / 8000, 1, 1);
					} else {
						gr.drawRect(minimapX + playerX / 8000 - 1, 36 + playerY / 8000, 3, 3);
					}

					selectedOption = -1;
					optionCount = -1;
					break;

				default:
					break;
				}
			}

			gr.translate(0, -32);
			break;

		case phaseLoadImages:
			if (fadeLevel > 0) 
			{
				fadeLevel = fadeLevel - 25;
				gr.setColor(fadeLevel, fadeLevel, fadeLevel);
				gr.fillRect(0, 0, 176, 204);
				break;
			}
			state = phaseLoadIconsAux;
			nextState = phaseLoadIconsAux;
			setSpritePos(pendingSprite, 48, 63);
			activateSprite(pendingSprite);
			break;

		case phaseLoadIconsAux:
			if (fadeCounter == 0) {
				if (fadeLevel < 250) {
					fadeLevel = fadeLevel + 25;
					gr.setColor(fadeLevel, fadeLevel, fadeLevel);
					gr.fillRect(48, 95, 81, 13);
				} else {
					fadeCounter = 1;
					fadeLevel = 650;
				}
			} else if (fadeLevel > 0) {
				fadeLevel = fadeLevel - 25;
				if (fadeLevel <= 250) {
					gr.setColor(fadeLevel, fadeLevel, fadeLevel);
					gr.fillRect(48, 95, 81, 13);
				}
			} else {
				fadeCounter = 2;
				state = phaseLoadLevelAux;
				nextState = phaseNothing;
			}
			drawSprites(currentGraphics);
			break;

		// Intro, Levelende und Game Over
		case phaseShowIntro:
			{
				showHint = 0;

				if ((lastKeyCode == 21 || lastKeyCode == -21) && phase == 1 && levelIndex < 7) 
				{
					lastKeyCode = 0;
					state = phaseLoadLevel;
					nextState = phaseNothing;
					transitionDirection = 1;
					transitionProgress = 0;
					images[44] = null;

					if (soundEnabled == "YES") 
					{
						playSound(2, 1);
					}
				}

				if (lastKeyCode == 21 && phase == 3 && subPhase == 3) 
				{
					subPhase = 4;
					lastKeyCode = 0;
				}

				if ((lastKeyCode == 22 || lastKeyCode == -22) && phase == 3 && subPhase == 3) 
				{
					subPhase = 10;
					lastKeyCode = 0;
				} else if (lastKeyCode == 22 || lastKeyCode == -22) 
				{
					subPhase++;
					lastKeyCode = 0;
					typeStage = 3;
				}

				int posJ = 140;

				switch (phase) {
				case 0:
					if (transitionProgress >= 106) {
						transitionDirection = 2;
						phase = 1;
						subPhase = 0;
						typeStage = 0;
					}
					break;

				case 1:
					// Nachrichten vom Commander
					if (images[44] == null) 
					{
						loadImage(44, "/commander.png");
					}
					currentGraphics.setColor(0x00316128);
					currentGraphics.fillRect(0, 32, 176, 172);
					currentGraphics.setColor(0x0058ab48);
					if (blinkPhase == 1) 
					{
						currentGraphics.setColor(0x00ff0000);
					}
					currentGraphics.fillRect(0, 0, 176, 36);
					currentGraphics.drawImage(images[44], 150, 18, 6);
					if (transitionProgress == 0) 
					{
						drawText(currentGraphics, texts[29], 4, 0, 0, 1, 0x00c7ffbc);
						drawText(currentGraphics, texts[30], 4, 16, 0, 2, 0x00c7ffbc);

						switch (subPhase) {
						case 0: 
							scrollIndex = 31;
							drawText(currentGraphics, texts[scrollIndex], 4, 40, 0, 3, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 1], 4, 60, 0, 4, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 2], 4, 80, 0, 5, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 3], 4, 100, 0, 6, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 4], 4, 120, 0, 7, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 5], 4, 140, 0, 8, 0x0084d575);
							posJ = 140;
							break;

						case 1:
							scrollIndex = 38;
							drawText(currentGraphics, texts[scrollIndex], 4, 40, 0, 3, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 1], 4, 60, 0, 4, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 2], 4, 80, 0, 5, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 3], 4, 100, 0, 6, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 4], 4, 120, 0, 7, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 5], 4, 140, 0, 8, 0x0084d575);
							posJ = 140;
							break;

						case 2:
							scrollIndex = 45;
							drawText(currentGraphics, texts[scrollIndex], 4, 40, 0, 3, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 1], 4, 60, 0, 4, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 2], 4, 80, 0, 5, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 3], 4, 100, 0, 6, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 4], 4, 120, 0, 7, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 5], 4, 140, 0, 8, 0x0084d575);
							posJ = 140;
							break;

						case 3:
							// exit intro
							state = phaseLoadLevel;
							nextState = phaseNothing;
							transitionDirection = 1;
							transitionProgress = 0;
							images[44] = null;

							if (soundEnabled == "YES") 
							{
								playSound(2, 1);
							}
							break;

						case 10:
							scrollIndex = 64;
							drawText(currentGraphics, texts[scrollIndex], 4, 40, 0, 3, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 1], 4, 60, 0, 4, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 2], 4, 80, 0, 5, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 3], 4, 100, 0, 6, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 4], 4, 120, 0, 7, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 5], 4, 140, 0, 8, 0x0084d575);
							posJ = 140;
							break;

						case 11:
							scrollIndex = 71;
							drawText(currentGraphics, texts[scrollIndex], 4, 40, 0, 3, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 1], 4, 60, 0, 4, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 2], 4, 80, 0, 5, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 3], 4, 100, 0, 6, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 4], 4, 120, 0, 8, 0x0084d575);
							posJ = 120;
							break;

						case 12:
							// exit intro
							state = phaseLoadLevel;
							nextState = phaseNothing;
							transitionDirection = 1;
							transitionProgress = 0;
							images[44] = null;

							if (soundEnabled == "YES") 
							{
								playSound(2, 1);
							}
							break;

						case 30:
							scrollIndex = 186;
							drawText(currentGraphics, texts[scrollIndex], 4, 40, 0, 3, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 1], 4, 60, 0, 4, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 2], 4, 80, 0, 5, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 3], 4, 100, 0, 6, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 4], 4, 120, 0, 7, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 5], 4, 140, 0, 8, 0x0084d575);
							posJ = 140;
							break;

						case 31:
							scrollIndex = 193;
							drawText(currentGraphics, texts[scrollIndex], 4, 40, 0, 3, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 1], 4, 60, 0, 4, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 2], 4, 80, 0, 5, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 3], 4, 100, 0, 6, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 4], 4, 120, 0, 7, 0x0084d575);
							drawText(currentGraphics, texts[scrollIndex + 5], 4, 140, 0, 8, 0x0084d575);
							posJ = 140;
							break;

						case 32:
							phase = 3;
							subPhase = 2;
							break;

						default:
							break;
						}
					}

					// Weiter Hinweis blinken lassen
					if (blinkPhase == 1 && typeStage == 8) 
					{
						currentGraphics.fillRect(164, posJ + 1, 8, 13);
					}
					break;

				case 2:
					// Levelende
					switch (subPhase) 
					{
					case 1:
						if (images[44] == null) 
						{
							loadImage(44, "/commander.png");
						}

						currentGraphics.setColor(0x00666666);
						currentGraphics.fillRect(0, 32, 176, 152);
						currentGraphics.setColor(0x00bebebe);
						currentGraphics.fillRect(0, 0, 176, 36);
						currentGraphics.drawImage(images[44], 150, 18, 6);

						drawText(currentGraphics, texts[61], 4, 0, 0, 1, 0x00c7ffbc);
						drawText(currentGraphics, texts[62], 4, 16, 0, 2, 0x00c7ffbc);
						drawText(currentGraphics, texts[58], 88, 40, 3, 0, 0x0084d575);
						drawText(currentGraphics, texts[59], 88, 70, 3, 0, 0x0084d575);
						if (elapsedSeconds < 10L) 
						{
							drawText(currentGraphics, "[ " + elapsedMinutes + ":0"
									+ elapsedSeconds + " ]", 88, 90, 3, 0, 0x00ffffff);
						} else 
						{
							drawText(currentGraphics, "[ " + elapsedMinutes + ":"
									+ elapsedSeconds + " ]", 88, 90, 3, 0, 0x00ffffff);
						}
						drawText(currentGraphics, texts[60], 88, 120, 3, 0, 0x0084d575);
						drawText(currentGraphics, "" + score, 88, 140, 3, 0, 0x00ffffff);
						break;

					case 2:
						// nächstes Level
						if (levelIndex == 7)
						{
							state = phaseShowIntro;
							nextState = phaseShowIntro;
							phase = 1;
							subPhase = 30;
							phase = 1;
							showHint = 0;
							break;
						}

						if (levelTable[levelIndex + 1][1] == levelTable[levelIndex][1]) 
						{
							levelIndex++;
							state = phaseLoadLevel;
							nextState = phaseNothing;
							transitionDirection = 1;
							transitionProgress = 0;
							images[44] = null;
							break;
						}

						levelIndex++;
						state = phaseShowIntro;
						nextState = phaseShowIntro;
						phase = 1;
						showHint = 0;

						if (levelTable[levelIndex][1] == 1) 
						{
							subPhase = 0;
						}

						if (levelTable[levelIndex][1] == 2) 
						{
							subPhase = 10;
						}

						if (levelTable[levelIndex][1] == 3) 
						{
							subPhase = 20;
						}
						break;

					default:
						break;
					}
					break;

				case 3:
					// Game Over
					switch (subPhase) {
					case 1:
						if (images[44] == null) {
							loadImage(44, "/commander.png");
						}

						currentGraphics.setColor(0x00ff2a00);
						currentGraphics.fillRect(0, 32, 176, 152);
						currentGraphics.setColor(0x00b40000);
						currentGraphics.fillRect(0, 0, 176, 36);
						currentGraphics.drawImage(images[44], 150, 18, 6);

						drawText(currentGraphics, texts[80], 4, 0, 0, 0, 0x00ffffff);
						drawText(currentGraphics, texts[81], 4, 16, 0, 0, 0x00ffffff);
						if (blinkPhase == 1) 
						{
							drawText(currentGraphics, texts[84], 88, 40, 3, 0, 0x00ffffff);
						}
						drawText(currentGraphics, texts[82] + " " + (levelIndex + 1), 88, 70, 3, 0, 0x00ffc600);
						drawText(currentGraphics, texts[59], 88, 100, 3, 0, 0x00ffc600);
						if (elapsedSeconds < 10L) 
						{
							drawText(currentGraphics, "[ " + elapsedMinutes + ":0"
									+ elapsedSeconds + " ]", 88, 120, 3, 0, 0x00ffffff);
						} else 
						{
							drawText(currentGraphics, "[ " + elapsedMinutes + ":"
									+ elapsedSeconds + " ]", 88, 120, 3, 0, 0x00ffffff);
						}
						drawText(currentGraphics, texts[83], 88, 140, 3, 0, 0x00ffc600);
						drawText(currentGraphics, "" + score, 88, 160, 3, 0, 0x00ffffff);
						break;

					case 2:
						// Score prüfen
						images[44] = null;
						openScores();
						if (highscoreValues[5] < score) 
						{
							scoresSaved = 0;
							subPhase = 3;
							break;
						}
						subPhase = 9;
						break;

					case 3:
						{
							// Name eingeben
							nameChars[0] = playerName.charAt(0);
							nameChars[1] = playerName.charAt(1);
							nameChars[2] = playerName.charAt(2);
							nameChars[3] = playerName.charAt(3);
							nameChars[4] = playerName.charAt(4);
							nameChars[5] = playerName.charAt(5);
							nameChars[6] = playerName.charAt(6);
							int swap = nameChars[nameCursor];

							if (pauseTicks > 0) 
							{
								pauseTicks--;
							} else {
								if (gameAction == LEFT) 
								{
									pauseTicks = 3;
									if (nameCursor != 0) 
									{
										nameCursor--;
									}
								}

								// rechts
								if (gameAction == RIGHT) 
								{
									pauseTicks = 3;
									if (nameCursor != 6) 
									{
										nameCursor++;
									}
								}

								// runter
								if (gameAction == DOWN) 
								{
									pauseTicks = 3;
									if (swap == 57) 
									{
										swap = 64;
									}

									if (swap < 90) 
									{
										swap++;
									} else {
										swap = 48;
									}
									nameChars[nameCursor] = (char) swap;
								}

								// hoch
								if (gameAction == UP) 
								{
									pauseTicks = 3;
									if (swap == 65) 
									{
										swap = 58;
									}

									if (swap > 48) 
									{
										swap--;
									} else {
										swap = 90;
									}
									nameChars[nameCursor] = (char) swap;
								}
							}

							// Namen
							playerName = "";
							playerName = "" + nameChars[0] + nameChars[1]
									+ nameChars[2] + nameChars[3] + nameChars[4]
									+ nameChars[5] + nameChars[6];

							currentGraphics.setColor(0x00ff2a00);
							currentGraphics.fillRect(0, 0, 176, 184);
							currentGraphics.setColor(0x00b40000);
							currentGraphics.fillRect(0, 40, 176, 20);

							drawText(currentGraphics, texts[85], 88, 42, 3, 0, 0x00ffffff);
							drawText(currentGraphics, "< " + score + " >", 88, 70, 3, 0, 0x00ffffff);
							drawText(currentGraphics, texts[86], 88, 100, 3, 0, 0x00ffffff);

							if (blinkPhase == 1) 
							{
								currentGraphics.setColor(155, 155, 155);
							} else {
								currentGraphics.setColor(0, 0, 0);
							}

							currentGraphics.fillRect(60 + nameCursor * 8, 130, 9, 10);
							drawText(currentGraphics, "" + playerName.charAt(0), 64, 120, 3, 0, 0x00ffffff);
							drawText(currentGraphics, "" + playerName.charAt(1), 72, 120, 3, 0, 0x00ffffff);
							drawText(currentGraphics, "" + playerName.charAt(2), 80, 120, 3, 0, 0x00ffffff);
							drawText(currentGraphics, "" + playerName.charAt(3), 88, 120, 3, 0, 0x00ffffff);
							drawText(currentGraphics, "" + playerName.charAt(4), 96, 120, 3, 0, 0x00ffffff);
							drawText(currentGraphics, "" + playerName.charAt(5), 104, 120, 3, 0, 0x00ffffff);
							drawText(currentGraphics, "" + playerName.charAt(6), 112, 120, 3, 0, 0x00ffffff);
							break;
						}

					case 4:
						if (scoresSaved == 0) 
						{
							insertScore(score);
						}

						currentGraphics.setColor(0, 0, 0);
						currentGraphics.fillRect(0, 0, 176, 204);
						currentGraphics.setColor(0, 0, 155);
						currentGraphics.fillRect(0, 16, 176, 172);
						drawText(currentGraphics, texts[174], 88, 55, 3, 0, 0x00ffffff);
						drawText(currentGraphics, texts[175], 88, 75, 3, 0, 0x00ffffff);
						// The upload starts next frame, after this message has been drawn.
						subPhase = 5;
						break;

					case 5:
						// Score an den Server senden, in a thread of its own so that paint() does
						// not wait for the network. subPhase 11 waits for its answer.
						subPhase = 11;
						new Thread() 
						{
							public void run() 
							{
								if (submitScore() == 0) 
								{
									score = 0;
									subPhase = 8;
									return;
								}
								subPhase = 6;
								scoresSaved = -1;
							}
						}.start();
						break;

					case 6:
						currentGraphics.setColor(0, 0, 0);
						currentGraphics.fillRect(0, 0, 176, 204);
						currentGraphics.setColor(0, 0, 155);
						currentGraphics.fillRect(0, 16, 176, 172);
						scrollIndex = 168;
						drawText(currentGraphics, texts[scrollIndex], 88, 40, 3, 0, 0x00ffffff);
						drawText(currentGraphics, texts[scrollIndex + 1], 88, 60, 3, 0, 0x00ffffff);
						drawText(currentGraphics, texts[scrollIndex + 2], 88, 80, 3, 0, 0x00ffffff);
						drawText(currentGraphics, texts[scrollIndex + 3], 88, 100, 3, 0, 0x00ffffff);
						drawText(currentGraphics, texts[scrollIndex + 4], 88, 120, 3, 0, 0x00ffffff);
						break;

					case 7:
						subPhase = 3;
						break;

					case 8:
						currentGraphics.setColor(0, 0, 0);
						currentGraphics.fillRect(0, 0, 176, 204);
						currentGraphics.setColor(0, 0, 155);
						currentGraphics.fillRect(0, 16, 176, 172);
						drawText(currentGraphics, texts[166], 88, 40, 3, 0, 0x00ffffff);
						drawText(currentGraphics, texts[167], 88, 60, 3, 0, 0x00ffffff);
						drawText(currentGraphics, "< " + webScore + " >", 88, 80, 3, 0, 0x00ffffff);
						drawText(currentGraphics, texts[173], 88, 100, 3, 0, 0x00ffffff);
						drawText(currentGraphics, texts[174], 88, 120, 3, 0, 0x00ffffff);
						break;

					case 9:
						// Ins Menu zurückkehren
						nextState = phaseNothing;
						state = phaseLoadLevelAux;
						transitionProgress = 106;
						lastKeyCode = 0;
						gameAction = 0;
						fadeLevel = 255;
						lives = 5;
						score = 0;
						saveGame();
						break;

					case 10:
						// Stores locally without uploading, unless step 4 already did.
						if (scoresSaved == 0) 
						{
							insertScore(score);
						}

						// Ins Menu zurückkehren
						nextState = phaseNothing;
						state = phaseLoadLevelAux;
						transitionProgress = 106;
						lastKeyCode = 0;
						gameAction = 0;
						fadeLevel = 255;
						lives = 5;
						score = 0;
						saveGame();
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}
				break;
			}

		// Highliste
		case phaseScores:
			gr.setColor(0x00a80000);
			gr.fillRect(0, 0, 176, 204);

			gr.setColor(0x00ffcc00);
			gr.fillRect(0, 16, 176, 22);

			drawText(gr, texts[87], 87, 18, 3, 0, 0x00000000);
			drawText(gr, texts[87], 89, 18, 3, 0, 0x00000000);
			drawText(gr, texts[87], 88, 18, 3, 0, 0x00000000);
			drawText(gr, texts[87], 87, 19, 3, 0, 0x00000000);
			drawText(gr, texts[87], 89, 19, 3, 0, 0x00000000);
			drawText(gr, texts[87], 87, 20, 3, 0, 0x00000000);
			drawText(gr, texts[87], 89, 20, 3, 0, 0x00000000);
			drawText(gr, texts[87], 88, 20, 3, 0, 0x00000000);
			drawText(gr, texts[87], 88, 19, 3, 0, 0x00ffffff);
			for (int a = 0; a < 6; a++) 
			{
				drawText(gr, " " + (a + 1), 0, 35 + a * 20 + 16, 0, 0, 0x00ffcc00);
				drawText(gr, "" + highscoreNames[a], 15, 35 + a * 20 + 16, 0, 0, 0x00ffffff);
				drawText(gr, "" + highscoreValues[a], 171, 35 + a * 20 + 16, 1, 0, 0x00ffcc00);
			}
			break;

		// Hilfe
		case phaseHelp:
			showHint = 1;
			hintOffset = 83;
			gr.setClip(0, 0, 176, 204);
			gr.setColor(0x00a80000);
			gr.fillRect(0, 0, 176, 204);

			gr.setColor(0x00ffcc00);
			gr.fillRect(0, 16, 176, 22);

			drawText(gr, texts[14], 174, 184, 1, 0, 0x00ffffff);
			drawText(gr, texts[101], 88, 19, 3, 0, 0x00a80000);

			for (int a = 0; a < 8; a++) 
			{
				drawText(gr, texts[102 + scrollIndex + a], 88, 50 + a * 16, 3, 0, 0x00ffffff);
			}

			// Scroll Hinweis
			if (102 + scrollIndex + 7 < 163) 
			{
				showHint = 1;
			} else {
				showHint = 0;
			}

			if (gameAction == DOWN && 102 + scrollIndex + 7 < 163) 
			{
				scrollIndex++;
			} else if (gameAction == UP && scrollIndex > 0) {
				scrollIndex--;
			}

			if (lastKeyCode != 22 && lastKeyCode != -22) 
			{
				break;
			}
			showHint = 0;
			state = phaseMenu;
			nextState = phaseMenu;
			if (inGameMenu == 1) 
			{
				gr.setColor(0, 0, 0);
				gr.fillRect(0, 0, 176, 204);
				redrawFlag = 1;
				hintOffset = 0;
			}
			break;

		default:
			break;
		}

		// Produkt Information
		if (nextState == phaseProduct) 
		{
			gr.setColor(0);
			gr.fillRect(0, 0, 176, 204);
			drawText(gr, "Produkt Information", 88, 10, 3, 0, 0x00ffffff);
			drawText(gr, "NeutroNick (v1.0)", 88, 30, 3, 0, 0x00ffcc00);
			drawText(gr, "The Robot Empire", 88, 50, 3, 0, 0x00ffcc00);
			drawText(gr, "www.game.example", 88, 70, 3, 0, 0x00aaaaaa);
			drawText(gr, "(c) 2004 Example Games", 88, 90, 3, 0, 0x00ffffff);
			drawText(gr, "All rights reserved", 88, 110, 3, 0, 0x00ffffff);
			drawText(gr, "Kundenservice", 88, 130, 3, 0, 0x00ffffff);
			drawText(gr, "support@publisher.example", 88, 150, 3, 0, 0x00aaaaaa);
			drawText(gr, "www.publisher.example", 88, 170, 3, 0, 0x00ffffff);
		}

		// Produktionsteam anzeigen
		if (nextState == 311) 
		{
			gr.setColor(0);
			gr.fillRect(0, 0, 176, 204);
			drawText(gr, "Production Team", 88, 4, 3, 0, 0x00ffffff);
			drawText(gr, "Project Manager", 88, 20, 3, 0, 0x00ffffff);
			drawText(gr, "Alex Example", 88, 35, 3, 0, 0x00aaaaaa);
			drawText(gr, "Motorola Conversion", 88, 55, 3, 0, 0x00ffffff);
			drawText(gr, "Porting House", 88, 70, 3, 0, 0x00aaaaaa);
			drawText(gr, "Graphic Design", 88, 90, 3, 0, 0x00ffffff);
			drawText(gr, "Chris Sample", 88, 105, 3, 0, 0x00aaaaaa);
			drawText(gr, "Sounds & Map Design", 88, 125, 3, 0, 0x00ffffff);
			drawText(gr, "D. Muster & E. Probe", 88, 140, 3, 0, 0x00aaaaaa);
			drawText(gr, "Testing Crew", 88, 160, 3, 0, 0x00ffffff);
			drawText(gr, "Tom, Ben, Max", 88, 175, 3, 0, 0x00aaaaaa);
		}

		// Bildschirm schliessen
		if (transitionDirection == 1) 
		{
			if (transitionProgress < 106) {
				transitionProgress += 4;
				transitioning = 1;
			} else 
			{
				transitioning = 0;
			}

			gr.setColor(0, 0, 0);
			gr.fillRect(0, 0, 176, transitionProgress);
			gr.fillRect(0, 204 - transitionProgress, 176, 204);
		}

		// Bildschirm öffnen
		if (transitionDirection == 2) 
		{
			if (transitionProgress > 0) 
			{
				transitionProgress -= 4;
				transitioning = 1;
			} else 
			{
				transitioning = 0;
			}

			gr.setColor(0, 0, 0);
			gr.fillRect(0, 0, 176, transitionProgress);
			gr.fillRect(0, 204 - transitionProgress, 176, 204);
		}

		// blinkender Pfeil
		if (showHint == 1 && inGameMenu == 0 || showHint == 1 && nextState == phaseHelp) 
		{
			int arrowY;
			if (nextState == phaseGame) 
			{
				arrowY = 204;
			} else {
				arrowY = 204;
			}

			gr.setColor(0x00ffffff);

			if (blinkPhase == 0) 
			{
				gr.setColor(0x00999999);
			}

			gr.drawLine(167 - hintOffset, arrowY - 8, 173 - hintOffset, arrowY - 8);
			gr.drawLine(168 - hintOffset, arrowY - 7, 172 - hintOffset, arrowY - 7);
			gr.drawLine(169 - hintOffset, arrowY - 6, 171 - hintOffset, arrowY - 6);
			gr.drawLine(170 - hintOffset, arrowY - 5, 170 - hintOffset, arrowY - 5);
		}

		// Pfeil löschen
		if ((inGameMenu == 1 && nextState != phaseHelp || dialogOpen > 0) && inGameMenu != 1) 
		{
			gr.setColor(0);
			gr.fillRect(167 - hintOffset, 196, 9, 5);
		}

		// Level wird geladen
		if (nextState == 19) 
		{
			drawText(gr, texts[9], 88, 156, 3, 0, 0x00ffffff);
		}

		if (nextState == phaseShowIntro && transitioning == 0) 
		{
			gr.setColor(0);
			gr.fillRect(0, 184, 176, 20);
			drawText(gr, texts[28].substring(10, 17), 174, 184, 1, 0, 0x00d1d1d1);

			if (phase == 1 && levelIndex < 7) 
			{
				drawText(gr, texts[28].substring(0, 9), 2, 184, 0, 0, 0x00d1d1d1);
			}
		}

		if (nextState == phaseShowIntro && phase == 3 && subPhase == 3) 
		{
			drawText(currentGraphics, texts[5], 2, 184, 0, 0, 0x00d1d1d1);
		}

		// Debuginfos ausgeben
		if (lastKeyCode == KEY_POUND && debugEnabled == 1) 
		{
			System.gc();
			gr.setFont(Font.getFont(64, 1, 8));
			gr.setColor(255, 255, 255);
			String memoryText = "FreeMem:" + Runtime.getRuntime().freeMemory();
			gr.drawString(memoryText, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		currentGraphics = null;
	}

	public void initBuffers() {
		// Sprite Liste: 0 = Status, 1 = Bild, 2 = x, 3 = y, 4 = Anker, 5 = Flip, 6 bis 10 = Zusatzwerte
		sprites = new int[70][11];

		images = new Image[74];

		// alle Sprites freigeben
		for (loopIndex = 0; loopIndex < 70; loopIndex++) {
			sprites[loopIndex][0] = -1;
		}

		if (backBufferGraphics == null) {
			backBuffer = Image.createImage(184, 152);
			backBufferGraphics = backBuffer.getGraphics();
		}

		if (tileBuffer == null) {
			tileBuffer = Image.createImage(184, 152);
			tileBufferGraphics = tileBuffer.getGraphics();
		}
	}

	public void loadSprites() {
		// Player
		loadImage(2, "/p0.png");
		loadImage(3, "/p1.png");
		loadImage(4, "/p2.png");
		loadImage(5, "/p3.png");
		loadImage(6, "/p4.png");
		loadImage(7, "/p5.png");
		loadImage(8, "/p6.png");
		loadImage(9, "/p7.png");
		loadImage(10, "/lift.png");

		loadImage(11, "/fire1.png");
		loadImage(12, "/expk1.png");
		loadImage(13, "/expk2.png");
		loadImage(14, "/expk3.png");
		loadImage(15, "/expg1.png");
		loadImage(16, "/expg2.png");
		loadImage(17, "/expg3.png");
		loadImage(18, "/cargo.png");

		loadImage(19, "/p8.png");
		loadImage(20, "/p9.png");
		loadImage(21, "/medi1.png");
		loadImage(22, "/p10.png");

		loadImage(23, "/fire2.png");
		loadImage(27, "/beam.png");
		loadImage(28, "/p12.png");
		loadImage(29, "/medi2.png");
		loadImage(30, "/p13.png");
		loadImage(31, "/p14.png");

		loadImage(42, "/green1.png");
		loadImage(43, "/green2.png");
		loadImage(45, "/blue1.png");
		loadImage(46, "/blue2.png");

		loadImage(47, "/p0b.png");
		loadImage(48, "/p1b.png");
		loadImage(49, "/p2b.png");
		loadImage(50, "/p3b.png");
		loadImage(51, "/p4b.png");
		loadImage(52, "/p5b.png");
		loadImage(53, "/p6b.png");
		loadImage(54, "/p7b.png");
		loadImage(55, "/p8b.png");
		loadImage(56, "/p9b.png");
		loadImage(57, "/p10b.png");
		loadImage(58, "/p12b.png");
		loadImage(59, "/p13b.png");
		loadImage(60, "/p14b.png");

		loadImage(61, "/beamb.png");
		loadImage(62, "/fire1b.png");
		loadImage(63, "/fire2b.png");

		// create green led
		images[25] = Image.createImage(7, 7);
		images[25].getGraphics();
		Graphics g = images[25].getGraphics();
		g.setColor(0x001eff00);
		g.fillRect(0, 0, 6, 6);

		g.setColor(0x00384646);
		g.drawRect(0, 0, 6, 6);

		g.setColor(0x00ffffff);
		g.drawLine(1, 1, 5, 1);

		g.setColor(0x000e7700);
		g.drawLine(1, 5, 5, 5);

		// create red led
		images[26] = Image.createImage(7, 7);
		Graphics g2 = images[26].getGraphics();
		g2.setColor(0x00ff0000);
		g2.fillRect(0, 0, 6, 6);

		g2.setColor(0x00384646);
		g2.drawRect(0, 0, 6, 6);

		g2.setColor(0x00ffffff);
		g2.drawLine(1, 1, 5, 1);

		g2.setColor(0x00bc0000);
		g2.drawLine(1, 5, 5, 5);
	}

	public void openScores() {
		// open highscoreliste
		try 
		{
			highscoreNames = new String[6];
			highscoreValues = new int[6];
			nameChars = new char[7];

			scoresStore = RecordStore.openRecordStore("Scores", true);
			if (scoresStore.getNumRecords() == 0) 
			{
				// default values
				playerName = "NeutroNick";
				saveScore(5000);
				playerName = "Robo";
				saveScore(4000);
				playerName = "Zapper";
				saveScore(3000);
				playerName = "Bolt";
				saveScore(2000);
				playerName = "Pixel";
				saveScore(1000);
				playerName = "Gizmo";
				saveScore(500);
				playerName = "       ";
				loadScores();
			} else {
				loadScores();
			}
		} catch (Exception ex) {
		}

		playerName = ".......";

		// close highscore
		try {
			scoresStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public void saveScore(int value) {
		// save a score
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(outputStream);
			dout.writeUTF(playerName);
			dout.writeInt(value);
			dout.close();

			byte[] data = outputStream.toByteArray();
			scoresStore.addRecord(data, 0, data.length);

			outputStream.close();
		} catch (Exception rsError) {
		}
	}

	// fügt einen Score in die Highscoreliste ein
	public void insertScore(int newScore) {
		for (int a = 0; a < 6; a++) 
		{
			if (newScore > highscoreValues[a])	
			{
				for (int b = 5; b > a; b--) 
				{
					highscoreValues[b] = highscoreValues[b - 1];
					highscoreNames[b] = highscoreNames[b - 1];
				}
				highscoreValues[a] = newScore;
				highscoreNames[a] = playerName;
				newScore = 0;
			}
		}

		try {
			scoresStore = RecordStore.openRecordStore("Scores", true);
		} catch (Exception ex) {
		}

		// save all scores
		for (int a = 1; a < 7; a++) 
		{
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(outputStream);
				dout.writeUTF(highscoreNames[a - 1]);
				dout.writeInt(highscoreValues[a - 1]);

				dout.close();
				byte[] data = outputStream.toByteArray();
				scoresStore.setRecord(a, data, 0, data.length);

				outputStream.close();
			} catch (Exception ex) {
			}
		}

		// close highscore
		try {
			scoresStore.closeRecordStore();
		} catch (Exception ex) {
		}

		System.gc();
	}

	public void loadScores() {
		try 
		{
			scoresStore = RecordStore.openRecordStore("Scores", true);
		} catch (Exception ex) 
		{
		}

		// Daten aus dem Store in die Arrays lesen
		for (int a = 1; a < 7; a++) 	
		{
			try 
			{
				byte rData[] = scoresStore.getRecord(a);
				DataInputStream m_din = new DataInputStream(new ByteArrayInputStream(rData));
				highscoreNames[a - 1] = m_din.readUTF();
				highscoreValues[a - 1] = m_din.readInt();
				m_din.close();
			} catch (Exception rsError) 
			{
			}
		}

		// close
		try 
		{
			scoresStore.closeRecordStore();
		} catch (Exception ex) 
		{
		}
		System.gc();
	}

	// adds a sprite
	public int addSprite(int sImage, int sX, int sY, int sTransform, int sFlip, int sAnimSpeed, int sType, int sFrameRow, int sFrameColumn, int sExtras) {
		int result = -1;
		spriteCount = 0;
		loopIndex = 0;
		while (loopIndex < 70) 
		{
			if (sprites[loopIndex][0] == -1) 
			{
				sprites[loopIndex][0] = 0;
				sprites[loopIndex][1] = sImage;
				sprites[loopIndex][2] = sX;
				sprites[loopIndex][3] = sY;
				sprites[loopIndex][4] = sTransform;
				sprites[loopIndex][5] = sFlip;
				sprites[loopIndex][6] = sAnimSpeed;
				sprites[loopIndex][7] = sType;
				sprites[loopIndex][8] = sFrameRow;
				sprites[loopIndex][9] = sFrameColumn;
				sprites[loopIndex][10] = sExtras;
				result = loopIndex;
				loopIndex = 70;
			}
			spriteCount++;
			loopIndex++;
		}
		spriteCount = 0;
		loopIndex = 0;
		while (loopIndex < 70) 
		{
			if (sprites[loopIndex][0] != -1) {
				spriteCount++;
			}
			loopIndex++;
		}
		return result;
	}

	public void updateDoors() {
		for (loopIndex = 0; loopIndex < 20; loopIndex++) {
			switch (doors[loopIndex][0]) {
			case 1: // reagiert auf Aktion
				if (gameAction == UP && currentLift == -1 && knockbackTimer == 0) {
					if (playerX / 1000 > doors[loopIndex][1] && playerX / 1000 < doors[loopIndex][1] + 24
							&& playerY / 1000 - 10 > doors[loopIndex][2] && playerY / 1000 - 10 < doors[loopIndex][2] + 32) {
						doors[loopIndex][0] = 2;
						loopIndex = 20;
					}
					break;
				}

				// Ausgang blinken lassen
				if (doors[loopIndex][3] == -99) 
				{
					if (blinkPhase == 1) 
					{
						sprites[doors[loopIndex][4]][1] = 26;
						break;
					}
					sprites[doors[loopIndex][4]][1] = 25;
				}
				break;

			case 2: // Tür öffnen
				doorAnimating = 1;

				setSpriteType(playerSprite, 9); // nach oben blicken
				if (playerX / 1000 != doors[loopIndex][1] + 11) 
				{
					if (playerX / 1000 < doors[loopIndex][1] + 10) 
					{
						playerX += 500;
					}

					if (playerX / 1000 > doors[loopIndex][1] + 11) 
					{
						playerX -= 500;
					}
				}

				drawDoorFrame(doorLift);

				if (doorLift < 32) 
				{
					doorLift = doorLift + 2;
				} 
				else 
				{
					doors[loopIndex][0] = 3;
					doorLift = 0;
				}

				loopIndex = 20;
				break;

			case 3: // hinauf beamen
				setSpriteType(playerSprite, 9);
				deactivateSprite(playerSprite);
				drawDoorFrame(32);

				if ((getSpriteFlip(playerSprite) & 0xa) == 0xa) 
				{
					currentGraphics.drawImage(images[54], doors[loopIndex][1] - cameraX / 1000, doors[loopIndex][2] - cameraY / 1000 + 4 + 32, 0);
				} else 
				{
					currentGraphics.drawImage(images[9], doors[loopIndex][1] - cameraX / 1000, doors[loopIndex][2] - cameraY / 1000 + 4 + 32, 0);
				}

				// Beamstrahl malen
				currentGraphics.setClip(0, 32, 176, 144);
				currentGraphics.setColor(doorLift, doorLift, doorLift);
				currentGraphics.fillRect(doors[loopIndex][1] - cameraX / 1000, doors[loopIndex][2] - cameraY / 1000 + 4 + 32, 18, 29);

				if (doorLift < 250) 
				{
					doorLift = doorLift + 25;
				} 
				else 
				{
					doorLift = 32;
					doors[loopIndex][0] = 4;
				}
				loopIndex = 20;
				break;

			case 4: // Tür schliessen
				setSpriteType(playerSprite, 9);
				drawDoorFrame(doorLift);

				if (doorLift > 0) 
				{
					doorLift = doorLift - 2;
				} else 
				{
					doors[loopIndex][0] = 5;
					doorLift = 0;
					transitionDirection = 1;
					transitionProgress = 0;
				}
				loopIndex = 20;
				break;

			case 5: // am Ziel ankommen
				if (transitionProgress >= 106) 
				{
					doorAnimating = 0;
					if (doors[loopIndex][3] == -99) 
					{
						if (musicEnabled == "YES") 
						{
							playSound(4, 0);
						}

						// Levelende
						for (loopIndex = 0; loopIndex < 70; loopIndex++) 
						{
							sprites[loopIndex][0] = -1;
						}
						resetLevel();
						state = phaseShowIntro;
						nextState = phaseShowIntro;
						typeStage = 0;
						showHint = 0;
						phase = 2;
						subPhase = 1;
						transitionDirection = 2;
						nowMillis = System.currentTimeMillis();
						elapsedSeconds = (nowMillis - levelStartMillis) / 1000L;
						elapsedMinutes = elapsedSeconds / 60L;
						long bonus = (levelIndex + 1) * 7500 - elapsedSeconds * 10L;

						if (bonus < 0L) 
						{
							bonus = 0L;
						}

						score = (int) (score + bonus);
						elapsedSeconds = elapsedSeconds - elapsedMinutes * 60L;
					} else {
						// Gegenstück suchen
						for (int a = 0; a < 20; a++) 
						{
							if (a != loopIndex && doors[a][3] == doors[loopIndex][3]) {
								playerX = (doors[a][1] + 9) * 1000;
								playerY = (doors[a][2] + 24) * 1000;
								centerCamera();
								transitionDirection = 2;
								doors[loopIndex][0] = 1;
								doors[a][0] = 1;
								sprites[doors[a][4]][1] = 25;
								a = 20;
								facing = -1;
								activateSprite(playerSprite);
								redrawTiles(0);
								redrawFlag = 1;
							}
						}
					}
				}
				loopIndex = 20;
				break;

			case 10: // verschlossene Tür
				if (gameAction == UP && currentLift == -1 && dialogOpen == 0 && knockbackTimer == 0
						&& playerX / 1000 > doors[loopIndex][1] && playerX / 1000 < doors[loopIndex][1] + 24
						&& playerY / 1000 - 10 > doors[loopIndex][2]
						&& playerY / 1000 - 10 < doors[loopIndex][2] + 32) {

					// Ausgang noch gesperrt
					if (doors[loopIndex][3] == -99 && repairsLeft > 0
							|| doors[loopIndex][3] == -99 && upgradesLeft > 0) 
					{
						if (soundEnabled == "YES") 
						{
							playSound(2, 1);
						}
						dialogOpen = 1;
						dialogType = 6;
						break;
					}
					if (soundEnabled == "YES") 
					{
						playSound(2, 1);
					}
					dialogOpen = 1;
					dialogType = 1;
					selectedDoor = loopIndex;
				}
				break;

			default:
				break;
			}
		}
	}

	public void drawDoorFrame(int f) {
		// Uses the global loopIndex as the door index, so it may only be called from
		// updateDoors()' loop. Clears the door, draws the panel raised by f px, then resets the
		// clip.
		currentGraphics.setClip(doors[loopIndex][1] - cameraX / 1000, doors[loopIndex][2] - cameraY / 1000 + 4 + 32, 18, 32);
		currentGraphics.setColor(0);
		currentGraphics.fillRect(doors[loopIndex][1] - cameraX / 1000, doors[loopIndex][2] - cameraY / 1000 + 4 + 32, 18, 30);
		currentGraphics.drawImage(images[24], doors[loopIndex][1] - cameraX / 1000, doors[loopIndex][2] - cameraY / 1000 - f + 4 + 32, 20);
		currentGraphics.setClip(0, 16, 176, 144);
	}

	// bewegung der Lifte
	public void updateLifts() {
		// Moves the lifts and sets currentLift to the lift the player stands on, or -1.
		currentLift = -1;
		for (int a = 0; a < 10; a++) 
		{
			if (lifts[a] != 0) 
			{
				loopIndex = lifts[a];
				// steht der Spieler auf dem Lift
				if (playerScreenX > getSpriteX(loopIndex) - 10
						&& playerScreenX < getSpriteX(loopIndex) + 50
						&& playerScreenY > getSpriteY(loopIndex) - 15
						&& playerScreenY < getSpriteY(loopIndex) + 5) 
				{
					currentLift = loopIndex;
					if (falling != 0) 
					{
						playerY = getSpriteY(loopIndex) * 1000;
						falling = 0;
					}
				}

				int probeY = 0;
				switch (sprites[loopIndex][9]) 
				{
				// nach oben fahren
				case 1:
					if (sprites[loopIndex][10] < 10) {
						probeY = sprites[loopIndex][3] - 10;
						sprites[loopIndex][10] = sprites[loopIndex][10] + 1;
					} else 
					{
						probeY = sprites[loopIndex][3] + 7;
					}

					if (getTileAt(sprites[loopIndex][2], probeY) != 6 
							&& getTileAt(sprites[loopIndex][2], probeY) != 5) 
					{
						sprites[loopIndex][3] = sprites[loopIndex][3] - 2;
						liftMoving = 1;
						handleMove(2);
						playerY = playerY - 2000;
						setSpritePos(bulletRight, getSpriteX(bulletRight), getSpriteY(bulletRight) - 2);
						setSpritePos(bulletLeft, getSpriteX(bulletRight), getSpriteY(bulletRight) - 2);
						break;
					}
					liftMoving = 0;
					sprites[loopIndex][10] = 0;
					sprites[loopIndex][9] = 0;
					break;

				// nach unten fahren
				case 2:
					if (sprites[loopIndex][10] < 10) {
						probeY = sprites[loopIndex][3] + 10;
						sprites[loopIndex][10] = sprites[loopIndex][10] + 1;
					} else 
					{
						probeY = sprites[loopIndex][3];
					}

					if (getTileAt(sprites[loopIndex][2], probeY) != 6
							&& getTileAt(sprites[loopIndex][2], probeY) != 5) 
					{
						sprites[loopIndex][3] = sprites[loopIndex][3] + 2;
						liftMoving = 1;
						handleMove(8);
						playerY = playerY + 2000;
						setSpritePos(bulletRight, getSpriteX(bulletRight), getSpriteY(bulletRight) + 2);
						setSpritePos(bulletLeft, getSpriteX(bulletRight), getSpriteY(bulletRight) + 2);
						break;
					}
					liftMoving = 0;
					sprites[loopIndex][10] = 0;
					sprites[loopIndex][9] = 0;
					break;

				// per Schalter gerufen
				case 3:
					if (sprites[loopIndex][3] > sprites[loopIndex][10]) 
					{
						sprites[loopIndex][3] = sprites[loopIndex][3] - 4;
						liftMoving = 1;
					}

					if (sprites[loopIndex][3] < sprites[loopIndex][10]) 
					{
						sprites[loopIndex][3] = sprites[loopIndex][3] + 4;
						liftMoving = 0;
					}

					if (sprites[loopIndex][3] == sprites[loopIndex][10])
					{
						liftMoving = 0;
						sprites[loopIndex][10] = 0;
						sprites[loopIndex][9] = 0;
						activeSwitch = -1;
					}
					break;

				default:
					break;
				}
			} 
			else {
				a = 10;
			}
		}
	}

	public void checkStations() {
		for (loopIndex = 0; loopIndex < 10; loopIndex++) 
		{
			if (stations[loopIndex][0] > 0 && dialogOpen == 0
					&& playerX / 1000 > stations[loopIndex][1]
					&& playerX / 1000 < stations[loopIndex][1] + 24
					&& stations[loopIndex][2] - 20 < playerY / 1000
					&& stations[loopIndex][2] + 40 > playerY / 1000) {

				setSpriteType(playerSprite, 9);
				if (soundEnabled == "YES") 
				{
					playSound(2, 1);
				}
				dialogOpen = 1;
				if (stations[loopIndex][4] > 100) 
				{
					if (spareCount == 0) 
					{
						dialogType = 4;
						selectedOption = -1;
					} else {
						dialogType = 3;
						spareCount--;
						stations[loopIndex][4] -= 100;
					}
				} else {
					dialogType = 3;
				}

				selectedStation = loopIndex;
			}
		}
	}

	public void updateSprites() {
		// Animationsgeschwindigkeit
		if (animTick > 0) 
		{
			animTick--;
		} else 
		{
			animTick = 3;
		}
		if (animTickB > 0) 
		{
			animTickB--;
		} else 
		{
			animTickB = 2;
		}

		// Set by any crate the player stands at; robots read the last frame's value.
		int crateNear = 0;
		for (int a = 0; a < spriteCount; a++) 
		{
			// sprite ist aktiv oder immer zu sehen
			if (sprites[a][0] == 1 || sprites[a][0] == -99) 
			{
				switch (sprites[a][7] / 100) 
				{
				case 2:
					// Frachtkiste, geht nach Treffern kaputt
					loopIndex = 0;
					while (loopIndex < 10)
					{
						if (shots[loopIndex][0] != 0 && shots[loopIndex][3] == 255 && getSpriteState(a) == 1)  
						{
							// Offset und Richtung
							int adjust = 0;
							if (shots[loopIndex][0] == 1) 
							{
								adjust = 20;
							}
							if (shots[loopIndex][0] == 2) 
							{
								adjust = -20;
							}

							if (shots[loopIndex][1] + adjust > sprites[a][2] - 12
									&& shots[loopIndex][1] + adjust < sprites[a][2] + 12
									&& shots[loopIndex][2] > sprites[a][3] - 25
									&& shots[loopIndex][2] <= sprites[a][3] + 10) 
							{
								drawEffects(1, shots[loopIndex][1] + adjust, shots[loopIndex][2] + 32);
								if (soundEnabled == "YES") 
								{
									playSound(7, 1);
								}

								shots[loopIndex][0] = 0;

								sprites[a][8] = sprites[a][8] - 1;

								// zerstört, Inhalt freigeben
								if (sprites[a][8] == 0) 
								{
									drawEffects(2, sprites[a][2], sprites[a][3] + 32);
									setSpritePos(a, getSpriteX(a), getSpriteY(a));
									if (sprites[a][9] == 1) 
									{
										setSpriteType(a, 21);
										sprites[a][7] = 300;
										sprites[a][5] = 0;
									}

									if (sprites[a][9] == 2) 
									{
										setSpriteType(a, 45);
										sprites[a][7] = 310;
										sprites[a][5] = 0;
									}

									if (sprites[a][9] == 3) 
									{
										setSpriteType(a, 42);
										sprites[a][7] = 320;
										sprites[a][5] = 0;
									}
								}
								loopIndex = 10;
							}
						}
						loopIndex++;
					}

					if (sprites[playerSprite][2] > sprites[a][2] - 12 && sprites[playerSprite][2] < sprites[a][2] + 12) 
					{
						crateNear = 1;
					}
					break;

				case 3:
					// Gegenstände blinken
					if (blinkPhase == 1) 
					{
						if (sprites[a][1] == 42) 
						{
							sprites[a][1] = 43;
						}
						if (sprites[a][1] == 45) 
						{
							sprites[a][1] = 46;
						}
						if (sprites[a][1] == 21) 
						{
							sprites[a][1] = 29;
						}
					} else 
					{
						if (sprites[a][1] == 43) 
						{
							sprites[a][1] = 42;
						}
						if (sprites[a][1] == 46) 
						{
							sprites[a][1] = 45;
						}
						if (sprites[a][1] == 29) 
						{
							sprites[a][1] = 21;
						}
					}

					// Gegenstand aufsammeln
					if (playerScreenX > sprites[a][2] - 10
							&& playerScreenX < sprites[a][2] + 10
							&& sprites[a][3] > playerScreenY - 30
							&& sprites[a][3] < playerScreenY + 20) 
					{
						if (sprites[a][7] == 300)
						{
							if (soundEnabled == "YES") 
							{
								playSound(2, 1);
							}
							energyPackCount = energyPackCount + 1;
							popupTimer = 40;
							popupMessage = 51;
							resetSpriteSlot(a);
						}

						if (sprites[a][7] == 310) 
						{
							if (soundEnabled == "YES")
							{
								playSound(2, 1);
							}
							medalCount = medalCount + 1;
							popupTimer = 40;
							popupMessage = 52;
							resetSpriteSlot(a);
						}

						if (sprites[a][7] == 320) 
						{
							if (soundEnabled == "YES") 
							{
								playSound(2, 1);
							}
							spareCount = spareCount + 1;
							popupTimer = 40;
							popupMessage = 53;
							resetSpriteSlot(a);
						}
					}
					break;

				case 4:
					// Liftschalter
					if (sprites[a][2] > playerScreenX - 10
							&& sprites[a][2] < playerScreenX + 10
							&& sprites[a][3] > playerScreenY - 30 && sprites[a][3] < playerScreenY
							&& gameAction == UP && knockbackTimer == 0) 
					{
						setSpriteType(playerSprite, 9);

						// Lift rufen
						if (sprites[a][1] == 26) 
						{
							sprites[sprites[a][9]][9] = 3;
							sprites[sprites[a][9]][10] = sprites[a][10];
							activeSwitch = a;

							if (soundEnabled == "YES") 
							{
								playSound(2, 1);
							}
						}
					}

					// ist der Lift schon da
					loopIndex = 0;
					while (loopIndex < spriteCount) 
					{
						if (sprites[loopIndex][7] == 100 && sprites[a][8] == sprites[loopIndex][8]) 
						{
							if (sprites[a][2] > sprites[loopIndex][2] - 40
									&& sprites[a][2] < sprites[loopIndex][2] + 80
									&& sprites[a][3] > sprites[loopIndex][3] - 32 && sprites[a][3] < sprites[loopIndex][3]) 
							{
								setSpriteType(a, 25);
							} 
							else 
							{
								setSpriteType(a, 26);
							}
						}
						loopIndex++;
					}

					if (activeSwitch == a && blinkPhase == 1) 
					{
						setSpriteType(a, 25);
					}
					if (activeSwitch == a && blinkPhase == 0) 
					{
						setSpriteType(a, 26);
					}
					break;

				case 5:
					// Laserschranke, Spieler links davon
					if (sprites[a][2] + 3 > playerScreenX
							&& sprites[a][2] + 3 < playerScreenX + 15
							&& sprites[a][3] < playerScreenY - 30
							&& sprites[a][3] + sprites[a][9] + 10 > playerScreenY 
							&& knockbackTimer == 0
							&& sprites[a][10] > 0 && 
							(sprites[a][10] == 1 || sprites[a][10] == 2 && sprites[a + 1][6] == 1)) 
					{
						takeDamage();
						pushDirection = 2;
						drawEffects(1, playerScreenX + 10, playerScreenY - 5);
					}

					// Spieler rechts davon
					if (sprites[a][2] + 3 > playerScreenX - 15
							&& sprites[a][2] + 3 < playerScreenX
							&& sprites[a][3] < playerScreenY - 30
							&& sprites[a][3] + sprites[a][9] + 10 > playerScreenY 
							&& knockbackTimer == 0
							&& sprites[a][10] > 0 && 
							(sprites[a][10] == 1 || sprites[a][10] == 2 && sprites[a + 1][6] == 1)) 
					{
						takeDamage();
						pushDirection = 1;
						drawEffects(1, playerScreenX - 10, playerScreenY - 5);
					}

					// Schüsse am Laser abfangen
					loopIndex = 0;
					while (loopIndex < 10) 
					{
						if (shots[loopIndex][0] != 0 && sprites[a][10] == 1
								|| shots[loopIndex][0] != 0 && sprites[a][10] == 2 && sprites[a + 1][6] == 1) 
						{
							int adjust = 0;
							if (shots[loopIndex][0] == 1) 
							{
								adjust = 20;
							}
							if (shots[loopIndex][0] == 2) 
							{
								adjust = -20;
							}

							if (shots[loopIndex][1] + adjust > sprites[a][2] - 6
									&& shots[loopIndex][1] + adjust < sprites[a][2] + 16
									&& shots[loopIndex][2] > sprites[a][3]
									&& shots[loopIndex][2] < sprites[a][3] + sprites[a][9]) 
							{
								drawEffects(1, shots[loopIndex][1] + adjust, shots[loopIndex][2] + 32);
								shots[loopIndex][0] = 0;
								loopIndex = 10;
							}
						}
						loopIndex++;
					}

					switch (sprites[a][10]) 
					{
					// immer an
					case 1:
						drawLaser(a);
						break;

					// an und aus im Takt
					case 2:
						if (sprites[a + 1][9] > 0 && sprites[a + 1][6] == -1) 	
						{
							// Startverzögerung
							sprites[a + 1][9] = sprites[a + 1][9] - 1;
							if (sprites[a + 1][9] == 0) 
							{
								sprites[a + 1][9] = sprites[a + 1][7];
								sprites[a + 1][10] = sprites[a + 1][8];
								sprites[a + 1][6] = 1;
							}
						} else if (sprites[a + 1][6] == 0) 
						{
							if (sprites[a + 1][8] > 0)
							{
								sprites[a + 1][8] = sprites[a + 1][8] - 1;
							}
							else
							{
								sprites[a + 1][8] = sprites[a + 1][10];
								sprites[a + 1][6] = 1;
							}
						} else if (sprites[a + 1][7] > 0)
						{
							sprites[a + 1][7] = sprites[a + 1][7] - 1;
							drawLaser(a);
						}
						else
						{
							sprites[a + 1][7] = sprites[a + 1][9];
							sprites[a + 1][6] = 0;

							// Laser aus
							collisionData[sprites[a + 1][3] / 8 * mapWidth + sprites[a + 1][2] / 8] = 1;
						}
						break;

					default:
						break;
					}
					break;

				// Roboter
				case 6:
					if (getSpriteState(a) == 1) 
					{
						int adjust = 0;

						if (sprites[a][10] > 0) 
						{
							sprites[a][10] = sprites[a][10] - 1;
						} else 
						{
							sprites[a + 1][9] = 0;
							// bewegungsrichtung
							sprites[a][9] = (random.nextInt() >>> 1) % 3;
							// geschwindigkeit
							sprites[a + 1][7] = (random.nextInt() >>> 1) % 2 + 1;
							// dauer
							sprites[a][10] = (random.nextInt() >>> 5) % 80;

							int roundGrad = sprites[a + 1][8] - sprites[a + 1][8] / 10 * 10;
							if (sprites[a][9] == 1) 
							{
								sprites[a + 1][8] = roundGrad + 10;
							}

							if (sprites[a][9] == 2) 
							{
								sprites[a + 1][8] = roundGrad + 50;
							}
						}

						// Spieler verfolgen
						if (sprites[a + 1][9] == 0 && hiddenByCrate == 0 && knockbackTimer == 0) 
						{
							if (sprites[a + 1][8] - sprites[a + 1][8] / 10 == 1
									&& sprites[playerSprite][2] > sprites[a][2] - (detectRange + levelIndex * 32)
									&& sprites[playerSprite][2] < sprites[a][2]) 
							{
								sprites[a][9] = 1;
								sprites[a + 1][7] = 2;
								sprites[a][10] = (detectRange + levelIndex * 32) / 2;
								sprites[a + 1][9] = 1;
							}

							if (sprites[a + 1][8] - sprites[a + 1][8] / 10 == 5
									&& sprites[playerSprite][2] > sprites[a][2]
									&& sprites[playerSprite][2] < sprites[a][2] + (detectRange + levelIndex * 32)) 
							{
								sprites[a][9] = 2;
								sprites[a + 1][7] = 2;
								sprites[a][10] = (detectRange + levelIndex * 32) / 2;
								sprites[a + 1][9] = 2;
							}
						}

						int touchOffset = 0;

						if (sprites[a][7] == 610) 
						{
							touchOffset = 1;
						}

						// Berührung von links
						if (sprites[playerSprite][2] - 15 > sprites[a + touchOffset][2]
								&& sprites[playerSprite][2] - 15 < sprites[a + touchOffset][2] + 15
								&& sprites[playerSprite][3] - 15 > sprites[a + touchOffset][3]
								&& sprites[playerSprite][3] - 15 < sprites[a + touchOffset][3] + 25
								&& hiddenByCrate == 0 && knockbackTimer == 0 && arcAngle == 0 && falling == 0) 
						{
							takeDamage();
							pushDirection = 1;
							drawEffects(1, sprites[playerSprite][2] - 10, sprites[playerSprite][3] + 15);
						}

						// Berührung von rechts
						if (sprites[playerSprite][2] + 15 > sprites[a + touchOffset][2] - 15
								&& sprites[playerSprite][2] + 15 < sprites[a + touchOffset][2]
								&& sprites[playerSprite][3] - 15 > sprites[a + touchOffset][3]
								&& sprites[playerSprite][3] - 15 < sprites[a + touchOffset][3] + 25
								&& hiddenByCrate == 0 && knockbackTimer == 0 && arcAngle == 0 && falling == 0) 
						{
							takeDamage();
							pushDirection = 2;
							drawEffects(1, sprites[playerSprite][2] + 10, sprites[playerSprite][3] + 15);
						}

						// feuern nach links
						if ((random.nextInt() >>> 1) % 500 > 480 - levelIndex * 10
								&& sprites[a + 1][8] - sprites[a + 1][8] / 10 == 1
								&& sprites[playerSprite][2] < sprites[a][2] - 30
								&& hiddenByCrate == 0
								&& knockbackTimer == 0 && sprites[a + 1][9] == 1
								&& sprites[playerSprite][3] - 20 > sprites[a][3] - 20 && sprites[playerSprite][3] - 20 < sprites[a][3] + 20) 
						{
							fireShot(2, sprites[a][2], sprites[a][3] + shotHeight - 16, 0x00ffde00);
						}

						// feuern nach rechts
						if ((random.nextInt() >>> 1) % 500 > 480 - levelIndex * 10
								&& sprites[a + 1][8] - sprites[a + 1][8] / 10 == 5
								&& sprites[playerSprite][2] > sprites[a][2] + 30
								&& hiddenByCrate == 0
								&& knockbackTimer == 0 && sprites[a + 1][9] == 2
								&& sprites[playerSprite][3] - 20 > sprites[a][3] - 20 && sprites[playerSprite][3] - 20 < sprites[a][3] + 20) 
						{
							fireShot(1, sprites[a][2], sprites[a][3] + shotHeight - 16, 0x00ffde00);
						}

						// bewegen
						switch (sprites[a][9]) 
						{
						// Moves only while ground (code 1) lies 16 px ahead at probeDepth below.
						// Otherwise the move ends and a new one is drawn next frame.
						case 1:
							// Nach Links
							if (getTileAt(sprites[a][2] - 16, sprites[a][3] + probeDepth) != 1) 
							{
								sprites[a][10] = 0;
								break;
							}
							sprites[a][2] = sprites[a][2] - sprites[a + 1][7];
							sprites[a + 1][2] = sprites[a + 1][2] - sprites[a + 1][7];
							break;
						case 2:
							// Nach Rechts
							if (getTileAt(sprites[a][2] + 16, sprites[a][3] + probeDepth) != 1) 
							{
								sprites[a][10] = 0;
								break;
							}
							sprites[a][2] = sprites[a][2] + sprites[a + 1][7];
							sprites[a + 1][2] = sprites[a + 1][2] + sprites[a + 1][7];
							break;
						default:
							break;
						}

						// zufällig umdrehen wenn er steht
						if (sprites[a + 1][8] / 10 == 0 && sprites[a][9] == 0)
						{
							loopIndex = (random.nextInt() >>> 1) % 20 + 1;
							if (loopIndex < 4) 
							{
								if (loopIndex == 1) 
								{
									loopIndex = 10;
								}

								if (loopIndex == 2) 
								{
									loopIndex = 30;
								}

								if (loopIndex == 3) 
								{
									loopIndex = 50;
								}

								sprites[a + 1][8] = sprites[a + 1][8] + loopIndex;
							}
						}

						// Dreh Animation
						if (animTick == 1) 
						{
							// Every fourth frame the frame digit steps one toward the target.
							// Frames 1 to 5 map to headFrames. On arrival the tens are dropped
							// and the move timer is set to 20.
							int mainStatus = sprites[a + 1][8] / 10;
							int directionStatus = sprites[a + 1][8] - mainStatus * 10;
							switch (mainStatus) 
							{
							case 1:
								if (directionStatus != 1) 
								{
									directionStatus--;
								}
								break;
							case 3:
								if (directionStatus < 3) 
								{
									directionStatus++;
									break;
								}
								directionStatus--;
								break;
							case 5:
								if (directionStatus != 5) 
								{
									directionStatus++;
								}
								break;
							default:
								break;
							}

							sprites[a][1] = headFrames[directionStatus - 1];
							if (directionStatus == mainStatus) 
							{
								// Ziel erreicht
								sprites[a + 1][8] = mainStatus;
								sprites[a][10] = 20;
							} 
							else 
							{
								sprites[a + 1][8] = directionStatus + mainStatus * 10;
							}

							if (directionStatus != 4 && directionStatus != 5) 
							{
								sprites[a][5] = 0;
							} 
							else 
							{
								sprites[a][5] = 10;
							}
						}

						if (sprites[a][7] == 611) 
						{
							if (sprites[a][9] == 1) 
							{
								sprites[a + 1][5] = 0;
							} 
							else 
							{
								sprites[a + 1][5] = 10;
							}
						}

						// Ketten animieren
						if (sprites[a][7] == 612) 
						{
							if (sprites[a][9] != 1 && sprites[a][9] != 2) 
							{
								sprites[a + 1][1] = 36;
							} else if (animTickB == 1) 
							{
								switch (sprites[a + 1][1]) 
								{
								case 36:
									sprites[a + 1][1] = 40;
									break;
								case 40:
									sprites[a + 1][1] = 41;
									break;
								case 41:
									sprites[a + 1][1] = 36;
									break;
								default:
									break;
								}
							}
						}

						int hitOffset = 0;

						if (sprites[a][7] == 610) 
						{
							hitOffset = 1;
						}

						// Treffer prüfen
						loopIndex = 0;
						while (loopIndex < 10) 
						{
							if (shots[loopIndex][0] != 0 && shots[loopIndex][3] == 255 && getSpriteState(a) == 1)
							{
								int shotAdjust = 0;
								if (shots[loopIndex][0] == 1) 
								{
									shotAdjust = 20;
								}

								if (shots[loopIndex][0] == 2) 
								{
									shotAdjust = -20;
								}

								if (shots[loopIndex][1] + shotAdjust > sprites[a + hitOffset][2] - 12
										&& shots[loopIndex][1] + shotAdjust < sprites[a + hitOffset][2] + 12
										&& shots[loopIndex][2] > sprites[a + hitOffset][3]
										&& shots[loopIndex][2] < sprites[a + hitOffset][3] + 30) 
								{
									if (soundEnabled == "YES") 
									{
										playSound(7, 1);
									}

									drawEffects(1, shots[loopIndex][1] + shotAdjust, shots[loopIndex][2] + 32);
									shots[loopIndex][0] = 0;

									sprites[a + 1][10] = sprites[a + 1][10] - 1;

									// zerstört
									if (sprites[a + 1][10] == 0) 
									{
										drawEffects(2, sprites[a + 1][2], sprites[a + 1 - hitOffset][3] + 32);
										drawEffects(1, sprites[a + 1][2] + 10, sprites[a + 1 - hitOffset][3] + 32);
										drawEffects(1, sprites[a + 1][2] - 5, sprites[a + 1 - hitOffset][3] + 10 + 32);
										drawEffects(1, sprites[a + 1][2], sprites[a + 1 - hitOffset][3] - 5 + 32);

										setSpritePos(a, getSpriteX(a + 1 - hitOffset), getSpriteY(a + 1));

										if (hitOffset == 1) 
										{
											setSpritePos(a, getSpriteX(a), getSpriteY(a) + 16);
										}

										if (sprites[a][8] == 1) 
										{
											setSpriteType(a, 21);
											sprites[a][7] = 300;
											sprites[a][5] = 0;
										} 
										else if (sprites[a][8] == 2) 
										{
											setSpriteType(a, 45);
											sprites[a][7] = 310;
											sprites[a][5] = 0;
										} 
										else if (sprites[a][8] == 3) 
										{
											setSpriteType(a, 42);
											sprites[a][7] = 320;
											sprites[a][5] = 0;
										} 
										else 
										{
											deactivateSprite(a);
										}
										deactivateSprite(a + 1);
									}

									loopIndex = 10;
								}
							}
							loopIndex++;
						}
					}
					break;

				// Drohne die einem Pfad folgt
				case 7:
					{
						int modP = sprites[a][7] % 100;
						switch (getTileAt(sprites[a][2], sprites[a][3])) 
						{
						case 8:
							sprites[a][7] = sprites[a][7] - modP % 10;
							sprites[a][7] = sprites[a][7] + 1;
							break;
						case 9:
							sprites[a][7] = sprites[a][7] - modP % 10;
							sprites[a][7] = sprites[a][7] + 2;
							break;
						case 10:
							sprites[a][7] = sprites[a][7] - modP % 10;
							sprites[a][7] = sprites[a][7] + 3;
							break;
						case 11:
							sprites[a][7] = sprites[a][7] - modP % 10;
							sprites[a][7] = sprites[a][7] + 4;
							break;
						default:
							break;
						}

						// Berührung links vom Spieler
						if (sprites[a][2] > sprites[playerSprite][2] - 8
								&& sprites[a][2] < sprites[playerSprite][2]
								&& sprites[a][3] > sprites[playerSprite][3] - 35
								&& sprites[a][3] < sprites[playerSprite][3] 
								&& knockbackTimer == 0 && arcAngle == 0 
								&& getSpriteType(playerSprite) != 19 && falling == 0) 
						{
							pushDirection = 1;
							takeDamage();
							drawEffects(1, sprites[playerSprite][2], sprites[playerSprite][3] - 25);
						}

						// Berührung rechts vom Spieler
						if (sprites[a][2] > sprites[playerSprite][2]
								&& sprites[a][2] < sprites[playerSprite][2] + 8
								&& sprites[a][3] > sprites[playerSprite][3] - 35
								&& sprites[a][3] < sprites[playerSprite][3] 
								&& knockbackTimer == 0 && arcAngle == 0 
								&& getSpriteType(playerSprite) != 19 && falling == 0) 
						{
							pushDirection = 2;
							takeDamage();
							drawEffects(1, sprites[playerSprite][2], sprites[playerSprite][3] - 25);
						}

						// bewegen des Sprites
						switch (modP % 10) 
						{
						case 1:
							sprites[a][3] = sprites[a][3] - 1;
							break; // Oben
						case 2:
							sprites[a][3] = sprites[a][3] + 1;
							break; // Unten
						case 3:
							sprites[a][2] = sprites[a][2] - 1;
							sprites[a][5] = 0;
							break; // Links
						case 4:
							sprites[a][2] = sprites[a][2] + 1;
							sprites[a][5] = 10;
							break; // Rechts
						default:
							break;
						}

						// Treffer prüfen
						loopIndex = 0;
						while (loopIndex < 10) 
						{
							if (shots[loopIndex][0] != 0 && shots[loopIndex][3] == 255 && getSpriteState(a) == 1)
							{
								int adjust = 0;
								if (shots[loopIndex][0] == 1) 
								{
									adjust = 20;
								}
								if (shots[loopIndex][0] == 2) 
								{
									adjust = -20;
								}

								if (shots[loopIndex][1] + adjust > sprites[a][2] - 20
										&& shots[loopIndex][1] + adjust < sprites[a][2] + 20
										&& shots[loopIndex][2] > sprites[a][3] - 12
										&& shots[loopIndex][2] < sprites[a][3] + 15) 
								{
									if (soundEnabled == "YES") 
									{
										playSound(7, 1);
									}
									drawEffects(1, shots[loopIndex][1] + adjust, shots[loopIndex][2] + 32);
									shots[loopIndex][0] = 0;

									sprites[a][10] = sprites[a][10] - 1;

									// zerstört
									if (sprites[a][10] == 0) 
									{
										drawEffects(2, sprites[a][2], sprites[a][3] + 32);
										drawEffects(1, sprites[a][2] + 10, sprites[a][3] + 32);
										drawEffects(1, sprites[a][2] - 5, sprites[a][3] + 10 + 32);
										drawEffects(1, sprites[a][2], sprites[a][3] - 5 + 32);
										if (sprites[a][8] == 1) 
										{
											setSpriteType(a, 21);
											sprites[a][7] = 300;
											sprites[a][5] = 0;
										} 
										else if (sprites[a][8] == 2) 
										{
											setSpriteType(a, 45);
											sprites[a][7] = 310;
											sprites[a][5] = 0;
										} 
										else if (sprites[a][8] == 3) 
										{
											setSpriteType(a, 42);
											sprites[a][7] = 320;
											sprites[a][5] = 0;
										} 
										else 
										{
											deactivateSprite(a);
										}
									}

									loopIndex = 10;
								}
							}
							loopIndex++;
						}
						break;
					}

				default:
					break;
				}
			}
		}
		hiddenByCrate = crateNear;
	}

	public void drawLaser(int a) {
		if (sprites[a][2] + 3 > cameraX / 1000 - 16
				&& sprites[a][2] + 3 < cameraX / 1000 + 176 + 16
				&& sprites[a][3] > cameraY / 1000 - 144
				&& sprites[a][3] + sprites[a][9] < cameraY / 1000 + 144 + 144) 
		{
			if (sprites[a][10] == 1) 
			{
				currentGraphics.setColor(0, pulseValue, 255);
			} 
			else 
			{
				currentGraphics.setColor(255, pulseValue, 0);
			}

			currentGraphics.fillRect(sprites[a][2] + 3 - cameraX / 1000, sprites[a][3] + 6 - cameraY / 1000 + 32, 2, sprites[a][9] - 4);

			// Laser blockiert
			collisionData[sprites[a + 1][3] / 8 * mapWidth + sprites[a + 1][2] / 8] = 0;
		}
	}

	public void drawSprites(Graphics gr2) {
		int dX = 0;
		int dY = 0;
		for (loopIndex = 0; loopIndex < spriteCount; loopIndex++) 
		{
			// Sprite ist aktiv
			if (sprites[loopIndex][0] == 1) 
			{
				dX = sprites[loopIndex][2] - tileX * 8 + scrollOffsetX;
				dY = sprites[loopIndex][3] - tileY * 8 + scrollOffsetY + 32;

				int width = getSpriteWidth(loopIndex);
				int height = getSpriteHeight(loopIndex);

				if (dX >= -32 && dX + width <= 176 + 32 && dY >= -32 && dY + height <= 144 + 64)
				{
					if (sprites[loopIndex][5] == 0) 
					{
						// normal
						gr2.drawImage(images[sprites[loopIndex][1]], dX, dY, sprites[loopIndex][4]);
					} else if (images[frameMap[sprites[loopIndex][1]]] == null) 
					{
						gr2.drawImage(images[sprites[loopIndex][1]], dX, dY, sprites[loopIndex][4]);
					} 
					else 
					{
						// gespiegelt
						gr2.drawImage(images[frameMap[sprites[loopIndex][1]]], dX, dY, sprites[loopIndex][4]);
					}
				}
			}
		}
	}

	public void deactivateSprite(int spriteIndex) 
	{
		sprites[spriteIndex][0] = 0;
	}

	public void activateSprite(int spriteIndex) 
	{
		sprites[spriteIndex][0] = 1;
	}

	/**
	 * Sets the sprite data to zero
	 */
	public void resetSpriteSlot(int spriteIndex) 
	{
		sprites[spriteIndex][0] = -1;
		sprites[spriteIndex][1] = 0;
		sprites[spriteIndex][2] = 0;
		sprites[spriteIndex][3] = 0;
		sprites[spriteIndex][4] = 0;
		sprites[spriteIndex][5] = 0;
		sprites[spriteIndex][6] = 0;
		sprites[spriteIndex][7] = 0;
		sprites[spriteIndex][8] = 0;
		sprites[spriteIndex][9] = 0;
		sprites[spriteIndex][10] = 0;
	}

	/**
	 * Sets the Position of a sprite
	 */
	public void setSpritePos(int spriteIndex, int x, int y) 
	{
		sprites[spriteIndex][2] = x;
		sprites[spriteIndex][3] = y;
	}

	/**
	 * Sets the Flip of a sprite
	 */
	public void setSpriteFlip(int spriteIndex, int flip) 
	{
		sprites[spriteIndex][5] = flip;
	}

	/**
	 * Gets the Flip of a sprite
	 */
	public int getSpriteFlip(int spriteIndex) 
	{
		return sprites[spriteIndex][5];
	}

	/**
	 * Gets the X-Pos of a sprite
	 */
	public int getSpriteX(int spriteIndex) 
	{
		return sprites[spriteIndex][2];
	}

	/**
	 * Gets the Y-Pos of a sprite
	 */
	public int getSpriteY(int spriteIndex) 
	{
		return sprites[spriteIndex][3];
	}

	/**
	 * Set the Sprites Image
	 */
	public void setSpriteType(int spriteIndex, int type) 
	{
		sprites[spriteIndex][1] = type;
	}

	/**
	 * Gets the Sprites Image
	 */
	public int getSpriteType(int spriteIndex) 
	{
		return sprites[spriteIndex][1];
	}

	/**
	 * Get the Height of a sprite image
	 */
	public int getSpriteHeight(int spriteIndex) 
	{
		return images[getSpriteType(spriteIndex)].getHeight();
	}

	/**
	 * Get the Width of a sprite image
	 */
	public int getSpriteWidth(int spriteIndex) 
	{
		return images[getSpriteType(spriteIndex)].getWidth();
	}

	/**
	 * Gets the state of a sprite
	 */
	public int getSpriteState(int spriteIndex) 
	{
		return sprites[spriteIndex][0];
	}

	/**
	 * Loads the icon sheet for the map tiles
	 */
	public void loadIconSheet(String fileName) 
	{
		iconSheet = null;
		System.gc();
		try
		{
			iconSheet = Image.createImage("/" + fileName);
			iconsPerRow = iconSheet.getWidth() / 8;
		} 
		catch (Exception ex) 
		{
			System.err.println("Probleme beim \u00f6ffnen der Iconplane" + ex);
		}
	}

	// gibt Strings aus, bei messageLevel > 0 mit Schreibmaschinen Effekt
	public void drawText(Graphics gr, String text, int posX, int posY, int anchor, int messageLevel, int textColor) {
		int maxNow = 0;
		gr.setFont(Font.getFont(0, 0, 8));
		gr.setColor(textColor);
		if (messageLevel > 0) 
		{
			for (int i = 0; i < 2; i++) 
			{
				// schon fertig geschrieben
				if (messageLevel <= typeStage) 
				{
					maxNow = text.length();
				}

				// wird gerade geschrieben
				if (messageLevel == typeStage) 
				{
					typing = 1;
					if (typedChars < text.length()) 
					{
						typedChars++;
						maxNow = typedChars;
					} 
					else 
					{
						typing = 0;
					}
				}

				// nächste Zeile beginnen
				if (messageLevel > typeStage && typing == 0) 
				{
					typing = 1;
					typedChars = 1;
					typeStage = messageLevel;
					maxNow = typedChars;
				}
			}
		} 
		else 
		{
			maxNow = text.length();
		}

		switch (anchor) 
		{
		case 0: // nach links ausgerichtet
			gr.drawString(text.substring(0, maxNow), posX, posY, Graphics.TOP | Graphics.LEFT);
			break;
		case 1: // nach rechts ausgerichtet
			gr.drawString(text.substring(0, maxNow), posX, posY, Graphics.TOP | Graphics.RIGHT);
			break;
		case 3: // center
			gr.drawString(text.substring(0, maxNow), posX, posY, Graphics.TOP | Graphics.HCENTER);
			break;
		default:
			break;
		}
	}

	public void loadLevel(String levelFileName) {
		tileMapData = null;
		collisionData = null;
		System.gc();

		byte[] byDimension = new byte[1];
		byte[] byDimensionB = new byte[1];

		int mapSize = 0;

		try 
		{
			DataInputStream reader = new DataInputStream(this.getClass().getResourceAsStream("/" + levelFileName));

			// Breite und Höhe der Map
			reader.read(byDimension, 0, 1);
			reader.read(byDimensionB, 0, 1);
			mapSize = byDimension[0] * byDimensionB[0];

			tileMapData = new byte[mapSize];
			collisionData = new byte[mapSize];

			// Tile Ids und die Beschaffenheit der Felder
			reader.readFully(tileMapData, 0, mapSize);
			reader.readFully(collisionData, 0, mapSize);
			reader.close();
		} catch (Exception readerException) 
		{
		}

		mapWidth = byDimension[0];
		mapHeight = byDimensionB[0];

		tileX = 0;
		tileY = 0;

		System.gc();
	}

	public void redrawTiles(int modus) {
		int startCol = 0;
		int endCol = 0;
		int startRow = 0;
		int endRow = 0;

		switch (modus) 
		{
		// alles zeichnen
		case 0:
			startCol = 0;
			endCol = 23;
			startRow = 0;
			endRow = 19;
			lastTileX = tileX;
			lastTileY = tileY;
			break;

		// Zeilen nach unten schieben, oberste Zeile neu
		case 2:
			startCol = 0;
			endCol = 23;
			startRow = 0;
			endRow = 1;

			for (loopIndex = 144; loopIndex > 0; loopIndex -= 8) 
			{
				backBufferGraphics.setClip(0, loopIndex, 184, 8);
				backBufferGraphics.drawImage(backBuffer, 0, 8, 20);
			}
			break;

		// Spalten nach rechts schieben, linke Spalte neu
		case 4:
			startCol = 0;
			endCol = 1;
			startRow = 0;
			endRow = 19;

			tileBufferGraphics.drawImage(backBuffer, 0, 0, 20);

			backBufferGraphics.setClip(8, 0, 176, 176);
			backBufferGraphics.drawImage(tileBuffer, 8, 0, 20);
			break;

		// Spalten nach links schieben, rechte Spalte neu
		case 6:
			startCol = 22;
			endCol = 23;
			startRow = 0;
			endRow = 19;
			backBufferGraphics.drawImage(backBuffer, -8, 0, 20);
			break;

		// Zeilen nach oben schieben, unterste Zeile neu
		case 8:
			startCol = 0;
			endCol = 23;
			startRow = 18;
			endRow = 19;
			backBufferGraphics.drawImage(backBuffer, 0, -8, 20);
			break;

		default:
			break;
		}

		drawTileRegion(startCol, endCol, startRow, endRow);
	}

	public void drawTileRegion(int startCol, int endCol, int startRow, int endRow) {
		int xGap = tileX;
		int yGap = tileY;

		int tileID = 0;
		int arY = 0;
		int arX = 0;

		int cross = 0;

		try 
		{
			for (int y = startRow; y < endRow; y++) 
			{
				for (int x = startCol; x < endCol; x++) 
				{
					backBufferGraphics.setClip(x * 8, y * 8, 8, 8);
					tileID = tileMapData[(y + yGap) * mapWidth + x + xGap];
					int collision = collisionData[(y + yGap) * mapWidth + x + xGap];

					if (tileID != 0) 
					{
						if (tileID < 0) 
						{
							tileID += 256;
						}

						arY = tileID / iconsPerRow;

						// negatives Byte: gespiegelte Tiles
						if (collision < 0) 
						{
							arX = iconsPerRow - (tileID - arY * iconsPerRow) - 1;
							arY = arY + 8;
							backBufferGraphics.drawImage(iconSheet, x * 8 - arX * 8, y * 8 - arY * 8, Graphics.TOP | Graphics.LEFT);
						} 
						else 
						{
							arX = tileID - arY * iconsPerRow;
							backBufferGraphics.drawImage(iconSheet, x * 8 - arX * 8, y * 8 - arY * 8, Graphics.TOP | Graphics.LEFT);
						}

						if (collision < 0) 
						{
							collision = collision + 128;
						}

						if (collision == 15) 
						{
							backBufferGraphics.drawImage(images[27], x * 8, y * 8, Graphics.TOP | Graphics.LEFT);
						}

						if (collision == 16) 
						{
							backBufferGraphics.drawImage(images[61], x * 8, y * 8, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}

			backBufferGraphics.setClip(0, 0, 184, 184);
			return;
		} 
		catch (Exception xx) 
		{
		}
	}

	public void scrollCamera(int direction, int step) {
		switch (direction) {
		// oben
		case 2:
			if (cameraY > 0) 
			{
				cameraY = cameraY - step;
			}
			break;

		// links
		case 4:
			if (cameraX - step > 0) 
			{
				cameraX = cameraX - step;
			}
			break;

		// rechts
		case 6:
			if ((cameraX + step) / 1000 + 176 < mapWidth * 8) 
			{
				cameraX = cameraX + step;
			}
			break;

		// unten
		case 8:
			if (cameraY / 1000 + 144 + 3 < mapHeight * 8) 
			{
				cameraY = cameraY + step;
			}
			break;

		default:
			break;
		}

		tileX = cameraX / 8000;
		tileY = cameraY / 8000;

		scrollOffsetX = (cameraX / 1000 - tileX * 8) * -1;
		scrollOffsetY = (cameraY / 1000 - tileY * 8) * -1;

		// Hintergrund verschieben wenn sich das Tile geändert hat
		if (tileX != lastTileX && direction == 6) 
		{
			redrawTiles(6);
		}

		if (tileX != lastTileX && direction == 4) 
		{
			redrawTiles(4);
		}

		if (tileY != lastTileY && direction == 8) 
		{
			redrawTiles(8);
		}

		if (tileY != lastTileY && direction == 2) 
		{
			redrawTiles(2);
		}

		lastTileX = tileX;
		lastTileY = tileY;
	}

	public void autoScroll() 
	{
		switch (facing) 
		{
		// Kamera dem Spieler nach rechts folgen
		case 0:
			if (playerX - cameraX > 30000 && cameraX / 1000 + 176 < mapWidth * 8) 
			{
				scrollCamera(6, 4000);
			}
			break;
		// nach links folgen
		case 1:
			if (playerX - cameraX < 146000) 
			{
				scrollCamera(4, 4000);
			}
			break;
		default:
			break;
		}
	}

	// Liest die Kollisionsdaten ein
	public int getTileAt(int x, int y) {
		try {
			if (y <= 0 || x <= 0) {
				return 0;
			}
			int mapPos = collisionData[y / 8 * mapWidth + x / 8];

			if (mapPos < 0) 
			{
				mapPos = mapPos + 128;
			}
			return mapPos;
		} catch (Exception ex) 
		{
			return 0;
		}
	}

	// Baut das gesamte Level neu auf
	public void buildLevel(int level) {
		images[32] = null;
		images[33] = null;
		images[34] = null;
		images[35] = null;
		images[36] = null;
		images[37] = null;
		images[38] = null;
		images[39] = null;
		images[40] = null;
		images[41] = null;

		System.gc();
		loadImage(33, "/D2.png");
		loadImage(34, "/D3.png");

		loadImage(64, "/D2b.png");
		loadImage(65, "/D3b.png");

		// Map und Iconplane nur laden wenn sich das Level geändert hat
		if (levelTable[level][0] != lastLevelId) 
		{
			lastLevelId = levelTable[level][0];
			int iconSet = lastLevelId / 100;
			int levelNumber = lastLevelId - iconSet * 100;
			if (levelTable[level][1] != lastIconSet) 
			{
				loadIconSheet("icons" + iconSet + ".png");
				lastIconSet = levelTable[level][1];
			}
			loadLevel("level" + levelNumber + ".NOK");
		}

		// Minimap erzeugen
		minimap = null;
		minimap = Image.createImage(mapWidth, mapHeight);
		minimapGraphics = minimap.getGraphics();
		minimapGraphics.setColor(0x00000ec0);
		minimapGraphics.fillRect(0, 0, mapWidth, mapHeight);
		minimapGraphics.setColor(0x0078bbff);

		for (int mapY = 0; mapY < mapHeight - 1; mapY++) 
		{
			for (int mapX = 0; mapX < mapWidth - 1; mapX++) 
			{
				int collision = collisionData[mapY * mapWidth + mapX];

				if (collision < 0) 
				{
					collision = collision + 128;
				}

				// Mauern auf die Karte zeichnen
				if (collision == 1 || collision == 2) 
				{
					minimapGraphics.drawLine(mapX, mapY, mapX, mapY);
				}
			}
		}

		minimapGraphics.setColor(0x00000000);
		minimapGraphics.drawRect(0, 0, mapWidth - 1, mapHeight - 1);

		if (levelTable[level][1] == 1) 
		{
			repairsLeft = 0;
			upgradesLeft = -1;
		}

		if (levelTable[level][1] == 2) 
		{
			repairsLeft = -1;
			upgradesLeft = 0;
		}

		// Türbild aus der Iconplane zusammensetzen
		images[24] = null;
		images[24] = Image.createImage(18, 28);
		Graphics g = images[24].getGraphics();
		g.drawImage(iconSheet, -131, -12, 20);
		g.setClip(0, 4, 18, 8);
		g.drawImage(iconSheet, -155, -4, 20);
		g.setClip(5, 4, 13, 8);
		g.drawImage(iconSheet, 5, -12, 20);
		g.setClip(0, 12, 18, 16);
		g.drawImage(iconSheet, -131, -28, 20);
		g.setClip(0, 20, 18, 8);
		g.drawImage(iconSheet, -155, -20, 20);
		g.setClip(5, 20, 13, 8);
		g.drawImage(iconSheet, 5, -28, 20);
		g.setClip(0, 0, 18, 28);

		for (int y = 0; y < mapHeight; y++) 
		{
			for (int x = 0; x < mapWidth; x++) 
			{
				// Liftschalter
				if (getTileAt(x * 8, y * 8) == 7) 
				{
					activateSprite(addSprite(26, x * 8 + 4, y * 8, 3, 0, 0, 400, (getTileAt((x + 1) * 8, y * 8) - 70) * 10
							+ (getTileAt((x + 2) * 8, y * 8) - 70), 0, y * 8 + 16));
				}

				// Tür mit passendem Gegenstück
				if (getTileAt(x * 8, y * 8) == 13) 
				{
					int doorKey = (getTileAt(x * 8, (y - 1) * 8) - 70) * 10 + (getTileAt((x + 1) * 8, (y - 1) * 8) - 70);

					for (int a = 0; a < mapHeight; a++) 
					{
						for (int b = 0; b < mapWidth; b++) 
						{
							if (getTileAt(b * 8, a * 8) == 13
									&& (getTileAt(b * 8, (a - 1) * 8) - 70) * 10 + (getTileAt((b + 1) * 8, (a - 1) * 8) - 70) == doorKey) 
							{
								for (int xa = 0; xa < 20; xa++) 
								{
									if (doors[xa][0] == 0) 
									{
										if (getTileAt((x + 1) * 8, y * 8) == 14) 
										{
											doors[xa][0] = 10;
										}
										else
										{
											doors[xa][0] = 1;
										}

										doors[xa][1] = (x - 1) * 8 + 3;
										doors[xa][2] = (y - 3) * 8;
										doors[xa][3] = doorKey;

										// Ausgang des Levels
										if (getTileAt((x + 1) * 8, y * 8) == 19) 
										{
											doors[xa][3] = -99;
											doors[xa][0] = 10;
										}

										doors[xa][4] = addSprite(25 + doors[xa][0] / 10, x * 8, y * 8 - 32, 20, 0, 0, 399, 0, 0, 0);
										activateSprite(doors[xa][4]);
										xa = 20;
									}
								}

								b = mapWidth;
								a = mapHeight;
							}
						}
					}
				}

				// Stationen
				if (getTileAt(x * 8, y * 8) == 18) 
				{
					int stationCode = (getTileAt((x + 1) * 8, y * 8) - 70) * 10
							+ (getTileAt((x + 2) * 8, y * 8) - 70);

					for (int a = 0; a < 10; a++) 
					{
						if (stations[a][0] == 0) 
						{
							stations[a][0] = stationCode;
							stations[a][1] = x * 8;
							stations[a][2] = y * 8;
							stations[a][3] = 0;

							int repairValue = (getTileAt(x * 8, (y + 1) * 8) - 70) * 10;
							if (repairValue > 0)
							{
								repairsLeft++;
							}

							int upgradeValue = getTileAt((x + 1) * 8, (y + 1) * 8) - 70;
							if (upgradeValue > 0)
							{
								upgradesLeft++;
							}

							stationCode = repairValue + upgradeValue;

							// benötigt einen Gegenstand
							if (getTileAt((x + 2) * 8, (y + 1) * 8) - 70 == 1) 
							{
								stationCode += 100;
							}

							stations[a][4] = stationCode;
							a = 10;
						}
					}
				}
			}
		}

		for (int y = 0; y < mapHeight; y++) 
		{
			for (int x = 0; x < mapWidth; x++) 
			{
				// Startposition des Spielers
				if (getTileAt(x * 8, y * 8) == 3) 
				{
					playerX = x * 8000;
					playerY = y * 8000 + 8000;

					playerSprite = addSprite(2, 0, 0, 0x21, 0, 0, 0, 0, 0, 0);
					bulletRight = addSprite(11, 0, 0, 0x11, 0, 0, 0, 0, 0, 0);
					bulletLeft = addSprite(62, 0, 0, 0x11, 0, 0, 0, 0, 0, 0);
					activateSprite(playerSprite);
				}

				// Lift
				if (getTileAt(x * 8, y * 8) == 5) 
				{
					int liftId = (getTileAt((x + 1) * 8, y * 8) - 70) * 10
							+ (getTileAt((x + 2) * 8, y * 8) - 70);

					int lift = addSprite(10, x * 8, y * 8, 20, 0, 0, 100, liftId, 0, 0);

					// Schalter mit dem Lift verbinden
					for (loopIndex = 0; loopIndex < spriteCount; loopIndex++)
					{
						if (sprites[loopIndex][7] == 400 && sprites[loopIndex][8] == liftId) 
						{
							sprites[loopIndex][9] = lift;
						}
					}

					activateSprite(lift);
					for (loopIndex = 0; loopIndex < 10; loopIndex++) 
					{
						if (lifts[loopIndex] == 0) 
						{
							lifts[loopIndex] = lift;
							loopIndex = 10;
						}
					}
				}
			}
		}

		for (int y = 0; y < mapHeight; y++) 
		{
			for (int x = 0; x < mapWidth; x++) 
			{
				// Frachtkiste
				if (getTileAt(x * 8, y * 8) == 12) 
				{
					activateSprite(addSprite(18, x * 8, (y + 1) * 8, 0x21, 0, 0, 200, 3, getTileAt(x * 8, (y - 1) * 8) - 70, 0));
				}

				// Laserschranke
				if (getTileAt(x * 8, y * 8) == 15) 
				{
					int stationId = (getTileAt((x + 1) * 8, y * 8) - 70) * 10 + (getTileAt((x + 2) * 8, y * 8) - 70);
					int laserMode = getTileAt(x * 8, (y - 1) * 8) - 70;

					// Länge bis zum Endstück suchen
					loopIndex = 0;
					while (getTileAt(x * 8, (y + loopIndex) * 8) != 16) 
					{
						loopIndex++;
					}
					int laserLength = loopIndex;

					int laser = addSprite(27, x * 8, y * 8, 20, 0, 0, 500, stationId, laserLength * 8, laserMode);
					sprites[laser][0] = -99;

					// Station steuert den Laser
					if (stationId > 0) 
					{
						for (int a = 0; a < 10; a++) 
						{
							if (stations[a][0] == stationId) 
							{
								stations[a][3] = laser;
							}
						}
					}

					// Endstück mit den Zeiten für an und aus
					int laserEnd = addSprite(27, x * 8, (y + laserLength + 1) * 8, 36, 11, -1, (getTileAt(x * 8, (y + 1) * 8) - 70) * 10,
							(getTileAt(x * 8, (y + 2) * 8) - 70) * 10, (getTileAt((x - 1) * 8, y * 8) - 70) * 10, 0);
					sprites[laserEnd][0] = -99;
				}
			}
		}

		for (int y = 0; y < mapHeight; y++) 
		{
			for (int x = 0; x < mapWidth; x++) 
			{
				// Gegner
				if (getTileAt(x * 8, y * 8) == 17) 
				{
					int enemyKind = (getTileAt(x * 8, (y - 1) * 8) - 70) * 10
							+ (getTileAt((x + 1) * 8, (y - 1) * 8) - 70);

					int leftB = getTileAt((x - 1) * 8, y * 8) - 70;
					int rightB = getTileAt((x + 1) * 8, y * 8) - 70;

					if (enemyKind == 10) 
					{
						enemyKind = 11;
					}

					if (enemyKind == 11 && images[36] == null) 
					{
						loadImage(36, "/R2FIX.png");
						loadImage(37, "/R2M1.png");
						loadImage(38, "/R2M2.png");
						loadImage(39, "/R2M3.png");

						loadImage(68, "/R2FIXb.png");
						loadImage(69, "/R2M1b.png");
						loadImage(70, "/R2M2b.png");
						loadImage(71, "/R2M3b.png");
					}

					if (enemyKind == 12 && images[36] == null) 
					{
						loadImage(36, "/R3B1.png");
						loadImage(37, "/R3T1.png");
						loadImage(38, "/R3T2.png");
						loadImage(39, "/R3T3.png");
						loadImage(40, "/R3B2.png");
						loadImage(41, "/R3B3.png");

						loadImage(68, "/R3B1b.png");
						loadImage(69, "/R3T1b.png");
						loadImage(70, "/R3T2b.png");
						loadImage(71, "/R3T3b.png");
						loadImage(72, "/R3B2b.png");
						loadImage(73, "/R3B3b.png");
					}

					if (enemyKind == 11) 
					{
						probeDepth = 30;
						shotHeight = 20;
						activateSprite(addSprite(37, x * 8, y * 8 - 19, 0x11, 0, 0, 600 + enemyKind, rightB, 0, 0));
						activateSprite(addSprite(36, x * 8, y * 8 - 19 + 9, 0x11, 0, 0, 0, 1, 0, leftB));
					}

					if (enemyKind == 12) 
					{
						probeDepth = 32;
						shotHeight = 25;
						activateSprite(addSprite(37, x * 8, y * 8 - 21, 0x11, 0, 0, 600 + enemyKind, rightB, 0, 0));
						activateSprite(addSprite(36, x * 8, y * 8 - 21 + 16, 0x11, 0, 0, 0, 1, 0, leftB));
					}

					if (enemyKind == 2) 
					{
						activateSprite(addSprite(33, x * 8, y * 8, 3, 0, 0, 723, rightB, 0, leftB));
					}

					if (enemyKind == 3) 
					{
						activateSprite(addSprite(34, x * 8, y * 8, 3, 0, 0, 733, rightB, 0, leftB));
					}
				}
			}
		}

		centerCamera();
	}

	// zentriert den Spieler in der Mitte
	public void centerCamera() {
		cameraX = playerX - 88000;
		cameraY = playerY - 72000;

		if (cameraX < 0) 
		{
			cameraX = 0;
		}
		if (cameraY < 0) 
		{
			cameraY = 0;
		}

		if (cameraX > mapWidth * 8000 - 176000) 
		{
			cameraX = mapWidth * 8000 - 176000;
		}

		if (cameraY > mapHeight * 8000 - 158000) 
		{
			cameraY = mapHeight * 8000 - 144000 - 8000;
		}

		scrollCamera(0, 0);
	}

	// erzeugt (direction > 0) oder bewegt und zeichnet die Schüsse
	public void fireShot(int direction, int x, int y, int color) {
		loopIndex = 0;
		while (loopIndex < 10) 
		{
			// gegnerischer Schuss trifft den Spieler
			if (shots[loopIndex][0] > 0 && direction == 0 
					&& shots[loopIndex][1] + 10 >= playerX / 1000 - 10
					&& shots[loopIndex][1] < playerX / 1000 + 10
					&& shots[loopIndex][2] > playerY / 1000 - 30 
					&& shots[loopIndex][2] < playerY / 1000
					&& shots[loopIndex][3] == 0x00ffde00 && knockbackTimer == 0
					&& getSpriteType(playerSprite) != 19 && doorLift == 0
					&& falling == 0 && sprites[playerSprite][0] == 1) 
			{
				if (shots[loopIndex][0] == 1) 
				{
					pushDirection = 1;
				} 
				else 
				{
					pushDirection = 2;
				}

				takeDamage();
				drawEffects(1, shots[loopIndex][1] + 13, shots[loopIndex][2] + 32);
				shots[loopIndex][0] = 0;
			}

			// neuen Schuss anlegen
			if (direction > 0 && shots[loopIndex][0] == 0) 
			{
				// gegnerische Schüsse starten mit Mündungsfeuer
				if (color == 0x00ffde00) 
				{
					shots[loopIndex][0] = direction + 20;
				} 
				else 
				{
					shots[loopIndex][0] = direction;
				}

				shots[loopIndex][1] = x;
				shots[loopIndex][2] = y;
				shots[loopIndex][3] = color;

				direction = 0;
				loopIndex = 10;
			} 
			else if (direction == 0) 
			{
				switch (shots[loopIndex][0]) 
				{
				// nach rechts
				case 1:
					if (shots[loopIndex][1] + 30 < mapWidth * 8 && shots[loopIndex][1] + 30 < cameraX / 1000 + 176 + 30) 
					{
						shots[loopIndex][1] = shots[loopIndex][1] + 10;
					} else 
					{
						shots[loopIndex][0] = 0;
						drawEffects(1, shots[loopIndex][1] + 13, shots[loopIndex][2] + 32);
					}

					// Einschlag in der Wand
					if (getTileAt(shots[loopIndex][1] + 13, shots[loopIndex][2]) == 2) 
					{
						shots[loopIndex][0] = 0;
						drawEffects(1, shots[loopIndex][1] + 13, shots[loopIndex][2] + 32);

						if (soundEnabled == "YES") 
						{
							playSound(7, 1);
						}
					}

					// vom Schutzbogen abgefangen
					if (arcAngle < 0 && shots[loopIndex][1] + 13 >= playerX / 1000 - 20
							&& shots[loopIndex][1] + 13 < playerX / 1000
							&& shots[loopIndex][2] > playerY / 1000 - 30
							&& shots[loopIndex][2] < playerY / 1000
							&& shots[loopIndex][3] == 0x00ffde00) {
						drawEffects(1, shots[loopIndex][1] + 13, shots[loopIndex][2] + 32);
						if (soundEnabled == "YES") 
						{
							playSound(7, 1);
						}
						flashTimer = 2;
						shots[loopIndex][0] = 0;
					}

					if (currentGraphics != null) 
					{
						currentGraphics.setColor(shots[loopIndex][3]);
						currentGraphics.drawLine(shots[loopIndex][1] - cameraX / 1000, shots[loopIndex][2] - cameraY / 1000 + 32,
								shots[loopIndex][1] - cameraX / 1000 + 20, shots[loopIndex][2] - cameraY / 1000 + 32);

						currentGraphics.drawLine(shots[loopIndex][1] - cameraX / 1000, shots[loopIndex][2] - cameraY / 1000 + 2 + 32,
								shots[loopIndex][1] - cameraX / 1000 + 20, shots[loopIndex][2] - cameraY / 1000 + 2 + 32);

						currentGraphics.setColor(0x00ffffff);
						currentGraphics.drawLine(shots[loopIndex][1] - cameraX / 1000, shots[loopIndex][2] - cameraY / 1000 + 1 + 32,
								shots[loopIndex][1] - cameraX / 1000 + 20, shots[loopIndex][2] - cameraY / 1000 + 1 + 32);
					}
					break;

				// nach links
				case 2:
					if (shots[loopIndex][1] > 5 && shots[loopIndex][1] > cameraX / 1000 - 30) 
					{
						shots[loopIndex][1] = shots[loopIndex][1] - 10;
					} else {
						shots[loopIndex][0] = 0;
						drawEffects(1, shots[loopIndex][1] + 13, shots[loopIndex][2] + 32);
					}

					// Einschlag in der Wand
					if (getTileAt(shots[loopIndex][1] - 13, shots[loopIndex][2]) == 2) 
					{
						drawEffects(1, shots[loopIndex][1] - 13, shots[loopIndex][2] + 32);
						if (soundEnabled == "YES") 
						{
							playSound(7, 1);
						}
						shots[loopIndex][0] = 0;
					}

					// vom Schutzbogen abgefangen
					if (arcAngle < 0 && shots[loopIndex][1] - 13 <= playerX / 1000 + 20
							&& shots[loopIndex][1] - 13 > playerX / 1000
							&& shots[loopIndex][2] > playerY / 1000 - 30 
							&& shots[loopIndex][2] < playerY / 1000
							&& shots[loopIndex][3] == 0x00ffde00) {
						drawEffects(1, shots[loopIndex][1] - 13, shots[loopIndex][2] + 32);

						if (soundEnabled == "YES") 
						{
							playSound(7, 1);
						}

						flashTimer = 2;
						shots[loopIndex][0] = 0;
					}

					if (currentGraphics != null) 
					{
						currentGraphics.setColor(shots[loopIndex][3]);

						currentGraphics.drawLine(shots[loopIndex][1] - cameraX / 1000, shots[loopIndex][2] - cameraY / 1000 + 32,
								shots[loopIndex][1] - cameraX / 1000 - 20, shots[loopIndex][2] - cameraY / 1000 + 32);

						currentGraphics.drawLine(shots[loopIndex][1] - cameraX / 1000, shots[loopIndex][2] - cameraY / 1000 + 2 + 32,
								shots[loopIndex][1] - cameraX / 1000 - 20, shots[loopIndex][2] - cameraY / 1000 + 2 + 32);

						currentGraphics.setColor(0x00ffffff);

						currentGraphics.drawLine(shots[loopIndex][1] - cameraX / 1000, shots[loopIndex][2] - cameraY / 1000 + 1 + 32,
								shots[loopIndex][1] - cameraX / 1000 - 20, shots[loopIndex][2] - cameraY / 1000 + 1 + 32);
					}
					break;

				// Mündungsfeuer
				case 11:
					currentGraphics.drawImage(images[23], shots[loopIndex][1] - cameraX / 1000 + 11, shots[loopIndex][2] - cameraY / 1000 - 6 + 32, 20);
					shots[loopIndex][0] = 1;
					break;
				case 12:
					currentGraphics.drawImage(images[63],
							shots[loopIndex][1] - cameraX / 1000 - 23 - 15,
							shots[loopIndex][2] - cameraY / 1000 - 6 + 32, 20);
					shots[loopIndex][0] = 2;
					break;

				case 21:
					currentGraphics.drawImage(images[23], shots[loopIndex][1] - cameraX / 1000 + 11, shots[loopIndex][2] - cameraY / 1000 - 6 + 32, 20);
					shots[loopIndex][0] = 11;
					break;
				case 22:
					currentGraphics.drawImage(images[63],
							shots[loopIndex][1] - cameraX / 1000 - 23 - 15,
							shots[loopIndex][2] - cameraY / 1000 - 6 + 32, 20);
					shots[loopIndex][0] = 12;
					break;

				default:
					break;
				}
			}
			loopIndex++;
		}
	}

	// erzeugt (type > 0) oder zeichnet die Explosionen
	public void drawEffects(int type, int x, int y) {
		for (int a = 0; a < 10; a++) 
		{
			switch (effects[a][0]) 
			{
			case 0:
				if (type != 0) 
				{
					effects[a][0] = type;
					effects[a][1] = x;
					effects[a][2] = y;
					if (type == 1) 
					{
						effects[a][3] = 12;
					} 
					else 
					{
						effects[a][3] = 15;
					}
					type = 0;
				}
				break;

			// kleine Explosion
			case 1:
				currentGraphics.drawImage(images[effects[a][3]], effects[a][1] - cameraX / 1000, effects[a][2] - cameraY / 1000, 10);
				if (effectTick == 0) 
				{
					if (effects[a][3] == 14) 
					{
						effects[a][0] = 0;
						break;
					}
					effects[a][3]++;
				}
				break;

			// große Explosion
			case 2:
				currentGraphics.drawImage(images[effects[a][3]], effects[a][1] - cameraX / 1000, effects[a][2] - cameraY / 1000, 10);
				if (effectTick == 0) 
				{
					if (effects[a][3] == 17) 
					{
						effects[a][0] = 0;
						break;
					}
					effects[a][3]++;
				}
				break;

			default:
				break;
			}
		}

		// nur jeden zweiten Frame weiterschalten
		if (effectTick > 0) 
		{
			effectTick--;
		} 
		else 
		{
			effectTick = 1;
		}
	}

	public void handleMove(int dir) {
		if (dir != lastAction) 
		{
			actionCooldown = 0;
		}

		switch (dir) 
		{
		// hoch
		case 2:
			scrollCamera(2, 2000);
			break;

		// Links
		case 4:
			playerX = playerX - 4000;
			if (actionCooldown > 0) 
			{
				actionCooldown--;
			} 
			else 
			{
				actionCooldown = 2;
				setSpriteFlip(playerSprite, 10);
				if (getSpriteType(playerSprite) >= 4 && getSpriteType(playerSprite) <= 7) 
				{
					if (getSpriteType(playerSprite) == 4) 
					{
						setSpriteType(playerSprite, 7);
					} 
					else 
					{
						setSpriteType(playerSprite, getSpriteType(playerSprite) - 1);
					}
				} 
				else 
				{
					setSpriteType(playerSprite, 7);
				}
			}

			if (playerX > 30000 && cameraX / 1000 > 4) 
			{
				scrollCamera(4, 4000);
			}

			falling = 0;
			break;

		// Rechts
		case 6:
			playerX = playerX + 4000;
			if (actionCooldown > 0) 
			{
				actionCooldown--;
			} 
			else 
			{
				actionCooldown = 2;
				setSpriteFlip(playerSprite, 0);
				if (getSpriteType(playerSprite) >= 4 && getSpriteType(playerSprite) <= 7) 
				{
					if (getSpriteType(playerSprite) == 7) 
					{
						setSpriteType(playerSprite, 4);
					}
					else 
					{
						setSpriteType(playerSprite, getSpriteType(playerSprite) + 1);
					}
				} 
				else 
				{
					setSpriteType(playerSprite, 4);
				}
			}

			if (playerX > 30000 && cameraX / 1000 + 176 < mapWidth * 8) 
			{
				scrollCamera(6, 4000);
			}

			falling = 0;
			break;

		// runter
		case 8:
			scrollCamera(8, 2000);
			break;

		default:
			break;
		}

		lastAction = dir;
	}

	public void handleFall() {
		for (int a = 0; a < fallCounter; a++) 
		{
			// kein Boden unter den Füßen
			if (getTileAt(playerX / 1000, playerY / 1000) != 1 && currentLift == -1) 
			{
				playerY = playerY + 1000;
				scrollCamera(8, 1000);
				if (fallCounter > 15) 
				{
					setSpriteType(playerSprite, 30);
				} 
				else 
				{
					setSpriteType(playerSprite, 22);
				}

				falling = 1;
			} 
			else 
			{
				// Fallschaden
				if (fallCounter > 10) 
				{
					energy = energy - 20;
					redrawFlag = 1;
				}

				a = fallCounter;
				falling = 0;
				fallCounter = 4;
				saveCheckpoint();
			}
		}
		fallCounter++;
	}

	// spielt einen Sound
	public void playSound(int b, int a) {
		if (b == 2 || b == 3) 
		{
			b = 5;
		}

		try 
		{
			if (players[b] == null) 
			{
				return;
			}
			if (currentMusic > -1 && currentMusic != b) 
			{
				players[currentMusic].stop();
				players[currentMusic].deallocate();

				if (a == 0) 
				{
					players[b].setLoopCount(-1);
				} 
				else 
				{
					players[b].setLoopCount(1);
				}
			}
			players[b].start();
			currentMusic = b;
		} 
		catch (Exception ex) 
		{
			System.out.println("can't play");
		}
	}

	// setzt den Zustand für ein neues Level zurück
	public void resetLevel() {
		cameraX = 0;
		cameraY = 0;
		scrollOffsetX = 0;
		scrollOffsetY = 0;
		lastAction = -1;
		typeStage = 0;
		typing = 0;
		checkpointX = 0;
		checkpointY = 0;
		checkpointCameraX = 0;
		checkpointCameraY = 0;
		tileX = 0;
		tileY = 0;
		lastTileX = -1;
		lastTileY = -1;
		fireHeld = 0;
		for (loopIndex = 0; loopIndex < 10; loopIndex++) {
			stations[loopIndex][0] = 0;
			shots[loopIndex][0] = 0;
			effects[loopIndex][0] = 0;
			lifts[loopIndex] = 0;
		}
		for (loopIndex = 0; loopIndex < 20; loopIndex++) {
			doors[loopIndex][0] = 0;
		}
		currentLift = 0;
		liftMoving = 0;
		slideY = 0;
		crouching = 0;
		falling = 0;
		pushDirection = 0;
		knockbackTimer = 0;
		fallCounter = 0;
		doorLift = 0;
		activeSwitch = -1;
		knockbackTimer = 0;
		redrawFlag = 0;
		energy = 400;
		animTick = 0;
		animTickB = 0;
		repairsLeft = -1;
		upgradesLeft = -1;
		dialogOpen = 0;
		dialogType = 0;
		optionCount = 0;
		selectedOption = 0;
		selectedDoor = -1;
		selectedStation = 0;
		repairOption = 0;
		upgradeOption = 0;
		medalCount = 0;
		spareCount = 0;
		energyPackCount = 0;
		popupTimer = 0;
		popupMessage = 0;
		arcAngle = 0;
		arcFlag = 0;
		flashTimer = 0;
		fuel = 400;
		images[32] = null;
		images[33] = null;
		images[34] = null;
		images[35] = null;
		images[36] = null;
		images[37] = null;
		images[38] = null;
		images[39] = null;
		images[40] = null;
		images[41] = null;
		tileMapData = null;
		collisionData = null;
		System.gc();
	}

	public void loadImage(int index, String fileName) {
		images[index] = null;
		System.gc();
		try {
			images[index] = Image.createImage(fileName);
		} catch (Exception ex) {
			System.out.println("ERROR > loading Image " + fileName);
		}
	}

	// lädt die Texte aus LAN.TXT
	public void loadTexts() {
		try {
			lanStream = this.getClass().getResourceAsStream("/LAN.TXT");
			for (loopIndex = 0; loopIndex < 203; loopIndex++) {
				texts[loopIndex] = readLine(lanStream);
			}
			lanStream.close();
			return;
		} catch (Exception ex) {
		}
	}

	// liest eine Zeile, null am Dateiende
	public String readLine(InputStream stream) throws IOException {
		String line;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int read;
			while ((read = stream.read()) != -1 && read != 10) {
				if (read != 13) {
					buffer.write(read);
				}
			}
			buffer.close();
			byte[] bytes = buffer.toByteArray();
			if (bytes.length > 0) {
				line = decodeUtf(bytes);
			} else if (read != -1) {
				line = "";
			} else {
				line = null;
			}
		} catch (Exception ex) {
			return "x";
		}
		return line;
	}

	// dekodiert UTF-8 Bytes über DataInputStream.readUTF
	public static String decodeUtf(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			int length = bytes.length;
			byte[] data = new byte[length + 2];
			data[0] = (byte) (length >>> 8);
			data[1] = (byte) length;
			System.arraycopy(bytes, 0, data, 2, length);
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			return new DataInputStream(stream).readUTF();
		} catch (Exception ex) {
			return null;
		}
	}

	public void saveCheckpoint() {
		checkpointX = playerX;
		checkpointY = playerY;
		checkpointCameraX = cameraX;
		checkpointCameraY = cameraY;
	}

	public void takeDamage() {
		if (knockbackTimer == 0) {
			setSpriteType(playerSprite, 28);
			actionCooldown = 3;
			knockbackTimer = 3;
			if (currentLift != -1) {
				pushDirection = 0;
			}
			energy -= 50;
			if (soundEnabled == "YES") {
				playSound(6, 1);
			}
			redrawFlag = 1;
		}
	}

	public void loadGame() {
		try {
			saveStore = RecordStore.openRecordStore("savegame", true);
			if (saveStore.getNumRecords() == 0) {
				saveStore.closeRecordStore();
			} else {
				try {
					byte[] record = saveStore.getRecord(1);
					DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
					lives = stream.readInt();
					levelIndex = stream.readInt();
					score = stream.readInt();
					if (stream.readInt() == 1) {
						soundEnabled = "YES";
					} else {
						soundEnabled = "NO";
					}
					if (stream.readInt() == 1) {
						musicEnabled = "YES";
					} else {
						musicEnabled = "NO";
					}
					stream.close();
					hasSave = 1;
					saveStore.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}
		saveStore = null;
	}

	public void saveGame() {
		try {
			saveStore = RecordStore.openRecordStore("savegame", true);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(outputStream);
			dout.writeInt(lives);
			dout.writeInt(levelIndex);
			dout.writeInt(score);
			if (soundEnabled == "YES") {
				dout.writeInt(1);
			} else {
				dout.writeInt(0);
			}
			if (musicEnabled == "YES") {
				dout.writeInt(1);
			} else {
				dout.writeInt(0);
			}
			dout.close();
			byte[] data = outputStream.toByteArray();
			if (saveStore.getNumRecords() == 0) {
				saveStore.addRecord(data, 0, data.length);
			} else {
				saveStore.setRecord(1, data, 0, data.length);
			}
			dout.close();
			outputStream.close();
			saveStore.closeRecordStore();
			saveStore = null;
			System.gc();
		} catch (Exception ex) {
			// A failed write, such as a full store, still closes the store.
			System.out.println("Cannot save " + ex.toString());
			try {
				saveStore.closeRecordStore();
			} catch (Exception closeEx) {
			}
		}
		hasSave = 1;
	}

	// sendet den Score an den Highscore Server, 0 bei Erfolg
	public int submitScore() {
		HttpConnection connection = null;
		int result = 0;
		try {
			connection = (HttpConnection) Connector.open("http://highscores.example/highscores/addscore.asp?device=MOTOROLA_E398&score="
					+ score + "&nick=" + playerName + "", 3);
			connection.setRequestProperty("Connection", "close");
			if (connection.getResponseCode() == 200) {
				InputStream stream = connection.openInputStream();
				byte[] buffer = new byte[128];
				int length;
				int read;
				for (length = 0; length < 128; length += read) {
					read = stream.read(buffer, length, 128 - length);
					if (read < 0) {
						break;
					}
				}
				stream.close();
				String response = new String(buffer, 0, length);
				webScore = 0;
				webScore = Integer.valueOf(response.trim()).intValue();
			} else {
				// Any other status, an I/O error or a reply that is not a number returns -1.
				result = -1;
			}
		} catch (Exception ex) {
			result = -1;
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException ex) {
			}
		}
		return result;
	}

	public void run() {
		running = true;
		frameDelay = 33;
		System.currentTimeMillis();
		while (running) {
			long frameStart = System.currentTimeMillis();
			try {
				update();
			} catch (Exception ex) {
			}
			int elapsed = (int) (System.currentTimeMillis() - frameStart);
			if (elapsed < frameDelay) {
				try {
					Thread.sleep(frameDelay - elapsed);
				} catch (Exception ex) {
					System.out.println("ex");
				}
			}
		}
	}
}
