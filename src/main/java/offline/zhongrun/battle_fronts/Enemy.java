/*
 * Models one enemy unit. Static tables indexed by enemy type (0 to 8) give its sprite frames,
 * size, life, speed, score and weapon, and each instance tracks its position, heading, life and an
 * animation state. Each tick the game is to call enemyRun to advance the state machine, steer,
 * move and fire through GameCanvas, and drawEnemy to render the current frame. States run from
 * STOP (moving and shooting) through ATTACK and FLASH (one-shot animations that return to STOP)
 * and DIED (death animation) to DISA (finished and drawn as nothing).
 */
package offline.zhongrun.battle_fronts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Vector;

public class Enemy {

	public static final byte SPEED_LINE = 0;
	public static final byte SPEED_HERO = 1;
	public static final byte SPEED_RANDOM = 2;

	public static final byte STATE_STOP = 0;
	public static final byte STATE_DIED = 1;
	public static final byte STATE_FLASH = 2;
	public static final byte STATE_DISA = 3;
	public static final byte STATE_ATTACK = 4;

	/**
	 * Walk-cycle sprite frames, four per enemy type; enemyRun loops through them while in STOP.
	 */
	private static final byte ENEMYFRAME[][] = { { 0, 1, 2, 3 },
			{ 4, 5, 6, 7 }, { 12, 13, 14, 15 }, { 16, 17, 18, 19 },
			{ 20, 21, 22, 23 }, { 28, 29, 30, 31 }, { 40, 41, 42, 43 },
			{ 48, 49, 50, 51 }, { 56, 57, 58, 59 } };

	
	/**
	 * Attack animation frames per type. Only green, blue, black and ENEMY_HANGMU have frames, and
	 * enemyRun enters ATTACK only for those types, so drawEnemy never indexes an empty row.
	 */
	private static final byte ENEMY_FRAME_ATTACK[][] = {
			{},
			{ 8, 9, 10, 11 },
			{},
			{},
			{ 24, 25, 26, 27 },
			{},
			{ 44, 45, 46, 47 },
			{ 52, 53, 54, 55 },
			{} };

	/**
	 * Death frames: row 1 is for ENEMY_BLACK and ENEMY_HANGMU, which replay it five times (30
	 * ticks); row 0 is for every other type, played once (6 ticks).
	 */
	private static final byte ENEMY_DIEFRAME[][] = { { 60, 61, 62, 63, 64, 65 },
			{ 60, 61, 62, 63, 64, 65 } };
	/**
	 * Entry animation for ENEMY_YELLOW, which the constructor starts in FLASH; it lasts 8 ticks,
	 * and the enemy neither moves nor fires during it.
	 */
	private static final byte ENEMY_FLASHFRAME[] = { 32, 33, 34, 35, 36, 37, 38, 39 };

	public static final short[][] enemyWH = { { 47, 47 }, { 75, 75 },
			{ 50, 50 }, { 50, 50 }, { 75, 75 }, { 50, 50 }, { 90, 90 },
			{ 120, 120 }, { 50, 50 } };
	public static final byte[] enemyFundRate = { 20, 20, 20, 20, 20, 20, 20,
			20, 20 };
	/**
	 * Starting hit points per type, reduced by setLife.
	 */
	private static final int[] LIFE =
		{ 3, 30, 3, 1, 30, 3, 200, 150, 1 };
	// Score for a kill, ten times the type's LIFE
	public static final int[] enemyScore =
		{ 30, 300, 30, 10, 300, 30, 2000, 1500, 10 };
	public static final byte ENEMY_GRAY = 0;
	public static final byte ENEMY_GREEN = 1;
	public static final byte ENEMY_RED = 2;
	public static final byte ENEMY_PURPLE = 3;
	public static final byte ENEMY_BLUE = 4;
	public static final byte ENEMY_YELLOW = 5;
	public static final byte ENEMY_BLACK = 6;
	public static final byte ENEMY_HANGMU = 7;
	public static final byte ENEMY_XIAOFEIJI = 8;

