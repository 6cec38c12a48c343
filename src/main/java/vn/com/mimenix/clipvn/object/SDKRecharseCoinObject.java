package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * A game-coin recharge, given to SDKHelper.showRechargeGameCoin or showRechaseZenId (and passed on
 * to the billing screen as an intent extra).
 */
public class SDKRecharseCoinObject extends VegaObject {
	/**
	 * Fixed UID, so the intent extra still reads when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String mRecharseName;
	/**
	 * An int, 0 until set.
	 */
	private int mRecharseAmount;
	/* extra data of the game, sent on with the payment */
	private String mExtGame;

	public String getRecharseName() {
		return mRecharseName;
	}

	public void setRecharseName(String recharseName) {
		mRecharseName = recharseName;
	}

	public int getRecharseAmount() {
		return mRecharseAmount;
	}

	public void setRecharseAmount(int recharseAmount) {
		mRecharseAmount = recharseAmount;
	}

	public String getExtGame() {
		return mExtGame;
	}

	public void setExtGame(String extGame) {
		mExtGame = extGame;
	}
}
