/*
 * Launches the activity at 854 by 480 and ticks through the start states: -1 for the logo, 0 while
 * loading, 4 for the opening screen, then 1 for the menu after a tap. It also checks the default
 * save written on first start, and that a rewritten save is loaded into GameCanvas at the next
 * launch.
 */
package offline.zhongrun.battle_fronts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.*;

/** Logo, loading, opening screen, menu; the default save and loading a save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSaveTest {

	@Test
	public void logoLoadingOpeningThenTapOpensMenu() throws Exception {
		GameHost h = GameHost.launch();
		assertEquals(854, GameActivity.actWidth);
		h.tick(30);
		assertEquals(-1, GameCanvas.gamestate);
		h.frame("logo");
		h.tick(5);
		// Loading step 5: half of the 390 px bar from x 232 is filled.
		assertEquals(0, GameCanvas.gamestate);
		// The fill ends at 232 + 195 = 427, so x 422 has the fill's color and x 432 does not.
		assertEquals(h.pixel(240, 200), h.pixel(232 + 190, 200));
		assertNotEquals(h.pixel(240, 200), h.pixel(232 + 200, 200));
		h.frame("loading");
		h.tick(7);
		assertEquals(4, GameCanvas.gamestate);
		h.frame("open");
		h.tap(427, 240);
		h.tick(1);
		assertEquals(1, GameCanvas.gamestate);
		h.frame("menu");
	}

	@Test
	public void firstStartWritesDefaultSaveLaterStartLoadsIt() throws Exception {
		GameHost h = GameHost.toMenu();
		File save = h.act.getFileStreamPath(h.act.getString(dx.battlefronts.R.string.save_data_name));
		assertEquals(47, save.length());
		assertArrayEquals(new long[] { 0, 1000, 900, 800, 700, 600, 2, 2, 2, 2, 0, 2, 0 }, h.readSave());

		// The arguments are progress 7, lives 4, gold 4321, the item counts and the ranks. The
		// next launch must read each one back.
		h.writeSave(7, 4, 4321, new int[] { 5, 6, 7, 8 }, new int[] { 55, 44, 33, 22, 11 });
		GameHost.toMenu();
		assertEquals(4321, GameCanvas.gold);
		assertArrayEquals(new int[] { 5, 6, 7, 8 }, GameCanvas.hero.getSpecialItemQuantity());
		assertEquals((byte) 7, GameHost.get(GameCanvas.class, "levelsavenum"));
		assertArrayEquals(new int[] { 55, 44, 33, 22, 11 }, (int[]) GameHost.get(GameCanvas.class, "rankNum"));
		assertEquals((byte) 4, GameHost.get(GameCanvas.class, "heroLife"));
	}
}
