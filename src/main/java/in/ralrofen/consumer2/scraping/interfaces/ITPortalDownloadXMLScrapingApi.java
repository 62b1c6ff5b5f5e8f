/*
 * Contract for downloading a return XML after logging in with a captcha: set constants, load the
 * captcha, read it as Base64, log in with its code, PAN and password, then download by assessment
 * year.
 */
package in.ralrofen.consumer2.scraping.interfaces;

import in.ralrofen.consumer2.scraping.ScrapingStatus;

public interface ITPortalDownloadXMLScrapingApi {
    Boolean setDepartmentConstants();
    ScrapingStatus.LoginStatus loadCaptcha();
    String getCaptchaBase64();
    ScrapingStatus.LoginStatus login(final String captchaCode, final String pan, final String password);
    String getDownloadedXml();
    ScrapingStatus.DownloadXmlStatus downloadXml(String ay);
}
