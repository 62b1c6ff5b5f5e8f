// Stand-in for the app's e-filing backend, which cannot be reached from here. It knows each user by the
// sid cookie and the filing of each assessment year from the taxpayers' data: it hands out the return
// JSON, records the filing statuses reported to it, and reads each portal reply forwarded to it for its
// automation step, answering what the app needs of it (ids, names, flags, ITR type and errors).
package itportal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only paths of the form /paytax/y<four digits>/0/<step> with a known step are answered; other
 * paths return without sending anything, and a matching path whose sid cookie fits no taxpayer
 * gets 401. GetEfilingJson builds the return JSON from that year's record, or hands back the
 * record's stored itrJson, and reports EfilingDisabled when there is no record. Status updates are
 * copied into a list that reset clears and getStatusUpdates copies under the data lock. The
 * automation step parses the forwarded ApiResponse, copies named portal fields across, and maps
 * each ERROR message, or EF20091, to an error type by code and then by step.
 */
public final class BackendServer extends StandInServer {
    private static final Pattern PATH = Pattern.compile("/paytax/y(\\d{4})/0/([\\w-]+)");
    /** The error type of each portal message code, then the one of each step for other errors. */
    private static final Map<String, String> ERROR_TYPES = Map.ofEntries(
            Map.entry("EF00077", "LOGIN_FAILED_PAN_DOES_NOT_EXIST"),
            Map.entry("EF00029", "LOGIN_FAILED_INVALID_PASSWORD"),
            Map.entry("EF20091", "LOGIN_FAILED_SESSION_ALREADY_ACTIVE"),
            Map.entry("EF40001", "EFILE_FAILED_RETURN_ALREADY_SUBMITTED"),
            Map.entry("DEPT_LOGIN_PAN", "LOGIN_FAILED_PAN_UNKNOWN_ERROR"),
            Map.entry("DEPT_LOGIN_PASSWORD", "LOGIN_FAILED_UNKNOWN_ERROR_API2"),
            Map.entry("DEPT_LOGIN_SESSION_OVERRIDE", "LOGIN_FAILED_SESSION_OVERRIDE_UNKNOWN_ERROR"),
            Map.entry("DEPT_DUMMY_API", "LOGIN_FAILED_API_UNSUCCESSFUL"),
            Map.entry("DEPT_PRE_VALIDATE_API", "PREVALIDATE_FAILED_UNKNOWN_RESPONSE"),
            Map.entry("DEPT_VALIDATE", "VALIDATION_FAILED_ERRORS_PRESENT"),
            Map.entry("DEPT_DSC", "DSC_API_FAILED_ERRORS_PRESENT"),
            Map.entry("DEPT_VERIFY_DSC", "EVERIFY_FAILED_DSC_VERIFICATION_ERROR"),
            Map.entry("DEPT_EFILE", "EFILE_FAILED_ERRORS_PRESENT"),
            Map.entry("DEPT_EFILE_AND_EVERIFY", "EFILE_FAILED_ERRORS_PRESENT"));

    private final List<Map<String, String>> statusUpdates = new ArrayList<>();

    BackendServer(StandIns data) throws java.io.IOException {
        super(data);
    }

    void reset() {
        statusUpdates.clear();
    }

    /**
     * The filing statuses reported with UpdateEfileStatusPostAutomation, oldest first.
     */
    public List<Map<String, String>> getStatusUpdates() {
        synchronized (data) {
            return new ArrayList<>(statusUpdates);
        }
    }

