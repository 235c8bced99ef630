// Stand-in for the online payment service (在线支付): no money moves; it always answers unpaid unless a test sets it to paid.
package com.aldador.hui.pay;

import android.content.Context;

public class OnlinePayService {
	private static boolean Paid = false;

	/** Tests only: make Pay answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		Paid = paid;
	}

	/** Asks the service to take rmb yuan; true when it was paid. */
	public static boolean Pay(Context context, double rmb) {
		return Paid;
	}
}
