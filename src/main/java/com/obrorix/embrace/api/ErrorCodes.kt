package com.obrorix.embrace.api

/**
 * Error codes responses
 *
 */
object ErrorCodes {
    //General Error Codes
    const val WRONG_REQUEST = 1001 //Wrong request
    /**
     * All codes here are four-digit, so none equals an HTTP status that
     * RetrofitException.errorCode falls back to.
     */
    const val WRONG_REQUEST_ID =
        1002 //Error at token generation for the request (password encryption), wrong extra value
    const val VALIDATION_ERROR = 1003 //Validation error
    const val PASSWORD_NOT_EQUALS = 1004 //Confirm password not equal to password
    const val WRONG_PASSWORD = 1006 //Wrong user password
    /**
     * Declared out of numeric order. Each value must stay unique, or checks against these names
     * become ambiguous.
     */
    const val DUPLICATE_CAREGIVER = 1010
    const val DUPLICATED_ALERT = 1034
    const val DUPLICATED_RESOURCE = 1035
    const val WRONG_OLD_PASSWORD = 1021 //Wrong old password
    const val USER_ALREADY_ACCEPT_AGREEMENT = 1011
    const val USER_AGREEMENT_DOES_NOT_EXIST = 1012
    const val MISSING_PARENTAL_APPROVAL = 1013 //Missing parental approval field in request
    const val INVALID_PARENTAL_APPROVAL = 1014 //Invalid parental approval
    const val PARENTAL_CONSENT_ALREADY_ACCEPTED = 1015 //Parental consent already accepted

    //Not found
    const val NOT_FOUND = 2001 //Generic error: entity not found
    const val EMAIL_ALREADY_EXIST = 2002 //Email already in use
    const val PHONE_NOT_FOUND = 2003 //Phone number not found
    const val USER_NOT_FOUND = 2006

    //Errors caused by devices
    const val DEVICE_PAIRING_ALREADY_EXIST = 2010

    /**
     * Declared ahead of the token group but sits in the same 3xxx range, next to TOKEN_INVALID2
     * (3999).
     */
    const val MISSING_TOKEN = 3998 // Generic token error
    //Token error
    const val TOKEN_INVALID = 3001 //Jwt is null or not valid

    // Wrong User identify by the jwt token
    const val WRONG_USER = 3002

    //Errors caused by account status
    const val TOKEN_INVALID_FOR_ACCOUNT_CHANGE =
        3007 //Refresh Jwt token is expired allow changes to certain area

    /**
     * Account-status codes are not in numeric order here: 3006 follows 3007.
     */
    const val USER_LOGIN_BLOCKED = 3006 //User login is blocked due to too many failed attempts
    const val USER_ACCOUNT_DISABLED = 3008 //The user account is disabled
    const val USER_ACCOUNT_WAITING_FOR_PARENT_APPROVAL = 3009
    const val USER_UNAUTHORIZED = 3010 //User permission prevents you from accessing a resource
    const val USER_ACCOUNT_EMAIL_VALIDATION_REQUEST = 3011
    const val USER_UNAUTHORIZED_BY_STUDY_TYPE =
        3012 // User permission prevents you from accessing a resource

    /**
     * A separate value from TOKEN_INVALID (3001), so a check for one does not match the other.
     */
    const val TOKEN_INVALID2 = 3999 //TokenError
}
