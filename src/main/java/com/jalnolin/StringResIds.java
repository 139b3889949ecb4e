/*
 * Holds ten public static int fields, stringResA to stringResJ, each set to a fixed hexadecimal
 * value. They are not final, so any code can reassign them.
 */
package com.jalnolin;

public abstract class StringResIds {
    public static int stringResA = 0x7F120040;
    public static int stringResB = 0x7F120086;
    public static int stringResC = 0x7F120087;
    public static int stringResD = 0x7F120088;
    public static int stringResE = 0x7F120089;
    public static int stringResF = 0x7F12008A;
    public static int stringResG = 0x7F12008C;
    public static int stringResH = 0x7F1200DB;
    public static int stringResI = 0x7F1201FC;
    public static int stringResJ = 0x7F120227;
}
