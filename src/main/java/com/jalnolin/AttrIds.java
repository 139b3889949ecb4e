/*
 * Holds thirty-five public static int fields, nine named attrBlock and twenty-six named attrSlot,
 * each set to a fixed hexadecimal value. The class is abstract and has no methods, so it is only
 * read through its static fields.
 */
package com.jalnolin;

public abstract class AttrIds {
    /**
     * Neither final nor private, so any code in the program can reassign these, and readers see
     * whatever value was last written.
     */
    public static int attrBlockA = 0x7F040300;
    public static int attrBlockB = 0x7F040301;
    public static int attrBlockC = 0x7F0403D5;
    public static int attrBlockD = 0x7F040406;
    public static int attrBlockE = 0x7F040409;
    public static int attrBlockF = 0x7F040425;
    public static int attrBlockG = 0x7F040455;
    public static int attrBlockH = 0x7F040517;
    public static int attrBlockI = 0x7F040518;
    /**
     * Every value shares the 0x7F04 high half, and within each group the values rise in order from
     * the first letter to the last.
     */
    public static int attrSlotA = 0x7F040004;
    public static int attrSlotB = 0x7F040005;
    public static int attrSlotC = 0x7F040007;
    public static int attrSlotD = 0x7F04000B;
    public static int attrSlotE = 0x7F04000C;
    public static int attrSlotF = 0x7F04001A;
    public static int attrSlotG = 0x7F04001E;
    public static int attrSlotH = 0x7F040021;
    public static int attrSlotI = 0x7F040022;
    public static int attrSlotJ = 0x7F04002A;
    public static int attrSlotK = 0x7F04002B;
    public static int attrSlotL = 0x7F04002C;
    public static int attrSlotM = 0x7F040040;
    public static int attrSlotN = 0x7F04009B;
    public static int attrSlotO = 0x7F0400D1;
    public static int attrSlotP = 0x7F0400DC;
    public static int attrSlotQ = 0x7F040113;
    public static int attrSlotR = 0x7F040115;
    public static int attrSlotS = 0x7F040117;
    public static int attrSlotT = 0x7F040118;
    public static int attrSlotU = 0x7F040119;
    public static int attrSlotV = 0x7F04014B;
    public static int attrSlotW = 0x7F04019B;
    public static int attrSlotX = 0x7F0401B7;
    public static int attrSlotY = 0x7F0401BD;
    public static int attrSlotZ = 0x7F040255;
}
