/*
 * Drives the real GameActivity under Robolectric for the tests. launch resets the game's static
 * fields through reflection, clears GameInfo's image cache and seeds its random generator, so
 * every test starts from the same state; then it builds and sets up the activity. tick then
 * advances the game by calling onTimer and draw directly, so the tests never depend on the game's
 * own thread. Touches and keys go straight to the canvas. The higher helpers are sequences of taps
 * at screen positions plus the ticks the game needs to react, and writeSave and readSave use the
 * save file's field order.
 */
package offline.zhongrun.battle_fronts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.egame.terminal.paysdk.EgamePay;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the game as Android would: starts GameActivity, then runs the loop's body (onTimer, draw)
 * one tick at a time and delivers touches and keys to the canvas. The game keeps its state in
 * statics, which live as long as the test's class loader; launch puts back what a new process
 * starts with.
 */
public class GameHost {
	public ActivityController<GameActivity> controller;
	public GameActivity act;
	public GameCanvas canv;
	/**
	 * Every tick draws into this bitmap at the 854x480 layout size, so pixel and frame read what
	 * the last tick drew.
	 */
	public final Bitmap screen = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
	/** Keeps the hero's own invincibility timer running, so that nothing costs it a life. */
	public boolean untouchable = false;

	public static GameHost launch() {
		// Names and box types must match GameCanvas's fields: set uses getDeclaredField and
		// Field.set, so a misspelt name, or an Integer given for a byte field, makes launch throw.
		Object[][] fresh = { { "tempgamestate", (byte) -1 }, { "gamestate", (byte) -1 }, { "tempgamesecstate", (byte) 0 },
				{ "gamesecstate", (byte) 0 }, { "logoindex", 0 }, { "loadingindex", 0 }, { "keyDownIndex", (byte) -1 },
				{ "menustrIndex", (byte) 0 }, { "menuSelectIndex", (byte) -1 }, { "isPause", false }, { "isexit", false },
				{ "isexitdown", false }, { "isInfo", false }, { "threadrun", true }, { "chooseMode", (byte) 0 },
				{ "lvlnum", (byte) 0 }, { "helpIndex", (byte) 0 }, { "lvlupY", (short) -1 }, { "smsIndex", (byte) -1 } };
		for (Object[] f : fresh) {
			set(GameCanvas.class, (String) f[0], f[1]);
		}
		GameActivity.isPause = false;
		Sound.music = true;
		Sound.effects = true;
		Charging.isPay = false;
		EgamePay.answerPaid = false;
		// Dropping the cached bitmaps makes images load again through the new activity's Context.
		// The next call seeds GameInfo's generator with 7, so the game's random draws repeat from
		// run to run.
		java.util.Arrays.fill(GameInfo.bitmap, null);
		set(GameInfo.class, "random", new Random(7));
		// Gives every media source a 1000 ms duration, so Robolectric's MediaPlayer can prepare
		// and play the game's music.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameHost h = new GameHost();
		// setup runs the activity through create, start and resume, so act.canv is in place once
		// it returns.
		h.controller = Robolectric.buildActivity(GameActivity.class).setup();
		h.act = h.controller.get();
		h.canv = h.act.canv;
		return h;
	}

	/** Logo, loading and the opening screen's tap: the main menu. */
	public static GameHost toMenu() {
		return launch().open();
	}

	public GameHost open() {
		// The counts are fixed. If the logo or loading screens take longer, 42 ticks no longer
		// reach the opening screen, and the tap lands on the wrong screen.
		tick(42);
		tap(427, 240);
		tick(1);
		return this;
	}

	/** Writes a save as saveRMS lays it out: progress and lives, the rest as the default save. */
	public GameHost writeSave(int progress, int lives) throws Exception {
		return writeSave(progress, lives, 0, new int[] { 2, 2, 2, 2 }, new int[] { 1000, 900, 800, 700, 600 });
	}

	public GameHost writeSave(int progress, int lives, long gold, int[] items, int[] ranks) throws Exception {
		// Mode 0 is Context.MODE_PRIVATE, and the file replaces any save already there.
		DataOutputStream out = new DataOutputStream(act.openFileOutput(Common.saveStr, 0));
		// The order and widths must match saveRMS: byte, five ints, four ints, long, byte,
		// boolean. Ranks are written before items, although the parameters list items first.
		out.writeByte(progress);
		for (int r : ranks) {
			out.writeInt(r);
		}
		for (int n : items) {
			out.writeInt(n);
		}
		out.writeLong(gold);
		out.writeByte(lives);
		out.writeBoolean(false);
		out.close();
		return this;
	}

	/** The save as saveRMS wrote it: progress, five ranks, four item counts, gold, lives, activation (1). */
	public long[] readSave() throws Exception {
		DataInputStream in = new DataInputStream(act.openFileInput(Common.saveStr));
		// Slots: 0 progress, 1..5 ranks, 6..9 item counts, 10 gold, 11 lives, 12 the activation
		// flag as 0 or 1.
		long[] s = new long[13];
		s[0] = in.readByte();
		for (int i = 1; i < 10; i++) {
			s[i] = in.readInt();
		}
		s[10] = in.readLong();
		s[11] = in.readByte();
		s[12] = in.readBoolean() ? 1 : 0;
		in.close();
		return s;
	}

