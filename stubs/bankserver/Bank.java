// Stand-in for the bank's server: the bank's side of each call, computed from the data files
// (bank.json, customers.json, the promo images) and the request; the older screens' plain calls
// are answered in XML. What the app writes (OTPs, devices and PINs, ledgers) is kept in memory;
// feedback and statements go to an outbox folder.
package bankserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings("unchecked")
class Bank {

	/** Calls a de-registered device may still make: the ones that register it again. */
	private static final Set<String> OPEN_TO_DEREGISTERED = Set.of(
			"GETIMAGEPRE", "REGMOB", "VALIDATEOTP", "REGENOTP", "SETPIN", "MOB_NUM_REQ", "MOB_NUM_RESP");
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	private final SecureRandom random = new SecureRandom();
	private final Path dataDir;
	private final Path outbox;
	private final JSONObject settings;
	private final JSONArray customers;

	private final Map<String, String> otps = new ConcurrentHashMap<>();          // mobile number -> last OTP
	private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();   // IMEI -> {CustId, PIN, TOKEN}
	private final Map<String, JSONObject> ledgers = new ConcurrentHashMap<>();   // CustId -> the uploaded strings
	private final Map<String, String> smsReferences = new ConcurrentHashMap<>(); // reference -> sender's mobile

	Bank(Path dataDir, Path outbox) throws IOException, ParseException {
		this.dataDir = dataDir;
		this.outbox = outbox;
		JSONParser parser = new JSONParser();
		settings = (JSONObject) parser.parse(Files.readString(dataDir.resolve("bank.json")));
		customers = (JSONArray) parser.parse(Files.readString(dataDir.resolve("customers.json")));
	}

	String lastOtp(String mobileNumber) {
		return otps.get(mobileNumber);
	}

	JSONObject answer(String token, JSONObject req) {
		System.out.println("[bankserver] " + token + " customer=" + str(req, "CUSTOMER_ID")
				+ " mobile=" + str(req, "MOBILE_NUMBER") + " imei=" + str(req, "IMEI_NO"));
		if (((JSONArray) settings.get("DEREGISTERED_DEVICES")).contains(str(req, "IMEI_NO"))
				&& !OPEN_TO_DEREGISTERED.contains(token)) {
			JSONObject reply = reply("D");
			reply.put("ERROR", "Your Device has been de-registered, Please register your user again.");
			return reply;
		}
		try {
			switch (token) {
				case "GETIMAGEPRE": return promoImages(req);
				case "REGMOB": return registerMobile(req);
				case "VALIDATEOTP": return validateOtp(req);
				case "REGENOTP": return regenerateOtp(req);
				case "SETPIN": return setPin(req);
				case "LOGIN": return login(req);
				case "360CUST": return customerProfile(req);
				case "ACDTLS": return accountDetails(req);
				case "ACSTAT":
				case "NEW_ACSTAT": return accountStatement(req);
				case "REPORT": return mailStatement(req);
				case "CUSTDET": return customerEmail(req);
				case "UPLD_PER_LED": return uploadLedger(req);
				case "GET_PER_LED": return downloadLedger(req);
				case "CHANGEPIN": return changePin(req);
				case "REGISTERTOKEN": return registerToken(req);
				case "DEREGISTERTOKEN": return deregisterToken(req);
				case "ALERTS": return alerts(req);
				case "FEEDBACK": return feedback(req);
				case "MOB_NUM_REQ": return smsNumberRequest(req);
				case "MOB_NUM_RESP": return smsNumberResponse(req);
				default: return refusal("Unknown request");
			}
		} catch (IOException e) {
			return refusal("Unable to process the request: " + e.getMessage());
		}
	}

	// ---- registration and login ----

	private JSONObject promoImages(JSONObject req) throws IOException {
		String active = str(settings, "ACTIVE_IMG_LIST");
		JSONObject reply = reply("S");
		if (active.equals(str(req, "IMG_SL_LIST"))) {
			reply.put("MBPROMOIMG", "UPTODATE");
			return reply;
		}
		JSONArray images = new JSONArray();
		for (Object file : (JSONArray) settings.get("PROMO_IMAGES")) {
			JSONObject image = new JSONObject();
			image.put("IMG_URL", Base64.getEncoder().encodeToString(Files.readAllBytes(dataDir.resolve(file.toString()))));
			images.add(image);
		}
		reply.put("MBPROMOIMG", images);
		reply.put("ACTIVE_IMG_LIST", active);
		return reply;
	}

