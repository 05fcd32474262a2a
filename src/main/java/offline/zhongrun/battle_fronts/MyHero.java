/*
 * Keeps the player character's position, lives, animation state, weapon upgrade and stock of
 * special items, and advances them one game tick at a time. A GameCanvas drives it by calling
 * myHeroRun each tick. That call steps the animation, counts down the invincibility, weapon and
 * bomb timers, moves the hero along the static dirangle at the speed chosen in setHeroDir, and
 * asks the canvas to spawn halos, bullets and the respawn bomb. drawHero and drawHeroAngle then
 * paint the current frame and an aiming crosshair. The item setters only spend or add counters and
 * report whether they did, leaving the effect to the caller; on an empty stock they post a message
 * to Charging.sendSMS.
 */
package offline.zhongrun.battle_fronts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class MyHero {
    public static final byte STATE_STOP = 0;
    public static final byte STATE_STOPACT = 1;
    public static final byte STATE_MOVE = 2;
    public static final byte STATE_MOVEACT = 3;
    public static final byte STATE_DIED = 4;
    public static final byte STATE_NEW = 5;
    public static final boolean isChangle = false;
    /**
     * Ticks of invincibility left. It is set to 50 after a respawn and counted down in myHeroRun;
     * while it is nonzero, getHit is false and drawHero blinks.
     */
    public byte heroinvtime;//无敌时间
    public int heroAngle;//炮筒指向
    /**
     * Movement direction in degrees, static and so shared by every instance; initData resets it to
     * 0 and heroMoveByAngle reads it each tick.
     */
    public static int dirangle = 0;
    /**
     * The hero respawns while a hit leaves this at 0 or more; a hit that takes it below 0 makes
     * setLife return true instead.
     */
    public int myLife = 0;//剩余生命数
    public boolean isover;//游戏结束
    /**
     * While true, myHeroRun only plays the STATE_FRAME[6] animation and skips movement, timers and
     * firing.
     */
    public boolean isJa;//扎到尖刺上

    /**
     * Turning the field on needs a living state and spends one fieldQuantity, restarting the
     * flag_field blink counter; turning it off always succeeds. With no stock it returns false
     * and, when GameCanvas.isAct is set, posts message 6 to Charging.sendSMS.
     */
    public boolean setField(boolean bl) {
        boolean setSuccess = false;
        if (bl == FIELD_ON) {
            if (state == STATE_DIED || state == STATE_NEW) {

            } else {
                if (fieldQuantity <= 0) {
                    if (GameCanvas.isAct) {
                        GameCanvas.smsIndex = 6;
                        Charging.sendSMS.sendEmptyMessage(6);
                    }
                } else {
                    fieldQuantity--;
                    flag_field = 0;
                    field = bl;
                    setSuccess = true;
                }
            }
        } else {
            field = bl;
            setSuccess = true;
        }
        return setSuccess;
    }

    /**
     * Only spends one airSupportQuantity and reports it; the caller applies the air support on
     * true. It fails while dying or respawning, or with an empty stock, and in the empty case
     * posts message 2 when GameCanvas.isAct is set.
     */
    public boolean setAirSupport() {
        boolean setSuccess = false;
        if (state == STATE_DIED || state == STATE_NEW) {

        } else {
            if (airSupportQuantity <= 0) {
                if (GameCanvas.isAct) {
                    GameCanvas.smsIndex = 2;
                    Charging.sendSMS.sendEmptyMessage(2);
                }
            } else {
                airSupportQuantity--;
                setSuccess = true;
            }
        }
        return setSuccess;
    }

    /**
     * Same pattern as setAirSupport, but for landmineQuantity and with message 3.
     */
    public boolean setLandmine() {
        boolean setSuccess = false;
        if (state == STATE_DIED || state == STATE_NEW) {

        } else {
            if (landmineQuantity <= 0) {
                if (GameCanvas.isAct) {
                    GameCanvas.smsIndex = 3;
                    Charging.sendSMS.sendEmptyMessage(3);
                }
            } else {
                landmineQuantity--;
                setSuccess = true;
            }
        }
        return setSuccess;
    }

    /**
     * Places the fort at the hero's own position.
     */
    public boolean setFort(GameCanvas game) {
        return setFort(game, heroXY.x, heroXY.y);
    }

    /**
     * Unlike the other item setters, this one does not check the hero's state. The fort faces
     * heroAngle % 360, so an angle of 370 becomes 10.
     */
    public boolean setFort(GameCanvas game, int x, int y) {
        boolean setSuccess = true;
        if (fortQuantity <= 0) {
            setSuccess = false;
            if (GameCanvas.isAct) {
                GameCanvas.smsIndex = 1;
                Charging.sendSMS.sendEmptyMessage(1);
            }
        } else {
            game.addFort(x, y, heroAngle % 360);
            fortQuantity--;
        }
        return setSuccess;
    }

    public static final byte DIR_NONE = 0;       //初始方向
    public static final byte DIR_UP = 1;         //方向向上
    public static final byte DIR_DOWN = 2;       //方向向下
    public static final byte DIR_LEFT = 4;       //方向向左
    public static final byte DIR_RIGHT = 8;      //方向向右


    /**
     * Animation frames per state. Rows 0 to 5 are indexed by the STATE_ constants, and row 6 is
     * indexed by jaframe for the spike animation. Each value plus 195 is the image index passed to
     * GameInfo.
     */
    private static final byte STATE_FRAME[][] = {
            {0, 1, 2, 3,},
            {4, 5, 6, 7, 8, 9, 10, 11},
            {4, 5, 6, 7, 8, 9, 10, 11},
            {4, 5, 6, 7, 8, 9, 10, 11},
            {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23},
            {24, 25, 26, 27, 28, 29, 30, 31, 32,},
            {33, 34, 33, 34, 33, 34, 33, 34, 33, 34},
    };

    public static final byte WEAPONS_NONE = 0;       //手枪
    public static final byte WEAPONS_PEN = 1;        //双管枪
    public static final byte WEAPONS_CRAYON = 2;     //蜡笔枪
    public static final byte WEAPONS_PENCIL = 3;     //铅笔枪
    /**
     * Current gun; it reverts to WEAPONS_NONE when weaponsTime reaches 0 or whenever setLife takes
     * effect.
     */
    private byte weaponsIndex = 0;
    public final static byte[] heroWH = {15, 15};
    public final static byte heroHitToolWH[] = {40, 40};
    public int bombNum = 0;          //拥有的bomb数
    private int fieldQuantity = 0;
    private int fortQuantity = 0;
    private int airSupportQuantity = 0;
    private int landmineQuantity = 0;
    /**
     * Bomb cooldown in ticks. useBomb requires it to be 0 and then sets it back to 20, and
     * myHeroRun counts it down.
     */
    private byte bombtime = 20;
    public Point heroXY = new Point();      //主角屏幕坐标
    private int weaponsTime = 0;
    private final int MAXWEAPONSTIME = 200;
    private byte heroDir;
    private int bullettime;
    /**
     * One of STATE_STOP to STATE_NEW; setState changes it and also rewinds stateframe.
     */
    private byte state;
    private byte stateframe;
    private byte jaframe;
    /**
     * Pixels moved per tick: 0, 5 or 10, as chosen by setHeroDir.
     */
    private byte heroSpeed;
    public static byte bulletx[][] = {     //子弹发射位置设置
            {46, 24},
            {39, 28}, {32, 37}, {24, 43},
            {6, 48}, {12, 48}, {-6, 48}, {-8, 49}, {-17, 48}, {-25, 46},
            {14, 46}, {6, 49}, {-6, 46}, {-13, 54}, {-18, 48},
            {-31, 43}, {-38, 39}, {-41, 31}, {-47, 24},
            {-49, 16}, {-50, 6}, {-50, -2}, {-48, -11}, {-46, -20}, {-46, -27}, {-38, -33},
            {-29, -38}, {21, -39}, {30, -36}, {35, -30}, {38, -23}, {44, -15}, {44, -8}, {44, 0},
            {44, 10},
            {46, 15},
    };

    /**
     * Resets the hero for a level start. The static dirangle goes to 0 and the speed to 0 through
     * setState, so the hero stays still until setDirAngle is called.
     */
    public void initData(int herox, int heroy, int life, int bombnum, int angle) {
        heroXY.x = herox;
        heroXY.y = heroy;
        myLife = life;
        bombNum = bombnum;
        dirangle = 0;
        bullettime = 0;
        heroAngle = angle;
        setState(STATE_STOP);
        heroinvtime = 0;
        isover = false;
        isJa = false;
    }

    /**
     * Joystick input: the angle becomes the shared movement direction and len picks the speed.
     * heroDir is cleared because movement goes by angle.
     */
    public void setDirAngle(int angle, int len) {
        dirangle = angle;
        setHeroDir(DIR_NONE, len);
    }

    /**
     * 0---静止;
     * 1---上;
     * 2---下;
     * 4---左;
     * 8---右;
     */
    public void setHeroDir(byte dir, int len) {
        heroDir = dir;

        // Speed follows stick distance, with a dead zone below 4 and full speed at 40 or more. For
        // example, len 20 gives 5 pixels per tick and len 3 gives 0.
        if (len < 4) {
            heroSpeed = 0;
        } else if (len >= 40) {
            heroSpeed = 10;
        } else {
            heroSpeed = 5;
        }
    }

    public void setState(byte index) {
        // An out-of-range index leaves the state unchanged; a valid one restarts its animation at
        // frame 0.
        if (index >= STATE_STOP && index <= STATE_NEW) {
            state = index;
            stateframe = 0;
        }
        if (index == STATE_STOP) {
            heroSpeed = 0;
        }
    }

    public void setWeapons(byte index) {
        // Indexes 1 to 3 arm the upgrade for MAXWEAPONSTIME (200) ticks; anything else, including
        // 0, falls back to the pistol with no timer.
        if (index > WEAPONS_NONE && index <= WEAPONS_PENCIL) {
            weaponsIndex = index;
            weaponsTime = MAXWEAPONSTIME;
        } else {
            weaponsIndex = WEAPONS_NONE;
            weaponsTime = 0;
        }
    }

    /**
     * Runs one game tick, and the order matters. The spike animation pre-empts everything else.
     * Next the frame advances: a finished DIED becomes NEW, and a finished NEW becomes STOP with
     * 50 ticks of invincibility and a bomb through game.useBomb. Only living states go on to the
     * timers, movement and firing.
     */
    public void myHeroRun(GameCanvas game) {
        if (state == STATE_MOVE || state == STATE_MOVEACT) {
            game.addHalo(heroXY.x, heroXY.y);
        }
        if (isJa) {
            jaframe++;
            if (jaframe >= STATE_FRAME[6].length) {
                jaframe = 0;
                isJa = false;
            }
            return;
        }
        stateframe++;
        if (stateframe >= STATE_FRAME[state].length) {
            stateframe = 0;
            if (state == STATE_DIED) {
                setState(STATE_NEW);
                return;
            } else if (state == STATE_NEW) {
                setState(STATE_STOP);
                heroinvtime = 50;
                game.useBomb();
                return;
            } else if (state == STATE_STOPACT) {
                setState(STATE_STOP);
            } else if (state == STATE_MOVEACT) {
                setState(STATE_MOVE);
            }
        }
        if (state == STATE_DIED || state == STATE_NEW) {
            return;
        }
        //无敌时间倒数
        if (heroinvtime > 0) {
            heroinvtime--;
            if (heroinvtime <= 0) {
                heroinvtime = 0;
            }
        }
        //升级武器时间倒数
        if (weaponsTime > 0) {
            weaponsTime--;
            if (weaponsTime <= 0) {
                weaponsTime = 0;
                weaponsIndex = WEAPONS_NONE;
            }
        }
        // Any living hero that reaches this point leaves STATE_STOP, so movement is applied on
        // every living tick.
        if (state == STATE_STOP) {
            setState(STATE_MOVE);
        }
        heroMoveByAngle();
        bullettime++;
        // Keeps the counter bounded. The modulo tests below set the fire rate: every 2nd tick for
        // the pistol and pen, every 15th for the crayon and every 3rd for the pencil.
        bullettime %= 100000;
        switch (weaponsIndex) {
            case WEAPONS_NONE:
                if (bullettime % 2 == 0) {
                    // The hero switches to the firing animation only when not already in it, so an
                    // ongoing firing animation is not restarted on each shot.
                    if (state != STATE_STOPACT && state != STATE_MOVEACT) {
                        setState((state == STATE_STOP) ? STATE_STOPACT : STATE_MOVEACT);
                    }
                    game.addHeroBullet(WEAPONS_NONE, getBulletXY(), heroAngle);
                }
                break;
            case WEAPONS_PEN:
                if (bullettime % 2 == 0) {
                    if (state != STATE_STOPACT && state != STATE_MOVEACT) {
                        setState((state == STATE_STOP) ? STATE_STOPACT : STATE_MOVEACT);
                    }
                    game.addHeroBullet(WEAPONS_PEN, getBulletXY(), heroAngle);
                }
                break;
            case WEAPONS_CRAYON:
                if (bullettime % 15 == 0) {
                    if (state != STATE_STOPACT && state != STATE_MOVEACT) {
                        setState((state == STATE_STOP) ? STATE_STOPACT : STATE_MOVEACT);
                    }
                    // The crayon fires two parallel shots 24 pixels either side of the muzzle. The
                    // perpendicular at heroAngle+90 offsets p0, then subtracting twice that offset
                    // mirrors it to the other side. For example, at heroAngle 0, cos 90 is 0 and
                    // sin 90 is 1, so the shots start at (x, y+24) and (x, y-24).
                    Point p0 = getBulletXY();
                    p0.x += (GameInfo.cosineTimes65536((heroAngle + 90) % 360) * 24 >> 16);
                    p0.y += (GameInfo.sineTimes65536((heroAngle + 90) % 360) * 24 >> 16);
                    game.addHeroBullet(WEAPONS_CRAYON, p0, heroAngle);
                    p0.x -= (p0.x - getBulletXY().x) * 2;
                    p0.y -= (p0.y - getBulletXY().y) * 2;
                    game.addHeroBullet(WEAPONS_CRAYON, p0, heroAngle);
                }
                break;
            case WEAPONS_PENCIL:
                if (bullettime % 3 == 0) {
                    if (state != STATE_STOPACT && state != STATE_MOVEACT) {
                        setState((state == STATE_STOP) ? STATE_STOPACT : STATE_MOVEACT);
                    }
                    // The pencil fans three shots at heroAngle+30, heroAngle and heroAngle-30
                    // degrees.
                    game.addHeroBullet(WEAPONS_PENCIL, getBulletXY(), getBulletAngle(30));
                    game.addHeroBullet(WEAPONS_PENCIL, getBulletXY(), heroAngle);
                    game.addHeroBullet(WEAPONS_PENCIL, getBulletXY(), getBulletAngle(-30));
                }
                break;
        }
        // The bomb cooldown counts down to 0 and stops there.
        if (bombtime != 0) {
            bombtime--;
            if (bombtime <= 0) {
                bombtime = 0;
            }
        }
    }

    private void heroMoveByDir() {
        if ((heroDir & DIR_UP) == DIR_UP) {
            heroXY.y -= heroSpeed;
            if (heroXY.y <= 50) {
                heroXY.y = 50;
            }
        }
        if ((heroDir & DIR_DOWN) == DIR_DOWN) {
            heroXY.y += heroSpeed;
            if (heroXY.y >= 430) {
                heroXY.y = 430;
            }
        }
        if ((heroDir & DIR_LEFT) == DIR_LEFT) {
            heroXY.x -= heroSpeed;
            if (heroXY.x <= 50) {
                heroXY.x = 50;
            }
        }
        if ((heroDir & DIR_RIGHT) == DIR_RIGHT) {
            heroXY.x += heroSpeed;
            if (heroXY.x >= 804) {
                heroXY.x = 804;
            }
        }

    }

    //按摇杆角度移动
    private void heroMoveByAngle() {
        // Sine and cosine come scaled by 65536, so speed * cos >> 16 is the pixel step; the
        // multiplication binds before the shift. For example, speed 10 at angle 0 moves x by 10
        // and y by 0. The position is then clamped to x 50 to 804 and y 50 to 430.
        int sinB = GameInfo.sineTimes65536(dirangle);
        int cosB = GameInfo.cosineTimes65536(dirangle);
        heroXY.x += heroSpeed * cosB >> 16;
        heroXY.y += heroSpeed * sinB >> 16;
        if (heroXY.y <= 50) {
            heroXY.y = 50;
        }
        if (heroXY.y >= 430) {
            heroXY.y = 430;
        }
        if (heroXY.x <= 50) {
            heroXY.x = 50;
        }
        if (heroXY.x >= 804) {
            heroXY.x = 804;
        }
    }

    /**
     * Has no effect while the field is on; otherwise every call drops the weapon upgrade. It
     * returns true only when myLife falls below 0, and a negative change that leaves 0 or more
     * starts the death animation. For example, myLife 1 with -1 gives 0 and STATE_DIED, while
     * myLife 0 with -1 gives -1 and returns true with the state unchanged.
     */
    public boolean setLife(int addLife) {
        boolean setSuccess = false;
        if (!field) {
            setWeapons(WEAPONS_NONE);
            myLife += addLife;
            if (myLife < 0) {
                setSuccess = true;
            } else if (addLife < 0) {
                setState(STATE_DIED);
            }
        }
        return setSuccess;
    }

    /**
     * Returns a new Point equal to heroXY, so callers such as the crayon branch can shift it
     * without moving the hero.
     */
    private Point getBulletXY() {
        Point bulletmoveXY = new Point();
        bulletmoveXY.x = heroXY.x;
        bulletmoveXY.y = heroXY.y;
        return bulletmoveXY;
    }

    /**
     * Adds 360 so negative offsets stay positive before the modulo. For example, heroAngle 10 with
     * -30 gives 340, and heroAngle 350 with 30 gives 740, reduced to 20. A sum of exactly 360 is
     * returned as 360.
     */
    private int getBulletAngle(int angle) {
        int angletmp = heroAngle + angle + 360;
        while (angletmp > 360) {
            angletmp %= 360;
        }
        return angletmp;
    }

    /**
     * Succeeds only with bombs left and the 20-tick cooldown finished; the caller applies the
     * blast.
     */
    public boolean useBomb() {
        boolean isbomb = false;
        if (bombtime == 0 && bombNum > 0) {
            isbomb = true;
            bombNum--;
            bombtime = 20;
        }
        return isbomb;
    }

    public void setHeroAngle(int ang) {
        heroAngle = ang;
    }

    /**
     * Rotates relative to the current angle and wraps the result into 0 to 359. Adding 360 first
     * keeps small negative turns positive; for example, 10 turned by -20 gives 350.
     */
    public void setAngle(int ang) {
        heroAngle += ang;
        heroAngle += 360;
        heroAngle %= 360;
    }

    /**
     * Only the four living states can be hit, never during invincibility, and not once the last
     * life is gone, so a bullet and a contact in one tick end the game once.
     */
    public boolean getHit() {
        return state < STATE_DIED && heroinvtime == 0 && myLife >= 0;
    }

    public void drawHero(Canvas canvas, Paint paint) {
        // Draws nothing on every fourth invincible tick, which makes the hero blink, and nothing
        // once the game is over. During the spike animation only that frame is drawn.
        if (heroinvtime != 0 && heroinvtime % 4 == 0 || isover || isJa) {
            if (isJa) {
                GameInfo.drawTranImg(canvas, STATE_FRAME[6][jaframe] + 195, heroXY.x, heroXY.y, paint, 1, heroAngle);
            }
        } else {
            // Keeps the frame index inside the current state's row before reading it.
            if (stateframe >= STATE_FRAME[state].length) {
                stateframe = (byte) (STATE_FRAME[state].length - 1);
            }
            switch (state) {
                case STATE_STOP:
                case STATE_STOPACT:
                case STATE_MOVE:
                case STATE_MOVEACT:
                    GameInfo.drawTranImg(canvas, STATE_FRAME[state][stateframe] + 195, heroXY.x, heroXY.y, paint, 1, heroAngle);
                    break;
                // Death and respawn frames are drawn without rotation.
                case STATE_DIED:
                    GameInfo.drawImage(canvas, STATE_FRAME[state][stateframe] + 195, heroXY.x, heroXY.y, paint, 1);
                    break;
                case STATE_NEW:
                    GameInfo.drawImage(canvas, STATE_FRAME[state][stateframe] + 195, heroXY.x, heroXY.y, paint, 1);
                    break;
            }
            // flag_field counts draws since the field was turned on. For the first 80 draws the
            // field shows every time; after that it shows only on even counts, so it flickers,
            // cycling through seven images from 168.
            if (field) {
                flag_field++;
                if (flag_field < 80 || flag_field % 2 == 0) {
                    GameInfo.drawImage(canvas, flag_field % 7 + 168, heroXY.x, heroXY.y, paint, 1);
                }
            }
        }
    }

    /**
     * Draws an animated crosshair 170 pixels out along heroAngle, using the same scaled
     * trigonometry as movement. flag_crosshair cycles 0 to 9, giving images 11 to 20, and is
     * static, so every instance shares it.
     */
    public void drawHeroAngle(Canvas canvas, Paint paint) {
        int sinB = GameInfo.sineTimes65536(heroAngle);
        int cosB = GameInfo.cosineTimes65536(heroAngle);
        int tmpx = heroXY.x;
        int tmpy = heroXY.y;
        tmpx += cosB * 170 >> 16;
        tmpy += sinB * 170 >> 16;
        GameInfo.drawTranImg(canvas, flag_crosshair + 11, tmpx, tmpy, paint, 1, heroAngle);
        flag_crosshair += 1;
        if (flag_crosshair > 9) {
            flag_crosshair = 0;
        }
    }

    /**
     * The order is field, fort, air support, landmine, matching getSpecialItemQuantity; the array
     * needs at least four elements.
     */
    public void setSpecialItemQuantity(int[] ints) {
        fieldQuantity = ints[0];
        fortQuantity = ints[1];
        airSupportQuantity = ints[2];
        landmineQuantity = ints[3];
    }

    public int[] getSpecialItemQuantity() {
        return new int[]{fieldQuantity, fortQuantity, airSupportQuantity, landmineQuantity};
    }

    /**
     * Adds one field item up to a cap of 99 and returns false at the cap without changing it. The
     * three setters below follow the same rule for their items.
     */
    public boolean setFieldQuantity() {
        boolean getSuccess;
        if (fieldQuantity >= 99) {
            getSuccess = false;
        } else {
            fieldQuantity++;
            getSuccess = true;
        }

        return getSuccess;
    }

    public boolean setFortQuantity() {
        boolean getSuccess;
        if (fortQuantity >= 99) {
            getSuccess = false;
        } else {
            fortQuantity++;
            getSuccess = true;
        }

        return getSuccess;
    }

    public boolean setAirSupportQuantity() {
        boolean getSuccess;
        if (airSupportQuantity >= 99) {
            getSuccess = false;
        } else {
            airSupportQuantity++;
            getSuccess = true;
        }

        return getSuccess;
    }

    public boolean setLandmineQuantity() {
        boolean getSuccess;
        if (landmineQuantity >= 99) {
            getSuccess = false;
        } else {
            landmineQuantity++;
            getSuccess = true;
        }

        return getSuccess;
    }

    /**
     * Instance constants that setField compares its argument against.
     */
    public final boolean FIELD_ON=true;
    public final boolean FIELD_OFF=false;
    private boolean field=false;
    private int flag_field=0;
    private static byte flag_crosshair=0;
}
