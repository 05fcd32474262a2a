/*
 * Stand-in for the billing SDK (cn.egame.terminal.paysdk), which no registry serves. It charges
 * nothing and reaches no server: pay answers at once, and by default every payment fails (unpaid).
 * Only a test's own call may set answerPaid, to check what each code grants.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;

public class EgamePay {
	public static boolean answerPaid = false;

	public static void pay(Activity activity, String code, EgamePayListener listener) {
		if (answerPaid) {
			listener.paySuccess(code);
		} else {
			listener.payFailed(code, -1);
		}
	}
}
