/*
 * Contract for e-verifying a filed return: set constants, submit the acknowledgement number, PAN
 * and assessment year, request an Aadhaar OTP, then submit it, each step reporting an
 * EverificationStatus.
 */
package in.ralrofen.consumer2.scraping.interfaces;

import in.ralrofen.consumer2.scraping.ScrapingStatus;

public interface ITPortalEverificationAPI {
    Boolean setDepartmentConstants();
    ScrapingStatus.EverificationStatus submitAckAndPan(String ackNumber, String pan,
                                                       String assessmentYear);
    ScrapingStatus.EverificationStatus generateAadhaarOtp();
    ScrapingStatus.EverificationStatus submitAadhaarOtpForEverification(
            final String aadhaarOtp);
}
