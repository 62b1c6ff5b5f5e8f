/*
 * Contract for a portal password reset: load a captcha, read it as Base64, submit it with the new
 * password, and request an Aadhaar OTP using the Aadhaar number and PAN.
 */
package in.ralrofen.consumer2.scraping.interfaces;

import in.ralrofen.consumer2.scraping.ScrapingStatus;

public interface ITPortalResetPasswordAPI {
    ScrapingStatus.ResetPasswordStatus loadCaptcha();
    String getCaptchaBase64();
    ScrapingStatus.ResetPasswordStatus resetPassword(String captcha, String nextPassword);
    ScrapingStatus.ResetPasswordStatus generateAadhaarOTP(final String aadharNumber, final String pan);
}
