/*
 * Shows the current user's personal ledger heads with a balance for each, as a list and a bar
 * chart, and moves ledger data to and from a server. showLedgerList reads the local head table and
 * computes each balance with computeHeadBalance. It fills the static leaderSummaries list, which
 * the list adapter and buildChartData both read. Upload first runs buildUploadPayload, which
 * flattens three tables into text fields; process_submit puts those fields into the request. For
 * download, responsehandler stores the returned arrays in static fields, and the DownloadLedger
 * task writes them locally through syncLedgerToDatabase before the activity restarts.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class EbookLedger extends CommonActivity {
    /**
     * Set to this in onCreate so anonymous listeners and the inner task can reach the activity.
     */
    public Activity activity;
    /**
     * Becomes true only once onCreate has built the list and adapter. If setup throws before that,
     * onResume skips its list rebuild.
     */
    public boolean loaded=false;
    /**
     * Static, so every instance of this activity shares it. showLedgerList clears it and refills
     * it in place. Each map holds LEADER_HEAD, LEADER_BALANCE, LEADER_BALANCE_TYPE and
     * LEADER_COLOR.
     */
    public static ArrayList<HashMap<String, String>> leaderSummaries = new ArrayList<HashMap<String, String>>();
    public Context context;
    /**
     * Filled by responsehandler from a GET_PER_LED reply and read later by syncLedgerToDatabase on
     * the background thread.
     */
    public static JSONArray headList, transactionList, remarksList;
    public DBHandler db;
    /**
     * Time of the last accepted tap, shared by all three cards. A tap on any card within 1000 ms
     * of the last accepted tap on any card is ignored.
     */
    public long mLastClickTime = 0;
    /**
     * Only a RESULT_OK for createRequestCode triggers the reload in onActivityResult.
     */
    public static int createRequestCode= 1,detailRequestCode= 2;
    public ListView listView;
    public EbookLedgerAdaptor adapter;
    /**
     * rows is reused by buildUploadPayload. notesData, with headData and transactionData below,
     * holds the upload text that process_submit sends.
     */
    public ArrayList<ContentValues> rows;public String notesData="";
    public CardView cardCreateLedger,cardUploadLedger,cardDownloadLedger;
    public String headData="",transactionData="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
          try {
              activity=this;context=this;
              db = new DBHandler(context);cardCreateLedger=(CardView)findViewById(R.id.cardlayoutCreateLedger);
              // showLedgerList runs before the adapter is built, so the adapter is handed an
              // already filled leaderSummaries.
              cardUploadLedger=(CardView)findViewById(R.id.cardlayoutUploadLedger);cardDownloadLedger=(CardView)findViewById(R.id.cardlayoutDownloadLedger);listView = (ListView) findViewById(android.R.id.list);showLedgerList();
              adapter = new EbookLedgerAdaptor(activity, leaderSummaries, activity);listView.setAdapter(adapter);
              loaded=true;cardCreateLedger.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View button) {
                  // elapsedRealtime is monotonic, so wall-clock changes do not affect the check.
                  // Example: an accepted tap at 5000 ms makes a tap at 5600 ms (gap 600) return
                  // early without updating the time, so a tap at 6100 ms is accepted.
                  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ return;}mLastClickTime = SystemClock.elapsedRealtime();
                  Intent intent = new Intent(activity, EbookCreateLedger.class);startActivityForResult(intent, createRequestCode);
                  }});
              cardUploadLedger.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View button) {
                  // The payload is rebuilt before the check so both the check and process_submit
                  // see current data. Only notes and transactions are tested, so heads alone lead
                  // to the "No records" alert.
                  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ return;}mLastClickTime = SystemClock.elapsedRealtime();buildUploadPayload();
                  if (notesData.isEmpty() && transactionData.isEmpty()) { showAlertBox("No records to upload"); }
                  else { startSync("UPLD_PER_LED"); }
                  }});cardDownloadLedger.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View button) {
                  // Download sends only the service type and user id, so no payload is built
                  // first.
                  if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){ return;}mLastClickTime = SystemClock.elapsedRealtime(); startSync("GET_PER_LED");
                  }});
          }
          catch (Exception e){

          }
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String sqlEscape(String value) {
          // Null passes through as null, which string concatenation later writes as the text null.
          // Example: O'Neil becomes O''Neil.
          return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns "<formatted balance>/<POSITIVE|NEGATIVE>". Any exception before the final formatting
     * leaves the default "0.00/POSITIVE".
     */
    public String computeHeadBalance(String aCNTNo){
          String vBALANCETYPE = "POSITIVE";
          String vBal = "0.00";
          try {
              BigDecimal totalOpBalance = new BigDecimal("0");
              BigDecimal totalTranAmt = new BigDecimal("0");
              String strUDA = "SELECT * FROM LCODEPB_UDA WHERE  UDA_USERID = '" + ApplicationReference.userId + "' AND UDA_UDA_ACNUM = '" + sqlEscape(aCNTNo) + "'";
              ArrayList<ContentValues> rowsUDA = db.executeSelect(strUDA);
              // Only the first head row is used. With no row the opening balance stays zero.
              if (rowsUDA.size() > 0) {
                  BigDecimal mOPBAL = new BigDecimal("0");
                  // A null or empty opening balance counts as zero.
                  if (rowsUDA.get(0).getAsString("UDA_OPBAL") != null && !rowsUDA.get(0).getAsString("UDA_OPBAL").equalsIgnoreCase("")) {
                      mOPBAL = new BigDecimal(rowsUDA.get(0).getAsString("UDA_OPBAL"));
                  }
                  // The opening side is matched exactly against "D". Any other value, including
                  // lower-case "d", adds.
                  if (rowsUDA.get(0).getAsString("UDA_DRCR").equals("D")) {
                      totalOpBalance = totalOpBalance.subtract(mOPBAL);
                  } else {
                      totalOpBalance = totalOpBalance.add(mOPBAL);
                  }
              }
              String strTran = "SELECT * FROM LCODEPB_UDATRAN WHERE  UDAT_USERID = '" + ApplicationReference.userId + "' AND UDAT_UDA_ACNUM = '" + sqlEscape(aCNTNo) + "' ORDER BY UDAT_SL";
              ArrayList<ContentValues> rowsTran = db.executeSelect(strTran);
              // Transactions are applied in UDAT_SL order. Example: opening 100 credit, then D 30
              // and C 10, gives 100 − 30 + 10 = 80, POSITIVE.
              for (int k = 0; k < rowsTran.size(); k++) {
                  BigDecimal tAMT = new BigDecimal("0");
                  if (rowsTran.get(k).getAsString("UDAT_TRANAMT") != null && !rowsTran.get(k).getAsString("UDAT_TRANAMT").equalsIgnoreCase("")) {
                      tAMT = new BigDecimal(rowsTran.get(k).getAsString("UDAT_TRANAMT"));
                  }
                  if (rowsTran.get(k).getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
                      // Each step builds from the running total in totalOpBalance and then writes
                      // the result back into it, so totalOpBalance carries the balance forward.
                      // Here the debit test ignores case.
                      totalTranAmt = totalOpBalance.subtract(tAMT);
                  } else {
                      totalTranAmt = totalOpBalance.add(tAMT);
                  }
                  totalOpBalance=totalTranAmt;
              }
              int comparisonResult = totalOpBalance.compareTo(new BigDecimal("0"));
              // A balance of exactly zero is reported as NEGATIVE, as is any balance below zero.
              if (comparisonResult == -1 || comparisonResult == 0) {  vBALANCETYPE = "NEGATIVE";  }
              vBal = format(String.valueOf(totalOpBalance));
          } catch (Exception e) {
          }
          return vBal + "/" + vBALANCETYPE;
    }

    /**
     * Returns false only when the database cannot be opened for writing. Each of the three insert
     * blocks swallows its own exception, which stops just that block, so partial writes still
     * return true.
     */
    public boolean syncLedgerToDatabase(){
          try {
              try {
                  db.openToWrite();
              } catch (Exception e) {
                  return false;
              }
              try {
                  if (headList != null && headList.size() > 0) {
                      // A missing key leaves an empty string. A key present with a JSON null
                      // becomes the text null through String.valueOf.
                      for (Object infoDetailObj : headList) { JSONObject infoDetailList = (JSONObject) infoDetailObj;
                          String OP_DATE = "",CL_BAL = "",CURR_CODE = "",OP_BAL_TYPE = "",OP_BAL = "",CATEG_CODE = "",REMARKS = "";
                          if (infoDetailList.containsKey("OP_DATE")) { OP_DATE = String.valueOf(infoDetailList.get("OP_DATE")); }
                          if (infoDetailList.containsKey("CL_BAL")) { CL_BAL = String.valueOf(infoDetailList.get("CL_BAL")); }
                          if (infoDetailList.containsKey("CURR_CODE")) { CURR_CODE = String.valueOf(infoDetailList.get("CURR_CODE")); }
                          if (infoDetailList.containsKey("OP_BAL_TYPE")) { OP_BAL_TYPE = String.valueOf(infoDetailList.get("OP_BAL_TYPE")); }
                          if (infoDetailList.containsKey("OP_BAL")) { OP_BAL = String.valueOf(infoDetailList.get("OP_BAL")); }
                          if (infoDetailList.containsKey("CATEG_CODE")) { CATEG_CODE = String.valueOf(infoDetailList.get("CATEG_CODE")); }
                          if (infoDetailList.containsKey("REMARKS")) { REMARKS = String.valueOf(infoDetailList.get("REMARKS")); }
                          // The server's CATEG_CODE becomes the head key UDA_UDA_ACNUM, and
                          // OP_BAL_TYPE becomes the debit/credit flag read by computeHeadBalance.
                          // INSERT OR REPLACE replaces rows that collide on the table's unique
                          // constraints.
                          String strUDA = "INSERT OR REPLACE INTO LCODEPB_UDA(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS) "
                                  + " VALUES('" + ApplicationReference.userId + "','" + sqlEscape(CATEG_CODE) + "','" + sqlEscape(CURR_CODE) + "','" + sqlEscape(OP_DATE) + "','" + sqlEscape(OP_BAL) + "','" + sqlEscape(OP_BAL_TYPE) + "','" + sqlEscape(CL_BAL) + "','" + sqlEscape(REMARKS) + "')";
                          db.executeSelect(strUDA);
                      }
                  }
              } catch (Exception e) { }
              try {
                  if (transactionList != null && transactionList.size() > 0) {
                      for (Object tranDetailObj : transactionList) { JSONObject tranDetailList = (JSONObject) tranDetailObj;
                          String CATEG_CODE = "",TXN_TYPE = "",TXN_REF_ID = "",TXN_DATE = "",TXN_AMOUNT = "",TXN_REMARKS = "";
                          if (tranDetailList.containsKey("CATEG_CODE")) { CATEG_CODE = String.valueOf(tranDetailList.get("CATEG_CODE")); }
                          if (tranDetailList.containsKey("TXN_TYPE")) { TXN_TYPE = String.valueOf(tranDetailList.get("TXN_TYPE")); }
                          if (tranDetailList.containsKey("TXN_REF_ID")) { TXN_REF_ID = String.valueOf(tranDetailList.get("TXN_REF_ID")); }
                          if (tranDetailList.containsKey("TXN_DATE")) { TXN_DATE = String.valueOf(tranDetailList.get("TXN_DATE")); }
                          if (tranDetailList.containsKey("TXN_AMOUNT")) { TXN_AMOUNT = String.valueOf(tranDetailList.get("TXN_AMOUNT")); }
                          if (tranDetailList.containsKey("TXN_REMARKS")) { TXN_REMARKS = String.valueOf(tranDetailList.get("TXN_REMARKS")); }
                          // TXN_REF_ID fills UDAT_SL, the column computeHeadBalance orders by, and
                          // TXN_TYPE fills the UDAT_DRCR flag.
                          String strTran = "INSERT OR REPLACE INTO LCODEPB_UDATRAN(UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL,UDAT_TRANDT,UDAT_TRANAMT,UDAT_DRCR,UDAT_REMARKS) "
                                  + " VALUES('" + ApplicationReference.userId + "','" + sqlEscape(CATEG_CODE) + "','" + sqlEscape(TXN_REF_ID) + "','" + sqlEscape(TXN_DATE) + "','" + sqlEscape(TXN_AMOUNT) + "','" + sqlEscape(TXN_TYPE) + "','" + sqlEscape(TXN_REMARKS) + "')";
                          db.executeSelect(strTran);
                      }
                  }
              } catch (Exception e) { }
              try {
                  if (remarksList != null && remarksList.size() > 0) {
                      for (Object remDetailObj : remarksList) { JSONObject remDetailList = (JSONObject) remDetailObj;
                          String CATEG_CODE = "",ACNT_NUM = "",TXN_REF_ID = "",TXN_DATE = "",TXN_REMARKS = "",REF_NUM = "";
                          if (remDetailList.containsKey("CATEG_CODE")) { CATEG_CODE = String.valueOf(remDetailList.get("CATEG_CODE")); }
                          if (remDetailList.containsKey("ACNT_NUM")) { ACNT_NUM = String.valueOf(remDetailList.get("ACNT_NUM")); }
                          if (remDetailList.containsKey("TXN_REF_ID")) { TXN_REF_ID = String.valueOf(remDetailList.get("TXN_REF_ID")); }
                          if (remDetailList.containsKey("TXN_DATE")) { TXN_DATE = String.valueOf(remDetailList.get("TXN_DATE")); }
                          if (remDetailList.containsKey("TXN_REMARKS")) { TXN_REMARKS = String.valueOf(remDetailList.get("TXN_REMARKS")); }
                          if (remDetailList.containsKey("REF_NUM")) { REF_NUM = String.valueOf(remDetailList.get("REF_NUM")); }
                          // Each remark is written twice: to the ledger note table that
                          // buildUploadPayload reads back, and to ACCOUNT_TRAN_NOTES.
                          String strIns = "INSERT OR REPLACE INTO LCODEPB_TRAN_UDANOTE(TRAN_UDAN_ACNUM,TRAN_UDAN_DATE,TRAN_UDAN_CBSREFNUM,TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE,TRAN_UDAN_SRL) "
                                  + " VALUES('" + sqlEscape(ACNT_NUM) + "','" + sqlEscape(TXN_DATE) + "','" + sqlEscape(TXN_REF_ID) + "','" + sqlEscape(CATEG_CODE) + "','" + sqlEscape(TXN_REMARKS) + "','" + sqlEscape(REF_NUM) + "')";
                          db.executeSelect(strIns);
                          String strIns1 = "INSERT OR REPLACE INTO ACCOUNT_TRAN_NOTES(ACC_NUM,TRAN_DATE,TXN_ID,TXN_NOTES)"
                                  + " VALUES('" + sqlEscape(ACNT_NUM) + "','" + sqlEscape(TXN_DATE) + "','" + sqlEscape(TXN_REF_ID) + "','" + sqlEscape(TXN_REMARKS) + "')";
                          db.executeSelect(strIns1);
                      }
                  }
              } catch (Exception e) { }
          } finally {
              // Runs even when openToWrite failed and the method returned false above.
              db.close();
          }
          return true;
    }

    public void startSync(String vServiceType) {
          // Both known service types go to submitForm unchanged. Any other type does nothing.
          if (vServiceType.equalsIgnoreCase("UPLD_PER_LED")) {  this.submitForm(vServiceType);  }
          else if (vServiceType.equalsIgnoreCase("GET_PER_LED")) { this.submitForm(vServiceType); }
    }

    public void setupChart() {
      // buildChartData returns null when there are no heads. Any exception while configuring the
      // chart is swallowed, so the list still shows without a chart.
      try{BarChart chart = (BarChart) findViewById(R.id.chartLedgerList);chart.setData(buildChartData());chart.setDescription("");chart.getLegend().setEnabled(false);
          chart.animateY(3000);chart.setDoubleTapToZoomEnabled(false);chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {  @Override  public void onValueSelected(Entry e, int dataSetIndex, Highlight h) { }
          @Override  public void onNothingSelected() { } });
          chart.zoom(1.1f, 1.1f, 1.1f, 1.1f);chart.invalidate();}catch (Exception e){}
    }

    public void showLedgerList(){
      // Heads are listed in account-number order. computeHeadBalance queries through the same
      // handle opened here.
      try{db.openToRead();leaderSummaries.clear();String stringQuery = "SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE  UDA_USERID='" + ApplicationReference.userId + "'  ORDER BY UDA_UDA_ACNUM";
                ArrayList<ContentValues> rows = db.executeSelect(stringQuery);
                for (int index = 0; index < rows.size(); index++) {
                          String mACNT_NUMBER = rows.get(index).getAsString("UDA_UDA_ACNUM");String mBalance = computeHeadBalance(mACNT_NUMBER);
                          // Splitting on "/" yields index 0 as the balance and index 1 as the
                          // POSITIVE or NEGATIVE type.
                          String[] balanceValues = mBalance.split("/");HashMap<String, String> map = new HashMap<String, String>();map.put("LEADER_HEAD", mACNT_NUMBER);
                          map.put("LEADER_BALANCE",balanceValues[0]);map.put("LEADER_BALANCE_TYPE",balanceValues[1]);
                          // A new random opaque colour is drawn for each head on every refresh, so
                          // a head's colour changes between resumes.
                          Random rnd = new SecureRandom();int rndredcolor = rnd.nextInt(256);int rndgreencolor = rnd.nextInt(256);int rndbluecolor = rnd.nextInt(256);
                          int color = Color.argb(255, rndredcolor, rndgreencolor, rndbluecolor);map.put("LEADER_COLOR",String.valueOf(color));
                          leaderSummaries.add(map);
                }
        }catch (Exception e){

        }finally {
            // The database is closed and the chart redrawn even after a failure, using whatever
            // entries were added so far.
            db.close();setupChart();
        }
    }

    public BarData buildChartData() {
          // Returns null when no heads exist.
          if (leaderSummaries != null && leaderSummaries.size() > 0){
                    ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
                    ArrayList<String> xVals = new ArrayList<String>();
                    int[] COLORS = new int[leaderSummaries.size()];
                    for (int i = 0; i < leaderSummaries.size(); i++) {
                            COLORS[i] = Integer.parseInt(leaderSummaries.get(i).get("LEADER_COLOR"));
                            // Thousands separators are stripped before parsing, so "1,234.50"
                            // becomes 1234.5.
                            float balance = Float.parseFloat(leaderSummaries.get(i).get("LEADER_BALANCE").toString().replace(",",""));
                            // A NEGATIVE type multiplies the parsed value by −1, and any other
                            // type leaves it unchanged. The entry's x index is the head's position
                            // in the list.
                            if (leaderSummaries.get(i).get("LEADER_BALANCE_TYPE").equalsIgnoreCase("POSITIVE")){  balance = 1 * balance;  }
                            else if (leaderSummaries.get(i).get("LEADER_BALANCE_TYPE").equalsIgnoreCase("NEGATIVE")) { balance = -1 * balance; }
                            yVals1.add(new BarEntry(balance, i));
                            // x label: first word of the head name, at most three letters, upper case
                            xVals.add(String.valueOf(leaderSummaries.get(i).get("LEADER_HEAD").split("\\s+")[0]).length()>3?String.valueOf(leaderSummaries.get(i).get("LEADER_HEAD").split("\\s+")[0]).substring(0,3).toUpperCase():String.valueOf(leaderSummaries.get(i).get("LEADER_HEAD").split("\\s+")[0]).toUpperCase());
                    }
                    BarDataSet set1;
                    set1 = new BarDataSet(yVals1, "Ledger Head Wise Summary");
                    BarData data = new BarData(xVals, set1);
                    // COLORS is filled in the same order as the entries, so each bar gets its
                    // head's colour.
                    set1.setColors(COLORS);
                    return data;
          }
          else { return null; }
    }

    public void showSuccessDialog(final String mDisplayMessage) {
          // The dialog is built on the UI thread because the caller may run elsewhere. It uses
          // commonContext, which onResume points at this activity.
          try{runOnUiThread(new Runnable() { @Override public void run() {
                  AlertDialog.Builder builder = new AlertDialog.Builder(commonContext);builder.setTitle(getResources().getString(R.string.app_name));
                  builder.setMessage(mDisplayMessage);builder.setCancelable(false);
                  builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                  // Not cancelable, so only OK closes it. OK finishes and restarts this activity
                  // with the same intent, so the list reloads from the freshly written tables.
                  @Override  public void onClick(DialogInterface dialog, int which) {  finish();startActivity(getIntent());}
                  });AlertDialog alert = builder.create();alert.show();setDialogStyle(alert,true,false); }});
          }catch (Exception e){

          }
    }

    public void buildUploadPayload(){
          try {
              // All three strings are reset first, so a failure leaves the table being read, and
              // every later one, empty, while earlier tables keep their text.
              db.openToRead();headData = "";transactionData = "";notesData = "";
              String query = "SELECT *"
                              + " FROM LCODEPB_TRAN_UDANOTE ";
                      // Records are joined by "~" and fields by "|". Two note rows produce
                      // "A|D|R|H|N|S~A2|D2|R2|H2|N2|S2". mCount equals i here, so every record
                      // except the first gets a leading "~".
                      rows = db.executeSelect(query);int mCount = 0;String payload = "";
                      for (int i = 0; i < rows.size(); i++) {
                              if (mCount > 0) { payload = payload + "~";  }
                              payload = payload + rows.get(i).getAsString("TRAN_UDAN_ACNUM") + "|";
                              payload = payload + rows.get(i).getAsString("TRAN_UDAN_DATE") + "|";
                              payload = payload + rows.get(i).getAsString("TRAN_UDAN_CBSREFNUM") + "|";
                              payload = payload + rows.get(i).getAsString("TRAN_UDAN_HEAD_CODE") + "|";
                              payload = payload + rows.get(i).getAsString("TRAN_UDAN_NOTE") + "|";
                              // Only the last field has "|" replaced by a space. A null there
                              // throws, which ends payload building through the catch.
                              payload = payload + rows.get(i).getAsString("TRAN_UDAN_SRL").replace("|"," ");
                              mCount = mCount + 1;
                      }
                      notesData = payload;
                      // Every head row in the table is read, with no user filter.
                      query = "SELECT * FROM LCODEPB_UDA ";
                      rows = db.executeSelect(query);
                      mCount = 0;payload="";
                        for (int i = 0; i < rows.size(); i++) {
                                  if (mCount > 0) { payload = payload + "~"; }
                                      payload = payload + rows.get(i).getAsString("UDA_UDA_ACNUM") + "|";
                                      payload = payload + rows.get(i).getAsString("UDA_CURRCODE") + "|";
                                      payload = payload + rows.get(i).getAsString("UDA_ACOPDT") + "|";
                                      payload = payload + rows.get(i).getAsString("UDA_OPBAL") + "|";
                                      payload = payload + rows.get(i).getAsString("UDA_DRCR") + "|";
                                      payload = payload + rows.get(i).getAsString("UDA_CLSBAL") + "|";
                                      payload = payload + rows.get(i).getAsString("UDA_REMARKS").replace("|"," ");
                                      mCount = mCount + 1;
                        }
                        headData = payload;
                        // Every transaction row in the table is read, with no user filter. The
                        // field order is account, serial, date, amount, debit/credit flag,
                        // remarks.
                        query = "SELECT * FROM LCODEPB_UDATRAN ";
                        rows = db.executeSelect(query);mCount = 0;payload="";
                        for (int i = 0; i < rows.size(); i++) {
                                  if (mCount > 0) { payload = payload + "~";  }
                                      payload = payload + rows.get(i).getAsString("UDAT_UDA_ACNUM") + "|";
                                      payload = payload + rows.get(i).getAsString("UDAT_SL") + "|";
                                      payload = payload + rows.get(i).getAsString("UDAT_TRANDT") + "|";
                                      payload = payload + rows.get(i).getAsString("UDAT_TRANAMT") + "|";
                                      payload = payload + rows.get(i).getAsString("UDAT_DRCR") + "|";
                                      payload = payload + rows.get(i).getAsString("UDAT_REMARKS").replace("|"," ");
                                      mCount = mCount + 1;
                       }
                       transactionData = payload;
          } catch (Exception e) { }
          finally { db.close(); }
    }

    @Override
    public JSONObject process_submit(String mServiceType,JSONObject request){
        // An upload carries the three payload strings built by buildUploadPayload, so that method
        // must have run first. A download carries only the token and user id. Any other type
        // returns the request unchanged.
        if (mServiceType.equalsIgnoreCase("UPLD_PER_LED")){
            request.put("EXECUTOR_TOKEN", mServiceType); request.put("CUSTOMER_ID", ApplicationReference.userId); request.put("PERLED_HEAD",headData); request.put("PERLED_TRAN",transactionData); request.put("STMT_UDA_DTL",notesData); return request;
        }else if (mServiceType.equalsIgnoreCase("GET_PER_LED")){
            request.put("EXECUTOR_TOKEN", mServiceType);  request.put("CUSTOMER_ID", ApplicationReference.userId); return request; }else{ return request; }
    }

    @Override
    public void responsehandler(String mServiceType, JSONObject response) {
          try {
              // A STATUS of "D" takes priority over every service-specific branch and sends the
              // user to deregistration.
              if ((response.containsKey("STATUS")) && (response.get("STATUS").equals("D"))) { this.showDeregisterApp(getErrorMessage(),db); }
              else {
                  if (mServiceType.equals("UPLD_PER_LED")) {
                        if (this.isError()) { this.showAlertBox(getErrorMessage()); } else {
                              String mDispMsg = "Unable to upload ledger.";
                              // With DISP_MSG present the server's text is shown through
                              // showAlertBoxClose. Without it a fixed failure text is shown
                              // through the plain alert.
                              if (response.containsKey("DISP_MSG")) { mDispMsg = String.valueOf(response.get("DISP_MSG")); this.showAlertBoxClose(mDispMsg); } else { this.showAlertBox(mDispMsg); }
                        }
                  } else if (mServiceType.equalsIgnoreCase("GET_PER_LED")) {
                        if (this.isError()) { this.showAlertBox(getErrorMessage());  } else {
                              String mDispMsg = "";
                              // Any one of the three keys is enough to go on, and all three lists
                              // are then read. A missing list counts as empty.
                              if ((response.containsKey("PER_LEAD_HEAD")) || (response.containsKey("PER_REMARKS")) || (response.containsKey("PER_LED_TRAN"))) {
                                    // If a value is not a JSONArray, the cast throws and the outer
                                    // catch drops the whole reply silently.
                                    headList = (JSONArray) response.get("PER_LEAD_HEAD");
                                    remarksList = (JSONArray) response.get("PER_REMARKS");
                                    transactionList = (JSONArray) response.get("PER_LED_TRAN");
                                    if ((headList == null || headList.size() == 0) && (remarksList == null || remarksList.size() == 0) && (transactionList == null || transactionList.size() == 0)) { mDispMsg = "No records to download"; this.showAlertBox(mDispMsg); }
                                    else{
                                        // The database writes run on the task's background thread.
                                        // Its pre- and post-execute steps show and hide the
                                        // progress indicator.
                                        DownloadLedger downloadLedger = new DownloadLedger();
                                        downloadLedger.execute(new String[]{"DOWNLOAD_LEDGER"});
                                    }
                              } else {mDispMsg = "Unable to download. Please try again!"; this.showAlertBox(mDispMsg); }
                        }
                  }
              }
          } catch (Exception e) { }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the create screen reloads here. onResume runs after
        // onActivityResult and rebuilds the list again.
        if ((resultCode == RESULT_OK) && (requestCode == createRequestCode)) {
                showLedgerList();adapter = new EbookLedgerAdaptor(activity, leaderSummaries, activity);listView.setAdapter(adapter);
        }
    }

    // Result is "<task>@@@<status>"
    public class DownloadLedger extends AsyncTask {
        @Override
        public Object doInBackground(Object[] arg0) {
            // Only DOWNLOAD_LEDGER triggers the database sync. Any other task name reports FAIL.
            String task = (String) arg0[0];
            String vTransStatus = "FAIL";
            if (task.equalsIgnoreCase("DOWNLOAD_LEDGER")) { if (syncLedgerToDatabase()) { vTransStatus = "SUCCESS"; } }
            return task + "@@@" + vTransStatus;
        }
        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // onPostExecute already runs on the UI thread, and stopProgress is also posted there.
            // The status is taken from the text after "@@@".
            activity.runOnUiThread(new Runnable() { @Override public void run() {  stopProgress();  } });String resultValue = (String) result;
                String task = resultValue.split("@@@")[0];String vTransStatus = resultValue.split("@@@")[1];
                boolean vSuccFlag = false;if (vTransStatus.equalsIgnoreCase("SUCCESS")) { vSuccFlag = true; }
                if (vSuccFlag) {
                                // The success dialog restarts the activity, so the list shows the
                                // downloaded heads.
                                if (task.equalsIgnoreCase("DOWNLOAD_LEDGER")) { showSuccessDialog("Ledger Details downloaded successfully!"); }
                } else{
                                if (task.equalsIgnoreCase("DOWNLOAD_LEDGER")) { showAlertBox("Unable to download Ledger Details, Please try again!"); }
                }
        }
        @Override
        public void onPreExecute() { super.onPreExecute();
            // Shows the progress indicator before the background sync starts.
            activity.runOnUiThread(new Runnable() { @Override public void run() { startProgress(); } });
        }
    }

    public void openHeadDetail(String mActionCall,String mHeadCode){
          // Only the HEAD_DETAIL action opens the detail screen. The chosen head code goes in the
          // HEAD_CODE extra, and detailRequestCode results cause no reload in onActivityResult.
          if (mActionCall.equalsIgnoreCase("HEAD_DETAIL")){  Intent intent = new Intent(context, EbookLedgerdtls.class);
              intent.putExtra("HEAD_CODE",mHeadCode); startActivityForResult(intent, detailRequestCode);
          }
    }

    @Override
    public void onResume(){
        // commonContext is set first so later dialogs attach to this activity. When the session
        // check fails, the relaunch alert is shown instead of the list. The list is rebuilt only
        // when onCreate finished setup.
        super.onResume();commonContext = activity;if (checkAppSession()) { if (loaded) { showLedgerList();adapter = new EbookLedgerAdaptor(activity, leaderSummaries, activity);listView.setAdapter(adapter); }
        } else { showAlertBoxRelaunchApp(getResources().getString(R.string.invalidSessionAlert)); }
    }
}