	private JSONObject registerMobile(JSONObject req) {
		JSONObject customer = customerById(str(req, "CUSTOMER_ID"));
		if (customer == null) {
			return refusal("Invalid Customer ID. Please contact your branch.", "REFNUM", "NA");
		}
		String mobile = str(req, "MOBILE_NUMBER");
		if (!mobile.equals(str(customer, "MOBILE_NUMBER")) || !mobile.startsWith(str(req, "COUNTRY_CODE"))) {
			return refusal("Mobile number is not registered with this Customer ID.", "REFNUM", str(customer, "CustId"));
		}
		issueOtp(mobile);
		JSONObject reply = reply("S");
		reply.put("CIF", str(customer, "CustId"));
		reply.put("USER_NAME", str(customer, "CustName"));
		reply.put("USER_ADDR", str(customer, "CustAddr") + ", " + str(customer, "CustCity"));
		return reply;
	}

	private JSONObject validateOtp(JSONObject req) {
		String otp = otps.get(str(req, "MOBILE_NUMBER"));
		if (registeredCustomer(req) == null || otp == null || !otp.equals(str(req, "MOBILE_PIN"))) {
			return refusal("Invalid OTP");
		}
		return reply("S");
	}

	private JSONObject regenerateOtp(JSONObject req) {
		if (registeredCustomer(req) == null) {
			return refusal("Customer ID and mobile number do not match.");
		}
		issueOtp(str(req, "MOBILE_NUMBER"));
		return reply("S");
	}

	private JSONObject setPin(JSONObject req) {
		JSONObject customer = customerOf(req);
		if (customer == null) {
			return refusal("Invalid Customer ID. Please contact your branch.");
		}
		if (str(req, "MOBILE_PIN").isEmpty()) {
			return refusal("Invalid MPIN");
		}
		JSONObject device = new JSONObject();
		device.put("CustId", str(customer, "CustId"));
		device.put("PIN", str(req, "MOBILE_PIN"));
		device.put("TOKEN", "");
		devices.put(str(req, "IMEI_NO"), device);
		return reply("S");
	}

	private JSONObject login(JSONObject req) {
		JSONObject device = deviceOf(req);
		if (device == null) {
			return refusal("User is not registered on this device. Please register again.");
		}
		String pin = str(req, "MOBILE_PIN");
		String token = str(req, "TOKEN");
		boolean matches = !pin.isEmpty() ? pin.equals(device.get("PIN"))
				: !token.isEmpty() && token.equals(device.get("TOKEN"));
		if (!matches) {
			return refusal("Invalid MPIN", "MPINERR", "Y");
		}
		JSONObject reply = reply("S");
		int build = number(str(req, "BUILD_VERSION"));
		if (str(req, "BUILD_VERSION").isEmpty()) {
			return reply;
		}
		if (build < number(str(settings, "MIN_BUILD_VERSION"))) {
			reply.put("FORCE_UPD", "Y");
			reply.put("DISP_MSG", str(settings, "UPDATE_MESSAGE"));
		} else if (build < number(str(settings, "LATEST_BUILD_VERSION"))) {
			reply.put("FORCE_UPD", "N");
			reply.put("DISP_MSG", str(settings, "UPDATE_MESSAGE"));
		}
		return reply;
	}

	private JSONObject changePin(JSONObject req) {
		JSONObject device = deviceOf(req);
		if (device == null || str(req, "MOBILE_PIN").isEmpty()) {
			return refusal("Unable to change mPin. Please register again.");
		}
		device.put("PIN", str(req, "MOBILE_PIN"));
		return reply("S");
	}

	private JSONObject registerToken(JSONObject req) {
		JSONObject device = deviceOf(req);
		if (device == null || !str(req, "MOBILE_PIN").equals(device.get("PIN"))) {
			return refusal("Invalid MPIN");
		}
		if (str(req, "TOKEN").isEmpty()) {
			return refusal("Unable to enable biometric login.");
		}
		device.put("TOKEN", str(req, "TOKEN"));
		return reply("S");
	}

	private JSONObject deregisterToken(JSONObject req) {
		JSONObject device = deviceOf(req);
		if (device == null) {
			return refusal("User is not registered on this device.");
		}
		device.put("TOKEN", "");
		return reply("S");
	}

	// ---- customer and accounts ----

