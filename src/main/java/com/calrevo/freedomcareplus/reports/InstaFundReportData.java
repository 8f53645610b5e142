/*
 * Public fields carrying one InstaFund report's signature path, visit list, caregiver, total and
 * card.
 */
package com.calrevo.freedomcareplus.reports;

public class InstaFundReportData {
    public String signatureFilePath;
    public String VisitIDList;
    public long caregiverID;
    public double total;
    public String cardNumber;
}
