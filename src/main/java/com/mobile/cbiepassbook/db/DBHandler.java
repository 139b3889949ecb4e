/*
 * Wraps one SQLCipher database so callers can open it with the key string held in
 * ApplicationReference, run raw SQL, read rows back as lists of ContentValues, and insert, update
 * or delete through ContentValues that carry the table name in a TNAME entry. An open call must
 * come before any other method, because every query uses the connection it stores; close releases
 * that connection through the helper. On the first open the inner helper creates the tables and
 * has InitDataLoad seed holiday and offer rows. Column names per table are cached in a static map
 * that all handlers share and that table creation empties.
 */
package com.mobile.cbiepassbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.mobile.cbiepassbook.ApplicationReference;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

// Default database hander 
public class DBHandler {
	/**
	 * Replaced by each open call; close acts on whichever helper the latest open made.
	 */
	private SQLiteHelper sqLiteHelper;
	/**
	 * Each DBHandler keeps the connection of its own latest open call.
	 */
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Kept from the constructor for the helper and, through the inner class, for InitDataLoad
	 * during table creation.
	 */
	private Context context;
	/**
	 * File name of the database the helper opens; every handler opens this same file.
	 */
	public static final String MYDATABASE_NAME = "L12c03D14e002_Lcode";
	/**
	 * Raising this makes the helper call onUpgrade, which is empty, so tables added to onCreate
	 * appear only in a database created from scratch.
	 */
	public static final int MYDATABASE_VERSION = 1;
	/**
	 * Overwritten by each insert or update call with the TNAME value taken from its ContentValues.
	 */
	private String tablename = "";
	/**
	 * Overwritten by each update call with its WHERE value.
	 */
	private String whereClause="";
	/**
	 * Column names of the latest executeSelect result, rebuilt on each call; null until the first
	 * one.
	 */
	private ArrayList<String> selkeyOrder;
	/**
	 * Table name to column names in declared order, filled lazily by getcolinfo and shared by
	 * every handler because it is static; onCreate empties it.
	 */
	private static HashMap<String,ArrayList<String>> tablecolinfo = new HashMap<String,ArrayList<String>>();
	
	public ArrayList<String> getselkeyOrder()
	{
		return selkeyOrder;
	}
	/**
	 * Hands out the shared static map itself, so a change a caller makes is seen by every handler.
	 */
	public HashMap gettablecolinfo()
	{
		return tablecolinfo;
	}
	/**
	 * Null until an open call; after close it still refers to the connection the helper closed.
	 */
	public SQLiteDatabase getsqLiteDatabase()
	{
		return sqLiteDatabase;
	}
	
	public DBHandler(Context context) {
		this.context = context;
		// SQLCipher's native libraries must be loaded before any database is opened, so each
		// handler does it when it is constructed.
		SQLiteDatabase.loadLibs(context);
	}
	