    @Override
    void handle(Call c) throws Exception {
        Matcher path = PATH.matcher(c.path);
        JSONObject taxpayer = data.taxpayer("sid", c.cookies.getOrDefault("sid", ""));
        if (!path.matches()) return;
        if (taxpayer == null) {
            c.send(401, "text/plain", "");
            return;
        }
        String ay = path.group(1);
        JSONObject record = StandIns.returnFor(taxpayer, "ay", ay);
        JSONObject reply = new JSONObject();
        switch (path.group(2)) {
            case "GetEfilingJson":
                String status = record == null ? "EfilingDisabled" : record.optString("backendStatus", "Successful");
                reply.put("downloadJsonStatus", status).put("taskId", StandIns.token())
                        .put("errorMessage", record == null ? "E-filing is not open for assessment year " + ay : record.optString("backendMessage"))
                        .put("itrType", record == null ? null : record.optString("itrType", "1"))
                        .put("itrJson", status.equals("Successful") ? returnJson(taxpayer, record) : null);
                break;
            case "UpdateEfileStatusPostAutomation":
                statusUpdates.add(Map.copyOf(c.params));
                reply.put("success", true);
                break;
            case "c3e7f8cc-54bb-4924-adc6-9779322637c9":
                reply = automationResult(c, taxpayer, ay);
                break;
            default:
                return;
        }
        c.send(200, "application/json", reply.toString());
    }

    private static String returnJson(JSONObject taxpayer, JSONObject record) throws JSONException {
        if (record.has("itrJson")) return record.getString("itrJson");
        String type = record.optString("itrType", "1"), name = taxpayer.getString("name");
        JSONObject form = new JSONObject()
                .put("Form_ITR" + type, new JSONObject().put("FormName", "ITR-" + type).put("AssessmentYear", record.getString("ay")))
                .put("PersonalInfo", new JSONObject().put("PAN", taxpayer.getString("pan")).put("DOB", taxpayer.getString("dob"))
                        .put("AssesseeName", new JSONObject().put("FirstName", name.substring(0, Math.max(0, name.lastIndexOf(' '))))
                                .put("SurNameOrOrgName", name.substring(name.lastIndexOf(' ') + 1))))
                .put("IncomeDeductions", new JSONObject().put("Salary", record.getLong("salary")))
                .put("TaxPaid", new JSONObject().put("TotalTDS", record.getLong("tds")));
        return new JSONObject().put("ITR", new JSONObject().put("ITR" + type, form)).toString();
    }

    private JSONObject automationResult(Call c, JSONObject taxpayer, String ay) throws JSONException {
        String step = c.param("AutomationStep");
        JSONObject reply = new JSONObject().put("success", true).put("isAdhaarLinkedWithUserId", false)
                .put("isAdhaarMobileValidated", false)
                .put("filingId", c.params.containsKey("FilingId") ? c.param("FilingId") : "FIL-" + ay + "-" + taxpayer.getString("pan"));
        JSONArray errors = new JSONArray();
        try {
            JSONObject portal = new JSONObject(c.param("ApiResponse"));
            String[][] fields = {{"reqId", "reqId"}, {"ackNumber", "ackNum"}, {"transactionNumber", "transactionNo"},
                    {"aadhaarTxnId", "aadhaarTxnId"}, {"fullName", "fullName"}, {"email", "email"}, {"mobileNo", "mobileNo"},
                    {"itrType", "formCd"}};
            for (String[] field : fields) reply.put(field[0], portal.has(field[1]) ? portal.get(field[1]) : JSONObject.NULL);
            reply.put("isAdhaarLinkedWithUserId", "Y".equals(portal.optString("aadhaarLinkedWithUserId")))
                    .put("isAdhaarMobileValidated", "Y".equals(portal.optString("aadhaarMobileValidated")));
            for (String list : new String[]{"messages", "errors"}) {
                JSONArray messages = portal.optJSONArray(list);
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    String code = message.optString("code");
                    if (message.optString("type", "ERROR").equals("ERROR") || code.equals("EF20091")) {
                        String type = ERROR_TYPES.getOrDefault(code, ERROR_TYPES.getOrDefault(step, "EVERIFY_FAILED_UNKNOWN_ERROR"));
                        errors.put(new JSONObject().put("type", type).put("message", message.optString("desc")));
                    }
                }
            }
        } catch (JSONException e) {
            errors.put(new JSONObject().put("type", "FAILED_RESPONSE_NOT_JSON").put("message", c.param("ApiResponse")));
        }
        if (errors.length() > 0) reply.put("success", false).put("error", errors);
        return reply;
    }
}
