// A plain stand-in for the app's backend, which cannot be had: a small SOAP 1.1 server on 127.0.0.1 over in-memory state and catalogue.json.
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the operations of network.GenieApi at http://127.0.0.1:&lt;port&gt;/GenieService.asmx. Each reply is
 * &lt;OpResponse&gt;&lt;OpResult&gt;JSON&lt;/OpResult&gt;&lt;/OpResponse&gt;, computed from the request, the users, wallets,
 * clicks and entries kept here, and the catalogue file (path in system property "genie.catalogue", default
 * stubs/server/catalogue.json). It recharges, pays and tracks nothing for real; PINs are printed on stdout.
 * A new user's wallet starts at the catalogue's StartingBalance (0), so it holds only what was credited. A user's
 * ReferralLink (http://127.0.0.1:8085/MZ1001) holds the referral code from character 22; nothing is served there, and
 * referrerFor gives the store's referrer value for that code.
 */
public class GenieServer {

	public static final int DEFAULT_PORT = 8085;
	public static final String PATH = "/GenieService.asmx";
	private static final String NS = "http://tempuri.org/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String SUSPENDED = "Your account has been suspended due to suspicious behaviour. Please write an email to help@support.example for any queries.";
	private static final String SUSPENDED_RECHARGE = "Your account has been suspended due to suspicious behaviour. Please write an email to help@mail.example for any queries.";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final JSONObject catalogue;
	private final List<User> users = new ArrayList<User>();
	/** deviceId -> the account last signed up or signed in there. */
	private final Map<String, User> devices = new HashMap<String, User>();
	private final Map<String, List<String>> packages = new HashMap<String, List<String>>();
	private final Map<Long, Click> clicks = new HashMap<Long, Click>();
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final Random random = new Random();
	private long nextUserId = 1001, nextClickId = 5001, nextTransactionNo = 70001, nextEntryId = 9001;
	private Map<String, String> args;
	private HttpServer http;
	private String base = "";

	private static class User {
		long id;
		String email, mobile, pin, code, referrerCode;
		long registered = System.currentTimeMillis();
		boolean suspended;
		double wallet, earned, recharged, referralIncome;
		final Map<String, String> offerStatus = new HashMap<String, String>();
		final List<JSONObject> transactions = new ArrayList<JSONObject>();
		final Map<String, Entry> entries = new HashMap<String, Entry>();
	}

	private static class Click {
		User user;
		JSONObject offer;
		boolean reported;
	}

	private static class Entry {
		long id;
		final Map<String, String> answers = new HashMap<String, String>();
	}

	public GenieServer() throws IOException, JSONException {
		String path = System.getProperty("genie.catalogue", "stubs/server/catalogue.json");
		catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
	}

	public static void main(String[] args) throws Exception {
		GenieServer server = new GenieServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("[stand-in] listening on http://127.0.0.1:" + server.getPort() + PATH);
		Thread.currentThread().join();
	}

	/** Listens on 127.0.0.1:port (0 picks a free port, see getPort). */
	public synchronized void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveSoap(exchange);
			}
		});
		http.start();
		base = "http://127.0.0.1:" + getPort() + "/";
	}

	/** Stops listening; the lock is not held meanwhile, so a request being answered can finish. */
	public void stop() {
		HttpServer stopping;
		synchronized (this) {
			stopping = http;
			http = null;
		}
		if (stopping != null) {
			stopping.stop(0);
		}
	}

	public synchronized int getPort() {
		return http.getAddress().getPort();
	}

	// ---- hooks for tests -------------------------------------------------------------------------------------

	/** The PIN last issued (sign-up or ResendPin) to the account with this email or mobile, or null. */
	public synchronized String lastPin(String emailOrMobile) {
		User user = find(emailOrMobile, emailOrMobile, "");
		return user == null ? null : user.pin;
	}

	/** The referrer code that the account with this email or mobile was signed up with ("" for none), or null. */
	public synchronized String referrerCodeOf(String emailOrMobile) {
		User user = find(emailOrMobile, emailOrMobile, "");
		return user == null ? null : user.referrerCode;
	}

	/** Moves the registration date of the account with this email or mobile back by days (TransferToPaytm's 7-day rule). */
	public synchronized void setRegisteredDaysAgo(String emailOrMobile, int days) {
		find(emailOrMobile, emailOrMobile, "").registered = System.currentTimeMillis() - days * DAY;
	}

	/** Credits the wallet of the account with this email or mobile, recorded as a "Cashback" credit. */
	public synchronized void credit(String emailOrMobile, double amount) throws JSONException {
		record(find(emailOrMobile, emailOrMobile, ""), "Credit", amount, "Cashback", "Stand-in credit", null, "");
	}

	/** The history rows of the account with this email or mobile, newest first. */
	public synchronized List<JSONObject> transactions(String emailOrMobile) {
		return new ArrayList<JSONObject>(find(emailOrMobile, emailOrMobile, "").transactions);
	}

	public synchronized void setSuspended(String emailOrMobile, boolean suspended) {
		find(emailOrMobile, emailOrMobile, "").suspended = suspended;
	}

	/** Publishes a new app version (GetLatestAppVersion's VersionNo). */
	public synchronized void setLatestVersion(int versionNo) throws JSONException {
		catalogue.put("VersionNo", String.valueOf(versionNo));
	}

	/** The package names last sent by AddExistingUserApps for this device, or null. */
	public synchronized List<String> devicePackages(String deviceId) {
		return packages.get(deviceId);
	}

	/** The AddRequest calls received, each with email, mobile, issue, contact and date. */
	public synchronized List<Map<String, String>> helpRequests() {
		return new ArrayList<Map<String, String>>(requests);
	}

	private final Map<String, String> failures = new HashMap<String, String>();

	/** Makes the next call of this operation answer {"ErrorMessage": message}, as the backend does when it fails. */
	public synchronized void failNext(String op, String message) {
		failures.put(op, message);
	}

	/** Takes the key out of every CPS campaign (GetCPSCampaign then answers campaigns without it). */
	public synchronized void dropFromCampaigns(String key) throws JSONException {
		JSONArray campaigns = catalogue.getJSONArray("CPSCampaigns");
		for (int i = 0; i < campaigns.length(); i++) {
			campaigns.getJSONObject(i).remove(key);
		}
	}

	/** Withdraws every coupon and deal (GetRechargeCoupons then answers an empty list). */
	public synchronized void clearCoupons() throws JSONException {
		catalogue.put("Coupons", new JSONArray());
	}

	/** The INSTALL_REFERRER value the store hands the app for a referral code; Referrer.extractReferrerCode gives the code back. */
	public static String referrerFor(String code) {
		return "Iduser%3Drefer" + code;
	}

	// ---- HTTP ------------------------------------------------------------------------------------------------

	private void serveSoap(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element soapBody = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(ENV, "Body").item(0);
			Element call = null;
			for (Node node = soapBody.getFirstChild(); call == null && node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					call = (Element) node;
				}
			}
			String op = call.getLocalName();
			Map<String, String> params = new HashMap<String, String>();
			for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					boolean nil = "true".equals(((Element) node).getAttributeNS(XSI, "nil"));
					params.put(node.getLocalName(), nil ? "" : node.getTextContent());
				}
			}
			// org.json writes "/" as "\/"; both are JSON, the plain form is what InstallApp's reader needs anyway.
			String result = answer(op, params).replace("\\/", "/").replace("{base}", base);
			body = "<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + escape(result) + "</" + op + "Result></"
					+ op + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>";
		}
		send(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\" xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>");
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- operations ------------------------------------------------------------------------------------------

	private synchronized String answer(String op, Map<String, String> params) throws Exception {
		args = params;
		if (failures.containsKey(op)) {
			return error(failures.remove(op));
		}
		switch (op) {
		case "AddReferrerUserDownloadNew":
			return signUp();
		case "DeleteUser":
			return deleteUser();
		case "GetAppsByDevice":
			return login();
		case "ResendPin":
			return resendPin();
		case "UpdateMobile":
			return updateMobile();
		case "GetLatestAppVersion":
			return json("VersionNo", catalogue.getString("VersionNo"));
		case "AddExistingUserApps":
			return addExistingUserApps();
		case "InstallApp":
			return installApp();
		case "AppInstalled":
			return appInstalled();
		case "DoRecharge":
			return recharge();
		case "TransferToPaytmUpdated":
			return transferToPaytm();
		case "GetRechargePlansByCircleAndOperator":
			return plans();
		case "GetTranscationHistoryByUser":
			return history();
		case "GetRechargeCoupons":
			return catalogue.getJSONArray("Coupons").toString();
		case "AddRequest":
			return addRequest();
		case "GetCashBackImages":
			return json("ImagesList", catalogue.getJSONArray("CashbackImages"));
		case "GetCashbackDetailsByStore":
			JSONObject store = catalogue.getJSONObject("Stores").optJSONObject(arg("store").trim().toLowerCase());
			return json("SalesCashBacklListByStore", store == null ? new JSONArray() : store.getJSONArray("Products"));
		case "GetCashbackAffiliatesLink":
			return cashbackLink();
		case "GetCPSCampaign":
			return json("CPSCampaign Details", catalogue.getJSONArray("CPSCampaigns"));
		case "GetCPSAffiliateLinkByCampaignId":
			return campaignLink();
		case "GetAppContestService":
			return contests();
		case "GetAppContestDetailsByID":
			return contestDetails();
		case "AddUserContestEntries":
			return addContestEntry();
		default:
			throw new IllegalArgumentException("Unknown operation " + op);
		}
	}

	private String signUp() throws JSONException {
		String email = normalise(arg("email")), mobile = arg("mobile").trim(), deviceId = arg("deviceId");
		if (email.length() == 0 && mobile.length() == 0 || email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return error("Invalid email");
		}
		if (mobile.length() > 0 && !mobile.matches("\\d{10}")) {
			return error("Invalid mobile number");
		}
		if (find(email, mobile, "") != null) {
			return error("Email/mobile is already registered.");
		}
		if (devices.containsKey(deviceId)) {
			return error("DuplicateAccount");
		}
		User user = new User();
		user.id = nextUserId++;
		user.email = email;
		user.mobile = mobile;
		user.code = "MZ" + user.id;
		user.referrerCode = arg("referrerCode").trim();
		user.wallet = catalogue.optDouble("StartingBalance", 0);
		users.add(user);
		if (deviceId.length() > 0) {
			devices.put(deviceId, user);
		}
		for (User referrer : users) {
			if (referrer != user && referrer.code.equalsIgnoreCase(arg("referrerCode").trim())) {
				double bonus = catalogue.getDouble("ReferralBonus");
				referrer.referralIncome += bonus;
				record(referrer, "Credit", bonus, "ReferralBonus", email.length() > 0 ? email : mobile, null, referrer.code);
			}
		}
		issuePin(user);
		return json("Status", "true", "SuccessMessage", "PIN sent");
	}

	private String deleteUser() throws JSONException {
		User user = devices.remove(arg("deviceId"));
		if (user == null) {
			return error("User not found");
		}
		users.remove(user);
		devices.values().removeAll(Collections.singleton(user));
		return success("User deleted");
	}

	/** The account snapshot, with the offers (and this user's status of each) and the operators. */
	private String login() throws JSONException {
		User user = find(arg("email"), arg("mobile"), "");
		if (user == null || !user.pin.equals(arg("pin").trim())) {
			return error("Invalid email/mobile and pin");
		}
		if (user.suspended) {
			return error(SUSPENDED);
		}
		if (arg("deviceId").length() > 0) {
			devices.put(arg("deviceId"), user);
		}
		JSONArray apps = new JSONArray();
		JSONArray offers = catalogue.getJSONArray("Offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject app = copy(offers.getJSONObject(i));
			app.put("AppLogo", "{base}images/" + app.getString("AppLogo"));
			app.put("AppStatus", status(user, app.getString("AppId")));
			apps.put(app);
		}
		return new JSONObject().put("UserId", String.valueOf(user.id)).put("Mobile", user.mobile)
				.put("WalletPoints", amount(user.wallet)).put("TotalEarned", amount(user.earned))
				.put("TotalRecharge", amount(user.recharged)).put("ReferralLink", "{base}" + user.code)
				.put("ReferralIncome", amount(user.referralIncome)).put("CfgReferralBonus", amount(catalogue.getDouble("ReferralBonus")))
				.put("Apps", apps).put("Operators", catalogue.getJSONArray("Operators")).toString();
	}

	private String resendPin() throws JSONException {
		User user = find(arg("email"), arg("mobile"), "");
		if (user == null) {
			return error("Email or mobile does not exist");
		}
		if (user.suspended) {
			return error(SUSPENDED);
		}
		issuePin(user);
		return json("Status", "true", "SuccessMessage", "PIN sent");
	}

	private String updateMobile() throws JSONException {
		User user = find(arg("email"), "", "");
		String mobile = arg("mobile").trim();
		if (user == null) {
			return error("Email does not exist");
		}
		if (!mobile.matches("\\d{10}")) {
			return error("Invalid mobile number");
		}
		User holder = find("", mobile, "");
		if (holder != null && holder != user) {
			return error("Email/mobile is already registered.");
		}
		user.mobile = mobile;
		return success("Mobile updated");
	}

	private String addExistingUserApps() throws JSONException {
		if (arg("deviceId").length() == 0) {
			return error("Invalid device");
		}
		List<String> names = new ArrayList<String>();
		for (String name : arg("packages").split(",")) {
			if (name.trim().length() > 0) {
				names.add(name.trim().toLowerCase());
			}
		}
		packages.put(arg("deviceId"), names);
		return success("Apps added");
	}

	/** Not a JSON object: ["trackingUrl","clickId"], no spaces, slashes as they are. Unknown user or offer: a SOAP fault. */
	private String installApp() {
		User user = find(arg("email"), arg("mobile"), arg("deviceId"));
		JSONObject offer = offer(arg("appId").trim());
		if (user == null || offer == null) {
			throw new IllegalArgumentException(user == null ? "Unknown user" : "Unknown offer");
		}
		String appId = offer.optString("AppId");
		// Only an offer already credited is refused; a package already on the device is the app's to tell (its dialog).
		if (offer.optString("AppType").contains("App") && "Completed".equals(status(user, appId))) {
			return "[\"App already installed\",\"0\"]";
		}
		Click click = new Click();
		click.user = user;
		click.offer = offer;
		long clickId = nextClickId++;
		clicks.put(clickId, click);
		user.offerStatus.put(appId, "Pending");
		return "[\"{base}track?offer=" + appId + "&aff_sub=" + clickId + "\",\"" + clickId + "\"]";
	}

	/** The app reports the install of a clicked offer: a new install credits its points once, else the offer fails. */
	private String appInstalled() throws JSONException {
		Click click = clicks.get(longArg("clickId"));
		if (click == null) {
			return error("Invalid click");
		}
		String appId = click.offer.getString("AppId");
		if (click.reported || "Completed".equals(status(click.user, appId))) {
			return success("Already reported");
		}
		click.reported = true;
		if (!"true".equalsIgnoreCase(arg("isNewInstall").trim())) {
			click.user.offerStatus.put(appId, "Failed");
			return success("Not a new install");
		}
		click.user.offerStatus.put(appId, "Completed");
		// An offer with a promo code is a referral into that app: the credit carries the code for the user to copy.
		String promoCode = click.offer.optString("PromoCode");
		record(click.user, "Credit", Double.parseDouble(click.offer.getString("Points")), promoCode.length() > 0 ? "Referral App" : "InstalledApp",
				click.offer.getString("AppName"), click.offer, promoCode);
		return success("Install credited");
	}

	private String recharge() throws JSONException {
		User user = find("", "", arg("deviceId"));
		if (user == null) {
			return error("Invalid device");
		}
		if (user.suspended) {
			return error(SUSPENDED_RECHARGE);
		}
		JSONObject operator = operator(arg("operatorId").trim());
		double amount = doubleArg("amount");
		String number = arg("number").trim();
		if (operator == null) {
			return error("Invalid operator");
		}
		if (number.length() == 0) {
			return error("Invalid number");
		}
		if (amount <= 0) {
			return error("Invalid amount");
		}
		if (user.wallet < amount) {
			return error("Insufficient balance");
		}
		boolean mobile = arg("operatorCode").length() > 0 || arg("circleCode").length() > 0
				|| "Mobile".equalsIgnoreCase(operator.getString("OperatorType"));
		user.recharged += amount;
		record(user, "Debit", amount, mobile ? "Mobile Recharge" : "DTH Recharge", number, null, "");
		return success("Recharge successful");
	}

	private String transferToPaytm() throws JSONException {
		User user = find("", "", arg("deviceId"));
		double amount = doubleArg("amount");
		if (user == null) {
			return error("Invalid device");
		}
		if (user.suspended) {
			return error(SUSPENDED);
		}
		if (System.currentTimeMillis() - user.registered < 7 * DAY) {
			return success("Transfer not Possible");
		}
		if (!arg("mobile").trim().matches("\\d{10}")) {
			return error("Invalid mobile number");
		}
		if (amount <= 0) {
			return error("Invalid amount");
		}
		if (user.wallet < amount) {
			return error("Insufficient balance");
		}
		record(user, "Debit", amount, "PaytmTransfer", arg("mobile").trim(), null, "");
		return success("Transfer successful");
	}

	private String plans() throws JSONException {
		JSONObject operator = operator(arg("operatorId").trim());
		JSONArray circles = catalogue.getJSONArray("Circles"), plans = catalogue.getJSONArray("Plans"), found = new JSONArray();
		for (int c = 0; operator != null && c < circles.length(); c++) {
			JSONObject circle = circles.getJSONObject(c);
			if (circle.getString("Circle").equalsIgnoreCase(arg("circle").trim())) {
				for (int i = 0; i < plans.length(); i++) {
					JSONObject plan = plans.getJSONObject(i);
					if (String.valueOf(plan.getInt("OperatorId")).equals(operator.getString("OperatorCode"))
							&& plan.getInt("CircleId") == circle.getInt("CircleId")) {
						found.put(copy(plan).put("OperatorName", operator.getString("OperatorTitle")).put("Circle", circle.getString("Circle")));
					}
				}
			}
		}
		return found.length() == 0 ? success("No data found") : found.toString();
	}

	private String history() throws JSONException {
		for (User user : users) {
			if (user.id == longArg("userId")) {
				return json("Table", new JSONArray(user.transactions));
			}
		}
		return error("Invalid user");
	}

	private String addRequest() throws JSONException {
		if (arg("issue").trim().length() == 0) {
			return error("Please describe the issue");
		}
		Map<String, String> request = new LinkedHashMap<String, String>();
		for (String key : new String[] { "email", "mobile", "issue", "contact" }) {
			request.put(key, arg(key));
		}
		request.put("date", now());
		requests.add(request);
		return success("Request added");
	}

	private String cashbackLink() throws Exception {
		User user = find(arg("email"), arg("mobile"), arg("deviceId"));
		if (user == null) {
			return error("Invalid user");
		}
		JSONObject stores = catalogue.getJSONObject("Stores");
		for (Iterator<String> it = stores.keys(); it.hasNext();) {
			if (stores.getJSONObject(it.next()).getString("ProgramId").equals(arg("programId").trim())) {
				String url = arg("productUrl").trim();
				return json("AffiliateLink", url.length() == 0 ? "" : "{base}aff?user=" + user.id + "&program="
						+ arg("programId").trim() + "&url=" + URLEncoder.encode(url, "UTF-8"));
			}
		}
		return error("Invalid program");
	}

	private String campaignLink() throws Exception {
		User user = find(arg("email"), arg("mobile"), arg("deviceId"));
		if (user == null) {
			return error("Invalid user");
		}
		JSONArray campaigns = catalogue.getJSONArray("CPSCampaigns");
		for (int i = 0; i < campaigns.length(); i++) {
			JSONObject campaign = campaigns.getJSONObject(i);
			if (campaign.getString("CPSCampaignId").equals(arg("campaignId").trim())) {
				return json("CPS Affiliate Link", "{base}aff?user=" + user.id + "&campaign=" + campaign.getString("CPSCampaignId")
						+ "&url=" + URLEncoder.encode(campaign.getString("AffiliateUrl"), "UTF-8"));
			}
		}
		return error("Invalid campaign");
	}

	private String contests() throws JSONException {
		User user = find(arg("email"), arg("mobile"), arg("deviceId"));
		JSONArray contests = catalogue.getJSONArray("Contests"), list = new JSONArray();
		for (int i = 0; i < contests.length(); i++) {
			JSONObject contest = copy(contests.getJSONObject(i), "Details", "Questions");
			Entry entry = user == null ? null : user.entries.get(contest.getString("AppContestId"));
			list.put(contest.put("IsParticipated", entry != null ? "Yes" : "No").put("ContestEntryId", entry != null ? String.valueOf(entry.id) : "0"));
		}
		return json("AppContests", list);
	}

	private String contestDetails() throws JSONException {
		JSONObject contest = contest(arg("contestId").trim());
		if (contest == null) {
			return error("Invalid contest");
		}
		User user = find(arg("email"), arg("mobile"), arg("deviceId"));
		Entry entry = user == null ? null : user.entries.get(contest.getString("AppContestId"));
		JSONObject details = new JSONObject().put("AppContestId", contest.getString("AppContestId"));
		JSONObject given = contest.getJSONObject("Details");
		for (Iterator<String> it = given.keys(); it.hasNext();) {
			String key = it.next();
			details.put(key, given.get(key));
		}
		JSONArray questions = contest.getJSONArray("Questions"), list = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = copy(questions.getJSONObject(i));
			String answer = entry == null ? null : entry.answers.get(question.getString("QuestionId"));
			list.put(question.put("Answer", answer == null ? "" : answer));
		}
		return new JSONObject().put("AppContestDetails", new JSONArray().put(details)).put("QuestionsDetails", list).toString();
	}

	/** answers: "questionId.answer," repeated, or "" for link contests. A paid contest takes its EntryFee from the wallet. */
	private String addContestEntry() throws JSONException {
		User user = find(arg("email"), arg("mobile"), arg("deviceId"));
		JSONObject contest = contest(arg("contestId").trim());
		if (user == null) {
			return error("Invalid user");
		}
		if (contest == null) {
			return error("Invalid contest");
		}
		String contestId = contest.getString("AppContestId");
		if (user.entries.containsKey(contestId)) {
			return success("Already participated");
		}
		double fee = "Paid".equalsIgnoreCase(contest.optString("FreeORPaid")) ? Double.parseDouble(contest.getString("EntryFee")) : 0;
		if (user.wallet < fee) {
			return error("Insufficient balance for the entry fee");
		}
		if (fee > 0) {
			record(user, "Debit", fee, "ContestEntryFee", contest.getString("ContestTitle"), null, "");
		}
		Entry entry = new Entry();
		entry.id = nextEntryId++;
		for (String pair : arg("answers").split(",")) {
			int dot = pair.indexOf('.');
			if (dot > 0) {
				entry.answers.put(pair.substring(0, dot).trim(), pair.substring(dot + 1));
			}
		}
		user.entries.put(contestId, entry);
		return json("SuccessMessage", "Thank you for participating", "ContestEntryId", String.valueOf(entry.id));
	}

	/** Test hook: the answers (question id -> answer) of the entry of the account with this email or mobile in a contest, or null. */
	public synchronized Map<String, String> contestEntry(String emailOrMobile, String contestId) {
		Entry entry = find(emailOrMobile, emailOrMobile, "").entries.get(contestId);
		return entry == null ? null : new HashMap<String, String>(entry.answers);
	}

	// ---- helpers ---------------------------------------------------------------------------------------------

	private String arg(String name) {
		String value = args.get(name);
		return value == null ? "" : value;
	}

	private long longArg(String name) {
		try {
			return Long.parseLong(arg(name).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private double doubleArg(String name) {
		try {
			return Double.parseDouble(arg(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Lower case; dots of a gmail address's name are dropped, as the app's sign-up does. */
	private static String normalise(String email) {
		email = email.trim().toLowerCase();
		int at = email.indexOf('@');
		return email.endsWith("@gmail.com") ? email.substring(0, at).replace(".", "") + email.substring(at) : email;
	}

	/** By email, else by mobile, else the account last used on the device; empty values never match. */
	private User find(String email, String mobile, String deviceId) {
		email = normalise(email);
		mobile = mobile.trim();
		for (User user : users) {
			if (email.length() > 0 && email.equals(user.email)) {
				return user;
			}
		}
		for (User user : users) {
			if (mobile.length() > 0 && mobile.equals(user.mobile)) {
				return user;
			}
		}
		return devices.get(deviceId);
	}

	/** A new 5-digit PIN, "sent" by printing it, as the SMS/mail gateway would. */
	private void issuePin(User user) {
		user.pin = String.valueOf(10000 + random.nextInt(90000));
		System.out.println("[stand-in] PIN for " + (user.email.length() > 0 ? user.email : user.mobile) + ": " + user.pin);
	}

	private static String status(User user, String appId) {
		String status = user.offerStatus.get(appId);
		return status == null ? "New" : status;
	}

	private JSONObject offer(String appId) {
		return byKey(catalogue.optJSONArray("Offers"), "AppId", appId);
	}

	private JSONObject operator(String code) {
		return byKey(catalogue.optJSONArray("Operators"), "OperatorCode", code);
	}

	private JSONObject contest(String contestId) {
		return byKey(catalogue.optJSONArray("Contests"), "AppContestId", contestId);
	}

	private static JSONObject byKey(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optString(key).equals(value)) {
				return array.optJSONObject(i);
			}
		}
		return null;
	}

	/** Adds a row to the user's history (newest first) and moves the wallet; credits count in TotalEarned. */
	private void record(User user, String type, double amount, String detailType, String detailName, JSONObject offer, String referralCode)
			throws JSONException {
		boolean credit = type.equals("Credit");
		user.wallet += credit ? amount : -amount;
		user.earned += credit ? amount : 0;
		user.transactions.add(0, new JSONObject().put("TransactionType", type).put("TransactionAmount", amount)
				.put("TransactionDetailType", detailType).put("TransactionDetailName", detailName).put("TransactionDate", now())
				.put("Balance", user.wallet).put("AppLogo", offer == null ? "" : offer.getString("AppLogo"))
				.put("AppTitle", offer == null ? "" : offer.getString("AppName")).put("TransactionNo", nextTransactionNo++)
				.put("TransactionStatus", "Completed").put("ReferralCode", referralCode)
				.put("PromoDescription", offer == null ? "" : offer.getString("PromoDescription")));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** Whole amounts without a fraction ("50"), others as they are ("12.5"). */
	private static String amount(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static JSONObject copy(JSONObject from, String... skip) throws JSONException {
		JSONObject to = new JSONObject();
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String key = it.next();
			if (!Arrays.asList(skip).contains(key)) {
				to.put(key, from.get(key));
			}
		}
		return to;
	}

	private static String json(Object... pairs) throws JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			object.put((String) pairs[i], pairs[i + 1]);
		}
		return object.toString();
	}

	private static String success(String message) throws JSONException {
		return json("SuccessMessage", message);
	}

	private static String error(String message) throws JSONException {
		return json("ErrorMessage", message);
	}
}
