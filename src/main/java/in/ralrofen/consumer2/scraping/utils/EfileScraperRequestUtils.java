/*
 * Builds the JSON request bodies for each call of a login and return-filing flow, as okhttp
 * RequestBody objects tagged with the shared JSON media type. Every public builder is static and
 * keeps no state: it fills a Map or JSONObject with the caller's values plus fixed fields and
 * serializes it, so the builders can be called in any order. The second login step and the session
 * override share GetLoginJson. The validate and e-file bodies share AddJsonSubmitArgs, so a change
 * to either helper reaches both of its callers. Null or empty form codes fall back to "1" through
 * isNullOrEmpty.
 */
package in.ralrofen.consumer2.scraping.utils;

import android.util.Base64;

import in.ralrofen.consumer2.scraping.dto.EfileScraperDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EfileScraperRequestUtils {
    /**
     * Media type used by every builder below, so each body goes out as UTF-8 JSON.
     */
    static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    /**
     * First login step: carries only the pan and the service name, with no password.
     */
    public static RequestBody GetLogin1Body(String pan) {
        Map map = new HashMap();
        map.put("entity", pan);
        map.put("serviceName", "loginService");

        return RequestBody.create(JSON, new JSONObject(map).toString());
    }

    /**
     * Builds the full login payload used by both GetLogin2Body and GetSessionOverrideApiBody. It
     * returns a new map on each call, so a caller can add keys to it without affecting any other
     * request.
     */
    private static Map GetLoginJson(String pan, String password, boolean aadhaarUserIdLinked, String reqId) {
        // Passwords of 15 or more characters are cut to their first 14, and shorter ones pass
        // whole. For example, a 20-character password sends characters 0 to 13, and a 14-character
        // password is sent unchanged.
        String loginPassword = password.length() >= 15 ? password.substring(0, 14) : password;

        Map loginMap = new HashMap();
        loginMap.put("entity", pan);
        // The password is sent Base64 encoded on one line, from the bytes given by getBytes() in
        // the default charset. For example, "abc" is sent as "YWJj".
        loginMap.put("pass", Base64.encodeToString(loginPassword.getBytes(), Base64.NO_WRAP));
        loginMap.put("reqId", reqId);
        loginMap.put("uidValdtnFlg", "true");
        loginMap.put("entityType", "PAN");
        loginMap.put("userConsent", "N");
        loginMap.put("forgnDirEmailId", null);
        loginMap.put("passValdtnFlg", null);
        loginMap.put("otp", null);
        loginMap.put("otpValdtnFlg", null);
        loginMap.put("otpSourceFlag", null);
        loginMap.put("contactPan", null);
        loginMap.put("contactMobile", null);
        loginMap.put("contactEmail", null);
        loginMap.put("email", null);
        loginMap.put("mobileNo", null);
        loginMap.put("imagePath", null);
        loginMap.put("exemptedPan", "false");
        loginMap.put("role", "IN");
        loginMap.put("errors", new ArrayList());
        loginMap.put("secAccssMsg", "");
        loginMap.put("secLoginOptions", "");
        // The boolean is sent as the string "Y" or "N", not as a JSON boolean.
        loginMap.put("aadhaarLinkedWithUserId", aadhaarUserIdLinked ? "Y" : "N");
        loginMap.put("imgByte", null);
        loginMap.put("otpGenerationFlag", null);
        loginMap.put("serviceName", "loginService");
        return loginMap;
    }

    /**
     * Second login step: sends the shared login payload exactly as GetLoginJson builds it.
     */
    public static RequestBody GetLogin2Body(String pan, String password, boolean aadhaarUserIdLinked, String reqId) {
        Map loginMap = GetLoginJson(pan, password, aadhaarUserIdLinked, reqId);
        return RequestBody.create(JSON, new JSONObject(loginMap).toString());
    }

    /**
     * Same payload as the second login step, plus two extra keys. They are added after
     * GetLoginJson, so they extend the base fields rather than replace them.
     */
    public static RequestBody GetSessionOverrideApiBody(String pan, String password, boolean aadhaarUserIdLinked, String reqId) {

        Map loginMap = GetLoginJson(pan, password, aadhaarUserIdLinked, reqId);
        loginMap.put("remark", "Continue");
        loginMap.put("lastLoginSuccessFlag", "true");
        return RequestBody.create(JSON, new JSONObject(loginMap).toString());
    }

    /**
     * Writes the header fields shared by the validate and e-file bodies into the caller's object
     * in place. formName becomes "ITR-1" when itrType is null or empty, and "ITR-4" when itrType
     * is "4".
     */
    private static void AddJsonSubmitArgs(int assessmentYear, String pan, JSONObject header, String itrType) throws JSONException {
        header.put("formName", isNullOrEmpty(itrType) ? "ITR-1" : String.format("ITR-%s" , itrType));
        header.put("mimeType", "json");
        header.put("entityType", "P");
        header.put("entityNum", pan);
        // The year is sent as a decimal string, so 2021 becomes "2021" rather than a JSON number.
        header.put("ay", String.format("%d" , assessmentYear));
        header.put("createdBy", "Dev");
        header.put("filingTypeCd", "O");
        header.put("filingMode", "OF");
        header.put("incomeTaxSecCd", "11");
        header.put("submittedBy", "SLF");
    }

    /**
     * Wraps one exception in a one-element list. The type comes from errorType.toString() and the
     * text comes from e.getMessage(), which can be null for exceptions built without a message.
     */
    public static List<EfileScraperDto.Error> GetErrorListWhenException(EfileScraperDto.ErrorType errorType, Exception e){
        ArrayList<EfileScraperDto.Error> errors = new ArrayList<EfileScraperDto.Error>(){{ add(new EfileScraperDto.Error(errorType.toString(), e.getMessage())); }};
        return errors;
    }

    public static RequestBody GetValidateApiBody(int assessmentYear, String pan, String jsonString, String itrType) throws JSONException {
        JSONObject itrHeader = new JSONObject();
        AddJsonSubmitArgs(assessmentYear, pan, itrHeader, itrType);

        // jsonString is stored as a string value, so it appears quoted and escaped inside the body
        // rather than as a nested object.
        JSONObject body = new JSONObject().put("header",itrHeader).put("formData",jsonString);


        return RequestBody.create(JSON, body.toString());
    }

    /**
     * Same body as GetValidateApiBody, except the header also carries ackNum, which is added after
     * the shared fields.
     */
    public static RequestBody GetEfileApiBody(String ackNum, int assessmentYear, String pan, String jsonString, String itrType) throws JSONException {
        JSONObject itrHeader = new JSONObject();
        AddJsonSubmitArgs(assessmentYear, pan, itrHeader, itrType);
        itrHeader.put("ackNum",ackNum);

        JSONObject body = new JSONObject().put("header",itrHeader).put("formData",jsonString);
        return RequestBody.create(JSON, body.toString());
    }

    /**
     * Uses the bare form code, such as "4", where the submit header uses "ITR-4".
     */
    public static RequestBody GetDscApiBody(String ackNum, int assessmentYear, String itrType) throws JSONException {

        JSONObject body = new JSONObject();
        body.put("ay", String.format("%d" , assessmentYear));
        body.put("ackNum", ackNum);
        body.put("formCode", isNullOrEmpty(itrType) ? "1" : itrType);
        body.put("flag44ab", "N");
        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetPrescribedPaymentServiceBody() throws JSONException {

        JSONObject body = new JSONObject().put("serviceName", "prescribedPaymentModeService");
        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetDashboardBody() throws JSONException {

        JSONObject body = new JSONObject();
        body.put("serviceName", "dashboardMenuService");
        body.put("roleCd", "");
        // The header is parsed from a literal on each call, so every request gets its own object.
        body.put("header", new JSONObject("{\"formName\": \"FO-013-DSBRD\"}"));

        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetProfilePercentCalcBody(String pan) throws JSONException {

        JSONObject body = new JSONObject();
        body.put("serviceName", "profPercentageCalculator");
        body.put("pan", pan);

        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetUserProfileBody() throws JSONException {

        JSONObject body = new JSONObject();
        body.put("serviceName", "userProfileService");

        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetDetailsBody(String pan, int ay) throws JSONException {

        JSONObject body = new JSONObject();
        body.put("pan", pan);
        body.put("assessmentyr", String.format("%d" , ay));

        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetPendingActionsBody(String pan) throws JSONException {

        JSONObject body = new JSONObject();
        body.put("userId", pan);
        body.put("serviceName", "pendingActions");
        body.put("header", new JSONObject("{\"formName\": \"FO-013-DSBRD\"}"));

        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetGrievanceCountBody(String pan) throws JSONException {

        JSONObject body = new JSONObject();
        body.put("serviceName", "dashboardGrievanceCountService");
        body.put("pan", pan);

        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetDashboardProfilePicBody(String pan) throws JSONException {

        JSONObject body = new JSONObject();
        body.put("path", pan);
        body.put("serviceName", "dashboardProfilePic");
        body.put("header", new JSONObject("{\"formName\": \"FO-013-DSBRD\"}"));

        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetDashboardUtilityServiceBody(String pan) throws JSONException {

        JSONObject body = new JSONObject();
        body.put("userId", pan);
        body.put("serviceName", "dashboardUtilityService");
        body.put("header", new JSONObject("{\"formName\": \"FO-013-DSBRD\"}"));

        return RequestBody.create(JSON, body.toString());
    }

    /**
     * Fixed literal body that takes no inputs; the thrown JSONException is only declared.
     */
    public static RequestBody GetGetDetailsBody() throws JSONException {

        String body = "{ \"tokenName\": \"assment_year\", \"requiredColumns\": [ \"assment_year_cd\", \"assment_year_desc\", \"itr_mode\" ], \"dependentField\": { \"itr_flag\": \"Y\" }, \"orderBy\": [ [ \"assment_year_cd\", \"desc\" ] ] }";
        return RequestBody.create(JSON, body);
    }

    public static RequestBody GetJoin4Body() throws JSONException {

        // Every value here, including the numeric fields, is fixed in the literal, so changing any
        // of them means editing the string.
        String body = "{ \"tokenName\": \"itr_ay_sec_map\", \"requiredColumns\": [ \"form_cd\", \"form_cd\" ], \"dependentField\": { \"assment_year\": 2021, \"sec_cd\": \"139(1)\", \"is_active\": \"Y\" }, \"distinctColumnName\": \"form_cd\", \"includeTokenName\": \"itr_ay_role_audit_map\", \"includeDependentField\": { \"role_cd\": \"IND\", \"assment_year\": 2021, \"is_active\": \"Y\" } }";
        return RequestBody.create(JSON, body);
    }

    public static RequestBody GetSaveEntity5Body(String pan) throws JSONException {

        // pan is inserted into the userInfo string by String.format exactly as given.
        String body = String.format("{ \"header\": { \"formName\": \"FO-052-RDSCT\" }, \"userInfo\": \"%s\", \"foreignEmailId\": \"\", \"serviceName\": \"userExistsService\" }", pan);
        return RequestBody.create(JSON, body);
    }

    public static RequestBody GetEverifyLatereBody(String pan, String ackNum, int assessmentYear, String formCode) throws JSONException {

        JSONObject body = new JSONObject();
        body.put("panNumber", pan);
        body.put("serviceName", "everifyLater");
        body.put("verifPan", "");
        body.put("assessmntYr", String.format("%d" , assessmentYear));
        body.put("ackNum", ackNum);
        body.put("moduleCode", "ITR");
        body.put("selectionFlag", "L");
        // A null or empty formCode is sent as "1".
        body.put("formCd", isNullOrEmpty(formCode) ? "1" : formCode);
        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetVerifyDscBody(String pan, String ackNum, String formData, int assessmentYear, String formCode) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("entityNum", pan);
        body.put("serviceName", "verifyDsc");
        body.put("formData", formData);
        body.put("returnUrl", "/dashboard/fileIncomeTaxReturn/successfulFiledITR");
        // dscId is filled from the ackNum argument.
        body.put("dscId",ackNum);
        body.put("verifPan", "");
        body.put("assessmntYr", String.format("%d" , assessmentYear));
        body.put("formCd", isNullOrEmpty(formCode) ? "1" : formCode);

        return RequestBody.create(JSON, body.toString());
    }

    public static RequestBody GetVerifyNetBankingBody() {
        String body = "{ \"serviceName\": \"verifyEVCUsingNetBanking\" }";
        return RequestBody.create(JSON, body);
    }

    public static RequestBody GetCheckPanAadhaarBody() {
        // This body is identical to the one from GetGenerateOtpBody.
        String body = "{ \"serviceName\": \"verifyOtpUsingAadhar\", \"header\": { \"formName\": \"FO-091-EVERI\" } }";
        return RequestBody.create(JSON, body);
    }

    public static RequestBody GetGenerateOtpBody() {
        String body = "{ \"serviceName\": \"verifyOtpUsingAadhar\", \"header\": { \"formName\": \"FO-091-EVERI\" } }";
        return RequestBody.create(JSON, body);
    }

    /**
     * OTP check: sends the transaction id and otp together with the acknowledgement number, year
     * and form code, under the same form header as the two bodies above.
     */
    public static RequestBody GetValidateOtpBody(String aadhaarTxnId, String ackNum, String otp, int assessmentYear, String formCode) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("moduleCode", "ITR");
        body.put("selectionFlag", "N");
        body.put("aadhaarTxnId", aadhaarTxnId);
        body.put("serviceName", "verifyOtpUsingAadhar");
        body.put("otp", otp);
        body.put("header", new JSONObject("{ \"formName\": \"FO-091-EVERI\" }"));
        body.put("ackNum", ackNum);
        body.put("verifPan", "");
        body.put("assessmntYr", String.format("%d" , assessmentYear));
        body.put("formCd", isNullOrEmpty(formCode) ? "1" : formCode);
        return RequestBody.create(JSON, body.toString());
    }

    /**
     * Builds the submit header inline instead of through AddJsonSubmitArgs, so changes to that
     * helper do not reach this method. The fields match, except that createdBy is the pan rather
     * than "Dev" and ackNum is always included.
     */
    public static RequestBody GetEfileAndVerifyBody(String pan, String ackNum, String formData, int assessmentYear, String itrType) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject header = new JSONObject();

        header.put("formName", isNullOrEmpty(itrType) ? "ITR-1" : String.format("ITR-%s" , itrType));
        header.put("mimeType", "json");
        header.put("entityNum", pan);
        header.put("createdBy", pan);
        header.put("filingTypeCd", "O");
        header.put("filingMode", "OF");
        header.put("ackNum", ackNum);
        header.put("entityType", "P");
        header.put("ay", String.format("%d" , assessmentYear));
        header.put("incomeTaxSecCd", "11");
        header.put("submittedBy", "SLF");

        json.put("formData", formData);
        json.put("header", header);

        return RequestBody.create(JSON, json.toString());
    }

    /**
     * Only null and "" count as empty, so a string of spaces is treated as a real value.
     */
    public static boolean isNullOrEmpty(String text){
        return text == null || text.isEmpty();
    }
}
