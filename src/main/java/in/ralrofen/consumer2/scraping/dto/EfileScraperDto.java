/*
 * Plain data holders for the e-filing automation: error entries, a response carrying an
 * acknowledgement number, payloads from starting a filing attempt and from downloading return
 * JSON, the backend's reply after each automation step, and the request sent to the backend. The
 * two enums name the automation steps and the failure categories. All fields are public and
 * mutable. Only Response derives a value, its status, and only AutomationHandlerResponse has
 * logic, its isError check.
 */
package in.ralrofen.consumer2.scraping.dto;

import java.util.List;

public class EfileScraperDto {

    public static class Error {
        public String type;
        public String message;

        public Error(String type, String message) {
            this.type = type;
            this.message = message;
        }
    }

    public static class Response {
        public Boolean status;
        public List<Error> errors;
        public String ackNumber;

        public Response(List<Error> errors, String ackNumber) {
        // Status is true for a null or empty error list, so an empty list with an acknowledgement
        // number gives true and a single error gives false; it is set only here and does not
        // follow later changes to errors.
        this.status = (errors == null || errors.size() == 0);
        this.errors = errors;
        this.ackNumber = ackNumber;
        }
    }
    
    public static class InitiateFilingAttemptSuccessModel {
        public String filingId;
        public String itrType;

        public InitiateFilingAttemptSuccessModel(String filingId, String itrType) {
            this.filingId = filingId;
            this.itrType = itrType;
        }
    }

    public static class DownloadJsonSuccessModel {
        public String itrJson;
        public String taskId;
        public String itrType;

        public DownloadJsonSuccessModel(String itrJson, String taskId, String itrType) {
            this.itrJson = itrJson;
            this.taskId = taskId;
            this.itrType = itrType;
        }
    }

    /**
     * Filled by EfileBackendClient.HandleEfileAutomationResult from the backend's JSON reply;
     * error stays null when that reply has no error array or an empty one.
     */
    public static class AutomationHandlerResponse {
        public String ackNumber;
        public String email;
        public String filingId;
        public String fullName;
        public boolean isAdhaarLinkedWithUserId;
        public boolean isAdhaarMobileValidated;
        public boolean success;
        public List<Error> error;
        public String mobileNo;
        public String transactionNumber;
        public String reqId;
        public String aadhaarTxnId;
        public String itrType;

        /**
         * An error is reported when success is false or at least one error entry exists, so
         * success true with one error entry still counts as an error.
         */
        public boolean isError() {
            return !this.success || (this.error != null && this.error.size() > 0);
        }
    }

    /**
     * The caller supplies filingId and the task id; HandleEfileAutomationResult overwrites
     * apiResponse and automationStep before posting them.
     */
    public static class AutomationHandlerDotnetRequest {
        public String filingId;
        public String apiResponse;
        public String downloadJsonNegasonicTaskId;
        public EfileAutomationStep automationStep;
    }

    /**
     * The constant's toString is sent as the AutomationStep form field, so renaming a constant
     * changes the value the backend receives.
     */
    public enum EfileAutomationStep {
        DEPT_LOGIN_PAN,
        DEPT_LOGIN_PASSWORD,
        DEPT_LOGIN_SESSION_OVERRIDE,
        DEPT_DUMMY_API,
        DEPT_PRE_VALIDATE_API,
        DEPT_VALIDATE,
        DEPT_DSC,
        DEPT_VERIFY_DSC,
        DEPT_VERIFY_NETBANKING,
        DEPT_CHECK_AADHAAR_PAN_LINK,
        DEPT_GENERATE_OTP,
        DEPT_VERIFY_OTP,
        DEPT_EFILE,
        DEPT_EFILE_AND_EVERIFY
    }

    /**
     * Failure categories, grouped by prefix into portal ping, login, prevalidation, validation,
     * e-verification, e-filing and DSC, plus one for a reply that is not JSON.
     */
    public enum ErrorType {
        IT_PORTAL_DOWN,
        IT_PORTAL_PING_UNKNOWN_ERROR,
        LOGIN_FAILED_PAN_DOES_NOT_EXIST,
        LOGIN_FAILED_PAN_UNKNOWN_ERROR,
        LOGIN_FAILED_SESSION_ALREADY_ACTIVE,
        LOGIN_FAILED_INVALID_PASSWORD,
        LOGIN_FAILED_UNKNOWN_ERROR_API2,
        LOGIN_FAILED_SESSION_OVERRIDE_UNKNOWN_ERROR,
        LOGIN_FAILED_UNEXPECTED_ERROR,
        LOGIN_FAILED_AADHAAR_ERROR,
        LOGIN_FAILED_API_UNSUCCESSFUL,
        PREVALIDATE_FAILED_UNKNOWN_RESPONSE,
        VALIDATION_FAILED_API_UNSUCCESSFUL,
        VALIDATION_FAILED_EFILING_DISABLED,
        VALIDATION_FAILED_EFILING_EXPIRED,
        VALIDATION_FAILED_ERRORS_PRESENT,
        VALIDATION_FAILED_WITH_FORMATTING_ERROR,
        VALIDATION_FAILED_UNKNOWN_RESPONSE,
        EVERIFY_FAILED_API_UNSUCCESSFUL,
        EVERIFY_FAILED_DSC_VERIFICATION_ERROR,
        EVERIFY_FAILED_UNKNOWN_ERROR,
        EVERIFY_FAILED_UNEXPECTED_ERROR,
        EFILE_FAILED_API_UNSUCCESSFUL,
        EFILE_FAILED_ERRORS_PRESENT,
        EFILE_FAILED_UNKNOWN_RESPONSE,
        DSC_API_FAILED_ERRORS_PRESENT,
        EFILE_FAILED_NAME_MISMATCH_ERRORS_PRESENT,
        EFILE_FAILED_TDS_ERROR,
        EFILE_FAILED_RETURN_ALREADY_SUBMITTED,
        EFILE_FAILED_STATUS_UPDATE_EXCEPTION,
        FAILED_RESPONSE_NOT_JSON
    }
}
