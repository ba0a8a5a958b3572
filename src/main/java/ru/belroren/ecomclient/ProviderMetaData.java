/*
 * Holds no members, and its private constructor prevents creating any instance.
 */
package ru.belroren.ecomclient;

public class ProviderMetaData {

    private ProviderMetaData() {
    }
}