	/** From the menu, campaign and the tile of level n (0-based) in the level select: its first tick. */
	public void startLevel(int n) {
		// The centre of menu tile 0, the spot MenuTest's choose(h, 0) taps; the 12 ticks cover the
		// selection animation and the opening of the level select.
		tap(131 + 96, 163 + 30);
		tick(12);
		// Five tiles to a row, 145 apart across and 70 down: level 6 is row 1, column 1, and is
		// tapped at (280, 210).
		tap((n % 5) * 145 + 75 + 60, (n / 5) * 70 + 100 + 40);
		tick(2);
	}

	/** In play: the pause corner, then the pause menu's last row, back to the menu. */
	public void quitToMenu() {
		tap(70, 50);
		tick(1);
		// The row at 317, 70 below the 247 row that MenuTest taps as the pause menu's third.
		tap(383, 317 + 38);
		tick(1);
	}

	/** One pass of the game loop: onTimer unless exiting, then a frame. */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			// Reset before every onTimer, so the hero's own timer never runs out while untouchable
			// is set.
			if (untouchable) {
				GameCanvas.hero.heroinvtime = 2;
			}
			// While the exit dialog is up, only draw runs, so the game stands still.
			if (!(Boolean) get(GameCanvas.class, "isexit")) {
				canv.onTimer();
			}
			// A new Canvas over the same bitmap on every tick; the old frame is drawn over, not
			// cleared first.
			canv.draw(new Canvas(screen));
		}
	}

	public void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// The down time and event time are the same instant, and meta state is 0. The event is
		// recycled right after dispatch.
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		canv.dispatchTouchEvent(ev);
		ev.recycle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Down and up are both delivered before the next onTimer, with no tick between them.
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void key(int code) {
		// Only a key-down is sent; no key-up follows.
		canv.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Taps the right stick towards (x, y) from the hero: the hero aims there. */
	public void aimAt(int x, int y) {
		double a = Math.atan2(y - GameCanvas.hero.heroXY.y, x - GameCanvas.hero.heroXY.x);
		// The stick is tapped 45 px from its centre at (794, 420), in the direction from the hero
		// to the target. A target straight above gives a = -pi/2 and a tap at (794, 375).
		int sx = 794 + (int) Math.round(45 * Math.cos(a)), sy = 420 + (int) Math.round(45 * Math.sin(a));
		touch(MotionEvent.ACTION_DOWN, sx, sy);
		touch(MotionEvent.ACTION_UP, sx, sy);
	}

	/** Holds the left stick towards (x, y) for one tick; true once the hero stands there. */
	public boolean walkTo(int x, int y) {
		Point xy = GameCanvas.hero.heroXY;
		// Within 5 px on both axes counts as arrived; lifting at the left stick's centre releases
		// the stick.
		if (Math.abs(x - xy.x) < 6 && Math.abs(y - xy.y) < 6) {
			touch(MotionEvent.ACTION_UP, 110, 420);
			return true;
		}
		double a = Math.atan2(y - xy.y, x - xy.x);
		// Within 40 px of the target the stick is pushed 20 px instead of 60. Each call runs one
		// tick, so callers loop until it returns true.
		int len = Math.hypot(x - xy.x, y - xy.y) < 40 ? 20 : 60;
		touch(MotionEvent.ACTION_DOWN, 60 + (int) Math.round(len * Math.cos(a)), 420 + (int) Math.round(len * Math.sin(a)));
		tick(1);
		return false;
	}

	/** The nearest enemy on screen that can be shot and that the filter takes, or null. */
	public Enemy nearest(Predicate<Enemy> filter) {
		Enemy best = null;
		double d = 1e9;
		for (Enemy e : GameCanvas.enemyVer) {
			Point p = e.enemyXY;
			double de = Math.hypot(p.x - GameCanvas.hero.heroXY.x, p.y - GameCanvas.hero.heroXY.y);
			// The box leaves out enemies outside 854x480, and those exactly on its edge. On equal
			// distances the first enemy found is kept.
			if (e.canHit() && p.x > 0 && p.x < 854 && p.y > 0 && p.y < 480 && filter.test(e) && de < d) {
				best = e;
				d = de;
			}
		}
		return best;
	}

	/** Plays up to n ticks of a level, aiming at the nearest enemy the filter takes, until done holds. */
	public boolean fight(int n, Predicate<Enemy> filter, BooleanSupplier done) {
		for (int i = 0; i < n && !done.getAsBoolean(); i++) {
			Enemy e = nearest(filter);
			// Aims only while no overlay is open (gamesecstate 0); ticks still run under an
			// overlay.
			if (e != null && GameCanvas.gamesecstate == 0) {
				aimAt(e.enemyXY.x, e.enemyXY.y);
			}
			tick(1);
		}
		// done is checked once more, so a condition met on the last tick still gives true.
		return done.getAsBoolean();
	}

	/** Runs what Charging's handler posted to the main looper. */
	public void idle() {
		// Runs everything posted to the main looper so far, then returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public int pixel(int x, int y) {
		// Alpha is masked off, so callers compare 0xRRGGBB values.
		return screen.getPixel(x, y) & 0xffffff;
	}

	/** Saves the last frame as target/frames/name.png, to be looked at. */
	public void frame(String name) throws Exception {
		new File("target/frames").mkdirs();
		FileOutputStream out = new FileOutputStream("target/frames/" + name + ".png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public static Object get(Class<?> c, String name) {
		return get(c, null, name);
	}

	public static Object get(Object o, String name) {
		return get(o.getClass(), o, name);
	}

	private static Object get(Class<?> c, Object o, String name) {
		try {
			// getDeclaredField finds only fields declared by c itself, not inherited ones; any
			// failure becomes an unchecked RuntimeException.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Class<?> c, String name, Object v) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// Static fields only: the target object is null.
			f.set(null, v);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
