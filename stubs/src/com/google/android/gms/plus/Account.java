// Stand-in for Google+'s com.google.android.gms.plus.Account, not served here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class Account {

    Account() {
    }

    /** The Plus client never connects, so no account is signed in. */
    public String getAccountName(GoogleApiClient client) {
        return null;
    }

    public void clearDefaultAccount(GoogleApiClient client) {
    }

    /** Nothing was granted, so there is nothing to revoke: answers at once with success. */
    public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
        client.disconnect();
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }
}
