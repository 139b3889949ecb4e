/*
 * Holds two mutable public static int fields set to fixed hexadecimal values.
 */
package com.jalnolin;

public abstract class IdResources {
    public static int resIdA = 0x7F0900C6;
    public static int resIdB = 0x7F090177;
}
