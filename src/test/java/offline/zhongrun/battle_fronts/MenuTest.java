/*
 * Drives the menus by tapping where the draw code places buttons. It then checks GameCanvas's
 * state fields, its MediaPlayers and SoundPool, the save file and pixels of the drawn frame. Menu
 * tiles form a grid three wide, 200 apart across and 125 down from (131, 163). Each test starts
 * from GameHost.toMenu or from a launch with a written save, so the static state is reset between
 * tests.
 */
package offline.zhongrun.battle_fronts;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;


import dx.battlefronts.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu, level select, pause menu, ranking, options, help,
 * about, shop, exit and sound, with taps where the draw methods put things. The back button of the
 * overlays stands in the bottom-right corner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private static final int BACK_X = 800, BACK_Y = 440;

	private static int clicks() {
		// Button clicks played so far; tests compare before and after, since reaching the menu may
		// already have played some.
		return shadowOf(GameCanvas.sound.sp).getResourcePlaybacks(R.raw.push_button_success).size();
	}

	/** Taps menu item i and runs its 10-tick selection animation and the tick that opens it. */
	private static void choose(GameHost h, int i) {
		// Tile i is at column i % 3 and row i / 3, tapped 96 right and 30 down from its corner: i
		// = 4 gives (427, 318).
		h.tap(131 + 200 * (i % 3) + 96, 163 + 125 * (i / 3) + 30);
		h.tick(11);
	}

	/** The overlay's back button closes it. */
	private static void closeWithBack(GameHost h) {
		h.tap(BACK_X, BACK_Y);
		h.tick(1);
		assertEquals(0, GameCanvas.gamesecstate);
	}

	private static boolean playing(int i) {
		return GameCanvas.sound.player[i].isPlaying();
	}

	@Test
	public void pressAndReleaseAnimatesWithClickThenOpensItsScreen() throws Exception {
		GameHost h = GameHost.toMenu();
		int clicks = clicks();
		// (627, 193) is tile 2, the ranking.
		h.tap(627, 193);
		h.tick(1);
		// Read on the first tick of the press animation and compared on the second, so the tile
		// must be drawn differently while it animates.
		int pressed = h.pixel(545, 175);
		h.tick(1);
		assertNotEquals(pressed, h.pixel(545, 175));
		// Ticks 3 to 10 stay on the menu and the 11th opens the ranking, the count choose relies
		// on.
		h.tick(8);
		assertEquals(0, GameCanvas.gamesecstate);
		h.tick(1);
		assertEquals(Common.SEC_RANK, GameCanvas.gamesecstate);
		assertEquals(clicks + 1, clicks());
		closeWithBack(h);

		// (60, 446) is the shop button; the shop's own back button is at (790, 440).
		h.tap(60, 446);
		h.tick(11);
		assertEquals(Common.SEC_SHOP, GameCanvas.gamesecstate);
		h.tap(790, 440);
		h.tick(1);
		assertEquals(0, GameCanvas.gamesecstate);

		// On the menu with no overlay open, (800, 430) brings up the exit dialog.
		h.tap(800, 430);
		h.tick(1);
		assertTrue((Boolean) GameHost.get(GameCanvas.class, "isexit"));
	}

	@Test
	public void levelSelectIgnoresLockedTilesStartsOpenOnesAndGoesBack() throws Exception {
		// Progress 1 unlocks levels 0 and 1, so the tap on level 2 must leave the level select as
		// it was.
		GameHost h = GameHost.launch().writeSave(1, 2).open();
		choose(h, 0);
		assertEquals(Common.CHOOSEMAP, GameCanvas.gamestate);
		h.frame("levels");
		h.tap(2 * 145 + 75 + 60, 140);
		h.tick(2);
		assertEquals(Common.CHOOSEMAP, GameCanvas.gamestate);
		h.tap(BACK_X, BACK_Y);
		h.tick(2);
		assertEquals(Common.GAMEMENU, GameCanvas.gamestate);
		h.startLevel(1);
		assertEquals(Common.GAMEPLAY, GameCanvas.gamestate);
		assertEquals(1, GameCanvas.lvlnum);
	}

	@Test
	public void pauseMenuOpensFromCornerBackAndMenuKeysAndEachRowWorks() throws Exception {
		GameHost h = GameHost.toMenu();
		h.startLevel(0);
		h.tap(70, 50);
		h.tick(1);
		assertEquals(Common.SEC_STOP, GameCanvas.gamesecstate);
		int playtime = (Integer) GameHost.get(GameCanvas.class, "playtime");
		// playtime does not move under the pause menu; the first row resumes, and the next tick
		// adds exactly one.
		h.tick(20);
		assertEquals(playtime, GameHost.get(GameCanvas.class, "playtime"));
		h.frame("pausemenu");
		int[] rows = { 107 + 38, 177 + 38, 247 + 38 };
		h.tap(383, rows[0]);
		h.tick(1);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals(playtime + 1, GameHost.get(GameCanvas.class, "playtime"));

		// Back and Menu both open the pause menu in play; row two opens the options and row three
		// the help.
		h.key(KeyEvent.KEYCODE_BACK);
		h.tick(1);
		h.tap(383, rows[1]);
		h.tick(1);
		assertEquals(Common.SEC_OPTION, GameCanvas.gamesecstate);
		h.tap(BACK_X, BACK_Y);
		h.tick(1);
		h.key(KeyEvent.KEYCODE_MENU);
		h.tick(1);
		h.tap(383, rows[2]);
		h.tick(1);
		assertEquals(Common.SEC_HELP, GameCanvas.gamesecstate);
		h.key(KeyEvent.KEYCODE_BACK);
		h.tick(1);
		assertEquals(0, GameCanvas.gamesecstate);
		h.quitToMenu();
		assertEquals(Common.GAMEMENU, GameCanvas.gamestate);
		assertEquals(0, GameCanvas.gamesecstate);
	}

	/** True when number n stands drawn right to left from x in the ranking digits (289 + d). */
	private static boolean shows(GameHost h, int n, int x, int y) {
		// Every third pixel of an 18x22 area is compared with the digit bitmap itself, with one
		// digit every 26 px. Example: 87 checks 7 at x and 8 at x - 26.
		do {
			Bitmap digit = GameInfo.bitmap[289 + n % 10];
			for (int dy = 4; dy < 26; dy += 3) {
				for (int dx = 3; dx < 21; dx += 3) {
					if (h.pixel(x + dx, y + dy) != (digit.getPixel(dx, dy) & 0xffffff)) {
						return false;
					}
				}
			}
			x -= 26;
			n /= 10;
		} while (n > 0);
		return true;
	}

	@Test
	public void rankingDrawsTheSavedTopFive() throws Exception {
		int[] ranks = { 5200, 4310, 3000, 1999, 87 };
		GameHost h = GameHost.launch().writeSave(0, 2, 0, new int[] { 2, 2, 2, 2 }, ranks).open();
		choose(h, 2);
		h.frame("ranking");
		for (int i = 0; i < 5; i++) {
			assertTrue(shows(h, i + 1, 210, 220 + 35 * i));
			assertTrue(shows(h, ranks[i], 670, 220 + 35 * i));
		}
		// 5201 differs from 5200 only in its last digit, so this shows that shows can fail.
		assertFalse(shows(h, 5201, 670, 220));
		closeWithBack(h);
	}

	@Test
	public void optionsSwitchMusicAndEffectsFromMenuAndPauseMenu() throws Exception {
		GameHost h = GameHost.toMenu();
		choose(h, 3);
		assertEquals(Common.SEC_OPTION, GameCanvas.gamesecstate);
		assertTrue(playing(0));
		// (372, 225) switches the music and (482, 225) the effects.
		h.tap(372, 225);
		h.tick(3);
		h.frame("options");
		assertFalse(playing(0));
		h.tap(372, 225);
		assertTrue(playing(0));

		int clicks = clicks();
		// With effects off, neither this tap nor the back tap plays a click; after reopening, the
		// tap that turns effects back on plays one.
		h.tap(482, 225);
		h.tap(BACK_X, BACK_Y);
		assertEquals(clicks, clicks());
		h.tick(1);
		choose(h, 3);
		h.tap(482, 225);
		assertEquals(clicks + 1, clicks());
		closeWithBack(h);

		h.startLevel(0);
		// Player 1 is the battle music; switching it from the pause menu's options stops and
		// restarts it, and menu music 0 stays silent.
		assertTrue(playing(1));
		h.tap(70, 50);
		h.tick(1);
		h.tap(383, 177 + 38);
		h.tick(1);
		h.tap(372, 225);
		assertFalse(playing(1));
		h.tap(372, 225);
		assertTrue(playing(1));
		assertFalse(playing(0));
	}

	@Test
	public void helpTurnsThreePagesAboutShowsItsLinesBackCloses() throws Exception {
		GameHost h = GameHost.toMenu();
		choose(h, 4);
		assertEquals(Common.SEC_HELP, GameCanvas.gamesecstate);
		h.frame("help");
		// Three taps turn the help to pages 1 and 2, then back to 0.
		for (int page : new int[] { 1, 2, 0 }) {
			h.tap(427, 240);
			h.tick(1);
			assertEquals((byte) page, GameHost.get(GameCanvas.class, "helpIndex"));
		}
		closeWithBack(h);

		choose(h, 5);
		assertEquals(Common.SEC_ABOUT, GameCanvas.gamesecstate);
		h.frame("about");
		// Counts pixels on y = 190, from x 303 to 479, that differ from the panel colour at (600,
		// 190); more than 20 means lines were drawn.
		int panel = h.pixel(600, 190);
		int ink = 0;
		for (int x = 303; x < 480; x++) {
			if (h.pixel(x, 190) != panel) {
				ink++;
			}
		}
		assertTrue(ink > 20);
		closeWithBack(h);
	}

	@Test
	public void backOnMenuAsksToExitNoClosesYesExitsOpeningScreenExitsAtOnce() throws Exception {
		GameHost h = GameHost.toMenu();
		h.key(KeyEvent.KEYCODE_BACK);
		h.tick(1);
		h.frame("exit");
		assertTrue((Boolean) GameHost.get(GameCanvas.class, "isexit"));
		// (529, 397) clears isexit and closes the dialog; (324, 397) sets isexitdown.
		h.tap(529, 397);
		assertFalse((Boolean) GameHost.get(GameCanvas.class, "isexit"));
		h.key(KeyEvent.KEYCODE_BACK);
		h.tap(324, 397);
		assertTrue((Boolean) GameHost.get(GameCanvas.class, "isexitdown"));

		h = GameHost.launch();
		// Back on the opening screen, before the tap that leads to the menu, sets isexit and
		// leaves gamestate at GAMEOPEN.
		h.tick(42);
		h.key(KeyEvent.KEYCODE_BACK);
		assertTrue((Boolean) GameHost.get(GameCanvas.class, "isexit"));
		assertEquals(Common.GAMEOPEN, GameCanvas.gamestate);
	}

	@Test
	public void menuMusicOnMenusBattleMusicInPlayEffectsForShotKillAndButton() throws Exception {
		GameHost h = GameHost.toMenu();
		h.tick(1);
		assertTrue(playing(0));
		assertFalse(playing(1));
		ShadowSoundPool pool = shadowOf(GameCanvas.sound.sp);
		h.startLevel(0);
		// startLevel's taps play the click; the first tick of play plays weapon1, and fight runs
		// until the dead sound plays.
		assertTrue(pool.wasResourcePlayed(R.raw.push_button_success));
		assertTrue(playing(1));
		assertFalse(playing(0));
		h.tick(1);
		assertTrue(pool.wasResourcePlayed(R.raw.weapon1));
		assertTrue(h.fight(100, e -> true, () -> pool.wasResourcePlayed(R.raw.dead)));
	}

	/** Drags the shop's carousel by dx and lets it settle. */
	private static int drag(GameHost h, int dx) {
		// The move goes left by dx, with one tick while the finger is down and five after it
		// lifts. The asserts show shopMoveX settles on multiples of 350, so a drag of 300 also
		// moves one item.
		h.touch(MotionEvent.ACTION_DOWN, 600, 240);
		h.touch(MotionEvent.ACTION_MOVE, 600 - dx, 240);
		h.tick(1);
		h.touch(MotionEvent.ACTION_UP, 600 - dx, 240);
		h.tick(5);
		return (Integer) GameHost.get(GameCanvas.class, "shopMoveX");
	}

	private static void buy(GameHost h) {
		h.tap(422, 440);
		h.tick(1);
	}

	private static long savedGold(GameHost h) throws Exception {
		return h.readSave()[10];
	}

	@Test
	public void shopBuysAtTieredPricesRefusesShortGoldAndFullStockSavesEachTry() throws Exception {
		GameHost h = GameHost.toMenu();
		h.tap(60, 446);
		h.tick(11);
		// With no save and 0 gold, the buy is refused with the short-gold message, the count stays
		// 2, and the save that the try writes holds 0 gold.
		assertTrue(h.act.getFileStreamPath(Common.saveStr).delete());
		buy(h);
		h.frame("shop");
		assertEquals("金币不足", GameCanvas.strInfo[0]);
		assertEquals(2, GameCanvas.hero.getSpecialItemQuantity()[0]);
		assertEquals(0, savedGold(h));
		// (60, 37) goes through the payment handler that idle runs; unpaid, the game is not left
		// paused and smsIndex is -1.
		h.tap(60, 37);
		h.idle();
		assertFalse(GameCanvas.isPause);
		assertEquals(-1, GameCanvas.smsIndex);

		// Item 0 at 12 can be bought once for 1500; item 3 at 99 and 9 lives are where the cap
		// shows.
		h = GameHost.launch().writeSave(0, 9, 300000, new int[] { 12, 2, 2, 99 }, new int[] { 5, 4, 3, 2, 1 }).open();
		h.tap(60, 446);
		h.tick(11);
		buy(h);
		assertEquals(300000 - 1500, GameCanvas.gold);
		assertEquals(13, GameCanvas.hero.getSpecialItemQuantity()[0]);
		assertEquals(300000 - 1500, savedGold(h));
		// Each drag moves one item. At 1050 the item with 99 is refused, and at 1400 a life costs
		// 99999 and takes lives to 10, after which another buy is refused.
		assertEquals(350, drag(h, 350));
		assertEquals(700, drag(h, 300));
		assertEquals(1050, drag(h, 350));
		// Cleared, so the message checked next comes from this buy.
		GameCanvas.strInfo = null;
		buy(h);
		assertEquals("已到上限", GameCanvas.strInfo[0]);
		assertEquals(300000 - 1500, GameCanvas.gold);
		assertEquals(1400, drag(h, 350));
		buy(h);
		assertEquals((byte) 10, GameHost.get(GameCanvas.class, "heroLife"));
		assertEquals(300000 - 1500 - 99999, savedGold(h));
		GameCanvas.strInfo = null;
		buy(h);
		assertEquals("已到上限", GameCanvas.strInfo[0]);
		h.tap(790, 440);
		h.tick(1);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals(Common.GAMEMENU, GameCanvas.gamestate);
	}
}