	private static final byte BULLET_NO = 0;
	private static final byte BULLET_ONLY = 1;
	private static final byte BULLET_THREE = 2;
	private static final byte BULLET_FIVE = 3;
	private static final byte BULLET_ZIDAN = 4;
	private static final byte BULLET_YUEYA = 5;
	private static final byte BULLET_FEIJI = 6;
	private static final byte BULLET_HUWANGTANKE = 7;
	/**
	 * Weapon per enemy type: gray, purple and yellow map to BULLET_NO and never fire.
	 */
	private static final byte BULLETTYPE[] = { BULLET_NO, BULLET_ONLY,
			BULLET_YUEYA, BULLET_NO, BULLET_THREE, BULLET_NO, BULLET_FIVE,
			BULLET_HUWANGTANKE, BULLET_ZIDAN };


	/**
	 * Sequential ID taken from the shared tempID counter; the counter stops at 999999999, so every
	 * enemy created after that gets the same ID.
	 */
	public int enemyID = 0;
	private static int tempID = 0;

	public byte enemyIndex = 0;

	private int myLife = 0;

	public Point enemyXY = new Point();

	public Point enemyMoveXY = new Point();
	/**
	 * Pixels moved per tick along the heading, per type.
	 */
	private static final int[] ENEMYSPEED =
		{ 6, 2, 6, 8, 4, 6, 2, 2, 5 };

	// Reload time, indexed by bullet type
	private final int[] BULLETTIME =
		{ 0, 70, 70, 70, 100, 100, 40, 30 };
	private int bulletTimer = 0;

	/**
	 * Countdown to the next re-aim for SPEED_HERO enemies: the first re-aim comes after 5 ticks,
	 * then one every 20.
	 */
	private byte enemyIntTime = 5;

	private int enemyAngle = 0;
	private int tempEnemyAngle = 0;

	private byte state = 0;
	/**
	 * Animation frame within the current state; setState resets it to 0.
	 */
	private byte frame = 0;

	/**
	 * Steering mode per type: only gray travels toward its fixed move point, and all the others
	 * home on the hero.
	 */
	public static final byte SPEEDDIR[] = { SPEED_LINE, SPEED_HERO,
			SPEED_HERO, SPEED_HERO, SPEED_HERO, SPEED_HERO, SPEED_HERO,
			SPEED_HERO, SPEED_HERO };

	/**
	 * Creates an enemy of type E_Index at (x, y), heading toward (moveX, moveY). E_Index must be 0
	 * to 8, since it indexes every per-type table.
	 */
	public Enemy(byte E_Index, int x, int y, int moveX, int moveY) {
		enemyID = tempID;
		tempID++;
		if (tempID > 999999999) {
			tempID = 999999999;
		}
		enemyIndex = E_Index;

		myLife = LIFE[enemyIndex];

		enemyXY.x = x;
		enemyXY.y = y;

		enemyMoveXY.x = moveX;
		enemyMoveXY.y = moveY;

		enemyAngle = GameInfo.getAngle(moveX - x, moveY - y);

		// Yellow enemies begin with the flash animation instead of moving at once.
		if (E_Index == ENEMY_YELLOW) {
			state = STATE_FLASH;
		} else {
			state = STATE_STOP;
		}

		if (SPEEDDIR[enemyIndex] == SPEED_RANDOM) {
			enemyIntTime = 1;
		}
	}

