/*
 * Plays level 0 from the default save through GameHost. The touch sticks are at the lower left
 * (60, 420) and the lower right (794, 420). Kills give score, tool drops and coins. Losses lead to
 * the continue screen, with retry and menu. Surviving until time runs out clears the level. Every
 * check reads GameCanvas statics after a number of ticks, so the tick counts are part of what is
 * tested.
 */
package offline.zhongrun.battle_fronts;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

import static org.junit.Assert.*;

/** Play, damage, continue screen and clearing a level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	/**
	 * This is read once when the class loads. The tests therefore depend on GameCanvas.hero
	 * staying the same object across launches.
	 */
	private static final MyHero hero = GameCanvas.hero;

	@Test
	public void rowsEnterSticksMoveAndAimKillsScoreCoinsAndTools() throws Exception {
		GameHost h = GameHost.toMenu();
		h.startLevel(0);
		assertEquals(2, GameCanvas.gamestate);
		// No enemy appears for 18 ticks, and the first row's single gray enemy enters on tick 19.
		h.tick(18);
		assertTrue(GameCanvas.enemyVer.isEmpty());
		h.tick(1);
		assertEquals(1, GameCanvas.enemyVer.size());
		assertEquals(Enemy.ENEMY_GRAY, GameCanvas.enemyVer.get(0).enemyIndex);

		int x0 = hero.heroXY.x, y0 = hero.heroXY.y;
		// A press held 50 px right of the left stick for 5 ticks moves the hero exactly 50 px
		// right, with y unchanged.
		h.touch(MotionEvent.ACTION_DOWN, 60 + 50, 420);
		h.tick(5);
		h.touch(MotionEvent.ACTION_UP, 60 + 50, 420);
		assertEquals(x0 + 50, hero.heroXY.x);
		assertEquals(y0, hero.heroXY.y);
		// The aim angle is set by the touch itself, with no tick: a press above the right stick
		// gives 270.
		h.touch(MotionEvent.ACTION_DOWN, 794, 420 - 50);
		h.touch(MotionEvent.ACTION_UP, 794, 420 - 50);
		assertEquals(270, hero.heroAngle);

		assertTrue(h.fight(100, e -> true, () -> score() > 0));
		assertEquals(Enemy.enemyScore[Enemy.ENEMY_GRAY], score());
		h.frame("play");

		// A kill at playtime 150 or later drops the first tool of Common.toolnum[0]: the double gun.
		short[] tool = (short[]) GameHost.get(GameCanvas.class, "tool");
		// tool holds x, y and a kind, and a kind of -1 means no tool lies on the ground. The walk
		// ends once pickup sets it back to -1.
		assertTrue(h.fight(300, e -> true, () -> tool[2] != -1));
		assertTrue((Integer) GameHost.get(GameCanvas.class, "playtime") >= Common.toolnum[0][0][0]);
		for (int i = 0; i < 100 && tool[2] != -1; i++) {
			h.walkTo(tool[0], tool[1]);
		}
		assertEquals(MyHero.WEAPONS_PEN, GameHost.get(hero, "weaponsIndex"));

		// Kills until a coin lies on the ground, then the hero walks onto it.
		Vector<?> fund = (Vector<?>) GameHost.get(GameCanvas.class, "fund");
		assertTrue(h.fight(500, e -> true, () -> !fund.isEmpty()));
		GameCanvas.Fund coin = (GameCanvas.Fund) fund.get(0);
		for (int i = 0; i < 100 && !coin.isHit(); i++) {
			h.walkTo(coin.getPoint().x, coin.getPoint().y);
		}
		// The default save starts at 0 gold, so one coin is worth 10.
		assertEquals(10, GameCanvas.gold);

		// The upgrade runs out with its 200-tick timer, and the pistol is back.
		h.untouchable = true;
		h.tick((Integer) GameHost.get(hero, "weaponsTime"));
		assertEquals(MyHero.WEAPONS_NONE, GameHost.get(hero, "weaponsIndex"));
	}

	@Test
	public void hitsCostLivesLastLossOffersRetryOrMenu() throws Exception {
		GameHost h = GameHost.toMenu();
		h.startLevel(0);
		// The hero aims straight up and never moves. It has 2 lives from the default save.
		h.aimAt(427, 0);
		// The hero stands still and lets the chasers reach it.
		for (int i = 0; i < 700 && hero.myLife == 2; i++) {
			h.tick(1);
		}
		assertEquals(1, hero.myLife);
		assertEquals(MyHero.STATE_DIED, GameHost.get(hero, "state"));
		// The hero stays in STATE_DIED for 12 ticks, respawns, and 9 ticks later has 50 ticks of
		// invincibility.
		h.tick(12);
		assertEquals(MyHero.STATE_NEW, GameHost.get(hero, "state"));
		h.tick(9);
		assertEquals(50, hero.heroinvtime);
		assertFalse(hero.getHit());
		for (int i = 0; i < 1400 && GameCanvas.tempgamesecstate != 8; i++) {
			h.tick(1);
		}
		assertEquals(8, GameCanvas.tempgamesecstate);
		// The pending state 8 takes effect after 40 ticks, and one tick later the continue screen,
		// 5, is shown.
		h.tick(40);
		assertEquals(8, GameCanvas.gamesecstate);
		h.tick(1);
		assertEquals(5, GameCanvas.gamesecstate);
		h.frame("continue");
		// Each button's box starts at x 298, and adding 85 and 38 hits its center. The retry
		// button is at y 170 and the menu button at y 270.
		h.tap(298 + 85, 170 + 38);
		h.tick(1);
		assertEquals(0, GameCanvas.gamesecstate);
		assertEquals(0, GameCanvas.lvlnum);
		assertEquals(1, GameHost.get(GameCanvas.class, "playtime"));
		assertTrue(GameCanvas.enemyVer.isEmpty());
		for (int i = 0; i < 2000 && GameCanvas.gamesecstate != 5; i++) {
			h.tick(1);
		}
		h.tap(298 + 85, 270 + 38);
		h.tick(1);
		assertEquals(1, GameCanvas.gamestate);
		assertEquals(0, GameCanvas.gamesecstate);
	}

	@Test
	public void timeUpWithNoEnemyLeftClearsTheLevelAndStartsTheNext() throws Exception {
		GameHost h = GameHost.toMenu();
		h.startLevel(0);
		assertTrue(h.fight(2000, e -> true, () -> GameCanvas.tempgamesecstate == 7));
		// The level clears at playtime 700, but only once no enemy is left.
		assertEquals(700, GameHost.get(GameCanvas.class, "playtime"));
		assertTrue(GameCanvas.enemyVer.isEmpty());
		h.tick(41);
		assertEquals(1, GameCanvas.lvlnum);
		assertEquals(2, GameCanvas.gamestate);
		assertEquals(0, GameCanvas.gamesecstate);
		// The first byte of the save, the level progress, now reads 1.
		assertEquals(1, h.act.openFileInput(h.act.getString(dx.battlefronts.R.string.save_data_name)).read());
	}

	private static int score() {
		return (Integer) GameHost.get(GameCanvas.class, "score");
	}
}
