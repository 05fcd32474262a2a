/*
 * Loads numbered PNG images from the app's assets on first use into the shared bitmap array, and
 * draws them onto a Canvas whole or in part, centred or from their top-left corner, and optionally
 * rotated. It also draws text and rectangles with a caller's Paint, and gives angle, fixed-point
 * trigonometry, random-number and hit-test helpers. All state is static. The constructor stores
 * the Context that createImage needs, so a GameInfo must be built before any image is drawn. The
 * src and dst rectangles and the random generator are shared by every caller.
 */
package offline.zhongrun.battle_fronts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceView;

import java.io.InputStream;
import java.util.Random;

/**
 * Drawing and geometry helpers shared by GameCanvas, MyHero, Enemy and Bullet. Images are read by
 * number from assets/img/N.png and kept in bitmap until removeBitmap drops them. All coordinates
 * are in the 854x480 layout; the art is at that size, so beiLv is 1.
 */
public class GameInfo extends SurfaceView {

	/**
	 * Indexed by image number, so valid numbers are 0..392; a larger n throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Bitmap bitmap[] = new Bitmap[393];
	/**
	 * Scale from bitmap pixels to layout units: drawImage multiplies the image size by it and
	 * divides the source coordinates by it.
	 */
	public static int beiLv = 1;
	public static int FONT_HEIGHT = 20, FONT_WIDTH = 20;

	/**
	 * Set by the constructor. Before any GameInfo exists, createImage dereferences null here, its
	 * catch prints the not-found message, and the slot stays empty.
	 */
	private static Context context = null;
	private static Random random = new Random();
	/**
	 * Reused by every draw call instead of being allocated each frame; each call sets them fully
	 * before use.
	 */
	private static Rect src = new Rect(), dst = new Rect();

	public GameInfo(Context context) {
		super(context);
		GameInfo.context = context;
	}

	/**
	 * Loads image n once; a missing file leaves the slot empty.
	 */
	public static void createImage(int n) {
		// A slot left null is tried again on every draw, so a missing file is looked for each
		// frame.
		if (bitmap[n] == null) {
			try {
				InputStream in = context.getAssets().open("img/" + n + ".png");
				bitmap[n] = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				System.out.println("image " + n + " not found");
			}
		}
	}

	public static void removeBitmap(int n) {
		bitmap[n] = null;
	}

	/**
	 * Draws the whole image at its size times beiLv. Anchor 1 centres it on (x, y); any other
	 * value puts its top-left corner there.
	 */
	public static void drawImage(Canvas g, int n, int x, int y, Paint p, int anchor) {
		createImage(n);
		if (bitmap[n] == null) {
			return;
		}
		int w = bitmap[n].getWidth() * beiLv;
		int h = bitmap[n].getHeight() * beiLv;
		drawImage(g, n, 0, 0, w, h, x, y, anchor, p);
	}

	/**
	 * Same as the overload above, with anchor and Paint in the other order.
	 */
	public static void drawImage(Canvas g, int n, int x, int y, int anchor, Paint p) {
		drawImage(g, n, x, y, p, anchor);
	}

	/**
	 * Draws the (sx, sy, sw, sh) part of image n, in layout units, at (dx, dy).
	 */
	public static void drawImage(Canvas g, int n, int sx, int sy, int sw, int sh, int dx, int dy, int anchor, Paint p) {
		createImage(n);
		if (bitmap[n] == null || sw <= 0 || sh <= 0) {
			return;
		}
		// Example: a 40x20 part drawn with anchor 1 at (100, 50) covers (80, 40) to (120, 60).
		if (anchor == 1) {
			dx -= sw / 2;
			dy -= sh / 2;
		}
		// The source is in bitmap pixels, so layout units are divided by beiLv; with beiLv 1 both
		// rectangles are the same size and nothing is scaled.
		src.set(sx / beiLv, sy / beiLv, (sx + sw) / beiLv, (sy + sh) / beiLv);
		dst.set(dx, dy, dx + sw, dy + sh);
		g.drawBitmap(bitmap[n], src, dst, p);
	}

	/**
	 * Scales the whole layout buffer onto a w x h screen.
	 */
	public static void drawImage(Canvas g, Bitmap b, Paint p, int w, int h) {
		drawImage(g, b, p, 0, 0, w, h);
	}

	public static void drawImage(Canvas g, Bitmap b, Paint p, int ox, int oy, int w, int h) {
		// A null source rectangle takes the whole bitmap, which is stretched to fill the w x h box
		// at (ox, oy).
		dst.set(ox, oy, ox + w, oy + h);
		g.drawBitmap(b, null, dst, p);
	}

	/**
	 * Image n rotated by angle degrees about (x, y).
	 */
	public static void drawTranImg(Canvas g, int n, int x, int y, Paint p, int anchor, int angle) {
		// save and restore keep the rotation from carrying over to later draws on the same canvas.
		g.save();
		g.rotate(angle, x, y);
		drawImage(g, n, x, y, p, anchor);
		g.restore();
	}

