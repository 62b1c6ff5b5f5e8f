/*
 * Drives a stateful scrape of the income tax e-filing portal through three calls that must come in
 * order: loadCaptcha, then login, then downloadXml. loadCaptcha fetches the login page, keeps its
 * form action and requestId, and returns the captcha image as Base64 for the caller to solve.
 * login posts the credentials with the solved code, passes the reply through the forced-login and
 * profile-update handlers, and then classifies it. downloadXml opens the parameter page for the
 * assessment year, counts bank-account checkboxes and posts the download form. The requestId token
 * is replaced from most responses, so each request depends on the one before it, and progress is
 * reported through the two status fields.
 */
package in.ralrofen.consumer2.scraping;

import android.util.Base64;

import in.ralrofen.consumer2.logging.logger;
import in.ralrofen.consumer2.scraping.interfaces.ITPortalDownloadXMLScrapingApi;

import kotlin.NotImplementedError;

import okhttp3.FormBody;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * All state lives in instance fields shared across the call sequence, apart from the static
 * assessment year, so one instance follows one login at a time.
 */
public class ITPortalDownloadXMLScraper extends ITPortalScraper implements ITPortalDownloadXMLScrapingApi {

    /*
     * Logs in to the income tax e-filing portal and downloads the prefilled ITR XML.
     */

    private ItrTypeToDownload itrTypeToDownload = ItrTypeToDownload.ITR1;
    /**
     * Relative path of the login form's action, read by loadCaptcha and joined to the base URL
     * when login posts; it is null until loadCaptcha has parsed the page.
     */
    private String formSubmitAction = null;
    /**
     * Set by downloadXml from itrTypeToDownload and sent as the classId query parameter of the
     * download request.
     */
    private String classId = null;
    /**
     * Set only when the captcha image fetch succeeds, so a failed reload leaves the previous image
     * in place.
     */
    private String captcha;
    /**
     * Holds the response body only when validateXml accepts it. A failed validation sets it to
     * null, while an exception during download leaves it unchanged.
     */
    private String xml;
    /**
     * Stored by login and reused in the parameter-page URL built by setParametersBeforeDownload.
     */
    private String pan;
    private String password;
    /**
     * Advanced at each login stage, including inside the helper methods, so a failing call leaves
     * the stage that failed.
     */
    private ScrapingStatus.LoginStatus loginStatus = ScrapingStatus.LoginStatus.NOT_STARTED;
    private ScrapingStatus.DownloadXmlStatus downloadXmlStatus = ScrapingStatus.DownloadXmlStatus.NOT_STARTED;
    /**
     * Static, so a non-null year passed to downloadXml replaces the default for every instance,
     * and later calls that pass null reuse it.
     */
    private static String ASSESSMENT_YEAR = "2019";
    /**
     * Number of checkboxes on the parameter page minus one; it sets how many bank-detail flags
     * downloadXml posts.
     */
    private int numberOfBankAccounts;

    public ScrapingStatus.LoginStatus getLoginStatus() {
        return this.loginStatus;
    }

    public ScrapingStatus.DownloadXmlStatus getDownloadXmlStatus() {
        return this.downloadXmlStatus;
    }

    @Override
    public String getCaptchaBase64() {
        return this.captcha;
    }

    @Override
    public String getDownloadedXml() {
        return this.xml;
    }

    /**
     * Selects the class ID through getClassID; the itrTypeToDownload field is only ever ITR1 here.
     */
    public enum ItrTypeToDownload {
        ITR1,
        ITR2,
        ITR3,
        ITR4
    }

