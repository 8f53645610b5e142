/*
 * Holds the result of option negotiation: a default quality, a send-conn-type flag and the
 * confirmed RcOption values. Setters are package-private, so only code in this package fills it,
 * while confirmedOptions() hands out the live set.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.google.common.base.Objects;
import com.mivilin.rescuesdk.internal.streaming.Quality;

import java.util.HashSet;
import java.util.Set;

public class Options {
    private Set<RcOption> confirmedOptions = new HashSet<>();
    /**
     * Null until a DEFAULTQUALITY option sets it.
     */
    private Quality defaultQuality;
    private boolean sendConnType;

    public Quality getDefaultQuality() {
        return defaultQuality;
    }

    void setDefaultQuality(Quality defaultQuality) {
        this.defaultQuality = defaultQuality;
    }

    public boolean isSendConnType() {
        return sendConnType;
    }

    void setSendConnType(boolean sendConnType) {
        this.sendConnType = sendConnType;
    }

    void optionConfirmed(RcOption rcOption) {
        confirmedOptions.add(rcOption);
    }

    public Set<RcOption> confirmedOptions() {
        return confirmedOptions;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Options)) {
            return false;
        }
        final Options options = (Options) o;
        // Equal when the flag matches, the default quality is the same reference (compared with
        // !=) and the confirmed sets are equal; hashCode uses the same three values.
        return !(isSendConnType() != options.isSendConnType() ||
            getDefaultQuality() != options.getDefaultQuality() ||
            !Objects.equal(confirmedOptions, options.confirmedOptions));

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isSendConnType(), getDefaultQuality(), confirmedOptions);
    }
}
