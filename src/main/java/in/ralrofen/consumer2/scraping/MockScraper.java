/*
 * Stands in for the tax-portal scraping API with fixed answers. Each portal step (captcha load,
 * login, XML download) sleeps about three seconds on the calling thread and then returns a
 * constant status, and the two getters hand back built-in strings. No method reads its arguments
 * or changes a field, so the steps need no particular order and repeated calls give identical
 * results. Callers going through the interface get realistic delays and status values without any
 * network access.
 */
package in.ralrofen.consumer2.scraping;

import android.util.Log;

import in.ralrofen.consumer2.scraping.interfaces.ITPortalDownloadXMLScrapingApi;

/**
 * Keeps no state besides xml, and every method is synchronous, so each delay lands on whichever
 * thread makes the call.
 */
public class MockScraper implements ITPortalDownloadXMLScrapingApi {

    /**
     * Complete ITR-1 return served by getDownloadedXml, rooted at ns3:ITR with three namespaces
     * and holding personal info, income and Chapter VI-A deductions, refund bank details and TDS
     * records. Nothing in the class reassigns it, so each call returns the same string. In every
     * TDSonOthThanSal entry TotTDSOnAmtPaid is a tenth of AmtForTaxDeduct with the fraction
     * dropped, e.g. 28492 gives 2849. The third entry reuses the salary deductor's TAN, so a
     * parser sees that deductor in both TDS sections.
     */
    private String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
            "<ns3:ITR xmlns=\"http://incometaxindiaefiling.gov.in/master\" xmlns:ns2=\"http://incometaxindiaefiling.gov.in/ITR1\" xmlns:ns3=\"http://incometaxindiaefiling.gov.in/main\">\n" +
            "  <ns2:ITR1>\n" +
            "    <Form_ITR1>\n" +
            "      <FormName>ITR-1</FormName>\n" +
            "      <AssessmentYear>2019</AssessmentYear>\n" +
            "    </Form_ITR1>\n" +
            "    <PersonalInfo>\n" +
            "      <AssesseeName>\n" +
            "        <FirstName>XYZ</FirstName>\n" +
            "        <SurNameOrOrgName>LAST NAME</SurNameOrOrgName>\n" +
            "      </AssesseeName>\n" +
            "      <PAN>AAAPA12324A</PAN>\n" +
            "      <Address>\n" +
            "        <ResidenceNo>sample residency</ResidenceNo>\n" +
            "        <RoadOrStreet>sample road</RoadOrStreet>\n" +
            "        <LocalityOrArea>sample locality</LocalityOrArea>\n" +
            "        <CityOrTownOrDistrict>BANGALORE</CityOrTownOrDistrict>\n" +
            "        <StateCode>15</StateCode>\n" +
            "        <CountryCode>91</CountryCode>\n" +
            "        <PinCode>560103</PinCode>\n" +
            "        <Phone/>\n" +
            "        <MobileNo>5555599999</MobileNo>\n" +
            "        <EmailAddress>user@mail.example</EmailAddress>\n" +
            "      </Address>\n" +
            "      <DOB>1989-01-01</DOB>\n" +
            "      <Gender>F</Gender>\n" +
            "      <Status>P</Status>\n" +
            "      <AadhaarCardNo>123412341234</AadhaarCardNo>\n" +
            "    </PersonalInfo>\n" +
            "    <FilingStatus>\n" +
            "      <ReturnFileSec>11</ReturnFileSec>\n" +
            "    </FilingStatus>\n" +
            "    <ITR1_IncomeDeductions>\n" +
            "      <Salary>2023844</Salary>\n" +
            "      <AllwncExemptUs10>\n" +
            "        <AllwncExemptUs10Dtls>\n" +
            "          <SalNatureDesc>10(13A)</SalNatureDesc>\n" +
            "          <SalOthAmount>90650</SalOthAmount>\n" +
            "        </AllwncExemptUs10Dtls>\n" +
            "      </AllwncExemptUs10>\n" +
            "      <DeductionUs16ia>40000</DeductionUs16ia>\n" +
            "      <ProfessionalTaxUs16iii>2500</ProfessionalTaxUs16iii>\n" +
            "      <TotalIncomeOfHP>0</TotalIncomeOfHP>\n" +
            "      <IncomeOthSrc>0</IncomeOthSrc>\n" +
            "      <OthersInc/>\n" +
            "      <UsrDeductUndChapVIA>\n" +
            "        <Section80C>300000</Section80C>\n" +
            "        <Section80DD>0</Section80DD>\n" +
            "        <Section80DDB>0</Section80DDB>\n" +
            "        <Section80U>0</Section80U>\n" +
            "      </UsrDeductUndChapVIA>\n" +
            "    </ITR1_IncomeDeductions>\n" +
            "    <ITR1_TaxComputation/>\n" +
            "    <Refund>\n" +
            "      <BankAccountDtls>\n" +
            "        <AddtnlBankDetails>\n" +
            "          <IFSCCode>HDFC0001756</IFSCCode>\n" +
            "          <BankName>HDFC BANK</BankName>\n" +
            "          <BankAccountNo>123311231231</BankAccountNo>\n" +
            "          <UseForRefund>false</UseForRefund>\n" +
            "        </AddtnlBankDetails>\n" +
            "      </BankAccountDtls>\n" +
            "    </Refund>\n" +
            "    <TDSonSalaries>\n" +
            "      <TDSonSalary>\n" +
            "        <EmployerOrDeductorOrCollectDetl>\n" +
            "          <TAN>ABCD00001A</TAN>\n" +
            "          <EmployerOrDeductorOrCollecterName>SAMPLE EMPLOYER ONE</EmployerOrDeductorOrCollecterName>\n" +
            "        </EmployerOrDeductorOrCollectDetl>\n" +
            "        <IncChrgSal>1037755</IncChrgSal>\n" +
            "        <TotalTDSSal>80969</TotalTDSSal>\n" +
            "      </TDSonSalary>\n" +
            "    </TDSonSalaries>\n" +
            "    <TDSonOthThanSals>\n" +
            "      <TDSonOthThanSal>\n" +
            "        <EmployerOrDeductorOrCollectDetl>\n" +
            "          <TAN>ABCD00002B</TAN>\n" +
            "          <EmployerOrDeductorOrCollecterName>SAMPLE DEDUCTOR TWO</EmployerOrDeductorOrCollecterName>\n" +
            "        </EmployerOrDeductorOrCollectDetl>\n" +
            "        <AmtForTaxDeduct>60000</AmtForTaxDeduct>\n" +
            "        <DeductedYr>2018</DeductedYr>\n" +
            "        <RcptDtls26AS>60000</RcptDtls26AS>\n" +
            "        <TotTDSOnAmtPaid>6000</TotTDSOnAmtPaid>\n" +
            "        <ClaimOutOfTotTDSOnAmtPaid>6000</ClaimOutOfTotTDSOnAmtPaid>\n" +
            "      </TDSonOthThanSal>\n" +
            "      <TDSonOthThanSal>\n" +
            "        <EmployerOrDeductorOrCollectDetl>\n" +
            "          <TAN>ABCD00003C</TAN>\n" +
            "          <EmployerOrDeductorOrCollecterName>SAMPLE DEDUCTOR THREE</EmployerOrDeductorOrCollecterName>\n" +
            "        </EmployerOrDeductorOrCollectDetl>\n" +
            "        <AmtForTaxDeduct>28492</AmtForTaxDeduct>\n" +
            "        <DeductedYr>2018</DeductedYr>\n" +
            "        <RcptDtls26AS>28492</RcptDtls26AS>\n" +
            "        <TotTDSOnAmtPaid>2849</TotTDSOnAmtPaid>\n" +
            "        <ClaimOutOfTotTDSOnAmtPaid>2849</ClaimOutOfTotTDSOnAmtPaid>\n" +
            "      </TDSonOthThanSal>\n" +
            "      <TDSonOthThanSal>\n" +
            "        <EmployerOrDeductorOrCollectDetl>\n" +
            "          <TAN>ABCD00001A</TAN>\n" +
            "          <EmployerOrDeductorOrCollecterName>SAMPLE EMPLOYER ONE</EmployerOrDeductorOrCollecterName>\n" +
            "        </EmployerOrDeductorOrCollectDetl>\n" +
            "        <AmtForTaxDeduct>32500</AmtForTaxDeduct>\n" +
            "        <DeductedYr>2018</DeductedYr>\n" +
            "        <RcptDtls26AS>32500</RcptDtls26AS>\n" +
            "        <TotTDSOnAmtPaid>3250</TotTDSOnAmtPaid>\n" +
            "        <ClaimOutOfTotTDSOnAmtPaid>3250</ClaimOutOfTotTDSOnAmtPaid>\n" +
            "      </TDSonOthThanSal>\n" +
            "    </TDSonOthThanSals>\n" +
            "    <Verification>\n" +
            "      <Declaration>\n" +
            "        <AssesseeVerName>XYZ SURNAME</AssesseeVerName>\n" +
            "        <FatherName>XYZ FATHER NAME</FatherName>\n" +
            "        <AssesseeVerPAN>AAAPA1234A</AssesseeVerPAN>\n" +
            "      </Declaration>\n" +
            "    </Verification>\n" +
            "  </ns2:ITR1>\n" +
            "</ns3:ITR>\n" +
            "";