    @Override
    public ScrapingStatus.LoginStatus loadCaptcha() {
        String captchaImgSrc = "";

        // The department constants are set up only before the first request, while lastRequestUrl
        // is still null or empty.
        if (lastRequestUrl == null || lastRequestUrl.length() == 0) {
            setDepartmentConstants();
        }

        this.loginStatus = ScrapingStatus.LoginStatus.INITIATED_LOAD_CAPTCHA;

        try {
            Response response = sendRequest(DepartmentConstant.getLoginUrl(), "GET", null);

            String responseBody = response.body().string();
            Document document = Jsoup.parse(responseBody);
            lastRequestUrl = DepartmentConstant.getLoginUrl();
            // The form action and requestId kept here are what login later needs to build and sign
            // its POST.
            this.formSubmitAction = document.select("form#Login").attr("action");
            this.requestId = document.select("input[name=requestId]").val();
            captchaImgSrc = document.select("#captchaImg").attr("src");
        } catch (Exception exception) {
            this.loginStatus = ScrapingStatus.LoginStatus.FAILURE_LOAD_CAPTCHA;
            logger.logError(exception);
            return this.loginStatus;
        }

        try {
            // The captcha src from the page is relative, so it is joined to the base URL; a
            // failure in either phase yields FAILURE_LOAD_CAPTCHA.
            Response response = sendRequest(DepartmentConstant.getBaseUrl() + captchaImgSrc, "GET", null);

            // Base64.DEFAULT wraps the output with line breaks, so a consumer that decodes it must
            // accept them.
            captcha = Base64.encodeToString(response.body().bytes(), Base64.DEFAULT);
            this.loginStatus = ScrapingStatus.LoginStatus.SUCCESSFUL_LOAD_CAPTCHA;
        } catch (Exception exception) {
            this.loginStatus = ScrapingStatus.LoginStatus.FAILURE_LOAD_CAPTCHA;
            logger.logError(exception);
        }
        return this.loginStatus;
    }

    @Override
    public ScrapingStatus.LoginStatus login(String captchaCode, String pan, String password) {

        String responseBody;
        this.loginStatus = ScrapingStatus.LoginStatus.INITIATED_LOGIN;
        this.pan = pan;
        // A password longer than the max index plus one is cut to its first max-index characters.
        // For example, with a max index of 10, a 12-character password becomes 10 characters,
        // while an 11-character one is kept whole.
        if (password.length() > DepartmentConstant.getMax_Password_Index() + 1) {
            this.password = password.substring(0, DepartmentConstant.getMax_Password_Index());
        } else {
            this.password = password;
        }

        try {
            // formSubmitAction and requestId must already be set by loadCaptcha, or this POST
            // targets the wrong page.
            FormBody.Builder postParametersBuilder = new FormBody.Builder().add("hindi", "N")
                    .add("requestId", requestId)
                    .add("nextPage", "")
                    .add("userName", pan)
                    .add("userPan", "")
                    .add("password", this.password)
                    .add("rsaToken", "")
                    .add("requestId", requestId)
                    .add("captchaCode", captchaCode);
            FormBody postParameters = postParametersBuilder.build();

            Response response = sendRequest(DepartmentConstant.getBaseUrl() + formSubmitAction, "POST",
                    postParameters);
            responseBody = response.body().string();

            // Each helper returns null on failure after writing its own failure status into
            // loginStatus, so returning loginStatus reports the stage that failed.
            responseBody = attemptForcedLoginIfRequired(responseBody);
            if (responseBody == null) {
                logger.logInfo("Received responseBody as null for attemptForcedLoginIfRequired !");
                return this.loginStatus;
            }

            responseBody = skipProfileUpdateIfRequired(responseBody);
            if (responseBody == null) {
                logger.logInfo("Received responseBody as null for skipProfileUpdateIfRequired !");
                return this.loginStatus;
            }

            // This replaces whatever status the helpers left with the final classification of the
            // page.
            this.loginStatus = validateLogin(responseBody);
            if (this.loginStatus == ScrapingStatus.LoginStatus.SUCCESSFUL_LOGIN) {
                lastRequestUrl = String.format("%s?ID=%s", DepartmentConstant.getDashboardUrl(), requestId);
                lastRequestUrl = String.format(
                        "%s?ID=%s&panNo=%s&asYear=%s&formId=%s",
                        "https://portal.incometaxindiaefiling.gov.in/e-Filing/MyAccount/DownloadPrefilledXmlCheck.html",
                        requestId, this.pan, ASSESSMENT_YEAR, "ITR-1");
                // The token read from the post-login page replaces requestId so that downloadXml
                // sends the current one; if the marker is absent, it becomes empty.
                this.requestId = getRequestID(responseBody);
            }
            logger.logInfo("Login status: " + this.loginStatus);

        } catch (Exception exception) {
            logger.logError(exception);
            // This status is returned but not stored, so getLoginStatus still shows the last stage
            // reached before the exception.
            return ScrapingStatus.LoginStatus.FAILURE_LOGIN_UNEXPECTED_ERROR;
        }
        return this.loginStatus;
    }