	private JSONObject customerProfile(JSONObject req) {
		JSONObject customer = customerOf(req);
		if (customer == null) {
			return refusal("Customer details not found.");
		}
		JSONObject reply = reply("S");
		for (String key : List.of("CustId", "CustName", "CustAddr", "CustCity", "CustState", "CustCountry",
				"CustPin", "CustEMailID", "CustDOB")) {
			reply.put(key, str(customer, key));
		}
		if (customer.containsKey("DISP_MSG")) {
			reply.put("DISP_MSG", str(customer, "DISP_MSG"));
		}
		JSONArray accounts = new JSONArray();
		for (Object item : (JSONArray) customer.get("ACCOUNTS")) {
			JSONObject account = (JSONObject) item;
			JSONObject row = new JSONObject();
			row.put("CustId", str(customer, "CustId"));
			for (String key : List.of("AC_BRN", "AC_NO", "AC_TYPE", "AVL_BAL", "AC_NAME", "ACC_CUR_CODE")) {
				row.put(key, str(account, key));
			}
			accounts.add(row);
		}
		reply.put("ACCOUNTS", accounts);
		return reply;
	}

	private JSONObject accountDetails(JSONObject req) {
		JSONObject account = accountOf(req);
		if (account == null) {
			String message = "Account Details not found.";
			return refusal(message, "error", message, "errorMessage", message);
		}
		JSONObject details = new JSONObject();
		((JSONObject) account.get("DETAILS")).forEach((label, value) -> details.put(label.toString().replace(' ', '_'), value));
		JSONArray list = new JSONArray();
		list.add(details);
		JSONObject reply = reply("S");
		reply.put("ACDTLS", list);
		return reply;
	}

	private JSONObject accountStatement(JSONObject req) {
		JSONObject account = accountOf(req);
		if (account == null) {
			return refusal("Invalid account number.");
		}
		String from = ymd(str(req, "FROM_DATE"), "dd-MM-yyyy");
		String upto = ymd(str(req, "UPTO_DATE"), "dd-MM-yyyy");
		if (from == null || upto == null) {
			return refusal("Invalid date.");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject line : linesOf(account)) {
			if (inRange(line, from, upto)) {
				rows.add(line);
			}
		}
		JSONObject reply = reply("S");
		if (rows.isEmpty()) {
			reply.put("NO_ROW", "Y");
		} else {
			reply.put("TRAN_DETAILS", rows);
		}
		return reply;
	}

	private JSONObject mailStatement(JSONObject req) throws IOException {
		JSONObject customer = customerOf(req);
		JSONObject account = accountOf(req);
		if (account == null) {
			return refusal("Invalid account number.");
		}
		String from = ymd(str(req, "FROM_DATE"), "ddMMyyyy");
		String upto = ymd(str(req, "UPTO_DATE"), "ddMMyyyy");
		String mail = str(req, "MAIL_ID");
		if (from == null || upto == null || from.compareTo(upto) > 0) {
			return refusal("Invalid statement period.");
		}
		if (!mail.contains("@")) {
			return refusal("Please enter a valid e-mail ID.");
		}
		// Opening balance: the current balance without every transaction from the first day on;
		// closing balance: without every transaction after the last day.
		BigDecimal opening = new BigDecimal(str(account, "AVL_BAL"));
		BigDecimal closing = opening;
		StringBuilder lines = new StringBuilder();
		for (JSONObject line : linesOf(account)) {
			String date = str(line, "TRANDATE");
			if (date.compareTo(from) >= 0) {
				opening = opening.subtract(signedAmount(line));
			}
			if (date.compareTo(upto) > 0) {
				closing = closing.subtract(signedAmount(line));
			}
			if (inRange(line, from, upto)) {
				lines.append(String.format("%s  %s  %12s  %12s  %s%n", shown(date), str(line, "TXNDBCR"),
						str(line, "TXNAMT"), str(line, "BALAFTERTXN"), str(line, "TXNNARRATION")));
			}
		}
		String accountNumber = str(account, "AC_NO");
		String text = "Statement of account " + accountNumber + " (" + str(account, "AC_NAME") + ")\n"
				+ "Customer: " + str(customer, "CustName") + " (" + str(customer, "CustId") + ")\n"
				+ "Period: " + shown(from) + " to " + shown(upto) + "\n"
				+ "Format: " + str(req, "REPORT_FORMAT") + "\n"
				+ "To: " + mail + "\n\n"
				+ "Opening balance: " + opening.toPlainString() + "\n"
				+ lines
				+ "Closing balance: " + closing.toPlainString() + "\n"
				+ ("1".equals(str(req, "STMT_NOTE_REQ")) ? "\nNotes: " + str(req, "STMT_UDA_DTL") + "\n" : "");
		writeOutbox("statement-" + accountNumber + "-", text);
		JSONObject reply = reply("S");
		reply.put("DISP_MSG", "Statement for " + accountNumber + " from " + shown(from) + " to " + shown(upto)
				+ " sent to " + mail);
		return reply;
	}

