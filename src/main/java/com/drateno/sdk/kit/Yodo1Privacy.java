/*
 * Mutable holder of two privacy flags, both false until set. It saves nothing, so the flags last
 * only as long as this object.
 */
package com.drateno.sdk.kit;

/**
 * The player's privacy choices: GDPR consent and the COPPA age restriction.
 */
public class Yodo1Privacy {
    private boolean hasUserConsent;
    private boolean ageRestrictedUser;

    public boolean isHasUserConsent() {
        return hasUserConsent;
    }

    public void setHasUserConsent(boolean hasUserConsent) {
        this.hasUserConsent = hasUserConsent;
    }

    public boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public void setAgeRestrictedUser(boolean ageRestrictedUser) {
        this.ageRestrictedUser = ageRestrictedUser;
    }
}