    @Override
    public ScrapingStatus.DownloadXmlStatus downloadXml(String ay) {
        try {
            ASSESSMENT_YEAR = (ay == null) ? ASSESSMENT_YEAR : ay;
            this.downloadXmlStatus = ScrapingStatus.DownloadXmlStatus.INITIATED_SET_PARAMETERS_BEFORE_DOWNLOAD;
            // The parameter page must be opened first, because it sets numberOfBankAccounts and
            // refreshes requestId, both of which the download POST uses.
            ScrapingStatus.DownloadXmlStatus status = setParametersBeforeDownload();
            if (status != ScrapingStatus.DownloadXmlStatus.SUCCESSFUL_SET_PARAMETERS_BEFORE_DOWNLOAD) {
                this.downloadXmlStatus = status;
                return this.downloadXmlStatus;
            }
            this.classId = getClassID(this.itrTypeToDownload);
            this.downloadXmlStatus = ScrapingStatus.DownloadXmlStatus.INITIATED_XML_DOWNLOAD;
            FormBody.Builder postParameterBuilder = new FormBody.Builder();
            // With four checkboxes on the parameter page, numberOfBankAccounts is 3, and the
            // fields __checkbox_addFlagBankDtls[0] to [2] are each posted as false.
            for (int i = 0; i < numberOfBankAccounts; i++) {
                postParameterBuilder.add("__checkbox_addFlagBankDtls[" + i + "]", "false");
            }
            postParameterBuilder.add("prefilCncntFlag", "Y")
                    .add("formType", "ITR-1")
                    .add("ID", requestId);
            FormBody postParameters = postParameterBuilder.build();
            // The URL carries requestId and classId as query parameters, while the form body
            // repeats requestId as ID.
            Response response = sendRequest(
                    String.format("%s?ID=%s&classId=%s", DepartmentConstant.getDownloadXmlUrl(), this.requestId,
                            this.classId),
                    "POST", postParameters);
            String responseBody = response.body().string();
            this.downloadXmlStatus = validateXml(responseBody);
            // Only a body that passes validateXml is kept, so getDownloadedXml returns null after
            // a rejected response.
            this.xml = (this.downloadXmlStatus != ScrapingStatus.DownloadXmlStatus.SUCCESSFUL_XML_DOWNLOAD) ? null
                    : responseBody;

        } catch (Exception exception) {

            logger.logError(exception);
            this.downloadXmlStatus = ScrapingStatus.DownloadXmlStatus.FAILURE_XML_DOWNLOAD_UNEXPECTED_ERROR;
        }
        logger.logInfo("downloadXml status: " + this.downloadXmlStatus);
        return this.downloadXmlStatus;
    }

