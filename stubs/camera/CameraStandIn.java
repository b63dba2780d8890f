package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for an IP camera (a device, which can't be had here), written from what the app sends
 * and parses. It serves either the HD family (/cgi-bin/CGIProxy.fcgi?cmd=...) or the older one
 * (get_params.cgi, snapshot.cgi, set_alarm.cgi, decoder_control.cgi) on 127.0.0.1 and keeps its
 * state in memory: motion alarm armed or not, IR light on or off, current preset and the preset
 * names. Each snapshot is a fresh JPEG that shows that state as text.
 *
 * Alone: java stubs/camera/CameraStandIn.java PORT USER PASSWORD hd|old
 */
public class CameraStandIn {

	public final String user;
	public final String password;
	public final boolean hd;
	public final List<String> presets = new ArrayList<>(List.of("Door", "Garden", "Street"));
	public volatile boolean armed;
	public volatile boolean ir;
	public volatile String preset = "Door";
	/** Whether it knows getMotionDetectConfig1/setMotionDetectConfig1; one that doesn't answers them -3, as Tab1's alarm-API check expects. */
	public volatile boolean motionConfig1 = true;
	private final Map<String, String> motionConfig = new HashMap<>(Map.of(
			"linkage", "0", "snapInterval", "1", "sensitivity", "1", "triggerInterval", "5"));
	private HttpServer server;

	public CameraStandIn(String user, String password, boolean hd) {
		this.user = user;
		this.password = password;
		this.hd = hd;
	}

	/** Starts on the port given, 0 for a free one, and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (hd && path.equals("/cgi-bin/CGIProxy.fcgi")) {
			hd(exchange, query);
		} else if (!hd && path.matches("/(get_params|snapshot|set_alarm|decoder_control)\\.cgi")) {
			old(exchange, path, query);
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void hd(HttpExchange exchange, Map<String, String> query) throws IOException {
		if (!user.equals(query.get("usr")) || !password.equals(query.get("pwd"))) {
			xml(exchange, "-2", "");
			return;
		}
		String cmd = query.getOrDefault("cmd", "");
		if (!motionConfig1 && cmd.endsWith("MotionDetectConfig1")) {
			xml(exchange, "-3", "");
			return;
		}
		switch (cmd) {
			case "getDevInfo":
				xml(exchange, "0", field("productName", "HD stand-in") + field("serialNo", "0000")
						+ field("devName", "Stand-in camera") + field("mac", "000000000000") + field("year", "2026")
						+ field("mon", "1") + field("day", "1") + field("hour", "0") + field("min", "0")
						+ field("sec", "0") + field("timeZone", "0") + field("firmwareVer", "1.0.0")
						+ field("hardwareVer", "1.0"));
				break;
			case "snapPicture2":
				send(exchange, 200, "image/jpeg", snapshot());
				break;
			case "getMotionDetectConfig":
			case "getMotionDetectConfig1":
				StringBuilder fields = new StringBuilder(field("isEnable", armed ? "1" : "0"));
				for (String name : List.of("linkage", "snapInterval", "sensitivity", "triggerInterval")) {
					fields.append(field(name, motionConfig.get(name)));
				}
				xml(exchange, "0", fields.toString());
				break;
			case "setMotionDetectConfig":
			case "setMotionDetectConfig1":
				for (String name : motionConfig.keySet()) {
					if (query.containsKey(name)) {
						motionConfig.put(name, query.get(name));
					}
				}
				armed = "1".equals(query.get("isEnable"));
				xml(exchange, "0", "");
				break;
			case "openInfraLed":
			case "closeInfraLed":
				ir = cmd.equals("openInfraLed");
				xml(exchange, "0", "");
				break;
			case "ptzGotoPresetPoint":
				if (presets.contains(query.get("name"))) {
					preset = query.get("name");
					xml(exchange, "0", "");
				} else {
					xml(exchange, "-1", "");
				}
				break;
			case "getPTZPresetPointList":
				StringBuilder points = new StringBuilder(field("cnt", "" + presets.size()));
				for (int i = 0; i < presets.size(); i++) {
					points.append(field("point" + i, presets.get(i)));
				}
				xml(exchange, "0", points.toString());
				break;
			default:
				xml(exchange, "-1", "");
		}
	}

	private void old(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		String name = query.containsKey("user") ? query.get("user") : query.get("usr");
		if (!(user.equals(name) && password.equals(query.get("pwd"))) && !basicAuthorized(exchange)) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
			send(exchange, 401, "text/plain", "401 Unauthorized".getBytes(StandardCharsets.UTF_8));
			return;
		}
		switch (path) {
			case "/get_params.cgi":
				text(exchange, "var id='000000000000';\nvar sys_ver='0.37.2.36';\nvar app_ver='2.4.10.3';\n"
						+ "var alias='Stand-in old camera';\nvar alarm_motion_armed=" + (armed ? 1 : 0) + ";\n");
				break;
			case "/snapshot.cgi":
				send(exchange, 200, "image/jpeg", snapshot());
				break;
			case "/set_alarm.cgi":
				if (query.containsKey("motion_armed")) {
					armed = "1".equals(query.get("motion_armed"));
				}
				text(exchange, "ok.\n");
				break;
			default:
				String command = query.getOrDefault("command", "");
				switch (command) {
					case "31": case "33": case "35": case "37":
						preset = "Pos " + ((Integer.parseInt(command) - 31) / 2 + 1);
						break;
					case "95":
						ir = true;
						break;
					case "94":
						ir = false;
						break;
				}
				text(exchange, "ok.\n");
		}
	}

	private boolean basicAuthorized(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		return pair.equals(user + ":" + password);
	}

	private byte[] snapshot() throws IOException {
		BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x37474F));
		g.fillRect(0, 0, 640, 360);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		g.drawString(hd ? "HD camera" : "Older camera", 30, 80);
		g.drawString("Preset: " + preset, 30, 160);
		g.drawString("IR light: " + (ir ? "on" : "off"), 30, 220);
		g.drawString("Motion alarm: " + (armed ? "armed" : "off"), 30, 280);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	// one element a line, so that the app's joined lines keep result at offset 24 and isEnable at 48
	private static String field(String name, String value) {
		return "    <" + name + ">" + value + "</" + name + ">\n";
	}

	private static void xml(HttpExchange exchange, String result, String fields) throws IOException {
		String body = "<CGI_Result>\n" + field("result", result) + fields + "</CGI_Result>\n";
		send(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void text(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	public static void main(String[] args) throws IOException {
		CameraStandIn camera = new CameraStandIn(args[1], args[2], args[3].equals("hd"));
		System.out.println("camera stand-in (" + args[3] + ") on 127.0.0.1:" + camera.start(Integer.parseInt(args[0])));
	}
}
