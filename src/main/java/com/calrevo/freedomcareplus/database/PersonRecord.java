package com.calrevo.freedomcareplus.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A caregiver or a patient, as stored in the caregiver and patient tables. Unset strings are
 * NULL_STRING (null) and an unset caregiver code is -1; DatabaseHelper leaves those columns out.
 * Two records are equal when they have the same id.
 */
public class PersonRecord implements Parcelable {

    public static final String NULL_STRING = null;

    // the LRI names of a patient come as one string, separated by this
    private static final String LRI_SEPARATOR = ";";

    private long mId = -1;
    private String mFirstName = NULL_STRING;
    private String mLastName = NULL_STRING;
    private String mBirthDate = NULL_STRING;
    private String mPhone = NULL_STRING;
    private String mMobilePhone = NULL_STRING;
    private String mAddress = NULL_STRING;
    private String mAddressParts = NULL_STRING;
    private String mSSN = NULL_STRING;
    private String mGender = NULL_STRING;
    private String mSFID = NULL_STRING;
    private String mLanguage = NULL_STRING;
    private String mEmail = NULL_STRING;
    private Double mLatitude = null;
    private Double mLongitude = null;

    // caregiver
    private long mCaregiverCode = -1;
    private String mBenefitsURL = NULL_STRING;
    private String mSupportURL = NULL_STRING;
    public int mInstapay;
    public String mInstapayCard = NULL_STRING;
    private Double mInstapayWithhold = null;
    private String mEmergencyPhone = NULL_STRING;
    private String mEmergencyText = NULL_STRING;
    private String mInsuranceText = NULL_STRING;
    private boolean mSOC;
    private boolean mAppLimited;
    private String mDocURL = NULL_STRING;
    private String mReferURL = NULL_STRING;
    private int mUsesAbsorb;
    private int mShowConnect;
    private String mConnectUrl = NULL_STRING;
    private Integer mShowAlice = null;
    private String mAliceUrl = NULL_STRING;

    // patient
    private String mPatientAdmissionID = NULL_STRING;
    private String mCoordEmail = NULL_STRING;
    private String mCoordPhone = NULL_STRING;
    private String mCoordinatorName = NULL_STRING;
    private String mInsuranceName = NULL_STRING;
    private String mInsurancePhone = NULL_STRING;
    private boolean mLRINeeded;
    private String mLRIs = NULL_STRING;
    private boolean mRpmNeeded;

    // list state only, not stored: 1 all visits confirmed, 2 some open
    private int mVisitStatus;

    public PersonRecord() {
    }

    public long getId() { return mId; }
    public String getFirstName() { return mFirstName; }
    public String getLastName() { return mLastName; }
    public String getBirthDate() { return mBirthDate; }
    public String getPhone() { return mPhone; }
    public String getMobilePhone() { return mMobilePhone; }
    public String getAddress() { return mAddress; }
    public String getAddressPartsString() { return mAddressParts; }
    public String getSSN() { return mSSN; }
    public String getGender() { return mGender; }
    public String getSFID() { return mSFID; }
    public String getLanguage() { return mLanguage; }
    public String getEmail() { return mEmail; }
    public Double getLatitude() { return mLatitude; }
    public Double getLongitude() { return mLongitude; }

    public long getCaregiverCode() { return mCaregiverCode; }
    public String getBenefitsURL() { return mBenefitsURL; }
    public String getSupportURL() { return mSupportURL; }
    public int getmInstapay() { return mInstapay; }
    public String getmInstapayCard() { return mInstapayCard; }
    public Double getInstapayWithhold() { return mInstapayWithhold; }
    public String getEmergencyPhone() { return mEmergencyPhone; }
    public String getEmergencyText() { return mEmergencyText; }
    public String getInsuranceText() { return mInsuranceText; }
    public boolean isSOCMode() { return mSOC; }
    public boolean isAppLimited() { return mAppLimited; }
    public String getDocURL() { return mDocURL; }
    public String getReferURL() { return mReferURL; }
    public int getUsesAbsorb() { return mUsesAbsorb; }
    public int getShowConnect() { return mShowConnect; }
    public String getConnectUrl() { return mConnectUrl; }
    public Integer getShowAlice() { return mShowAlice; }
    public String getAliceUrl() { return mAliceUrl; }

