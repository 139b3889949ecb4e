/*
 * Holds one account row as strings and orders account numbers naturally. The _AC_NO comparator
 * splits each number on hyphens, keeping each hyphen as its own block, and compares block by
 * block. Numeric blocks are compared by value and all others as case-insensitive text, so "12-5"
 * sorts before "12-10", the reverse of plain string order.
 */
package com.mobile.cbiepassbook.account;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Accounts {

    private String CUSTID;
    private String AC_BRN;
    private String AC_NO;
    private String AC_TYPE;
    private String AVL_BAL;
    private String AC_NAME;
    private String ACC_CUR_CODE;

    public String getCUSTID() {
        return CUSTID;
    }

    public void setCUSTID(String cUSTID) {
        this.CUSTID = cUSTID;
    }

    public String getAC_BRN() {
        return AC_BRN;
    }

    public void setAC_BRN(String aC_BRN) {
        this.AC_BRN = aC_BRN;
    }

    public String getAC_NO() {
        return AC_NO;
    }

    public void setAC_NO(String aC_NO) {
        this.AC_NO = aC_NO;
    }

    public String getAC_TYPE() {
        return AC_TYPE;
    }

    public void setAC_TYPE(String aC_TYPE) {
        this.AC_TYPE = aC_TYPE;
    }

    public String getAVL_BAL() {
        return AVL_BAL;
    }

    public void setAVL_BAL(String aVL_BAL) {
        this.AVL_BAL = aVL_BAL;
    }

    public String getAC_NAME() {
        return AC_NAME;
    }

    public void setAC_NAME(String aC_NAME) {
        this.AC_NAME = aC_NAME;
    }

    public String getACC_CUR_CODE() {
        return ACC_CUR_CODE;
    }

    public void setACC_CUR_CODE(String aCC_CUR_CODE) {
        this.ACC_CUR_CODE = aCC_CUR_CODE;
    }

    /**
     * Blocks alternate between hyphen-free text and the hyphen itself, so equal positions line up:
     * "A-7" gives ["A","-","7"]. A null account number throws from the matcher.
     */
    public static Comparator<Accounts> _AC_NO = new Comparator<Accounts>() {

        @Override
        public int compare(Accounts s1, Accounts s2) {

            String accountNo1 = s1.getAC_NO();
            String accountNo2 = s2.getAC_NO();
            Iterator<String> accountNo1Splitted = splitStringPreserveDelimiter(accountNo1).iterator();
            Iterator<String> accountNo2Splitted = splitStringPreserveDelimiter(accountNo2).iterator();
            // Loops while either side still has blocks; the two checks below settle uneven lengths
            // before next() is called.
            while (accountNo1Splitted.hasNext() || accountNo2Splitted.hasNext()) {
                if (!accountNo1Splitted.hasNext() && accountNo2Splitted.hasNext()) {
                    return -1; // Fewer blocks sorts first
                }
                if (accountNo1Splitted.hasNext() && !accountNo2Splitted.hasNext()) {
                    return 1; // More blocks sorts last
                }
                String accountNo1Block = accountNo1Splitted.next();
                String accountNo2Block = accountNo2Splitted.next();
                int result = 0;
                try {
                    // Long.valueOf throws for empty, hyphen, lettered or out-of-range blocks,
                    // which sends them to the text comparison. "0042" and "42" tie here at 42.
                    result = Long.compare(Long.valueOf(accountNo1Block), Long.valueOf(accountNo2Block));
                    if (result == 0) {
                        result = -Integer.compare(accountNo1Block.length(), accountNo2Block.length()); // Leading zeros sort first: 00789 < 789
                    }
                } catch (NumberFormatException e) { // Non-numeric blocks are compared as text
                    result = accountNo1Block.compareToIgnoreCase(accountNo2Block);
                }
                if (result != 0) {
                    return result;
                }
            }

            // Reached only when every block compares equal, for example with identical strings.
            return 0;

        }

    };

    /**
     * Compiled once and shared by every comparison.
     */
    private static final Pattern splitPattern = Pattern.compile("-");

    // Splits on "-" and keeps each delimiter as its own element
    private static List<String> splitStringPreserveDelimiter(String str) {
        // A string with no hyphens, including the empty string, yields a single element; a
        // trailing hyphen adds an empty last element, so "5-" gives ["5","-",""].
        Matcher matcher = splitPattern.matcher(str);
        List<String> list = new ArrayList<>();
        int lastStart = 0;
        while (matcher.find()) {
            list.add(str.substring(lastStart, matcher.start()));
            list.add(matcher.group());
            lastStart = matcher.end();
        }
        list.add(str.substring(lastStart));
        return list;
    }
}
