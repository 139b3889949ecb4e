/*
 * Shows the stored transactions of one account, taken from the AC_NO extra, and keeps them in step
 * with the server one month at a time. Rows live in the ACCOUNT_TRAN table and are read by
 * loadTransactions or, after the search filter screen returns a query, by
 * loadFilteredTransactions; each builds a list of maps for AccountTranAdaptor. A pull-to-refresh
 * asks for the current month as NEW_ACSTAT, and LOAD_MORE asks as ACSTAT for the month before the
 * stored SYNC_END_DATE; process_submit fills both requests and responsehandler records the new
 * bounds in ACNO_SYNC_DATE. Replies with rows pass through the static response field to
 * TransactionTask, which stores them with saveTranDetails, while a NO_ROW reply writes a
 * placeholder row for the empty month.
 */
package com.mobile.cbiepassbook.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.EbookAddNotes;
import com.mobile.cbiepassbook.EbookSearchFilter;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The raw ArrayList, HashMap and AsyncTask types, and the put calls on json-simple objects, raise
 * unchecked warnings that are silenced here for the whole class.
 */
@SuppressWarnings({
    "deprecation", "unchecked"
})
public class AccountTran extends CommonActivity
    implements SwipeRefreshLayout.OnRefreshListener
{

    // Every filter and sync string starts as an empty string rather than null, so the
    // equalsIgnoreCase checks in makeServerCall and saveTranNotes can run before a filter or a
    // sync has set them.
    public AccountTran()
    {
        items = new ArrayList();
        accountNumber = "";
        remarks = "";
        fromAmount = "";
        uptoAmount = "";
        tranType = "";
        filter = "";
        calendar = Calendar.getInstance();
        // Same dd-MM-yyyy pattern that process_submit uses for the sync dates and that the default
        // filter dates are written in.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        fromDate = "";
        uptoDate = "";
        query = "";
        syncFromDate = "";
        syncUptoDate = "";
    }

    // Gives the anonymous click listener in onCreate the request code it starts the filter screen
    // with, so onActivityResult can tell that result apart from an add-notes result.
    public static int getRequestSearchFilter()
    {
        return requestSearchFilter;
    }

    // Static entry point for TransactionTask, which calls it with AccountTran.this after saving a
    // batch.
    public static void cleanPlaceholders(AccountTran accounttran)
    {
        accounttran.deletePlaceholderRows();
    }

    // Removes the NO_ROW@@@ placeholder rows of any month that now also holds a real transaction,
    // so a month keeps its placeholder only while it is empty. It opens and closes the database
    // itself, so callers must not hold it open. Any parse or query failure ends the loop quietly,
    // and the close in finally still runs.
    private void deletePlaceholderRows()
    {
        String query;
        String fromDate;
        String toDate;
       
        db.openToRead();
        try {
            // Placeholder rows are the ones responsehandler writes for a NO_ROW reply, with a
            // narration that starts with NO_ROW@@@.
            query = "SELECT * FROM ACCOUNT_TRAN WHERE ACC_NUM = '" + accountNumber + "' AND TXN_NARRATION LIKE 'NO_ROW@@@%'";
            rows = db.executeSelect(query);
            for (int i = 0; i < rows.size(); i++) {
                String transDate = ((ContentValues) rows.get(i)).getAsString("TRAN_DATE");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // TRAN_DATE is stored as yyyyMMdd, which is why it parses with this pattern.
                Date date = sdf.parse(transDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Widens the placeholder's date to its whole month: a row on day 15 of a 31-day
                // month gives the range yyyyMM01 to yyyyMM31. Because yyyyMMdd numbers grow in
                // date order, the numeric BETWEEN in the queries below matches exactly that month.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                fromDate = sdf.format(cal.getTime());
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                toDate = sdf.format(cal.getTime());
                // Looks for any other row in the same month, meaning any row whose narration
                // differs from this placeholder's.
                query = "SELECT * FROM ACCOUNT_TRAN WHERE ACC_NUM = '" + accountNumber + "' AND CAST(TRAN_DATE AS NUMBER) BETWEEN " 
                        + fromDate + " AND " + toDate + " AND TXN_NARRATION <> " 
                        + DatabaseUtils.sqlEscapeString(((ContentValues) rows.get(i)).getAsString("TXN_NARRATION"));
                if (db.executeSelect(query).size() > 0) {
                    // Deletes every placeholder in that month, not only the current one.
                    query = "DELETE FROM ACCOUNT_TRAN WHERE ACC_NUM = '" + accountNumber 
                            + "' AND CAST(TRAN_DATE AS NUMBER) BETWEEN " 
                            + fromDate + " AND " + toDate + " AND TXN_NARRATION LIKE 'NO_ROW@@@%'";
                    db.executeSelect(query);
                }
            }
        } catch (Exception exception) {
            // Ignore exception
        } finally {
            db.close();
        }
    }

    // Shows only the rows matched by the query string that the filter screen returned in
    // onActivityResult, with the newest dates first. Unlike loadTransactions it adds no MORE
    // marker, and it keeps no scroll position. When nothing matches, items is cleared but no new
    // adapter is set.
    public void loadFilteredTransactions()
    {
        String query;
        
        try {
            db.openToRead();
            // this.query is the field set from the QUERY extra; the local query variable is reused
            // below for the notes lookups.
            query = this.query + " ORDER BY CAST(TRAN_DATE AS NUMBER) DESC,DTL_SL DESC";
            rows = db.executeSelect(query);
            items.clear();
            if (rows.size() > 0) {
                if (rows.size() > 0) {
                    // A map holding only REFRESH is always placed first, ahead of the transaction
                    // maps, whenever any rows exist.
                    HashMap refreshItem = new HashMap();
                    refreshItem.clear();
                    refreshItem.put("REFRESH", "1");
                    items.add(refreshItem);
                }
                for (int i = 0; i < rows.size(); i++) {
                    HashMap item = new HashMap();
                    item.clear();
                    item.put("ACC_NUM", accountNumber);
                    item.put("TRAN_DATE", ((ContentValues) rows.get(i)).getAsString("TRAN_DATE"));
                    item.put("TXN_ID", ((ContentValues) rows.get(i)).getAsString("TXN_ID"));
                    item.put("TXN_DB_CR", ((ContentValues) rows.get(i)).getAsString("TXN_DB_CR"));
                    item.put("TXN_AMT", ((ContentValues) rows.get(i)).getAsString("TXN_AMT"));
                    item.put("BAL_AFTER_TXN", ((ContentValues) rows.get(i)).getAsString("BAL_AFTER_TXN"));
                    item.put("TXN_NARRATION", ((ContentValues) rows.get(i)).getAsString("TXN_NARRATION"));
                    item.put("TXN_VALUE_DATE", ((ContentValues) rows.get(i)).getAsString("TXN_VALUE_DATE"));
                    // Notes are stored apart from the transactions, keyed by account, TRAN_DATE
                    // and TXN_ID, and are written by saveTranNotes.
                    query = "SELECT TXN_NOTES FROM ACCOUNT_TRAN_NOTES  WHERE ACC_NUM = '" 
                            + accountNumber + "' AND  TRAN_DATE = " 
                            + DatabaseUtils.sqlEscapeString(((ContentValues) rows.get(i)).getAsString("TRAN_DATE")) + " AND  TXN_ID = " 
                            + DatabaseUtils.sqlEscapeString(((ContentValues) rows.get(i)).getAsString("TXN_ID"));
                    ArrayList notes = db.executeSelect(query);
                    // A notes row that is blank after trimming counts as no notes, so each item
                    // always carries TXN_NOTES, either the text or an empty string.
                    if (notes.size() > 0 && !((ContentValues) notes.get(0)).getAsString("TXN_NOTES").trim().equalsIgnoreCase("")) {
                        item.put("TXN_NOTES", ((ContentValues) notes.get(0)).getAsString("TXN_NOTES"));
                    } else {
                        item.put("TXN_NOTES", "");
                    }
                    items.add(item);
                }
                adapter = new AccountTranAdaptor(activity, items, activity);
                listView.setAdapter(adapter);
            }
        } catch (Exception exception) {
            // Ignore exception
        } finally {
            db.close();
        }
    }

    // Copies each object in the TRAN_DETAILS array of the static response into ACCOUNT_TRAN and
    // hands its notes fields to saveTranNotes. It returns false when the array is missing or
    // empty, or when any step throws; rows written before the failing one stay in the table. It
    // runs on TransactionTask's background thread and keeps db open across the saveTranNotes
    // calls, which do not open it themselves.
    public boolean saveTranDetails()
    {
        
        // account, date, detail serial, txn id, debit/credit, amount, balance, narration, value date
        String[] values = {"", "", "", "", "", "", "", "", ""};
        try {
            db.openToRead();
            JSONArray tranList = (JSONArray)response.get("TRAN_DETAILS");
            if (tranList == null || tranList.size() <= 0) {
                return false;
            }
            for (Iterator iterator = tranList.iterator(); iterator.hasNext();) {
                JSONObject tranDetail = (JSONObject)iterator.next();
                values[0] = tranDetail.containsKey("ACCNUM") ? String.valueOf(tranDetail.get("ACCNUM")) : "";
                values[1] = tranDetail.containsKey("TRANDATE") ? String.valueOf(tranDetail.get("TRANDATE")) : "";
                // DTL_SL defaults to 0 when DTLSL is absent; it is written as a bare number below,
                // so a value that BigDecimal cannot parse throws and makes the method return
                // false.
                values[2] = "0";
                values[3] = "";
                if (tranDetail.containsKey("TXNID")) {
                    values[3] = String.valueOf(tranDetail.get("TXNID"));
                }
                values[4] = "";
                if (tranDetail.containsKey("TXNDBCR")) {
                    values[4] = String.valueOf(tranDetail.get("TXNDBCR"));
                }
                values[5] = "";
                if (tranDetail.containsKey("TXNAMT")) {
                    values[5] = String.valueOf(tranDetail.get("TXNAMT"));
                }
                values[6] = "";
                if (tranDetail.containsKey("BALAFTERTXN")) {
                    values[6] = String.valueOf(tranDetail.get("BALAFTERTXN"));
                }
                values[7] = "";
                if (tranDetail.containsKey("TXNNARRATION")) {
                    // Apostrophes are stripped from the narration before it is stored.
                    values[7] = String.valueOf(tranDetail.get("TXNNARRATION")).replace("'", "");
                }
                if (tranDetail.containsKey("DTLSL")) {
                    values[2] = String.valueOf(tranDetail.get("DTLSL"));
                }
                // TXN_VALUE_DATE is filled from TRANDATE as well.
                values[8] = tranDetail.containsKey("TRANDATE") ? String.valueOf(tranDetail.get("TRANDATE")) : "";
                String udanHeadCode = tranDetail.containsKey("TRANUR_HEADCD") 
                        ? String.valueOf(tranDetail.get("TRANUR_HEADCD")) : "";
                String udanNotes = tranDetail.containsKey("TRANUR_NOTES") 
                        ? String.valueOf(tranDetail.get("TRANUR_NOTES")) : "";
                rows = db.executeSelect("DELETE FROM ACCOUNT_TRAN WHERE TRAN_DATE='" + syncFromDate + "'");
                // INSERT OR REPLACE lets the same transaction arrive again without failing; the
                // other text values are quoted with sqlEscapeString, and the serial goes through
                // toPlainString so it is never written in exponent form.
                rows = db.executeSelect("INSERT OR REPLACE INTO ACCOUNT_TRAN(ACC_NUM,TRAN_DATE,TXN_ID,TXN_DB_CR,TXN_AMT,BAL_AFTER_TXN,TXN_NARRATION,DTL_SL,TXN_VALUE_DATE) VALUES(" 
                        + DatabaseUtils.sqlEscapeString(values[0]) + "," + DatabaseUtils.sqlEscapeString(values[1]) + "," 
                        + DatabaseUtils.sqlEscapeString(values[3]) + "," + DatabaseUtils.sqlEscapeString(values[4]) 
                        + "," + DatabaseUtils.sqlEscapeString(values[5]) + "," + DatabaseUtils.sqlEscapeString(values[6]) 
                        + "," + DatabaseUtils.sqlEscapeString(values[7]) + "," 
                        + new BigDecimal(values[2].trim()).toPlainString() + "," + DatabaseUtils.sqlEscapeString(values[8]) + ")");
                // Arguments follow saveTranNotes' order: the TRANUR_NOTES text goes in as the
                // notes and TRANUR_HEADCD as the head code, with the amount and the debit or
                // credit flag last.
                saveTranNotes(values[0], values[1], values[3], udanNotes, udanHeadCode, values[5], values[4]);
            }
            return true;
        } catch (Exception exception) {
            return false;
        } finally {
            db.close();
        }
    }

    // Rebuilds the list from every stored row of the account, ordered by numeric TXN_ID ascending
    // and then DTL_SL descending. The list holds a REFRESH marker, one map per row with its notes,
    // and a trailing MORE marker. The list keeps its scroll position across the rebuild. Does
    // nothing to the list when the account has no rows.
    public void loadTransactions()
    {
        String query;
       
        try {
            db.openToRead();
            query = "SELECT * FROM ACCOUNT_TRAN WHERE ACC_NUM = '" + accountNumber + "'";
            query = query + " ORDER BY CAST(TXN_ID AS NUMBER) ASC,DTL_SL DESC";
            rows = db.executeSelect(query);
            items.clear();
            if (rows.size() > 0) {
                if (rows.size() > 0) {
                    HashMap refreshItem = new HashMap();
                    refreshItem.clear();
                    refreshItem.put("REFRESH", "1");
                    items.add(refreshItem);
                }
                for (int i = 0; i < rows.size(); i++) {
                    HashMap item = new HashMap();
                    item.clear();
                    item.put("ACC_NUM", accountNumber);
                    item.put("TRAN_DATE", ((ContentValues) rows.get(i)).getAsString("TRAN_DATE"));
                    item.put("TXN_ID", ((ContentValues) rows.get(i)).getAsString("TXN_ID"));
                    item.put("TXN_DB_CR", ((ContentValues) rows.get(i)).getAsString("TXN_DB_CR"));
                    item.put("TXN_AMT", ((ContentValues) rows.get(i)).getAsString("TXN_AMT"));
                    item.put("BAL_AFTER_TXN", ((ContentValues) rows.get(i)).getAsString("BAL_AFTER_TXN"));
                    item.put("TXN_NARRATION", ((ContentValues) rows.get(i)).getAsString("TXN_NARRATION"));
                    item.put("TXN_VALUE_DATE", ((ContentValues) rows.get(i)).getAsString("TXN_VALUE_DATE"));
                    query = "SELECT TXN_NOTES FROM ACCOUNT_TRAN_NOTES  WHERE ACC_NUM = '" 
                            + accountNumber + "' AND  TRAN_DATE = " + DatabaseUtils.sqlEscapeString(((ContentValues) rows.get(i)).getAsString("TRAN_DATE")) 
                            + " AND  TXN_ID = " + DatabaseUtils.sqlEscapeString(((ContentValues) rows.get(i)).getAsString("TXN_ID").trim());
                    ArrayList notes = db.executeSelect(query);
                    if (notes.size() > 0 && !((ContentValues) notes.get(0)).getAsString("TXN_NOTES").trim().equalsIgnoreCase("")) {
                        item.put("TXN_NOTES", ((ContentValues) notes.get(0)).getAsString("TXN_NOTES"));
                    } else {
                        item.put("TXN_NOTES", "");
                    }
                    items.add(item);
                }
                // After the REFRESH marker and at least one row, the size is already above one, so
                // a MORE marker is appended whenever any rows exist.
                if (items.size() > 1) {
                    HashMap moreItem = new HashMap();
                    moreItem.clear();
                    moreItem.put("MORE", "1");
                    items.add(moreItem);
                }
                adapter = new AccountTranAdaptor(activity, items, activity);
                // The last visible position is read before the adapter is replaced and restored
                // after it, so rows loaded for an older month do not throw the user back to the
                // top.
                int lastScrollY = listView.getLastVisiblePosition();
                listView.setAdapter(adapter);
                if (lastScrollY > 0) {
                    listView.setSelectionFromTop(lastScrollY, 0);
                }
            }
        } catch (Exception exception) {
            // Ignore exception
        } finally {
            db.close();
        }
    }

    // Handles actions passed in by name. ADD_NOTES opens the notes screen for one transaction, and
    // LOAD_MORE asks the server for the next older month.
    public void makeServerCall(String action, String details)
    {
        if (action.equalsIgnoreCase("ADD_NOTES")) {
            // details holds up to nine @@@-separated fields: account, date, id, debit or credit,
            // amount, balance, narration, notes and value date. Fields beyond the array's end are
            // simply not put. Because String.split drops trailing empty strings, "A@@@B@@@C@@@@@@"
            // yields only ACNUM, TRNDATE and TXN_ID.
            String componentDetailsArray[] = details.split("@@@");
            Intent intent = new Intent(activity, EbookAddNotes.class);
            if (componentDetailsArray.length > 0) {
                intent.putExtra("ACNUM", componentDetailsArray[0]);
            }
            if (componentDetailsArray.length > 1) {
                intent.putExtra("TRNDATE", componentDetailsArray[1]);
            }
            if (componentDetailsArray.length > 2) {
                intent.putExtra("TXN_ID", componentDetailsArray[2]);
            }
            if (componentDetailsArray.length > 3) {
                intent.putExtra("TXN_DB_CR", componentDetailsArray[3]);
            }
            if (componentDetailsArray.length > 4) {
                intent.putExtra("TXN_AMT", componentDetailsArray[4]);
            }
            if (componentDetailsArray.length > 5) {
                intent.putExtra("BAL_AFTER_TXN", componentDetailsArray[5]);
            }
            if (componentDetailsArray.length > 6) {
                intent.putExtra("TXN_NARRATION", componentDetailsArray[6]);
            }
            if (componentDetailsArray.length > 7) {
                intent.putExtra("TXN_NOTES", componentDetailsArray[7]);
            }
            if (componentDetailsArray.length > 8) {
                intent.putExtra("TXN_VALUE_DATE", componentDetailsArray[8]);
            }
            // requestAddNotes marks the result, so onActivityResult reloads the list when the
            // notes screen returns OK.
            startActivityForResult(intent, requestAddNotes);
        } else if (action.equalsIgnoreCase("LOAD_MORE")) {
            // Loading older months is allowed only while no search filter is active;
            // onActivityResult empties query when the filter is cancelled.
            if (query.equalsIgnoreCase("")) {
                requestSync("ACSTAT");
            }
        }
    }

    // Stores a transaction's notes and head code across three tables. LCODEPB_TRAN_UDANOTE links
    // the transaction to a serial in LCODEPB_UDATRAN, and ACCOUNT_TRAN_NOTES holds the text that
    // the list shows. It uses db as the caller left it open, and it swallows every exception, so a
    // bad amount or serial skips the rest for this transaction only. The accountNumber parameter
    // hides the field of the same name.
    public void saveTranNotes(String accountNumber, String transactionDate, String transactionId, String transactionNotes, String udaHeadCode, String transactionAmount, String transactionType)
    {
        String udanNotes;
        long udanSrl;
        long udatSl;
        
        udanNotes = "";
        udanSrl = 0L;
        udatSl = 0L;
        
        try {
            rows = db.executeSelect("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE,TRAN_UDAN_SRL  FROM LCODEPB_TRAN_UDANOTE  WHERE TRAN_UDAN_ACNUM=" 
                    + DatabaseUtils.sqlEscapeString(accountNumber) + " AND  TRAN_UDAN_DATE = " + DatabaseUtils.sqlEscapeString(transactionDate) 
                    + " AND  TRAN_UDAN_CBSREFNUM = " + DatabaseUtils.sqlEscapeString(transactionId));
            // udanSrl is the serial that the link table recorded when this transaction was last
            // saved, or 0 when there is none.
            if (rows.size() > 0) {
                udanSrl = Long.parseLong(((ContentValues) rows.get(0)).getAsString("TRAN_UDAN_SRL").trim());
            }
            // A new LCODEPB_UDATRAN serial is taken only when both notes and a head code are
            // present: one more than the highest serial for this user and head code, or 1 when MAX
            // returns null because there are none yet. For example, a current maximum of 4 gives
            // 5.
            if (!transactionNotes.trim().equalsIgnoreCase("") && !udaHeadCode.equalsIgnoreCase("")) {
                rows = db.executeSelect("SELECT MAX(UDAT_SL) CNTR FROM LCODEPB_UDATRAN  WHERE UDAT_USERID = '" 
                        + ApplicationReference.userId + "' AND  UDAT_UDA_ACNUM=" + DatabaseUtils.sqlEscapeString(udaHeadCode));
                if (rows.size() > 0) {
                    udanNotes = ((ContentValues) rows.get(0)).getAsString("CNTR");
                    if (udanNotes == null) {
                        udatSl = 1L;
                    } else {
                        udatSl = Long.parseLong(((ContentValues) rows.get(0)).getAsString("CNTR").trim()) + 1L;
                    }
                }
                rows.clear();
            }
            // Removes the entry saved under the serial found above, so saving the same transaction
            // again replaces its old entry instead of adding a second. With no link row, udanSrl
            // is 0 and the delete targets serial 0.
            udanNotes = "DELETE FROM LCODEPB_UDATRAN WHERE  UDAT_USERID = '" + ApplicationReference.userId + "' AND  UDAT_UDA_ACNUM = " 
                    + DatabaseUtils.sqlEscapeString(udaHeadCode) + " AND  UDAT_SL = " + udanSrl;
            db.executeSelect(udanNotes);            
            if (!transactionNotes.trim().equalsIgnoreCase("") && !udaHeadCode.trim().equalsIgnoreCase("")) {
                if (udatSl == 0L) {
                    udatSl++;
                }
                // Commas are stripped from the amount before BigDecimal parses it, and from the
                // remarks; an amount that still will not parse throws and ends the method.
                udanNotes = "INSERT OR REPLACE INTO LCODEPB_UDATRAN(UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL,UDAT_TRANDT,UDAT_TRANAMT,UDAT_DRCR,UDAT_REMARKS)  VALUES('" 
                        + ApplicationReference.userId + "'," + DatabaseUtils.sqlEscapeString(udaHeadCode) + "," + udatSl 
                        + "," + DatabaseUtils.sqlEscapeString(transactionDate) + "," 
                        + new BigDecimal(transactionAmount.replace(",", "").trim()).toPlainString() 
                        + "," + DatabaseUtils.sqlEscapeString(transactionType) + "," 
                        + DatabaseUtils.sqlEscapeString(transactionNotes.replace(",", "")) + ")";
                db.executeSelect(udanNotes);
            } else if (!udaHeadCode.trim().equalsIgnoreCase("")) {
                // On this path notes are empty, so no serial was computed above and udatSl goes
                // from 0 to 1.
                if (udatSl == 0L) {
                    udatSl++;
                }
                udanNotes = "UPDATE LCODEPB_UDATRAN  SET UDAT_REMARKS =" + DatabaseUtils.sqlEscapeString(transactionNotes.trim()) 
                        + " WHERE UDAT_USERID = '" + ApplicationReference.userId + "' AND  UDAT_UDA_ACNUM = " 
                        + DatabaseUtils.sqlEscapeString(udaHeadCode) + " AND  UDAT_SL = '" + udatSl + "'";
                db.executeSelect(udanNotes);
            }
            // Only non-blank notes reach ACCOUNT_TRAN_NOTES, the table that loadTransactions and
            // loadFilteredTransactions read.
            if (!transactionNotes.trim().equalsIgnoreCase("")) {
                udanNotes = "INSERT OR REPLACE INTO ACCOUNT_TRAN_NOTES(ACC_NUM,TRAN_DATE,TXN_ID,TXN_NOTES) VALUES(" 
                        + DatabaseUtils.sqlEscapeString(accountNumber) + "," + DatabaseUtils.sqlEscapeString(transactionDate) + "," 
                        + DatabaseUtils.sqlEscapeString(transactionId) + "," + DatabaseUtils.sqlEscapeString(transactionNotes) + ")";
                db.executeSelect(udanNotes);
            }
            // The serial written here is the one the next call reads back as udanSrl at the top of
            // this method.
            if (!udaHeadCode.trim().equalsIgnoreCase("") || !transactionNotes.trim().equalsIgnoreCase("")) {
                udanNotes = "INSERT OR REPLACE INTO LCODEPB_TRAN_UDANOTE(TRAN_UDAN_ACNUM,TRAN_UDAN_DATE,TRAN_UDAN_CBSREFNUM,TRAN_UDAN_SRL,TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE)  VALUES(" 
                        + DatabaseUtils.sqlEscapeString(accountNumber) + "," + DatabaseUtils.sqlEscapeString(transactionDate) + "," 
                        + DatabaseUtils.sqlEscapeString(transactionId) + ",'" + udatSl + "'," 
                        + DatabaseUtils.sqlEscapeString(udaHeadCode) + "," + DatabaseUtils.sqlEscapeString(transactionNotes) + ")";
                db.executeSelect(udanNotes);
            }
        } catch (Exception exception) {
            // Ignore exception
        }
    }

    // Turns a sync action into a form submission; any other action name does nothing.
    public void requestSync(String action)
    {
        if (action.equalsIgnoreCase("ACSTAT")) {
            submitForm(action);
        } else if (action.equalsIgnoreCase("NEW_ACSTAT")) {
            // Switches off the indicator that onRefresh has just switched on.
            swipeRefresh.setRefreshing(false);
            submitForm(action);
        }
    }

    // Pull-to-refresh always resyncs the current month through NEW_ACSTAT.
    @Override
    public void onRefresh()
    {
        swipeRefresh.setRefreshing(true);
        requestSync("NEW_ACSTAT");
    }

    @Override
    public JSONObject process_submit(String action, JSONObject paramMap)
    {
        String accountSyncDate = "";
        Calendar calendar = null;
        DateFormat dateFormat;
        
        if (action.equalsIgnoreCase("ACSTAT")) {
            String query;
            
            query = "SELECT * FROM ACNO_SYNC_DATE WHERE  ACNUM = '" + accountNumber + "'";
            db.openToRead();
            rows = db.executeSelect(query);
            db.close();
            // With no sync row, accountSyncDate stays empty, parsing throws, and the dates from
            // the last request are sent again, or empty strings on a first run.
            if (rows.size() > 0) {
                accountSyncDate = String.valueOf(((ContentValues) rows.get(0)).get("SYNC_END_DATE"));
            }
            try {
                dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = dateFormat.parse(accountSyncDate);
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The range ends the day before the stored end date and starts on the first of
                // that same month. An end date on day 1 of a month therefore requests the whole
                // previous month. After the reply, responsehandler stores that first day as the
                // new end date, so each ACSTAT steps one month further back.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                syncUptoDate = dateFormat.format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                syncFromDate = dateFormat.format(calendar.getTime());                
            } catch (ParseException parseException) {
            }
            paramMap.put("EXECUTOR_TOKEN", action);
            paramMap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
            paramMap.put("CUSTOMER_ID", ApplicationReference.userId);
            paramMap.put("ACCOUNT_NUM", accountNumber);
            paramMap.put("FROM_DATE", syncFromDate);
            paramMap.put("UPTO_DATE", syncUptoDate);
        } else if (action.equalsIgnoreCase("NEW_ACSTAT")) {
            calendar = Calendar.getInstance();
            dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            // The default refresh range runs from the first of the current month to today.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            syncFromDate = dateFormat.format(calendar.getTime());
            calendar = Calendar.getInstance();
            syncUptoDate = dateFormat.format(calendar.getTime());
            db.openToRead();
            rows = db.executeSelect("SELECT * FROM ACNO_SYNC_DATE WHERE  ACNUM='" + accountNumber + "'");
            db.close();
            if (rows.size() > 0) {
                String accountStartDate = String.valueOf(((ContentValues) rows.get(0)).get("SYNC_START_DATE"));
                try {
                    // SimpleDateFormat.parse(String) reads from the start and ignores trailing
                    // text, so the appended time is ignored by this dd-MM-yyyy pattern.
                    Date date = dateFormat.parse(syncFromDate + " 00:00:00");
                    Date startDate = dateFormat.parse(accountStartDate + " 00:00:00");
                    long dateDiff = dateDifference(date, startDate);
                    // When dateDifference between the first of this month and the stored
                    // SYNC_START_DATE is under 45, the refresh starts at that stored date.
                    // Otherwise the stored sync dates and transactions are deleted for every
                    // account, not just this one, and the refresh starts again from the current
                    // month.
                    if (dateDiff < 45) {
                        syncFromDate = accountStartDate;
                        calendar = Calendar.getInstance();
                        syncUptoDate = dateFormat.format(calendar.getTime());
                    } else {
                        db.openToRead();
                        db.executeSelect("DELETE FROM ACNO_SYNC_DATE");
                        db.executeSelect("DELETE FROM ACCOUNT_TRAN");
                        db.close();
                        calendar = Calendar.getInstance();
                        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                        syncFromDate = dateFormat.format(calendar.getTime());
                        calendar = Calendar.getInstance();
                        syncUptoDate = dateFormat.format(calendar.getTime());
                    }
                } catch (ParseException parseException1) {
                }
            }
            
            paramMap.put("EXECUTOR_TOKEN", "ACSTAT");
            paramMap.put("MOBILE_NUMBER", ApplicationReference.MOBILE_NUMBER);
            paramMap.put("CUSTOMER_ID", ApplicationReference.userId);
            paramMap.put("ACCOUNT_NUM", accountNumber);
            paramMap.put("FROM_DATE", syncFromDate);
            paramMap.put("UPTO_DATE", syncUptoDate);
        }
        return paramMap;
    }

    @Override
    public void responsehandler(String action, JSONObject responseData)
    {
        String query;

        try {
            _validate = false;
            if (responseData.containsKey("STATUS") && responseData.get("STATUS").equals("D")) {
                showDeregisterApp(getErrorMessage(), db);
                return;
            }
            if (action.equals("ACSTAT")) {
                if (isError()) {
                    showAlertBox(getErrorMessage());
                } else {
                    db.openToRead();
                    query = 
                            "SELECT * FROM ACNO_SYNC_DATE WHERE  ACNUM='" 
                            + accountNumber + "'";
                    rows = db.executeSelect(query);
                    if (rows.size() > 0) {
                        // Moves the end bound back to the first day of the month just requested,
                        // which is where the next LOAD_MORE range is worked out from.
                        query = "UPDATE ACNO_SYNC_DATE SET SYNC_END_DATE = '" 
                                + syncFromDate + "'  " + "WHERE ACNUM='" + accountNumber + "'";
                        db.executeSelect(query);
                    }
                    db.close();
                    if (responseData.containsKey("TRAN_DETAILS")) {
                        JSONArray tranList = (JSONArray)responseData.get("TRAN_DETAILS");
                        if (tranList != null && tranList.size() > 0) {
                            // The rows are passed to TransactionTask through the static response
                            // field, which saveTranDetails reads on the background thread.
                            response = responseData;
                            query = "LOAD_MORE_ACC_TRAN";
                            new TransactionTask().execute(new String[] {
                                query
                            });
                        } else {
                            showAlertBox("Account Details not found.");
                        }
                    } else if (responseData.containsKey("NO_ROW")) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        // The month requested had no transactions, so a placeholder row is stored
                        // under the last day of the range, as yyyyMMdd. Its TXN_ID is that date
                        // followed by six zeros, its amounts and DTL_SL are zero, and its
                        // narration carries the NO_ROW@@@ prefix that deletePlaceholderRows looks
                        // for.
                        Date syncDate = simpleDateFormat.parse(syncUptoDate);
                        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        String value = simpleDateFormat.format(syncDate);
                        db.openToRead();
                        query = 
                                "INSERT OR REPLACE INTO ACCOUNT_TRAN(ACC_NUM,TRAN_DATE,TXN_ID,TXN_DB_CR,TXN_AMT,BAL_AFTER_TXN,TXN_NARRATION,DTL_SL,TXN_VALUE_DATE) VALUES ('" 
                                + accountNumber + "','" + value + "','" 
                                +  (value + "000000") + "','0','0','0','NO_ROW@@@[" 
                                + monthInWords(syncUptoDate) + "]',0,'" + value + "')";
                        rows = db.executeSelect(query);
                        db.close();
                        // db is already closed here, as deletePlaceholderRows opens it itself.
                        deletePlaceholderRows();
                        activity.runOnUiThread(new Runnable() {

                            public void run()
                            {
                                loadTransactions();
                            }
                        });
                    }
                }
            } else if (action.equals("NEW_ACSTAT")) {
                if (isError()) {
                    showAlertBox(getErrorMessage());
                } else {
                    db.openToRead();
                    query = "SELECT * FROM ACNO_SYNC_DATE WHERE  ACNUM='" 
                            + accountNumber + "'";
                    rows = db.executeSelect(query);
                    if (rows.size() > 0) {
                        // A refresh records today, the end of its range, as the new start bound,
                        // which process_submit compares against on the next refresh.
                        query = "UPDATE ACNO_SYNC_DATE SET SYNC_START_DATE = '" 
                                + syncUptoDate + "'  WHERE ACNUM='" + accountNumber + "'";
                        db.executeSelect(query);
                    } else {
                        // With no row yet, the start bound is today and the end bound is the first
                        // of this month, so the first LOAD_MORE asks for the previous month.
                        query = 
                                "INSERT OR REPLACE INTO ACNO_SYNC_DATE(ACNUM,SYNC_START_DATE,SYNC_END_DATE) " 
                                + " VALUES " + "('" + accountNumber + "','" + syncUptoDate 
                                + "','" + syncFromDate + "')";
                        db.executeSelect(query);
                    }
                    db.close();
                    if (responseData.containsKey("TRAN_DETAILS")) {
                        JSONArray tranList = (JSONArray)responseData.get("TRAN_DETAILS");
                        if (tranList != null && tranList.size() > 0) {
                            response = responseData;
                            // REFRESH_ACC_TRAN makes TransactionTask restart this screen once the
                            // rows are saved, instead of only reloading the list.
                            query = "REFRESH_ACC_TRAN";
                            new TransactionTask().execute(new String[] {
                                query
                            });
                        } else {
                            showAlertBox("Account Details not found.");
                        }
                    } else if (responseData.containsKey("NO_ROW")) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        Date syncDate = simpleDateFormat.parse(syncUptoDate);
                        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        String value = simpleDateFormat.format(syncDate);
                        db.openToRead();
                        query = "INSERT OR REPLACE INTO ACCOUNT_TRAN(ACC_NUM,TRAN_DATE,TXN_ID,TXN_DB_CR,TXN_AMT,BAL_AFTER_TXN,TXN_NARRATION,DTL_SL,TXN_VALUE_DATE) VALUES ('" 
                                + accountNumber + "','" + value + "','" 
                                + (value + "000000") + "','0','0','0','NO_ROW@@@[" 
                                + monthInWords(syncUptoDate) + "]',0,'" + value + "')";
                        rows = db.executeSelect(query);
                        db.close();
                        deletePlaceholderRows();
                        activity.runOnUiThread(new Runnable() {

                            public void run()
                            {
                                loadTransactions();
                            }
                        });
                    }
                }
            }
        } 
        catch (Exception exception) {
        }
        finally {
            _validate = true;
        }
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == requestAddNotes) {
            loadTransactions();
            return;
        }
        if (resultCode == RESULT_OK && requestCode == requestSearchFilter) {
            // A non-empty query here also blocks LOAD_MORE in makeServerCall until the filter is
            // cancelled.
            query = intent.getStringExtra("QUERY");
            intent.getStringExtra("COUNT");
            remarks = intent.getStringExtra("REMARKS");
            fromAmount = intent.getStringExtra("FROMAMT");
            uptoAmount = intent.getStringExtra("UPTOAMT");
            tranType = intent.getStringExtra("TRANTYPE");
            filter = intent.getStringExtra("FILTER");
            fromDate = intent.getStringExtra("FROMDATE");
            uptoDate = intent.getStringExtra("UPTODATE");
            loadFilteredTransactions();
            return;
        }
        if (resultCode == RESULT_CANCELED && requestCode == requestSearchFilter) {
            remarks = "";
            fromAmount = "";
            uptoAmount = "";
            tranType = "";
            filter = "";
            fromDate = "";
            uptoDate = "";
            query = "";
            loadTransactions();
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try {
            // The static activity field is what TransactionTask and the ADD_NOTES intent use as
            // their Activity.
            activity = this;
            appContext = this;
            commonContext = this;
            db = new DBHandler(getBaseContext());
            TextView firstTextView = (TextView)findViewById(R.id.firstHeaderLabel);
            TextView secondTextView = (TextView)findViewById(R.id.secondHeaderLabel);
            TextView thirdTextView = (TextView)findViewById(R.id.thirdHeaderLabel);
            TextView fourthTextView = (TextView)findViewById(R.id.fourthHeaderLabel);
            accountNoView = (TextView)findViewById(R.id.accountNumberText);
            swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
            listView = (ListView)findViewById(android.R.id.list);
            swipeRefresh.setOnRefreshListener(this);
            filterButton = (ImageView)findViewById(R.id.filterButton);
            firstTextView.setTypeface(ApplicationReference.font1);
            secondTextView.setTypeface(ApplicationReference.font1);
            thirdTextView.setTypeface(ApplicationReference.font1);
            fourthTextView.setTypeface(ApplicationReference.font1);
            accountNoView.setTypeface(ApplicationReference.font1);
            
            accountNumber = getIntent().getStringExtra("AC_NO");
            accountNoView.setText(accountNumber);
            // The calendar field is moved to the first of the month for the default from-date and
            // then replaced with the current time for the up-to date. The field itself is left
            // holding the current time.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            fromDate = dateFormat.format(calendar.getTime());
            calendar = Calendar.getInstance();
            uptoDate = dateFormat.format(calendar.getTime());
            loadTransactions();
            filterButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v)
                {
                // Every current filter value is passed to the filter screen so it can open with
                // the last choices.
                Intent intent = new Intent(activity, EbookSearchFilter.class);
                intent.putExtra("AC_NO", accountNumber);
                intent.putExtra("REMARKS", remarks);
                intent.putExtra("FROMAMT", fromAmount);
                intent.putExtra("UPTOAMT", uptoAmount);
                intent.putExtra("TRANTYPE", tranType);
                intent.putExtra("FILTER", filter);
                intent.putExtra("FROMDATE", fromDate);
                intent.putExtra("UPTODATE", uptoDate);
                startActivityForResult(intent, getRequestSearchFilter());
               }
            });
        } catch (Exception exception) {
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        commonContext = activity;
        if (!checkAppSession()) {
            showAlertBoxRelaunchApp(getResources().getString(R.string.sessionExpiredMessage));
        }
    }

    // Static fields are shared by every instance of this screen and are reassigned in onCreate.
    public static Activity activity;

    public TextView accountNoView;
    public ListView listView;
    // Holds raw HashMaps: a REFRESH marker, one map per transaction, and in the full list a MORE
    // marker.
    public ArrayList items;
    public AccountTranAdaptor adapter;
    public SwipeRefreshLayout swipeRefresh;
    public String accountNumber;
    public String remarks;
    public String fromAmount;
    public String uptoAmount;
    public String tranType;
    public String filter;
    public ImageView filterButton;
    public Calendar calendar;
    public SimpleDateFormat dateFormat;
    public String fromDate;
    public String uptoDate;
    // The filter screen's SQL; an empty string means no filter is active.
    public String query;
    public static int requestAddNotes = 1;
    // Range of the sync in flight, kept as dd-MM-yyyy, written by process_submit and read by
    // responsehandler.
    public String syncFromDate;
    public String syncUptoDate;
    // Shared result of the last select. Many methods overwrite it, including saveTranDetails on
    // the background thread.
    public ArrayList rows;
    public static int requestSearchFilter = 2;

    // Holds the last reply with transactions, from responsehandler until saveTranDetails reads it.
    public static JSONObject response;
    public static Context appContext;
    public DBHandler db;

    // Saves a reply's transactions off the UI thread, then reloads or restarts the screen. It
    // takes one action string and returns that action joined to the result with @@@, for example
    // REFRESH_ACC_TRAN@@@true.
    public class TransactionTask extends AsyncTask
    {

        public TransactionTask()
        {
        }

        @Override
        public Object doInBackground(Object pArgs[])
        {
            String[] params = (String[])pArgs;
            return processInBackground(params);
        }

        @Override
        public void onPostExecute(Object pResult)
        {
            String result = (String)pResult;
            handleResult(result);
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            AccountTran.activity.runOnUiThread(new Runnable() {

                public void run()
                {
                    startProgress();
                }
            });
        }

        public String processInBackground(String ...params)
        {
            boolean success = false;
            
            if (params[0].equalsIgnoreCase("REFRESH_ACC_TRAN") || params[0].equalsIgnoreCase("LOAD_MORE_ACC_TRAN")) {
                success = saveTranDetails();
                // Placeholders are removed after the rows are saved, so a month that has just
                // received transactions loses its NO_ROW marker.
                cleanPlaceholders(AccountTran.this);
            }
            return params[0] + "@@@" + success;
        }

        /**
         * Runs on the UI thread after the background work. It stops the progress indicator, then
         * acts on the action and success flag packed by processInBackground.
         */
        public void handleResult(String result)
        {
            super.onPostExecute(result);
            activity.runOnUiThread(new Runnable() {

                public void run()
                {
                    stopProgress();
                }
            });
            String[] resultArray = result.split("@@@");
            if (resultArray[1].equalsIgnoreCase("true")) {
                if (resultArray[0].equalsIgnoreCase("REFRESH_ACC_TRAN")) {
                    // A successful refresh starts a new instance of this screen for the same
                    // account and finishes this one, so the list is rebuilt from scratch.
                    Intent intent = new Intent(activity, AccountTran.class);
                    intent.putExtra("AC_NO", accountNumber);
                    startActivity(intent);
                    finish();
                } else if (resultArray[0].equalsIgnoreCase("LOAD_MORE_ACC_TRAN")) {
                    loadTransactions();
                }
            } else if (resultArray[0].equalsIgnoreCase("REFRESH_ACC_TRAN") || resultArray[0].equalsIgnoreCase("LOAD_MORE_ACC_TRAN")) {
                showAlertBox("Transaction details not found!");
            }
        }

    }

}
