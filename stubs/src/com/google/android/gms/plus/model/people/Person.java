// Stand-in for Google+'s com.google.android.gms.plus.model.people.Person, not served here.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getDisplayName();

    String getId();

    String getBirthday();

    AgeRange getAgeRange();

    int getGender();

    interface AgeRange {
        int getMin();

        int getMax();
    }
}
