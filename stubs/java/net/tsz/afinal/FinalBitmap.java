// Stand-in for the afinal library's net.tsz.afinal.FinalBitmap: shows the loading bitmap,
// fetches and decodes the image at the URL on a background thread, then sets it on the
// ImageView on the main thread (unless the view was given another URL meanwhile). inFlight()
// counts the images not yet fetched and posted, so that tests can let them land before they end.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FinalBitmap {
	private static final ExecutorService sLoader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	private static final AtomicInteger sInFlight = new AtomicInteger();
	// the URL each view was last given (used on the main thread only)
	private static final Map<ImageView, String> sWanted = new WeakHashMap<ImageView, String>();

	public static int inFlight() {
		return sInFlight.get();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, null);
	}

	public void display(final ImageView imageView, final String uri, Bitmap loadingBitmap) {
		sWanted.put(imageView, uri);
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
		if (uri == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		sInFlight.incrementAndGet();
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					if (bitmap == null) {
						return;
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							if (uri.equals(sWanted.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					sInFlight.decrementAndGet();
				}
			}
		});
	}
}
