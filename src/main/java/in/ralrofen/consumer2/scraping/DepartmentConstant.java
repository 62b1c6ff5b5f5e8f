/*
 * Keeps the portals' endpoints as static state. The newer API URLs sit in public fields assigned
 * by setDepartmentConstants, while the older page URLs come from getters that join a base URL and
 * a path on each call. The static block loads everything when the class is first used. Calling
 * setDepartmentConstants again after changing the itportal.* system properties repoints fields and
 * getters alike, which is how TestApp aims the app at its local servers. The remaining getters
 * return fixed page keys, a length limit and form ids.
 */
package in.ralrofen.consumer2.scraping;

/**
 * URLs, page keys and values of the income tax portals that the scrapers use. The URLs are built
 * from the portals' base URLs, which are settings (system properties) defaulting to the real hosts.
 */
public class DepartmentConstant {
    /**
     * Non-final so each reload can reassign them. All sixteen are built from the
     * itportal.eportal.url setting; none use the three base URLs below.
     */
    public static String PORTAL_STATUS_PING_URL;
    public static String LOGIN_URL;
    public static String SAVE_ENTITY_URL;
    public static String DASHBOARD_URL;
    public static String DASHBOARD_SAVE_ENTITY_URL;
    public static String DETAILS_URL;
    public static String LOGIN_SAVE_ENTITY_URL;
    public static String GET_DETAILS_URL;
    public static String JOIN_URL;
    public static String DSC_SAVE_ENTITY_URL;
    public static String VALIDATION_URL;
    public static String DSC_URL;
    public static String VERIFICATION_SAVE_ENTITY_URL;
    public static String VERIFICATION_GET_ENTITY_URL;
    public static String VALIDATE_OTP_URL;
    public static String EFILING_URL;

    /**
     * Private and read through the getters, so a getter's result always reflects the most recent
     * reload.
     */
    private static String baseUrl;
    private static String baseUrlWww1;
    private static String baseUrlTin;

    static {
        // Runs once at class load, before any field is first read, so the fields are never null;
        // the returned flag is ignored here.
        setDepartmentConstants();
    }

