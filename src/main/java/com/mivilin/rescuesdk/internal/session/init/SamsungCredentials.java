/*
 * Serializable value holding two key strings, written by Gson under the names in its annotations.
 * Equality and hashing cover both strings, and Objects.equal treats two nulls as equal.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SamsungCredentials implements Serializable {

    /**
     * Pins the serialized form's version instead of leaving Java to derive one from the class
     * shape.
     */
    private static final long serialVersionUID = 5421499854442659577L;

    @SerializedName("SamsungKnoxKey") String samsungKnoxKey;

    @SerializedName("SamsungBackwardCompatibityKey") String samsungBackwardCompatibityKey;

    public SamsungCredentials(String samsungKnoxKey, String samsungBackwardCompatibityKey) {
        this.samsungKnoxKey = samsungKnoxKey;
        this.samsungBackwardCompatibityKey = samsungBackwardCompatibityKey;
    }

    public String getSamsungKnoxKey() {
        return samsungKnoxKey;
    }

    public String getSamsungBackwardCompatibityKey() {
        return samsungBackwardCompatibityKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class rather than instanceof; since the class is final, no
        // subclass can take part anyway.
        if (o == null || getClass() != o.getClass()) return false;
        SamsungCredentials that = (SamsungCredentials) o;
        return Objects.equal(samsungKnoxKey, that.samsungKnoxKey) &&
                Objects.equal(samsungBackwardCompatibityKey, that.samsungBackwardCompatibityKey);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always share a hash.
        return Objects.hashCode(samsungKnoxKey, samsungBackwardCompatibityKey);
    }
}
