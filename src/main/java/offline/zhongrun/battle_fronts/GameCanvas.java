/*
 * Runs a touch-driven shooter on one surface, with a game-loop thread calling onTimer for logic
 * and then draw every 50 ms. Each frame is drawn into an 854x480 offscreen bitmap, which is then
 * scaled onto the screen. Screens use two levels of state: a main state (logo, loading, open,
 * menu, level select, play) and an overlay state (pause, options, help, rank, shop, win, lost and
 * others). Touch, key and timer code write only the temp copies of these states, and onTimer
 * commits them at the start of the next tick. During play each tick moves the hero, bullets,
 * enemies, drops, forts and air support in a fixed order, and enemies spawn from a per-level raw
 * table. Progress, rankings, item counts, gold, lives and the activation flag go to a private file
 * through saveRMS and come back through loadRMS.
 */
package offline.zhongrun.battle_fronts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import dx.battlefronts.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Nearly all state is static, so other classes read it directly (for example GameCanvas.hero and
 * enemyVer), and the instance methods act on that shared state.
 */
public class GameCanvas extends GameInfo implements SurfaceHolder.Callback, Runnable {
	/**
	 * Radius of the circular hit area around each on-screen stick, passed to isHitRound and
	 * getRoundXY; drags outside it are pulled back onto the circle.
	 */
	private static final short KEY0ROUND = 50;
	private static final short KEY1ROUND = 50;
	private static final byte MENUCOUNT = 6;
	/**
	 * Size of one main-menu button in 854x480 space; ontimerLoading scales it to screen pixels
	 * into menuTouchRectW/H, because menuTouch tests raw event coordinates.
	 */
	private static final short MENURECTWIDTH = 192;
	private static final short MENURECTHEIGHT = 61;
	/**
	 * Counted in 50 ms ticks, so 40 ticks is about 2 s of planes crossing the screen.
	 */
	private static final int AIRSUPPORTTIME = 40;
	/**
	 * The shield stays on until flag_field passes this value, about 100 ticks or 5 s after it
	 * starts.
	 */
	private static final int FIELDTIME = 100;
	/**
	 * A fort spends 17 ticks being built and then fires until its age passes FORTTIME + 17, so
	 * fortRun removes it at age 218.
	 */
	private static final int FORTTIME = 200;
	private static boolean isdemo = false;
	public static boolean isAct = false;
	/**
	 * isexit shows the exit dialog and stops onTimer from running; isexitdown is set by the
	 * dialog's confirm button, and run then calls System.exit.
	 */
	private static boolean isexit = false, isexitdown = false;
	/**
	 * Offscreen frame sized 854x480 divided by beiLv; bitmap sizes elsewhere are multiplied by
	 * beiLv to get back to 854x480 layout units.
	 */
	private static Bitmap bufferMap = null;
	private static Canvas buffercanvas = null;
	private static Paint gamepaint = null;
	private static Context act = null;
	static SurfaceHolder sfh;
	/**
	 * -1 means nothing pending, -2 means a selection is being played out by ontimerMenu or
	 * ontimerChooseMap, 0-5 are menu buttons, 6 exit, 7 shop, 0-19 level tiles in level select,
	 * and 21 the held back button there.
	 */
	private static byte keyDownIndex = -1;
	public static Sound sound = null;

	/**
	 * Read by run on each pass; clearing it lets the loop finish, and startGameThread sets it
	 * again before starting a new thread.
	 */
	public static boolean threadrun = true;
	public static boolean isPause = false;

	/**
	 * Set by the constructor to the newest instance.
	 */
	static GameCanvas me;
	public static MyHero hero = new MyHero();
	private static Vector<Bullet> heroBulletVer = new Vector<Bullet>();
	private static Vector<Bullet> enemyBulletVer = new Vector<Bullet>();
	public static Vector<Enemy> enemyVer = new Vector<Enemy>();
	/**
	 * Pointer IDs holding the left stick [0] and right stick [1], or -1 when free; playTouchCount2
	 * uses them to match each moving finger to its stick.
	 */
	private static byte pointID[] = new byte[2];
	static Thread gamethread;

	/**
	 * Handlers write the temp pair; onTimer copies it into gamestate/gamesecstate at the start of
	 * the tick, so a change takes effect on the next frame and draw always sees a committed pair.
	 */
	public static byte tempgamestate = Common.GAMELOGO, gamestate = Common.GAMELOGO, tempgamesecstate = Common.SEC_NULL, gamesecstate = Common.SEC_NULL;

	/**
	 * Tick counter for the win and lost overlays; at 40 ticks (2 s) onTimer moves on.
	 */
	private static byte secindex = 0;
	/**
	 * Loading step, 0-10; each tick advances it by one, and drawLoading shows loadingindex/10 of
	 * the progress bar.
	 */
	private static int loadingindex = 0;

	public static final byte PAY_ACTIVE = 0;
	public static final byte PAY_DUN = 1;
	public static final byte PAY_PAOTAI = 2;
	public static final byte PAY_KONGTOU = 3;
	public static final byte PAY_DILEI = 4;
	public static final byte PAY_GOLD = 5;
	public static final byte PAY_SET = 6;

	private static int logoindex = 0;

	/**
	 * Top-left corners of the six menu buttons, a 3x2 grid in 854x480 space; drawMenu uses them
	 * unscaled.
	 */
	private static final short MENUX[] = { 131, 331, 531, 131, 331, 531 };
	private static final short MENUY[] = { 163, 163, 163, 288, 288, 288 };
	/**
	 * The same corners scaled to screen pixels by ontimerLoading.
	 */
	private static short menuTouchX[] = new short[MENUCOUNT];
	private static short menuTouchY[] = new short[MENUCOUNT];
	private static short menuTouchRectW = 0;
	private static short menuTouchRectH = 0;
	/**
	 * Cycles 0-5, one step per tick; menuIndex / 3 is 0 for three ticks and 1 for three, which
	 * drives every blinking image.
	 */
	private static byte menuIndex = 0;
	/**
	 * Menu button that was released on, read by ontimerMenu while keyDownIndex is -2.
	 */
	private static byte menuSelectIndex = -1;

	/**
	 * Number of ticks the press animation runs before ontimerState commits the chosen state.
	 */
	private static final byte menustrCount = 10;

	private static byte helpIndex = 0;

	/**
	 * Two touch boxes as x, y, w, h in 854x480 space: music toggle in 0-3, effects toggle in 4-7.
	 */
	private static short optionTouXYWH[] = new short[8];
	/**
	 * Top five scores, highest first; setRankNum keeps the order and saveRMS stores them.
	 */
	private static int rankNum[] = new int[5];

	/**
	 * True while the back button in level select is held; it lets the -2 written on release mean
	 * "go back" to ontimerChooseMap.
	 */
	private static boolean mapselectIndex = false;
	/**
	 * Top-left of the first pause-menu and continue-menu buttons, worked out once in
	 * ontimerLoading from the panel size.
	 */
	private static int stopX = 0, stopY = 0;
	private static int contX = 0, contY = 0;
	/**
	 * Ticks since the new-record overlay opened, capped at 50; the record banner animates while it
	 * is below 20, and newRankTouch ignores touches until it reaches 20 (1 s).
	 */
	private static byte newrankindex = 0;

	// 选关时间数据
	// 大于10000的数值：万位为任务类型，余数为关卡时间
	private static final int levelTime[] = { 700, 750, 800, 850, 10900, 1000, 31100, 1200, 1300, 51400, 1500, 31600, 1700, 41800, 1900, 22000,
			2100, 32200, 2300, 22400 };

	// 各关卡任务说明图片的偏移，-1为无任务
	private static byte[] speID = { -1, -1, -1, -1, 0, -1, 1, -1, -1, 2, -1, 3, -1, 4, -1, 5, -1, 6, -1, 7 };

	/**
	 * Kills that count toward the current task, raised by setKillNum and compared with 30 or 100
	 * by addLevEnemy. Example: levelTime 10900 means task 1 lasting 900 ticks, and only ENEMY_GRAY
	 * kills are counted.
	 */
	private static int levelkillenemynum = 0;

	/**
	 * Knob positions of the two sticks, which follow the finger but stay inside the KEY0ROUND
	 * circle.
	 */
	private static Point key0point = new Point();
	private static Point key1point = new Point();
	/**
	 * Centres of the two stick bases, set in initPlayData to the bottom-left and bottom-right
	 * corners.
	 */
	private static int key0imgx = 0, key0imgy = 0;
	private static int key1imgx = 0, key1imgy = 0;
	/**
	 * Left stick input as [angle, distance from centre], or -1 in both when released; ontimerPlay
	 * feeds it to the hero each tick.
	 */
	private static int keyleft[] = new int[2];

	private static boolean isSound[] = new boolean[2];

	/**
	 * Background offset added to image 239 in drawBack, re-rolled on several screen changes.
	 */
	private static byte backIndex = 0;

	/**
	 * One row per spawn event: [spawn tick, enemy type, entry side 0-3, formation 0-5]. Rows must
	 * be in ascending tick order, because the spawn scan stops at the first row in the future.
	 */
	private static short[][] levelsData = null;
	/**
	 * Scan cursor into levelsData, so each tick starts where the last scan stopped instead of at
	 * row 0.
	 */
	private static short levelsIndex = 0;

	/**
	 * Highest level index unlocked (levels above it are drawn locked); it reaches 20 once level 19
	 * is cleared.
	 */
	private static byte levelsavenum = 0;
	/**
	 * Current level: 0-19 in campaign mode and 20 in endless mode, where it also picks the level
	 * file and drop table.
	 */
	public static byte lvlnum = 0;

	/**
	 * Ticks since the level started. Spawn rows, drop thresholds and the time bar are all measured
	 * against it.
	 */
	private static int playtime = 0;
	/**
	 * Request flags set by touch handlers and used by ontimerPlay on the game thread, which clears
	 * each one once it has handled it.
	 */
	private static boolean isbomb = false;
	private static boolean isField = false;
	/**
	 * -1 for no request, 0 to place a fort at the hero, and above 0 to place it at tempTouchX/Y.
	 */
	private static byte isFort = -1;
	private static boolean isAirSupport = false;
	private static boolean isLandmine = false;

	private static int tempTouchX;
	private static int tempTouchY;

	/**
	 * Centre of the bomb explosion animation drawn by drawPlay.
	 */
	private static Point bombXY = new Point();
	/**
	 * Frame of the bomb animation, or -1 when none is playing.
	 */
	private static byte bombframe = -1;

	/**
	 * Read in steps of three: the first value of each triple is added to 3 to pick the frame
	 * image, so the 24 entries give 8 frames.
	 */
	private static final byte bombFrameLength[] = { 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 20, 1, 0, 0, 1, 0, 20, 2, 0, -20, 3, 0, -40 };

	/**
	 * 0 means campaign (timed levels, tasks, time bar) and 1 means endless (ranking at game over).
	 */
	public static byte chooseMode = 0;
	private static int score = 0;

	/**
	 * Three drop slots of four shorts each: x, y, type (-1 when empty) and age in ticks.
	 */
	private static short tool[] = new short[16];
	/**
	 * Next entry to use in the Common.toolnum drop schedule for the current level.
	 */
	private static byte toolIndex = 0;
	/**
	 * Pick-up popup: its rise offset, start point and image id (-1 when hidden).
	 */
	private static short hastoolY = 0;
	private static short hastoolXY[] = new short[2];
	private static byte hastoolid = -1;
	/**
	 * Rise of the level-up banner in pixels; 0 starts it, ontimerPlay adds 10 per tick, and it
	 * returns to -1 at 480.
	 */
	private static short lvlupY = -1;
	/**
	 * Tools picked up this level; task 3 is failed if it is above zero when time runs out.
	 */
	private static byte hastoolnum = 0;

	/**
	 * Lives bought in the shop and given to the hero at each initPlayData; it is 2 at first and
	 * can be raised to 10.
	 */
	private static byte heroLife = 2;
	/**
	 * Top-left of the item button bar in 854x480 space; the four buttons sit 54 apart.
	 */
	private static final int itemPoint[] = { 314, 399 };

	/**
	 * Dropped coins; each Fund ages itself, and fundRun removes it once isFundDestroy reports it
	 * finished.
	 */
	private static Vector<Fund> fund = new Vector();
	/**
	 * Trail marks as {x, y, age}; drawHalo ages them and removes each one after 16 frames.
	 */
	private static Vector<int[]> halo = new Vector();
	/**
	 * Forts as {x, y, angle in degrees, age, target enemyID}; addFort creates them and fortRun
	 * updates and removes them.
	 */
	private static Vector<int[]> fort = new Vector();
	/**
	 * Coin pickups cap it at 999999; shop purchases subtract from it.
	 */
	public static long gold = 0;
	/**
	 * Shield timer: -1 when off, otherwise ticks since the shield started.
	 */
	private static int flag_field = -1;
	/**
	 * Air-support timer: -1 when off, otherwise 0-40 ticks, which also sets the plane's position.
	 */
	private static int flag_airSupport = -1;
	/**
	 * Level index whose task card is showing, or -1; while it is set, play is frozen.
	 */
	private static byte isDrawSup = -1;
	/**
	 * Set by a touch on the task card; ontimerPlay then hides the card on the next tick.
	 */
	private static boolean tempIsDrawSup = false;

	private static String demoStr = "尚未开启";
	private static int demoIndex = 0;
	/**
	 * Achievement flags for reaching 10000 [0] and 50000 [1] points in endless mode;
	 * ontimerLoading clears both.
	 */
	private static byte[] ach = new byte[2];

	/**
	 * Index of the last message sent to Charging.sendSMS; each call site sets it to the same code
	 * it sends.
	 */
	static byte smsIndex = -1;
	static String[] smsMessage = { "150984", "150980", "150981", "150982", "150983", "150978", "150979" };

	/**
	 * Ticks into the current press animation; odd values show the highlighted button image.
	 */
	private static byte menustrIndex = 0;
	static String[] strAbout = { "", "", "", "游戏公司：示例游戏", "示例工作室", "电子邮箱：contact@studio.example", "游戏版本：前线战争 V0.1", "", "", "", "", "", "",
			"" };

	/**
	 * Message popup lines centred at infoY; drawInfo hides it after 20 frames (1 s).
	 */
	static String[] strInfo = null;
	static boolean isInfo = false;
	static int infoY;
	static byte infoTime;

	/**
	 * Frame counter for the shop; flag_shop % 6 / 3 blinks a hint image.
	 */
	static int flag_shop = 0;
	/**
	 * Shop strip scroll in pixels, 350 per page over five pages, so it wraps at 1750;
	 * tempShopMoveX follows the finger and lastX is the previous touch x.
	 */
	private static int shopMoveX = 0, tempShopMoveX = 0, lastX = -1;
	/**
	 * isMove is true while the strip is being dragged; isBuy asks drawShop to buy the centred page
	 * once the strip settles on a page.
	 */
	private static boolean isMove = false, isBuy = false;

	/**
	 * Screen-shake flag, cleared at the start of each draw and set during drawPlay by anything
	 * that reports isRock.
	 */
	private static boolean isRock = false;

	// 商城道具价格：四种道具及生命，按已有数量分档
	private int[][] cost = { { 400, 800, 1500, 2300, 3000 }, { 400, 800, 1500, 2300, 3000 }, { 600, 1000, 2000, 3000, 5000 },
			{ 200, 400, 800, 1500, 2000 }, { 10000, 18000, 32000, 59000, 99999 } };
	Charging charging;

	public GameCanvas(Context context) {
		super(context);
		me = this;
		act = context;
		sfh = this.getHolder();
		sfh.addCallback(this);
		this.setFocusableInTouchMode(true);

		// The offscreen buffer is scaled down by beiLv; the last drawImage in draw stretches it to
		// the real screen size.
		bufferMap = Bitmap.createBitmap(854 / beiLv, 480 / beiLv, Bitmap.Config.ARGB_8888);
		buffercanvas = new Canvas(bufferMap);
		gamepaint = new Paint();
		gamepaint.setAntiAlias(true);
		gamepaint.setTextSize(20);
		FONT_HEIGHT = 20;
		FONT_WIDTH = 20;

		// Picks the first background before loading even runs.
		backIndex = (byte) getRandom(0, 3);
		sound = new Sound(context);

		charging = new Charging();
	}

	/**
	 * Does one tick of logic. When paused it only pauses the music; otherwise it commits the temp
	 * states and runs either the overlay timer or the main-state timer, never both.
	 */
	public void onTimer() {
		if (this.isPause) {
			sound.paused(Sound.BGM_PLAYING);
			sound.paused(Sound.BGM_MENU);
		} else {
			// Commit point for states written by handlers during the last frame, so logic and
			// drawing in this tick both see the same state.
			this.gamestate = this.tempgamestate;
			this.gamesecstate = this.tempgamesecstate;

			// Blink counter shared by the menu, open, help and level-select screens.
			menuIndex++;
			menuIndex %= 6;
			// 判断是否为副状态
			if (this.gamesecstate != Common.SEC_NULL) {
				switch (this.gamesecstate) {
				case Common.SEC_WIN:
					// The win overlay shows for 40 ticks (2 s) before the next step starts.
					this.secindex++;
					if (this.secindex >= 40) {
						this.secindex = 0;
						if (this.chooseMode == 0) {
							// Level 19 takes the same path as any other level; finishing the
							// campaign is caught below by levelsavenum reaching 20.
							switch (this.lvlnum) {
							case 19:
							default:
								// 正常执行下一关
								this.lvlnum++;
								// 判断是否需要保存游戏存档
								// Progress becomes the level about to start; a replay of an
								// earlier level leaves it as it is.
								if (this.levelsavenum <= this.lvlnum) {
									this.levelsavenum = this.lvlnum;
									this.tempgamesecstate = Common.SEC_NULL;
									// 通关了，进行保存数据
									saveRMS();
									// After level 19 lvlnum is 20, which has no entry in
									// levelTime. The break skips initPlayData and opens level
									// select instead; lvlnum goes back to 19, as this tick's
									// frame still draws the play screen.
									if (this.levelsavenum >= 20) {
										// 通关实现打开选关菜单
										this.lvlnum = 19;
										this.tempgamestate = Common.CHOOSEMAP;
										this.keyDownIndex = -1;
										this.mapselectIndex = false;
										break;
									}
								}
								// gamesecstate is still SEC_WIN during this call, so initPlayData
								// keeps the hero's weapon into the next level; it also clears the
								// overlay.
								initPlayData();
								// Starts the level-up banner, which ontimerPlay raises by 10 px a
								// tick.
								this.lvlupY = 0;
								this.tempgamestate = Common.GAMEPLAY;
								break;
							}
						} else {
							// 存储玩家的游戏记录
							saveRMS();
							this.newrankindex = 0;
							this.tempgamesecstate = Common.SEC_NEWRANK;
						}
					}
					break;
				case Common.SEC_LOST:
					this.secindex++;
					if (this.secindex >= 40) {
						this.secindex = 0;
						// After 2 s of the lost overlay, the retry/quit choice is shown.
						this.tempgamesecstate = Common.SEC_CONTINUE;
					}
					break;
				case Common.SEC_NEWRANK:
					newrankindex++;
					// Capped so the byte counter cannot wrap back below 20 and restart the banner.
					if (newrankindex > 50) {
						newrankindex = 50;
					}
					break;
				}
			} else {
				// Picks the music for the committed state: silence on logo and loading, the play
				// track during play, and the menu track elsewhere.
				if (this.gamestate == Common.GAMELOGO || this.gamestate == Common.GAMELOADING) {
					sound.paused(Sound.BGM_MENU);
					sound.paused(Sound.BGM_PLAYING);
				} else {
					if (this.gamestate == Common.GAMEPLAY) {
						sound.paused(Sound.BGM_MENU);
						sound.startPlayer(Sound.BGM_PLAYING);
					} else {
						sound.paused(Sound.BGM_PLAYING);
						sound.startPlayer(Sound.BGM_MENU);
					}
				}
				switch (this.gamestate) {
				case Common.GAMELOGO:
					logoindex++;
					// The logo shows for 30 ticks, about 1.5 s.
					if (logoindex >= 30) {
						System.out.println("进入loging");
						this.tempgamestate = Common.GAMELOADING;
					}
					break;
				case Common.GAMELOADING:// 读条
					ontimerLoading();
					break;
				case Common.GAMEMENU:// 主菜单
					ontimerMenu();
					break;
				case Common.GAMEPLAY:// 进入游戏
					ontimerPlay();
					break;
				case Common.CHOOSEMAP:// 选关
					ontimerChooseMap();
					break;
				case Common.GAMEOPEN:// 开场画面
					break;
				}
			}
		}
	}

