/*
 * Holds a postal address as five string parts and converts it to and from one pipe-delimited
 * string, or a space-separated one for display.
 */
package com.calrevo.freedomcareplus.database;

public class AddressParts
{
    public static final String ADDRESS_DELIMITER = "|";
    public static final String ADDRESS_SEPARATOR = " ";
    /**
     * String.split takes a regular expression, so the pipe is escaped; unescaped, it would split
     * between every character.
     */
    public static final String SPLIT_DELIMITER = "\\|";

    public String street1;
    public String street2;
    public String city;
    public String state;
    public String zip;

    public void nullFields()
    {
        street1 = street2 = city = state = zip = null;
    }

    public AddressParts()
    {
        nullFields();
    }

    public AddressParts(String address)
    {
        nullFields();
        splitAddress(address);
    }


    public String delimString()
    {
        return buildAddressString(ADDRESS_DELIMITER);
    }

    /**
     * A delimiter follows every part, the last included, and null parts add nothing: street1 "1
     * Main" and city "Town" with the rest null give "1 Main||Town|||".
     */
    private String buildAddressString(String delimiter)
    {
        StringBuilder sb = new StringBuilder();
        if (street1 != null) { sb.append(street1); } sb.append(delimiter);
        if (street2 != null) { sb.append(street2); } sb.append(delimiter);
        if (city != null) { sb.append(city); } sb.append(delimiter);
        if (state != null) { sb.append(state); } sb.append(delimiter);
        if (zip != null) { sb.append(zip); } sb.append(delimiter);
        return sb.toString();
    }

    public String addressString()
    {
        return buildAddressString(ADDRESS_SEPARATOR);
    }

    public void splitAddress(String address)
    {
        nullFields();

        // split drops trailing empty strings, so "1 Main||Town|||" yields three fields: street2
        // becomes an empty string rather than null, while state and zip stay null. A null address
        // throws NullPointerException.
        String[] fields = address.split(SPLIT_DELIMITER);

        int curField = 0;

        if (fields.length > curField) { street1 = fields[curField++]; }
        if (fields.length > curField) { street2 = fields[curField++]; }
        if (fields.length > curField) { city = fields[curField++]; }
        if (fields.length > curField) { state = fields[curField++]; }
        if (fields.length > curField) { zip = fields[curField++]; }

    }



}