	private JSONObject customerEmail(JSONObject req) {
		JSONObject customer = customerOf(req);
		if (customer == null) {
			return refusal("Customer details not found.");
		}
		JSONObject reply = reply("S");
		reply.put("CustEMailID", str(customer, "CustEMailID"));
		return reply;
	}

	private JSONObject alerts(JSONObject req) {
		JSONObject customer = customerOf(req);
		if (customer == null) {
			return refusal("Customer details not found.");
		}
		JSONArray list = new JSONArray();
		for (Object message : (JSONArray) customer.get("ALERTS")) {
			JSONObject alert = new JSONObject();
			alert.put("MNOT_MSG", message.toString());
			list.add(alert);
		}
		JSONObject reply = reply("S");
		reply.put("ALERTDTLS", list);
		return reply;
	}

	// ---- personal ledger ----

	private JSONObject uploadLedger(JSONObject req) {
		JSONObject customer = customerOf(req);
		if (customer == null) {
			return refusal("Customer details not found.");
		}
		JSONObject upload = new JSONObject();
		for (String key : List.of("PERLED_HEAD", "PERLED_TRAN", "STMT_UDA_DTL")) {
			upload.put(key, str(req, key));
		}
		ledgers.put(str(customer, "CustId"), upload);
		JSONObject reply = reply("S");
		reply.put("DISP_MSG", "Ledger uploaded successfully.");
		return reply;
	}

	private JSONObject downloadLedger(JSONObject req) {
		JSONObject customer = customerOf(req);
		if (customer == null) {
			return refusal("Customer details not found.");
		}
		JSONObject upload = ledgers.getOrDefault(str(customer, "CustId"), new JSONObject());
		JSONObject reply = reply("S");
		// The uploaded field orders: UDA_UDA_ACNUM|UDA_CURRCODE|UDA_ACOPDT|UDA_OPBAL|UDA_DRCR|UDA_CLSBAL|UDA_REMARKS,
		// UDAT_UDA_ACNUM|UDAT_SL|UDAT_TRANDT|UDAT_TRANAMT|UDAT_DRCR|UDAT_REMARKS and
		// TRAN_UDAN_ACNUM|TRAN_UDAN_DATE|TRAN_UDAN_CBSREFNUM|TRAN_UDAN_HEAD_CODE|TRAN_UDAN_NOTE|TRAN_UDAN_SRL.
		reply.put("PER_LEAD_HEAD", records(str(upload, "PERLED_HEAD"), 6,
				"CATEG_CODE", "CURR_CODE", "OP_DATE", "OP_BAL", "OP_BAL_TYPE", "CL_BAL", "REMARKS"));
		reply.put("PER_LED_TRAN", records(str(upload, "PERLED_TRAN"), 5,
				"CATEG_CODE", "TXN_REF_ID", "TXN_DATE", "TXN_AMOUNT", "TXN_TYPE", "TXN_REMARKS"));
		reply.put("PER_REMARKS", records(str(upload, "STMT_UDA_DTL"), 4,
				"ACNT_NUM", "TXN_DATE", "TXN_REF_ID", "CATEG_CODE", "TXN_REMARKS", "REF_NUM"));
		return reply;
	}

	/**
	 * Splits records on "~" and fields on "|". The app only cleans "|" out of a record's last
	 * field, so any extra "|" pieces belong to the free-text field at index free.
	 */
	private static JSONArray records(String text, int free, String... keys) {
		JSONArray rows = new JSONArray();
		for (String record : text.split("~")) {
			if (record.isEmpty()) {
				continue;
			}
			String[] parts = record.split("\\|", -1);
			int surplus = Math.max(0, parts.length - keys.length);
			JSONObject row = new JSONObject();
			for (int k = 0, p = 0; k < keys.length; k++) {
				int width = k == free ? surplus + 1 : 1;
				row.put(keys[k], p < parts.length
						? String.join("|", Arrays.copyOfRange(parts, p, Math.min(parts.length, p + width))) : "");
				p += width;
			}
			rows.add(row);
		}
		return rows;
	}

	// ---- outbox and SMS ----

	private JSONObject feedback(JSONObject req) throws IOException {
		JSONObject customer = customerOf(req);
		String message = str(req, "FEEDBACK_MESSAGE");
		if (customer == null || message.isBlank()) {
			return refusal("Please enter your feedback.");
		}
		List<String> subjects = List.of("Suggestions", "Assistance", "Others");
		int subject = number(str(req, "FEEDBACK_SUBJECT"));
		writeOutbox("feedback-", "From: " + str(customer, "CustName") + " (" + str(customer, "CustId") + "), "
				+ str(req, "MOBILE_NUMBER") + "\n"
				+ "Subject: " + (subject >= 1 && subject <= 3 ? subjects.get(subject - 1) : str(req, "FEEDBACK_SUBJECT")) + "\n\n"
				+ message + "\n");
		return reply("S");
	}

