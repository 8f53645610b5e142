/*
 * Session request keyed by a PIN code, written by Gson under PrivateCode next to the base
 * SessionRequest fields. The nested Factory holds the PinCode and an optional customer name and
 * builds a new request on each create call. accept routes a visitor to the matching overload, and
 * equality adds the pin string to the base comparison.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.mivilin.rescuesdk.internal.app.ComponentInfo;
import com.mivilin.rescuesdk.internal.session.config.PinCode;

public final class PrivateCodeSessionRequest extends SessionRequest {
    @SerializedName("PrivateCode")
    private final String pinCode;

    private PrivateCodeSessionRequest(PinCode pinCode, byte deviceType, ComponentInfo componentInfo) {
        super(deviceType, componentInfo);
        // Keeps only the pin string, so the JSON holds a plain string under PrivateCode.
        this.pinCode = pinCode.getPin();
    }

    @Override
    public void accept(Visitor visitor) { visitor.visit(this); }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof PrivateCodeSessionRequest)) return false;
        if(!super.equals(o)) return false;
        PrivateCodeSessionRequest that = (PrivateCodeSessionRequest)o;
        return Objects.equal(pinCode, that.pinCode);
    }

    @Override
    public int hashCode() { return Objects.hashCode(super.hashCode(), pinCode); }

    public static class Factory implements SessionRequestFactory {

        private final PinCode pinCode;
        private String customerName = null;

        public Factory(PinCode pinCode) {
            this.pinCode = pinCode;
        }

        public void setCustomerName(String customerName) { this.customerName = customerName; }

        @Override
        public PrivateCodeSessionRequest create(byte deviceType, ComponentInfo componentInfo) {
            PrivateCodeSessionRequest privateCodeSessionRequest = new PrivateCodeSessionRequest(pinCode, deviceType, componentInfo);
            // A null customer name skips the setter and leaves the request's default.
            if (this.customerName != null) {
                privateCodeSessionRequest.setCustomerName(this.customerName);
            }
            return privateCodeSessionRequest;
        }
    }
}
