/*
 * Stand-in for the content server (CDS), run on this machine by the start and the tests. It is no
 * copy of the real server: it answers the JSON-RPC methods that the app's RPC classes call, from the
 * files in stubs/server/data (catalogue.json, accounts.json, one issue folder each) and keeps what
 * it is told (transactions, sessions, registered downloads) while it runs. It also serves the issue
 * packages (each issue folder zipped on request, or the package file that the catalogue names), the
 * cover images, the store page and the account, privacy, licence and password pages.
 */
package cds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telsator.settings.DigiMagKioskSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public final class ContentServer {

	/** Error codes, as the app's ErrorDialog knows them. */
	static final int AUTH_ERROR = 4010, WRONG_CREDENTIALS = 4011, PERMISSION_DENIED = 4013,
			INVALID_TRANSACTION = 4002, INVALID_RECEIPT = 4003, UNKNOWN_METHOD = 5000;

	private static ContentServer running;

	private final ObjectMapper mapper = new ObjectMapper();
	private final File data;
	private final HttpServer http;
	private final String rpcPath;
	private final ArrayNode catalogue;
	private final ArrayNode accounts;

	/** Product ids bought, per device id. */
	public final Map<String, List<String>> transactions = new HashMap<String, List<String>>();
	/** Downloads registered, per issue id. */
	public final Map<Integer, Integer> registeredDownloads = new HashMap<Integer, Integer>();
	/** Session token to customer id. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Download token to issue id. */
	public final Map<String, Integer> downloadTokens = new HashMap<String, Integer>();

	private ContentServer(File data) throws IOException {
		this.data = data;
		catalogue = (ArrayNode) mapper.readTree(new File(data, "catalogue.json")).get("issues");
		accounts = (ArrayNode) mapper.readTree(new File(data, "accounts.json")).get("accounts");
		URI uri = URI.create(DigiMagKioskSettings.DigiMagKioskLibrary_URL);
		rpcPath = uri.getPath();
		http = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * Starts the server with the data in stubs/server/data, or returns the one running.
	 */
	public static synchronized ContentServer start() throws IOException {
		if (running == null) {
			running = new ContentServer(new File("stubs/server/data"));
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals(rpcPath) && exchange.getRequestMethod().equals("POST")) {
				JsonNode request = mapper.readTree(exchange.getRequestBody());
				String device = checkCookie(exchange.getRequestHeaders().getFirst("Cookie"));
				send(exchange, 200, "application/json", answer(request, device, base(exchange)).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/packages/")) {
				sendPackage(exchange, path.substring("/packages/".length()));
			} else {
				sendFile(exchange, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String base(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	/**
	 * Checks the AAT cookie's MAC and returns the device id it names, or null when it is missing or
	 * does not verify.
	 */
	private static String checkCookie(String cookie) {
		if (cookie == null || !cookie.startsWith("AAT=")) {
			return null;
		}
		Map<String, String> values = new HashMap<String, String>();
		for (String part : cookie.substring(4).split("~")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				values.put(part.substring(0, eq), part.substring(eq + 1));
			}
		}
		String signed = "DID" + values.get("DID") + "EXP" + values.get("EXP") + "IP" + values.get("IP")
				+ "PID" + values.get("PID") + DigiMagKioskSettings.DigiMagKioskLibrary_SecretKey;
		return sha1(signed).equals(values.get("MAC")) ? values.get("DID") : null;
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds the JSON-RPC answer to one request.
	 */
	synchronized ObjectNode answer(JsonNode request, String device, String base) {
		ObjectNode response = mapper.createObjectNode();
		response.put("jsonrpc", "2.0");
		// A string, null or missing request id comes back as 0 here, while JSON-RPC 2.0 echoes the
		// id exactly as it was sent.
		response.put("id", request.path("id").getIntValue());
		String method = request.path("method").getTextValue();
		JsonNode params = request.path("params");
		try {
			if (device == null) {
				throw new Failure(AUTH_ERROR, "The request is not signed");
			}
			JsonNode result;
			if ("getConfiguration".equals(method)) {
				result = configuration(base);
			} else if ("getIssues".equals(method)) {
				ObjectNode issues = mapper.createObjectNode();
				ArrayNode list = issues.putArray("issues");
				for (JsonNode issue : catalogue) {
					if (!issue.path("subscriptionOnly").getBooleanValue() && !issue.path("withdrawn").getBooleanValue()) {
						list.add(issueJson(issue, base));
					}
				}
				result = issues;
			} else if ("getSubscriptionIssues".equals(method)) {
				result = subscriptionIssues(account(params), base);
			} else if ("getIssueDownloadInfo".equals(method)) {
				result = downloadInfo(params, device, base);
			} else if ("createTransaction".equals(method)) {
				result = createTransaction(params.path("transaction"), device);
			} else if ("logOff".equals(method)) {
				// The app forgets the password as it logs off: the customer named is enough.
				sessions.values().remove(params.path("authentication").path("customerId").getTextValue());
				result = mapper.createObjectNode();
			} else if ("registerIssueDownloads".equals(method)) {
				ObjectNode registered = mapper.createObjectNode();
				ArrayNode list = registered.putArray("issues");
				for (JsonNode issue : params.path("issues")) {
					int id = issue.path("id").getIntValue();
					Integer count = registeredDownloads.get(id);
					registeredDownloads.put(id, count == null ? 1 : count + 1);
					list.addObject().put("id", id);
				}
				result = registered;
			} else {
				throw new Failure(UNKNOWN_METHOD, "Unknown method " + method);
			}
			response.put("result", result);
		} catch (Failure failure) {
			ObjectNode error = response.putObject("error");
			error.put("code", failure.code);
			error.put("message", failure.getMessage());
		}
		return response;
	}

	private ObjectNode configuration(String base) {
		ObjectNode configuration = mapper.createObjectNode();
		ObjectNode urls = configuration.putObject("subscriptionUrls");
		String[][] pages = { { "resetPassword", "reset-password" }, { "privacy", "privacy" },
				{ "license", "license" }, { "myAccount", "my-account" }, { "buyIssue", "buy-issue" },
				{ "buySubscription", "buy-subscription" }, { "upgradeSubscription", "buy-subscription" },
				{ "horizontalOffer", "offer" }, { "verticalOffer", "offer" } };
		for (String[] page : pages) {
			urls.put(page[0], base + "/pages/" + page[1] + ".html");
		}
		configuration.putObject("config");
		return configuration;
	}

	/**
	 * The catalogue's issue as the app reads it: image paths made absolute, the server's own fields
	 * (folder, free, subscriptionOnly, withdrawn, package) left out.
	 */
	private ObjectNode issueJson(JsonNode catalogued, String base) {
		ObjectNode issue = mapper.createObjectNode();
		issue.putAll((ObjectNode) catalogued);
		issue.remove("folder");
		issue.remove("free");
		issue.remove("subscriptionOnly");
		issue.remove("withdrawn");
		issue.remove("package");
		ObjectNode images = issue.putObject("images");
		Iterator<Map.Entry<String, JsonNode>> fields = catalogued.path("images").getFields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> image = fields.next();
			images.put(image.getKey(), base + "/issues/" + catalogued.get("folder").getTextValue() + "/" + image.getValue().getTextValue());
		}
		return issue;
	}

	private JsonNode catalogued(int id) throws Failure {
		for (JsonNode issue : catalogue) {
			if (issue.get("id").getIntValue() == id) {
				return issue;
			}
		}
		throw new Failure(PERMISSION_DENIED, "No issue " + id);
	}

	/**
	 * The account that the request's authentication names, when its password is right.
	 */
	private JsonNode account(JsonNode params) throws Failure {
		JsonNode authentication = params.path("authentication");
		for (JsonNode account : accounts) {
			if (account.get("customerId").equals(authentication.get("customerId"))) {
				if (account.get("password").equals(authentication.get("password"))) {
					return account;
				}
				break;
			}
		}
		throw new Failure(WRONG_CREDENTIALS, "Wrong user name or password");
	}

	private ObjectNode subscriptionIssues(JsonNode account, String base) throws Failure {
		ObjectNode result = mapper.createObjectNode();
		ArrayNode subscribed = result.putArray("subscriptionIssues");
		ArrayNode only = result.putArray("subscriptionOnlyIssues");
		for (JsonNode id : account.path("subscription")) {
			subscribed.add(issueJson(catalogued(id.getIntValue()), base));
		}
		for (JsonNode id : account.path("subscriptionOnly")) {
			only.add(issueJson(catalogued(id.getIntValue()), base));
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, account.get("customerId").getTextValue());
		result.putObject("authentication").put("token", token);
		return result;
	}

	private boolean mayDownload(JsonNode issue, JsonNode params, String device) {
		if (issue.path("free").getBooleanValue()) {
			return true;
		}
		List<String> bought = transactions.get(device);
		if (bought != null && bought.contains(issue.get("productId").getTextValue())) {
			return true;
		}
		try {
			for (JsonNode id : account(params).path("subscription")) {
				if (id.equals(issue.get("id"))) {
					return true;
				}
			}
		} catch (Failure notLoggedOn) {
		}
		return false;
	}

	private ObjectNode downloadInfo(JsonNode params, String device, String base) throws Failure {
		ObjectNode result = mapper.createObjectNode();
		ArrayNode list = result.putArray("issues");
		String token = UUID.randomUUID().toString();
		for (JsonNode requested : params.path("issues")) {
			JsonNode issue = catalogued(requested.path("id").getIntValue());
			if (!mayDownload(issue, params, device)) {
				throw new Failure(PERMISSION_DENIED, "Issue " + issue.get("id") + " is not yours");
			}
			ObjectNode info = issueJson(issue, base);
			info.put("magazineUrl", base + "/packages/" + issue.get("id") + ".zip");
			info.put("downloadFileName", issue.get("id") + ".zip");
			byte[] pack = pack(issue);
			if (pack != null) {
				info.put("totalSize", pack.length);
			}
			list.add(info);
			downloadTokens.put(token, issue.get("id").getIntValue());
		}
		result.putObject("token").put("token", token);
		return result;
	}

	/**
	 * Records the transaction of a product that is sold, when its receipt holds the signed data
	 * and signature.
	 */
	private ObjectNode createTransaction(JsonNode transaction, String device) throws Failure {
		String productId = transaction.path("productId").getTextValue();
		boolean sold = false;
		for (JsonNode issue : catalogue) {
			sold |= issue.get("productId").getTextValue().equals(productId) && !issue.path("free").getBooleanValue();
		}
		if (!sold || !"google".equals(transaction.path("store").getTextValue())) {
			throw new Failure(INVALID_TRANSACTION, "Product " + productId + " is not sold in this store");
		}
		try {
			JsonNode receipt = mapper.readTree(Base64.getDecoder().decode(transaction.path("receipt").getTextValue()));
			String signedData = new String(Base64.getDecoder().decode(receipt.get("signedData").getTextValue()), StandardCharsets.UTF_8);
			if (!signedData.contains(productId) || receipt.get("signature").getTextValue().isEmpty()) {
				throw new Failure(INVALID_RECEIPT, "The receipt does not hold " + productId);
			}
		} catch (IOException | RuntimeException e) {
			throw new Failure(INVALID_RECEIPT, "Unreadable receipt");
		}
		List<String> bought = transactions.get(device);
		if (bought == null) {
			transactions.put(device, bought = new ArrayList<String>());
		}
		bought.add(productId);
		ObjectNode result = mapper.createObjectNode();
		result.put("id", bought.size());
		result.put("externalId", transaction.path("externalId").getTextValue());
		result.put("state", "completed");
		result.put("productId", productId);
		result.put("store", "google");
		result.put("date", transaction.path("date").getLongValue());
		return result;
	}

	/**
	 * The issue's package: the file in packages/ that the catalogue names (null when it is not
	 * there), else the issue's folder zipped.
	 */
	private byte[] pack(JsonNode issue) {
		if (issue.has("package")) {
			File file = new File(data, "packages/" + issue.get("package").getTextValue());
			try {
				return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		File folder = new File(data, "issues/" + issue.get("folder").getTextValue());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addToZip(zip, folder, "");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		java.util.Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				addToZip(zip, file, prefix + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
	}

	private void sendPackage(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		Integer allowed;
		synchronized (this) {
			allowed = query == null ? null : downloadTokens.get(query.replaceFirst("^token=", ""));
		}
		try {
			int id = Integer.parseInt(name.replace(".zip", ""));
			if (allowed == null || allowed != id) {
				send(exchange, 403, "text/plain", "no download token for this issue".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] pack = pack(catalogued(id));
			if (pack != null) {
				send(exchange, 200, "application/zip", pack);
				return;
			}
		} catch (NumberFormatException | Failure e) {
		}
		send(exchange, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
	}

	private void sendFile(HttpExchange exchange, String path) throws IOException {
		File file = new File(data, path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.endsWith(".html") ? "text/html" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** An error that the server answers with. */
	private static final class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Runs the server on its own until the process is stopped. */
	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Content server stand-in at " + DigiMagKioskSettings.DigiMagKioskLibrary_URL);
	}
}
