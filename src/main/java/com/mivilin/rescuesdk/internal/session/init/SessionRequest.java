/*
 * Base for the body of a session-creation call: Gson serializes the annotated fields, subclasses
 * fix the session type and add their own data, and accept hands the request to the Visitor
 * overload for its concrete subclass so callers branch without instanceof.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.gson.annotations.SerializedName;
import com.mivilin.rescuesdk.internal.app.ComponentInfo;

/**
 *  Request for creating a session.
 */
public abstract class SessionRequest {

    public interface Visitor {

        void visit(ChannelIdSessionRequest request);

        void visit(PrivateCodeSessionRequest request);

        void visit(ChannelNameAndCompanyIdSessionRequest request);
    }

    @SerializedName("Name")
    String customerName = "Customer";

    @SerializedName("SessionType")
    final byte sessionType;

    @SerializedName("ComponentName")
    String componentName;

    @SerializedName("ComponentVersion")
    String componentVersion;

    /**
     * Copies the component name and version from componentInfo at construction, so componentInfo
     * must be non-null.
     */
    protected SessionRequest(final byte sessionType, final ComponentInfo componentInfo) {
        this.sessionType = sessionType;
        this.componentName = componentInfo.getComponentName();
        this.componentVersion = componentInfo.getVersionName();
    }

    public abstract void accept(Visitor visitor);

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Only the exact class and sessionType decide equality; customer name and component fields are
     * ignored.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        final SessionRequest that = (SessionRequest) other;
        return this.sessionType == that.sessionType;
    }

    @Override
    public int hashCode() {
        // Widens the byte to int, so a type of -1 hashes to -1.
        return sessionType;
    }
}
