/*
 * Stores purchase receipts and signatures in a local SQLite table so they can later be read back
 * as Billing Library Purchase objects and removed by payment sequence. The helper's onCreate and
 * onUpgrade only log, so createTable must run before inserts or reads can find rows. Inserts,
 * reads and deletes all work on the one purchaseLog table, and dropTable removes both that table
 * and the database file. Writes wrap their statement in a transaction and catch errors, reporting
 * failure as -1 or false.
 */
package com.pridalio.android.iap.google.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchaseLogDatabase extends SQLiteOpenHelper {

    private static final String TAG = "LegacyGoogleDatabase";

    private static final String DATABASE_NAME = "mobill.db";
    /**
     * Raising this triggers onUpgrade, which only logs and leaves the schema unchanged.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_NAME = "purchaseLog";
    private static final String COLUMN_PRIMARY_KEY = "primarykey";
    private static final String COLUMN_PAYMENT_SEQ = "paymentseq";  //영수증 키 값
    private static final String COLUMN_RECEIPT = "receipt";       //영수증
    private static final String COLUMN_SIGNATURE = "signature";    //signature
    private static final String COLUMN_MARKET_ITEM_ID = "marketitemid";   //상품 ID
    private static final String COLUMN_USER_IDENTIFIER = "useridentifier";//유저 식별 유니크 아이디
    private static final String COLUMN_MARKET_TYPE = "markettype"; //스토어 정보
    private static final String COLUMN_STATUS = "status";  //상태
    private static final String COLUMN_PURCHASE_TIME = "purchasetime";  //구매시각

    /**
     * Used by getPurchases to find the database file; dropTable uses its own Context argument
     * instead.
     */
    private final Context context;

    public PurchaseLogDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    private void logInfo(String desc) {
        Log.i(TAG, desc);
    }

    private void logDebug(String desc) {
        Log.d(TAG, desc);
    }

    /**
     * Runs when the file is first created but makes no table; the table appears only after
     * createTable is called.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logInfo("[LegacyGoogleDatabase] onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo("[LegacyGoogleDatabase] onUpgrade(" + oldVersion + ", " + newVersion + ")");
    }

    /**
     * Returns the new row ID from insertOrThrow, or -1 when the database cannot be opened or the
     * insert throws, for example because createTable has not been called yet. purchaseTime is
     * passed as a string into an INTEGER column.
     */
    public long insertPurchase(String paymentSeq,
                               String receipt,
                               String signature,
                               String marketItemId,
                               String userIdentifier,
                               String marketType,
                               String status,
                               String purchaseTime) {
        // Stays -1 unless insertOrThrow completes, so any caught exception leaves the failure
        // value.
        long isOK = -1;
        ContentValues values = new ContentValues();
        values.put(COLUMN_PAYMENT_SEQ, paymentSeq);
        values.put(COLUMN_RECEIPT, receipt);
        values.put(COLUMN_SIGNATURE, signature);
        values.put(COLUMN_MARKET_ITEM_ID, marketItemId);
        values.put(COLUMN_USER_IDENTIFIER, userIdentifier);
        values.put(COLUMN_MARKET_TYPE, marketType);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_PURCHASE_TIME, purchaseTime);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return isOK;
            }
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; an exception before that rolls the insert back.
            db.beginTransaction();
            isOK = db.insertOrThrow(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return isOK;
    }

    /**
     * Because of "if not exists", repeated calls keep an existing table and its rows and still
     * return true. It returns false only when the database cannot be opened or the SQL fails.
     */
    public boolean createTable() {
        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("create table if not exists").append(" ").append(TABLE_NAME).append(" ( ")
                .append(COLUMN_PRIMARY_KEY).append(" ").append("INTEGER").append(" ").append("PRIMARY KEY AUTOINCREMENT").append(", ")
                .append(COLUMN_PAYMENT_SEQ).append(" ").append("varchar").append(", ")
                .append(COLUMN_RECEIPT).append(" ").append("varchar").append(", ")
                .append(COLUMN_SIGNATURE).append(" ").append("varchar").append(", ")
                .append(COLUMN_MARKET_ITEM_ID).append(" ").append("varchar").append(", ")
                .append(COLUMN_USER_IDENTIFIER).append(" ").append("varchar").append(", ")
                .append(COLUMN_MARKET_TYPE).append(" ").append("varchar").append(", ")
                .append(COLUMN_STATUS).append(" ").append("varchar").append(", ")
                .append(COLUMN_PURCHASE_TIME).append(" ").append("INTEGER")
                .append(");");
        logDebug(String.format("QUERY=%s", createTableSql.toString()));
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            db.execSQL(createTableSql.toString());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Drops the table and then deletes the whole database file through the given context, so
     * nothing is stored until createTable runs again.
     */
    public boolean dropTable(Context context) {
        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);
        logDebug(String.format("QUERY=%s", createTableSql.toString()));
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.execSQL(createTableSql.toString());
            context.deleteDatabase(DATABASE_NAME);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every row whose payment sequence matches the bound parameter. It returns true even
     * when no row matched, since execSQL reports no count.
     */
    public boolean deletePurchase(String paymentSeq) {
        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("DELETE FROM").append(" ").append(TABLE_NAME).append(" ")
                .append("WHERE ").append(COLUMN_PAYMENT_SEQ).append("=").append("?");
        logDebug(String.format("QUERY=%s", deleteSql.toString()));

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            db.beginTransaction();
            db.execSQL(deleteSql.toString(), new Object[]{paymentSeq});
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return false;
    }

    /**
     * Returns null when the database file is absent or cannot be opened, so callers must tell null
     * apart from an empty list. Otherwise each row with non-empty paymentSeq, receipt and
     * signature becomes a PurchaseRecord. If the query fails, for example because the table was
     * never created, the list built so far is returned.
     */
    public List<PurchaseRecord> getPurchases() {
        // Checked before getReadableDatabase, which would otherwise create an empty file as a side
        // effect.
        File databasePath = context.getDatabasePath(DATABASE_NAME);
        if (databasePath == null || !databasePath.exists()) {
            logDebug("Database file not exists.");
            return null;
        }

        String selectSql = ("SELECT * FROM" + " " + TABLE_NAME);
        logDebug(String.format("QUERY=%s", selectSql));
        Cursor cursor = null;
        ArrayList<PurchaseRecord> purchaseRecordList = new ArrayList<PurchaseRecord>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }
            cursor = db.rawQuery(selectSql, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                try {
                    int receiptIndex = cursor.getColumnIndex(COLUMN_RECEIPT);
                    int paymentSeqIndex = cursor.getColumnIndex(COLUMN_PAYMENT_SEQ);
                    int signatureIndex = cursor.getColumnIndex(COLUMN_SIGNATURE);

                    // getColumnIndex gives -1 for an absent column, so such rows are skipped
                    // instead of failing.
                    if (receiptIndex != -1 && paymentSeqIndex != -1 && signatureIndex != -1) {
                        String paymentSeq = cursor.getString(paymentSeqIndex);
                        String receipt = cursor.getString(receiptIndex);
                        String signature = cursor.getString(signatureIndex);

                        if (!TextUtils.isEmpty(paymentSeq)
                                && !TextUtils.isEmpty(receipt)
                                && !TextUtils.isEmpty(signature)) {

                            // The Purchase constructor parses the receipt as JSON. A malformed
                            // receipt throws JSONException, which skips only that row and lets the
                            // loop continue.
                            Purchase purchase = new Purchase(receipt, signature);
                            purchaseRecordList.add(new PurchaseRecord(paymentSeq, purchase));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return purchaseRecordList;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on early returns and on caught exceptions
            // alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return purchaseRecordList;
    }

    /**
     * Pairs a stored payment sequence with the Purchase rebuilt from its receipt and signature, so
     * callers can pass the sequence back to deletePurchase.
     */
    public static class PurchaseRecord {

        private final String paymentSeq;

        private final Purchase purchase;


        PurchaseRecord(String paymentSeq, Purchase purchase) {
            this.paymentSeq = paymentSeq;
            this.purchase = purchase;
        }

        public String getPaymentSeq() {
            return paymentSeq;
        }

        public Purchase getPurchase() {
            return purchase;
        }
    }

}
