package offline.zhongrun.battle_fronts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataInputStream;

import cn.egame.terminal.paysdk.EgamePay;
import dx.battlefronts.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments through Charging and the billing stand-in, and endless mode. The
 * stand-in answers unpaid; only the tests' own calls set it to answer paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {

	/** The save's item counts, gold, lives and activation, as saveRMS wrote them. */
	private static long[] saved(GameHost h) throws Exception {
		// readSave gives 13 values. Index 0 is level progress, 1 to 5 are the ranks, 6 to 9 the
		// four item counts, 10 gold, 11 lives and 12 activation, so this range has 7 entries.
		return java.util.Arrays.copyOfRange(h.readSave(), 6, 13);
	}

	/**
	 * Starts the fourth level with progress 3: without activation it asks for payment 5, which
	 * the stand-in answers paid when the test says so.
	 */
	private static GameHost fourthLevel(int[] items, boolean paid) throws Exception {
		// The arguments are progress 3, lives 2, gold 0, the item counts and the ranks. Gold 0 is
		// what makes the later shop purchase fall short.
		GameHost h = GameHost.launch().writeSave(3, 2, 0, items, new int[] { 1000, 900, 800, 700, 600 }).open();
		// This must be set before startLevel, because the activation request is made while the
		// level opens.
		EgamePay.answerPaid = paid;
		h.startLevel(3);
		h.idle();
		assertEquals(5, GameCanvas.smsIndex);
		assertTrue(GameCanvas.isPause);
		return h;
	}

	@Test
	public void unpaidActivationGrantsNothingAndReturnsToMenu() throws Exception {
		// With stocks of 2 the item buttons have something to use, so only the activation prompt
		// asks for payment.
		GameHost h = fourthLevel(new int[] { 2, 2, 2, 2 }, false);
		assertFalse(GameCanvas.isAct);
		// After a failed payment the game stays in GAMEPLAY behind the pause screen. The tap at
		// the screen's center (427, 240) then sends it to the menu.
		h.tick(3);
		h.frame("pause");
		assertEquals(Common.GAMEPLAY, GameCanvas.gamestate);
		h.tap(427, 240);
		h.tick(1);
		assertEquals(Common.GAMEMENU, GameCanvas.gamestate);
		assertEquals(0, saved(h)[6]);
	}

	@Test
	public void paidCodesGrantWhatChargingSaysAndAreSaved() throws Exception {
		GameHost h = fourthLevel(new int[] { 0, 0, 0, 0 }, true);
		assertTrue(GameCanvas.isAct);
		assertEquals(1, saved(h)[6]);
		// The center tap closes the success message, and 2 ticks resume play.
		h.tap(427, 240);
		h.tick(2);
		assertEquals(Common.GAMEPLAY, GameCanvas.gamestate);

		// An empty stock asks for its code: shield 6, fort 1, air support 2, landmine 3.
		int[] codes = { 6, 1, 2, 3 };
		// Each row is the stock after one more purchase. For example the third code, 2, raises air
		// support from 0 to 4, while the earlier stocks stay at 6.
		int[][] after = { { 6, 0, 0, 0 }, { 6, 6, 0, 0 }, { 6, 6, 4, 0 }, { 6, 6, 4, 6 } };
		for (int i = 0; i < 4; i++) {
			// Button i spans 54 px from x 314 at y 399. Adding 25 and 30 hits inside it, so i = 3
			// taps (501, 429).
			h.tap(314 + 54 * i + 25, 399 + 30);
			h.tick(1);
			h.idle();
			assertEquals(codes[i], GameCanvas.smsIndex);
			assertArrayEquals(after[i], GameCanvas.hero.getSpecialItemQuantity());
			// The bought count is saved at once, without leaving the level.
			assertEquals(after[i][i], saved(h)[i]);
			h.tap(427, 240);
			h.tick(1);
		}

		h.quitToMenu();
		h.tap(60, 446);
		h.tick(11);
		// Short of gold: code 4 gives 10000 gold; the shop's pay button, code 0, ten of each and 30000.
		h.tap(422, 440);
		h.tick(1);
		h.idle();
		assertEquals(4, GameCanvas.smsIndex);
		assertEquals(10000, GameCanvas.gold);
		assertEquals(10000, saved(h)[4]);
		h.tap(427, 240);
		h.tap(60, 37);
		h.idle();
		assertEquals(0, GameCanvas.smsIndex);
		// The ten of each are added to the stocks of 6, 6, 4 and 6 bought during play.
		assertArrayEquals(new int[] { 16, 16, 14, 16 }, GameCanvas.hero.getSpecialItemQuantity());
		// 40000 is the 10000 from code 4 plus the 30000 from code 0. Lives are still 2 and
		// activation 1.
		assertArrayEquals(new long[] { 16, 16, 14, 16, 40000, 2, 1 }, saved(h));
	}

	@Test
	public void endlessNeedsActivation() throws Exception {
		// The default save has activation 0, so the endless entry at (427, 193) shows a message
		// and returns to the menu.
		GameHost h = GameHost.toMenu();
		h.tap(427, 193);
		h.tick(11);
		h.frame("endless-locked");
		assertEquals("请先游玩战役模式", GameCanvas.strInfo[0]);
		h.tick(5);
		assertEquals(Common.GAMEMENU, GameCanvas.gamestate);
	}

	@Test
	public void endlessPlaysLevel20WithCarriersAndEntersTheScoreOnGameOver() throws Exception {
		GameHost h = fourthLevel(new int[] { 2, 2, 2, 2 }, true);
		h.tap(427, 240);
		h.tick(2);
		h.quitToMenu();
		// The same endless tap now starts a level in chooseMode 1, because the paid start saved
		// activation.
		h.tap(427, 193);
		h.tick(12);
		assertEquals(Common.GAMEPLAY, GameCanvas.gamestate);
		assertEquals(1, GameCanvas.chooseMode);
		DataInputStream file = new DataInputStream(h.act.getResources().openRawResource(R.raw.level20));
		short[][] rows = (short[][]) GameHost.get(GameCanvas.class, "levelsData");
		// The loaded rows match level20's data: its first short is the row count, and its second
		// is the first row's first value.
		assertEquals(file.readShort(), rows.length);
		assertEquals(file.readShort(), rows[0][0]);

		// The hero cannot be hit while all enemies are killed up to playtime 898. The first
		// carrier then appears on the very next tick.
		h.untouchable = true;
		h.fight(2000, e -> true, () -> (Integer) GameHost.get(GameCanvas.class, "playtime") == 898);
		assertEquals(0, carriers());
		h.tick(1);
		assertEquals(1, carriers());

		h.untouchable = false;
		// Hits are allowed again, and the loop waits at most 3000 ticks for the pending game-over
		// state.
		for (int i = 0; i < 3000 && GameCanvas.tempgamesecstate == 0; i++) {
			h.tick(1);
		}
		int score = (Integer) GameHost.get(GameCanvas.class, "score");
		int[] ranks = (int[]) GameHost.get(GameCanvas.class, "rankNum");
		assertTrue(score > 1000);
		assertEquals(score, ranks[0]);
		// A score above 1000 takes first place and pushes the old top rank, 1000, down to second.
		assertEquals(1000, ranks[1]);
		assertTrue(shadowOf(GameCanvas.sound.sp).wasResourcePlayed(R.raw.new_rank));
		assertEquals(score, h.readSave()[1]);

		h.tick(41);
		assertEquals(Common.SEC_NEWRANK, GameCanvas.gamesecstate);
		h.tick(5);
		h.frame("newrecord");
		// A tap 5 ticks after the screen shows does nothing. The same tap 14 ticks later restarts
		// endless, which resets playtime to 1.
		h.tap(427, 292);
		h.tick(1);
		assertEquals(Common.SEC_NEWRANK, GameCanvas.gamesecstate);
		h.tick(14);
		h.tap(427, 292);
		h.tick(1);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals(1, GameHost.get(GameCanvas.class, "playtime"));

		for (int i = 0; i < 3000 && GameCanvas.gamesecstate != Common.SEC_NEWRANK; i++) {
			h.tick(1);
		}
		h.tick(20);
		// The lower button at (427, 362) leaves the new-rank screen for the menu.
		h.tap(427, 362);
		h.tick(1);
		assertEquals(Common.GAMEMENU, GameCanvas.gamestate);
		assertEquals(0, GameCanvas.gamesecstate);
	}

	/**
	 * Counts the carriers, ENEMY_HANGMU, among the enemies currently in play.
	 */
	private static int carriers() {
		int n = 0;
		for (Enemy e : GameCanvas.enemyVer) {
			if (e.enemyIndex == Enemy.ENEMY_HANGMU) {
				n++;
			}
		}
		return n;
	}
}