    /**
     * Reports success at once, without the sleep or logging the other steps use.
     */
    @Override
    public Boolean setDepartmentConstants() {
        return true;
    }

    /**
     * Simulates fetching the captcha and always reports a successful load; the captcha text itself
     * is served separately by getCaptchaBase64.
     */
    @Override
    public ScrapingStatus.LoginStatus loadCaptcha() {
        // Logged before and after the sleep, under tag CT, so the start and end of the wait appear
        // as a pair in logcat.
        Log.d("CT", "loadCaptcha called");
        try {
            // Blocks the calling thread for about 3000 ms; an interrupt only ends the wait early,
            // and the same status is still returned.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        Log.d("CT", "loadCaptcha after sleep");
        // The constant comes from ScrapingStatus.LoginStatus, so captcha loading and login report
        // through one enum and a caller can track the whole sign-in flow with a single value.
        return ScrapingStatus.LoginStatus.SUCCESSFUL_LOAD_CAPTCHA;
    }

    /**
     * Ignores the captcha text, PAN and password, so any input, null included, yields
     * SUCCESSFUL_LOGIN after the same three-second wait.
     */
    @Override
    public ScrapingStatus.LoginStatus login(String captchaCode, String pan, String password) {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }

        // Returned unconditionally, so values such as FAILURE_LOGIN_INVALID_CAPTCHA or
        // FAILURE_LOGIN_INVALID_CREDENTIALS never come from this class.
        return ScrapingStatus.LoginStatus.SUCCESSFUL_LOGIN;
    }

