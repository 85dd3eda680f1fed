// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the consent holder. It only records the
// consent it is given.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
    }
}