	/**
	 * Stopping threadrun ends the game loop. startGameThread starts a new one.
	 */
	public void hideNotify() {
		this.threadrun = false;

		// Pauses only the track that the current state plays.
		if (this.gamestate == Common.GAMEPLAY) {
			sound.paused(Sound.BGM_PLAYING);
		} else {
			sound.paused(Sound.BGM_MENU);
		}
	}

	/**
	 * Restarts the track that matches the current state; it does not change threadrun.
	 */
	public void showNotify() {
		if (this.gamestate == Common.GAMEPLAY) {
			sound.startPlayer(Sound.BGM_PLAYING);
		} else {
			sound.startPlayer(Sound.BGM_MENU);
		}
	}

	private void ontimerLoading() {
		// Steps 0-9 each take one tick and only move the progress bar; the real work runs once at
		// step 10, and loadingindex then stays at 10.
		switch (loadingindex) {
		case 0:
			ach[0] = 0;
			ach[1] = 0;
			loadingindex = 1;
			break;
		case 1:
			loadingindex = 2;
			break;
		case 2:
			loadingindex = 3;
			break;
		case 3:
			loadingindex = 4;
			break;
		case 4:
			loadingindex = 5;
			break;
		case 5:
			loadingindex = 6;
			break;
		case 6:
			loadingindex = 7;
			break;
		case 7:
			loadingindex = 8;
			break;
		case 8:
			loadingindex = 9;
			break;
		case 9:
			loadingindex = 10;
			break;
		case 10:
			// Measures the images used for layout: the x positions come from image 2's width and
			// the y positions from image 309's height.
			createImage(2);
			createImage(309);
			// Two option toggles 110 apart around the centre and 150 below the panel top. Example:
			// if image 2 were 300 wide with beiLv 1, the music box would start at (854 - 300) / 2
			// - 55 = 222.
			optionTouXYWH[0] = (short) ((854 - bitmap[2].getWidth() * beiLv) / 2 - 55);
			optionTouXYWH[1] = (short) ((480 - bitmap[309].getHeight() * beiLv) / 2 + 150);
			optionTouXYWH[2] = 74;
			optionTouXYWH[3] = 80;
			optionTouXYWH[4] = (short) ((854 - bitmap[2].getWidth() * beiLv) / 2 + 55);
			optionTouXYWH[5] = (short) ((480 - bitmap[309].getHeight() * beiLv) / 2 + 150);
			optionTouXYWH[6] = 74;
			optionTouXYWH[7] = 80;
			// Pause buttons start 57 below the panel top and continue buttons 120 below; both use
			// the same x, 71 in from the panel's left edge.
			stopX = ((854 - bitmap[309].getWidth() * beiLv) >> 1) + 71;
			stopY = ((480 - bitmap[309].getHeight() * beiLv) >> 1) + 57;
			contX = ((854 - bitmap[309].getWidth() * beiLv) >> 1) + 71;
			contY = ((480 - bitmap[309].getHeight() * beiLv) >> 1) + 120;

			// Converted to screen pixels because menuTouch compares raw event coordinates. Example
			// on a 1280x720 screen: 192 * 1280 / 854 = 287 wide and 61 * 720 / 480 = 91 high.
			menuTouchRectW = (short) (GameActivity.actWidth * MENURECTWIDTH / 854);
			menuTouchRectH = (short) (GameActivity.actHeight * MENURECTHEIGHT / 480);
			for (int i = 0; i < MENUCOUNT; i++) {
				menuTouchX[i] = (short) (MENUX[i] * GameActivity.actWidth / 854);
				menuTouchY[i] = (short) (MENUY[i] * GameActivity.actHeight / 480);
			}
			backIndex = (byte) getRandom(0, 3);
			this.tempgamestate = Common.GAMEOPEN;
			// Loads the save file, or writes defaults if it cannot be read, before the open screen
			// can lead into any mode.
			loadRMS();
			isSound[0] = true;
			isSound[1] = true;
			break;
		}
	}

	private void drawLoading() {
		for (byte i = 0; i < 10; i++) {
			createImage(i + 236);
		}
		int x = 0;
		int y = 0;
		setColor(gamepaint, 16315112);
		fillRect(buffercanvas, gamepaint, 0, 0, 854, 480);
		drawImage(buffercanvas, 236, x, y, gamepaint, 0);
		// Draws only the left part of the bar image, loadingindex tenths of its width; at step 5
		// half of it shows.
		drawImage(buffercanvas, 237, 0, 0, bitmap[237].getWidth() * beiLv * loadingindex / 10, bitmap[237].getHeight() * beiLv, 232, 187, 0, gamepaint);
	}

	private void drawOpen() {
		drawImage(buffercanvas, 279, 0, 0, gamepaint, 0);
		// Shows the prompt image for three ticks out of every six.
		if (menuIndex / 3 == 0) {
			drawImage(buffercanvas, 266, 427, 380, gamepaint, 1);
		}
		if (isdemo) {
			createImage(21);
			drawImage(buffercanvas, 21, 0, 480 - bitmap[21].getHeight() * beiLv, gamepaint, 0);
		}
	}