    /**
     * The assessment year is ignored and the result is FAILURE_XML_DOWNLOAD after the wait.
     * getDownloadedXml does not consult this outcome and returns the stored XML whether or not
     * this method ran.
     */
    @Override
    public ScrapingStatus.DownloadXmlStatus downloadXml(String ay) {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        return ScrapingStatus.DownloadXmlStatus.FAILURE_XML_DOWNLOAD;
    }

    /**
     * Returns the xml field as it is; with no download state kept, this works even before login or
     * downloadXml has been called.
     */
    @Override
    public String getDownloadedXml() {
        return this.xml;
    }

    /**
     * Returns the same fixed Base64 text on every call with no data-URI prefix, so callers decode
     * it themselves. No fetch or delay happens here; the wait happens in loadCaptcha.
     */
    @Override
    public String getCaptchaBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAAKgAAAAtCAYAAAA6NiDfAAAFeElEQVR42u1cb0RdYRh/JcnMSK7JTGQmmSumjzMxM7kmfcn0IX2ZfUiSkX2YScZMMjORmWQSSWYmkWQyMybJZMbM9GEyksmVdqe9r55jp7vzPO97zn3Pueee8/z4Fefe999zfud9n+d533OFEOKIyYwxj/8wGDEEC5TBAmUwEi/Qs5IDkvOS25J5yUP4/0lyDj6/kJAbUyV5XXIUxqzGuC95IFmA/3uSm5ILkpOStwzHXyPZB/XugB1VfT/gWh+0X7EC9evkug26KvlCshsMpcNpyXEworFTHbCfkTr+CJokn0r+KqHur2CzVo/6r0l+M6hDfedqWgSKUc0ID0GEXmiQ/FzCza8kgSobPIGHOax2unzWr77bmWaBOvwi2VLURh3MBEcpEOgFsEGY7VyCVcxv+QMom2qBHoEvdN7VxrSFm1IJAs3C2MNuZ72EOtZZoMd867pplJBVMHTO1Z96yRwEFOsVJNAMBCYmrtAkLLf1RYFUE1x/JLmFtNOB1HsItqwGDhK+fkeSBOoVkbZLvjcoqxzzKcIVyMTgQfIT9FBYNKh3pkiUOmQhCC24+vUaqXvIo/wg8t3XSRaog2qDpWaKeIqzERikmejbD4sC7TCw48MSxqH82ldgcy97/kRSSVXwmddsW510gQpYinXpDa/rSxEZZJLo2z2LAn2nsYOtGesmUv80UeYlUiaXBoHWaMr+Rq73RmCM80QaRm0InLEk0GaD9E6jpTGNBLBnL1LmQRoEqiv/B7ne6nLk11w7Sb9gtrGx+zFG9GtM03c/GIho9lSYDRD0YO7HLM+guEBV1L6pKbtZlKrygzqIlnUzmg2BzmnGYXO1WEbauKjxX73KrKRBoJ0Gy5vX9Q+G0fR3n1GvgweaSNpmZmBD83mrxRu8i7RRS5SpRcrsJl2gtQZRvI2tvmmf46lBIleHLZYFmtd8bjNazlt0w/aTngf9IKLLS/oJMgaJepbLkFuNIr8bpI2DpAi0lJ0k3czo+JhNGl9u2HAsVeAWUBsHLNDSNiQSIVBnLx470LCG9AWblecNx9Ir/O1Bx2GJ5xk0YoF+gdygICJp7NhXF/L9bcOxbBH96glpZtEdIczGVKD7aROoymEWnwfFltszSF/qiVlKh5wmGxDW0jevsUtPBPZPdRSPLQ97EHQ4J+q9lrI3AQSAndTRgTq80h+iQIc0tpoLeCP9kMqDNiFlVtOQB9Vh2pJAdf7SFaL/P4kZxsaYWzT2OxQnjxOGIVDeSQoIbBsQey2kLuByRB11G4kguv2oseFsyAINshc/wgI9TuvYCJIWiTaymtkrE4FAOw3sOBSiQPk0U0BUCe83GrE0E3Zs7RHRxgzR94kI84PLBrYc1wQ0JvekgKT1+DxoQDwnnvpGw0R9G1J3o8C3UwtQb1QCbRBm7yPtQLbjepFYlWDUvv0dTfk3PmboVJ+oN0WzKC2F8p6o+xlRbt7C2P3mIdsEfqDDFql3kvrFv3eS+gX+NkOOBXoSTwPeDDULXkbqzAj6ByDayiBQAbPgtgh367SUtzo3RPkQW4FWG/poxewj6hwlyq2FmAM2sVG9xjcO+rAuuALDQ8sPfKoF6oj0sTA7gqdeaLtJ1HVa0D8nkyuzQN2z6UxAMTmCWoF03dmiursD1NctyotYC9Qd2KgDxUsgsgJwF/zG25KnNHUME/3dCjGdE9RGp0AcExDkqAcw7/Id8zD+JciZDoGvqYu02324E3dF+cE/v5hC1MBD7fy63QGSWtoHQbNAGbHAK+F96OYaC5QRByg/3esooJphb7BAGXGAeqNzT/y/UXCVBcqIC9znZNURu0wZ+8ICZXjivijPL4mwQBkVBRYogwXKYLBAGckWKJMZS/4FujaKNzFgxy4AAAAASUVORK5CYII=";
    }
}
