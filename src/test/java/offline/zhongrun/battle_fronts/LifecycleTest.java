/*
 * Checks the game across activity lifecycle changes. The first test starts the real game thread
 * through the surface callbacks. It shows that pausing ends the thread and the menu music, and
 * that resuming starts a new thread in the paused state, which waits for a tap. The second test
 * saves the instance state in the middle of a level and changes the static fields. It then
 * rebuilds the activity from the Bundle, to show that state, level, mode, score and level rows
 * come back.
 */
package offline.zhongrun.battle_fronts;

import android.os.Bundle;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.*;

/** Leaving and coming back, and a recreated activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifecycleTest {

	@Test
	public void pauseStopsLoopAndMusicResumeWaitsForATapThenPlaysAgain() throws Exception {
		GameHost h = GameHost.toMenu();
		h.tick(1);
		// The host's part: a device calls surfaceCreated, which starts the game loop.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(h.canv)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// Read right after surfaceCreated; this is the thread that pause must end.
		Thread loop = GameCanvas.gamethread;
		assertTrue(loop.isAlive());
		assertTrue(GameCanvas.sound.player[0].isPlaying());

		// isAlive is checked straight after, so pause has to end the thread before it returns.
		h.controller.pause();
		assertFalse(loop.isAlive());
		assertFalse(GameCanvas.sound.player[0].isPlaying());
		h.controller.resume();
		Thread again = GameCanvas.gamethread;
		assertNotSame(loop, again);
		assertTrue(again.isAlive());
		// Gives the new thread time to run on its own before its state is read.
		Thread.sleep(200);
		assertTrue(GameCanvas.isPause);
		assertFalse(GameCanvas.sound.player[0].isPlaying());
		h.canv.draw(new android.graphics.Canvas(h.screen));
		h.frame("resumed");
		// Black at (100, 100) once alpha is masked.
		assertEquals(0, h.pixel(100, 100));

		h.tap(427, 240);
		assertFalse(GameCanvas.isPause);
		// The loop may pause the music once more on a tick that began before the tap; the next
		// tick starts it again.
		Thread.sleep(120);
		assertTrue(GameCanvas.sound.player[0].isPlaying());
		// Stops the loop and waits for it, so the thread does not outlive the test.
		GameCanvas.threadrun = false;
		again.join();
	}

	@Test
	public void recreatedActivityGetsStateLevelModeScoreAndRowsBack() throws Exception {
		GameHost h = GameHost.toMenu();
		h.startLevel(0);
		// Fights until the score is above 0, so a score restored as 0 would show.
		h.fight(200, e -> true, () -> (Integer) GameHost.get(GameCanvas.class, "score") > 0);
		int score = (Integer) GameHost.get(GameCanvas.class, "score");
		short[][] rows = (short[][]) GameHost.get(GameCanvas.class, "levelsData");
		short first = rows[0][0];
		Bundle state = new Bundle();
		h.controller.saveInstanceState(state);

		// What the recreated activity must bring back from its saved state.
		GameHost.set(GameCanvas.class, "tempgamestate", (byte) 1);
		GameHost.set(GameCanvas.class, "lvlnum", (byte) 5);
		GameHost.set(GameCanvas.class, "chooseMode", (byte) 1);
		GameHost.set(GameCanvas.class, "score", 0);
		rows[0][0] = -1;
		// setup(state) passes the Bundle to onCreate and onRestoreInstanceState.
		GameActivity again = Robolectric.buildActivity(GameActivity.class).setup(state).get();
		assertNotSame(h.act, again);
		assertEquals(Common.GAMEPLAY, GameCanvas.tempgamestate);
		assertEquals(0, GameCanvas.lvlnum);
		assertEquals(0, GameCanvas.chooseMode);
		assertEquals(score, GameHost.get(GameCanvas.class, "score"));
		// rows is the array read before the save, so this passes only if the restore writes into
		// that same array.
		assertEquals(first, rows[0][0]);
	}
}
