// Stand-in for the afinal library's net.tsz.afinal.http.AjaxCallBack (FinalHttp's callback):
// only the members the app overrides. FinalHttp calls them on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
