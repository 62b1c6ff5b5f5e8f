// Stand-in for the income tax portals, which cannot be reached from here: the ITR status and
// e-verification pages, the refund status site, the old e-Filing login and prefilled XML download, and
// the e-filing JSON APIs. It keeps its own copy of the pages' texts and answers from the taxpayers'
// data, the request and the session (cookie JSESSIONID). OTPs go to the outbox (StandIns.lastSmsTo);
// captcha images are SVG placeholders whose <text> is the captcha.
package itportal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Each request first finds or makes a Session by its JSESSIONID cookie and is then routed by path.
 * Any path containing Captcha issues a new captcha, which captchaMatches clears after one check.
 * Page flows chain through requestId tokens: a form carries one, the submit must echo it, and most
 * steps then replace or clear it, so a stale or repeated submit gets the expiry message.
 * pageLogins and apiLogins keep one session per PAN; a second login is offered a forced or
 * Continue login that takes the PAN over. The APIs need that login, and efile takes only the
 * formData last validated for that year.
 */
public final class PortalServer extends StandInServer {
    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    private static final String VERIFIED = "Return Submitted and Verified";
    private static final String NOT_VERIFIED = "Return Submitted and Not Verified";
    private static final String EXPIRED = "Your session has expired. Please try again.";

    private final Map<String, Session> sessions = new HashMap<>();
    /** The logged-in session of each PAN, on the e-Filing pages and on the e-filing APIs. */
    private final Map<String, Session> pageLogins = new HashMap<>();
    private final Map<String, Session> apiLogins = new HashMap<>();

    private static final class Session {
        String captcha, requestId, pagePan, pendingPan, apiPan, loginPan, reqId, otp, txnId, xmlAy, validatedAy, validatedForm;
        JSONObject everifyReturn;
        boolean otpValidated;
    }

    PortalServer(StandIns data) throws java.io.IOException {
        super(data);
    }

    void reset() {
        sessions.clear();
        pageLogins.clear();
        apiLogins.clear();
    }

