/*
 * Plays mission levels to their end through GameHost, and reads the result from tempgamesecstate:
 * 7 after the winning play and 8 after the failing one in each test. mission writes a save,
 * answers the activation as paid, and taps through the mission text, which holds playtime at 0
 * until tapped. playOut fights with the hero untouchable until an overlay appears or 2500 ticks
 * pass.
 */
package offline.zhongrun.battle_fronts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Predicate;

import cn.egame.terminal.paysdk.EgamePay;

import static org.junit.Assert.*;

/**
 * Mission levels, which past the third level need the activation: the test's own call pays.
 * The rule tests keep the hero untouchable, so that only the mission decides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionTest {

	/** Starts mission level n (0-based) as an activated player: the test's own call pays. */
	private GameHost mission(int n) throws Exception {
		return mission(n, n);
	}

	/** The same, from a save whose progress is the given level. */
	private GameHost mission(int n, int progress) throws Exception {
		// A save whose progress is n unlocks level n.
		GameHost h = GameHost.launch().writeSave(progress, 2).open();
		// Set before the level select, so the activation asked for past the third level is
		// answered as paid once idle runs the handler.
		EgamePay.answerPaid = true;
		h.startLevel(n);
		h.idle();
		assertTrue(GameCanvas.isAct);
		// The first tap and five ticks show the mission text, which holds playtime at 0; the
		// second tap starts the clock.
		h.tap(427, 240);
		h.tick(5);
		h.frame("mission" + n);
		assertEquals(0, GameHost.get(GameCanvas.class, "playtime"));
		h.tap(427, 240);
		h.tick(2);
		assertEquals(1, GameHost.get(GameCanvas.class, "playtime"));
		return h;
	}

	/** Plays to the end of the mission, the hero untouchable; the overlay it ends with. */
	private int playOut(GameHost h, Predicate<Enemy> shootAt) {
		h.untouchable = true;
		// 2500 ticks run past the longest time reached here, 1400.
		h.fight(2500, shootAt, () -> GameCanvas.tempgamesecstate != 0);
		return GameCanvas.tempgamesecstate;
	}

	@Test
	public void missionTextWaitsForTapKillCountRuleWinsAndFails() throws Exception {
		GameHost h = mission(4);
		assertEquals(7, playOut(h, e -> true));
		// The winning run reaches at least 30 kills.
		assertTrue((Integer) GameHost.get(GameCanvas.class, "levelkillenemynum") >= 30);

		h = mission(4);
		// Sparing gray enemies fails the mission when playtime reaches 900.
		assertEquals(8, playOut(h, e -> e.enemyIndex != Enemy.ENEMY_GRAY));
		assertEquals(900, GameHost.get(GameCanvas.class, "playtime"));
	}

	@Test
	public void noBlueLeftRuleWinsAndFails() throws Exception {
		GameHost h = mission(9);
		assertEquals(7, playOut(h, e -> e.enemyIndex == Enemy.ENEMY_BLUE));
		h = mission(9);
		// Aimed down and at nothing, the hero leaves the last blue enemy alive.
		h.aimAt(GameCanvas.hero.heroXY.x, 480);
		assertEquals(8, playOut(h, e -> false));
		assertEquals(1400, GameHost.get(GameCanvas.class, "playtime"));
	}

	/** Clearing the last level again, with all unlocked, opens the level select and keeps the progress. */
	@Test
	public void clearingTheLastLevelAgainOpensLevelSelect() throws Exception {
		// Progress 20 unlocks every level, including level 19.
		GameHost h = mission(19, 20);
		assertEquals(7, playOut(h, e -> e.enemyIndex == Enemy.ENEMY_BLACK));
		// 41 ticks after the win the game is in gamestate 3, and the save's progress stays 20.
		h.tick(41);
		assertEquals(3, GameCanvas.gamestate);
		assertEquals(20, h.readSave()[0]);
	}

	@Test
	public void touchingAToolOnANoPickupLevelFailsAtOnce() throws Exception {
		GameHost h = mission(6);
		// Index 2 is -1 while no tool is out; indices 0 and 1 are where walkTo heads.
		short[] tool = (short[]) GameHost.get(GameCanvas.class, "tool");
		h.untouchable = true;
		h.fight(1000, e -> true, () -> tool[2] != -1);
		assertNotEquals(-1, tool[2]);
		for (int i = 0; i < 100 && GameCanvas.tempgamesecstate == 0; i++) {
			// One tick per call; touching the tool must end the mission with 8 before playtime
			// reaches 1100.
			h.walkTo(tool[0], tool[1]);
		}
		assertEquals(8, GameCanvas.tempgamesecstate);
		assertTrue((Integer) GameHost.get(GameCanvas.class, "playtime") < 1100);
	}
}
