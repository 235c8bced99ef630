// Stand-in for the online payment service (在线支付): no money moves; it always answers unpaid.
package com.aldador.hui.pay;

import android.content.Context;

public class OnlinePayService {

	/** Asks the service to take rmb yuan; true when it was paid. */
	public static boolean Pay(Context context, double rmb) {
		return false;
	}
}
