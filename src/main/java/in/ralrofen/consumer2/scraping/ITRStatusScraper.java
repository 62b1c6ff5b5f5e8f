/*
 * Looks up the processing status of a filed income tax return in two calls. loadItrStatusCaptcha
 * loads the status input page, stores its hidden requestId in the inherited field, then fetches
 * the captcha image named by that page and keeps it as Base64. checkItrStatus posts the PAN,
 * acknowledgement number, requestId and captcha answer. The result page is classified by searching
 * its lowercased text for known status phrases; when none matches, the table header text is kept
 * for getItrStatus. Each call stores and returns its outcome in itrStatus.
 */
package in.ralrofen.consumer2.scraping;

import android.util.Base64;

import in.ralrofen.consumer2.logging.logger;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ITRStatusScraper extends ITPortalScraper {

    private ScrapingStatus.ItrStatus itrStatus = ScrapingStatus.ItrStatus.NOT_INIT;
    private String pan = null;
    private String acknowledgementNumber = null;
    private String captcha;
    private String status;

    /**
     * Base64 captcha from the last successful loadItrStatusCaptcha; null until then.
     */
    public String ItrStatusCaptchaBase64() {
        return captcha;
    }

    /**
     * Holds text only when a response matched no known phrase; otherwise it keeps any earlier
     * value, or null.
     */
    public String getItrStatus() {
        return status;
    }

    public ITRStatusScraper() {
    }

    public ScrapingStatus.ItrStatus loadItrStatusCaptcha() {
        itrStatus = ScrapingStatus.ItrStatus.INITIATED_LOAD_CAPTCHA;
        String captchaUrl;
        try {
            // If the input page fails, the method returns at once, because without it there is no
            // requestId and no captcha src to fetch.
            Response itrStatusInputResponse = sendRequest(DepartmentConstant.getItrStatusInputUrl(), "GET", null);
            Document html = Jsoup.parse(itrStatusInputResponse.body().string());
            // val() yields an empty string when the hidden input is absent, so the later form post
            // would then send an empty requestId.
            this.requestId = html.select("input[name=requestId]").val();
            // The src is taken as a path and appended to the www1 base URL below, e.g.
            // "/captcha?x" becomes base + "/captcha?x".
            captchaUrl = html.select("#captchaImg").attr("src");
        } catch (Exception e) {
            itrStatus = ScrapingStatus.ItrStatus.FAILURE_LOAD_CAPTCHA;
            logger.logError(e);
            return itrStatus;
        }
        // Kept as a separate try so that a failed image fetch still reports FAILURE_LOAD_CAPTCHA
        // after requestId has already been stored.
        try {
            Response itrCaptchaResponse = sendRequest(DepartmentConstant.getBaseUrlWww1() + captchaUrl, "GET", null);
            captcha = Base64.encodeToString(itrCaptchaResponse.body().bytes(), Base64.DEFAULT);
            itrStatus = ScrapingStatus.ItrStatus.SUCCESSFUL_LOAD_CAPTCHA;
        } catch (Exception e) {
            itrStatus = ScrapingStatus.ItrStatus.FAILURE_LOAD_CAPTCHA;
            logger.logError(e);
        }
        return itrStatus;
    }

    /**
     * Must be called after loadItrStatusCaptcha on the same instance, since the captcha answer
     * pairs with the requestId that call scraped.
     */
    public ScrapingStatus.ItrStatus checkItrStatus(String pan, String acknowledgementNumber, String captchaValue) {
        this.pan = pan;
        this.acknowledgementNumber = acknowledgementNumber;
        final String url = DepartmentConstant.getItrStatusSubmitUrl();
        try {
            // The ifOTP checkbox marker is sent as "true" with an empty mobNo, so no mobile number
            // goes with the request.
            RequestBody requestBody = new FormBody.Builder()
                    .add("hindi", "")
                    .add("requestId", this.requestId)
                    .add("itrvStatusDetails.pan", this.pan)
                    .add("itrvStatusDetails.acknowledgementNumber", this.acknowledgementNumber)
                    .add("captchaCode", captchaValue)
                    .add("__checkbox_ifOTP", "true")
                    .add("mobNo", "")
                    .build();
            String responseBody = sendRequest(url, "POST", requestBody).body().string();
            itrStatus = validateItrStatusResponse(responseBody.toLowerCase());
            // For unrecognised pages, the text of all th cells is joined with spaces by jsoup.
            // Recognised statuses leave the status field untouched.
            if (itrStatus == ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_UNKNOWN_VALUE) {
                status = Jsoup.parse(responseBody).select("th").text();
            }
        } catch (Exception e) {
            itrStatus = ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_UNEXPECTED_ERROR;
            logger.logError(e);
        }
        return itrStatus;
    }

    /**
     * The first match wins, so "no record found" (singular here) takes priority over every other
     * phrase. The PAN, acknowledgement and captcha errors are checked only after all processing
     * states. A page matching nothing yields UNKNOWN_VALUE, which prompts the caller to capture
     * the header text.
     */
    private ScrapingStatus.ItrStatus validateItrStatusResponse(String responseBody) {
        if (responseBody.contains("no record found")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_NO_RECORD_FOUND);
        }
        if (responseBody.contains("return processed. refund determined and sent to refund banker")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_RETURN_PROCESS_SENT_TO_REFUND_BANKER);
        }
        if (responseBody.contains("return processed and refund paid")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_RETURN_PROCESS_REFUND_PAID);
        }
        if (responseBody.contains("return processed and refund returned unpaid")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_RETURN_PROCESS_REFUND_RETURN_UNPAID);
        }
        if (responseBody.contains("return verification (itr-v) rejected. return not verified")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_ITRV_REJECTED_NOT_VERIFIED);
        }
        if (responseBody.contains("return submitted and verified")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_RETURN_SUBMITTED_VERIFIED);
        }
        if (responseBody.contains("return submitted and not verified")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_RETURN_SUBMITTED_NOT_VERIFIED);
        }
        if (responseBody.contains("return processed with no demand and no refund")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_RETURN_PROCESS_WITH_NO_DEMAND_NO_REFUND);
        }
        if (responseBody.contains("defective return")) {
            return (ScrapingStatus.ItrStatus.ITR_STATUS_DEFECTIVE_RETURN);
        }
        if (responseBody.contains("invalid pan. please retry")) {
            return (ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_INVALID_PAN);
        }
        if (responseBody.contains("pan does not exist")) {
            return (ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_PAN_NOT_EXIST);
        }
        if (responseBody.contains("please enter a valid acknowledgement number")) {
            return (ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_INVALID_ACK_NO);
        }
        if (responseBody.contains("invalid code. please enter the code as appearing in the image")) {
            return (ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_INVALID_CAPTCHA);
        }
        return (ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_UNKNOWN_VALUE);
    }

}
