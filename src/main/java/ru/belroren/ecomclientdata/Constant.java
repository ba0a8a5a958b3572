/*
 * Declares nothing itself; it only inherits CommonData's AUTHORITY and BaseColumns constants.
 */
package ru.belroren.ecomclientdata;

public class Constant extends CommonData {
}
