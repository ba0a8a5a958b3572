/*
 * Reuses the goods description fragment unchanged, adding only a log tag.
 */
package ru.belroren.ecomclient;

public class GoodsDescriptionInOrderFragment extends GoodsDescriptionFragment {
    private static final String TAG = "GoodsDescriptionFragment";
}