	private void drawMap() {
		int y = 30;
		drawBack();
		createImage(181);
		drawImage(buffercanvas, 181, (854 - bitmap[181].getWidth() * beiLv) >> 1, y, gamepaint, 0);
		y = 100;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 5; j++) {
				// Tiles run 0-19 in row-major order, and any index past levelsavenum is drawn
				// locked. Example: with levelsavenum 6, row 1 column 2 (index 7) is locked.
				if (i * 5 + j > levelsavenum) {
					drawImage(buffercanvas, 184, j * 145 + 75, y, gamepaint, 0);
					drawImage(buffercanvas, 186, j * 145 + 98, y + 24, gamepaint, 0);
				} else {
					drawImage(buffercanvas, menuIndex / 3 + 182, j * 145 + 75, y, gamepaint, 0);
					// Two-digit numbers start 10 px further right, because drawRankNum draws from
					// the last digit leftwards.
					if (i * 5 + j + 1 > 9) {
						drawRankNum(i * 5 + j + 1, j * 145 + 137, y + 24);
					} else {
						drawRankNum(i * 5 + j + 1, j * 145 + 127, y + 24);
					}
					drawImage(buffercanvas, 185, j * 145 + 89, y + 20, gamepaint, 0);
				}
			}
			y += 70;
		}
		createImage(2);
		createImage(164);
		drawImage(buffercanvas, 2, 854 - bitmap[164].getWidth() * beiLv / 2, 480 - bitmap[164].getHeight() * beiLv / 2, gamepaint, 1);
	}

	private void ontimerChooseMap() {
		// A -2 with mapselectIndex false means the back button was released (mapTouch clears the
		// flag on release), so this returns to the menu.
		if ((this.mapselectIndex == false) && this.keyDownIndex == -2) {
			backIndex = (byte) getRandom(0, 3);
			this.tempgamestate = Common.GAMEMENU;
			this.keyDownIndex = -1;
		} else if (this.keyDownIndex >= 0 && this.keyDownIndex != 21) {
			// Locked tiles are ignored; the index is cleared either way, so one tap acts only
			// once.
			if (this.keyDownIndex <= this.levelsavenum) {
				lvlnum = this.keyDownIndex;
				// 进行初始化关卡数据
				initPlayData();
				this.tempgamestate = Common.GAMEPLAY;
			}
			this.keyDownIndex = -1;
		}
	}

	/**
	 * Draws the six buttons, then the exit and shop icons and the demo banner, but only when no
	 * overlay is open.
	 */
	private void drawMenu() {
		drawImage(buffercanvas, 243, 0, 0, gamepaint, 0);
		setColor(gamepaint, 16776960);
		for (int i = 0; i < MENUCOUNT; i++) {
			// The button being selected flashes because menustrIndex alternates between odd and
			// even during the press animation.
			if (menuSelectIndex == i && menustrIndex % 2 == 1) {
				drawImage(buffercanvas, i * 2 + 244, MENUX[i], MENUY[i], gamepaint, 0);
			} else {
				drawImage(buffercanvas, i * 2 + 245, MENUX[i], MENUY[i], gamepaint, 0);
			}
		}

		if (this.gamesecstate == Common.SEC_NULL) {
			createImage(164);
			drawImage(buffercanvas, 164, 854 - bitmap[164].getWidth() * beiLv - 10, 480 - bitmap[164].getHeight() * beiLv - 10, gamepaint, 0);
			// The demo banner shows for the 20 ticks set by ontimerMenu when the locked campaign
			// button is pressed.
			if (isdemo && demoIndex > 0) {
				setColor(gamepaint, 16776960, -2013265920);
				fillRect(buffercanvas, gamepaint, 0, 220, 854, 40);
				setColor(gamepaint, 16711680, -587202560);
				drawString(demoStr, (854 - getStrW(demoStr, gamepaint)) >> 1, 250, buffercanvas, gamepaint);
			}
			createImage(9);
			drawImage(buffercanvas, 9, 0, 480 - bitmap[9].getHeight() * beiLv, gamepaint, 0);
			if (isdemo) {
				createImage(21);
				drawImage(buffercanvas, 21, 10, 10, gamepaint, 0);
			}
		}
	}

	/**
	 * Runs the selection animation. For the first menustrCount (10) ticks it returns false and
	 * holds keyDownIndex at -2 so this is re-entered each tick. On the 10th tick it commits the state
	 * (flag 1 sets the overlay, 0 the main state) and returns true. Opening the shop (10) also
	 * resets its scroll state.
	 */
	private boolean ontimerState(byte state, byte flag) {
		boolean tempbool = true;
		menustrIndex++;
		if (menustrIndex >= menustrCount) {
			if (flag == 1) {
				if (state == Common.SEC_SHOP) {
					shopMoveX = 0;
					tempShopMoveX = 0;
					lastX = -1;
					isMove = false;
					isBuy = false;
				}
				this.tempgamesecstate = state;
			} else {
				this.tempgamestate = state;
			}
			menustrIndex = 0;
		} else {
			tempbool = false;
			this.keyDownIndex = -2;
		}
		return tempbool;
	}

	private void ontimerMenu() {
		boolean isSelect = true;
		if (demoIndex > 0) {
			demoIndex--;
		}
		// Acts only after menuTouch has committed a release; ontimerState keeps keyDownIndex at -2
		// until the animation ends, so this runs once per tick in the meantime.
		if (this.keyDownIndex == -2) {
			switch (this.menuSelectIndex) {
			case 0:// 战役模式
				if (isdemo) {
					demoIndex = 20;
				} else {
					isSelect = ontimerState(Common.CHOOSEMAP, (byte) 0);
					if (isSelect) {
						// chooseMode and the background change only when activated or progress is
						// at most level 2; otherwise they keep their earlier values.
						if (isAct || levelsavenum <= 2) {
							// 战役模式
							chooseMode = 0;
							// 随机载入背景图片
							backIndex = (byte) getRandom(0, 3);
						}
					}
				}
				break;
			case 1:// 无尽模式
				isSelect = ontimerState(Common.GAMEPLAY, (byte) 0);
				if (isSelect) {
					// ontimerState has already switched to GAMEPLAY this tick, so without
					// activation the state is put back to the menu before the frame is drawn.
					if (!isAct) {
						String str[] = { "请先游玩战役模式" };
						setInfo(str, 240);
						this.tempgamestate = Common.GAMEMENU;
					} else {
						// 无尽模式
						chooseMode = 1;
						lvlnum = 20;
						// 进行初始化无尽模式数据
						initPlayData();
					}
				}
				System.out.println(isAct);
				break;
			case 2:// 排行榜
				isSelect = ontimerState(Common.SEC_RANK, (byte) 1);
				break;
			case 3:// 游戏选项
				isSelect = ontimerState(Common.SEC_OPTION, (byte) 1);
				break;
			case 4:// 游戏帮助
				isSelect = ontimerState(Common.SEC_HELP, (byte) 1);
				break;
			case 5:// 关于游戏
				isSelect = ontimerState(Common.SEC_ABOUT, (byte) 1);
				break;
			case 6:// 退出游戏
				isexit = true;
				break;
			case 7:// 游戏商城
				isSelect = ontimerState(Common.SEC_SHOP, (byte) 1);
				break;
			}
			// Plays the click on the first animation tick only.
			if (menustrIndex == 1) {
				sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
			}
			// The exit and demo branches leave isSelect true, so their press is cleared at once
			// without an animation.
			if (isSelect) {
				this.keyDownIndex = -1;
			}
		}
	}

	private void drawLogo() {
		// Clears the buffer to the fill colour before drawing the centred logo.
		buffercanvas.drawColor(-1);
		gamepaint.setColor(-1);
		fillRect(buffercanvas, gamepaint, 854, 480, 854, 480);
		drawImage(buffercanvas, 392, 427, 240, gamepaint, 1);
	}

	@Override
	public void draw(Canvas c) {
		// isRock is cleared before drawing, so the shake offset applies only to frames in which a
		// bullet or enemy reports isRock during drawPlay.
		resetScreen();
		if (isPause) {
			drawPause();
			drawImage(c, bufferMap, gamepaint, GameActivity.actWidth, GameActivity.actHeight);
		} else {
			switch (this.gamestate) {
			case Common.GAMELOGO:
				drawLogo();
				break;
			case Common.GAMELOADING:
				drawLoading();
				break;
			case Common.GAMEMENU:
				drawMenu();
				break;
			case Common.GAMEPLAY:
				drawPlay();
				break;
			case Common.CHOOSEMAP:
				drawMap();
				break;
			case Common.GAMEOPEN:
				drawOpen();
				break;
			}

			// Overlays draw on top of the main screen, so a pause menu or dialog appears over the
			// play field.
			switch (this.gamesecstate) {
			case Common.SEC_STOP:
				drawStop();
				break;
			case Common.SEC_ABOUT:
				drawAbout();
				break;
			case Common.SEC_OPTION:
				drawOption();
				break;
			case Common.SEC_HELP:
				drawHelp();
				break;
			case Common.SEC_CONTINUE:
				drawContinue();
				break;
			case Common.SEC_RANK:
				this.drawRank();
				break;
			case Common.SEC_NEWRANK:// 新增游戏记录
				drawNewRank();
				break;
			case Common.SEC_SHOP:
				drawShop();
				break;
			}
			// The stick bases and knobs are drawn only during play with no overlay open.
			if (this.gamestate == Common.GAMEPLAY && this.gamesecstate == Common.SEC_NULL) {
				drawImage(buffercanvas, 233, key0imgx, key0imgy, gamepaint, 1);
				drawImage(buffercanvas, 233, key1imgx, key1imgy, gamepaint, 1);
				drawImage(buffercanvas, 234, key0point.x, key0point.y, gamepaint, 1);
				drawImage(buffercanvas, 234, key1point.x, key1point.y, gamepaint, 1);
			}
			// The exit dialog is not drawn on the open and loading screens, because run exits at
			// once there.
			if (isexit && !isexitdown && gamestate != Common.GAMEOPEN && gamestate != Common.GAMELOADING) {
				drawExit();
			}

			if (isInfo) {
				this.drawInfo(0, 0);
			}

			// Copies the buffer to the screen, shifted by getRandom(0, 20) - 10 on each axis while
			// shaking.
			drawImage(c, bufferMap, gamepaint, isRock ? (getRandom(0, 20) - 10) : 0, isRock ? (getRandom(0, 20) - 10) : 0, GameActivity.actWidth,
					GameActivity.actHeight);
		}
	}

	private void drawPause() {
		// The pause screen replaces the whole frame.
		qy_fillRect(buffercanvas, gamepaint, 0, 0, 0, 854, 480);
		setColor(gamepaint, 16777215);
		drawString("按任意键继续", 427 - FONT_WIDTH * 3, 240, buffercanvas, gamepaint);
	}

	private void drawStop() {
		createImage(309);
		int x = (854 - bitmap[309].getWidth() * beiLv) >> 1;
		int y = (480 - bitmap[309].getHeight() * beiLv) >> 1;
		drawImage(buffercanvas, 309, x, y, gamepaint, 0);
		int tempy = this.stopY;
		// Four buttons 70 apart, starting at stopY; stopTouch tests the same rows scaled to the
		// screen.
		for (int i = 0; i < 4; i++) {
			createImage(i + 341);
			drawImage(buffercanvas, i + 341, 854 - bitmap[341 + i].getWidth() * beiLv >> 1, tempy, gamepaint, 0);
			tempy += 70;
		}
	}

	private void drawAbout() {
		createImage(309);
		drawImage(buffercanvas, 309, 854 - bitmap[309].getWidth() * beiLv >> 1, 480 - bitmap[309].getHeight() * beiLv >> 1, gamepaint, 0);
		createImage(0);
		drawImage(buffercanvas, 0, 323, 23, gamepaint, 0);
		for (int i = 0; i < strAbout.length; i++) {
			drawString(strAbout[i], 303, (FONT_HEIGHT + 5 - 5) * i + 135, buffercanvas, gamepaint);
		}
		createImage(2);
		createImage(164);
		drawImage(buffercanvas, 2, 854 - bitmap[164].getWidth() * beiLv / 2 - 10, 480 - bitmap[164].getHeight() * beiLv / 2 - 10, gamepaint, 1);
	}

	private void drawContinue() {
		createImage(309);
		int x = (854 - bitmap[309].getWidth() * beiLv) >> 1;
		int y = (480 - bitmap[309].getHeight() * beiLv) >> 1;
		drawImage(buffercanvas, 309, x, y, gamepaint, 0);
		int tempy = this.contY;
		// Retry and quit buttons 100 apart from contY, matching the rows in continueTouch.
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				createImage(345);
				drawImage(buffercanvas, 345, 854 - bitmap[345].getWidth() * beiLv >> 1, tempy, gamepaint, 0);
			} else {
				createImage(344);
				drawImage(buffercanvas, 344, 854 - bitmap[344].getWidth() * beiLv >> 1, tempy, gamepaint, 0);
			}
			tempy += 100;
		}
	}

	private void drawHelp() {
		// helpIndex 0-2 picks one of three help pages, which helpTouch cycles.
		createImage(helpIndex + 191);
		drawImage(buffercanvas, helpIndex + 191, 854 - bitmap[helpIndex + 191].getWidth() * beiLv >> 1, 480 - bitmap[helpIndex + 191].getHeight()
				* beiLv >> 1, gamepaint, 0);
		createImage(2);
		createImage(164);
		drawImage(buffercanvas, 2, 854 - bitmap[164].getWidth() * beiLv / 2, 480 - bitmap[164].getHeight() * beiLv / 2, gamepaint, 1);
		if (menuIndex / 3 == 0) {
			createImage(194);
			drawImage(buffercanvas, 194, 854 - bitmap[194].getWidth() * beiLv >> 1, 480 - bitmap[194].getHeight() * beiLv - 5, gamepaint, 0);
		}
	}

	private void drawOption() {
		createImage(309);
		int x = (854 - bitmap[309].getWidth() * beiLv) / 2;
		int y = (480 - bitmap[309].getHeight() * beiLv) / 2;
		drawImage(buffercanvas, 309, x, y, gamepaint, 0);
		drawImage(buffercanvas, 283, 323, 23, gamepaint, 0);
		drawImage(buffercanvas, 280, 372, y + 160, gamepaint, 1);
		drawImage(buffercanvas, 281, 482, y + 160, gamepaint, 1);
		// Draws the image at 282 over a toggle while that sound setting is off.
		if (!Sound.music) {
			drawImage(buffercanvas, 282, 374, y + 160, gamepaint, 1);
		}

		if (!Sound.effects) {
			drawImage(buffercanvas, 282, 484, y + 160, gamepaint, 1);
		}

		drawImage(buffercanvas, 284, 372, y + 210, gamepaint, 1);
		drawImage(buffercanvas, 285, 482, y + 210, gamepaint, 1);

		createImage(2);
		createImage(164);
		drawImage(buffercanvas, 2, 854 - bitmap[164].getWidth() * beiLv / 2, 480 - bitmap[164].getHeight() * beiLv / 2, gamepaint, 1);
	}

	private void drawRank() {
		int y = 20;
		int x1 = 140, x2 = 570;
		drawBack();
		y += 100;
		drawImage(buffercanvas, 287, x1, y, gamepaint, 0);
		drawImage(buffercanvas, 288, x2, y, gamepaint, 0);
		y += 100;
		// Rank labels 1-5 on the left and saved scores on the right, 35 px per row.
		for (int i = 0; i < 5; i++) {
			drawRankNum((i + 1), x1 + 70, y);
			drawRankNum(rankNum[i], x2 + 100, y);
			y += 35;
		}
		createImage(286);
		drawImage(buffercanvas, 286, (854 - bitmap[286].getWidth() * beiLv) / 2, 23, gamepaint, 0);
		createImage(2);
		createImage(164);
		drawImage(buffercanvas, 2, 854 - bitmap[164].getWidth() * beiLv / 2, 480 - bitmap[164].getHeight() * beiLv / 2, gamepaint, 1);
	}

	private void drawRankNum(int num, int x, int y) {
		// Negative values draw as 0. The do-while always draws at least one digit, so 0 shows as
		// "0".
		if (num < 0) {
			num = 0;
		}
		int tempnum = num % 10;
		// Draws digits from the last one leftwards, 26 px apart, so x is the position of the last
		// digit. Example: 305 draws 5 at x, 0 at x - 26 and 3 at x - 52.
		do {
			drawImage(buffercanvas, tempnum + 289, x, y, gamepaint, 0);
			x -= 26;
			num /= 10;
			tempnum = num % 10;
		} while (num > 0);
	}

	private void drawNewRank() {
		createImage(309);
		int x = (854 - bitmap[309].getWidth() * beiLv) >> 1;
		int y = (480 - bitmap[309].getHeight() * beiLv) >> 1;
		drawImage(buffercanvas, 309, x, y, gamepaint, 0);

		drawImage(buffercanvas, 265, 427, y + 130 - 65, gamepaint, 1);
		y += 172;
		createImage(309);
		// Right edge of the panel minus 60, the base x for the score digits.
		x += bitmap[309].getWidth() * beiLv - 60;
		drawRankScore(score, x - 55, y - 65);
		y += 40;
		drawImage(buffercanvas, 267, x - 40, y - 65, gamepaint, 0);

		y += 65;
		drawImage(buffercanvas, 345, 427, y - 35, gamepaint, 1);
		drawImage(buffercanvas, 344, 427, y + 35, gamepaint, 1);

		// 达到游戏排行榜记录
		if (score >= rankNum[4] && newrankindex < 20) {
			// The record banner slides up 10 px per tick for the first 20 ticks when the score
			// reaches at least the fifth-place entry.
			drawImage(buffercanvas, 264, 317, 140 - newrankindex * 10, gamepaint, 0);
		}
	}

	private void drawRankScore(int num, int x, int y) {
		// Same right-to-left layout as drawRankNum, 34 px per digit, but negative input is not
		// clamped.
		int tempnum = num % 10;
		do {
			drawImage(buffercanvas, tempnum + 269, x, y, gamepaint, 0);
			x -= 34;
			num /= 10;
			tempnum = num % 10;
		} while (num > 0);
	}

	private int shopMoveAdjustment(int moveX) {
		// Returns how far the strip moves this tick to settle on a page (multiple of 350), at most
		// 40 px. Examples: 100 gives -40, 30 gives -30 to land on 0, 330 gives +20 to land on 350,
		// and 200 gives +40.
		int ratio = 40;
		int remainder = moveX % 350;
		if (remainder < 175) {
			if (remainder <= ratio) {
				ratio = -remainder;
			} else {
				ratio = -ratio;
			}
		} else {
			// Near the next page the step is shortened so it lands exactly on the page edge.
			if (remainder + ratio >= 350) {
				ratio = 350 - remainder;
			}
		}
		return ratio;
	}

	private void drawShop() {
		flag_shop++;
		if (flag_shop > 9999999) {
			flag_shop = 0;
		}

		// While dragging the strip follows the finger; otherwise it moves toward the nearest page
		// each frame.
		if (isMove) {
			shopMoveX = tempShopMoveX;
		} else {
			shopMoveX += shopMoveAdjustment(shopMoveX);
		}

		// Keeps shopMoveX in [0, 1750), five pages of 350.
		if (shopMoveX < 0) {
			shopMoveX += 1750;
		}
		if (shopMoveX >= 1750) {
			shopMoveX -= 1750;
		}

		// A buy waits until the strip rests on a page, so shopMoveX / 350 names the centred card
		// exactly.
		if (isBuy && shopMoveX % 350 == 0) {
			isBuy = false;
			// 计算当前商品的价格
			int temprmb = 0;
			// Price tier is owned count / 5, capped at tier 4. Example: 7 shields is tier 1 (800),
			// and 25 is past tier 4, so it costs 3000.
			switch (shopMoveX / 350) {
			case 0:// 电脑护盾
				// Each call to getSpecialItemQuantity reads the hero's current counts.
				if (hero.getSpecialItemQuantity()[0] / 5 > 4) {
					temprmb = this.cost[0][4];
				} else {
					temprmb = this.cost[0][hero.getSpecialItemQuantity()[0] / 5];
				}
				break;
			case 1:// 炮塔
				if (hero.getSpecialItemQuantity()[1] / 5 > 4) {
					temprmb = this.cost[1][4];
				} else {
					temprmb = this.cost[1][hero.getSpecialItemQuantity()[1] / 5];
				}
				break;
			case 2:// 天空支援
				if (hero.getSpecialItemQuantity()[2] / 5 > 4) {
					temprmb = this.cost[2][4];
				} else {
					temprmb = this.cost[2][hero.getSpecialItemQuantity()[2] / 5];
				}
				break;
			case 3:// 地雷
				if (hero.getSpecialItemQuantity()[3] / 5 > 4) {
					temprmb = this.cost[3][4];
				} else {
					temprmb = this.cost[3][hero.getSpecialItemQuantity()[3] / 5];
				}
				break;
			case 4:// 购买生命
				// Lives are priced by heroLife - 2, so 2 lives cost 10000 and 3 cost 18000; from 6
				// lives up the price is 99999.
				if (heroLife > 6) {
					temprmb = this.cost[4][4];
				} else {
					temprmb = this.cost[4][heroLife - 2];
				}
				break;
			}
			// 判断金币是否足够
			if (gold < temprmb) {
				// 金币不足
				String str[] = { "金币不足" };
				setInfo(str, 240);
				sound.startSoundPool(Sound.SE_PUSH_BUTTON_FAILED);
				// When activated, a shortfall also sends charging message 4.
				if (isAct) {
					smsIndex = 4;
					Charging.sendSMS.sendEmptyMessage(4);
				}
				System.out.println("点击金币");
			} else {
				// 金币充足可以购买
				switch (shopMoveX / 350) {
				case 0:// 电脑护盾
					if (hero.setFieldQuantity()) {
						gold -= temprmb;
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					} else {
						String str2[] = { "已到上限" };
						setInfo(str2, 240);
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_FAILED);
					}
					break;
				case 1:// 炮塔
					if (hero.setFortQuantity()) {
						gold -= temprmb;
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					} else {
						String str2[] = { "已到上限" };
						setInfo(str2, 240);
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_FAILED);
					}
					break;
				case 2:// 天空支援
					if (hero.setAirSupportQuantity()) {
						gold -= temprmb;
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					} else {
						String str2[] = { "已到上限" };
						setInfo(str2, 240);
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_FAILED);
					}
					break;
				case 3:// 地雷
					if (hero.setLandmineQuantity()) {
						gold -= temprmb;
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					} else {
						String str2[] = { "已到上限" };
						setInfo(str2, 240);
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_FAILED);
					}
					break;
				case 4:// 购买生命
					if (heroLife < 10) {
						heroLife++;
						gold -= temprmb;
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					} else {
						String str2[] = { "已到上限" };
						setInfo(str2, 240);
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_FAILED);
					}
					break;
				}
			}
			// Saved after every attempted buy, whether or not it succeeded.
			saveRMS();
		}
		drawImage(buffercanvas, 310, 0, 0, gamepaint, 0);
		// Blinks the hint image on a six-frame cycle.
		if (flag_shop % 6 / 3 == 0) {
			drawImage(buffercanvas, 235, 173, 400, gamepaint, 0);
		}

		// Gold digits are drawn from the last one leftwards, 22 px apart, starting 64 px from the
		// right edge.
		long tmpgold = gold;
		short tmpx = 854 - 64;
		do {
			drawImage(buffercanvas, (int) (322 + tmpgold % 10), tmpx, 31, gamepaint, 0);
			tmpx -= 22;
			tmpgold /= 10;
		} while (tmpgold > 0);

		createImage(311);
		// Draws the lives card one page left of page 0 (427 - 350 = 77), so the ring looks
		// unbroken when scrolling left from page 0.
		drawImage(buffercanvas, 311, 77 - shopMoveX, 240, gamepaint, 1);
		drawImage(buffercanvas, 386, 98 - shopMoveX, 170, gamepaint, 1);
		drawImage(buffercanvas, 391, 77 - shopMoveX, 258, gamepaint, 1);
		drawImage(buffercanvas, 358, -23 - shopMoveX, 161, gamepaint, 1);
		// Lives counter for the left-hand copy of the lives card.
		int tmpNum = heroLife;
		int tmpX = 127 - shopMoveX;
		do {
			drawImage(buffercanvas, tmpNum % 10 + 312, tmpX, 120, gamepaint, 0);
			tmpX -= 24;
			tmpNum /= 10;
		} while (tmpNum > 0);
		// 商品价格
		if (heroLife > 6) {
			// Price for the left-hand copy, with the same tiers as the real lives card.
			tmpNum = this.cost[4][4];
		} else {
			tmpNum = this.cost[4][heroLife - 2];
		}
		tmpX = 135 - shopMoveX;
		do {
			drawImage(buffercanvas, tmpNum % 10 + 322, tmpX, 321, gamepaint, 0);
			tmpX -= 24;
			tmpNum /= 10;
		} while (tmpNum > 0);

		int[] tmpSpecialItemQuantity = hero.getSpecialItemQuantity();
		byte index;
		for (index = 0; index < 5; index++) {
			// Page p is centred at p * 350 + 427 - shopMoveX, so shopMoveX = 350 centres page 1.
			drawImage(buffercanvas, 311, index * 350 + 427 - shopMoveX, 240, gamepaint, 1);
			drawImage(buffercanvas, index + 382, index * 350 + 427 + 21 - shopMoveX, 170, gamepaint, 1);
			drawImage(buffercanvas, index + 387, index * 350 + 427 - shopMoveX, 258, gamepaint, 1);
			drawImage(buffercanvas, index + 354, index * 350 + 427 - 100 - shopMoveX, 161, gamepaint, 1);
			if (index == 4) {
				tmpNum = heroLife;
			} else {
				tmpNum = tmpSpecialItemQuantity[index];
			}
			tmpX = index * 350 + 477 - shopMoveX;
			do {
				drawImage(buffercanvas, tmpNum % 10 + 312, tmpX, 120, gamepaint, 0);
				tmpX -= 24;
				tmpNum /= 10;
			} while (tmpNum > 0);
			if (index == 4) {
				if (heroLife > 6) {
					tmpNum = this.cost[4][4];
				} else {
					tmpNum = this.cost[4][heroLife - 2];
				}
			} else {
				if (hero.getSpecialItemQuantity()[index] / 5 > 4) {
					tmpNum = this.cost[index][4];
				} else {
					tmpNum = this.cost[index][hero.getSpecialItemQuantity()[index] / 5];
				}
			}
			tmpX = index * 350 + 485 - shopMoveX;
			do {
				drawImage(buffercanvas, tmpNum % 10 + 322, tmpX, 321, gamepaint, 0);
				tmpX -= 24;
				tmpNum /= 10;
			} while (tmpNum > 0);
		}
		// Pages 5 and 6 repeat items 0 and 1 past the right end, so the strip looks unbroken while
		// wrapping right.
		for (index = 5; index < 7; index++) {
			drawImage(buffercanvas, 311, index * 350 + 427 - shopMoveX, 240, gamepaint, 1);
			drawImage(buffercanvas, index + 382 - 5, index * 350 + 427 + 21 - shopMoveX, 170, gamepaint, 1);
			drawImage(buffercanvas, index + 387 - 5, index * 350 + 427 - shopMoveX, 258, gamepaint, 1);
			drawImage(buffercanvas, index + 354 - 5, index * 350 + 427 - 100 - shopMoveX, 161, gamepaint, 1);
			tmpNum = tmpSpecialItemQuantity[index - 5];
			tmpX = index * 350 + 477 - shopMoveX;
			do {
				drawImage(buffercanvas, tmpNum % 10 + 312, tmpX, 120, gamepaint, 0);
				tmpX -= 24;
				tmpNum /= 10;
			} while (tmpNum > 0);
			if (hero.getSpecialItemQuantity()[index - 5] / 5 > 4) {
				tmpNum = this.cost[index - 5][4];
			} else {
				tmpNum = this.cost[index - 5][hero.getSpecialItemQuantity()[index - 5] / 5];
			}
			tmpX = index * 350 + 485 - shopMoveX;
			do {
				drawImage(buffercanvas, tmpNum % 10 + 322, tmpX, 321, gamepaint, 0);
				tmpX -= 24;
				tmpNum /= 10;
			} while (tmpNum > 0);
		}
		drawImage(buffercanvas, 381, 427, 240, gamepaint, 1);
	}

	private void shopTouch(MotionEvent ev) {
		// Converts the touch into 854x480 space before testing the boxes.
		int x = (int) ev.getX() * 854 / GameActivity.actWidth;
		int y = (int) ev.getY() * 480 / GameActivity.actHeight;
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			// The top-left box sends charging message 0 when activated.
			if (isHit(x, y, 0, 0, 65 * 2, 75)) {
				if (isAct) {
					smsIndex = 0;
					Charging.sendSMS.sendEmptyMessage(0);
				}
			} else if (isHit(x, y, 724, 405, 120 * 2, 95)) {
				// 关闭
			} else if (isHit(x, y, 325, 400, 195, 80)) {
				// 购买

			} else {
				// 点击的范围不属于按钮，开始滑动
				tempShopMoveX = shopMoveX;
				// A press that misses every button starts a drag from the strip's current
				// position.
				isMove = true;
			}
			break;
		case MotionEvent.ACTION_UP:// 触屏抬起
			// Releasing after a drag only ends the drag, so a drag that ends over the buy button
			// does not buy.
			if (isMove) {
				isMove = false;
			} else {
				if (isHit(x, y, 724, 405, 65 * 2, 75)) {
					tempgamesecstate = Common.SEC_NULL;
					sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
				} else if (isHit(x, y, 325, 400, 195, 80)) {
					isBuy = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:// 滑动
			if (isMove) {
				// The strip moves against the finger. Example: dragging 50 px right lowers the
				// offset by 50, so the cards follow the finger right.
				tempShopMoveX -= x - lastX;
				if (tempShopMoveX < 0) {
					tempShopMoveX += 1750;
				}
				if (tempShopMoveX >= 1750) {
					tempShopMoveX -= 1750;
				}
			}
			break;
		}
		// Saved on every event, so the first move after a press measures from the press point.
		lastX = x;
	}

	private void newRankTouch(MotionEvent ev) {
		// Touches are ignored until the banner animation is done (20 ticks).
		if (newrankindex >= 20) {
			int x = (int) ev.getX() * 854 / GameActivity.actWidth;
			int y = (int) ev.getY() * 480 / GameActivity.actHeight;
			int action = ev.getAction();

			createImage(309);
			int ybak = (480 - bitmap[309].getHeight() * beiLv) / 2;
			// Mirrors the y offsets added in drawNewRank (172, 40, 65) so the hit boxes match the
			// retry and quit buttons drawn centred at -35 and +35.
			ybak += 172 + 40 + 65;

			switch (getAction(action)) {
			case MotionEvent.ACTION_UP:
				// Hit boxes are centred horizontally and 35 px above and below ybak, the same
				// spots where drawNewRank draws the two buttons.
				createImage(345);
				createImage(344);
				// 重来
				if (isHit(x, y, (854 - bitmap[345].getWidth() * beiLv) / 2, ybak - 35 - bitmap[345].getHeight() * beiLv / 2, bitmap[345].getWidth() * beiLv, bitmap[345].getHeight() * beiLv)) {
					tempgamesecstate = Common.SEC_NULL;
					initPlayData();
					sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					// 退出
				} else if (isHit(x, y, (854 - bitmap[344].getWidth() * beiLv) / 2, ybak + 35 - bitmap[344].getHeight() * beiLv / 2, bitmap[344].getWidth() * beiLv, bitmap[344].getHeight()
						* beiLv)) {
					tempgamesecstate = Common.SEC_NULL;
					tempgamestate = Common.GAMEMENU;
					keyDownIndex = -1;
					sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
				} else if (isHit(x, y, 0, GameActivity.actHeight - GameActivity.actHeight * 68 / 480, GameActivity.actWidth * 68 / 854, GameActivity.actHeight
						* 68 / 480)) {
				} else if (isHit(x, y, 75, GameActivity.actHeight - GameActivity.actHeight * 68 / 480, GameActivity.actWidth * 68 / 854, GameActivity.actHeight
						* 68 / 480)) {
				}
				break;
			}
		}
	}

	private void drawBack() {
		// Background images start at 239, and backIndex picks among them.
		createImage(backIndex + 239);
		drawImage(buffercanvas, backIndex + 239, 0, 0, gamepaint, 0);
	}

	private void drawPlay() {
		// Layers drawn from bottom to top: background, trails, drops, coins, hero bullets, forts,
		// hero, enemy bullets, enemies, bomb, air support, popups, then the HUD.
		int temp = 0;
		Bullet tempbullet;
		drawBack();

		drawHalo();

		// 扔出物品道具
		drawTool();

		// 掉落的金币
		drawFund();

		// Lists are drawn from the end to the start, the same order the run methods use when
		// removing entries.
		temp = heroBulletVer.size();
		for (int i = temp - 1; i >= 0; i--) {
			try {
			tempbullet = heroBulletVer.elementAt(i);
			tempbullet.drawBullet(buffercanvas, gamepaint);
			// A bullet reporting isRock shakes this frame.
			if (tempbullet.isRock()) {
				screenRock();
			}
			} catch (Exception e) {
				System.out.println("drawHeroBullet数组越界。。。");
			}
		}

		drawFort();

		hero.drawHero(buffercanvas, gamepaint);
		hero.drawHeroAngle(buffercanvas, gamepaint);

		temp = enemyBulletVer.size();
		for (int i = temp - 1; i >= 0; i--) {
			try {
			tempbullet = enemyBulletVer.elementAt(i);
			tempbullet.drawBullet(buffercanvas, gamepaint);
			} catch (Exception e) {
				System.out.println("drawEnemyBullet数组越界。。。");
			}
		}

		temp = enemyVer.size();
		for (int i = temp - 1; i >= 0; i--) {
			try {
			Enemy tempmy = enemyVer.elementAt(i);
			tempmy.drawEnemy(buffercanvas, gamepaint);
			if (tempmy.isRock()) {
				screenRock();
			}
			} catch (Exception e) {
				System.out.println("drawEnemy数组越界。。。");
			}
		}

		// Picks the frame image from the first value of each triple in bombFrameLength.
		if (bombframe >= 0) {
			drawImage(buffercanvas, bombFrameLength[bombframe * 3] + 3, bombXY.x, bombXY.y, gamepaint, 1);
		}
		if (flag_airSupport >= 0) {
			drawAirSupport();
		}
		drawHasTool();
		drawHasFund();

		// The level-up banner rises from the bottom as lvlupY grows.
		if (lvlupY > 0) {
			drawImage(buffercanvas, 238, 427, 480 - lvlupY, gamepaint, 1);
		}

		if (this.chooseMode == 0) {
			// 时间轴
			createImage(346);
			createImage(347);
			createImage(348);
			createImage(349);
			drawImage(buffercanvas, 346, ((854 - bitmap[346].getWidth() * beiLv) >> 1) - 40, 0, gamepaint, 0);
			// The time bar's width is the remaining share of the level time. Example: bar 300
			// wide, levelTime 31100 (1100 ticks), playtime 275 gives 300 * 825 / 1100 = 225.
			temp = (bitmap[347].getWidth() * beiLv) * (levelTime[lvlnum] % 10000 - playtime) / (levelTime[lvlnum] % 10000);
			if (temp < 0) {
				temp = 0;
			} else if (temp >= bitmap[347].getWidth() * beiLv) {
				temp = bitmap[347].getWidth() * beiLv;
			}
			// Draws the middle part of the bar centred 40 px left of the screen centre, with end
			// caps at both ends, so it shrinks toward the middle.
			drawImage(buffercanvas, 347, (bitmap[347].getWidth() * beiLv - temp) / 2, 0, temp, 17, (854 - temp) / 2 - 40, 17, 0, gamepaint);
			drawImage(buffercanvas, 348, (temp + 854 - bitmap[348].getWidth() * beiLv) / 2 - 40, 11, 0, gamepaint);
			drawImage(buffercanvas, 349, (temp + 854 - bitmap[349].getWidth() * beiLv) / 2 - 40, 11, 0, gamepaint);
			drawImage(buffercanvas, 348, (854 - temp - bitmap[348].getWidth() * beiLv) / 2 - 40, 11, 0, gamepaint);
			drawImage(buffercanvas, 349, (854 - temp - bitmap[349].getWidth() * beiLv) / 2 - 40, 11, 0, gamepaint);
		}

		// 人物相关信息
		// 得分情况
		drawImage(buffercanvas, 178, -10, -4, gamepaint, 0);
		drawScore(score, 863, -4);
		drawGold(gold, 855, 44);

		// 生命显示
		createImage(180);
		int x = ((854 - bitmap[180].getWidth() * beiLv) >> 1) - 30;
		int y = 470 - (bitmap[180].getHeight() * beiLv);
		drawImage(buffercanvas, 180, x, y, gamepaint, 0);
		// The tens digit of the life count shows only at 10 or more, and a negative count shows as
		// 0.
		if (hero.myLife / 10 > 0) {
			drawImage(buffercanvas, 359 + (hero.myLife / 10), itemPoint[0] - 31, itemPoint[1] + 40, gamepaint, 0);
		}
		drawImage(buffercanvas, 359 + (hero.myLife < 0 ? 0 : hero.myLife % 10), itemPoint[0] - 21, itemPoint[1] + 40, gamepaint, 0);

		int[] tmpSpecialItemQuantity = hero.getSpecialItemQuantity();
		for (byte index = 0; index < 4; index++) {
			drawImage(buffercanvas, 354 + index, itemPoint[0] + index * 54, itemPoint[1], gamepaint, 0);
			// Item counts use the same tens-only-when-needed rule, with digit images starting at
			// 359.
			if ((tmpSpecialItemQuantity[index] / 10) > 0) {
				drawImage(buffercanvas, 359 + tmpSpecialItemQuantity[index] / 10, itemPoint[0] + 35 + index * 54, itemPoint[1] + 45, gamepaint, 0);
			}
			drawImage(buffercanvas, 359 + tmpSpecialItemQuantity[index] % 10, itemPoint[0] + 45 + index * 54, itemPoint[1] + 45, gamepaint, 0);
		}

		// Task card: image 340 plus the task picture, shown while play is frozen.
		if (isDrawSup != -1) {
			createImage(309);
			y = (480 - bitmap[309].getHeight() * beiLv) >> 1;

			drawImage(buffercanvas, 309, (854 - bitmap[309].getWidth() * beiLv) >> 1, y, gamepaint, 0);
			createImage(340);
			drawImage(buffercanvas, 340, (854 - bitmap[340].getWidth() * beiLv) >> 1, y + 20, gamepaint, 0);

			// isDrawSup is set only for levels whose levelTime is above 10000, and each of those
			// has a speID from 0 to 7, so the picture index stays in 332-339.
			if (speID[isDrawSup] != -1) {
				createImage(speID[isDrawSup] + 332);
			}
			drawImage(buffercanvas, speID[isDrawSup] + 332, (854 - bitmap[speID[isDrawSup] + 332].getWidth() * beiLv) >> 1, y + 100, gamepaint, 0);

		}

		setColor(gamepaint, 16776960);
		// Task progress text shows only for speID 0 (level 4, 30 kills), 4 (level 13, 100 kills)
		// and 5 (level 15, count out of 2).
		if (this.chooseMode == 0) {
			if (speID[lvlnum] == 0) {
				drawString("任务进度：" + this.levelkillenemynum + " / 30", 0, 120, buffercanvas, gamepaint);
			} else if (speID[lvlnum] == 4) {
				drawString("任务进度：" + this.levelkillenemynum + " / 100", 0, 120, buffercanvas, gamepaint);
			} else if (speID[lvlnum] == 5) {
				drawString("任务进度：" + this.levelkillenemynum + " / 2", 0, 120, buffercanvas, gamepaint);
			}
		}
	}

	private void screenRock() {
		// Lasts only until the next draw, which clears it.
		isRock = true;
	}

	private void resetScreen() {
		// Called at the start of each draw.
		isRock = false;
	}

	private void drawScore(int num, int x, int y) {
		// The icon is right-aligned at x + 5, and the digits run leftwards 28 px apart starting 52
		// px left of that edge.
		int tmpx = x + 5;
		createImage(179);
		drawImage(buffercanvas, 179, tmpx - bitmap[179].getWidth() * beiLv, y, gamepaint, 0);
		tmpx -= 24;
		int tmpy = y + 14;
		// Last digit first, as in drawRankNum, so a score of 0 still draws one digit.
		int numtemp = num % 10;
		do {
			tmpx -= 28;
			drawImage(buffercanvas, numtemp + 299, tmpx, tmpy, gamepaint, 0);
			num /= 10;
			numtemp = num % 10;
		} while (num > 0);
	}

	private void drawGold(long num, int x, int y) {
		// Like drawScore, but 12 px per digit, with the small digit images starting at 359.
		int tmpx = x + 5;
		createImage(263);
		drawImage(buffercanvas, 263, tmpx - bitmap[263].getWidth() * beiLv, y, gamepaint, 0);
		tmpx -= 22;
		int tmpy = y + 16;
		long numtemp = num % 10;
		do {
			tmpx -= 12;
			drawImage(buffercanvas, (int) (numtemp + 359), tmpx, tmpy, gamepaint, 0);
			num /= 10;
			numtemp = num % 10;
		} while (num > 0);
	}

	private void drawAirSupport() {
		createImage(1);
		// The plane moves linearly from fully off the left edge to fully off the right edge over
		// AIRSUPPORTTIME ticks. Example: with width 100, at tick 20 it is at -100 + 1054 * 20 / 40
		// = 427.
		drawImage(buffercanvas, 1, -bitmap[1].getWidth() * beiLv + ((bitmap[1].getWidth() * beiLv * 2 + 854) * flag_airSupport / AIRSUPPORTTIME),
				(480 - bitmap[1].getHeight() * beiLv) / 2, gamepaint, 0);
	}

	private void ontimerPlay() {
		// The task card freezes everything; a touch sets tempIsDrawSup, and the card goes away on
		// the next tick.
		if (isDrawSup != -1) {
			if (tempIsDrawSup) {
				isDrawSup = -1;
			}
		} else if (GameCanvas.hero.isJa) {
			GameCanvas.hero.myHeroRun(this);
		} else {
			// The banner needs a start value of 0 from onTimer; a menu touch sets it to -1 to hide
			// it.
			if (lvlupY >= 0) {
				lvlupY += 10;
				if (lvlupY >= 480) {
					lvlupY = -1;
				}
			}
			// Holding the left stick sends its angle and distance to the hero every tick, not only
			// on touch events.
			if (keyleft[0] != -1) {
				this.setHeroDir(keyleft[0], keyleft[1]);
			}
			// The hero moves first, so bullets, enemies and collisions in this tick all use its
			// new position.
			GameCanvas.hero.myHeroRun(this);
			bulletRun();
			enemyRun();
			toolRun();
			fundRun();
			fortRun();
			if (flag_airSupport >= 0) {
				airSupportRun();
			}
			if (this.chooseMode == 0) {
				// Campaign levels run on a clock and tasks; endless mode adds scheduled carriers
				// and wraps its table scan.
				this.addLevEnemy();
			} else {
				this.addEnemy();
			}
			// Contact damage is checked after spawning, so an enemy that appears on top of the
			// hero hits it in the same tick.
			this.hitHeroRun();
			this.hitTool();
			this.hitFund();
			// The bomb animation runs 8 frames (24 / 3) and then stops at -1.
			if (bombframe >= 0) {
				bombframe++;
				if (bombframe >= bombFrameLength.length / 3) {
					bombframe = -1;
				}
			}
			// A bomb request spends a bomb through hero.useBomb and damages a 250 px square around
			// bombXY with power 30.
			if (isbomb) {
				isbomb = false;
				// 实现炸弹功能
				if (GameCanvas.hero.useBomb()) {
					hitRange(bombXY.x, bombXY.y, 250, 30);
					bombframe = 0;
					sound.startSoundPool(Sound.SE_BULLET_HIT);
				}
			}
			// A shield request is ignored while a shield is already running, so a second tap does
			// not spend another one.
			if (this.isField) {
				this.isField = false;
				// 开启护盾
				if (flag_field <= -1) {
					if (GameCanvas.hero.setField(true)) {
						flag_field = 0;
						sound.startSoundPool(Sound.SE_SHIELD);
					}
				}
			}
			// The counter goes up in the same tick the shield starts, so the shield lasts
			// FIELDTIME ticks before setField(false).
			if (flag_field >= 0) {
				flag_field++;
				if (flag_field > FIELDTIME) {
					GameCanvas.hero.setField(false);
					flag_field = -1;
				}
			}
			// Both fort requests go through hero.setFort, which calls back into addFort; the sound
			// plays whether or not a fort was placed.
			if (isFort == 0) {
				GameCanvas.hero.setFort(this);
				sound.startSoundPool(Sound.SE_FORT1);
				isFort = -1;
			} else if (isFort > 0) {
				GameCanvas.hero.setFort(this, tempTouchX, tempTouchY);
				sound.startSoundPool(Sound.SE_FORT1);
				isFort = -1;
			}

			// 监测用户是否点击了天空支援
			if (this.isAirSupport) {
				this.isAirSupport = false;
				// Only one air strike runs at a time. airSupportRun ran earlier in this tick, so
				// bullets start on the next tick.
				if (flag_airSupport <= -1) {
					if (GameCanvas.hero.setAirSupport()) {
						flag_airSupport = 0;
						sound.startSoundPool(Sound.SE_AIR_SUPPORT);
					}
				}
			}
			// Counts 1 to 40 for drawAirSupport and airSupportRun, then turns off.
			if (flag_airSupport >= 0) {
				flag_airSupport++;
				if (flag_airSupport > AIRSUPPORTTIME) {
					flag_airSupport = -1;
				}
			}
			// A mine is bullet type 7 at the hero's position; bulletRun does not move it, and it
			// waits for an enemy to touch it.
			if (this.isLandmine) {
				this.isLandmine = false;
				// 放置地雷
				if (GameCanvas.hero.setLandmine()) {
					this.addHeroBullet((byte) 7, GameCanvas.hero.heroXY, 0);
					sound.startSoundPool(Sound.SE_LANDMINE);
				}
			}

			// The 50000 check comes first, so a score that passes both marks in one tick records
			// ach[1] now and ach[0] on the next tick; each save happens once.
			if (this.chooseMode != 0) {
				// 记录成就
				if (this.score >= 50000 && ach[1] == 0){
					ach[1] = 1;
					this.saveRMS();
				}else if (this.score >= 10000 && ach[0] == 0){
					ach[0] = 1;
					this.saveRMS();
				}
			}

		}
	}

	void addFort(int x, int y, int angle) {
		// New forts start at age 0 with no target (-1).
		fort.addElement(new int[] { x, y, angle, 0, -1 });
	}

	private void drawFort() {
		// XY,angle,index,target

		if (!fort.isEmpty()) {
			int len = fort.size();
			int[] tempFort;
			for (int i = len - 1; i >= 0; i--) {
				tempFort = fort.elementAt(i);
				// Ages 0-16 play the build animation from image 23; after that the base and a
				// four-frame turret rotated toward the target are drawn.
				if (tempFort[3] > 16) {
					drawImage(buffercanvas, 22, tempFort[0], tempFort[1], gamepaint, 1);
					drawTranImg(buffercanvas, tempFort[3] % 4 + 377, tempFort[0], tempFort[1], gamepaint, 1, (tempFort[2] + 90) % 360);
				} else {
					drawImage(buffercanvas, tempFort[3] + 23, tempFort[0], tempFort[1], gamepaint, 1);
				}
			}
		}
	}

	private void fortRun() {
		if (!fort.isEmpty()) {
			int len = fort.size();
			int[] tempFort;
			Point tempxy;
			for (int i = len - 1; i >= 0; i--) {
				tempFort = fort.elementAt(i);
				// Ages every tick, with or without enemies, so a fort always expires on time.
				tempFort[3]++;
				// Removed once the age passes 217, after 17 build ticks and 200 active ticks.
				if (tempFort[3] > FORTTIME + 17) {
					fort.remove(i);
					continue;
				} else {
					// The build sound plays at age 15.
					if (tempFort[3] == 15) {
						sound.startSoundPool(Sound.SE_FORT2);
					}
					// From age 18 the fort aims and fires.
					if (tempFort[3] > 17) {
						if (!enemyVer.isEmpty()) {
							boolean isdie = true;
							Enemy tempEnemy;
							for (int j = enemyVer.size() - 1; j >= 0; j--) {
								tempEnemy = enemyVer.elementAt(j);
								// Keeps its target while an enemy with the stored enemyID is still
								// in the list, and turns toward it.
								if (tempFort[4] == tempEnemy.enemyID) {
									tempFort[2] = getAngle(tempEnemy.enemyXY.x - tempFort[0], tempEnemy.enemyXY.y - tempFort[1]);
									isdie = false;
									break;
								}
							}
							// When the target is gone it takes the first enemy in the list.
							if (isdie) {
								tempEnemy = enemyVer.elementAt(0);
								tempFort[4] = tempEnemy.enemyID;
								tempFort[2] = getAngle(tempEnemy.enemyXY.x - tempFort[0], tempEnemy.enemyXY.y - tempFort[1]);
							}
							// Fires a type-0 hero bullet every fourth tick, so ages 20-216 give 50
							// shots.
							if (tempFort[3] % 4 == 0) {
								tempxy = new Point();
								tempxy.x = tempFort[0];
								tempxy.y = tempFort[1];
								addHeroBullet((byte) 0, tempxy, tempFort[2]);
							}
						} else {
							continue;
						}
					}
				}
			}
		}
	}

	private void airSupportRun() {
		createImage(1);
		Point tempxy = new Point();
		for (int i = 0; i < 2; i++) {
			// Two bullets per tick around the plane's current x (jittered by getRandom(0, 200) -
			// 100) at random heights.
			tempxy.x = -bitmap[1].getWidth() * beiLv + ((bitmap[1].getWidth() * beiLv * 2 + 854) * flag_airSupport / AIRSUPPORTTIME)
					+ GameInfo.getRandom(0, 200) - 100;
			tempxy.y = GameInfo.getRandom(0, 480);
			// Points off the screen are skipped, so at the start and end of a pass few bullets
			// appear.
			if (tempxy.x > 0 && tempxy.x < 854) {
				addHeroBullet((byte) 8, tempxy, 0);
			}
		}
	}

	public void useBomb() {
		// Explodes straight away at the hero's position, without the request flag that ontimerPlay
		// uses.
		bombXY.x = hero.heroXY.x;
		bombXY.y = hero.heroXY.y;
		hitRange(bombXY.x, bombXY.y, 250, 30);
		bombframe = 0;
		sound.startSoundPool(Sound.SE_BULLET_HIT);
	}

	private void hitTool() {
		for (int i = 0; i < 3; i++) {
			// A tool's image rectangle, centred on its stored point, is tested against the hero's
			// pickup box.
			if (tool[i * 4 + 2] != -1) {
				createImage(tool[i * 4 + 2] + 350);
				int x = tool[i * 4] - bitmap[tool[i * 4 + 2] + 350].getWidth() * beiLv / 2;
				int y = tool[i * 4 + 1] - bitmap[tool[i * 4 + 2] + 350].getHeight() * beiLv / 2;
				int w = bitmap[tool[i * 4 + 2] + 350].getWidth() * beiLv;
				int h = bitmap[tool[i * 4 + 2] + 350].getHeight() * beiLv;
				if (isHit(x, y, w, h, hero.heroXY.x - MyHero.heroHitToolWH[0] / 2, hero.heroXY.y - MyHero.heroHitToolWH[1] / 2, MyHero.heroHitToolWH[0],
						MyHero.heroHitToolWH[1])) {
					// Levels 6, 11 and 17 are the task-3 levels (31100, 31600, 32200), and there
					// picking up any tool loses the level at once.
					if (this.chooseMode == 0 && (this.lvlnum == 6 || this.lvlnum == 11 || this.lvlnum == 17)) {
						// 这几个关卡拾取道具即为失败
						secindex = 0;
						tempgamesecstate = Common.SEC_LOST;
						saveRMS();
						sound.startSoundPool(Sound.SE_FAILED);
						return;
					}
					// Type 3 adds a bomb; any other type sets weapon type + 1 and counts toward
					// hastoolnum.
					if (tool[i * 4 + 2] == 3) {
						hero.bombNum++;
					} else {
						hastoolnum++;
						hero.setWeapons((byte) (tool[i * 4 + 2] + 1));
					}
					hastoolXY[0] = tool[i * 4];
					hastoolXY[1] = tool[i * 4 + 1];
					hastoolY = 0;
					hastoolid = (byte) (tool[i * 4 + 2] + 1);
					sound.startSoundPool(Sound.SE_GET_TOOL);
					tool[i * 4 + 2] = -1;
				}
			}
		}
	}

	private boolean addTool(int x, int y, int time, int id) {
		// The drop schedule for the level (or entry 20 in endless mode) is used up, so no more
		// drops.
		if (toolIndex >= Common.toolnum[id].length) {
			return false;
		}
		// The next scheduled drop is given by the first kill at or after its tick. If all three
		// slots are full, toolIndex stays put and a later kill tries again.
		if (time >= Common.toolnum[id][toolIndex][0]) {
			for (int i = 0; i < 3; i++) {
				if (tool[i * 4 + 2] == -1) {
					tool[i * 4] = (short) x;
					tool[i * 4 + 1] = (short) y;
					// Drop code 4 picks getRandom(0, 2); any other code c is stored as type c - 1.
					tool[i * 4 + 2] =

					(short) (Common.toolnum[id][toolIndex][1] == 4 ? getRandom(0, 2) : (Common.toolnum[id][toolIndex][1] - 1));
					tool[i * 4 + 3] = 0;
					toolIndex++;
					return true;
				}
			}
		}
		return false;
	}

	private void drawTool() {
		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] != -1) {
				// Blinks on alternate frames once it is 80 ticks old, as a warning before toolRun
				// removes it at 100.
				if (tool[i * 4 + 3] < 80 || tool[i * 4 + 3] % 2 == 0) {
					drawImage(buffercanvas, tool[i * 4 + 2] + 350, tool[i * 4], tool[i * 4 + 1], gamepaint, 1);
				}
			}
		}
	}

	private void drawHasTool() {
		if (hastoolid > 0) {
			drawImage(buffercanvas, 187, hastoolXY[0], hastoolXY[1] + hastoolY, gamepaint, 1);
			drawImage(buffercanvas, hastoolid + 187, hastoolXY[0], hastoolXY[1] + hastoolY, gamepaint, 1);
		}
	}

	private void toolRun() {
		if (hastoolid > 0) {
			// The popup rises 10 px per tick and hides after 6 ticks (60 px).
			hastoolY -= 10;
			if (hastoolY <= -60) {
				hastoolY = 0;
				hastoolid = -1;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (tool[i * 4 + 2] != -1) {
				tool[i * 4 + 3]++;
				// Uncollected drops vanish at 100 ticks, about 5 s.
				if (tool[i * 4 + 3] >= 100) {
					tool[i * 4 + 2] = -1;
				}
			}
		}
	}

	private void hitFund() {
		if (!this.fund.isEmpty()) {
			for (int i = fund.size() - 1; i >= 0; i--) {
				Fund tempFund = fund.elementAt(i);
				// A coin already collected is only playing its "+10" animation, so it cannot be
				// collected twice.
				if (!tempFund.isHit()) {
					createImage(256);
					if (isHit(tempFund.getPoint().x - bitmap[256].getWidth() * beiLv / 2, tempFund.getPoint().y - bitmap[256].getHeight() * beiLv / 2,
							bitmap[256].getWidth() * beiLv, bitmap[256].getHeight() * beiLv, hero.heroXY.x - MyHero.heroHitToolWH[0] / 2, hero.heroXY.y
									- MyHero.heroHitToolWH[1] / 2, MyHero.heroHitToolWH[0], MyHero.heroHitToolWH[1])) {
						// Each coin is worth 10 gold, capped at 999999.
						gold+=10;
						if (gold > 999999){
							gold = 999999;
						}
						tempFund.setFundHit();
						sound.startSoundPool(Sound.SE_GET_FUND);
					}
				}
			}
		}
	}

	private void addFund(Point point) {
		fund.addElement(new Fund(point));
	}

	private void fundRun() {
		if (!this.fund.isEmpty()) {
			for (int i = fund.size() - 1; i >= 0; i--) {
				// isFundDestroy also advances the coin's timers, so it runs once per coin per tick
				// here.
				if (fund.elementAt(i).isFundDestroy()) {
					fund.remove(i);
				}
			}
		}
	}

	private void drawHasFund() {
		if (!this.fund.isEmpty()) {
			for (int i = fund.size() - 1; i >= 0; i--) {
				fund.elementAt(i).drawHasFund(buffercanvas, gamepaint);
			}
		}
	}

	private void drawFund() {
		if (!this.fund.isEmpty()) {
			for (int i = fund.size() - 1; i >= 0; i--) {
				fund.elementAt(i).drawFund(buffercanvas, gamepaint);
			}
		}
	}

	public void addHalo(int x, int y) {
		// Only every third call adds a trail mark, which thins the trail.
		flag_halo++;
		if (flag_halo > 2) {
			flag_halo = 0;
			halo.addElement(new int[] { x, y, 0 });
		}
	}

	private void drawHalo() {
		if (!halo.isEmpty()) {
			int[] tempHalo;
			for (int i = halo.size() - 1; i >= 0; i--) {
				tempHalo = halo.elementAt(i);
				drawTranImg(buffercanvas, tempHalo[2] / 2 + 369, tempHalo[0], tempHalo[1], gamepaint, 1, 0);
				// Ages during drawing; the image changes every 2 frames, and the mark is removed
				// after 16.
				tempHalo[2]++;
				if (tempHalo[2] > 15) {
					halo.remove(i);
				}
			}
		}
	}

	/**
	 * Counter for addHalo's one-in-three rule.
	 */
	private static int flag_halo = 0;

	private void hitHeroRun() {
		int size = enemyVer.size();
		// No contact damage while hero.getHit() is false.
		if (hero.getHit()) {

			Enemy tempEnemy;
			for (int i = size - 1; i >= 0; i--) {
				try {
				tempEnemy = enemyVer.elementAt(i);
				if (tempEnemy.canHit()) {

					if (isHit(hero.heroXY.x - MyHero.heroWH[0] / 2, hero.heroXY.y - MyHero.heroWH[1] / 2, MyHero.heroWH[0], MyHero.heroWH[1],
							tempEnemy.enemyXY.x - Enemy.enemyWH[tempEnemy.enemyIndex][0] / 2, tempEnemy.enemyXY.y - Enemy.enemyWH[tempEnemy.enemyIndex][1]
									/ 2, Enemy.enemyWH[tempEnemy.enemyIndex][0], Enemy.enemyWH[tempEnemy.enemyIndex][1])) {
						// At most one life is lost per tick from contact, because the loop stops
						// at the first overlap. A true result means the hero is out of lives.
						if (hero.setLife(-1)) {
							if (this.chooseMode == 0) {
								secindex = 0;
								tempgamesecstate = Common.SEC_LOST;
								saveRMS();
								sound.startSoundPool(Sound.SE_FAILED);
							} else {
								setRankNum();
							}
						} else {
							sound.startSoundPool(Sound.SE_DEAD);
						}
						break;
					}
				}
				} catch (Exception e) {
					System.out.println("数组越界什么的！！！");
				}
			}
		}
	}

	private void addEnemy() {
		playtime++;
		// Endless mode adds a carrier every 900 ticks (45 s) for the first 36000 ticks (30 min),
		// then two every 600 ticks (30 s).
		if (playtime % 900 == 899 && playtime < 36000) {
			enemyVer.addElement(new Enemy(Enemy.ENEMY_HANGMU, GameInfo.getRandom(0, 854), 40, -100, -100));
		} else if (playtime % 600 == 599 && playtime >= 36000) {
			enemyVer.addElement(new Enemy(Enemy.ENEMY_HANGMU, GameInfo.getRandom(0, 854), 40, -100, -100));
			enemyVer.addElement(new Enemy(Enemy.ENEMY_HANGMU, GameInfo.getRandom(0, 854), 40, -100, -100));
		}

		// Spawns every row whose tick equals playtime. It stops at the first row in the future,
		// leaving the cursor there for the next tick.
		for (int i = levelsIndex; i < levelsData.length; i++) {
			levelsIndex = (short) i;
			// Returning here skips the wrap check below, so the cursor stays on the next future
			// row.
			if (playtime < levelsData[i][0]) {
				return;
			}
			// Rows whose tick has already passed are skipped without spawning.
			if (playtime == levelsData[i][0]) {
				int tempr = GameInfo.getRandom(0, 854);
				int enemyX;
				int enemyY;
				int heroXYX;
				int heroXYY;
				// Entry side sets start and target points just off opposite edges. Example: side 0
				// with tempr 820 starts at x 820, y -20 and heads for x 820 % 800 + 54 = 74, y
				// 500, a diagonal path.
				switch (levelsData[i][2]) {
				case 0:
					// 从上方出现
					enemyX = tempr % 854;
					heroXYX = tempr % 800 + 54;
					enemyY = -20;
					heroXYY = 500;
					break;
				case 1:
					// 从下方出现
					enemyX = tempr % 854;
					heroXYX = tempr % 800 + 54;
					enemyY = 500;
					heroXYY = -20;
					break;
				case 2:
					// 横向，从左侧出现
					enemyX = -20;
					heroXYX = 874;
					enemyY = tempr % 480;
					heroXYY = tempr % 400 + 80;
					break;
				default:
					// 横向，从右侧出现
					enemyX = 874;
					heroXYX = -20;
					enemyY = tempr % 480;
					heroXYY = tempr % 400 + 80;
					break;
				}
				// This type starts at a random point inside the screen (50 px margin) with target
				// (-100, -100).
				if (levelsData[i][1] == Enemy.ENEMY_YELLOW) {
					enemyX = tempr % 754 + 50;
					enemyY = tempr % 380 + 50;
					heroXYX = -100;
					heroXYY = -100;
				}

				// Formation: 0 single; 1 five in a plus sign; 2 three in a row; 3 five in a row; 4
				// three in a column; 5 five in a column. Members sit 60 px apart and share the
				// same offset on their targets.
				switch (levelsData[i][3]) {
				case 0:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 1:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX - 60, enemyY, heroXYX - 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY - 60, heroXYX, heroXYY - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX + 60, enemyY, heroXYX + 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY + 60, heroXYX, heroXYY + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 2:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX - 60, enemyY, heroXYX - 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX + 60, enemyY, heroXYX + 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 3:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX - 60, enemyY, heroXYX - 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX - 120, enemyY, heroXYX - 120, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX + 60, enemyY, heroXYX + 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX + 120, enemyY, heroXYX + 120, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 4:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY - 60, heroXYX, heroXYY - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY + 60, heroXYX, heroXYY + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 5:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY - 60, heroXYX, heroXYY - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY - 120, heroXYX, heroXYY - 120));

					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY + 60, heroXYX, heroXYY + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY + 120, heroXYX, heroXYY + 120));

					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				}
			}
		}
		// Once the cursor reaches the last row it starts again from row 0 on the next tick.
		if (levelsIndex >= levelsData.length - 1) {
			levelsIndex = 0;
		}
	}

	private void addLevEnemy() {
		playtime++;
		// Task levels: levelTime 51400 means task 5 with a 1400-tick (70 s) limit. Other levels
		// store only the limit.
		if (levelTime[lvlnum] > 10000) {
			// 关卡时间是否结束
			if (playtime >= (levelTime[lvlnum] >= 10000 ? levelTime[lvlnum] % 10000 : levelTime[lvlnum])) {
				// Holds the clock at the limit so the time bar stays at zero.
				playtime = (levelTime[lvlnum] >= 10000 ? levelTime[lvlnum] % 10000 : levelTime[lvlnum]);
				Enemy tmpEnemy;
				// 判断任务是否完成
				switch (levelTime[lvlnum] / 10000) {
				case 1:// 击杀数达到30
					if (this.levelkillenemynum >= 30) {
						// 任务成功
						this.tempgamesecstate = Common.SEC_WIN;
						this.saveRMS();
						this.secindex = 0;
						sound.startSoundPool(Sound.SE_WIN);
						return;
					}
					break;
				case 2:// 不能留下6号敌人
					// Task types 2 and 5 are lost if any enemy of the named type is still in the
					// list when time runs out, and won otherwise.
					for (int i = 0; i < enemyVer.size(); i++) {
						try {
						tmpEnemy = enemyVer.elementAt(i);
						if (tmpEnemy.enemyIndex == Enemy.ENEMY_BLACK) {
							this.secindex = 0;
							this.tempgamesecstate = Common.SEC_LOST;
							this.saveRMS();
							sound.startSoundPool(Sound.SE_FAILED);
							return;
						}
						} catch (Exception e) {
							System.out.println("数组越界的去史s");
						}
					}
					// 任务成功
					this.tempgamesecstate = Common.SEC_WIN;
					this.saveRMS();
					this.secindex = 0;
					sound.startSoundPool(Sound.SE_WIN);
					return;
				case 3:// 不能拾取道具
					// Task 3 is lost if any tool was picked up; hitTool also ends these levels as
					// soon as a tool is touched.
					if (this.hastoolnum > 0) {
						this.secindex = 0;
						this.tempgamesecstate = Common.SEC_LOST;
						this.saveRMS();
						sound.startSoundPool(Sound.SE_FAILED);
						return;
					}
					// 任务成功
					this.tempgamesecstate = Common.SEC_WIN;
					this.saveRMS();
					this.secindex = 0;
					sound.startSoundPool(Sound.SE_WIN);
					return;
				case 4:// 击杀数达到100
					if (this.levelkillenemynum >= 100) {
						// 任务成功
						this.tempgamesecstate = Common.SEC_WIN;
						this.saveRMS();
						this.secindex = 0;
						sound.startSoundPool(Sound.SE_WIN);
						return;
					}
					break;
				case 5:// 不能留下4号敌人
					for (int i = 0; i < enemyVer.size(); i++) {
						try {

						tmpEnemy = enemyVer.elementAt(i);
						if (tmpEnemy.enemyIndex == Enemy.ENEMY_BLUE) {
							this.secindex = 0;
							this.tempgamesecstate = Common.SEC_LOST;
							this.saveRMS();
							sound.startSoundPool(Sound.SE_FAILED);
							return;
						}
						} catch (Exception e) {
							System.out.println("数组越界什么的，去史");
						}
					}
					// 任务成功
					this.tempgamesecstate = Common.SEC_WIN;
					this.saveRMS();
					this.secindex = 0;
					sound.startSoundPool(Sound.SE_WIN);
					return;
				}
				// 任务失败
				this.secindex = 0;
				// Kill-count tasks (1 and 4) that fall short reach this point and lose.
				this.tempgamesecstate = Common.SEC_LOST;
				this.saveRMS();
				sound.startSoundPool(Sound.SE_FAILED);
				return;
			}
		} else {
			// A normal level is won only once its time has passed and every enemy is gone; until
			// then the clock stays at the limit.
			if (playtime >= levelTime[lvlnum]) {
				if (this.enemyVer.isEmpty()) {
					// 过关
					this.tempgamesecstate = Common.SEC_WIN;
					this.saveRMS();
					sound.startSoundPool(Sound.SE_WIN);
					return;
				}
				// Holding playtime at the limit means no table row after the limit can spawn.
				playtime = levelTime[lvlnum];
			}
		}

		// Same scan as in addEnemy, but it stops with break and has no wrap-around.
		for (int i = levelsIndex; i < levelsData.length; i++) {
			levelsIndex = (short) i;
			if (playtime < levelsData[i][0]) {
				break;
			}
			if (playtime == levelsData[i][0]) {
				int tempr = GameInfo.getRandom(0, 854);
				int enemyX;
				int enemyY;
				int heroXYX;
				int heroXYY;
				switch (levelsData[i][2]) {
				case 0:
					// 从上方出现
					enemyX = tempr % 854;
					heroXYX = tempr % 800 + 54;
					enemyY = -20;
					heroXYY = 500;
					break;
				case 1:
					// 从下方出现
					enemyX = tempr % 854;
					heroXYX = tempr % 800 + 54;
					enemyY = 500;
					heroXYY = -20;
					break;
				case 2:
					// 横向，从左侧出现
					enemyX = -20;
					heroXYX = 874;
					enemyY = tempr % 480;
					heroXYY = tempr % 400 + 80;
					break;
				default:
					// 横向，从右侧出现
					enemyX = 874;
					heroXYX = -20;
					enemyY = tempr % 480;
					heroXYY = tempr % 400 + 80;
					break;
				}
				// As in endless mode, except the target is (-20, -20).
				if (levelsData[i][1] == Enemy.ENEMY_YELLOW) {
					enemyX = tempr % 754 + 50;
					enemyY = tempr % 380 + 50;
					heroXYX = -20;
					heroXYY = -20;
				}

				switch (levelsData[i][3]) {
				case 0:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 1:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX - 60, enemyY, heroXYX - 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY - 60, heroXYX, heroXYY - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX + 60, enemyY, heroXYX + 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY + 60, heroXYX, heroXYY + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 2:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX - 60, enemyY, heroXYX - 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX + 60, enemyY, heroXYX + 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 3:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX - 60, enemyY, heroXYX - 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX - 120, enemyY, heroXYX - 120, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX + 60, enemyY, heroXYX + 60, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX + 120, enemyY, heroXYX + 120, heroXYY));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 4:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY - 60, heroXYX, heroXYY - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY + 60, heroXYX, heroXYY + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				case 5:
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY - 60, heroXYX, heroXYY - 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY - 120, heroXYX, heroXYY - 120));

					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY + 60, heroXYX, heroXYY + 60));
					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY + 120, heroXYX, heroXYY + 120));

					enemyVer.addElement(new Enemy((byte) levelsData[i][1], enemyX, enemyY, heroXYX, heroXYY));
					break;
				}
			}
		}
	}

	public void initPlayData() {
		// 数据的初始化
		heroBulletVer.removeAllElements();
		// Clears the field for a new attempt; a level restart and a new level both come through
		// here.
		enemyBulletVer.removeAllElements();
		enemyVer.removeAllElements();
		score = 0;
		// The hero starts at the centre of the 854x480 space, with heroLife lives.
		hero.initData(427, 240, heroLife, 3, 0);
		hero.isJa = false;
		createImage(233);
		// Stick centres are inset half an image from the bottom-left and bottom-right corners.
		key0imgx = bitmap[233].getWidth() * beiLv / 2;
		key0imgy = 480 - (bitmap[233].getHeight() * beiLv / 2);
		key1imgx = 854 - (bitmap[233].getWidth() * beiLv / 2);
		key1imgy = key0imgy;
		resetKey0Point();
		resetKey1Point();
		pointID[0] = -1;
		pointID[1] = -1;
		playtime = 0;
		levelsIndex = 0;
		isbomb = false;
		isField = false;
		isFort = -1;
		isAirSupport = false;
		isLandmine = false;
		hero.setField(false);
		flag_field = -1;
		flag_airSupport = -1;
		bombXY.x = 0;
		bombXY.y = 0;
		// The weapon is reset except when a win moves on to the next level, where gamesecstate is
		// still SEC_WIN.
		if (this.gamesecstate != Common.SEC_WIN) {
			hero.setWeapons(MyHero.WEAPONS_NONE);
		}
		this.tempgamesecstate = Common.SEC_NULL;
		this.levelkillenemynum = 0;

		// Level files are raw resources addressed as level0 + lvlnum, so 0-19 are campaign levels
		// and 20 is endless mode.
		readLevelFile(act, R.raw.level0 + this.lvlnum);
		for (int i = 0; i < tool.length; i++) {
			tool[i] = -1;
		}
		toolIndex = 0;
		hastoolid = -1;
		hastoolnum = 0;
		isDrawSup = -1;
		tempIsDrawSup = false;

		// Task levels start with their task card showing, which freezes play until touched.
		if (this.lvlnum < 20 && this.levelTime[this.lvlnum] > 10000) {
			// 任务关卡先显示任务说明
			isDrawSup = (byte) this.lvlnum;
		}
		keyleft[0] = -1;
		keyleft[1] = -1;
		fund.clear();
		halo.clear();
		fort.clear();

		// Without activation, starting any level past 2 sends charging message 5.
		if (!isAct && this.lvlnum > 2) {
			smsIndex = 5;
			Charging.sendSMS.sendEmptyMessage(5);
		}
	}

	private void resetKey0Point() {
		// Releasing the left stick also clears keyleft, so ontimerPlay stops steering the hero.
		key0point.x = key0imgx;
		key0point.y = key0imgy;
		pointID[0] = -1;
		keyleft[0] = -1;
		keyleft[1] = -1;
	}

	private void resetKey1Point() {
		key1point.x = key1imgx;
		key1point.y = key1imgy;
		pointID[1] = -1;
	}

	public void addHeroBullet(byte bulletID, Point xy, int angle) {
		Bullet tempbullet = new Bullet(xy.x, xy.y, angle, bulletID);
		heroBulletVer.addElement(tempbullet);
		// Only types 0-3 have a firing sound; mines, air-support shots and the rest are silent.
		switch (tempbullet.bulletID) {
		case 0:
			sound.startSoundPool(Sound.SE_WEAPON1);
			break;
		case 1:
			sound.startSoundPool(Sound.SE_WEAPON2);
			break;
		case 2:
			sound.startSoundPool(Sound.SE_WEAPON3);
			break;
		case 3:
			sound.startSoundPool(Sound.SE_WEAPON4);
			break;
		}
	}

	public void addEnemyBullet(byte bulletID, Point xy, int angle) {
		// Every enemy shot plays the same sound.
		enemyBulletVer.addElement(new Bullet(xy.x, xy.y, angle, bulletID));
		sound.startSoundPool(Sound.SE_ENEMY_SHOOT);
	}

	private void bulletRun() {
		int temp = heroBulletVer.size();
		Bullet heroBullet;
		Bullet enemyBullet;
		for (int i = temp - 1; i >= 0; i--) {

			boolean isdie = false;
			heroBullet = heroBulletVer.elementAt(i);
			// A bullet that has hit something plays out dieRun and is removed when that finishes.
			if (heroBullet.isdie) {
				if (heroBullet.dieRun()) {
					heroBulletVer.removeElementAt(i);
				}
			} else {
				// Air-support shots do nothing until bulletTime passes 18, then explode where they
				// are.
				if (heroBullet.bulletID == 8 && heroBullet.bulletTime <= 18) {

				} else {
					// sin and cos are scaled by 65536, so (cos * j) >> 16 is the x step in pixels.
					// Example: angle 0 gives +j px in x.
					int sinb = sineTimes65536(heroBullet.angle);
					int cosb = cosineTimes65536(heroBullet.angle);
					// Tests each pixel step up to 30 along this tick's path, so a fast bullet
					// cannot pass through a small enemy between frames.
					for (int j = 1; j <= 30 || j == 1 && heroBullet.bulletID == 7; j++) {
						int nextX = heroBullet.XY.x + (cosb * j >> 16);
						int nextY = heroBullet.XY.y + (sinb * j >> 16);
						boolean isRangeHit = false;

						temp = enemyVer.size();
						Enemy tempEnemy;
						for (int k = temp - 1; k >= 0; k--) {
							tempEnemy = enemyVer.elementAt(k);
							// For type 8 the condition is true on the first enemy checked, so an
							// air-support shot explodes at once whenever any enemy exists.
							if (tempEnemy.hastohit()
									&& GameInfo.isHit(nextX - Bullet.bulletWH[heroBullet.bulletID][0] / 2 , nextY - Bullet.bulletWH[heroBullet.bulletID][1] / 2 , Bullet.bulletWH[heroBullet.bulletID][0] , Bullet.bulletWH[heroBullet.bulletID][1] , tempEnemy.enemyXY.x - Enemy.enemyWH[tempEnemy.enemyIndex][0] / 2, tempEnemy.enemyXY.y
											- Enemy.enemyWH[tempEnemy.enemyIndex][1] / 2, Enemy.enemyWH[tempEnemy.enemyIndex][0],
											Enemy.enemyWH[tempEnemy.enemyIndex][1]) || heroBullet.bulletID == 8) {
								// Area bullets do not damage the enemy they touched directly. They
								// stop there and hitRange damages everything in the square.
								if (Bullet.isRange[heroBullet.bulletID]) {
									// 范围伤害
									isRangeHit = true;
									sound.startSoundPool(Sound.SE_BULLET_HIT);
								} else {
									// setLife returns true on the killing hit; only then are task
									// kills, drops, score and the death state applied.
									if (tempEnemy.setLife(Bullet.bulletPower[heroBullet.bulletID])) {
										this.setKillNum(tempEnemy.enemyIndex);
										tempEnemy.setState(Enemy.STATE_DIED);
										// 生成物品道具
										if (!addTool(tempEnemy.enemyXY.x, tempEnemy.enemyXY.y, playtime, this.chooseMode == 1 ? 20 : this.lvlnum)) {
											// A coin drops only when no scheduled tool dropped,
											// with a per-type percent chance.
											if (GameInfo.getRandom(0, 99) < Enemy.enemyFundRate[tempEnemy.enemyIndex]) {
												addFund(tempEnemy.enemyXY);
											}
										}
										score += Enemy.enemyScore[tempEnemy.enemyIndex];
										sound.startSoundPool(Sound.SE_DEAD);
									}
									enemyVer.setElementAt(tempEnemy, k);
								}
								// The bullet is left at the impact point so its death effect plays
								// there.
								nextX = heroBullet.XY.x = nextX;
								nextY = heroBullet.XY.y = nextY;
								heroBullet.isdie = true;
								heroBulletVer.setElementAt(heroBullet, i);
								isdie = true;
								break;
							}
						}
						// With no enemies in the list, type 8 still explodes at its own position.
						if (heroBullet.bulletID == 8) {
							isRangeHit = true;
							heroBullet.isdie = true;
							heroBullet.isRock = true;
							isdie = true;
							nextX = heroBullet.XY.x;
							nextY = heroBullet.XY.y;
						}

						if (isRangeHit) {
							// Blast size: 250 for mines, 150 for air support, and 120 with power
							// bulletPower[2] for other area bullets.
							hitRange(nextX, nextY, heroBullet.bulletID == 7 ? 250 : (heroBullet.bulletID == 8 ? 150 : 120), heroBullet.bulletID == 7 ? Bullet.bulletPower[7]
									: (heroBullet.bulletID == 8 ? Bullet.bulletPower[8] : Bullet.bulletPower[2]));
						}
						if (isdie) {
							break;
						}
					}
					// Bullets that hit nothing move the full 30 px; mines and air-support shots
					// stay where they are.
					if (!isdie && heroBullet.bulletID != 7 && heroBullet.bulletID != 8) {
						int tmpx = heroBullet.XY.x + (cosb * 30 >> 16);
						int tmpy = heroBullet.XY.y + (sinb * 30 >> 16);
						// Hero bullets are removed once the next step would leave 0-854 by 0-480.
						if (tmpx >= 0 && tmpx <= 854 && tmpy >= 0 && tmpy <= 480) {
							heroBullet.XY.x = tmpx;
							heroBullet.XY.y = tmpy;
							heroBulletVer.setElementAt(heroBullet, i);
						} else {
							heroBulletVer.removeElementAt(i);
						}
					}
				}
			}
		}
		temp = enemyBulletVer.size();
		for (int i = temp - 1; i >= 0; i--) {
			enemyBullet = enemyBulletVer.elementAt(i);

			int sinb = sineTimes65536(enemyBullet.angle);
			int cosb = cosineTimes65536(enemyBullet.angle);
			boolean isdie = false;
			// Enemy shots sweep 10 px per tick against the hero's box, sized as bulletWH[3]
			// whatever the bullet type.
			for (int j = 1; j <= 10; j++) {
				int tempx = enemyBullet.XY.x + (cosb * j >> 16);
				int tempy = enemyBullet.XY.y + (sinb * j >> 16);

				if (hero.getHit()) {
					// No damage while hero.getHit() is false, so the shot flies on.
					if (GameInfo.isHit(tempx - Bullet.bulletWH[3][0] / 2, tempy - Bullet.bulletWH[3][1] / 2, Bullet.bulletWH[3][0], Bullet.bulletWH[3][1], hero.heroXY.x - MyHero.heroWH[0] / 2, hero.heroXY.y
							- MyHero.heroWH[1] / 2, MyHero.heroWH[0], MyHero.heroWH[1])) {
						// On game over the whole bulletRun returns, so the remaining enemy shots
						// do not move this tick.
						if (hero.setLife(-1)) {
							// game over
							if (this.chooseMode == 0) {
								secindex = 0;
								tempgamesecstate = Common.SEC_LOST;
								saveRMS();
								return;
							}
							setRankNum();
							return;
						}
						sound.startSoundPool(Sound.SE_DEAD);
						isdie = true;
						break;
					}
				}

			}
			if (isdie) {
				enemyBulletVer.removeElementAt(i);
				continue;
			}
			int tempx = enemyBullet.XY.x + (cosb * 10 >> 16);
			int tempy = enemyBullet.XY.y + (sinb * 10 >> 16);
			// Enemy shots get a 20 px margin past the left, right and top edges, and are removed
			// past 500 at the bottom.
			if (tempx >= -20 && tempx <= 854 + 20 && tempy >= -20 && tempy <= 500) {
				enemyBullet.XY.x = tempx;
				enemyBullet.XY.y = tempy;
				enemyBulletVer.setElementAt(enemyBullet, i);
			} else {
				enemyBulletVer.removeElementAt(i);
			}
		}
	}

	private void setKillNum(byte index) {
		// Only campaign task levels count kills, and the task type decides which enemy type
		// counts.
		if (chooseMode != 1 && this.levelTime[lvlnum] >= 10000) {
			switch (this.levelTime[lvlnum] / 10000) {
			case 1:// 统计0号敌人
				if (index == Enemy.ENEMY_GRAY) {
					levelkillenemynum++;
				}
				break;
			case 2:// 统计6号敌人
				if (index == Enemy.ENEMY_BLACK) {
					levelkillenemynum++;
				}
				break;
			case 3:// 统计1号敌人
				if (index == Enemy.ENEMY_GREEN) {
					levelkillenemynum++;
				}
				break;
			case 4:// 统计所有敌人
				levelkillenemynum++;
				break;
			case 5:// 统计4号敌人
				if (index == Enemy.ENEMY_BLUE) {
					levelkillenemynum++;
				}
				break;
			}
		}
	}

	public void enemyRun() {
		Enemy tempEnemy;
		int tmpSize = enemyVer.size();
		for (int i = tmpSize - 1; i >= 0; i--) {
			tempEnemy = enemyVer.elementAt(i);
			// Enemies that report isDisa are removed before they would move.
			if (tempEnemy.isDisa()) {
				enemyVer.removeElementAt(i);
			} else {
				tempEnemy.enemyRun(hero.heroXY, this);
				// Straight-line movers are removed once their target point (enemyMoveXY) lies
				// inside their own rectangle, which means they have crossed the screen.
				if (Enemy.SPEEDDIR[tempEnemy.enemyIndex] == Enemy.SPEED_LINE) {
					// The 6-argument isHit tests a point against a rectangle.
					if (isHit(tempEnemy.enemyMoveXY.x, tempEnemy.enemyMoveXY.y, tempEnemy.enemyXY.x - Enemy.enemyWH[tempEnemy.enemyIndex][0] / 2, tempEnemy.enemyXY.y
							- Enemy.enemyWH[tempEnemy.enemyIndex][1] / 2, Enemy.enemyWH[tempEnemy.enemyIndex][0], Enemy.enemyWH[tempEnemy.enemyIndex][1])) {
						enemyVer.removeElementAt(i);
					} else {
						enemyVer.setElementAt(tempEnemy, i);
					}
				} else {
					enemyVer.setElementAt(tempEnemy, i);
				}
			}
		}
	}

	private void setHeroDir(int angle, int len) {
		hero.setDirAngle(angle, len);
	}

	private void hitRange(int x, int y, int range, int power) {
		int size = enemyVer.size();
		for (int i = size - 1; i >= 0; i--) {
			Enemy tempEnemy = enemyVer.elementAt(i);
			// The damage area is a square of side range centred on (x, y). Example: 250 reaches
			// 125 px in each direction.
			if (tempEnemy.hastohit()
					&& isHit(x - range / 2, y - range / 2, range, range, tempEnemy.enemyXY.x - Enemy.enemyWH[tempEnemy.enemyIndex][0] / 2, tempEnemy.enemyXY.y
							- Enemy.enemyWH[tempEnemy.enemyIndex][1] / 2, Enemy.enemyWH[tempEnemy.enemyIndex][0], Enemy.enemyWH[tempEnemy.enemyIndex][1])) {
				// Kills follow the same rules as direct hits in bulletRun: task count, drop or
				// coin, then score.
				if (tempEnemy.setLife(power)) {
					this.setKillNum(tempEnemy.enemyIndex);
					tempEnemy.setState(Enemy.STATE_DIED);
					// 生成物品道具
					if (!addTool(tempEnemy.enemyXY.x, tempEnemy.enemyXY.y, playtime, this.chooseMode == 1 ? 20 : this.lvlnum)) {
						if (GameInfo.getRandom(0, 99) < Enemy.enemyFundRate[tempEnemy.enemyIndex]) {
							addFund(tempEnemy.enemyXY);
						}
					}
					score += Enemy.enemyScore[tempEnemy.enemyIndex];
					sound.startSoundPool(Sound.SE_DEAD);
				} else {
					enemyVer.setElementAt(tempEnemy, i);
				}
			}
		}
	}

	private void setRankNum() {
		// Inserts the score into the descending top five. The test is strictly greater, so a tie
		// goes below the old entry. Example: [1000, 900, 800, 700, 600] with 850 becomes [1000,
		// 900, 850, 800, 700].
		int temp = -1;
		for (int i = 0; i < 5; i++) {
			if (rankNum[i] < score) {
				temp = i;
				break;
			}
		}
		// Shifts the lower entries down one place, and the old fifth score drops off.
		if (temp != -1) {
			int temprank = rankNum[temp];
			rankNum[temp] = score;
			for (int i = temp + 1; i < rankNum.length; i++) {
				int temprank2 = rankNum[i];
				rankNum[i] = temprank;
				temprank = temprank2;
			}
		}
		// In endless mode SEC_WIN leads to the new-record overlay after 40 ticks (see onTimer).
		this.secindex = 0;
		this.tempgamesecstate = Common.SEC_WIN;
		this.saveRMS();
		sound.startSoundPool(Sound.SE_NEW_RANK);
	}

	public static void saveRMS() {
		FileOutputStream fos = null;
		try {
			// If the open fails, fos stays null and the first write throws into the catch below,
			// so nothing is saved.
			fos = act.openFileOutput(Common.saveStr, Context.MODE_PRIVATE);
		} catch (Exception e) {
			System.out.println("FileOutputStream 出错");
		}
		// File layout: byte levelsavenum, five int ranks, the item counts as ints, long gold, byte
		// heroLife, boolean isAct. loadRMS must read in the same order.
		DataOutputStream dos = new DataOutputStream(fos);
		try {
			// 存档顺序：关卡数、排名、道具数量、金币、生命、激活状态
			dos.writeByte(levelsavenum);

			byte i;

			for (i = 0; i < rankNum.length; i++) {
				dos.writeInt(rankNum[i]);
			}

			// loadRMS reads four counts back, so the file stays readable only while the hero holds
			// four entries here.
			int[] specialItemQuantity = hero.getSpecialItemQuantity();
			for (i = 0; i < specialItemQuantity.length; i++) {
				dos.writeInt(specialItemQuantity[i]);
			}

			// Gold is stored as a long to match the field type.
			dos.writeLong(gold);

			dos.writeByte(heroLife);

			dos.writeBoolean(isAct);

			dos.close();
			fos.close();

		} catch (Exception e) {
			System.out.println("writeInt 出错");
		}
	}

	private void loadRMS() {
		FileInputStream fis = null;
		try {
			// No save file: defaults are written and used.
			fis = act.openFileInput(Common.saveStr);
		} catch (Exception e) {
			System.out.println("读取存档失败。");
			this.initSaveData();
			return;
		}
		DataInputStream dis = new DataInputStream(fis);
		try {
			// Fields are read in the exact order saveRMS wrote them.
			levelsavenum = dis.readByte();

			byte i;

			for (i = 0; i < rankNum.length; i++) {
				rankNum[i] = dis.readInt();
			}

			// Four item counts, matching the four written by saveRMS.
			int[] specialItemQuantity = new int[4];
			for (i = 0; i < specialItemQuantity.length; i++) {
				specialItemQuantity[i] = dis.readInt();
			}
			hero.setSpecialItemQuantity(specialItemQuantity);

			gold = dis.readLong();

			heroLife = dis.readByte();

			isAct = dis.readBoolean();

			dis.close();
			fis.close();

		} catch (Exception e) {
			System.out.println("readInt 出错");
			// A short or damaged file resets every saved field to defaults, including any values
			// read before the failure.
			try {
				dis.close();
			} catch (Exception e1) {
			}
			this.initSaveData();
		}
	}

	private void initSaveData() {
		System.out.println("初始化存档。。。");

		levelsavenum = 0;// 关卡数
		for (int i = 0; i < rankNum.length; i++) {// 排名
			// Default ranking is 1000, 900, 800, 700, 600.
			rankNum[i] = (5 - i) * 100 + 500;
		}
		// The demo build starts with 20 of each item and 100000 gold; a normal save starts with 2
		// of each and no gold.
		if (isdemo) {
			hero.setSpecialItemQuantity(new int[] { 20, 20, 20, 20 });
			gold = 100000;
		} else {
			hero.setSpecialItemQuantity(new int[] { 2, 2, 2, 2 });
			gold = 0;
		}
		heroLife = 2;
		isAct = false;
		this.saveRMS();
		System.out.println("初始化存档成功。");
	}

	private int getAction(int action) {
		// The low byte holds the action; % 5 folds POINTER_DOWN (5) to DOWN (0) and POINTER_UP (6)
		// to UP (1), so a second finger uses the same cases. Example: 0x0106 & 255 = 6, and 6 % 5
		// = 1.
		return (action & 255) % 5;
	}

	private void playTouch(MotionEvent ev) {
		int action = ev.getAction();
		// While the task card is up, any press only dismisses it.
		if (isDrawSup != -1) {
			if (getAction(action) == MotionEvent.ACTION_DOWN) {
				tempIsDrawSup = true;
			}
		} else {
			// 判断触屏点个数
			int tmpcount = ev.getPointerCount();
			// The last finger lifting arrives with one pointer and resets both sticks in
			// playTouchCount1; a finger lifting while another stays arrives with two.
			if (tmpcount == 1) {
				playTouchCount1(ev);
			} else {
				playTouchCount2(ev);
			}
		}
	}

	private void playTouchCount1(MotionEvent ev) {
		int action = ev.getAction();

		int x, y;
		// Converts to 854x480 space with float maths before testing the layout.
		x = (int) (ev.getX() * 854F / GameActivity.actWidth);
		y = (int) (ev.getY() * 480F / GameActivity.actHeight);
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			createImage(233);
			// Areas are tested in order: left stick, right stick, pause corner, stick images, four
			// item buttons, and anything else places a fort there.
			if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy, KEY1ROUND)) {
				key0point.x = x;
				key0point.y = y;
				int angle = getAngle(x - key0imgx, y - key0imgy);
				int herolen = getXYlength(x, y, key0imgx, key0imgy);
				keyleft[0] = angle;
				keyleft[1] = herolen;
				pointID[0] = (byte) ev.getPointerId(0);
			} else if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy, KEY1ROUND)) {
				key1point.x = x;
				key1point.y = y;
				int angle = getAngle(x - key1imgx, y - key1imgy);
				hero.setHeroAngle(angle);
				pointID[1] = (byte) ev.getPointerId(0);
			} else if (isHit(x, y, 0, 0, 152, 100)) {
				// The 152x100 top-left corner pauses the game.
				this.tempgamesecstate = Common.SEC_STOP;
			} else if (isHit(x, y, 0, 480 - bitmap[233].getHeight() * beiLv, bitmap[233].getWidth() * beiLv, bitmap[233].getHeight() * beiLv)
					|| isHit(x, y, 854 - bitmap[233].getWidth() * beiLv, 480 - bitmap[233].getHeight() * beiLv, bitmap[233].getWidth() * beiLv,
							bitmap[233].getHeight() * beiLv)) {

			} else if (isHit(x, y, itemPoint[0] + 0 * 54, itemPoint[1], 66, 64)) {
				// 使用护盾
				isField = true;
			} else if (isHit(x, y, itemPoint[0] + 1 * 54, itemPoint[1], 66, 64)) {
				// 使用炮塔
				isFort = 0;
			} else if (isHit(x, y, itemPoint[0] + 2 * 54, itemPoint[1], 66, 64)) {
				// 使用天空支援
				isAirSupport = true;
			} else if (isHit(x, y, itemPoint[0] + 3 * 54, itemPoint[1], 66, 64)) {
				// 使用地雷
				isLandmine = true;
			} else {
				// 在点击处放置炮塔
				isFort = 1;
				// Saved for ontimerPlay, which places the fort on the game thread.
				tempTouchX = x;
				tempTouchY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The left stick takes precedence when both are marked held.
			if (pointID[0] != -1) {
				if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy, KEY1ROUND)) {
					key0point.x = x;
					key0point.y = y;
				} else {
					// A finger outside the circle puts the knob on the circle's edge toward the
					// finger, so the angle still follows while the distance is capped.
					Point xy = getRoundXY(key0imgx, key0imgy, KEY0ROUND, x, y, KEY1ROUND);
					key0point.x = xy.x;
					key0point.y = xy.y;
				}
				keyleft[0] = getAngle(key0point.x - key0imgx, key0point.y - key0imgy);
				keyleft[1] = getXYlength(key0point.x, key0point.y, key0imgx, key0imgy);
			} else if (pointID[1] != -1) {
				if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy, KEY1ROUND)) {
					key1point.x = x;
					key1point.y = y;
				} else {
					Point xy = getRoundXY(key1imgx, key1imgy, KEY1ROUND, x, y, KEY1ROUND);
					key1point.x = xy.x;
					key1point.y = xy.y;
				}
				int angle = getAngle(key1point.x - key1imgx, key1point.y - key1imgy);
				hero.setHeroAngle(angle);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The last finger lifting releases both sticks and stops the hero.
			resetKey0Point();
			resetKey1Point();
			hero.setHeroDir(MyHero.DIR_NONE, 0);
			break;
		}
	}

	private void playTouchCount2(MotionEvent ev) {
		int action = ev.getAction();
		// Handles every finger in the event and matches moves to sticks by pointer ID, so each
		// stick follows its own finger.
		for (int i = 0; i < ev.getPointerCount(); i++) {
			int x = (int) (854 * ev.getX(i) / GameActivity.actWidth);
			int y = (int) (480 * ev.getY(i) / GameActivity.actHeight);
			switch (getAction(action)) {
			case MotionEvent.ACTION_DOWN:
				createImage(233);
				if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy, KEY1ROUND)) {
					// A stick that is already held keeps its finger, even when a new press lands
					// on it.
					if (pointID[0] == -1) {
						key0point.x = x;
						key0point.y = y;
						int angle = getAngle(x - key0imgx, y - key0imgy);
						int herolen = getXYlength(x, y, key0imgx, key0imgy);
						keyleft[0] = angle;
						keyleft[1] = herolen;
						pointID[0] = (byte) ev.getPointerId(i);
					}
				} else if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy, KEY1ROUND)) {
					if (pointID[1] == -1) {
						key1point.x = x;
						key1point.y = y;
						int angle = getAngle(x - key1imgx, y - key1imgy);
						hero.setHeroAngle(angle);
						pointID[1] = (byte) ev.getPointerId(i);
					}
				} else if (isHit(x, y, 0, 0, 152, 100)) {
					this.tempgamesecstate = Common.SEC_STOP;
				} else if (isHit(x, y, 0, 480 - bitmap[233].getHeight() * beiLv, bitmap[233].getWidth() * beiLv, bitmap[233].getHeight() * beiLv)
						|| isHit(x, y, 854 - bitmap[233].getWidth() * beiLv, 480 - bitmap[233].getHeight() * beiLv, bitmap[233].getWidth() * beiLv,
								bitmap[233].getHeight() * beiLv)) {
				} else if (isHit(x, y, itemPoint[0] + 0 * 54, itemPoint[1], 66, 64)) {
					// 使用护盾
					isField = true;
				} else if (isHit(x, y, itemPoint[0] + 1 * 54, itemPoint[1], 66, 64)) {
					// 使用炮塔
					isFort = 0;
				} else if (isHit(x, y, itemPoint[0] + 2 * 54, itemPoint[1], 66, 64)) {
					// 使用天空支援
					isAirSupport = true;
				} else if (isHit(x, y, itemPoint[0] + 3 * 54, itemPoint[1], 66, 64)) {
					// 使用地雷
					isLandmine = true;
				} else {
					// 在点击处放置炮塔
					isFort = 1;
					tempTouchX = x;
					tempTouchY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointID[0] != -1 && pointID[0] == ev.getPointerId(i)) {
					if (isHitRound(x, y, KEY0ROUND, key0imgx, key0imgy, KEY1ROUND)) {
						key0point.x = x;
						key0point.y = y;
					} else {
						Point xy = getRoundXY(key0imgx, key0imgy, KEY0ROUND, x, y, KEY1ROUND);
						key0point.x = xy.x;
						key0point.y = xy.y;
					}
					keyleft[0] = getAngle(key0point.x - key0imgx, key0point.y - key0imgy);
					keyleft[1] = getXYlength(key0point.x, key0point.y, key0imgx, key0imgy);
				} else if (pointID[1] != -1 && pointID[1] == ev.getPointerId(i)) {
					if (isHitRound(x, y, KEY1ROUND, key1imgx, key1imgy, KEY1ROUND)) {
						key1point.x = x;
						key1point.y = y;
					} else {
						Point xy = getRoundXY(key1imgx, key1imgy, KEY1ROUND, x, y, KEY1ROUND);
						key1point.x = xy.x;
						key1point.y = xy.y;
					}
					int angle = getAngle(key1point.x - key1imgx, key1point.y - key1imgy);
					hero.setHeroAngle(angle);
				}
				break;
			}
		}

		// ACTION_POINTER_UP alone means pointer index 0 lifted and 0x0106 means index 1; the held
		// stick whose stored ID is 0 or 1 is released.
		if (action == MotionEvent.ACTION_POINTER_UP) {
			// 第一个触点抬起
			if (pointID[0] != -1 && pointID[0] == 0) {
				resetKey0Point();
				hero.setHeroDir(MyHero.DIR_NONE, 0);
				pointID[0] = -1;
			} else if (pointID[1] != -1 && pointID[1] == 0) {
				resetKey1Point();
				pointID[1] = -1;
			}
		} else if (action == 0x0106) {
			// 第二个触点抬起
			if (pointID[0] != -1 && pointID[0] == 1) {
				resetKey0Point();
				hero.setHeroDir(MyHero.DIR_NONE, 0);
			} else if (pointID[1] != -1 && pointID[1] == 1) {
				resetKey1Point();
			}
		}
	}

	private void openTouch(MotionEvent ev) {
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			// Any press on the open screen goes to the menu and frees the open-screen and loading
			// images.
			this.tempgamestate = Common.GAMEMENU;
			this.keyDownIndex = -1;
			sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
			// Frees images used only by the open and loading screens.
			removeBitmap(279);
			for (byte i = 0; i < 10; i++) {
				removeBitmap(i + 236);
			}
			break;
		default:
			this.keyDownIndex = -1;
			break;
		}
	}

	private void menuTouch(MotionEvent ev) {
		// Raw screen coordinates; the hit boxes below are scaled to screen pixels instead.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();
		// demo演示状态下的点击判断
		if (isdemo && demoIndex > 0) {

		} else {
			switch (getAction(action)) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < MENUCOUNT; i++) {
					// A press only marks a button; the release commits it, so ontimerMenu sees one
					// -2 per press.
					if (isHit(x, y, menuTouchX[i], menuTouchY[i], menuTouchRectW, menuTouchRectH)) {
						this.keyDownIndex = (byte) i;
						return;
					}
				}
				// Exit area: bottom-right, the width of image 164 and 100 units tall, scaled to
				// the screen.
				createImage(164);
				int w = bitmap[164].getWidth() * beiLv * GameActivity.actWidth / 854;
				int h = 100 * GameActivity.actHeight / 480;
				if (isHit(x, y, GameActivity.actWidth - w, GameActivity.actHeight - h, w, h)) {
					keyDownIndex = 6;
				}

				// Shop area: bottom-left, image 9's size scaled by the width ratio in both
				// directions.
				createImage(9);
				if (isHit(x, y, 0, GameActivity.actHeight - bitmap[9].getHeight() * beiLv * GameActivity.actWidth / 854, bitmap[9].getWidth() * beiLv
						* GameActivity.actWidth / 854, bitmap[9].getHeight() * beiLv * GameActivity.actWidth / 854)) {
					keyDownIndex = 7;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release commits whatever the press marked; with no mark (-1) nothing happens.
				if (keyDownIndex != -1) {
					menuSelectIndex = this.keyDownIndex;
					this.keyDownIndex = -2;
				}
				w = GameActivity.actWidth * 68 / 854;
				h = GameActivity.actHeight * 68 / 480;
				if (isHit(x, y, 0, GameActivity.actHeight - h, w, h)) {
				} else if (isHit(x, y, 75, GameActivity.actHeight - h, w, h)) {
				}

				break;
			}
			// Any menu touch hides the level-up banner.
			lvlupY = -1;
		}
	}

	private void mapTouch(MotionEvent ev) {
		// Raw coordinates, with the tile rectangles scaled to the screen to match drawMap's grid.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			// Tiles are 123x79 at 145 px horizontal and 70 px vertical spacing from (75, 100),
			// indexed i * 5 + j as in drawMap.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 5; j++) {
					int tmpx = (j * 145 + 75) * GameActivity.actWidth / 854;
					int tmpy = (i * 70 + 100) * GameActivity.actHeight / 480;
					int w = GameActivity.actWidth * 123 / 854;
					int h = GameActivity.actHeight * 79 / 480;
					if (isHit(x, y, tmpx, tmpy, w, h)) {
						this.keyDownIndex = (byte) (i * 5 + j);
						mapselectIndex = false;
						sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
						return;
					}
				}
			}
			createImage(2);
			createImage(164);
			int w = bitmap[164].getWidth() * beiLv * GameActivity.actWidth / 854;
			int h = bitmap[164].getHeight() * beiLv * GameActivity.actHeight / 480;
			// Pressing back sets 21 and the held flag; ontimerChooseMap ignores 21 until the
			// release turns it into -2.
			if (isHit(x, y, GameActivity.actWidth - w, GameActivity.actHeight - h, w, h)) {
				keyDownIndex = 21;
				mapselectIndex = true;
				sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release converts the held back button into -2 with the flag cleared, which
			// ontimerChooseMap reads as "return to menu".
			if (keyDownIndex == 21 && mapselectIndex) {
				keyDownIndex = -2;
				mapselectIndex = false;
			}
			break;
		}
	}

	private void aboutTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			createImage(2);
			createImage(164);
			// Close button area in the bottom-right corner, image 164's size scaled to the screen.
			int w = bitmap[164].getWidth() * beiLv * GameActivity.actWidth / 854;
			int h = bitmap[164].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w, GameActivity.actHeight - h, w, h)) {
				this.tempgamesecstate = Common.SEC_NULL;
				sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
			}
			break;
		}
	}

	private void continueTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			// Retry restarts the level and quit goes to the menu; the rows match drawContinue at
			// contY and contY + 100.
			for (int i = 0; i < 2; i++) {
				int tmpx = this.contX * GameActivity.actWidth / 854;
				int tmpy = (this.contY + i * 100) * GameActivity.actHeight / 480;
				int w = GameActivity.actWidth * 171 / 854;
				int h = GameActivity.actHeight * 77 / 480;
				if (isHit(x, y, tmpx, tmpy, w, h)) {
					switch (i) {
					case 0:
						this.tempgamesecstate = Common.SEC_NULL;
						this.initPlayData();
						break;
					case 1:
						this.tempgamesecstate = Common.SEC_NULL;
						this.tempgamestate = Common.GAMEMENU;
						this.keyDownIndex = -1;
						break;
					}
					sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					return;
				}
			}
			break;
		}
	}

	private void helpTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			createImage(2);
			createImage(164);
			int w = bitmap[164].getWidth() * beiLv * GameActivity.actWidth / 854;
			int h = bitmap[164].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w, GameActivity.actHeight - h, w, h)) {
				this.tempgamesecstate = Common.SEC_NULL;
				sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
				return;
			}
			// Any press outside the close button turns the page, wrapping after page 2.
			helpIndex++;
			if (helpIndex > 2) {
				helpIndex = 0;
			}
			break;
		}
	}

	private void optionTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			// Option boxes are kept in 854x480 space and scaled here to screen pixels.
			int tmpx = optionTouXYWH[0] * GameActivity.actWidth / 854;
			int tmpy = optionTouXYWH[1] * GameActivity.actHeight / 480;
			int w = optionTouXYWH[2] * GameActivity.actWidth / 854;
			int h = optionTouXYWH[3] * GameActivity.actHeight / 480;
			if (isHit(x, y, tmpx, tmpy, w, h)) {
				// Turning music on starts the track for the current state; turning it off pauses
				// both tracks.
				Sound.music = !Sound.music;
				if (Sound.music) {
					sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					if (GameCanvas.gamestate == Common.GAMEPLAY) {
						sound.startPlayer(Sound.BGM_PLAYING);
					} else {
						sound.startPlayer(Sound.BGM_MENU);
					}
				} else {
					sound.paused(Sound.BGM_PLAYING);
					sound.paused(Sound.BGM_MENU);
				}
				break;
			}
			tmpx = optionTouXYWH[4] * GameActivity.actWidth / 854;
			tmpy = optionTouXYWH[5] * GameActivity.actHeight / 480;
			w = optionTouXYWH[6] * GameActivity.actWidth / 854;
			h = optionTouXYWH[7] * GameActivity.actHeight / 480;
			if (isHit(x, y, tmpx, tmpy, w, h)) {
				// The click plays after the toggle.
				Sound.effects = !Sound.effects;

				sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
				break;
			}
			createImage(2);
			createImage(164);
			w = bitmap[164].getWidth() * beiLv * GameActivity.actWidth / 854;
			h = bitmap[164].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w, GameActivity.actHeight - h, w, h)) {
				this.tempgamesecstate = Common.SEC_NULL;
				sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
				return;
			}
			break;
		}
	}

	private void rankTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			createImage(2);
			createImage(164);
			int w = bitmap[164].getWidth() * beiLv * GameActivity.actWidth / 854;
			int h = bitmap[164].getHeight() * beiLv * GameActivity.actHeight / 480;
			if (isHit(x, y, GameActivity.actWidth - w, GameActivity.actHeight - h, w, h)) {
				this.tempgamesecstate = Common.SEC_NULL;
				sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
				return;
			}
			break;
		}
	}

	private void stopTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getAction();
		switch (getAction(action)) {
		case MotionEvent.ACTION_DOWN:
			// Buttons 0-3 are resume, options, help and quit to menu, at 70 px spacing from stopY,
			// as drawn by drawStop.
			for (int i = 0; i < 4; i++) {
				int tmpx = this.stopX * GameActivity.actWidth / 854;
				int tmpy = (this.stopY + i * 70) * GameActivity.actHeight / 480;
				int w = GameActivity.actWidth * 171 / 854;
				int h = GameActivity.actHeight * 77 / 480;
				if (isHit(x, y, tmpx, tmpy, w, h)) {
					switch (i) {
					case 0:
						this.tempgamesecstate = Common.SEC_NULL;
						break;
					case 1:
						this.tempgamesecstate = Common.SEC_OPTION;
						break;
					case 2:
						this.tempgamesecstate = Common.SEC_HELP;
						break;
					case 3:
						this.tempgamesecstate = Common.SEC_NULL;
						this.tempgamestate = Common.GAMEMENU;
						this.keyDownIndex = -1;
						break;
					}
					sound.startSoundPool(Sound.SE_PUSH_BUTTON_SUCCESS);
					return;
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While paused any key only unpauses and is consumed.
		if (isPause) {
			isPause = false;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isexit) {
				// 判断点了退出，再次点击返回键就取消退出
				isexit = false;
				isexitdown = false;
			} else {
				// During play, back opens the pause menu; with an overlay up it closes it, except
				// that the win overlay ignores back and the new-record overlay goes to the menu.
				if (gamestate == Common.GAMEPLAY) {
					if (gamesecstate == Common.SEC_NULL) {
						this.tempgamesecstate = Common.SEC_STOP;
					} else {
						// Back is swallowed during the win overlay so the next-level sequence is
						// not interrupted.
						if (gamesecstate != Common.SEC_WIN) {
							if (gamesecstate == Common.SEC_NEWRANK) {
								this.tempgamesecstate = Common.SEC_NULL;
								this.tempgamestate = Common.GAMEMENU;
								this.keyDownIndex = -1;
							} else {
								// 关闭副界面，回到游戏
								this.tempgamesecstate = Common.SEC_NULL;
								this.tempgamestate = Common.GAMEPLAY;
								this.keyDownIndex = -1;
							}
						}
					}
				} else if (gamesecstate != Common.SEC_NULL) {
					this.tempgamesecstate = Common.SEC_NULL;
				} else {
					switch (gamestate) {
					case Common.GAMEMENU:
						isexit = true;
						break;
					case Common.CHOOSEMAP:
						this.tempgamestate = Common.GAMEMENU;
						this.keyDownIndex = -1;
						break;
					case Common.GAMEOPEN:
						isexit = true;
						break;
					default:
						isexit = true;
					}
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
			// Home and menu keys pause a running level. They are passed on to the superclass,
			// while back is always consumed.
			if (event.getRepeatCount() == 0) {
				if (gamestate == Common.GAMEPLAY && gamesecstate == Common.SEC_NULL) {
					this.tempgamesecstate = Common.SEC_STOP;
				}
			}
		}
		// Keys not handled above go to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While paused, a press resumes the matching music and the game.
		if (isPause) {
			int action = ev.getAction();
			if (getAction(action) == MotionEvent.ACTION_DOWN) {
				if (gamestate == Common.GAMEPLAY) {
					sound.startPlayer(Sound.BGM_PLAYING);
				} else {
					sound.startPlayer(Sound.BGM_MENU);
				}
				isPause = false;
			}
		} else if (isexit) {
			if (gamestate != Common.GAMEOPEN && gamestate != Common.GAMELOADING) {
				int action = ev.getAction();
				int x, y;
				x = (int) (ev.getX() * 854F / GameActivity.actWidth);
				y = (int) (ev.getY() * 480F / GameActivity.actHeight);
				createImage(309);
				createImage(166);
				// Dialog geometry repeats drawExit's: confirm at the bottom-left and cancel at the
				// bottom-right, each tested as a 60x57 box.
				int x0 = (854 - bitmap[309].getWidth() * beiLv) >> 1;
				int y0 = (480 - bitmap[309].getHeight() * beiLv) >> 1;
				int x1 = x0 + 24;
				int x2 = bitmap[309].getWidth() * beiLv + x0 - 24 - bitmap[166].getWidth() * beiLv;
				int y1 = bitmap[309].getHeight() * beiLv + y0 - 4 - bitmap[166].getHeight() * beiLv;
				int y2 = y1;
				switch (getAction(action)) {
				case MotionEvent.ACTION_DOWN:
					// Confirm only sets isexitdown; run ends the process on its next pass.
					if (GameInfo.isHit(x, y, x1, y1, 60, 57)) {
						isexitdown = true;
					} else if (GameInfo.isHit(x, y, x2, y2, 60, 57)) {
						isexit = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
			}
		} else {
			// An open overlay receives all touches; the main screen gets them only when no overlay
			// is shown.
			if (gamesecstate != Common.SEC_NULL) {
				switch (gamesecstate) {
				case Common.SEC_STOP:
					stopTouch(ev);
					break;
				case Common.SEC_ABOUT:
					aboutTouch(ev);
					break;
				case Common.SEC_OPTION:
					optionTouch(ev);
					break;
				case Common.SEC_HELP:
					helpTouch(ev);
					break;
				case Common.SEC_CONTINUE:
					continueTouch(ev);
					break;
				case Common.SEC_RANK:
					rankTouch(ev);
					break;
				case Common.SEC_NEWRANK:
					// 游戏记录界面
					newRankTouch(ev);
					break;
				case Common.SEC_SHOP:
					// 游戏商城
					shopTouch(ev);
					break;
				}
			} else {
				switch (this.gamestate) {
				case Common.GAMEMENU:
					menuTouch(ev);
					break;
				case Common.GAMEPLAY:
					playTouch(ev);
					break;
				case Common.CHOOSEMAP:
					mapTouch(ev);
					break;
				case Common.GAMEOPEN:
					openTouch(ev);
					break;
				}
			}
		}
		return true;
	}

	public void drawExit() {

		createImage(309);
		createImage(166);
		// Any change to these positions must be copied into onTouchEvent's exit hit boxes.
		int x0 = (854 - bitmap[309].getWidth() * beiLv) >> 1;
		int y0 = (480 - bitmap[309].getHeight() * beiLv) >> 1;
		int x1 = x0 + 24;
		int x2 = bitmap[309].getWidth() * beiLv + x0 - 24 - bitmap[166].getWidth() * beiLv;
		int y1 = bitmap[309].getHeight() * beiLv + y0 - 4 - bitmap[166].getHeight() * beiLv;
		int y2 = y1;
		drawImage(buffercanvas, 309, x0, y0, gamepaint, 0);
		drawImage(buffercanvas, 165, 323, y0 + 150, gamepaint, 0);
		drawImage(buffercanvas, 166, x1, y1, gamepaint, 0);
		drawImage(buffercanvas, 167, x2, y2, gamepaint, 0);
	}

	public void saveActivity(Bundle outState) {
		// Stores the temp states, which match the committed ones after onTimer has run.
		outState.putByte("state", tempgamestate);
		outState.putByte("secstate", this.tempgamesecstate);
		outState.putInt("playtime", this.playtime);
		outState.putByte("lvlnum", this.lvlnum);
		outState.putByte("chooseMode", chooseMode);
		outState.putInt("score", score);

		// Each table cell gets its own key; "levelsData" set to -1 marks that no table was loaded.
		if (levelsData != null) {
			outState.putInt("levelsData", 0);
			for (int i = 0; i < levelsData.length; i++) {
				for (int j = 0; j < 4; j++) {
					outState.putShort("levelsData[" + i + "][" + j + "]", levelsData[i][j]);
				}
			}
		} else {
			outState.putInt("levelsData", -1);
		}
	}

	public void readActivity(Bundle savedInstanceState) {
		// Restores the saved game values into the static fields.
		tempgamestate = savedInstanceState.getByte("state");
		this.tempgamesecstate = savedInstanceState.getByte("secstate");
		this.playtime = savedInstanceState.getInt("playtime");
		this.lvlnum = savedInstanceState.getByte("lvlnum");
		chooseMode = savedInstanceState.getByte("chooseMode");
		score = savedInstanceState.getInt("score");

		if (savedInstanceState.getInt("levelsData") == -1) {
			levelsData = null;
		} else {
			// Writes into the existing levelsData array, so it must already hold as many rows as
			// were saved.
			for (int i = 0; i < levelsData.length; i++) {
				for (int j = 0; j < 4; j++) {
					levelsData[i][j] = savedInstanceState.getShort("levelsData[" + i + "][" + j + "]");
				}
			}
		}
	}

	private void readLevelFile(Context act, int id) {
		// Cleared first, so a file that cannot be read at all leaves no table from the previous
		// level.
		levelsData = null;
		DataInputStream in = new DataInputStream(act.getResources().openRawResource(id));
		try {
			// File format: one short row count, then that many rows of four shorts.
			short len = in.readShort();
			levelsData = new short[len][4];
			for (int i = 0; i < len; i++) {
				for (int j = 0; j < 4; j++) {
					levelsData[i][j] = in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void run() {
		// Each pass runs one logic tick unless the exit dialog is up, then draws one frame.
		while (threadrun) {
			Canvas c = null;
			long starttime = System.currentTimeMillis();
			try {
				// On the open and loading screens back exits at once; elsewhere the dialog's
				// confirm button must be pressed first.
				if (isexit) {
					if (gamestate == Common.GAMEOPEN || gamestate == Common.GAMELOADING) {
						System.exit(0);
						break;
					}
					if (isexitdown) {
						System.exit(0);
						break;
					}
				} else {
					onTimer();
				}
			} catch (Exception e) {
				System.err.println(e.toString());
			}
			// lockCanvas can return null or throw while the surface is going away; that frame is
			// then skipped.
			try {
				c = sfh.lockCanvas(null);
			} catch (Exception e) {
			}
			if (c != null) {
				draw(c);
				sfh.unlockCanvasAndPost(c);
			}
			// Frames are paced to 50 ms; a frame over budget still sleeps 1 ms before the next
			// pass.
			int time = (int) (System.currentTimeMillis() - starttime);
			// 每帧固定为50毫秒
			if (time < 50) {
				try {
					Thread.sleep(50 - time);
				} catch (Exception e) {
				}
			} else {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
		// After a surface is recreated the thread starts only when the activity is not paused.
		if (!GameActivity.isPause) {
			startGameThread();
		}
	}

	public void startGameThread() {
		// Sets threadrun before starting, so a loop stopped by hideNotify can run again.
		threadrun = true;
		gamethread = new Thread(this, "himi_Thread_one");
		gamethread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		// Marks the game paused: draw shows the pause screen and onTimer pauses the music until a
		// touch or key resumes.
		GameCanvas.isPause = true;
	}

	public static void setInfo(String[] str, int y) {
		// Restarts the 20-frame display time for each new message.
		infoTime = 0;
		strInfo = str;
		isInfo = true;
		infoY = y;
	}

	public void drawInfo(float x, float y) {
		if (strInfo == null)
			return;
		int len = strInfo.length;
		// Lines are spaced FONT_HEIGHT + 4 apart, and the bar is centred on infoY.
		int h = (FONT_HEIGHT + 4) * len;
		drawBar(x, infoY + y - (h >> 1) - 5, 854, h + 5);
		for (int i = 0; i < len; i++) {
			drawString(buffercanvas, gamepaint, strInfo[i], 16777215, 427 + x, FONT_HEIGHT + y + infoY - (h >> 1) + (FONT_HEIGHT + 4) * i + 1, 17);
		}
		// Counted per drawn frame, so the message shows for 20 frames, about 1 s.
		infoTime++;
		if (infoTime >= 20) {
			isInfo = false;
		}
	}

	public void drawBar(float x, float y, int w, int h) {
		// Filled bar with an outline, shifted 3 px down.
		qy_fillRect(buffercanvas, gamepaint, 0x585858, (int) x, (int) y + 3, w, h);
		qy_drawRect(buffercanvas, gamepaint, 0x00ffffff, (int) x, (int) y + 3, w, h);
	}

	/**
	 * A dropped coin with two phases: waiting to be collected (flag_run counts up to 100) and a
	 * "+10" animation after collection (flag_destroy 0 to 6).
	 */
	static class Fund {
		private Point fundPoint = new Point();
		/**
		 * Age while uncollected; also picks the spin frame and starts the blink at 80.
		 */
		private byte flag_run = 0;
		/**
		 * -1 until collected, then counts the frames of the "+10" animation.
		 */
		private byte flag_destroy = -1;

		public Fund(Point point) {
			fundPoint = point;
		}

		public Point getPoint() {
			return fundPoint;
		}

		public boolean isHit() {
			return flag_destroy >= 0;
		}

		public void setFundHit() {
			flag_destroy = 0;
		}

		/**
		 * Advances whichever timer is running and reports true when the coin has timed out or
		 * finished its animation; call it once per tick.
		 */
		public boolean isFundDestroy() {
			if (flag_destroy <= -1) {
				flag_run++;
				if (flag_run >= 100) {
					return true;
				}
			} else {
				flag_destroy++;
				if (flag_destroy >= 6) {
					return true;
				}
			}
			return false;
		}

		public void drawFund(Canvas canvas, Paint paint) {
			if (!isHit()) {
				// Blinks after 80 ticks, using the same warning as tool drops; the spin frame is
				// flag_run % 7.
				if (flag_run < 80 || flag_run % 2 == 0) {
					createImage(flag_run % 7 + 256);
					drawImage(canvas, flag_run % 7 + 256, fundPoint.x, fundPoint.y, paint, 1);
				}
			}
		}

		public void drawHasFund(Canvas canvas, Paint paint) {
			if (isHit()) {
				// The "+10" text rises 10 px per tick from the coin's point.
				drawString("+10", canvas, 0xffdb00, fundPoint.x - GameCanvas.FONT_WIDTH * 2, fundPoint.y - flag_destroy * 10, paint);
			}
		}
	}

}
