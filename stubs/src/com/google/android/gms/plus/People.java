// Stand-in for Google+'s com.google.android.gms.plus.People, not served here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

    People() {
    }

    /** The Plus client never connects, so there is never a current person. */
    public Person getCurrentPerson(GoogleApiClient client) {
        return null;
    }
}
