package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Enforces the added conditions one after another, in the order they were added. The first one
 * that fails stops the check; later ones are not asked.
 */
public class PreSessionConditionChecker {

    private final List<PreSessionCondition> conditions = new ArrayList<>();

    public void addPreSessionCondition(PreSessionCondition condition) {
        conditions.add(condition);
    }

    /**
     * May block while a condition waits for the user. True when every condition is met, also when
     * there are none.
     */
    public boolean check(SessionDescriptor descriptor) {
        for (PreSessionCondition condition : conditions) {
            if (!condition.enforce(descriptor)) {
                return false;
            }
        }
        return true;
    }
}
