// Stand-in for the app's HTTP server (see README): the JDK HttpServer on 127.0.0.1 answering the app's calls
// with the Result envelope {Code, Msg, Value = Base64(GZIP(JSON))}, plus placeholder images and QR codes.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import com.aldador.hui.model.Request;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	public interface Handler {
		Object handle(Call call) throws Refused;
	}

	public final Store store;
	/** http://127.0.0.1:port */
	public final String base;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		store = Store.load(base);
		CatalogApi.register(this);
		UserApi.register(this);
		CartApi.register(this);
		LocationApi.register(this);
		VoucherApi.register(this);
		OrderApi.register(this);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	/** Sets the handler of a path; returns the one it had, so that a test can put it back. */
	public Handler route(String path, Handler h) {
		return routes.put(path, h);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.base);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("/Images/"))
				send(ex, 200, "image/png", png(path.hashCode()));
			else if (path.startsWith("/QRCodeImage/") && path.endsWith(".png"))
				send(ex, 200, "image/png", qr(path.substring(13, path.length() - 4)));
			else if (!routes.containsKey(path))
				send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
			else {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				Request r = text.isEmpty() ? null : Store.gson.fromJson(text, Request.class);
				Call call = new Call(r == null ? new Request() : r, store);
				Map<String, Object> res = new LinkedHashMap<String, Object>();
				try {
					String json;
					synchronized (store) {
						Object v = routes.get(path).handle(call);
						json = v == null ? null : v instanceof String ? (String) v : Store.gson.toJson(v);
					}
					res.put("Code", 1);
					res.put("Msg", call.msg);
					res.put("Value", json == null ? null : pack(json));
				} catch (Refused e) {
					res.put("Code", e.code);
					res.put("Msg", e.getMessage());
				}
				send(ex, 200, "application/json; charset=utf-8", Store.gson.toJson(res).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	public static String pack(String json) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(b)) {
			z.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(b.toByteArray());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	/** A small solid placeholder picture, its colour taken from the path. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb | 0x404040);
		return encode(img);
	}

	private static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		return encode(img);
	}

	private static byte[] encode(BufferedImage img) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
