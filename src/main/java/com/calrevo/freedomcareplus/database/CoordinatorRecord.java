/*
 * Holds a coordinator's id, full name and email behind getters and setters, starting with the
 * NULL_LONG and NULL_STRING sentinels so an unset record can be recognized.
 */
package com.calrevo.freedomcareplus.database;

public class CoordinatorRecord
{
    /**
     * -1 marks an unset id, leaving 0 as an ordinary value.
     */
    public static final long NULL_LONG = -1;
    public static final String NULL_STRING = null;

    private long mId;
    private String mFullName;
    private String mEmail;

    public long getId()
    {
        return mId;
    }

    public String getFullName()
    {
        return mFullName;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public void setFullName(String fullName)
    {
        mFullName = fullName;
    }

    public void setEmail(String email)
    {
        mEmail = email;
    }

    public CoordinatorRecord()
    {
        mId = NULL_LONG;
        mFullName = NULL_STRING;
        mEmail = NULL_STRING;
    }
}