	public static void drawString(String str, int x, int y, Canvas g, Paint p) {
		g.drawText(str, x, y, p);
	}

	/**
	 * Anchor 17 centres the text on x; y is the baseline, as drawInfo adds FONT_HEIGHT to its top.
	 */
	public static void drawString(Canvas g, Paint p, String str, int rgb, float x, float y, int anchor) {
		setColor(p, rgb);
		// Only bit 0 is tested, so 17 or any other odd anchor centres the text.
		if ((anchor & 1) != 0) {
			p.setTextAlign(Paint.Align.CENTER);
		}
		g.drawText(str, x, y, p);
		// Puts the shared Paint back to left alignment, so the next drawText is not centred.
		p.setTextAlign(Paint.Align.LEFT);
	}

	public static void drawString(String str, Canvas g, int rgb, int x, int y, Paint p) {
		drawString(g, p, str, rgb, x, y, 0);
	}

	public static int getStrW(String str, Paint p) {
		return (int) p.measureText(str);
	}

	public static void setColor(Paint p, int rgb) {
		// Forces full opacity, so an rgb value with its own alpha byte still draws opaque.
		p.setColor(0xff000000 | rgb);
	}

	/**
	 * The top byte of alpha is the alpha: -2013265920 is 0x88000000.
	 */
	public static void setColor(Paint p, int rgb, int alpha) {
		p.setColor((alpha & 0xff000000) | (rgb & 0xffffff));
	}

	public static void fillRect(Canvas g, Paint p, int x, int y, int w, int h) {
		g.drawRect(x, y, x + w, y + h, p);
	}

	public static void qy_fillRect(Canvas g, Paint p, int rgb, int x, int y, int w, int h) {
		setColor(p, rgb);
		fillRect(g, p, x, y, w, h);
	}

	public static void qy_drawRect(Canvas g, Paint p, int rgb, int x, int y, int w, int h) {
		setColor(p, rgb);
		// Outline only for this one rectangle, then back to fill, the style the other helpers draw
		// with.
		p.setStyle(Paint.Style.STROKE);
		fillRect(g, p, x, y, w, h);
		p.setStyle(Paint.Style.FILL);
	}

	/**
	 * Heading of (dx, dy) in whole degrees 0..359: 0 along +x, 90 along +y (down).
	 */
	public static int getAngle(int dx, int dy) {
		// atan2 gives -180..180 degrees; rounding and then normalising maps (0, -10) from -90 to
		// 270.
		return getAngle((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
	}

	public static int getAngle(int angle) {
		// Adding 360 after the first modulo puts negative input in range: -30 gives 330, and 725
		// gives 5.
		return (angle % 360 + 360) % 360;
	}

	/**
	 * Fixed point with 16 fraction bits: callers shift the product right by 16.
	 */
	public static int sineTimes65536(int deg) {
		// Example: 30 degrees gives 32768, so 100 * 32768 >> 16 is 50.
		return (int) Math.round(Math.sin(Math.toRadians(deg)) * 65536);
	}

	public static int cosineTimes65536(int deg) {
		return (int) Math.round(Math.cos(Math.toRadians(deg)) * 65536);
	}

	/**
	 * min inclusive, max exclusive.
	 */
	public static int getRandom(int min, int max) {
		// nextInt throws when max <= min, so an empty range is an error and does not return min.
		return min + random.nextInt(max - min);
	}

	public static boolean isHit(int px, int py, int x, int y, int w, int h) {
		// Half-open box: x + w and y + h lie outside it.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public static boolean isHit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Strict comparisons, so two boxes that only share an edge do not hit.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean isHitRound(int x1, int y1, int r1, int x2, int y2, int r2) {
		// Comparing squared distances needs no square root, and circles that just touch count as a
		// hit; the long products keep large distances from overflowing int.
		long dx = x1 - x2, dy = y1 - y2;
		return dx * dx + dy * dy <= (long) (r1 + r2) * (r1 + r2);
	}

	public static int getXYlength(int x1, int y1, int x2, int y2) {
		// Truncated toward zero: (0, 0) to (3, 4) gives 5, and (0, 0) to (1, 1) gives 1.
		return (int) Math.sqrt((double) (x1 - x2) * (x1 - x2) + (double) (y1 - y2) * (y1 - y2));
	}

	/**
	 * The point r1 + r2 from (x1, y1) on the line towards (x2, y2): the edge isHitRound tests.
	 */
	public static Point getRoundXY(int x1, int y1, int r1, int x2, int y2, int r2) {
		// The floor of 1 keeps coincident points from dividing by zero; the offsets are then zero
		// and the result is (x1, y1).
		double len = Math.max(1, Math.hypot(x2 - x1, y2 - y1));
		return new Point(x1 + (int) ((x2 - x1) * (r1 + r2) / len), y1 + (int) ((y2 - y1) * (r1 + r2) / len));
	}
}
