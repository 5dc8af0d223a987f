package de.ixdetec.Interamt;

import android.content.Context;

/**
 * Checks German postal codes: exactly five digits.
 */
public class PostalCodeValidator {

    public PostalCodeValidator(Context context) {
    }

    public boolean validatePostcode(String postcode) {
        return postcode != null && postcode.matches("[0-9]{5}");
    }
}
