/*
 * Plays level 0 through GameHost and checks the four special items by their counts, by the kills
 * of their bullets and by the fort list. Each item button is tapped at its centre and given one
 * tick. killedBy watches the hero's bullet list and matches dead bullets of one kind against
 * enemies that died on the same tick. Items start at two each, so every use lowers one count by
 * one.
 */
package offline.zhongrun.battle_fronts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.Predicate;

import static org.junit.Assert.*;

/** Shield, fort, air support and landmine from the HUD buttons at (314 + 54i, 399). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {
	/**
	 * Read once when the class loads, so these tests rely on GameCanvas.hero staying the same
	 * object across launches.
	 */
	private static final MyHero hero = GameCanvas.hero;

	@SuppressWarnings("unchecked")
	private static Vector<Bullet> bullets() {
		return (Vector<Bullet>) GameHost.get(GameCanvas.class, "heroBulletVer");
	}

	private static void useItem(GameHost h, int i) {
		// The button's centre, 25 right of and 30 below its corner.
		h.tap(314 + 54 * i + 25, 399 + 30);
		h.tick(1);
	}

	/**
	 * Ticks until an enemy dies where a bullet that the filter takes hit. Bullets that stand at
	 * (x, y) after a tick, a fort's place, are added to shots first.
	 */
	private static boolean killedBy(GameHost h, int ticks, Predicate<Bullet> item, Set<Bullet> shots, int x, int y) {
		for (int t = 0; t < ticks; t++) {
			for (Bullet b : bullets()) {
				// Only bullets at exactly (x, y) are taken, so a fort's shots are caught on the
				// tick they appear, before they move. With shots null the caller passes (-1, -1),
				// so add is not reached while no bullet stands there.
				if (b.XY.x == x && b.XY.y == y && !b.isdie) {
					shots.add(b);
				}
			}
			// Enemies still alive before the tick; only those that die during it can count.
			List<Enemy> alive = new ArrayList<Enemy>();
			for (Enemy e : GameCanvas.enemyVer) {
				if (!e.isDied()) {
					alive.add(e);
				}
			}
			h.tick(1);
			for (Bullet b : bullets()) {
				for (Enemy e : alive) {
					// A dead bullet of the wanted kind, within 130 px on each axis of an enemy
					// that died this tick, counts as the kill; the match is by distance only.
					if (b.isdie && item.test(b) && e.isDied() && Math.abs(e.enemyXY.x - b.XY.x) < 130 && Math.abs(e.enemyXY.y - b.XY.y) < 130) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean near(int d) {
		for (Enemy e : GameCanvas.enemyVer) {
			if (e.canHit() && Math.hypot(e.enemyXY.x - hero.heroXY.x, e.enemyXY.y - hero.heroXY.y) < d) {
				return true;
			}
		}
		return false;
	}

	/** An enemy bullet at the hero or an enemy on it: what costs a life without the shield. */
	@SuppressWarnings("unchecked")
	private static boolean struck() {
		for (Bullet b : (Vector<Bullet>) GameHost.get(GameCanvas.class, "enemyBulletVer")) {
			// An enemy bullet within 18 px of the hero on each axis, or an enemy within 30 px
			// through near.
			if (Math.abs(b.XY.x - hero.heroXY.x) < 18 && Math.abs(b.XY.y - hero.heroXY.y) < 18) {
				return true;
			}
		}
		return near(30);
	}

	@Test
	public void shieldBlocksHitsLandmineKillsInItsSquare() throws Exception {
		GameHost h = GameHost.toMenu();
		h.startLevel(0);
		h.aimAt(427, 0);
		// Waits up to 300 ticks for a red enemy on screen before the shield is raised.
		for (int i = 0; i < 300 && h.nearest(e -> e.enemyIndex == Enemy.ENEMY_RED) == null; i++) {
			h.tick(1);
		}
		useItem(h, 0);
		assertArrayEquals(new int[] { 1, 2, 2, 2 }, hero.getSpecialItemQuantity());
		boolean struck = false;
		for (int i = 0; i < 90 && !struck; i++) {
			h.tick(1);
			struck = struck();
		}
		assertTrue(struck);
		// Two more ticks let any hit play out; lives must still be the save's 2.
		h.tick(2);
		h.frame("shield");
		assertEquals(2, hero.myLife);
		assertTrue(hero.getHit());

		for (int i = 0; i < 300 && !near(150); i++) {
			h.tick(1);
		}
		// Landmine, item 3, once an enemy is within 150 px; its bullets carry bulletID 7.
		useItem(h, 3);
		assertArrayEquals(new int[] { 1, 2, 2, 1 }, hero.getSpecialItemQuantity());
		assertTrue(killedBy(h, 100, b -> b.bulletID == 7, null, -1, -1));
	}

	@Test
	public void airSupportDropsKillFortFromButtonAndGroundShootsAndKillsNoneLeftDoesNothing() throws Exception {
		GameHost h = GameHost.toMenu();
		// Untouchable, so no enemy can end the test before the items are used.
		h.untouchable = true;
		h.startLevel(0);
		h.aimAt(427, 0);
		for (int i = 0; i < 300 && GameCanvas.enemyVer.size() < 3; i++) {
			h.tick(1);
		}
		useItem(h, 2);
		assertEquals(1, hero.getSpecialItemQuantity()[2]);
		// The air support's bullets carry bulletID 8; the 18 ticks pass before killedBy watches
		// for them.
		h.tick(18);
		h.frame("airsupport");
		assertTrue(killedBy(h, 42, b -> b.bulletID == 8, null, -1, -1));

		Vector<?> fort = (Vector<?>) GameHost.get(GameCanvas.class, "fort");
		// Fort, item 1; the tap then places it at (200, 150).
		useItem(h, 1);
		h.tap(200, 150);
		h.tick(1);
		assertEquals(2, fort.size());
		assertEquals(0, hero.getSpecialItemQuantity()[1]);
		// A second use with none left: after idle runs what was posted, no fort is added and
		// smsIndex is -1.
		useItem(h, 1);
		h.idle();
		assertEquals(2, fort.size());
		assertEquals(-1, GameCanvas.smsIndex);

		// Bullets that start at the ground fort are its shots.
		Set<Bullet> shots = Collections.newSetFromMap(new IdentityHashMap<Bullet, Boolean>());
		// Bullets born at (200, 150) are the fort's; one of them must kill within 217 ticks.
		assertTrue(killedBy(h, 217, shots::contains, shots, 200, 150));
	}
}
