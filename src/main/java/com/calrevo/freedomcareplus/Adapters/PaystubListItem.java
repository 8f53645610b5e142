/*
 * Plain data holder for one paystub list entry; PaystubListViewAdapter shows date, else year, else
 * key.
 */
package com.calrevo.freedomcareplus.Adapters;

/**
 * Item for the paystub list adapter
 */
public class PaystubListItem {
    public String instaDT;
    public String key;
    public String fName;
    public String date;
    public String voucher;
    public String year;

    public PaystubListItem() {
        key = null;
        fName = null;
        date = null;
        voucher = null;
        year = null;
    }
}