    /**
     * (Re)loads the URLs from the base URL settings; true when every base URL is set.
     */
    public static Boolean setDepartmentConstants() {
        // Each default applies only when its property is unset. A property set to the empty string
        // is kept, and the method then returns false.
        baseUrl = System.getProperty("itportal.url", "https://portal.incometaxindiaefiling.gov.in");
        baseUrlWww1 = System.getProperty("itportal.www1.url", "https://www1.incometaxindiaefiling.gov.in");
        baseUrlTin = System.getProperty("itportal.tin.url", "https://tin.tin.nsdl.com");
        String eportal = System.getProperty("itportal.eportal.url", "https://eportal.incometax.gov.in");

        PORTAL_STATUS_PING_URL = eportal + "/iec/foservices/";
        LOGIN_URL = eportal + "/iec/loginapi/login";
        SAVE_ENTITY_URL = eportal + "/iec/servicesapi/auth/saveEntity";
        DASHBOARD_URL = eportal + "/iec/servicesapi/auth/dashboard/getEntity";
        DASHBOARD_SAVE_ENTITY_URL = eportal + "/iec/servicesapi/auth/dashboard/saveEntity";
        DETAILS_URL = eportal + "/iec/itrweb/auth/details";
        LOGIN_SAVE_ENTITY_URL = eportal + "/iec/loginapi/auth/saveEntity";
        GET_DETAILS_URL = eportal + "/iec/itrweb/auth/getDetails";
        JOIN_URL = eportal + "/iec/itrweb/auth/join";
        DSC_SAVE_ENTITY_URL = eportal + "/iec/dscapi/saveEntity";
        VALIDATION_URL = eportal + "/iec/itrweb/auth/validate";
        DSC_URL = eportal + "/iec/itrweb/auth/dsc";
        VERIFICATION_SAVE_ENTITY_URL = eportal + "/iec/verificationapi/auth/saveEntity";
        VERIFICATION_GET_ENTITY_URL = eportal + "/iec/verificationapi/auth/getEntity";
        VALIDATE_OTP_URL = eportal + "/iec/verificationapi/auth/validateOtp";
        EFILING_URL = eportal + "/iec/itrweb/auth/efile";
        // The URLs are rebuilt even when this returns false. For example, with itportal.tin.url
        // set to empty, getItrRefundStatusUrl returns the bare path
        // /oltas/servlet/RefundStatusTrack with no host.
        return !baseUrl.isEmpty() && !baseUrlWww1.isEmpty() && !baseUrlTin.isEmpty() && !eportal.isEmpty();
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getBaseUrlWww1() {
        return baseUrlWww1;
    }

    public static String getBaseUrlTin() {
        return baseUrlTin;
    }

    /**
     * Joined on every call, so a base B gives B/e-FilingGS/Services/ITRStatus.html; a base ending
     * in a slash would give a double slash.
     */
    public static String getItrStatusInputUrl() {
        return baseUrlWww1 + "/e-FilingGS/Services/ITRStatus.html";
    }

    public static String getItrStatusSubmitUrl() {
        return baseUrlWww1 + "/e-FilingGS/Services/ITRStatusSubmit.html";
    }

    public static String getItrRefundStatusUrl() {
        return baseUrlTin + "/oltas/servlet/RefundStatusTrack";
    }

    public static String getEverifySubmitAckPanUrl() {
        return baseUrl + "/e-Filing/Services/EVerifyReturn.html";
    }

    public static String getEverifyGenerateAotpUrl() {
        return baseUrl + "/e-Filing/Services/EVerifyGenerateAadhaarOtp.html";
    }

    /**
     * Despite its name, it returns a full URL on baseUrl, built like the other page getters.
     */
    public static String getEverifySubmitAotpActionName() {
        return baseUrl + "/e-Filing/Services/EVerifySubmit.html";
    }

    // Matched against the lowercased pages.
    public static String getEverifyAckPanSuccessKey() {
        return "generate aadhaar otp";
    }

    public static String getEverifyGenerateOtpSuccessKey() {
        return "otp has been sent to the mobile number registered with aadhaar";
    }

    public static String getEverifySubmitOtpSuccessKey() {
        return "return successfully e-verified";
    }

    public static String getLoginUrl() {
        return baseUrl + "/e-Filing/UserLogin/LoginHome.html";
    }

    public static String getDashboardUrl() {
        return baseUrl + "/e-Filing/Dashboard/Dashboard.html";
    }

    public static String getForcedLoginUrl() {
        return baseUrl + "/e-Filing/UserLogin/ForcedLogin.html";
    }

    public static String getProfileUpdateUrl() {
        return baseUrl + "/e-Filing/MyAccount/UpdateProfile.html";
    }

    public static String getSkipProfileUpdateUrl() {
        return baseUrl + "/e-Filing/MyAccount/SkipProfileUpdate.html";
    }

    public static String getSetParamsUrl() {
        return baseUrl + "/e-Filing/MyAccount/DownloadPrefilledXml.html";
    }

    public static String getDownloadXmlUrl() {
        return baseUrl + "/e-Filing/MyAccount/DownloadPrefilledXmlSubmit.html";
    }

    /**
     * Passwords on the portal are at most 14 characters.
     */
    public static int getMax_Password_Index() {
        return 14;
    }

    /**
     * These four keys keep their capitals, unlike the e-verification keys, so they cannot match
     * text that was lowercased first.
     */
    public static String getForced_Login_Page_Key() {
        return "Your session is already active";
    }

    public static String getProfile_Update_page_Key() {
        return "Update your profile details";
    }

    public static String getInvalid_Credentials_Key() {
        return "Invalid User ID/Password";
    }

    public static String getLogin_Successful_Key() {
        return "Welcome to your dashboard";
    }

    /**
     * The four form ids differ only in their digit. Nothing here maps a form number to an id, so
     * callers choose the getter.
     */
    public static String getItr1ClassId() {
        return "ITR1PrefillXml";
    }

    public static String getItr2ClassId() {
        return "ITR2PrefillXml";
    }

    public static String getItr3ClassId() {
        return "ITR3PrefillXml";
    }

    public static String getItr4ClassId() {
        return "ITR4PrefillXml";
    }
}
