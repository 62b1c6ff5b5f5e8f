/*
 * Automates an income-tax e-filing session on the IT Portal for one PAN and assessment year: it
 * pings the portal, logs in, runs the portal's post-login and validation calls, files an ITR JSON
 * fetched from the backend, and drives the e-verification steps. Each public operation runs a
 * fixed chain of step methods, stops at the first step that leaves automationResponse in error,
 * and returns that outcome as a JSON string. Steps share state through instance fields.
 * handleEfileAutomationResult replaces automationResponse with the backend client's reading of
 * each portal reply and copies identifiers such as the request id, ack number, filing id, ITR type
 * and Aadhaar transaction id into fields that later request bodies use. So generateOtp, submitOtp
 * and efileAndEverify depend on earlier operations on the same instance having filled those
 * fields.
 */
package in.ralrofen.consumer2.scraping;

import in.ralrofen.consumer2.logging.logger;
import in.ralrofen.consumer2.scraping.dto.EfileScraperDto;
import in.ralrofen.consumer2.scraping.interfaces.ITPortalEfileScraperApi;
import in.ralrofen.consumer2.scraping.utils.EfileBackendClient;
import in.ralrofen.consumer2.scraping.utils.EfileScraperRequestUtils;
import in.ralrofen.consumer2.scraping.utils.EfileScraperResponseHandlers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.InvalidPropertiesFormatException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITPortalEfileScraper extends ITPortalScraper implements ITPortalEfileScraperApi {

    /**
     * Values learned from portal replies are kept by a first-non-empty rule in
     * handleEfileAutomationResult. Once set, they stay until resetParams clears them. _fullName,
     * _email and _mobileNo are never cleared, so they keep their first value for the object's
     * lifetime.
     */
    private String _pan, _password, _ackNumber, _itrType, _filingId, _downloadedJson, _aadhaarTxnId, _transactionNumber,
            _sid, _fullName, _email, _mobileNo;
    private int _assessmentYear;
    /**
     * Both flags are copied from the reply to the PAN login step. The linked flag then goes into
     * the password and session-override request bodies.
     */
    private boolean _aadhaarLinkedWithUserId, _aadhaarMobileValidated;

    /**
     * One request object is handed to every backend result call. Its filingId is filled once, and
     * validateScraper adds the download task id to it, so later steps report against the same
     * filing.
     */
    private EfileScraperDto.AutomationHandlerDotnetRequest backendRequest = new EfileScraperDto.AutomationHandlerDotnetRequest();
    /**
     * Holds the outcome of the latest step. It is either replaced wholesale by
     * handleEfileAutomationResult or overwritten by a step's exception path, and every isError()
     * early return reads it.
     */
    private EfileScraperDto.AutomationHandlerResponse automationResponse = new EfileScraperDto.AutomationHandlerResponse();

    private EfileBackendClient efileBackendClient;

    /**
     * Only stores the credentials and builds a backend client bound to the sid and year; no
     * network call happens until an operation runs.
     */
    public ITPortalEfileScraper(String pan, String password, String sid, int assessmentYear) {
        this._pan = pan;
        this._password = password;
        this._sid = sid;
        this._assessmentYear = assessmentYear;
        this.efileBackendClient = new EfileBackendClient(sid, assessmentYear);
    }

    @Override
    public String login() throws JSONException {
        // Clears identifiers left by an earlier run so the first-non-empty rule can take fresh
        // values from this login.
        resetParams();
        checkITportalStatus();
        if (automationResponse.isError()) {
            return GetSerializedResponse();
        }
        // Runs only when the portal ping succeeded. Its outcome is serialized whether it passed or
        // failed.
        loginScraper();
        return GetSerializedResponse();
    }

    @Override
    public String validate() throws JSONException {
        // Sends no credentials itself; it clears identifiers and then runs the dummy calls,
        // validation and pre-e-verify checks in that order, stopping at the first error.
        resetParams();
        callPostLoginDummyApis();
        if (automationResponse.isError()) {
            return GetSerializedResponse();
        }
        validateScraper();
        if (automationResponse.isError()) {
            return GetSerializedResponse();
        }
        preEverifyChores();
        return GetSerializedResponse();
    }

    @Override
    public String generateOtp() throws JSONException {
        // Does not call resetParams, so the _filingId and _itrType captured by earlier steps
        // remain available to the failure report.
        generateOtpScraper();
        return GetSerializedResponse();
    }

    @Override
    public String submitOtp(String otp) throws JSONException {
        // Also skips resetParams, because the OTP body needs the _aadhaarTxnId and _ackNumber
        // captured by earlier steps on this instance.
        submitOtpScraper(otp);
        return GetSerializedResponse();
    }

    @Override
    public String efileAndEverify() throws JSONException {
        // Uses _downloadedJson and _itrType, which only validateScraper sets, so a validate run on
        // this instance must come first.
        efileAndEverifyScraper();
        return GetSerializedResponse();
    }

    @Override
    public String efile() throws JSONException {
        // A retry on the same instance must not reuse the ack number or filing id of the last one.
        resetParams();
        checkITportalStatus();
        if (automationResponse.isError()) {
            return GetSerializedResponse();
        }
        loginScraper();
        if (automationResponse.isError()) {
            return GetSerializedResponse();
        }
        callPostLoginDummyApis();
        if (automationResponse.isError()) {
            return GetSerializedResponse();
        }
        validateScraper();
        if (automationResponse.isError()) {
            return GetSerializedResponse();
        }
        // everifyLaterScraper never changes automationResponse, so efileScraper always follows it,
        // and the check below reflects the e-file call alone.
        everifyLaterScraper();
        efileScraper();

        if (automationResponse.isError()) {
            return GetSerializedResponse();
        }

        // A chain that reports no error can still lack an acknowledgement. A null value, an empty
        // string or the literal text "null" all count as missing and turn the result into a
        // failure.
        if (_ackNumber == null || _ackNumber.isEmpty() || "null".equals(_ackNumber)) {
            automationResponse.success = false;
            // The error list can be null here, because successful steps such as the ping and the
            // dummy calls store null rather than an empty list.
            if (automationResponse.error == null) {
                automationResponse.error = new ArrayList<>();
            }
            automationResponse.error.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.EFILE_FAILED_UNKNOWN_RESPONSE.name(), "Ack number missing but no errors"));
        }

        return GetSerializedResponse();
    }

    @Override
    public void checkITportalStatus() {
        List<EfileScraperDto.Error> errors = new ArrayList<EfileScraperDto.Error>();
        try {
            Response response = sendRequest(DepartmentConstant.PORTAL_STATUS_PING_URL, "GET", null);
            boolean portalStatus = EfileScraperResponseHandlers.HandlePortalStatusCheckResponse(response);
            if (!portalStatus) {
                errors.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.IT_PORTAL_DOWN.name(), "IT Portal is down"));
            }
        } catch (Exception ex) {
            errors.add(new EfileScraperDto.Error(EfileScraperDto.ErrorType.IT_PORTAL_PING_UNKNOWN_ERROR.name(), "Something went wrong! Could not connect to IT Portal"));
        }

        // Both fields are overwritten, so any earlier error on this instance is discarded. For
        // example, a healthy ping gives success true and error null.
        this.automationResponse.success = errors.size() == 0;
        this.automationResponse.error = errors.size() > 0 ? errors : null;
    }

    @Override
    public void loginScraper() {
        try {
            Response login1Response = sendRequest(DepartmentConstant.LOGIN_URL, "POST",
                    EfileScraperRequestUtils.GetLogin1Body(_pan));

            // This call also sets requestId from the reply's reqId, and the password-step body
            // below needs that value.
            handleEfileAutomationResult(login1Response, EfileScraperDto.EfileAutomationStep.DEPT_LOGIN_PAN,
                    EfileScraperDto.ErrorType.LOGIN_FAILED_API_UNSUCCESSFUL);
            if (automationResponse.isError())
                return;

            this._aadhaarLinkedWithUserId = automationResponse.isAdhaarLinkedWithUserId;
            this._aadhaarMobileValidated = automationResponse.isAdhaarMobileValidated;

            Response login2Response = sendRequest(DepartmentConstant.LOGIN_URL, "POST",
                    EfileScraperRequestUtils.GetLogin2Body(_pan, _password, _aadhaarLinkedWithUserId, requestId));

            handleEfileAutomationResult(login2Response, EfileScraperDto.EfileAutomationStep.DEPT_LOGIN_PASSWORD,
                    EfileScraperDto.ErrorType.LOGIN_FAILED_API_UNSUCCESSFUL);

            // The override is tried only when the password step produced exactly one error and its
            // type is LOGIN_FAILED_SESSION_ALREADY_ACTIVE. With two errors, or one error of
            // another type, the login failure stands.
            if (automationResponse.error != null && automationResponse.error.size() == 1
                    && EfileScraperDto.ErrorType.LOGIN_FAILED_SESSION_ALREADY_ACTIVE.name().equalsIgnoreCase(automationResponse.error.get(0).type)
                    ) {
                // Sends the requestId that the password step just stored, not the one from the PAN
                // step.
                Response sessionOverrideResponse = sendRequest(DepartmentConstant.LOGIN_URL, "POST",
                        EfileScraperRequestUtils.GetSessionOverrideApiBody(_pan, _password, _aadhaarLinkedWithUserId, requestId));

                handleEfileAutomationResult(sessionOverrideResponse, EfileScraperDto.EfileAutomationStep.DEPT_LOGIN_SESSION_OVERRIDE,
                        EfileScraperDto.ErrorType.LOGIN_FAILED_API_UNSUCCESSFUL);
            }
        } catch (Exception ex) {
            // Any exception, including the ITR-type check in handleEfileAutomationResult, replaces
            // the step errors with a single LOGIN_FAILED_UNEXPECTED_ERROR entry.
            logger.logError(ex);

            automationResponse.success = false;
            automationResponse.error = EfileScraperRequestUtils.GetErrorListWhenException(EfileScraperDto.ErrorType.LOGIN_FAILED_UNEXPECTED_ERROR, ex);
        }
    }

    @Override
    public void callPostLoginDummyApis() {
        try {
            isSuccess(sendRequest(DepartmentConstant.SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetPrescribedPaymentServiceBody()));

            isSuccess(sendRequest(DepartmentConstant.DASHBOARD_URL, "POST",
                    EfileScraperRequestUtils.GetDashboardBody()));

            isSuccess(sendRequest(DepartmentConstant.DASHBOARD_SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetProfilePercentCalcBody(_pan)));

            isSuccess(sendRequest(DepartmentConstant.SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetUserProfileBody()));

            isSuccess(sendRequest(DepartmentConstant.SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetPrescribedPaymentServiceBody()));

            isSuccess(sendRequest(DepartmentConstant.DETAILS_URL, "POST",
                    EfileScraperRequestUtils.GetDetailsBody(_pan, _assessmentYear)));

            isSuccess(sendRequest(DepartmentConstant.SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetPendingActionsBody(_pan)));

            isSuccess(sendRequest(DepartmentConstant.SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetGrievanceCountBody(_pan)));

            isSuccess(sendRequest(DepartmentConstant.LOGIN_SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetDashboardProfilePicBody(_pan)));

            isSuccess(sendRequest(DepartmentConstant.LOGIN_SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetDashboardUtilityServiceBody(_pan)));

            automationResponse.success = true;
            automationResponse.error = null;
        } catch (Exception ex) {
            logger.logError(ex);

            automationResponse.success = false;
            automationResponse.error = EfileScraperRequestUtils.GetErrorListWhenException(EfileScraperDto.ErrorType.VALIDATION_FAILED_UNKNOWN_RESPONSE, ex);
        }
    }

    @Override
    public void everifyLaterScraper() {
        try {
            // Sends the current ack number, year and ITR type, and leaves automationResponse as it
            // was, whatever the reply.
            Response everifyLaterResponse = sendRequest(DepartmentConstant.VERIFICATION_SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetEverifyLatereBody(_pan, _ackNumber, _assessmentYear, _itrType));
            String response = everifyLaterResponse.body().string();
        } catch (Exception ex) {
        }
    }

    @Override
    public void validateScraper() {
        try {
            Response preValidationResponse = sendRequest(DepartmentConstant.GET_DETAILS_URL, "POST",
                    EfileScraperRequestUtils.GetGetDetailsBody());
            // The three calls share the DEPT_PRE_VALIDATE_API step. Each passes through
            // handleEfileAutomationResult, so the filing id or ITR type can be captured from any
            // of them.
            handleEfileAutomationResult(preValidationResponse, EfileScraperDto.EfileAutomationStep.DEPT_PRE_VALIDATE_API,
                    EfileScraperDto.ErrorType.VALIDATION_FAILED_API_UNSUCCESSFUL);

            Response getDetailsResponse = sendRequest(DepartmentConstant.JOIN_URL, "POST",
                    EfileScraperRequestUtils.GetJoin4Body());
            handleEfileAutomationResult(getDetailsResponse, EfileScraperDto.EfileAutomationStep.DEPT_PRE_VALIDATE_API,
                    EfileScraperDto.ErrorType.VALIDATION_FAILED_API_UNSUCCESSFUL);

            Response getEntityResponse = sendRequest(DepartmentConstant.DSC_SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetSaveEntity5Body(_pan));
            handleEfileAutomationResult(getEntityResponse, EfileScraperDto.EfileAutomationStep.DEPT_PRE_VALIDATE_API,
                    EfileScraperDto.ErrorType.VALIDATION_FAILED_API_UNSUCCESSFUL);

            // The ITR JSON comes from the backend client for this assessment year, not from the
            // portal.
            Response downloadJsonResponse = efileBackendClient.DownloadJson(_assessmentYear);
            List<EfileScraperDto.Error> errors = new ArrayList<>();
            // The handler reports problems by filling the errors list instead of throwing. A
            // non-empty list ends the method before downloadJsonResult is used.
            EfileScraperDto.DownloadJsonSuccessModel downloadJsonResult = EfileScraperResponseHandlers.HandleDownloadJsonResponse(downloadJsonResponse, errors);
            if (!errors.isEmpty()) {
                automationResponse.success = false;
                automationResponse.error = errors;
                return;
            }

            _downloadedJson = downloadJsonResult.itrJson;
            // Set directly, so the single-character check runs only at the next
            // handleEfileAutomationResult call. For example, a downloaded type "ITR1" (length 4)
            // throws there, and the catch below records it as VALIDATION_FAILED_UNKNOWN_RESPONSE.
            _itrType = downloadJsonResult.itrType;
            // Stored on the shared backend request, so every later result report carries the
            // download task id.
            backendRequest.downloadJsonNegasonicTaskId = downloadJsonResult.taskId;

            Response validateResponse = sendRequest(DepartmentConstant.VALIDATION_URL, "POST",
                    EfileScraperRequestUtils.GetValidateApiBody(_assessmentYear, _pan, _downloadedJson, _itrType));
            handleEfileAutomationResult(validateResponse, EfileScraperDto.EfileAutomationStep.DEPT_VALIDATE,
                    EfileScraperDto.ErrorType.VALIDATION_FAILED_API_UNSUCCESSFUL);

            if (automationResponse.isError())
                return;

            // Reached only when validation passed. A failure here is classed as
            // EFILE_FAILED_API_UNSUCCESSFUL, not as a validation error.
            Response dscResponse = sendRequest(DepartmentConstant.DSC_URL, "POST",
                    EfileScraperRequestUtils.GetDscApiBody(_ackNumber, _assessmentYear, _itrType));

            handleEfileAutomationResult(dscResponse, EfileScraperDto.EfileAutomationStep.DEPT_DSC,
                    EfileScraperDto.ErrorType.EFILE_FAILED_API_UNSUCCESSFUL);
        } catch (Exception ex) {
            logger.logError(ex);

            automationResponse.success = false;
            automationResponse.error = EfileScraperRequestUtils.GetErrorListWhenException(EfileScraperDto.ErrorType.VALIDATION_FAILED_UNKNOWN_RESPONSE, ex);

            // The backend filing status is updated only once a filing id is known. A failure of
            // that update is only logged, so the validation error recorded above stays the
            // reported one.
            if (_filingId != null && !_filingId.isEmpty()) {
                try {
                    efileBackendClient.UpdateFilingStatus(_assessmentYear, _filingId, null, false, _itrType, ex.toString());
                } catch (Exception exc) {
                    logger.logError(exc);
                }
            }
        }
    }

    @Override
    public void preEverifyChores() {
        try {
            Response everifyCheckDscResponse = sendRequest(DepartmentConstant.VERIFICATION_GET_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetVerifyDscBody(_pan, _ackNumber, _downloadedJson, _assessmentYear,_itrType));
            handleEfileAutomationResult(everifyCheckDscResponse, EfileScraperDto.EfileAutomationStep.DEPT_VERIFY_DSC,
                    EfileScraperDto.ErrorType.EVERIFY_FAILED_API_UNSUCCESSFUL);
            if (automationResponse.isError())
                return;

            Response everifyCheckNetBankingResponse = sendRequest(DepartmentConstant.VERIFICATION_GET_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetVerifyNetBankingBody());
            handleEfileAutomationResult(everifyCheckNetBankingResponse, EfileScraperDto.EfileAutomationStep.DEPT_VERIFY_NETBANKING,
                    EfileScraperDto.ErrorType.EVERIFY_FAILED_API_UNSUCCESSFUL);
            if (automationResponse.isError())
                return;

            Response checkAadhaarPanLinkResponse = sendRequest(DepartmentConstant.VERIFICATION_GET_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetCheckPanAadhaarBody());
            handleEfileAutomationResult(checkAadhaarPanLinkResponse, EfileScraperDto.EfileAutomationStep.DEPT_CHECK_AADHAAR_PAN_LINK,
                    EfileScraperDto.ErrorType.EVERIFY_FAILED_API_UNSUCCESSFUL);
        } catch (Exception ex) {
            logger.logError(ex);

            try {
                // The backend is told about the failure before the local error is set. If that
                // update itself throws, it is logged and the e-verify error is still recorded.
                efileBackendClient.UpdateFilingStatus(_assessmentYear, _filingId, null, false, _itrType, ex.toString());
            } catch (Exception exc) {
                logger.logError(exc);
            }

            automationResponse.success = false;
            automationResponse.error = EfileScraperRequestUtils.GetErrorListWhenException(EfileScraperDto.ErrorType.EVERIFY_FAILED_UNEXPECTED_ERROR, ex);
        }
    }

    @Override
    public void generateOtpScraper() {
        try {
            Response generateOtpResponse = sendRequest(DepartmentConstant.VERIFICATION_SAVE_ENTITY_URL, "POST",
                    EfileScraperRequestUtils.GetGenerateOtpBody());
            handleEfileAutomationResult(generateOtpResponse, EfileScraperDto.EfileAutomationStep.DEPT_GENERATE_OTP,
                    EfileScraperDto.ErrorType.EVERIFY_FAILED_API_UNSUCCESSFUL);
        } catch (Exception ex) {
            logger.logError(ex);

            try {
                efileBackendClient.UpdateFilingStatus(_assessmentYear, _filingId, null, false, _itrType, ex.toString());
            } catch (Exception exc) {
                logger.logError(exc);
            }

            automationResponse.success = false;
            automationResponse.error = EfileScraperRequestUtils.GetErrorListWhenException(EfileScraperDto.ErrorType.EVERIFY_FAILED_UNEXPECTED_ERROR, ex);
        }
    }

    @Override
    public void submitOtpScraper(String otp) {
        try {
            Response validateOtpResponse = sendRequest(DepartmentConstant.VALIDATE_OTP_URL, "POST",
                    EfileScraperRequestUtils.GetValidateOtpBody(_aadhaarTxnId, _ackNumber, otp, _assessmentYear,_itrType));
            handleEfileAutomationResult(validateOtpResponse, EfileScraperDto.EfileAutomationStep.DEPT_VERIFY_OTP,
                    EfileScraperDto.ErrorType.EVERIFY_FAILED_API_UNSUCCESSFUL);
        } catch (Exception ex) {
            logger.logError(ex);

            try {
                efileBackendClient.UpdateFilingStatus(_assessmentYear, _filingId, null, false, _itrType, ex.toString());
            } catch (Exception exc) {
                logger.logError(exc);
            }

            automationResponse.success = false;
            automationResponse.error = EfileScraperRequestUtils.GetErrorListWhenException(EfileScraperDto.ErrorType.EVERIFY_FAILED_UNEXPECTED_ERROR, ex);
        }
    }

    @Override
    public void efileScraper() {
        try {
            Response efileResponse = sendRequest(DepartmentConstant.EFILING_URL, "POST",
                    EfileScraperRequestUtils.GetEfileApiBody(_ackNumber, _assessmentYear, _pan, _downloadedJson,_itrType));
            handleEfileAutomationResult(efileResponse, EfileScraperDto.EfileAutomationStep.DEPT_EFILE,
                    EfileScraperDto.ErrorType.EFILE_FAILED_API_UNSUCCESSFUL);
        } catch (Exception ex) {
            logger.logError(ex);

            try {
                efileBackendClient.UpdateFilingStatus(_assessmentYear, _filingId, null, false, _itrType, ex.toString());
            } catch (Exception exc) {
                logger.logError(exc);
            }

            automationResponse.success = false;
            automationResponse.error = EfileScraperRequestUtils.GetErrorListWhenException(EfileScraperDto.ErrorType.EFILE_FAILED_UNKNOWN_RESPONSE, ex);
        }
    }

    @Override
    public void efileAndEverifyScraper() {
        try {
            Response efileAndEverifyResponse = sendRequest(DepartmentConstant.EFILING_URL, "POST",
                    EfileScraperRequestUtils.GetEfileAndVerifyBody(_pan, _ackNumber, _downloadedJson, _assessmentYear,_itrType));
            handleEfileAutomationResult(efileAndEverifyResponse, EfileScraperDto.EfileAutomationStep.DEPT_EFILE_AND_EVERIFY,
                    EfileScraperDto.ErrorType.EFILE_FAILED_API_UNSUCCESSFUL);
        } catch (Exception ex) {
            logger.logError(ex);

            try {
                efileBackendClient.UpdateFilingStatus(_assessmentYear, _filingId, null, false, _itrType, ex.toString());
            } catch (Exception exc) {
                logger.logError(exc);
            }

            automationResponse.success = false;
            automationResponse.error = EfileScraperRequestUtils.GetErrorListWhenException(EfileScraperDto.ErrorType.EFILE_FAILED_UNKNOWN_RESPONSE, ex);
        }
    }

    @Override
    public EfileScraperDto.AutomationHandlerResponse getResult() {
        return automationResponse;
    }

    /**
     * Every portal reply funnels through here. The backend client turns it into the new
     * automationResponse, and identifiers are then copied into fields that later request bodies
     * use.
     */
    private void handleEfileAutomationResult(Response response, EfileScraperDto.EfileAutomationStep step, EfileScraperDto.ErrorType errorTypeWhenUnsuccessful) throws IOException, JSONException {

        automationResponse = efileBackendClient.HandleEfileAutomationResult(response, backendRequest, step, errorTypeWhenUnsuccessful);
        // Always replaced, even when the reply carries no reqId, so the next request uses whatever
        // this reply produced.
        this.requestId = automationResponse.reqId;
        // The first non-empty value wins. With _ackNumber null and a reply ack "A1", the field
        // becomes "A1"; a later reply with "A2" leaves it at "A1".
        this._ackNumber = EfileScraperRequestUtils.isNullOrEmpty(_ackNumber) ? automationResponse.ackNumber : _ackNumber;
        this._transactionNumber = EfileScraperRequestUtils.isNullOrEmpty(_transactionNumber) ? automationResponse.transactionNumber : _transactionNumber;
        this._fullName = EfileScraperRequestUtils.isNullOrEmpty(_fullName) ? automationResponse.fullName : _fullName;
        this._email = EfileScraperRequestUtils.isNullOrEmpty(_email) ? automationResponse.email : _email;
        this._mobileNo = EfileScraperRequestUtils.isNullOrEmpty(_mobileNo) ? automationResponse.mobileNo : _mobileNo;
        this._itrType = EfileScraperRequestUtils.isNullOrEmpty(_itrType) ? automationResponse.itrType : _itrType;
        this._filingId = EfileScraperRequestUtils.isNullOrEmpty(_filingId) ? automationResponse.filingId : _filingId;
        this._aadhaarTxnId = EfileScraperRequestUtils.isNullOrEmpty(_aadhaarTxnId) ? automationResponse.aadhaarTxnId : _aadhaarTxnId;

        // Set only once per object, so every later backend report uses the first filing id seen.
        if (EfileScraperRequestUtils.isNullOrEmpty(backendRequest.filingId)) {
            backendRequest.filingId = automationResponse.filingId;
        }

        // All fields above are already assigned when this throws. "1" or "2" passes, while a
        // longer value such as "ITR2" raises an exception that the calling step's catch converts
        // into an error entry.
        if (_itrType != null && _itrType.length() > 1)
            throw new InvalidPropertiesFormatException("itrType must be single character 1, 2, 3 and so on ");

    }

    private String GetSerializedResponse() throws JSONException {
        // The Response object decides the status from the error list and ack number. Serialization
        // then reads status, ackNumber and errors from it.
        EfileScraperDto.Response response = new EfileScraperDto.Response(automationResponse.error, _ackNumber);

        JSONObject responseObj = new JSONObject();
        // With org.json, put with a null value removes the key, so a missing ack number leaves
        // "ackNumber" out of the output.
        responseObj.put("ackNumber", response.ackNumber);
        responseObj.put("status", response.status);

        if (!response.status) {
            JSONArray errors = new JSONArray();
            int i = 0;
            for (EfileScraperDto.Error e : response.errors) {
                JSONObject err = new JSONObject();
                err.put("type", e.type);
                err.put("message", e.message);
                // Explicit indices keep the JSON array in the same order as the error list.
                errors.put(i++, err);
            }
            responseObj.put("errors", errors);
        } else {
            // A successful result always carries an empty "errors" array, so callers can read the
            // key without a null check.
            responseObj.put("errors", new JSONArray());
        }

        return responseObj.toString();
    }

    /**
     * Any reply outside OkHttp's 2xx range goes through handleEfileAutomationResult as a
     * DEPT_DUMMY_API step. A 2xx reply only has its body read.
     */
    private boolean isSuccess(Response response) throws IOException, JSONException {
        if (!response.isSuccessful()) {
            handleEfileAutomationResult(response, EfileScraperDto.EfileAutomationStep.DEPT_DUMMY_API,
                    EfileScraperDto.ErrorType.VALIDATION_FAILED_API_UNSUCCESSFUL);
            return false;
        }
        // OkHttp's string() reads the whole body and closes it, which releases the connection.
        String body = response.body().string();
        return true;
    }

    /**
     * Clears the six identifiers that the first-non-empty rule would otherwise keep across runs.
     * Credentials, flags, name, email and mobile number are left as they are.
     */
    private void resetParams() {
        this._filingId = null;
        this._itrType = null;
        this._downloadedJson = null;
        this._aadhaarTxnId = null;
        this._transactionNumber = null;
        this._ackNumber = null;
    }

}
