/*
 * Checks that MockScraper answers each scraping step without a network. Captcha load and login
 * succeed, downloadXml reports FAILURE_XML_DOWNLOAD yet still fills downloadedXml with a sample
 * XML, department constants are set, and a base64 captcha image is available.
 */
package `in`.ralrofen.consumer2.scraping

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MockScraperTest {
    @Test
    fun answersOfflineWithTheSampleXml() {
        val scraper = MockScraper()
        // An interrupt cuts each simulated portal delay short.
        Thread.currentThread().interrupt()
        assertEquals(ScrapingStatus.LoginStatus.SUCCESSFUL_LOAD_CAPTCHA, scraper.loadCaptcha())
        Thread.currentThread().interrupt()
        // Any credentials, even empty strings, log in.
        assertEquals(ScrapingStatus.LoginStatus.SUCCESSFUL_LOGIN, scraper.login("", "", ""))
        Thread.currentThread().interrupt()
        assertEquals(ScrapingStatus.DownloadXmlStatus.FAILURE_XML_DOWNLOAD, scraper.downloadXml("2021"))
        assertTrue(scraper.downloadedXml.contains("http://incometaxindiaefiling.gov.in/master"))
        assertTrue(scraper.setDepartmentConstants())
        // The captcha image is checked by its prefix only.
        assertTrue(scraper.captchaBase64.startsWith("iVBORw0KGgo"))
    }
}
