/*
 * Drives a three-step e-verification exchange with the income tax portal: post the acknowledgement
 * number, PAN and assessment year, request an Aadhaar OTP, then post that OTP. The steps are
 * linked through the inherited requestId. Each of the first two steps replaces it with the
 * #sessionId value scraped from its response page, and the next step sends it back, so callers
 * must run the steps in that order. Each step picks its outcome by searching the lowercased
 * response for a marker string, stores it in everificationStatus and returns it. An exception
 * inside a step's request or parsing becomes that step's own unexpected-error status.
 */
package in.ralrofen.consumer2.scraping;

import in.ralrofen.consumer2.logging.logger;
import in.ralrofen.consumer2.scraping.interfaces.ITPortalEverificationAPI;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ITPortalEverificationScraper extends ITPortalScraper implements ITPortalEverificationAPI {

    /**
     * Outcome of the most recent step; NOT_INIT until a public method runs, then overwritten by
     * each call.
     */
    private ScrapingStatus.EverificationStatus everificationStatus = ScrapingStatus.EverificationStatus.NOT_INIT;
    private String pan = null;
    private String acknowledgementNumber = null;

    /**
     * Step one. The returned status tells the caller whether it is worth asking for an OTP;
     * requestId is refreshed even when the page reports a failure.
     */
    @Override
    public ScrapingStatus.EverificationStatus submitAckAndPan(String acknowledgementNumber, String pan, String assessmentYear) {
        this.pan = pan;
        this.acknowledgementNumber = acknowledgementNumber;
        final String url = DepartmentConstant.getEverifySubmitAckPanUrl();
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("hindi", "N")
                    .add("panNo", this.pan)
                    .add("ackNo", this.acknowledgementNumber)
                    .add("assmtYear", assessmentYear)
                    .build();
            // The body is read once into a string because it is used twice: parsed for the session
            // id and scanned for markers.
            String responseString = sendRequest(url, "POST", requestBody).body().string();
            Document responseHtml = Jsoup.parse(responseString);
            // Jsoup returns an empty string when no #sessionId element exists, so requestId
            // becomes "" rather than null on pages without it.
            this.requestId = responseHtml.select("#sessionId").attr("value");
            // Lowercasing makes matching case-insensitive, so every marker compared against it
            // must itself be lowercase.
            everificationStatus = validateAckPanSubmissionResponse(responseString.toLowerCase());
        } catch (Exception e) {
            everificationStatus = ScrapingStatus.EverificationStatus.FAILURE_ACK_PAN_SUBMISSION_UNEXPECTED_ERROR;
            logger.logError(e);
        }
        return everificationStatus;
    }

    @Override
    public ScrapingStatus.EverificationStatus generateAadhaarOtp() {
        // The session id from step one travels as the ID query parameter; if step one never ran,
        // whatever requestId the instance already holds is sent.
        String action = String.format("%s?ID=%s", DepartmentConstant.getEverifyGenerateAotpUrl(), this.requestId);
        try {
            String responseString = sendRequest(action, "GET", null).body().string();
            Document responseHtml = Jsoup.parse(responseString);
            // Refreshed again so that the OTP submission uses the id issued with this OTP page.
            this.requestId = responseHtml.select("#sessionId").attr("value");
            everificationStatus = validateGenerateOtpResponse(responseString.toLowerCase());
        } catch (Exception e) {
            everificationStatus = ScrapingStatus.EverificationStatus.FAILURE_GENERATE_OTP_UNEXPECTED_ERROR;
            logger.logError(e);
        }
        return everificationStatus;
    }

    @Override
    public ScrapingStatus.EverificationStatus submitAadhaarOtpForEverification(String aadhaarOtp) {
        String url = DepartmentConstant.getEverifySubmitAotpActionName();
        try {
            // Mode "A" with an empty evc selects Aadhaar OTP verification; the confirmation flag
            // is sent both as the field and as its __checkbox_ companion, both "true".
            RequestBody requestBody = new FormBody.Builder()
                    .add("requestId", this.requestId)
                    .add("eVerifyMode", "A")
                    .add("evc", "")
                    .add("aadhaarOtp", aadhaarOtp)
                    .add("userconfrmnFlag", "true")
                    .add("__checkbox_userconfrmnFlag", "true")
                    .build();
            String responseBody = sendRequest(url, "POST", requestBody).body().string();
            // Unlike the earlier steps, requestId is not updated here, because no later step uses
            // it.
            everificationStatus = validateSubmitOtpResponse(responseBody.toLowerCase());
        } catch (Exception e) {
            everificationStatus = ScrapingStatus.EverificationStatus.FAILURE_OTP_SUBMISSION_UNEXPECTED_ERROR;
        }
        return everificationStatus;
    }

    /**
     * The success marker is tested first, so a page that contains both it and "no records found"
     * counts as success; any page matching neither is reported as invalid input.
     */
    private ScrapingStatus.EverificationStatus validateAckPanSubmissionResponse(String responseData) {
        if (responseData.contains(DepartmentConstant.getEverifyAckPanSuccessKey())) {
            return (ScrapingStatus.EverificationStatus.SUCCESS_ACK_PAN_SUBMISSION);
        }
        if (responseData.contains("no records found")) {
            return (ScrapingStatus.EverificationStatus.FAILURE_ACK_PAN_SUBMISSION_NO_RECORD_FOUND);
        }

        return (ScrapingStatus.EverificationStatus.FAILURE_ACK_PAN_SUBMISSION_INVALID_INPUT);
    }

    /**
     * One marker decides the result; any other page, including an error page, maps to
     * FAILURE_GENERATE_OTP.
     */
    private ScrapingStatus.EverificationStatus validateGenerateOtpResponse(String responseData) {
        if (responseData.contains(DepartmentConstant.getEverifyGenerateOtpSuccessKey())) {
            return (ScrapingStatus.EverificationStatus.SUCCESS_GENERATE_OTP);
        }
        return (ScrapingStatus.EverificationStatus.FAILURE_GENERATE_OTP);
    }

    /**
     * Same single-marker rule as OTP generation: success only if the configured key appears in the
     * lowercased body.
     */
    private ScrapingStatus.EverificationStatus validateSubmitOtpResponse(String responseData) {
        if (responseData.contains(DepartmentConstant.getEverifySubmitOtpSuccessKey())) {
            return (ScrapingStatus.EverificationStatus.SUCCESS_OTP_SUBMISSION);
        }
        return (ScrapingStatus.EverificationStatus.FAILURE_OTP_SUBMISSION);
    }
}
