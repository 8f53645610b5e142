/*
 * Holds the session details returned by the session-initialization web service: Gson fills the
 * annotated fields from the JSON keys named in each @SerializedName, and callers read them through
 * getters. The connection settings carry no such key and must be attached afterwards with
 * setConnectionParams, which getConnectionParams and getSite depend on. Equality and hashing cover
 * all seventeen instance fields, connection settings included, so two descriptors with the same
 * server data but different settings are unequal.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.mivilin.rescuesdk.internal.comm.gateway.Gateway;
import com.mivilin.rescuesdk.internal.session.SessionConfigInternal;
import com.mivilin.rescuesdk.internal.session.TermsOfServiceMode;

import java.io.Serializable;
import java.util.List;

public class SessionDescriptor implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized
     * descriptors fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -2760682830588441570L;

    @SerializedName("SessionId")
    String sessionId;

    @SerializedName("Nick")
    String nick;

    @SerializedName("Title")
    String title;

    @SerializedName("SurveyUrl")
    String surveyUrl;

    @SerializedName("CustomSurveyUrl")
    String customSurveyUrl;

    @SerializedName("IsTrial")
    boolean trial;

    /**
     * Starts as NEVER for descriptors built through the constructor, so getTermsOfServiceMode is
     * non-null before any server value is applied.
     */
    @SerializedName("DisplayTermsOfService")
    TermsOfServiceMode termsOfServiceMode = TermsOfServiceMode.NEVER;

    @SerializedName("TermsOfServiceUrl")
    String termsOfServiceUrl;

    @SerializedName("LmiEulaDisabled")
    boolean lmiEulaDisabled;

    @SerializedName("EulaDeclineUrl")
    String eulaDeclineUrl;

    @SerializedName("CompanyId")
    String companyId;

    @SerializedName("CustomAppTitle")
    String customAppTitle;

    @SerializedName("WebsocketUrl")
    String websocketUrl;

    @SerializedName("ResolvedGatewayList")
    List<Gateway> gatewayList;

    @SerializedName("SamsungElmKey")
    String samsungSdkKey;

    @SerializedName("SamsungCredentials")
    SamsungCredentials samsungCredentials;

    SessionConfigInternal connectionParams;

    /**
     * Sets only the session id; every other field keeps its default until filled by Gson or by
     * setConnectionParams.
     */
    public SessionDescriptor(final String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Throws UnsupportedOperationException instead of returning null, so a caller notices a
     * descriptor that never got setConnectionParams.
     */
    public SessionConfigInternal getConnectionParams() {
        if (connectionParams != null) {
            return connectionParams;
        } else {
            throw new UnsupportedOperationException(String.format("You must set an instance of %s " +
                    "in order to use this %s instance", "SessionConfig",
                    "SessionDescriptor"));
        }
    }

    /**
     * Returns this for chaining, as in new SessionDescriptor(id).setConnectionParams(config);
     * passing null makes getConnectionParams throw again.
     */
    public SessionDescriptor setConnectionParams(final SessionConfigInternal connectionParams) {
        this.connectionParams = connectionParams;
        return this;
    }

    public String getNick() {
        return nick;
    }

    public String getTitle() {
        return title;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public boolean isTrial() {
        return trial;
    }

    public String getCustomSurveyUrl() {
        return customSurveyUrl;
    }

    public String getCustomAppTitle() {
        return customAppTitle;
    }

    public String getSessionId() {
        return sessionId;
    }

    public TermsOfServiceMode getTermsOfServiceMode() {
        return termsOfServiceMode;
    }

    public String getTermsOfServiceUrl() {
        return termsOfServiceUrl;
    }

    public boolean isLmiEulaDisabled() {
        return lmiEulaDisabled;
    }

    public String getEulaDeclineUrl() {
        return eulaDeclineUrl;
    }

    public String getCompanyId() {
        return companyId;
    }

    /**
     * Reads the site straight from connectionParams without the check in getConnectionParams, so
     * setConnectionParams must already have been called with a non-null value.
     */
    public String getSite() {
        return connectionParams.getSite();
    }

    public List<Gateway> getGatewayList() {
        return gatewayList;
    }

    /**
     * True only for a non-null, non-empty id: null and "" give false, "abc" gives true; no other
     * field is checked.
     */
    public boolean isValid() {
        return sessionId != null && sessionId.length() > 0;
    }

    public String getWebsocketUrl() {
        return websocketUrl;
    }

    public String getSamsungSdkKey() {
        return samsungSdkKey;
    }

    public SamsungCredentials getSamsungCredentials() {
        return samsungCredentials;
    }

    /**
     * Accepts any SessionDescriptor subclass via instanceof; the enum and booleans compare with
     * ==, the rest with null-tolerant Objects.equal, so two null fields count as equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionDescriptor)) {
            return false;
        }
        final SessionDescriptor otherDescriptor = (SessionDescriptor) other;
        return trial == otherDescriptor.trial &&
                lmiEulaDisabled == otherDescriptor.lmiEulaDisabled &&
                Objects.equal(connectionParams, otherDescriptor.connectionParams) &&
                Objects.equal(sessionId, otherDescriptor.sessionId) &&
                Objects.equal(nick, otherDescriptor.nick) &&
                Objects.equal(title, otherDescriptor.title) &&
                Objects.equal(surveyUrl, otherDescriptor.surveyUrl) &&
                termsOfServiceMode == otherDescriptor.termsOfServiceMode &&
                Objects.equal(termsOfServiceUrl, otherDescriptor.termsOfServiceUrl) &&
                Objects.equal(eulaDeclineUrl, otherDescriptor.eulaDeclineUrl) &&
                Objects.equal(companyId, otherDescriptor.companyId) &&
                Objects.equal(customAppTitle, otherDescriptor.customAppTitle) &&
                Objects.equal(customSurveyUrl, otherDescriptor.customSurveyUrl) &&
                Objects.equal(websocketUrl, otherDescriptor.websocketUrl) &&
                Objects.equal(gatewayList, otherDescriptor.gatewayList) &&
                Objects.equal(samsungSdkKey, otherDescriptor.samsungSdkKey) &&
                Objects.equal(samsungCredentials, otherDescriptor.samsungCredentials);
    }

    /**
     * Hashes exactly the fields equals compares, so equal descriptors get equal hash codes; the
     * primitives are boxed into the varargs array.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(connectionParams, sessionId, nick, title, surveyUrl, trial,
                termsOfServiceMode, termsOfServiceUrl, eulaDeclineUrl, companyId, lmiEulaDisabled,
                customAppTitle, customSurveyUrl, websocketUrl, gatewayList, samsungSdkKey, samsungCredentials);
    }
}
