package com.cyrefen.model;

/**
 * Query helper the transaction notes screen holds; it keeps nothing of its own.
 */
public class TransactionQueryTypeHolder {
}
