/*
 * Defines four public string constants used as shared keys. The class holds no state or logic.
 */
package ru.belroren.ecomclient;

/**
 * Constants for Registration reciever.
 */
public class QuickstartPreferences {

    public static final String PUSH_ENABLED = "pushEnabled";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
