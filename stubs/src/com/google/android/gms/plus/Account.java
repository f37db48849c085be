// Stand-in for Google+'s com.google.android.gms.plus.Account, not served here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class Account {

    /** The account signed in through the account choice (Plus.signIn), or null. */
    static String accountName;

    Account() {
    }

    public String getAccountName(GoogleApiClient client) {
        return client.isConnected() ? accountName : null;
    }

    /** The next connection asks for the account choice again. */
    public void clearDefaultAccount(GoogleApiClient client) {
        Plus.signIn(null, null);
    }

    public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
        Plus.signIn(null, null);
        client.disconnect();
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }
}
