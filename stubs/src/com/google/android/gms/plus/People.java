// Stand-in for Google+'s com.google.android.gms.plus.People, not served here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

    /** The profile of the account signed in through the account choice (Plus.signIn), or null. */
    static Person person;

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? person : null;
    }
}