	/**
	 * Advances one tick: it counts frames in the current state, and only in STOP does it steer,
	 * move and fire. heroXY is the aim point, and game receives the new bullets.
	 */
	public void enemyRun(Point heroXY, GameCanvas game) {
		if (state == STATE_DIED) {
			frame++;
			if (enemyIndex == ENEMY_BLACK || enemyIndex == ENEMY_HANGMU) {
				// Black and ENEMY_HANGMU show the 6-frame explosion five times, so they reach DISA
				// after 30 ticks; other types reach it after 6.
				if (frame >= ENEMY_DIEFRAME[1].length  *5) {
					setState(STATE_DISA);
				}
			} else {
				if (frame >= ENEMY_DIEFRAME[0].length) {
					setState(STATE_DISA);
				}
			}
		} else if (state == STATE_FLASH) {

			frame++;
			if (frame >= ENEMY_FLASHFRAME.length) {
				setState(STATE_STOP);
			}
		} else if (state == STATE_ATTACK) {
			frame++;
			// The attack animation lasts 4 frames, after which the enemy resumes moving.
			if (frame >= ENEMY_FRAME_ATTACK[enemyIndex].length) {
				setState(STATE_STOP);
			}
		} else if (state == STATE_STOP) {

			frame++;
			if (frame >= ENEMYFRAME[enemyIndex].length) {
				frame = 0;
			}

			// Homing types re-aim only when the countdown reaches zero, so between updates they
			// keep their previous heading.
			if (SPEEDDIR[enemyIndex] == SPEED_HERO) {
				enemyIntTime--;
				if (enemyIntTime == 0) {
					enemyIntTime = 20;
					enemyAngle = GameInfo.getAngle(heroXY.x - enemyXY.x,
							heroXY.y - enemyXY.y);
				}
			} else if (SPEEDDIR[enemyIndex] == SPEED_RANDOM) {
				enemyIntTime--;
				if (enemyIntTime <= 0) {
					enemyIntTime = 40;
					if (enemyXY.x <= 40) {
						if (enemyXY.y <= 40) {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = -enemyAngle + 45;
							} else {
								tempEnemyAngle = 360 - enemyAngle + 45;
							}
						} else if (enemyXY.y >= 440) {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = -enemyAngle - 45;
							} else {
								tempEnemyAngle = 360 - enemyAngle - 45;
							}
						} else {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = -enemyAngle;
							} else {
								tempEnemyAngle = 360 - enemyAngle;
							}
						}
					} else if (enemyXY.x >= 814) {
						if (enemyXY.y <= 40) {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = -enemyAngle + 180 - 45;
							} else {
								tempEnemyAngle = 360 - enemyAngle + 180 - 45;
							}
						} else if (enemyXY.y >= 440) {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = -enemyAngle + 180 + 45;
							} else {
								tempEnemyAngle = 360 - enemyAngle + 180 + 45;
							}
						} else {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = -enemyAngle + 180;
							} else {
								tempEnemyAngle = 360 - enemyAngle + 180;
							}
						}
					} else {
						if (enemyXY.y <= 40) {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = -enemyAngle + 90;
							} else {
								tempEnemyAngle = 360 - enemyAngle + 90;
							}
						} else if (enemyXY.y >= 440) {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = -enemyAngle + 270;
							} else {
								tempEnemyAngle = 360 - enemyAngle + 270;
							}
						} else {
							if (GameInfo.getRandom(0, 2) == 1) {
								tempEnemyAngle = GameInfo.getRandom(-90, 90);
							} else {
								tempEnemyAngle = 360;
							}
						}
					}
				}
				tempEnemyAngle = tempEnemyAngle % 360;

				if (enemyIntTime == 40) {
					enemyAngle = enemyAngle
							+ ((tempEnemyAngle % 19) + 0) < 0 ? enemyAngle
							+ (tempEnemyAngle % 19) + 360 : enemyAngle
							+ (tempEnemyAngle / 19) >= 360 ? enemyAngle
							+ ((tempEnemyAngle % 19) + 0) - 360 : enemyAngle
							+ ((tempEnemyAngle % 19) + 0);
				} else if (enemyIntTime >= 21) {
					enemyAngle = enemyAngle + (tempEnemyAngle / 19) < 0 ? enemyAngle
							+ (tempEnemyAngle / 19) + 360
							: enemyAngle + (tempEnemyAngle / 19) >= 360 ? enemyAngle
									+ (tempEnemyAngle / 19) - 360 : enemyAngle
									+ (tempEnemyAngle / 19);
				}
			} else {
				// SPEED_LINE re-aims at its fixed move point every tick.
				enemyAngle = GameInfo.getAngle(
						enemyMoveXY.x - enemyXY.x,
						enemyMoveXY.y - enemyXY.y);
			}
			// Sine and cosine come scaled by 65536; multiplying by the speed and shifting right 16
			// gives whole pixels. For example, speed 6 at a cosine of 32768 gives 196608 >> 16 = 3
			// px.
			final int tempSin = GameInfo.sineTimes65536(enemyAngle);
			final int tempCos = GameInfo.cosineTimes65536(enemyAngle);
			enemyXY.x += (ENEMYSPEED[enemyIndex] * tempCos) >> 16;
			enemyXY.y += (ENEMYSPEED[enemyIndex] * tempSin) >> 16;
			// Off-screen enemies keep moving, but they neither fire nor count down their reload
			// timer.
			if (enemyXY.x < -20 || enemyXY.x > 874 || enemyXY.y < -20
					|| enemyXY.y > 500) {
				return;
			}
			if (BULLETTYPE[enemyIndex] == BULLET_NO) {
				return;
			}

			// Fires when the timer is 0, so the first shot comes on the first on-screen STOP tick.
			if (bulletTimer == 0) {
				bulletTimer = BULLETTIME[BULLETTYPE[enemyIndex]];
				// Aim angle from the enemy to the hero; the spread shots offset it in steps of 30.
				final int angle = GameInfo.getAngle(heroXY.x - enemyXY.x, heroXY.y - enemyXY.y);
				if (BULLETTYPE[enemyIndex] == BULLET_ONLY) {
					game.addEnemyBullet((byte) 4, enemyXY, angle);
				} else if (BULLETTYPE[enemyIndex] == BULLET_THREE) {
					game.addEnemyBullet((byte) 4, enemyXY, GameInfo
							.getAngle(angle - 30));
					game.addEnemyBullet((byte) 4, enemyXY, angle);
					game.addEnemyBullet((byte) 4, enemyXY, GameInfo
							.getAngle(angle + 30));
				} else if (BULLETTYPE[enemyIndex] == BULLET_FIVE) {
					game.addEnemyBullet((byte) 4, enemyXY, GameInfo
							.getAngle(angle - 60));
					game.addEnemyBullet((byte) 4, enemyXY, GameInfo
							.getAngle(angle - 30));
					game.addEnemyBullet((byte) 4, enemyXY, angle);
					game.addEnemyBullet((byte) 4, enemyXY, GameInfo
							.getAngle(angle + 30));
					game.addEnemyBullet((byte) 4, enemyXY, GameInfo
							.getAngle(angle + 60));
				} else if (BULLETTYPE[enemyIndex] == BULLET_ZIDAN) {
					game.addEnemyBullet((byte) 6, enemyXY, GameInfo
							.getAngle(angle));
				} else if (BULLETTYPE[enemyIndex] == BULLET_YUEYA) {
					game.addEnemyBullet((byte) 5, enemyXY, GameInfo
							.getAngle(angle));
				} 
				else if (BULLETTYPE[enemyIndex] == BULLET_FEIJI) {
					GameCanvas.enemyVer.addElement(new Enemy(ENEMY_XIAOFEIJI,
							enemyXY.x + (GameInfo.getRandom(1, 3) == 2 ? 60 : -60), enemyXY.y
									+ (GameInfo.getRandom(1, 3) == 2 ? 60 : -60), GameInfo.getRandom(-100, 100), GameInfo.getRandom(-100, 100)));
				} 
				else if (BULLETTYPE[enemyIndex] == BULLET_HUWANGTANKE) {
					// ENEMY_HANGMU either launches an ENEMY_XIAOFEIJI 100 px away on both axes,
					// added directly to GameCanvas.enemyVer with a random move target, or fires a
					// five-way spread and plays its attack animation.
					if(GameInfo.getRandom(0, 2) > 0) {
					GameCanvas.enemyVer.addElement(new Enemy(ENEMY_XIAOFEIJI,
							enemyXY.x + (GameInfo.getRandom(1, 2) == 2 ? 100 : -100), enemyXY.y
									+ (GameInfo.getRandom(1, 2) == 2 ? 100 : -100), GameInfo.getRandom(-100, 100), GameInfo.getRandom(-100, 100)));
					}
					else{
						game.addEnemyBullet((byte) 4, enemyXY, GameInfo
								.getAngle(angle - 60));
						game.addEnemyBullet((byte) 4, enemyXY, GameInfo
								.getAngle(angle - 30));
						game.addEnemyBullet((byte) 4, enemyXY, angle);
						game.addEnemyBullet((byte) 4, enemyXY, GameInfo
								.getAngle(angle + 30));
						game.addEnemyBullet((byte) 4, enemyXY, GameInfo
								.getAngle(angle + 60));
						setState(STATE_ATTACK);
					}
				}
				// Types with attack frames switch to ATTACK after shooting. ENEMY_HANGMU is
				// excluded here, so it animates only after its spread shot and not after a launch.
				if (ENEMY_FRAME_ATTACK[enemyIndex].length > 0 && enemyIndex != ENEMY_HANGMU) {
					setState(STATE_ATTACK);
				}
			} else {
				bulletTimer--;
			}
		}
	}
	/**
	 * Subtracts lose from the remaining life and returns true once life is at or below zero; for
	 * example, green (30) hit for 10 returns true on the third hit. It does not change the state
	 * itself.
	 */
	public boolean setLife(int lose) {
		myLife -= lose;
		if (myLife <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Offset applied to the large death explosion; getRandom(0, 40) - 20 centres the range on the
	 * enemy, so each replay appears at a different spot.
	 */
	private int boom_X = 0;
	private int boom_Y = 0;

	/**
	 * Draws the frame for the current state at enemyXY. Walk and attack frames are rotated by the
	 * heading, while death and flash frames are not. Table values are offset by 98 before being
	 * passed to GameInfo.
	 */
	public void drawEnemy(Canvas g, Paint p) {

		if (state == STATE_DISA) {
			return;
		}
		if (state == STATE_DIED) {
			if (enemyIndex == ENEMY_BLACK || enemyIndex == ENEMY_HANGMU) {
				// A new offset is picked at the start of each 6-frame replay.
				if (frame % (ENEMY_DIEFRAME[1].length) == 0) {
					if((frame /( ENEMY_DIEFRAME[1].length) )>= 4)
					{
						boom_X = 0;
						boom_Y = 0;
					}
					boom_X = GameInfo.getRandom(0, 40) - 20;
					boom_Y = GameInfo.getRandom(0, 40) - 20;
				}
				// Clamps frame to the last valid index so drawing never reads past the table, even
				// when it runs before enemyRun has moved to the next state.
				if (frame >= ENEMY_DIEFRAME[1].length * 5) {
					frame = (byte) (ENEMY_DIEFRAME[1].length * 5 - 1);
				}
			} 
			else {
				if (frame >= ENEMY_DIEFRAME[0].length) {
					frame = (byte) (ENEMY_DIEFRAME[0].length - 1);
				}
			}
		} else if (state == STATE_FLASH) {
			if (frame >= ENEMY_FLASHFRAME.length) {
				frame = (byte) (ENEMY_FLASHFRAME.length - 1);
			}
		} else if (state == STATE_ATTACK) {
			if (frame >= ENEMY_FRAME_ATTACK[enemyIndex].length) {
				frame = (byte) (ENEMY_FRAME_ATTACK[enemyIndex].length - 1);
			}
		} else {
			if (frame >= ENEMYFRAME[enemyIndex].length) {
				frame = (byte) (ENEMYFRAME[enemyIndex].length - 1);
			}
		}
		if (state == STATE_STOP) {
			GameInfo.drawTranImg(g, ENEMYFRAME[enemyIndex][frame] + 98,
					enemyXY.x, enemyXY.y,
					p, 1, enemyAngle);
		} else if (state == STATE_DIED) {
			if (enemyIndex == ENEMY_BLACK || enemyIndex == ENEMY_HANGMU) {
				GameInfo.drawImage(g,
						ENEMY_DIEFRAME[1][frame % (ENEMY_DIEFRAME[1].length)] + 98,
						enemyXY.x + boom_X, enemyXY.y + boom_Y,
						p, 1);
			} 
			else {
				GameInfo.drawImage(g, ENEMY_DIEFRAME[0][frame] + 98,
						enemyXY.x, enemyXY.y, p,
						1);
			}

		} else if (state == STATE_FLASH) {
			GameInfo.drawImage(g, ENEMY_FLASHFRAME[frame] + 98,
					enemyXY.x, enemyXY.y, p,
					1);
		} else if (state == STATE_ATTACK) {
			GameInfo.drawTranImg(g, ENEMY_FRAME_ATTACK[enemyIndex][frame] + 98,
					enemyXY.x, enemyXY.y, p,
					1, enemyAngle);
		}

	}

	/**
	 * Changing state always restarts the animation at frame 0.
	 */
	public void setState(byte sta) {
		frame = 0;
		state = sta;
	}
	
	public boolean hastohit()
	{
		return state == STATE_STOP;
	}

	/**
	 * Only a moving enemy counts as hittable; flashing, attacking or dying enemies return false.
	 */
	public boolean canHit() {
		if (state == STATE_STOP) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDisa() {
		return state == STATE_DISA;
	}

	public boolean isDied() {
		return state == STATE_DIED;
	}

	/**
	 * True only for black or ENEMY_HANGMU while dying.
	 */
	public boolean isRock() {
		if(enemyIndex == ENEMY_HANGMU || enemyIndex == ENEMY_BLACK)
		{
			return state == STATE_DIED;
		}
		return false;
	}
}
