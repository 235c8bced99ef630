// Stand-in for the app's HTTP server (see README): a refusal, answered as Result{Code, Msg, Value=null}.
package stubserver;

public class Refused extends Exception {
	public final int code;

	public Refused(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
