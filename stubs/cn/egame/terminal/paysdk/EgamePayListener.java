/*
 * Stand-in for the billing SDK's listener (cn.egame.terminal.paysdk), which no registry serves:
 * only the calls that Charging makes. See EgamePay.
 */
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
	void paySuccess(String code);

	void payFailed(String code, int errorCode);

	void payCancel(String code);
}