    private String attemptForcedLoginIfRequired(String responseBody) {
        logger.logInfo("attemptForcedLoginIfRequired called");
        Response response;
        // The forced-login step runs only when the login reply contains the forced-login page key;
        // otherwise the body passes through unchanged.
        if (responseBody.contains(DepartmentConstant.getForced_Login_Page_Key())) {
            try {
                Document document = Jsoup.parse(responseBody);
                this.requestId = document.select("input[name=requestId]").val();
                lastRequestUrl = String.format("%s?ID=%s", DepartmentConstant.getForcedLoginUrl(), requestId);
                String forcedLoginFormAction = document.select("#ForcedLogin").attr("action");
                FormBody postParameters = new FormBody.Builder().add("requestId", this.requestId)
                        .add("nextPage", "")
                        .add("buttonType", "Forced Login")
                        .build();

                response = sendRequest(DepartmentConstant.getBaseUrl() + forcedLoginFormAction, "POST",
                        postParameters);
                String forcedLoginResponse = response.body().string();
                lastRequestUrl = String.format("%s?ID=%s", DepartmentConstant.getForcedLoginUrl(), requestId);
                // The new token is read from the page script first, and when that yields an empty
                // string, it falls back to the hidden requestId input.
                this.requestId = getRequestID(forcedLoginResponse);
                this.requestId = this.requestId.isEmpty() ? Jsoup.parse(forcedLoginResponse)
                        .select("input[name=requestId]").val() : this.requestId;
                // An empty token at this point means the session cannot continue, so null is
                // returned to make login stop.
                if (this.requestId.isEmpty()) {
                    this.loginStatus = ScrapingStatus.LoginStatus.FAILURE_FORCED_LOGIN_ATTEMPT;
                    logger.logError(
                            new IllegalArgumentException("Failed to fetch requestId in attemptForcedLoginIfRequired"));
                    return null;
                } else {
                    this.loginStatus = ScrapingStatus.LoginStatus.SUCCESS_FORCED_LOGIN_ATTEMPT;
                    return forcedLoginResponse;
                }
            } catch (Exception exception) {
                this.loginStatus = ScrapingStatus.LoginStatus.FAILURE_ATTEMPT_FORCED_LOGIN_UNEXPECTED_ERROR;

                logger.logError(exception);
                return null;
            }
        } else {
            this.loginStatus = ScrapingStatus.LoginStatus.SUCCESS_FORCED_LOGIN_NOT_REQUIRED;
            logger.logInfo("attemptForcedLoginIfRequired status: " + this.loginStatus);
            return responseBody;
        }
    }

    private String skipProfileUpdateIfRequired(String responseBody) {
        logger.logInfo("skipProfileUpdateIfRequired called");
        Response response;
        // This runs only when the reply contains the profile-update page key, skipping that page
        // so the dashboard response is returned.
        if (responseBody.contains(DepartmentConstant.getProfile_Update_page_Key())) {
            try {

                this.requestId = Jsoup.parse(responseBody).select("input[name=requestId]").val();
                lastRequestUrl = String.format("%s?ID=%s", DepartmentConstant.getProfileUpdateUrl(), requestId);
                FormBody postParameters = new FormBody.Builder().add("requestId", this.requestId).build();
                String skipProfileUpdateUrl = String.format("%s?ID=%s",
                        DepartmentConstant.getSkipProfileUpdateUrl(), requestId);
                response = sendRequest(skipProfileUpdateUrl, "POST", postParameters);
                String skipProfileResponse = response.body().string();
                lastRequestUrl = String.format("%s?ID=%s", DepartmentConstant.getSkipProfileUpdateUrl(), requestId);
                // Unlike the forced-login step, this has no fallback to the hidden input, so a
                // reply without the script marker ends the login here.
                this.requestId = getRequestID(skipProfileResponse);
                if (this.requestId.isEmpty()) {
                    logger.logError(
                            new IllegalArgumentException("Failed to fetch requestId in skipProfileUpdateIfRequired"));
                    this.loginStatus = ScrapingStatus.LoginStatus.FAILURE_SKIP_PROFILE_UPDATE;
                    return null;
                } else {
                    this.loginStatus = ScrapingStatus.LoginStatus.SUCCESS_SKIP_PROFILE_UPDATE;
                    return skipProfileResponse;
                }
            } catch (Exception exception) {
                this.loginStatus = ScrapingStatus.LoginStatus.FAILURE_SKIP_PROFILE_UPDATE_UNEXPECTED_ERROR;
                logger.logError(exception);
                return null;
            }
        } else {
            this.loginStatus = ScrapingStatus.LoginStatus.SUCCESS_SKIP_PROFILE_UPDATE_NOT_REQUIRED;
            logger.logInfo("skipProfileUpdateIfRequired status: " + this.loginStatus);
            return responseBody;
        }
    }