	/** The app is to text SMS_KEY and the reference to MOBILE_NUM; the bank then reads the sender's number. */
	private JSONObject smsNumberRequest(JSONObject req) {
		String reference = randomText(12);
		smsReferences.put(reference, str(settings, "SMS_SENDER_MOBILE"));
		JSONObject reply = reply("S");
		reply.put("MOBILE_NUM", str(settings, "SMS_GATEWAY_NUMBER"));
		reply.put("SMS_KEY", randomText(6));
		reply.put("SMS_ENCRYPT_STR", reference);
		System.out.println("[bankserver] SMS reference " + reference + " for hash " + str(req, "SMS_HASH"));
		return reply;
	}

	private JSONObject smsNumberResponse(JSONObject req) {
		String mobile = smsReferences.remove(str(req, "REFNUM"));
		if (mobile == null) {
			return new JSONObject();
		}
		JSONObject reply = reply("S");
		reply.put("MOBILE_NUM", mobile);
		return reply;
	}

	private void writeOutbox(String prefix, String text) throws IOException {
		Files.createDirectories(outbox);
		Path file = Files.createTempFile(outbox, prefix, ".txt");
		Files.writeString(file, text, StandardCharsets.UTF_8);
		System.out.println("[bankserver] wrote " + file);
	}

	// ---- the older screens' plain calls ----

	/** Their METHOD_NAME tokens: plain form fields in, XML out. */
	static final Set<String> OLDER_TOKENS = Set.of(
			"GEN_INFO", "VALIDATE_INFO", "VALIDATE_MPIN", "FEEDBACK", "360CUST", "ACSTAT", "REPORT");
	private static final List<String> OLDER_SUBJECTS = List.of("Suggestions", "Complaints", "Assistance", "Others");

	/**
	 * Answers as the older screens read it: {@code <response><data>…</data></response>}, a value
	 * per element, a non-empty {@code <error>} for a refusal, and each list as
	 * {@code <TABLE><record><COLUMN>v</COLUMN>…</record>…</TABLE>}.
	 */
	String older(String token, JSONObject req) {
		String subMethod = str(req, "SUB_METHOD");
		System.out.println("[bankserver] " + token + (subMethod.isEmpty() ? "" : " " + subMethod) + " customer=" + str(req, "CUSTOMER_ID")
				+ " mobile=" + str(req, "MOBILE_NUMBER") + " imei=" + str(req, "IMEI_NO"));
		JSONObject data;
		try {
			switch (token) {
				case "GEN_INFO": data = generateInfo(req); break;
				case "VALIDATE_INFO": data = validateInfo(req); break;
				case "VALIDATE_MPIN": data = validateMpin(req); break;
				case "FEEDBACK": data = olderFeedback(req); break;
				case "360CUST": data = customerTables(req); break;
				case "ACSTAT": data = transactionTable(req); break;
				case "REPORT": data = olderReport(req); break;
				default: data = olderError("Unknown request");
			}
		} catch (IOException e) {
			data = olderError("Unable to process the request: " + e.getMessage());
		}
		StringBuilder xml = new StringBuilder("<response><data>");
		data.forEach((name, value) -> {
			if (value instanceof JSONArray) {
				xml.append('<').append(name).append('>');
				for (Object record : (JSONArray) value) {
					xml.append("<record>");
					((JSONObject) record).forEach((column, text) -> element(xml, column.toString(), text.toString()));
					xml.append("</record>");
				}
				xml.append("</").append(name).append('>');
			} else {
				element(xml, name.toString(), value.toString());
			}
		});
		return xml.append("</data></response>").toString();
	}

	/** The customer and mobile number must match; an OTP is then sent to that mobile. */
	private JSONObject generateInfo(JSONObject req) {
		if (registeredCustomer(req) == null) {
			return olderError("Customer ID and mobile number do not match.");
		}
		issueOtp(str(req, "MOBILE_NUMBER"));
		JSONObject data = new JSONObject();
		data.put("result", "1");
		return data;
	}

