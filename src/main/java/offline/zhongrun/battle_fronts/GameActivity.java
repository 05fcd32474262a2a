/*
 * Hosts the game. onCreate builds a full-screen GameCanvas as the content view and restores it
 * from a saved Bundle, and onSaveInstanceState hands the Bundle to the canvas. onPause and
 * onResume stop and restart the game thread by writing the static fields of GameCanvas directly.
 */
package offline.zhongrun.battle_fronts;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class GameActivity extends Activity{

	public static GameActivity instance;
	public static int actWidth = 0, actHeight = 0;
	public GameCanvas canv;

	static boolean isPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		// Keeps the screen on while the game runs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = this;
		// Must run before setContentView, since Android rejects requestWindowFeature once content
		// is set; it also records the display size in actWidth and actHeight.
		setFullScreen();
		Log.d("create","oncreate");
		if(canv == null)
		{
			canv = new GameCanvas(this);
			System.out.println("new GameCanvas");
			if(savedInstanceState != null)
			{
				// Restores the game state written by saveActivity.
				canv.readActivity(savedInstanceState);
			}
		}else{
			if(savedInstanceState != null)
			{
				canv.showNotify();
			}

		}
		setContentView(canv);
		System.out.println("actWidth " +actWidth);
		System.out.println("actHeight " +actHeight);


	}

	public void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display dis = getWindowManager().getDefaultDisplay();
		actWidth = dis.getWidth();
		actHeight = dis.getHeight();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		canv.saveActivity(outState);
	}

	@Override
	protected void onPause() {

		isPause = true;
		// Clears threadrun and then joins until the game thread ends, retrying on interrupt, so no
		// game tick runs after the pause.
		GameCanvas.threadrun = false;
		boolean retry = true;
		while(retry)  
		{  
			try  
			{  
				GameCanvas.gamethread.join();  
				retry = false;  
			}  
			catch (InterruptedException e) { }  
		}  

		// A game in play with no sub-state is switched to SEC_STOP, so it comes back paused.
		if(GameCanvas.gamestate == Common.GAMEPLAY)
		{
			if(GameCanvas.gamesecstate == Common.SEC_NULL)
			{
				GameCanvas.gamesecstate = Common.SEC_STOP;
			}
		}
		GameCanvas.sound.paused(Sound.BGM_MENU);
		GameCanvas.sound.paused(Sound.BGM_PLAYING);
		GameCanvas.isPause = true;
		super.onPause();	
		System.out.println("onPause");
	}

	@Override
	protected void onResume() {

		// Restarts the thread only after onPause has stopped it.
		if(isPause)
		{
			canv.startGameThread();
		}

		super.onResume();
		System.out.println("onResume");
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
