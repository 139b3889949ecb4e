package com.cyrefen.mobilebank.model;

/**
 * State object the offers screen holds; it keeps nothing of its own.
 */
public class OfferState {
}
