/*
 * Checks an income tax refund through a captcha-protected form in two calls. loadRefundCaptcha
 * fetches a captcha image, keeps its session cookie and exposes the image as Base64 for display.
 * checkRefundStatus then posts the PAN, the assessment year and the user's reading of the captcha.
 * The response text is matched against known phrases to choose a status. For credited or processed
 * refunds, the payment row of the page's second table is copied into the fields that the getters
 * return. refundStatus holds the latest outcome of either call. Detail fields that a later call
 * does not set keep their earlier values.
 */
package in.ralrofen.consumer2.scraping;

import android.util.Base64;

import in.ralrofen.consumer2.logging.logger;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ITRRefundStatusScraper extends ITPortalScraper {
    private ScrapingStatus.ItrRefundStatus refundStatus = ScrapingStatus.ItrRefundStatus.NOT_INIT;
    private String pan = null;
    private String captcha;
    private String status;
    private String accountNumber;

    private String date;

    private String modeOfPayment;
    private String referenceNumber;

    public ITRRefundStatusScraper() {
    }

    /**
     * Base64 of the last captcha image loaded successfully; null before the first one.
     */
    public String ItrRefundCaptchaBase64() {
        return captcha;
    }

    public String getModeOfPayment() {
        return modeOfPayment;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getDate() {
        return date;
    }

    public ScrapingStatus.ItrRefundStatus loadRefundCaptcha() {
        refundStatus = ScrapingStatus.ItrRefundStatus.INITIATED_LOAD_CAPTCHA;
        // Math.random() makes each captcha URL different, so every call requests a fresh image.
        String captchaPath = "/oltas/servlet/CaptchaServicemobile?rand=" + Math.random();
        String captchaUrl = DepartmentConstant.getBaseUrlTin() + captchaPath;
        // try-with-resources closes the response once the cookie and image bytes have been read.
        try (Response itrCaptchaResponse = sendRequest(captchaUrl, "GET", null)) {
            // Only the name=value part of the first Set-Cookie header is kept and placed in front
            // of the inherited cookie. For example, "sid=abc; Path=/" plus existing "x=1" gives
            // "sid=abc;x=1". If there is no Set-Cookie header, get(0) throws and the call reports
            // FAILURE_LOAD_CAPTCHA.
            List<String> cookies = itrCaptchaResponse.headers().values("Set-Cookie");
            this.cookie = cookies.get(0).split(";")[0] + ";" + this.cookie;
            // Android's Base64.DEFAULT inserts line breaks into the output, so consumers must
            // accept wrapped text.
            captcha = Base64.encodeToString(itrCaptchaResponse.body().bytes(), Base64.DEFAULT);
            refundStatus = ScrapingStatus.ItrRefundStatus.SUCCESSFUL_LOAD_CAPTCHA;
        } catch (Exception e) {
            refundStatus = ScrapingStatus.ItrRefundStatus.FAILURE_LOAD_CAPTCHA;
            logger.logError(e);
        }
        return refundStatus;
    }

    /**
     * Must follow loadRefundCaptcha on the same instance, because the captcha answer is only
     * meaningful with the cookie that call stored.
     */
    public ScrapingStatus.ItrRefundStatus checkRefundStatus(String pan, String assessmentYear, String captchaValue) {
        this.pan = pan;
        final String url = DepartmentConstant.getItrRefundStatusUrl();
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("panNumber", this.pan)
                    .add("assessmentYear", assessmentYear)
                    .add("HID_IMG_TXT", captchaValue)
                    .add("EAS_COUNT", "__EAS_HID_CNT__")
                    .build();
            String responseBody = sendRequest(url, "POST", requestBody).body().string();
            refundStatus = validateItrRefundStatusResponse(responseBody.toLowerCase());
            // Both success pages are expected to have a second table whose second row holds five
            // cells: mode, reference, status, account and date. If a table, row or cell is
            // missing, the exception replaces the success status with UNEXPECTED_ERROR.
            if (refundStatus == ScrapingStatus.ItrRefundStatus.SUCCESS_REFUND_STATUS_CREDITED || refundStatus == ScrapingStatus.ItrRefundStatus.SUCCESS_REFUND_STATUS_PROCESSED) {
                Element tableResponse = Jsoup.parse(responseBody).select("table").get(1);
                Elements tableDetails = tableResponse.select("tr");
                Elements bankDetail = tableDetails.get(1).select("td");
                modeOfPayment = bankDetail.get(0).text();
                referenceNumber = bankDetail.get(1).text();
                status = bankDetail.get(2).text();
                accountNumber = bankDetail.get(3).text();
                date = bankDetail.get(4).text();
            }
            // An unrecognised page that still renders a result table has only its status cell
            // (third cell, second row of the second table) captured, so the caller can show the
            // raw text.
            if (refundStatus == ScrapingStatus.ItrRefundStatus.FAILURE_REFUND_STATUS_UNKNOWN_VALUE && responseBody.contains("table-responsive")) {
                Elements table = Jsoup.parse(responseBody).select("table");
                Elements tableBody = table.get(1).select("tr");
                status = tableBody.get(1).select("td").get(2).text();
            }


        } catch (Exception e) {
            refundStatus = ScrapingStatus.ItrRefundStatus.FAILURE_REFUND_STATUS_UNEXPECTED_ERROR;
            logger.logError(e);
        }
        return refundStatus;
    }

    /**
     * The first phrase that matches wins, and the phrases are lowercase because the body was
     * lowercased. The "__err_hid__" marker is read as an invalid PAN; anything else falls through
     * to UNKNOWN_VALUE.
     */
    private ScrapingStatus.ItrRefundStatus validateItrRefundStatusResponse(String responseBody) {
        if (responseBody.contains("refund is already credited to your bank")) {
            return (ScrapingStatus.ItrRefundStatus.SUCCESS_REFUND_STATUS_CREDITED);
        }
        if (responseBody.contains("the assessing officer has processed your refund")) {
            return (ScrapingStatus.ItrRefundStatus.SUCCESS_REFUND_STATUS_PROCESSED);
        }
        if (responseBody.contains("no records found")) {
            return (ScrapingStatus.ItrRefundStatus.FAILURE_REFUND_STATUS_NO_RECORD_FOUND);
        }
        if (responseBody.contains("error - text does not match")) {
            return (ScrapingStatus.ItrRefundStatus.FAILURE_REFUND_STATUS_INVALID_CAPTCHA);
        }
        if (responseBody.contains("__err_hid__")) {
            return (ScrapingStatus.ItrRefundStatus.FAILURE_REFUND_STATUS_INVALID_PAN);
        }
        return (ScrapingStatus.ItrRefundStatus.FAILURE_REFUND_STATUS_UNKNOWN_VALUE);
    }
}
