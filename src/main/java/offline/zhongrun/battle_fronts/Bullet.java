/*
 * Holds one projectile's position, heading and type index, and renders it each frame as either a
 * rotated flying sprite or an explosion animation. The static tables are all indexed by bulletID
 * (0 to 8). Once isdie is set, dieRun advances the explosion frame that drawBullet shows and
 * reports when the explosion has finished.
 */
package offline.zhongrun.battle_fronts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class Bullet {
	public Point XY = new Point();
	// 子弹速度
	public final static byte bulletSpeed = 30, bulletEnemySpeed = 10;
	// 子弹的威力
	public final static short[] bulletPower = { 1, 2, 8, 2, 1, 1, 0, 140, 30 };
	// 子弹是否为范围伤害
	public final static boolean[] isRange = { false, false, true, false, false, false, false, true, true };
	// 子弹的所在编号
	public byte bulletID = 0;
	// 子弹爆炸的动画播放
	public final static byte[][] boomFrame = { { 0, 1, 2 }, { 3, 4, 5, 6 }, { 7, 8, 9, 10, 11 }, { 0, 1, 2 },
			{ 0, 1, 2 }, { 0, 1, 2 }, {},
			{ 23, 24, 25, 26, 27, 28, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 30, 31, 32, 33, 34, 35 },
			{ 45, 46, 47, 48, 49, 50, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 30, 31, 32, 33, 34, 35 } };
	// 子弹的宽高范围
	public final static short[][] bulletWH = { { 15, 9 }, { 15, 12 }, { 48, 40 }, { 20, 20 }, { 15, 12 }, { 15, 9 },
			{ 0, 0 }, { 100, 100 }, { 0, 0 } };
	// 子弹是否爆炸了
	public boolean isdie;
	/**
	 * Position within boomFrame[bulletID]; only dieRun advances it, and only after isdie is set.
	 */
	private byte dieIndex = 0;
	// 子弹动画的计时
	public int bulletTime = 1;
	// 一次性的标记，由 isRock() 读取并清除
	public boolean isRock = false;
	// 子弹的方向角度
	public int angle;

	public Bullet(int x, int y, int angle, byte id) {
		XY.x = x;
		XY.y = y;
		this.angle = angle;
		bulletID = id;
		isdie = false;
		dieIndex = 0;
	}

	public void drawBullet(Canvas g, Paint paint) {
		if (isdie) {
			if (dieIndex >= boomFrame[bulletID].length) {
				dieIndex = (byte) (boomFrame[bulletID].length - 1);
			}
			GameInfo.drawImage(g, 47 + boomFrame[bulletID][dieIndex], XY.x, XY.y, paint, 1);
		} else {
			int temp = bulletID;

			// Types 7 and 8 animate while flying: with bulletTime 10, type 7 gives 15+7+2 = 24,
			// drawn as image 64; type 8 cycles over nine images instead of eight.
			if (bulletID == 7) {
				temp = 15 + bulletID + (bulletTime % 8);
			} else if (bulletID == 8) {
				temp = 35 + bulletID + (bulletTime % 9);
			}
			GameInfo.drawTranImg(g, temp + 40, XY.x, XY.y, paint, 1, angle);
			bulletTime++;
			// Wrapping keeps the counter positive, so the modulo cycling never sees an overflowed
			// value.
			if (bulletTime > 50000) {
				bulletTime = 1;
			}
		}
	}

	/**
	 * Returns true exactly once, when the explosion has played past its last frame, and rewinds
	 * dieIndex; an empty frame list ends on the first call.
	 */
	public boolean dieRun() {
		if (isdie) {
			dieIndex++;
			if (dieIndex >= boomFrame[bulletID].length) {
				dieIndex = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads and clears the flag, so only the first caller after it is set sees true.
	 */
	public boolean isRock() {
		if (isRock) {
			isRock = false;
			return true;
		}
		return false;
	}
}
