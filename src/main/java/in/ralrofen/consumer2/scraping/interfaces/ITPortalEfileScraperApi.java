/*
 * Contract for the portal e-filing automation: most steps come as a String-returning call that may
 * throw JSONException and a void Scraper variant, covering login, validation, OTP generation and
 * submission, e-filing and e-verification. The collected outcome is read through getResult as an
 * AutomationHandlerResponse.
 */
package in.ralrofen.consumer2.scraping.interfaces;

import in.ralrofen.consumer2.scraping.dto.EfileScraperDto;

import org.json.JSONException;

public interface ITPortalEfileScraperApi {
    // This will check if the portal is up or not.
    void checkITportalStatus();

    String login() throws JSONException ;
    void loginScraper();

    void callPostLoginDummyApis();

    void preEverifyChores();

    String validate() throws JSONException ;
    void validateScraper();


    void efileAndEverifyScraper();
    String efileAndEverify() throws JSONException ;
    void generateOtpScraper();
    String generateOtp() throws JSONException ;
    void submitOtpScraper(String otp);
    String submitOtp(String otp) throws JSONException ;
    void efileScraper();
    String efile() throws JSONException ;
    void everifyLaterScraper();
    EfileScraperDto.AutomationHandlerResponse getResult();
}