    public String getPatientAdmissionID() { return mPatientAdmissionID; }
    public String getCoordEmail() { return mCoordEmail; }
    public String getCoordPhone() { return mCoordPhone; }
    public String getCoordinatorName() { return mCoordinatorName; }
    public String getInsuranceName() { return mInsuranceName; }
    public String getInsurancePhone() { return mInsurancePhone; }
    public boolean isLRINeeded() { return mLRINeeded; }
    public String getLRIString() { return mLRIs; }
    public boolean isRpmNeeded() { return mRpmNeeded; }

    public int getVisitStatus() { return mVisitStatus; }

    /**
     * First and last name with a space between; a missing part is left out.
     */
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        if (mFirstName != null) {
            name.append(mFirstName.trim());
        }
        if (mLastName != null && mLastName.trim().length() > 0) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(mLastName.trim());
        }
        return name.toString();
    }

    /**
     * Upper-case first letters of the first and last name, e.g. "JS" for John Smith.
     */
    public String getInitials() {
        StringBuilder initials = new StringBuilder();
        if (mFirstName != null && mFirstName.trim().length() > 0) {
            initials.append(mFirstName.trim().charAt(0));
        }
        if (mLastName != null && mLastName.trim().length() > 0) {
            initials.append(mLastName.trim().charAt(0));
        }
        return initials.toString().toUpperCase();
    }

    /**
     * The LRI names, split from the stored string at ";". Empty when there are none.
     */
    public List<String> getLRIList() {
        List<String> names = new ArrayList<>();
        if (mLRIs != null) {
            for (String name : mLRIs.split(LRI_SEPARATOR)) {
                if (name.trim().length() > 0) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    public void setId(long id) { mId = id; }
    public void setFirstName(String firstName) { mFirstName = firstName; }
    public void setLastName(String lastName) { mLastName = lastName; }
    public void setBirthDate(String birthDate) { mBirthDate = birthDate; }
    public void setPhone(String phone) { mPhone = phone; }
    public void setMobilePhone(String mobilePhone) { mMobilePhone = mobilePhone; }
    public void setAddress(String address) { mAddress = address; }
    public void setAddressParts(String addressParts) { mAddressParts = addressParts; }
    public void setSSN(String ssn) { mSSN = ssn; }
    public void setGender(String gender) { mGender = gender; }
    public void setSFID(String sfid) { mSFID = sfid; }
    public void setLanguage(String language) { mLanguage = language; }
    public void setEmail(String email) { mEmail = email; }
    public void setLatitude(Double latitude) { mLatitude = latitude; }
    public void setLongitude(Double longitude) { mLongitude = longitude; }

    public void setCaregiverCode(long caregiverCode) { mCaregiverCode = caregiverCode; }
    public void setBenefitsURL(String url) { mBenefitsURL = url; }
    public void setSupportURL(String url) { mSupportURL = url; }
    public void setInstapay(int instapay) { mInstapay = instapay; }
    public void setInstapayCard(String card) { mInstapayCard = card; }
    public void setInstapayWithhold(Double withhold) { mInstapayWithhold = withhold; }
    public void setEmergencyPhone(String phone) { mEmergencyPhone = phone; }
    public void setEmergencyText(String text) { mEmergencyText = text; }
    public void setInsuranceText(String text) { mInsuranceText = text; }
    public void setSOC(boolean soc) { mSOC = soc; }
    public void setAppLimited(boolean limited) { mAppLimited = limited; }
    public void setDocURL(String url) { mDocURL = url; }
    public void setReferURL(String url) { mReferURL = url; }
    public void setUsesAbsorb(int usesAbsorb) { mUsesAbsorb = usesAbsorb; }
    public void setShowConnect(int showConnect) { mShowConnect = showConnect; }
    public void setConnectUrl(String url) { mConnectUrl = url; }
    public void setShowAlice(Integer showAlice) { mShowAlice = showAlice; }
    public void setAliceUrl(String url) { mAliceUrl = url; }

    public void setPatientAdmissionID(String admissionID) { mPatientAdmissionID = admissionID; }
    public void setCoordinatorEmail(String email) { mCoordEmail = email; }
    public void setCoordinatorPhone(String phone) { mCoordPhone = phone; }
    public void setCoordinatorName(String name) { mCoordinatorName = name; }
    public void setInsuranceName(String name) { mInsuranceName = name; }
    public void setInsurancePhone(String phone) { mInsurancePhone = phone; }
    public void setLRINeeded(int needed) { mLRINeeded = needed > 0; }
    public void setLRIs(String lris) { mLRIs = lris; }
    public void setRPMNeeded(boolean needed) { mRpmNeeded = needed; }

    public void setVisitStatus(int status) { mVisitStatus = status; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PersonRecord)) return false;
        return mId == ((PersonRecord) o).mId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mId);
    }

    protected PersonRecord(Parcel in) {
        mId = in.readLong();
        mFirstName = in.readString();
        mLastName = in.readString();
        mBirthDate = in.readString();
        mPhone = in.readString();
        mMobilePhone = in.readString();
        mAddress = in.readString();
        mAddressParts = in.readString();
        mSSN = in.readString();
        mGender = in.readString();
        mSFID = in.readString();
        mLanguage = in.readString();
        mEmail = in.readString();
        mLatitude = (Double) in.readValue(Double.class.getClassLoader());
        mLongitude = (Double) in.readValue(Double.class.getClassLoader());
        mCaregiverCode = in.readLong();
        mBenefitsURL = in.readString();
        mSupportURL = in.readString();
        mInstapay = in.readInt();
        mInstapayCard = in.readString();
        mInstapayWithhold = (Double) in.readValue(Double.class.getClassLoader());
        mEmergencyPhone = in.readString();
        mEmergencyText = in.readString();
        mInsuranceText = in.readString();
        mSOC = in.readInt() != 0;
        mAppLimited = in.readInt() != 0;
        mDocURL = in.readString();
        mReferURL = in.readString();
        mUsesAbsorb = in.readInt();
        mShowConnect = in.readInt();
        mConnectUrl = in.readString();
        mShowAlice = (Integer) in.readValue(Integer.class.getClassLoader());
        mAliceUrl = in.readString();
        mPatientAdmissionID = in.readString();
        mCoordEmail = in.readString();
        mCoordPhone = in.readString();
        mCoordinatorName = in.readString();
        mInsuranceName = in.readString();
        mInsurancePhone = in.readString();
        mLRINeeded = in.readInt() != 0;
        mLRIs = in.readString();
        mRpmNeeded = in.readInt() != 0;
        mVisitStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mBirthDate);
        dest.writeString(mPhone);
        dest.writeString(mMobilePhone);
        dest.writeString(mAddress);
        dest.writeString(mAddressParts);
        dest.writeString(mSSN);
        dest.writeString(mGender);
        dest.writeString(mSFID);
        dest.writeString(mLanguage);
        dest.writeString(mEmail);
        dest.writeValue(mLatitude);
        dest.writeValue(mLongitude);
        dest.writeLong(mCaregiverCode);
        dest.writeString(mBenefitsURL);
        dest.writeString(mSupportURL);
        dest.writeInt(mInstapay);
        dest.writeString(mInstapayCard);
        dest.writeValue(mInstapayWithhold);
        dest.writeString(mEmergencyPhone);
        dest.writeString(mEmergencyText);
        dest.writeString(mInsuranceText);
        dest.writeInt(mSOC ? 1 : 0);
        dest.writeInt(mAppLimited ? 1 : 0);
        dest.writeString(mDocURL);
        dest.writeString(mReferURL);
        dest.writeInt(mUsesAbsorb);
        dest.writeInt(mShowConnect);
        dest.writeString(mConnectUrl);
        dest.writeValue(mShowAlice);
        dest.writeString(mAliceUrl);
        dest.writeString(mPatientAdmissionID);
        dest.writeString(mCoordEmail);
        dest.writeString(mCoordPhone);
        dest.writeString(mCoordinatorName);
        dest.writeString(mInsuranceName);
        dest.writeString(mInsurancePhone);
        dest.writeInt(mLRINeeded ? 1 : 0);
        dest.writeString(mLRIs);
        dest.writeInt(mRpmNeeded ? 1 : 0);
        dest.writeInt(mVisitStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonRecord> CREATOR = new Creator<PersonRecord>() {
        @Override
        public PersonRecord createFromParcel(Parcel in) {
            return new PersonRecord(in);
        }

        @Override
        public PersonRecord[] newArray(int size) {
            return new PersonRecord[size];
        }
    };
}
