/*
 * Groups the outcome codes for each portal workflow as nested enums: ITR status lookup, refund
 * status lookup, e-verification, XML download, password reset and login. Each enum usually runs
 * from a not-started value through INITIATED_ markers to SUCCESS and FAILURE values per step.
 * Failures are often split into specific causes plus an UNEXPECTED_ERROR catch-all. The class
 * holds no logic; scrapers return these constants and callers branch on them.
 */
package in.ralrofen.consumer2.scraping;

public class ScrapingStatus {

    /**
     * Mixes captcha-loading progress values with the ITR_STATUS_ outcomes of a return, then
     * FAILURE_ITR_STATUS_ codes for rejected input and unknown or unexpected responses.
     */
    public static enum ItrStatus {
        NOT_INIT,
        INITIATED_LOAD_CAPTCHA,
        FAILURE_LOAD_CAPTCHA,
        SUCCESSFUL_LOAD_CAPTCHA,
        ITR_STATUS_RETURN_PROCESS_SENT_TO_REFUND_BANKER,
        ITR_STATUS_RETURN_PROCESS_REFUND_PAID,
        ITR_STATUS_ITRV_REJECTED_NOT_VERIFIED,
        ITR_STATUS_RETURN_SUBMITTED_VERIFIED,
        ITR_STATUS_RETURN_SUBMITTED_NOT_VERIFIED,
        ITR_STATUS_RETURN_PROCESS_WITH_NO_DEMAND_NO_REFUND,
        ITR_STATUS_RETURN_PROCESS_REFUND_RETURN_UNPAID,
        ITR_STATUS_NO_RECORD_FOUND,
        ITR_STATUS_DEFECTIVE_RETURN,
        FAILURE_ITR_STATUS_INVALID_PAN,
        FAILURE_ITR_STATUS_PAN_NOT_EXIST,
        FAILURE_ITR_STATUS_INVALID_ACK_NO,
        FAILURE_ITR_STATUS_INVALID_CAPTCHA,
        FAILURE_ITR_STATUS_UNKNOWN_VALUE,
        FAILURE_ITR_STATUS_UNEXPECTED_ERROR
    }

    public static enum ItrRefundStatus {
        NOT_INIT,
        INITIATED_LOAD_CAPTCHA,
        FAILURE_LOAD_CAPTCHA,
        SUCCESSFUL_LOAD_CAPTCHA,
        SUCCESS_REFUND_STATUS_CREDITED,
        SUCCESS_REFUND_STATUS_PROCESSED,
        FAILURE_REFUND_STATUS_INVALID_PAN,
        FAILURE_REFUND_STATUS_INVALID_CAPTCHA,
        FAILURE_REFUND_STATUS_NO_RECORD_FOUND,
        FAILURE_REFUND_STATUS_UNKNOWN_VALUE,
        FAILURE_REFUND_STATUS_UNEXPECTED_ERROR
    }

    /**
     * Has no captcha steps; its values follow acknowledgement-and-PAN submission, OTP generation
     * and OTP submission in turn. The trailing comma after the last constant is legal Java.
     */
    public static enum EverificationStatus {
        NOT_INIT,

        SUCCESS_ACK_PAN_SUBMISSION,
        FAILURE_ACK_PAN_SUBMISSION_INVALID_INPUT,
        FAILURE_ACK_PAN_SUBMISSION_NO_RECORD_FOUND,
        FAILURE_ACK_PAN_SUBMISSION_UNEXPECTED_ERROR,
        SUCCESS_GENERATE_OTP,
        FAILURE_GENERATE_OTP,

        FAILURE_GENERATE_OTP_UNEXPECTED_ERROR,
        SUCCESS_OTP_SUBMISSION,
        FAILURE_OTP_SUBMISSION,
        FAILURE_OTP_SUBMISSION_UNEXPECTED_ERROR,


    }

    /**
     * Two phases, setting parameters before download and then the download itself, each with
     * initiated, failure and success values.
     */
    public static enum DownloadXmlStatus {
        NOT_STARTED,
        INITIATED_SET_PARAMETERS_BEFORE_DOWNLOAD,
        FAILURE_SET_PARAMETERS_BEFORE_DOWNLOAD,
        FAILURE_SET_PARAMETERS_BEFORE_DOWNLOAD_UNEXPECTED_ERROR,
        SUCCESSFUL_SET_PARAMETERS_BEFORE_DOWNLOAD,
        INITIATED_XML_DOWNLOAD,
        FAILURE_XML_DOWNLOAD,
        FAILURE_XML_DOWNLOAD_UNEXPECTED_ERROR,
        SUCCESSFUL_XML_DOWNLOAD
    }

    /**
     * The only enum here without a NOT_STARTED or NOT_INIT value; it opens with the first-screen
     * captcha load.
     */
    public static enum ResetPasswordStatus {
        INITIATED_LOAD_CAPTCHA_FIRST_SCREEN,
        SUCCESS_LOAD_CAPTCHA_FIRST_SCREEN,
        FAILURE_LOAD_CAPTCHA_FIRST_SCREEN,
        SUCCESS_PAN_CAPTCHA_SUBMISSION,
        FAILURE_INVALID_PAN,
        FAILURE_INVALID_CAPTCHA,
        FAILURE_PAN_CAPTCHA_SUBMISSION_UNEXPECTED_ERROR,
        SUCCESS_AOTP_OPTION_SELECTION,
        FAILURE_AOTP_OPTION_SELECTION,
        FAILURE_AOTP_OPTION_SELECTION_UNEXPECTED_ERROR,
        SUCCESS_AADHAAR_OTP_GENERATION,
        FAILURE_AADHAAR_OTP_GENERATION,
        FAILURE_AADHAAR_OTP_GENERATION_UNEXPECTED_ERROR,
        SUCCESS_PASSWORD_RESET_SUBMISSION,
        FAILURE_PASSWORD_RESET_SUBMISSION_UNEXPECTED_ERROR
    }

    /**
     * After INITIATED_LOGIN it covers forced-login and skip-profile-update steps before the final
     * login failures and SUCCESSFUL_LOGIN. ordinal() and compareTo follow declaration order, so
     * inserting a constant renumbers those after it.
     */
    public static enum LoginStatus {
        NOT_STARTED,
        INITIATED_LOAD_CAPTCHA,
        FAILURE_LOAD_CAPTCHA,
        SUCCESSFUL_LOAD_CAPTCHA,
        INITIATED_LOGIN,
        FAILURE_ATTEMPT_FORCED_LOGIN_UNEXPECTED_ERROR,
        SUCCESS_FORCED_LOGIN_NOT_REQUIRED,
        SUCCESS_FORCED_LOGIN_ATTEMPT,
        FAILURE_FORCED_LOGIN_ATTEMPT,
        FAILURE_SKIP_PROFILE_UPDATE_UNEXPECTED_ERROR,
        FAILURE_SKIP_PROFILE_UPDATE,
        SUCCESS_SKIP_PROFILE_UPDATE_NOT_REQUIRED,
        SUCCESS_SKIP_PROFILE_UPDATE,
        FAILURE_LOGIN_INVALID_CAPTCHA,
        FAILURE_LOGIN_INVALID_CREDENTIALS,
        FAILURE_LOGIN_UNEXPECTED_ERROR,
        SUCCESSFUL_LOGIN
    }
}
