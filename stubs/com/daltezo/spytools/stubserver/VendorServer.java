/*
 * Runs a loopback JDK HTTP server that imitates the vendor's form-POST web services for the app's
 * network code, so it shows nothing of how the real services answer. handle decodes each
 * urlencoded body into a field map and logs it in requests, which last reads back. It then asks
 * answer for a JSON reply while holding the server's lock, or sends 404 when no case matches the
 * path. answer grants no licence time in any reply. It keeps devices, accounts, help mails,
 * recoveries and reports in public collections that callers can inspect.
 */
package com.daltezo.spytools.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's web services at api.vendor.example and partner.vendor.example (not the
 * vendor's code): a JDK HTTP server on loopback answering the form POSTs of utils/network under
 * /<host>/webservices/<name> (NetworkUtils goes here when -Dspytools.server=http://127.0.0.1:PORT).
 * Licence answers always refuse: no time is granted (remain_time 0, code 300), partner codes are
 * rejected (101). Purchases answer unpaid the same way. Devices (by udid), accounts, help mails,
 * password-recovery requests and daily reports are kept in memory and answered from what was sent.
 * Run: java -cp target/classes com.daltezo.spytools.stubserver.VendorServer 8080
 */
public class VendorServer {

	private static final String REFUSED = "{\"code\":300,\"remain_time\":0}";

	private final HttpServer mServer;
	/** Every request, in order: "host/name" and its form fields. */
	public final List<Map.Entry<String, Map<String, String>>> requests = Collections.synchronizedList(new ArrayList<>());
	public final Map<String, Long> devices = new LinkedHashMap<>();
	/** By email: name, password, customer_id, customer_program_id. */
	public final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
	public final List<Map<String, String>> helpMails = new ArrayList<>();
	public final List<Map<String, String>> passwordRecoveries = new ArrayList<>();
	public final List<String> dailyReports = new ArrayList<>();

	private VendorServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static VendorServer start(int port) throws IOException {
		return new VendorServer(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The fields of the last request to "host/name", or null. */
	public Map<String, String> last(String call) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).getKey().equals(call)) {
					return requests.get(i).getValue();
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().replaceFirst("^/", "").replace("/webservices/", "/");
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (pair.length() > 0) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		requests.add(new AbstractMap.SimpleEntry<>(call, form));
		String answer;
		synchronized (this) {
			answer = answer(call, form);
		}
		byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String call, Map<String, String> form) {
		String email = form.getOrDefault("email", "");
		switch (call) {
		case "api.vendor.example/update_version": {
			String udid = form.getOrDefault("udid", "");
			if (udid.isEmpty()) {
				return "{\"code\":101}";
			}
			long id = devices.computeIfAbsent(udid, k -> 1000L + devices.size() + 1);
			return "{\"code\":300,\"remain_time\":0,\"customer_program_id\":" + id + ",\"partner_code\":\"NULL\"}";
		}
		case "api.vendor.example/purchase_app":
		case "api.vendor.example/check_purchase":
			return devices.containsValue(parseLong(form.get("customer_program_id"))) ? REFUSED : "{\"code\":101}";
		case "partner.vendor.example/check_purchase":
		case "partner.vendor.example/purchase_app":
			return form.getOrDefault("mac_address", "").isEmpty() ? "{\"code\":101}" : REFUSED;
		case "partner.vendor.example/enter_partner_code":
			return "{\"code\":101}";
		case "api.vendor.example/login_register": {
			String password = form.getOrDefault("password", "");
			if (email.isEmpty() || password.isEmpty() || form.getOrDefault("name", "").isEmpty()) {
				return "{\"code\":101}";
			}
			if (!email.contains("@")) {
				return "{\"code\":103}";
			}
			Map<String, String> account = accounts.get(email);
			if (account == null) {
				account = new LinkedHashMap<>();
				account.put("name", form.get("name"));
				account.put("password", password);
				account.put("customer_id", String.valueOf(accounts.size() + 1));
				accounts.put(email, account);
			} else if (!account.get("password").equals(password)) {
				return "{\"code\":102}";
			}
			account.put("customer_program_id", String.valueOf(parseLong(form.get("customer_program_id"))));
			return "{\"code\":300,\"remain_time\":0,\"customer_id\":" + account.get("customer_id")
					+ ",\"customer_program_id\":" + account.get("customer_program_id") + ",\"partner_code\":\"NULL\"}";
		}
		case "api.vendor.example/send_mail_help":
			if (!email.contains("@") || form.getOrDefault("content", "").isEmpty()) {
				return "{\"code\":101}";
			}
			helpMails.add(form);
			return "{\"code\":100}";
		case "api.vendor.example/password_recovery":
			if (!email.contains("@")) {
				return "{\"code\":101}";
			}
			passwordRecoveries.add(form);
			return "{\"code\":100}";
		case "api.vendor.example/daily_report": {
			String datas = form.getOrDefault("datas", "");
			dailyReports.add(datas);
			int times = datas.split("\"time\":", -1).length - 1;
			return "{\"code\":100,\"times\":" + times + ",\"reports\":" + dailyReports.size() + "}";
		}
		default:
			return null;
		}
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void main(String[] args) throws IOException {
		VendorServer server = start(Integer.parseInt(args[0]));
		System.out.println("Vendor stand-in on http://127.0.0.1:" + server.getPort()
				+ " (run the app with -Dspytools.server=http://127.0.0.1:" + server.getPort() + ")");
	}
}