	/** SUB checks the OTP, REGEN sends a new one, MPINCHK checks the MPIN set on this device. */
	private JSONObject validateInfo(JSONObject req) {
		String subMethod = str(req, "SUB_METHOD");
		if (subMethod.equals("MPINCHK")) {
			JSONObject device = deviceOf(req);
			String mpin = str(req, "MPIN_NO");
			return device != null && !mpin.isEmpty() && mpin.equals(device.get("MPIN")) ? new JSONObject()
					: olderError("Invalid MPIN");
		}
		if (registeredCustomer(req) == null) {
			return olderError("Customer ID and mobile number do not match.");
		}
		if (subMethod.equals("REGEN")) {
			issueOtp(str(req, "MOBILE_NUMBER"));
			return new JSONObject();
		}
		String otp = otps.get(str(req, "MOBILE_NUMBER"));
		return subMethod.equals("SUB") && otp != null && otp.equals(str(req, "USER_OTP")) ? new JSONObject()
				: olderError("Invalid OTP");
	}

	/** NEW_MPIN and CONF_MPIN must agree; the MPIN is then kept for the device (plain, as sent). */
	private JSONObject validateMpin(JSONObject req) {
		JSONObject customer = registeredCustomer(req);
		if (customer == null) {
			return olderError("Customer ID and mobile number do not match.");
		}
		String mpin = str(req, "NEW_MPIN");
		if (mpin.isEmpty() || !mpin.equals(str(req, "CONF_MPIN"))) {
			return olderError("MPIN and confirm MPIN do not match.");
		}
		JSONObject device = deviceOf(req);
		if (device == null) {
			device = new JSONObject();
			device.put("CustId", str(customer, "CustId"));
			device.put("PIN", "");
			device.put("TOKEN", "");
			devices.put(str(req, "IMEI_NO"), device);
		}
		device.put("MPIN", mpin);
		return new JSONObject();
	}

	private JSONObject olderFeedback(JSONObject req) throws IOException {
		JSONObject customer = customerOf(req);
		String message = str(req, "MESSAGE");
		int subject = number(str(req, "SUBJECT"));
		if (customer == null || message.isBlank() || subject < 1 || subject > OLDER_SUBJECTS.size()) {
			return olderError("Please enter your feedback.");
		}
		writeOutbox("feedback-", "From: " + str(customer, "CustName") + " (" + str(customer, "CustId") + "), "
				+ str(req, "MOBILE_NUMBER") + "\n" + "Subject: " + OLDER_SUBJECTS.get(subject - 1) + "\n\n" + message + "\n");
		return new JSONObject();
	}

	/** The customer's accounts, their branches and account types, and the customer record. */
	private JSONObject customerTables(JSONObject req) {
		JSONObject customer = customerOf(req);
		if (customer == null) {
			return olderError("Customer details not found.");
		}
		String id = str(customer, "CustId");
		JSONObject types = (JSONObject) settings.get("ACCOUNT_TYPES");
		JSONObject branches = (JSONObject) settings.get("BRANCHES");
		JSONArray accounts = new JSONArray(), branchRows = new JSONArray(), typeRows = new JSONArray();
		Set<String> listed = new HashSet<>();
		for (Object item : (JSONArray) customer.get("ACCOUNTS")) {
			JSONObject account = (JSONObject) item;
			JSONObject row = record("USERACS_", "USERID", id, "FULLACNUM", str(account, "AC_NO"), "ACNUM", str(account, "AC_NO"),
					"BRNCODE", str(account, "AC_BRN"), "ACTYPE", str(account, "AC_TYPE"), "SUBTYPE", str(account, "AC_TYPE"),
					"ACNAME", str(account, "AC_NAME"), "CURRCODE", str(account, "ACC_CUR_CODE"), "BAL", str(account, "AVL_BAL"),
					"ACOPDATE", str(account, "AC_OPEN_DATE"), "AMT", str(account, "DEP_AMT"), "INST_AMT", str(account, "INST_AMT"),
					"PERIOD", str(account, "PERIOD"), "MAT_DATE", str(account, "MAT_DATE"), "INTRATE", str(account, "INT_RATE"),
					"MAT_AMT", str(account, "MAT_AMT"));
			accounts.add(row);
			JSONObject type = (JSONObject) types.get(str(account, "AC_TYPE"));
			if (type != null && listed.add("T" + str(account, "AC_TYPE"))) {
				typeRows.add(record("ACTYPE_", "CODE", str(account, "AC_TYPE"), "NAME", str(type, "NAME"), "CLASS", str(type, "CLASS")));
			}
			JSONObject branch = (JSONObject) branches.get(str(account, "AC_BRN"));
			if (branch != null && listed.add("B" + str(account, "AC_BRN"))) {
				JSONObject branchRow = record("MBRN_", "CODE", str(account, "AC_BRN"));
				branch.forEach((key, value) -> branchRow.put("MBRN_" + key, value));
				branchRows.add(branchRow);
			}
		}
		String home = accounts.isEmpty() ? "" : str((JSONObject) accounts.get(0), "USERACS_BRNCODE");
		JSONArray party = new JSONArray();
		party.add(record("PARTYMAST_", "USERID", id, "BRN_CODE", home, "CLIENTCD", id, "CLIENTNAME", str(customer, "CustName"),
				"ADDR1", str(customer, "CustAddr"), "ADDR2", str(customer, "CustCity"), "ADDR3", str(customer, "CustState"),
				"ADDR4", str(customer, "CustPin"), "CITY", str(customer, "CustCity"), "TEL_MOB", str(customer, "MOBILE_NUMBER"),
				"TEL_RES", orNil(str(customer, "TEL_RES")), "TEL_OFF", orNil(str(customer, "TEL_OFF")),
				"MAILID", str(customer, "CustEMailID")));
		JSONObject data = new JSONObject();
		data.put("LCODEPB_USERACS", accounts);
		data.put("LCODEPB_MBRN", branchRows);
		data.put("G_LCODEPB_ACTYPE", typeRows);
		data.put("LCODEPB_PARTYMASTER", party);
		return data;
	}