    @Override
    void handle(Call c) throws Exception {
        Session s = sessions.get(c.cookies.get("JSESSIONID"));
        if (s == null) {
            s = new Session();
            String id = StandIns.token();
            sessions.put(id, s);
            c.setCookie("JSESSIONID", id);
        }
        if (c.path.contains("Captcha")) {
            s.captcha = StandIns.token(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            c.send(200, "image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"40\">"
                    + "<rect width=\"120\" height=\"40\" fill=\"#EEEEEE\"/><text x=\"12\" y=\"28\" font-size=\"22\" fill=\"#222222\">"
                    + s.captcha + "</text></svg>");
            return;
        }
        switch (c.path) {
            case "/e-FilingGS/Services/ITRStatus.html":
                s.requestId = StandIns.token();
                page(c, "<form id=\"ItrStatus\">" + hidden("requestId", s.requestId)
                        + "<img id=\"captchaImg\" src=\"/e-FilingGS/CaptchaServlet?rand=" + StandIns.digits(6) + "\"></form>");
                break;
            case "/e-FilingGS/Services/ITRStatusSubmit.html":
                itrStatus(c, s);
                break;
            case "/oltas/servlet/RefundStatusTrack":
                refundStatus(c, s);
                break;
            case "/e-Filing/Services/EVerifyReturn.html":
            case "/e-Filing/Services/EVerifyGenerateAadhaarOtp.html":
            case "/e-Filing/Services/EVerifySubmit.html":
                everify(c, s);
                break;
            case "/e-Filing/UserLogin/LoginHome.html":
                s.requestId = StandIns.token();
                page(c, loginForm(s));
                break;
            case "/e-Filing/UserLogin/Login.html":
            case "/e-Filing/UserLogin/ForcedLoginSubmit.html":
            case "/e-Filing/MyAccount/SkipProfileUpdate.html":
                pageLogin(c, s);
                break;
            case "/e-Filing/MyAccount/DownloadPrefilledXml.html":
            case "/e-Filing/MyAccount/DownloadPrefilledXmlSubmit.html":
                prefilledXml(c, s);
                break;
            case "/iec/foservices/":
                c.send(200, "text/html", "<html><body><app-root><div class=\"loader\"></div></app-root></body></html>");
                break;
            case "/iec/loginapi/login":
                apiLogin(c, s);
                break;
            default:
                if (c.path.startsWith("/iec/")) api(c, s);
        }
    }

    private void page(Call c, String body) throws java.io.IOException {
        c.send(200, "text/html", "<html><body>" + body + "</body></html>");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
    }

    private static String table(String... cells) {
        StringBuilder html = new StringBuilder("<table>");
        for (String cell : cells) html.append(cell);
        return html.append("</table>").toString();
    }

    private static String row(String tag, String... cells) {
        StringBuilder html = new StringBuilder("<tr>");
        for (String cell : cells) html.append('<').append(tag).append('>').append(cell).append("</").append(tag).append('>');
        return html.append("</tr>").toString();
    }

    private boolean captchaMatches(Session s, String typed) {
        boolean matches = s.captcha != null && s.captcha.equalsIgnoreCase(typed);
        s.captcha = null;
        return matches;
    }

    private void itrStatus(Call c, Session s) throws Exception {
        String pan = c.param("itrvStatusDetails.pan"), ack = c.param("itrvStatusDetails.acknowledgementNumber");
        JSONObject taxpayer = data.taxpayer("pan", pan);
        JSONObject record = taxpayer == null ? null : StandIns.returnFor(taxpayer, "ack", ack);
        String message;
        if (s.requestId == null || !s.requestId.equals(c.param("requestId"))) message = EXPIRED;
        else if (!captchaMatches(s, c.param("captchaCode"))) message = "Invalid Code. Please enter the code as appearing in the Image.";
        else if (!PAN.matcher(pan).matches()) message = "Invalid PAN. Please retry.";
        else if (taxpayer == null) message = "PAN does not exist.";
        else if (!ack.matches("\\d{15}")) message = "Please enter a valid Acknowledgement Number.";
        else if (record == null) message = "No Record Found for the given PAN and Acknowledgement Number.";
        else message = null;
        s.requestId = null;
        page(c, message != null ? "<div class=\"error\">" + message + "</div>"
                : table(row("th", record.getString("itrStatus")), row("td", "Acknowledgement Number", ack),
                        row("td", "Assessment Year", record.getString("ay"))));
    }

    private void refundStatus(Call c, Session s) throws Exception {
        String pan = c.param("panNumber"), ay = c.param("assessmentYear");
        JSONObject taxpayer = data.taxpayer("pan", pan);
        JSONObject record = taxpayer == null ? null : StandIns.returnFor(taxpayer, "ay", ay);
        JSONObject refund = record == null ? null : record.optJSONObject("refund");
        if (!captchaMatches(s, c.param("HID_IMG_TXT"))) {
            page(c, "<div class=\"error\">Error - Text does not match</div>");
        } else if (!PAN.matcher(pan).matches()) {
            page(c, hidden("__ERR_HID__", "Invalid PAN") + "<div class=\"error\">Please enter a valid PAN</div>");
        } else if (refund == null) {
            page(c, "<div class=\"error\">No Records Found</div>");
        } else {
            String state = refund.getString("state");
            String banner = state.equals("credited") ? "Your refund is already credited to your bank account."
                    : state.equals("processed") ? "The Assessing Officer has processed your refund and sent it to the refund banker." : "";
            page(c, "<p>" + banner + "</p>" + table(row("td", "PAN", pan), row("td", "Assessment Year", ay))
                    + "<div class=\"table-responsive\">" + table(
                    row("th", "Mode of Payment", "Reference Number", "Refund Status", "Account Number", "Date"),
                    row("td", refund.getString("mode"), refund.getString("reference"), refund.getString("status"),
                            refund.getString("account"), refund.getString("date"))) + "</div>");
        }
    }

    private void sendOtp(Session s, String mobile, String purpose) {
        s.otp = StandIns.digits(6);
        data.outbox.add(new String[]{mobile, s.otp + " is the OTP " + purpose + ". Do not share it with anyone."});
    }

    private void everify(Call c, Session s) throws Exception {
        if (c.path.endsWith("EVerifyReturn.html")) {
            String pan = c.param("panNo"), ack = c.param("ackNo");
            JSONObject taxpayer = data.taxpayer("pan", pan);
            JSONObject record = taxpayer == null ? null : StandIns.returnFor(taxpayer, "ack", ack);
            if (!PAN.matcher(pan).matches() || !ack.matches("\\d{15}")) {
                page(c, "<div class=\"error\">Invalid PAN or Acknowledgement Number</div>");
            } else if (record == null || !record.getString("ay").equals(c.param("assmtYear"))) {
                page(c, "<div class=\"error\">No records found for the given details</div>");
            } else if (!NOT_VERIFIED.equals(record.getString("itrStatus"))) {
                page(c, "<div class=\"error\">This return does not need to be verified</div>");
            } else {
                s.everifyReturn = record;
                s.pagePan = pan;
                s.requestId = StandIns.token();
                page(c, "<input type=\"hidden\" id=\"sessionId\" value=\"" + s.requestId + "\"><button>Generate Aadhaar OTP</button>");
            }
        } else if (c.path.endsWith("EVerifyGenerateAadhaarOtp.html")) {
            String mobile = s.pagePan == null ? "" : data.taxpayer("pan", s.pagePan).optString("aadhaarMobile");
            if (s.everifyReturn == null || !c.param("ID").equals(s.requestId)) {
                page(c, EXPIRED);
            } else if (mobile.isEmpty()) {
                page(c, "<div class=\"error\">Aadhaar is not linked with this PAN</div>");
            } else {
                sendOtp(s, mobile, "to e-verify your income tax return");
                s.requestId = StandIns.token();
                page(c, "<input type=\"hidden\" id=\"sessionId\" value=\"" + s.requestId + "\">"
                        + "OTP has been sent to the mobile number registered with Aadhaar (XXXXXX" + mobile.substring(6) + ")");
            }
        } else if (s.everifyReturn == null || s.otp == null || !c.param("requestId").equals(s.requestId)) {
            page(c, EXPIRED);
        } else if (!s.otp.equals(c.param("aadhaarOtp"))) {
            page(c, "<div class=\"error\">Invalid Aadhaar OTP</div>");
        } else {
            s.everifyReturn.put("itrStatus", VERIFIED);
            s.everifyReturn = null;
            s.otp = null;
            page(c, "Return successfully e-verified. Transaction ID " + StandIns.digits(10));
        }
    }

    private String loginForm(Session s) {
        return "<form id=\"Login\" action=\"/e-Filing/UserLogin/Login.html\" method=\"post\">" + hidden("requestId", s.requestId)
                + "<img id=\"captchaImg\" src=\"/e-Filing/CaptchaServlet?rand=" + StandIns.digits(6) + "\"></form>";
    }

    private boolean loggedIn(Session s) {
        return s.pagePan != null && pageLogins.get(s.pagePan) == s;
    }

    private void pageLogin(Call c, Session s) throws Exception {
        String requestId = c.path.endsWith("SkipProfileUpdate.html") ? c.param("ID") : c.param("requestId");
        if (s.requestId == null || !s.requestId.equals(requestId)) {
            page(c, EXPIRED);
            return;
        }
        JSONObject taxpayer;
        if (c.path.endsWith("Login.html")) {
            taxpayer = data.taxpayer("pan", c.param("userName"));
            if (!captchaMatches(s, c.param("captchaCode"))) {
                page(c, "<div errorFor=\"Login_captchaCode\" class=\"error\">Enter the characters shown in the image</div>" + loginForm(s));
                return;
            }
            if (taxpayer == null || !taxpayer.getString("password").equals(c.param("password"))) {
                page(c, "<div class=\"error\">Invalid User ID/Password</div>" + loginForm(s));
                return;
            }
            Session other = pageLogins.get(c.param("userName"));
            if (other != null && other != s) {
                s.pendingPan = c.param("userName");
                s.requestId = StandIns.token();
                page(c, "Your session is already active in another browser. <form id=\"ForcedLogin\" "
                        + "action=\"/e-Filing/UserLogin/ForcedLoginSubmit.html\">" + hidden("requestId", s.requestId) + "</form>");
                return;
            }
        } else if (c.path.endsWith("ForcedLoginSubmit.html") && s.pendingPan != null) {
            taxpayer = data.taxpayer("pan", s.pendingPan);
        } else if (c.path.endsWith("SkipProfileUpdate.html") && loggedIn(s)) {
            dashboard(c, s, data.taxpayer("pan", s.pagePan));
            return;
        } else {
            page(c, EXPIRED);
            return;
        }
        s.pagePan = taxpayer.getString("pan");
        pageLogins.put(s.pagePan, s);
        s.requestId = StandIns.token();
        if (taxpayer.optBoolean("profileUpdateDue")) {
            page(c, "<h1>Update your profile details</h1><form id=\"UpdateProfile\">" + hidden("requestId", s.requestId) + "</form>");
        } else {
            dashboard(c, s, taxpayer);
        }
    }

    private void dashboard(Call c, Session s, JSONObject taxpayer) throws Exception {
        s.requestId = StandIns.token();
        page(c, "<script>var sRanId = '" + s.requestId + "';</script><h1>Welcome to your dashboard, " + taxpayer.getString("name") + "</h1>");
    }

    private void prefilledXml(Call c, Session s) throws Exception {
        if (!loggedIn(s) || !c.param("ID").equals(s.requestId)) {
            page(c, EXPIRED);
            return;
        }
        JSONObject taxpayer = data.taxpayer("pan", s.pagePan);
        JSONArray banks = taxpayer.getJSONArray("banks");
        s.requestId = StandIns.token();
        String script = "<script>var sRanId = '" + s.requestId + "';</script>";
        if (c.path.endsWith("DownloadPrefilledXml.html")) {
            JSONObject record = StandIns.returnFor(taxpayer, "ay", c.param("asYear"));
            if (record == null || !c.param("panNo").equals(s.pagePan)) {
                page(c, script + "<div class=\"error\">Prefilled data is not available for the selected assessment year</div>");
                return;
            }
            s.xmlAy = c.param("asYear");
            StringBuilder form = new StringBuilder(script + "<form id=\"DownloadXml\">");
            for (int i = 0; i < banks.length(); i++) {
                form.append("<input type=\"checkbox\" name=\"addFlagBankDtls[").append(i).append("]\" value=\"true\">")
                        .append(banks.getJSONObject(i).getString("bank"));
            }
            page(c, form + "<input type=\"checkbox\" name=\"prefilCncntFlag\" value=\"Y\">I agree"
                    + "<input type=\"submit\" value=\"Download XML\"></form>");
            return;
        }
        int accounts = 0;
        for (String name : c.params.keySet()) if (name.startsWith("__checkbox_addFlagBankDtls[")) accounts++;
        if (s.xmlAy == null || !"ITR1PrefillXml".equals(c.param("classId")) || accounts != banks.length()
                || !"Y".equals(c.param("prefilCncntFlag"))) {
            page(c, script + "<div class=\"error\">Please confirm the form and bank account details</div>");
            return;
        }
        c.send(200, "application/xml", prefilledXml(taxpayer, StandIns.returnFor(taxpayer, "ay", s.xmlAy)));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String prefilledXml(JSONObject taxpayer, JSONObject record) throws JSONException {
        String name = taxpayer.getString("name");
        int space = name.lastIndexOf(' ');
        StringBuilder banks = new StringBuilder();
        JSONArray accounts = taxpayer.getJSONArray("banks");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject bank = accounts.getJSONObject(i);
            banks.append("<AddtnlBankDetails><IFSCCode>").append(bank.getString("ifsc")).append("</IFSCCode><BankName>")
                    .append(esc(bank.getString("bank"))).append("</BankName><BankAccountNo>").append(bank.getString("account"))
                    .append("</BankAccountNo><UseForRefund>").append(i == 0).append("</UseForRefund></AddtnlBankDetails>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<ns3:ITR xmlns=\"http://incometaxindiaefiling.gov.in/master\" xmlns:ns2=\"http://incometaxindiaefiling.gov.in/ITR1\""
                + " xmlns:ns3=\"http://incometaxindiaefiling.gov.in/main\">\n<ns2:ITR1>\n"
                + "<Form_ITR1><FormName>ITR-1</FormName><AssessmentYear>" + record.getString("ay") + "</AssessmentYear></Form_ITR1>\n"
                + "<PersonalInfo><AssesseeName><FirstName>" + esc(name.substring(0, Math.max(space, 0)))
                + "</FirstName><SurNameOrOrgName>" + esc(name.substring(space + 1)) + "</SurNameOrOrgName></AssesseeName>"
                + "<PAN>" + taxpayer.getString("pan") + "</PAN><Address><MobileNo>" + taxpayer.getString("mobile")
                + "</MobileNo><EmailAddress>" + esc(taxpayer.getString("email")) + "</EmailAddress></Address><DOB>"
                + taxpayer.getString("dob") + "</DOB></PersonalInfo>\n"
                + "<ITR1_IncomeDeductions><Salary>" + record.getLong("salary") + "</Salary></ITR1_IncomeDeductions>\n"
                + "<Refund><BankAccountDtls>\n" + banks + "</BankAccountDtls></Refund>\n"
                + "<TDSonSalaries><TDSonSalary><TotalTDSSal>" + record.getLong("tds") + "</TotalTDSSal></TDSonSalary></TDSonSalaries>\n"
                + "</ns2:ITR1>\n</ns3:ITR>\n";
    }

    private void json(Call c, int status, JSONObject reply) throws java.io.IOException {
        c.send(status, "application/json", reply.toString());
    }

    private static JSONObject message(String code, String type, String desc) throws JSONException {
        return new JSONObject().put("messages", new JSONArray().put(error(code, desc).put("type", type)));
    }

    private static JSONObject error(String code, String desc) throws JSONException {
        return new JSONObject().put("code", code).put("desc", desc);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("messages", new JSONArray());
    }

    private void apiLogin(Call c, Session s) throws Exception {
        JSONObject body = new JSONObject(c.body);
        String pan = body.optString("entity");
        JSONObject taxpayer = data.taxpayer("pan", pan);
        if (!body.has("pass")) {
            if (taxpayer == null) {
                json(c, 200, message("EF00077", "ERROR", "PAN does not exist. Please register."));
                return;
            }
            s.loginPan = pan;
            s.reqId = StandIns.token();
            String linked = taxpayer.optString("aadhaarMobile").isEmpty() ? "N" : "Y";
            json(c, 200, ok().put("reqId", s.reqId).put("entity", pan).put("role", "IN")
                    .put("aadhaarLinkedWithUserId", linked).put("aadhaarMobileValidated", linked));
            return;
        }
        String password = new String(Base64.getDecoder().decode(body.optString("pass")));
        Session other = apiLogins.get(pan);
        if (taxpayer == null || !pan.equals(s.loginPan) || !body.optString("reqId").equals(s.reqId)) {
            json(c, 200, message("EF00010", "ERROR", "Your request has expired. Please login again."));
        } else if (!taxpayer.getString("password").equals(password)) {
            json(c, 200, message("EF00029", "ERROR", "Invalid Password, Please retry."));
        } else if (other != null && other != s && !"Continue".equals(body.optString("remark"))) {
            s.reqId = StandIns.token();
            json(c, 200, message("EF20091", "INFO", "Your session is already active on another device. Do you want to continue?")
                    .put("reqId", s.reqId));
        } else {
            if (other != null) other.apiPan = null;
            s.apiPan = pan;
            apiLogins.put(pan, s);
            s.reqId = StandIns.token();
            json(c, 200, ok().put("reqId", s.reqId).put("fullName", taxpayer.getString("name"))
                    .put("email", taxpayer.getString("email")).put("mobileNo", taxpayer.getString("mobile")));
        }
    }

    private void api(Call c, Session s) throws Exception {
        if (s.apiPan == null || apiLogins.get(s.apiPan) != s) {
            json(c, 401, message("EF00401", "ERROR", "Session expired, please login again"));
            return;
        }
        JSONObject taxpayer = data.taxpayer("pan", s.apiPan);
        String mobile = taxpayer.optString("aadhaarMobile");
        JSONObject body = new JSONObject(c.body);
        String service = body.optString("serviceName");
        switch (c.path) {
            case "/iec/itrweb/auth/getDetails":
                // The assessment years the taxpayer can still file for.
                JSONArray years = new JSONArray();
                JSONArray returns = taxpayer.getJSONArray("returns");
                for (int i = 0; i < returns.length(); i++) {
                    JSONObject record = returns.getJSONObject(i);
                    if (!record.has("ack")) years.put(new JSONObject().put("assment_year_cd", record.getString("ay")).put("itr_mode", "Online"));
                }
                json(c, 200, ok().put("assment_year", years));
                break;
            case "/iec/itrweb/auth/join":
                json(c, 200, ok().put("form_cd", new JSONArray().put("ITR-1").put("ITR-2").put("ITR-3").put("ITR-4")));
                break;
            case "/iec/dscapi/saveEntity":
                json(c, 200, ok().put("userExists", "Y"));
                break;
            case "/iec/itrweb/auth/validate":
            case "/iec/itrweb/auth/efile":
                submitReturn(c, s, taxpayer, body);
                break;
            case "/iec/verificationapi/auth/getEntity":
            case "/iec/verificationapi/auth/saveEntity":
                if (service.equals("verifyOtpUsingAadhar") && mobile.isEmpty()) {
                    json(c, 200, message("EF30001", "ERROR", "PAN is not linked with Aadhaar"));
                } else if (service.equals("verifyOtpUsingAadhar") && c.path.endsWith("saveEntity")) {
                    sendOtp(s, mobile, "to e-verify your income tax return");
                    s.txnId = StandIns.token();
                    json(c, 200, message("EF30002", "INFO", "OTP has been sent to the mobile number linked with Aadhaar")
                            .put("aadhaarTxnId", s.txnId));
                } else {
                    json(c, 200, ok().put("serviceName", service));
                }
                break;
            case "/iec/verificationapi/auth/validateOtp":
                s.otpValidated = s.otp != null && s.otp.equals(body.optString("otp")) && body.optString("aadhaarTxnId").equals(s.txnId);
                json(c, 200, s.otpValidated ? message("EF30004", "INFO", "OTP validated successfully")
                        : message("EF30003", "ERROR", "Invalid OTP. Please enter the correct OTP"));
                break;
            default:
                json(c, 200, ok().put("serviceName", service));
        }
    }

    private void submitReturn(Call c, Session s, JSONObject taxpayer, JSONObject body) throws Exception {
        JSONObject header = body.getJSONObject("header");
        String ay = header.optString("ay"), formData = body.optString("formData");
        String itrType = header.optString("formName").replace("ITR-", "");
        JSONObject record = StandIns.returnFor(taxpayer, "ay", ay);
        JSONArray errors = new JSONArray();
        if (record != null && record.has("ack")) {
            errors.put(error("EF40001", "Return already submitted for this assessment year"));
        } else if (c.path.endsWith("validate")) {
            try {
                JSONObject itr = new JSONObject(formData).getJSONObject("ITR").getJSONObject("ITR" + itrType);
                if (!s.apiPan.equals(header.optString("entityNum")) || !s.apiPan.equals(itr.getJSONObject("PersonalInfo").optString("PAN"))) {
                    errors.put(error("EF10002", "PAN in the return does not match the logged in user"));
                }
                if (!ay.equals(itr.getJSONObject("Form_ITR" + itrType).optString("AssessmentYear"))) {
                    errors.put(error("EF10003", "Assessment year in the return does not match"));
                }
            } catch (JSONException e) {
                errors.put(error("EF10001", "Return JSON is not valid: " + e.getMessage()));
            }
            s.validatedAy = errors.length() == 0 ? ay : null;
            s.validatedForm = formData;
        } else if (!ay.equals(s.validatedAy) || !formData.equals(s.validatedForm)) {
            errors.put(error("EF40002", "Please validate the return before submitting it"));
        } else if (taxpayer.optBoolean("efileQueued")) {
            json(c, 200, message("EF40003", "INFO", "Your return is queued; the acknowledgement will be sent by e-mail"));
            return;
        } else {
            String ack = StandIns.digits(15);
            record.put("ack", ack).put("itrType", itrType).put("itrStatus", s.otpValidated ? VERIFIED : NOT_VERIFIED);
            json(c, 200, ok().put("ackNum", ack).put("transactionNo", StandIns.digits(12)).put("formCd", itrType)
                    .put("everified", s.otpValidated ? "Y" : "N"));
            s.otpValidated = false;
            return;
        }
        json(c, 200, new JSONObject().put("errors", errors).put("formCd", itrType));
    }
}