	/**
	 * Builds a fresh helper, copies the key string into a char array for the getReadableDatabase
	 * overload used here, and stores the connection. If the file does not exist yet, the helper
	 * first runs onCreate. Returns this so calls chain, e.g. new
	 * DBHandler(ctx).openToRead().executeSelect(sql).
	 */
	public DBHandler openToRead() throws android.database.SQLException 
	{
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,MYDATABASE_VERSION);
		// Sized to the key length so getChars fills it exactly.
		char[] passWordArray = new char[ApplicationReference.dbPasKe.length()];
		ApplicationReference.dbPasKe.getChars(0, ApplicationReference.dbPasKe.length(), passWordArray, 0);
		sqLiteDatabase = sqLiteHelper.getReadableDatabase(passWordArray);
		return this;
	}

	/**
	 * Same as openToRead, but asks for a writable connection. Both methods replace this handler's
	 * connection.
	 */
	public DBHandler openToWrite() throws android.database.SQLException 
	{
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,MYDATABASE_VERSION);
		char[] passWordArray = new char[ApplicationReference.dbPasKe.length()];
		ApplicationReference.dbPasKe.getChars(0, ApplicationReference.dbPasKe.length(), passWordArray, 0);
		// getWritableDatabase either returns a connection that accepts writes or throws.
		sqLiteDatabase = sqLiteHelper.getWritableDatabase(passWordArray);
		return this;
	}

	/**
	 * Must follow an open call, since sqLiteHelper is null before one. Closing the helper closes
	 * the connection it handed out, so this handler needs another open call before further
	 * queries.
	 */
	public void close() 
	{
		sqLiteHelper.close();
	}

	/******************************************************************************
	 * 
	 * Method Name : executeSql
	 * 
	 * Arguments : String 			: sql Statement to be executed
	 * 
	 * Description : This method executes a Non -Returning SQL Statement.
	 * 
	 * Return Type : no.
	 * 
	 ******************************************************************************/	
	public void executeSql(String sqlStatement) 
	{
		// Runs one statement and returns nothing, so success shows only as the absence of an
		// exception.
		sqLiteDatabase.execSQL(sqlStatement);
	}
	
	/******************************************************************************
	 * 
	 * Method Name : executeSelect
	 * 
	 * Arguments : String 			: sql Statement to be executed
	 * 
	 * Description : This method executes a Returning SQL Statement.
	 * 
	 * Return Type : An array of ContentValue object with columnname & column 
	 * 				 value set returned by the select query 
	 * 
	 ******************************************************************************/	
	public ArrayList<ContentValues> executeSelect(String sqlStatement) 
	{
		ArrayList<ContentValues> rows = new  ArrayList<ContentValues>();
		ContentValues contentValues;
		// No bind arguments are passed, so every value must already be written into the SQL text.
		Cursor cursor = sqLiteDatabase.rawQuery(sqlStatement, null);
		int noOfColumns = cursor.getColumnCount();
		String columnName[] = cursor.getColumnNames();
		// Recreated on each call; column names are appended once per row, so 2 rows of 3 columns
		// give 6 entries, and an empty result leaves the list empty.
		selkeyOrder  = new ArrayList<String>();
        // Iterates by row count and advances with moveToNext, which from the start position lands
        // on row 0 first.
        for(int cntR = 0;cntR < cursor.getCount();cntR++){
        	cursor.moveToNext();
        	contentValues = new ContentValues();
			
		    for(int cntC = 0;cntC < noOfColumns;cntC++){
		         selkeyOrder.add(columnName[cntC]);
				// Each value is read as text first; if that throws, as reading a BLOB column such
				// as PRE_ADV.ADV_IMG as text can, the raw bytes are stored under the same column
				// name instead.
				try {
					contentValues.put(columnName[cntC], cursor.getString(cntC));
				}catch(Exception e) {
					contentValues.put(columnName[cntC], cursor.getBlob(cntC));
				}
			}
		    rows.add(contentValues);
        }
        // The returned list no longer needs the cursor, so it is closed before returning.
        cursor.close();
    	return rows;
	}
	
	
	/****************************************************************************************
	 * 
	 * Method Name : startTran()
	 * 
	 * Arguments : None 
	 * 
	 * Description : This method starts the database transaction
	 * 				  
	 * Return Type : Nothing.
	 * 
	 ****************************************************************************************/
	public void startTran()
	{
		// Begins a transaction on this handler's connection; it must end with commitTran or
		// rollBackTran on the same handler.
		sqLiteDatabase.beginTransaction();
	}
	
	/****************************************************************************************
	 * 
	 * Method Name : rollBackTran()
	 * 
	 * Arguments : None 
	 * 
	 * Description : This method roll backs the database transaction
	 * 				  
	 * Return Type : Nothing.
	 * 
	 ****************************************************************************************/
	public void rollBackTran()
	{
		// Ends the transaction without marking it successful, so SQLite discards every change made
		// since startTran.
		sqLiteDatabase.endTransaction();
		
	}
	
	/****************************************************************************************
	 * 
	 * Method Name : commitTran()
	 * 
	 * Arguments : None 
	 * 
	 * Description : This method commits the database transaction
	 * 				  
	 * Return Type : Nothing.
	 * 
	 ****************************************************************************************/	
	public void commitTran()
	{
		// Marking success before ending is what makes endTransaction keep the changes; ending
		// alone would roll them back.
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
	}

	
	/****************************************************************************************
	 * 
	 * Method Name : update()
	 * 
	 * Arguments : ContentValues Cvalues - Column Name & corresponding Value to be updates.
	 *                                     the additional column : TNAME set by the calling 
	 *                                     function with the id of the table to be updated and
	 *                                     WHERE set by the calling function with the 
	 *                                     where condition to be satisfied for the update operation
	 * 
	 * Description : This method updates the passed sql with input fields.
	 *
	 * Return Type : The no of records updated for with the table name passed in the Cvalues variable .
	 *  
	 ****************************************************************************************/
	public long update(ContentValues cValues) 
	{
		// Example: {TNAME=OFFER, WHERE=OFFER_SL='1', OFFER_URL=u} becomes UPDATE OFFER SET
		// OFFER_URL=u WHERE OFFER_SL='1'.
		tablename = cValues.getAsString("TNAME");  // TNAME and WHERE are set by the
		whereClause = cValues.getAsString("WHERE");        // calling page. The sepcified columns are
		                                           // not treated as data to load 
		cValues.remove("TNAME");
		cValues.remove("WHERE");
		return sqLiteDatabase.update(tablename, cValues, whereClause, null);
	}

	/****************************************************************************************
	 * 
	 * Method Name : insert()
	 * 
	 * Arguments : ContentValues Cvalues - Column Name & corresponding Value to be inserted.
	 *                                     the additional column : TNAME set by the calling 
	 *                                     function with the id of the table in which data is to
	 *                                     be inserted
	 * 
	 * Description : This method inserts the input fields into the given table.
	 *
	 * Return Type : The row id of the inserted record, -1 if the insert failed.
	 *  
	 ****************************************************************************************/
	public long insert(ContentValues cValues) 
	{
		// Example: {TNAME=OFFER, OFFER_SL=4, OFFER_DESCN=d} inserts one OFFER row with those two
		// columns; a repeated primary key, such as an existing OFFER_SL, gives the -1 result.
		tablename = cValues.getAsString("TNAME");  // TNAME holds the table name and
		                                           // is not inserted as data.
		cValues.remove("TNAME");
		
		return sqLiteDatabase.insert(tablename, null, cValues);
	}
	
	public int deleteAll(String deletetableid) 
	{
		// A null where clause deletes every row of the named table; returns how many rows were
		// removed, 0 for an empty table.
		return sqLiteDatabase.delete(deletetableid,  null, null);
	}

	public int deleteRow(String deletetableid,String whereClause) 
	{
		// The where clause text is used as given, with no bind arguments; a null clause deletes
		// every row, just as deleteAll does.
		return sqLiteDatabase.delete(deletetableid,  whereClause, null);
	}
	
    public void getcolinfo(SQLiteDatabase db,String tableName)
    {
    	 Cursor mCursor = db.rawQuery(
          		  "PRAGMA table_info("+tableName+")", null);
          if (mCursor.moveToFirst())
          {
       	   ArrayList<String> myColumNames = new ArrayList<String>();
       	    myColumNames.clear(); 
              do {
              myColumNames.add(mCursor.getString(1));
          } while (mCursor.moveToNext());

  		// Replaces any list cached earlier for this table.
  		tablecolinfo.put(tableName, myColumNames);

          }
          mCursor.close();
    }

	
    /**
     * Returns every row matching selection, sorted by order, with each value keyed by the cached
     * column name at the same position. Example: for a stored offer 1, getQueryAllRow("OFFER",
     * "OFFER_SL='1'", null) gives one ContentValues with OFFER_SL, OFFER_DESCN and OFFER_URL.
     */
    public ArrayList<ContentValues>  getQueryAllRow(String tablename,String selection,String order){

        ArrayList<ContentValues> rows = new  ArrayList<ContentValues>();
        ArrayList<String> columnNames = new  ArrayList<String>();
        // Column names are looked up once per table for the life of the process, unless onCreate
        // clears the cache.
        if (!tablecolinfo.containsKey(tablename))
        {
      	  getcolinfo(sqLiteDatabase,tablename);
        }
        columnNames = tablecolinfo.get(tablename);

        ContentValues initialValues;
        // Here selection is the where clause, not a column list, and order is the ORDER BY text. A
        // null value for either means no filter or no sorting.
        Cursor cursor = sqLiteDatabase.query(tablename, null, selection, null, null, null, order);
        int numerOfColumns = cursor.getColumnCount();
        for(int i = 0;i < cursor.getCount();i++){
            cursor.moveToNext();
            initialValues = new ContentValues();

            for(int j = 0;j < numerOfColumns;j++){
                // Same text-then-bytes fallback as in executeSelect.
                try {
                	
                	initialValues.put(columnNames.get(j), cursor.getString(j));
                	
                }catch(Exception e) {
            		initialValues.put(columnNames.get(j), cursor.getBlob(j));
                	
                }
            }
            rows.add(initialValues);
        }
        cursor.close();
        return rows;
    }

    // Walks every row of the table, building a text of its column values
    public void DisplayAll(String tablename)
    {
        // Reads all columns of every row, with no filter and no ordering.
        Cursor cursor = sqLiteDatabase.query(tablename, null, null, null, null, null, null);
        int numerOfColumns = cursor.getColumnCount();
        for(int i = 0;i < cursor.getCount();i++){
            cursor.moveToNext();
            String rowText = "";

            for(int j = 0;j < numerOfColumns;j++){
                try {
                	rowText = rowText + "|| col-" + j + "=" + cursor.getString(j);
                }catch(Exception e) {
                }
            }
        }
        cursor.close();
    }
    
	
	
	/**
	 * A non-static inner class, so onCreate can pass the outer handler's context to InitDataLoad.
	 * The helper runs onCreate only when the database file does not exist yet, during the first
	 * open call.
	 */
	public class SQLiteHelper extends SQLiteOpenHelper 
	{ 
    	public SQLiteHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) 
    	{
        super(context, name, factory, version);
    	}

    	@Override
    	public void onCreate(SQLiteDatabase db) 
    	{
    		String sql = "";
    		// Emptied first so that column lists cached before these tables existed are not reused
    		// by getQueryAllRow.
    		tablecolinfo.clear();
    		
    		sql = sql + "CREATE TABLE LCODEPB_USERS ( ";
    		sql = sql + " USER_ID              TEXT, ";
    		sql = sql + " USER_MOBILE_NO       TEXT, ";
    		sql = sql + " USER_IMEI_NO         TEXT, ";
    		sql = sql + " USER_REGISTN_TIME    TEXT, ";
    		sql = sql + " USER_LAST_ACCESS_TIME TEXT, ";
    		sql = sql + " USER_OTP             TEXT, ";
    		sql = sql + " USER_MOBILE_PIN      TEXT, ";
    		sql = sql + " USER_SYNC_DATE       TEXT, ";
    		sql = sql + " USER_TRN_MAXDATE     TEXT, ";
    		sql = sql + " USER_NEWOTP_FLG      TEXT, ";
    		sql = sql + " USER_FINGER_PRINT    TEXT, ";
    		sql = sql + " USER_TOKEN    \t   TEXT, ";
    		sql = sql + " LOGIN_ATTEMPT    \t\tINTEGER, ";
    		// Composite key: a second row with the same user id, mobile number and USER_IMEI_NO is
    		// rejected.
    		sql = sql + " PRIMARY KEY (USER_ID,USER_MOBILE_NO,USER_IMEI_NO) ";
    		sql = sql + " ) ";
    		
    		db.execSQL(sql);
    		
			//SYNCRONIZED CUSTOMER DETAILS  : CUSTOMER, ADDRESS, EMAIL ETC
		    
		    sql = "";
		    // Unlike LCODEPB_USERS, this table and the next five use IF NOT EXISTS, so an existing
		    // table of the same name is kept rather than causing an error.
		    sql = sql + "CREATE TABLE IF NOT EXISTS  "+
		            		"CUSTOMER ( ";
		    sql = sql + " CUSTID            TEXT, ";
		    sql = sql + " CUSTNAME       	TEXT, ";
		    sql = sql + " CUSTADDR         	TEXT, ";
		    sql = sql + " CUSTCITY    		TEXT, ";
		    sql = sql + " CUSTSTATE 		TEXT, ";
		    sql = sql + " CUSTCOUNTRY       TEXT, ";
		    sql = sql + " CUSTPIN       	TEXT, ";
		    sql = sql + " CUSTEMAIL       	TEXT, ";
		    sql = sql + " CUSTEDOB      	TEXT, "; 
		    sql = sql + " PRIMARY KEY (CUSTID)";
		    sql = sql + ") ";
		    
		    db.execSQL(sql);
		    
		    sql = ""; 
		    sql = sql + "CREATE TABLE IF NOT EXISTS  "+
            		"ACCOUNT ( ";
		    sql = sql + " CUSTID            TEXT, ";
		    sql = sql + " AC_BRN       		TEXT, ";
		    sql = sql + " AC_NO         	TEXT, ";
		    sql = sql + " AC_TYPE    		TEXT, ";
		    sql = sql + " AVL_BAL 			TEXT, ";
		    sql = sql + " AC_NAME       	TEXT, ";
		    sql = sql + " ACC_CUR_CODE      TEXT, ";
		    sql = sql + " PRIMARY KEY (CUSTID,AC_BRN,AC_NO,AC_TYPE)";
		    sql = sql + ") ";			
            db.execSQL(sql);
            
            sql = ""; 
            sql = sql + "CREATE TABLE IF NOT EXISTS  "+
            		"ACCOUNT_DTL ( ";
		    sql = sql + " AC_NO             TEXT, ";
		    sql = sql + " AC_LABEL       	TEXT, ";
		    sql = sql + " AC_VALUES         TEXT, ";
		    // Keyed by AC_NO alone, so each account number has at most one detail row.
		    sql = sql + " PRIMARY KEY (AC_NO)";
		    sql = sql + ") ";			
            db.execSQL(sql);
            
            sql = ""; 
            sql = sql + "CREATE TABLE IF NOT EXISTS  "+
            		"ACCOUNT_TRAN ( ";
		    sql = sql + " ACC_NUM           TEXT, ";
		    sql = sql + " TRAN_DATE         TEXT, ";
		    sql = sql + " TXN_ID          	TEXT, ";
		    sql = sql + " TXN_DB_CR         TEXT, ";
		    sql = sql + " TXN_AMT          	TEXT, ";
		    sql = sql + " BAL_AFTER_TXN     TEXT, ";
		    sql = sql + " TXN_NARRATION     TEXT, ";
		    sql = sql + " DTL_SL       		INTEGER, ";
		    sql = sql + " TXN_VALUE_DATE    TEXT, ";
		    // Transactions are unique per account, date and id; ACCOUNT_TRAN_NOTES uses the same
		    // three key columns.
		    sql = sql + " PRIMARY KEY (ACC_NUM,TRAN_DATE,TXN_ID)";
		    sql = sql + ") ";			
            db.execSQL(sql);
            
            sql = ""; 
            sql = sql + "CREATE TABLE IF NOT EXISTS  "+
            		"ACCOUNT_TRAN_NOTES ( ";
		    sql = sql + " ACC_NUM           TEXT, ";
		    sql = sql + " TRAN_DATE         TEXT, ";
		    sql = sql + " TXN_ID          	TEXT, ";
		    sql = sql + " TXN_NOTES       	TEXT, ";
		    sql = sql + " PRIMARY KEY (ACC_NUM,TRAN_DATE,TXN_ID)";
		    sql = sql + ") ";			
            db.execSQL(sql);
            
            sql = ""; 
		    sql = sql + "CREATE TABLE IF NOT EXISTS HOLIDAY( ";
		    sql = sql + " HOL_SL 		TEXT, ";
		    sql = sql + " HOL_DATE 		TEXT, ";
		    sql = sql + " HOL_DESCN 	TEXT, ";
		    sql = sql + " HOL_GLOBAL  	TEXT, ";
		    sql = sql + " HOL_KEY 		TEXT, ";
		    sql = sql + " STATE_NAME 	TEXT, ";
		    // InitDataLoad fills HOL_SL with a running serial and HOL_KEY with the year part of
		    // HOL_DATE.
		    sql = sql + " PRIMARY KEY (HOL_SL,HOL_KEY,STATE_NAME)";
		    sql = sql + ")";
		    db.execSQL(sql);
    		
		sql = "" ;
		
		// From here on, tables are created without IF NOT EXISTS, so each of these statements
		// throws if its table already exists.
		sql = sql + "CREATE TABLE LCODEPB_UDA ( ";
		sql = sql + " UDA_USERID		TEXT, ";
		sql = sql + " UDA_UDA_ACNUM		TEXT, ";
		sql = sql + " UDA_CURRCODE		TEXT, ";
		sql = sql + " UDA_ACOPDT		TEXT, ";
		sql = sql + " UDA_OPBAL			TEXT, ";
		sql = sql + " UDA_DRCR			TEXT, ";
		sql = sql + " UDA_CLSBAL		TEXT, ";
		sql = sql + " UDA_REMARKS		TEXT, ";
		sql = sql + " PRIMARY KEY (UDA_USERID,UDA_UDA_ACNUM)";
		sql = sql + ")";
		db.execSQL(sql);
		
		sql = "" ;
		sql = sql + "CREATE TABLE LCODEPB_UDATRAN ( ";
		sql = sql + " UDAT_USERID		TEXT, ";
		sql = sql + " UDAT_UDA_ACNUM	TEXT, ";
		// NUMBER is not one of SQLite's own type names; SQLite gives such a column numeric
		// affinity.
		sql = sql + " UDAT_SL			NUMBER, ";
		sql = sql + " UDAT_TRANDT		TEXT, ";
		sql = sql + " UDAT_TRANAMT		TEXT, ";
		sql = sql + " UDAT_DRCR			TEXT, ";
		sql = sql + " UDAT_REMARKS		TEXT, ";		
		sql = sql + " PRIMARY KEY (UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL)";
		sql = sql + ")";		    
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE LCODEPB_TRAN_UDANOTE( ";
		sql = sql + " TRAN_UDAN_ACNUM      TEXT, ";
		sql = sql + " TRAN_UDAN_DATE       TEXT, ";
		sql = sql + " TRAN_UDAN_CBSREFNUM  TEXT, ";
		sql = sql + " TRAN_UDAN_HEAD_CODE  TEXT, ";
		sql = sql + " TRAN_UDAN_NOTE       TEXT, ";
		sql = sql + " TRAN_UDAN_SRL        NUMBER, ";
		sql = sql + " PRIMARY KEY(TRAN_UDAN_ACNUM,TRAN_UDAN_DATE,TRAN_UDAN_CBSREFNUM))";
		db.execSQL(sql);
		
		
		sql = "" ;
		sql = sql + "CREATE TABLE ACNO_SYNC_DATE( ";
		sql = sql + " ACNUM            TEXT, ";
		sql = sql + " SYNC_START_DATE  TEXT, ";
		sql = sql + " SYNC_END_DATE    TEXT, ";
		sql = sql + " PRIMARY KEY(ACNUM))";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "create table PRE_ADV ( ";
		sql = sql + " ADV_KEY        TEXT, ";
		sql = sql + " ADV_SL         INTEGER, ";
		// The only BLOB column in the schema; executeSelect and getQueryAllRow fall back to
		// getBlob for values like this.
		sql = sql + " ADV_IMG        BLOB, ";
		sql = sql + " ADV_URL        TEXT, ";
		sql = sql + " PRIMARY KEY (ADV_KEY,ADV_SL) ";
		sql = sql + ") ";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE OFFER ( ";
		sql = sql + " OFFER_SL       TEXT, ";
		sql = sql + " OFFER_DESCN    TEXT, ";
		sql = sql + " OFFER_URL      TEXT, ";
		sql = sql + " PRIMARY KEY (OFFER_SL) ";
		sql = sql + ") ";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE MNOTIFY ( ";
		sql = sql + " MNOT_SEQ_NUM   TEXT, ";
		sql = sql + " MNOT_DTL_SL    TEXT, ";
		sql = sql + " MNOT_USER_ID   TEXT, ";
		sql = sql + " MNOT_DATE      TEXT, ";
		sql = sql + " MNOT_MSG       TEXT, ";
		sql = sql + " MNOT_DELETE    TEXT, ";
		sql = sql + " PRIMARY KEY (MNOT_SEQ_NUM,MNOT_DTL_SL) ";
		sql = sql + ") ";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE LCODEPB_SETTINGS ( ";
		sql = sql + " SETTING_USER_ID          TEXT, ";
		sql = sql + " SETTING_DEF_ACNUM        TEXT, ";
		sql = sql + " SETTING_DISP_ORDER       TEXT, ";
		sql = sql + " SETTING_TRANVIEW_COUNT   TEXT, ";
		sql = sql + " SETTING_DISP_BAL         TEXT, ";
		sql = sql + " SETTING_LANGUAGE         TEXT, ";
		sql = sql + " SETTING_HELP             TEXT, ";
		sql = sql + " PRIMARY KEY (SETTING_USER_ID) ";
		sql = sql + ") ";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE LCODEPB_USERACS ( ";
		sql = sql + " USERACS_USERID      TEXT, ";
		sql = sql + " USERACS_FULLACNUM   TEXT, ";
		sql = sql + " USERACS_ACNUM       TEXT, ";
		sql = sql + " USERACS_BRNCODE     TEXT, ";
		sql = sql + " USERACS_ACTYPE      TEXT, ";
		sql = sql + " USERACS_SUBTYPE     TEXT, ";
		sql = sql + " USERACS_ACNAME      TEXT, ";
		sql = sql + " USERACS_CURRCODE    TEXT, ";
		sql = sql + " USERACS_BAL         TEXT, ";
		sql = sql + " USERACS_ACOPDATE    TEXT, ";
		sql = sql + " USERACS_AMT         TEXT, ";
		sql = sql + " USERACS_INST_AMT    TEXT, ";
		sql = sql + " USERACS_PERIOD      TEXT, ";
		sql = sql + " USERACS_MAT_DATE    TEXT, ";
		sql = sql + " USERACS_INTRATE     TEXT, ";
		sql = sql + " USERACS_MAT_AMT     TEXT, ";
		sql = sql + " PRIMARY KEY (USERACS_USERID,USERACS_FULLACNUM) ";
		sql = sql + ") ";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE LCODEPB_PARTYMASTER ( ";
		sql = sql + " PARTYMAST_USERID       TEXT, ";
		sql = sql + " PARTYMAST_BRN_CODE     TEXT, ";
		sql = sql + " PARTYMAST_CLIENTCD     TEXT, ";
		sql = sql + " PARTYMAST_CLIENTNAME   TEXT, ";
		sql = sql + " PARTYMAST_ADDR1        TEXT, ";
		sql = sql + " PARTYMAST_ADDR2        TEXT, ";
		sql = sql + " PARTYMAST_ADDR3        TEXT, ";
		sql = sql + " PARTYMAST_ADDR4        TEXT, ";
		sql = sql + " PARTYMAST_CITY         TEXT, ";
		sql = sql + " PARTYMAST_TEL_MOB      TEXT, ";
		sql = sql + " PARTYMAST_TEL_RES      TEXT, ";
		sql = sql + " PARTYMAST_TEL_OFF      TEXT, ";
		sql = sql + " PARTYMAST_MAILID       TEXT, ";
		sql = sql + " PRIMARY KEY (PARTYMAST_USERID) ";
		sql = sql + ") ";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE LCODEPB_MBRN ( ";
		sql = sql + " MBRN_CODE          TEXT, ";
		sql = sql + " MBRN_NAME          TEXT, ";
		sql = sql + " MBRN_ADDR1         TEXT, ";
		sql = sql + " MBRN_ADDR2         TEXT, ";
		sql = sql + " MBRN_ADDR3         TEXT, ";
		sql = sql + " MBRN_CITY          TEXT, ";
		sql = sql + " MBRN_PHONE1        TEXT, ";
		sql = sql + " MBRN_PHONE2        TEXT, ";
		sql = sql + " MBRN_FAX           TEXT, ";
		sql = sql + " MBRN_FROMTIME_FN   TEXT, ";
		sql = sql + " MBRN_UPTOTIME_FN   TEXT, ";
		sql = sql + " MBRN_FROMTIME_AN   TEXT, ";
		sql = sql + " MBRN_UPTOTIME_AN   TEXT, ";
		sql = sql + " MBRN_FROMTIME_HD   TEXT, ";
		sql = sql + " MBRN_UPTOTIME_HD   TEXT, ";
		sql = sql + " MBRN_WEEK_HOL      TEXT, ";
		sql = sql + " MBRN_IFSC          TEXT, ";
		sql = sql + " MBRN_MICR          TEXT, ";
		sql = sql + " PRIMARY KEY (MBRN_CODE) ";
		sql = sql + ") ";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE G_LCODEPB_ACTYPE ( ";
		sql = sql + " ACTYPE_CODE    TEXT, ";
		sql = sql + " ACTYPE_NAME    TEXT, ";
		sql = sql + " ACTYPE_CLASS   TEXT, ";
		sql = sql + " PRIMARY KEY (ACTYPE_CODE) ";
		sql = sql + ") ";
		db.execSQL(sql);

		sql = "" ;
		sql = sql + "CREATE TABLE LCODEPB_TRAN ( ";
		sql = sql + " TRAN_ACNUM          TEXT, ";
		sql = sql + " TRAN_DATE           TEXT, ";
		sql = sql + " TRAN_CBSREFNUM      TEXT, ";
		sql = sql + " TRAN_DRCR           TEXT, ";
		sql = sql + " TRAN_CHQ_NUM        TEXT, ";
		sql = sql + " TRAN_CHQ_DATE       TEXT, ";
		sql = sql + " TRAN_REMARKS1       TEXT, ";
		sql = sql + " TRAN_AMOUNT         TEXT, ";
		sql = sql + " TRAN_ACBAL          TEXT, ";
		sql = sql + " TRAN_CURR           TEXT, ";
		sql = sql + " TRAN_VALUEDATE      TEXT, ";
		sql = sql + " TRAN_TYPE_OF_TRAN   TEXT, ";
		sql = sql + " PRIMARY KEY (TRAN_ACNUM,TRAN_DATE,TRAN_CBSREFNUM) ";
		sql = sql + ") ";
		db.execSQL(sql);

		// The shipped holiday list and offers go into the new database.
		new InitDataLoad(context, db).initloaddata();
  
		}

		/**
		 * Called when MYDATABASE_VERSION is above the stored version; because it is empty, the
		 * schema stays as it was.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{

		}
	}
 }
