// Stand-in for the User Messaging Platform consent form (not served by the registry). The app keeps a
// loaded form in XeqApplication.consentForm; nothing of this version loads or shows one, so no member
// is written.
package com.google.android.ump;

public interface ConsentForm {
}
