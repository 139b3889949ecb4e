// Stand-in for the bank's server: a small HTTP server on 127.0.0.1 that answers the app's
// servlet/ReachProcessor calls from the files in stubs/bankserver/data (see Bank).
package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The transport: reads the form the app posts, opens the envelope (DATANUM = the AES key under
 * this server's RSA key, DATA = AES/CBC JSON), lets {@link Bank} answer, and seals the reply the
 * same way. GETIMAGEPRE travels in plain form fields and gets a plain reply; the older screens'
 * calls (Bank.OLDER_TOKENS) are plain form fields answered in XML.
 */
@SuppressWarnings("unchecked")
public class BankServer {

	private static final String IV = "LCodETeCh@MoBApP";

	private final HttpServer http;
	private final Bank bank;
	private final PrivateKey privateKey;

	private BankServer(HttpServer http, Bank bank, PrivateKey privateKey) {
		this.http = http;
		this.bank = bank;
		this.privateKey = privateKey;
	}

	/** Starts the server on 127.0.0.1; port 0 picks any free port. */
	public static BankServer start(int port) throws Exception {
		Path outbox = Path.of(System.getProperty("bankserver.outbox", "target/bankserver-outbox"));
		Bank bank = new Bank(dataDir(), outbox);
		byte[] pkcs8 = Base64.getMimeDecoder().decode(Files.readString(dataDir().resolve("private_key.txt")));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		BankServer server = new BankServer(http, bank, key);
		http.createContext("/ReachWeb/servlet/ReachProcessor", server::handle);
		http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/ReachWeb/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last OTP issued to a mobile number (country code + digits), or null. */
	public String lastOtp(String mobileNumber) {
		return bank.lastOtp(mobileNumber);
	}

	/** The server's RSA public key (X.509 DER, Base64), for the app's key-exchange setting. */
	public static String publicKeyBase64() throws IOException {
		return Files.readString(dataDir().resolve("public_key.txt")).trim();
	}

	static Path dataDir() {
		return Path.of(System.getProperty("bankserver.data", "stubs/bankserver/data"));
	}

	/** Usage: BankServer [port] (default 18080). Runs until the process is stopped. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		BankServer server = start(port);
		System.out.println("Bank server stand-in at " + server.baseUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				send(exchange, 405, "POST only");
				return;
			}
			Map<String, String> form = readForm(exchange);
			if (!form.containsKey("DATANUM")) {
				// GETIMAGEPRE: every field is its own form field, and the reply is plain.
				JSONObject request = new JSONObject();
				request.putAll(form);
				String token = tokenOf(request, form);
				if (Bank.OLDER_TOKENS.contains(token)) {
					// The older screens' calls: plain form fields too, answered in XML.
					send(exchange, 200, bank.older(token, request), "text/xml");
					return;
				}
				JSONObject reply = new JSONObject();
				reply.put("DATA", token.equals("GETIMAGEPRE") ? bank.answer(token, request)
						: Bank.refusal("Request must be encrypted"));
				send(exchange, 200, reply.toJSONString());
				return;
			}
			String aesKey = rsaDecrypt(form.get("DATANUM"));
			String json = aes(Cipher.DECRYPT_MODE, aesKey, form.getOrDefault("DATA", ""));
			JSONObject request = (JSONObject) new JSONParser().parse(json);
			JSONObject answer = bank.answer(tokenOf(request, form), request);
			JSONObject reply = new JSONObject();
			reply.put("DATA", aes(Cipher.ENCRYPT_MODE, aesKey, answer.toJSONString()));
			send(exchange, 200, reply.toJSONString());
		} catch (Exception e) {
			System.out.println("[bankserver] bad request: " + e);
			send(exchange, 400, "Invalid envelope");
		}
	}

	/** The executor token from the request JSON; the outer METHOD_NAME is only a last resort. */
	private static String tokenOf(JSONObject request, Map<String, String> form) {
		for (Object value : new Object[] {request.get("EXECUTOR_TOKEN"), request.get("METHOD_NAME"), form.get("METHOD_NAME")}) {
			if (value != null && !value.toString().isEmpty() && !value.toString().equals("null")) {
				return value.toString();
			}
		}
		return "";
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private String rsaDecrypt(String base64) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(rsa.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** AES/CBC/PKCS5Padding with the 16-character key's bytes and the app's fixed IV; text in Base64. */
	private static String aes(int mode, String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		send(exchange, code, body, code == 200 ? "application/json" : "text/plain");
	}

	private static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("FRM_APP", "1");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