	/**
	 * The account's transactions as LCODEPB_TRAN rows. TRAN_CBSREFNUM, the passbook's sort key,
	 * counts down as transactions are added (the newest has the smallest number), so the
	 * passbook's ascending order lists the newest first; a transaction keeps its number.
	 */
	private JSONObject transactionTable(JSONObject req) {
		JSONObject account = accountOf(req);
		if (account == null) {
			return olderError("Invalid account number.");
		}
		JSONArray rows = new JSONArray();
		List<JSONObject> lines = linesOf(account);
		for (int i = 0; i < lines.size(); i++) {
			JSONObject line = lines.get(i);
			String narration = str(line, "TXNNARRATION");
			String type = narration.contains("ATM") || narration.contains("CASH") ? "1" : narration.contains("CHQ") ? "2" : "3";
			rows.add(record("TRAN_", "ACNUM", str(account, "AC_NO"), "DATE", str(line, "TRANDATE"),
					"CBSREFNUM", String.valueOf(999999 - i), "DRCR", str(line, "TXNDBCR"), "CHQ_NUM", "", "CHQ_DATE", "",
					"REMARKS1", narration, "AMOUNT", str(line, "TXNAMT"), "ACBAL", str(line, "BALAFTERTXN"),
					"CURR", str(account, "ACC_CUR_CODE"), "VALUEDATE", str(line, "TRANDATE"), "TYPE_OF_TRAN", type));
		}
		JSONObject data = new JSONObject();
		data.put("LCODEPB_TRAN", rows);
		return data;
	}

	/**
	 * The statement by mail: STMT_FOR A (all), O and T (the last one or two months) or C (FROM_DATE
	 * to UPTO_DATE, ddMMyyyy), written to the outbox as the main version's REPORT is.
	 */
	private JSONObject olderReport(JSONObject req) throws IOException {
		JSONObject account = accountOf(req);
		String period = str(req, "STMT_FOR");
		JSONObject statement = new JSONObject();
		statement.putAll(req);
		if (account != null && !period.equals("C")) {
			DateTimeFormatter ddMMyyyy = DateTimeFormatter.ofPattern("ddMMyyyy");
			List<JSONObject> lines = linesOf(account);
			LocalDate today = LocalDate.now();
			LocalDate from = period.equals("O") ? today.minusMonths(1) : period.equals("T") ? today.minusMonths(2)
					: lines.isEmpty() ? today : LocalDate.parse(str(lines.get(0), "TRANDATE"), YMD);
			statement.put("FROM_DATE", from.format(ddMMyyyy));
			statement.put("UPTO_DATE", today.format(ddMMyyyy));
		}
		JSONObject reply = mailStatement(statement);
		JSONObject data = new JSONObject();
		if ("F".equals(reply.get("STATUS"))) {
			return olderError(str(reply, "ERROR"));
		}
		data.put("DISP_MSG", str(reply, "DISP_MSG"));
		return data;
	}

