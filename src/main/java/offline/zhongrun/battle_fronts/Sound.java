/*
 * Loads the game's audio once and plays it by index. Two looping background tracks live in
 * MediaPlayer objects indexed by the BGM_ constants, and nineteen short effects live in a
 * SoundPool, reached by SE_ index through hm. The static music and effects flags gate the start of
 * playback for every instance, while pause and stop act regardless of them.
 */
package offline.zhongrun.battle_fronts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import dx.battlefronts.R;

import java.util.HashMap;

public class Sound {
    private Context context = null;
    public static final byte BGM_MENU = 0;				//菜单音乐
    public static final byte BGM_PLAYING = 1;				//游戏中音乐
    /**
     * The order must match BGM_MENU and BGM_PLAYING, since the player array is indexed by those
     * values.
     */
    public int[] soundIDs = {										//背景音乐ID
            R.raw.menu,
            R.raw.playing,
    };
    MediaPlayer[] player = null;
    public static final byte SE_AIR_SUPPORT = 0;			//空军支援
    public static final byte SE_BULLET_HIT = 1;			//子弹命中
    public static final byte SE_DEAD = 2;					//主角死亡
    public static final byte SE_ENEMY_SHOOT = 3;			//敌人射击
    public static final byte SE_FAILED = 4;				//失败
    public static final byte SE_FORT1 = 5;					//布设砲台
    public static final byte SE_FORT2 = 6;					//砲台攻击
    public static final byte SE_GET_FUND = 7;				//获得点数
    public static final byte SE_GET_TOOL = 8;				//获得道具
    public static final byte SE_LANDMINE = 9;				//地雷
    public static final byte SE_NEW_RANK = 10;			//获得新排名
    public static final byte SE_PUSH_BUTTON_FAILED = 11;	//按键失败
    public static final byte SE_PUSH_BUTTON_SUCCESS = 12;	//按键成功
    public static final byte SE_SHIELD = 13;				//冲击波
    public static final byte SE_WEAPON1 = 14;
    public static final byte SE_WEAPON2 = 15;
    public static final byte SE_WEAPON3 = 16;
    public static final byte SE_WEAPON4 = 17;
    public static final byte SE_WIN = 18;					//胜利
    /**
     * The order must match the SE_ constants, because the constructor uses each position as the
     * key into hm.
     */
    public int[] soundPoolIDs = {						 //        音效ID
            R.raw.air_support,
            R.raw.bullet_hit,
            R.raw.dead,
            R.raw.enemy_shoot,
            R.raw.failed,
            R.raw.fort1,
            R.raw.fort2,
            R.raw.get_fund,
            R.raw.get_tool,
            R.raw.landmine,
            R.raw.new_rank,
            R.raw.push_button_failed,
            R.raw.push_button_success,
            R.raw.shield,
            R.raw.weapon1,
            R.raw.weapon2,
            R.raw.weapon3,
            R.raw.weapon4,
            R.raw.win,
    };
    SoundPool sp = null;
    AudioManager am;
    float maxVol;
    float currentVol;
    HashMap<Integer, Integer> hm;
    int loadId;

    /**
     * Takes the AudioManager from GameActivity.instance rather than from the given context, so
     * that instance must exist first. Volume is read from the music stream, which the effects also
     * play on.
     */
    public Sound(Context _context) {
        this.context = _context;
        am = (AudioManager) GameActivity.instance.getSystemService(Context.AUDIO_SERVICE);
        maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        player = new MediaPlayer[soundIDs.length];
        for (int i = 0; i < soundIDs.length; i++) {
            createPlayer(i, soundIDs[i]);
        }

        // 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        sp = new SoundPool(soundPoolIDs.length, AudioManager.STREAM_MUSIC, 100);
        // Maps each SE_ index to the ID returned by SoundPool.load, which is the ID play needs.
        hm = new HashMap<Integer, Integer>();
        for (int i = 0; i < soundPoolIDs.length; i++) {
            hm.put(i, sp.load(context, soundPoolIDs[i], 1));
        }
    }

    /**
     * Creates each slot's player at most once, and it loops until paused or stopped.
     */
    public void createPlayer(int index, int _soundId) {
        if (player[index] == null) {
            player[index] = MediaPlayer.create(context, _soundId);
            player[index].setLooping(true);
        }
    }

    /**
     * Does nothing when music is off or the track is already playing.
     */
    public void startPlayer(int _index) {
        if (music && player[_index] != null && !player[_index].isPlaying()) {
            player[_index].start();
        }
    }

    public void startSoundPool(int _index) {
        if (effects) {
            // Re-reads the volume on every play so effects follow the current music-stream level,
            // as the 0..1 fraction of its maximum that SoundPool takes.
            currentVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            sp.play(hm.get(_index), currentVol / maxVol, currentVol / maxVol, 1, 0, 1);
        }
    }

    /**
     * Pause and stop act only on a playing track and ignore the music flag.
     */
    public void paused(int _index) {
        if (player[_index] != null && player[_index].isPlaying()) {
            player[_index].pause();
        }
    }

    public void stop(int _index) {
        if (player[_index] != null && player[_index].isPlaying()) {
            player[_index].stop();
        }
    }

    /**
     * Static, so a toggle applies to every Sound instance; clearing music does not halt a track
     * that is already playing.
     */
    static boolean music = true;//是否有背景音乐
    static boolean effects = true;//是否有音效
}
