// Stand-in for the SDK's order server (a game's server, not rebuilt): on 127.0.0.1 at the port of
// gamecomb.properties' serverUrl, it makes an order number for each valid order and answers 20.
package orderserver;

import android.content.Context;

import com.bw.gamecomb.lite.support.ConfigInitializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class OrderServer {
	private static HttpServer server;
	private static final AtomicLong orders = new AtomicLong();

	public static synchronized void start(Context context) throws Exception {
		if (server != null) {
			return;
		}
		ConfigInitializer.init(context);
		final String url = ConfigInitializer.getServerUrl();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
		server.createContext("/order", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
					Map<String, String> order = new HashMap<String, String>();
					for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
						String[] keyValue = pair.split("=", 2);
						order.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
					}
					JSONObject answer = new JSONObject();
					if (isEmpty(order, "gameId") || isEmpty(order, "channelId") || isEmpty(order, "payType")
							|| isEmpty(order, "productName") || !order.getOrDefault("price", "").matches("0*[1-9]\\d*")) {
						answer.put("status", 21).put("msg", "订单参数有误");
					} else {
						answer.put("status", 20).put("msg", "下单成功")
								.put("bwOrderId", "BW" + System.currentTimeMillis() + orders.incrementAndGet())
								.put("notifyUrl", url + "/notify/" + order.get("payType"));
					}
					byte[] body = answer.toString().getBytes("UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					out.write(body);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
	}

	private static boolean isEmpty(Map<String, String> order, String key) {
		return order.getOrDefault(key, "").isEmpty();
	}
}
