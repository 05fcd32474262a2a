/*
 * Starts a paid purchase through the EgamePay SDK whenever a message reaches the sendSMS handler,
 * and applies the reward when payment succeeds. GameCanvas.smsIndex selects both the payment code
 * sent and the reward granted, so it must be set before the message is posted. The game is paused
 * while the request runs. Success changes the hero's item counts or the gold, then saves the state
 * with saveRMS.
 */
package offline.zhongrun.battle_fronts;

import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

public class Charging {
	/**
	 * Guards against starting a new payment; the shown code only clears it after a successful
	 * payment.
	 */
	static boolean isPay = false;
	public static Handler sendSMS = new Handler() {
		public void handleMessage(Message msg) {
			if (!isPay) {
				GameCanvas.isPause = true;
				EgamePay.pay(GameActivity.instance, GameCanvas.smsMessage[GameCanvas.smsIndex], new EgamePayListener() {
					int[] tempC;

					public void paySuccess(String orderId) {
						switch (GameCanvas.smsIndex) {
						case 0:
							// Case 0 adds 10 to every special item slot plus 30000 gold; other
							// cases add to a single slot or to gold.
							tempC = GameCanvas.hero.getSpecialItemQuantity();
							for (int i = 0; i < tempC.length; i++)
								tempC[i] += 10;
							GameCanvas.hero.setSpecialItemQuantity(tempC);
							GameCanvas.gold += 30000;
							break;
						case 1:
							tempC = GameCanvas.hero.getSpecialItemQuantity();
							tempC[1] += 6;
							GameCanvas.hero.setSpecialItemQuantity(tempC);
							break;
						case 2:
							tempC = GameCanvas.hero.getSpecialItemQuantity();
							tempC[2] += 4;
							GameCanvas.hero.setSpecialItemQuantity(tempC);
							break;
						case 3:
							tempC = GameCanvas.hero.getSpecialItemQuantity();
							tempC[3] += 6;
							GameCanvas.hero.setSpecialItemQuantity(tempC);
							break;
						case 4:
							GameCanvas.gold += 10000;
							break;
						case 5:
							GameCanvas.isAct = true;
							break;
						case 6:
							tempC = GameCanvas.hero.getSpecialItemQuantity();
							tempC[0] += 6;
							GameCanvas.hero.setSpecialItemQuantity(tempC);
							break;
						}
						// Saves right after granting, so the reward persists.
						GameCanvas.saveRMS();
						isPay = false;
					}

					// Only item 5 reacts to failure, sending the game back to the menu state;
					// other indices leave state unchanged.
					public void payFailed(String orderId, int errorCode) {
						switch (GameCanvas.smsIndex) {
						case 5:
							GameCanvas.tempgamestate = Common.GAMEMENU;
							break;
						}

					}

					public void payCancel(String orderId) {
						switch (GameCanvas.smsIndex) {
						case 5:
							GameCanvas.tempgamestate = Common.GAMEMENU;
							break;
						}
					}
				});
				super.handleMessage(msg);
			}
		}

	};
}