	/** One list record: each name after the first argument gets that column prefix. */
	private static JSONObject record(String prefix, String... pairs) {
		JSONObject row = new JSONObject();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			row.put(prefix + pairs[i], pairs[i + 1]);
		}
		return row;
	}

	private static JSONObject olderError(String message) {
		JSONObject data = new JSONObject();
		data.put("error", message);
		return data;
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	// ---- look-ups ----

	private void issueOtp(String mobile) {
		String otp = String.format("%06d", random.nextInt(1_000_000));
		otps.put(mobile, otp);
		System.out.println("[bankserver] OTP " + otp + " sent to " + mobile);
	}

	private JSONObject customerById(String id) {
		for (Object item : customers) {
			if (!id.isEmpty() && id.equals(str((JSONObject) item, "CustId"))) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** The customer with this CUSTOMER_ID whose mobile number is MOBILE_NUMBER. */
	private JSONObject registeredCustomer(JSONObject req) {
		JSONObject customer = customerById(str(req, "CUSTOMER_ID"));
		return customer != null && str(customer, "MOBILE_NUMBER").equals(str(req, "MOBILE_NUMBER")) ? customer : null;
	}

	/** The caller: by CUSTOMER_ID, else by MOBILE_NUMBER, else by the device it registered. */
	private JSONObject customerOf(JSONObject req) {
		String id = str(req, "CUSTOMER_ID");
		if (!id.isEmpty()) {
			return customerById(id);
		}
		for (Object item : customers) {
			String mobile = str((JSONObject) item, "MOBILE_NUMBER");
			if (mobile.equals(str(req, "MOBILE_NUMBER"))) {
				return (JSONObject) item;
			}
		}
		JSONObject device = devices.get(str(req, "IMEI_NO"));
		return device == null ? null : customerById(str(device, "CustId"));
	}

	/** The registration of the calling device, if it belongs to the calling customer. */
	private JSONObject deviceOf(JSONObject req) {
		JSONObject device = devices.get(str(req, "IMEI_NO"));
		JSONObject customer = customerOf(req);
		return device != null && customer != null && str(customer, "CustId").equals(device.get("CustId")) ? device : null;
	}

	private JSONObject accountOf(JSONObject req) {
		JSONObject customer = customerOf(req);
		if (customer == null) {
			return null;
		}
		for (Object item : (JSONArray) customer.get("ACCOUNTS")) {
			if (str((JSONObject) item, "AC_NO").equals(str(req, "ACCOUNT_NUM"))) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/**
	 * The account's transactions (kept in date order in the data) as the app's TRAN_DETAILS rows,
	 * each balance worked back from the current balance AVL_BAL.
	 */
	private static List<JSONObject> linesOf(JSONObject account) {
		JSONArray transactions = (JSONArray) account.get("TRANSACTIONS");
		BigDecimal balance = new BigDecimal(str(account, "AVL_BAL"));
		List<JSONObject> lines = new ArrayList<>();
		for (int i = transactions.size() - 1; i >= 0; i--) {
			JSONObject line = new JSONObject();
			line.putAll((JSONObject) transactions.get(i));
			line.put("ACCNUM", str(account, "AC_NO"));
			line.put("TXNID", str(line, "TRANDATE") + String.format("%06d", i + 1));
			line.put("DTLSL", "1");
			line.put("BALAFTERTXN", balance.toPlainString());
			balance = balance.subtract(signedAmount(line));
			lines.add(0, line);
		}
		return lines;
	}

	private static BigDecimal signedAmount(JSONObject line) {
		BigDecimal amount = new BigDecimal(str(line, "TXNAMT"));
		return "D".equals(str(line, "TXNDBCR")) ? amount.negate() : amount;
	}

	private static boolean inRange(JSONObject line, String from, String upto) {
		String date = str(line, "TRANDATE");
		return date.compareTo(from) >= 0 && date.compareTo(upto) <= 0;
	}

	/** A date in the given pattern as yyyyMMdd, or null if it does not parse. */
	private static String ymd(String date, String pattern) {
		try {
			return LocalDate.parse(date, DateTimeFormatter.ofPattern(pattern)).format(YMD);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String shown(String yyyyMMdd) {
		return LocalDate.parse(yyyyMMdd, YMD).format(SHOWN);
	}

	private String randomText(int length) {
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return text.toString();
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(JSONObject map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	/** The older protocol's word for a value the bank does not hold. */
	private static String orNil(String value) {
		return value.isEmpty() ? "NIL" : value;
	}

	private static JSONObject reply(String status) {
		JSONObject reply = new JSONObject();
		reply.put("STATUS", status);
		return reply;
	}

	/** STATUS F with ERROR, plus any extra key/value pairs the screen reads. */
	static JSONObject refusal(String error, String... extras) {
		JSONObject reply = reply("F");
		reply.put("ERROR", error);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			reply.put(extras[i], extras[i + 1]);
		}
		return reply;
	}
}