    private ScrapingStatus.DownloadXmlStatus setParametersBeforeDownload() {
        try {
            String setParametersBeforeDownloadWithParametersUrl = String.format(
                    "%s?ID=%s&asYear=%s&formId=ITR-1&panNo=%s",
                    DepartmentConstant.getSetParamsUrl(), requestId, ASSESSMENT_YEAR, pan);
            Response response = sendRequest(setParametersBeforeDownloadWithParametersUrl, "GET", null);
            String responseBody = response.body().string();
            Document responseDocument = Jsoup.parse(responseBody);
            // When the page has no checkboxes, the count is -1, so the download loop posts no bank
            // flags.
            this.numberOfBankAccounts = responseDocument.select("input[type=checkbox]").size() - 1;
            // The requestId is refreshed before the button check, so it is updated even when this
            // step reports failure.
            this.requestId = getRequestID(responseBody);
            // The presence of the Download XML button is the only success signal for this step.
            if (responseBody.contains("value=\"Download XML\"")) {
                return ScrapingStatus.DownloadXmlStatus.SUCCESSFUL_SET_PARAMETERS_BEFORE_DOWNLOAD;
            }
        } catch (Exception exception) {
            logger.logError(exception);
            return ScrapingStatus.DownloadXmlStatus.FAILURE_SET_PARAMETERS_BEFORE_DOWNLOAD_UNEXPECTED_ERROR;
        }
        return ScrapingStatus.DownloadXmlStatus.FAILURE_SET_PARAMETERS_BEFORE_DOWNLOAD;
    }

    private static ScrapingStatus.LoginStatus validateLogin(String responseBody) {
        Document document = Jsoup.parse(responseBody);
        // An error class on the captcha error div marks a wrong captcha code.
        boolean captchaError = document.select("div[errorFor=Login_captchaCode]").hasClass("error");
        // The invalid-credentials and retry checks run first, so they win over a captcha error,
        // and the success key is only checked when neither applies.
        if (responseBody.contains(DepartmentConstant.getInvalid_Credentials_Key()) || responseBody.toLowerCase()
                .contains("please retry")) {
            return ScrapingStatus.LoginStatus.FAILURE_LOGIN_INVALID_CREDENTIALS;
        } else if (captchaError) {
            return ScrapingStatus.LoginStatus.FAILURE_LOGIN_INVALID_CAPTCHA;
        } else if (responseBody.contains(DepartmentConstant.getLogin_Successful_Key())) {
            return ScrapingStatus.LoginStatus.SUCCESSFUL_LOGIN;
        } else {
            System.out.println("Could not find output in validate Login");
            return ScrapingStatus.LoginStatus.FAILURE_LOGIN_UNEXPECTED_ERROR;
        }
    }

    private static ScrapingStatus.DownloadXmlStatus validateXml(String responseBody) {
        // Both the XML declaration and the portal's master namespace string must appear; an HTML
        // error page fails the check.
        if (responseBody.contains("<?xml") && responseBody.contains("http://incometaxindiaefiling.gov.in/master")) {
            return ScrapingStatus.DownloadXmlStatus.SUCCESSFUL_XML_DOWNLOAD;
        }
        return ScrapingStatus.DownloadXmlStatus.FAILURE_XML_DOWNLOAD;
    }

    // Reads the quoted value following "var sRanId = '" in the page script; empty if not present.
    private static String getRequestID(String responseBody) {
        // When the marker is absent, Integer.MAX_VALUE makes the loop condition fail at once, so
        // an empty string is returned.
        int startIndex = Integer.MAX_VALUE;
        if ((responseBody.indexOf("var sRanId = '") != -1)) {
            // The marker is 14 characters long, so reading starts just after its opening quote.
            startIndex = responseBody.indexOf("var sRanId = '") + 14;
        }
        String requestId = "";
        // Characters are copied up to the closing quote or the end of the body. For example, a
        // body containing var sRanId = 'AB12'; yields AB12.
        for (int i = startIndex; i < responseBody.length() && responseBody.charAt(i) != '\''; i++) {
            requestId += responseBody.charAt(i);
        }
        return requestId;
    }

    private static String getClassID(ItrTypeToDownload itrToDownload) {
        switch (itrToDownload) {
        case ITR1:
            return DepartmentConstant.getItr1ClassId();
        case ITR2:
            return DepartmentConstant.getItr2ClassId();
        case ITR3:
            return DepartmentConstant.getItr3ClassId();
        case ITR4:
            return DepartmentConstant.getItr4ClassId();
        // This branch is reached only for an enum value that has no case above.
        default:
            throw new NotImplementedError(String.format("Class ID for %s is not implemented.", itrToDownload.toString()));
        }
    }
}
