/*
 * Loads stock symbols for two Indian exchanges from two bundled CSV resources into the database
 * through the helper's addToStockSymbol. Each NSE and BSE row becomes a compname, code and market
 * record, and all of them are written in one transaction on the writable database that commits
 * only when both files are read to the end.
 */
package com.privenix.stocktrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;

public class IndiaSymbols {
	
	Context mcontext;
	
	public void updateSymbolsToDb(Context context, StockTrackDB.DatabaseHelper dbHelper) {
		mcontext = context;
		// Symbol saving will be happened only if 
		// both context and db objects are available
		if(dbHelper == null || mcontext == null)
			return;
		// Both readers are opened before the try, so the finally block can close them whatever
		// happens during the import.
		CSVReader nsesymbolsreader = new CSVReader(new InputStreamReader(context.getResources().openRawResource(com.privenix.stockdata.R.raw.nsecodes)));
		CSVReader bsesymbolsreader = new CSVReader(new InputStreamReader(context.getResources().openRawResource(com.privenix.stockdata.R.raw.bsecodes)));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues m_stock_symbols = new ContentValues();
		try {
			db.beginTransaction();
			String [] nextline;
            while((nextline = nsesymbolsreader.readNext()) != null) {
            	m_stock_symbols.clear();
            	m_stock_symbols.put("compname", nextline[1]);
            	m_stock_symbols.put("code", nextline[0]);
            	m_stock_symbols.put("market", "NSE");
            	dbHelper.addToStockSymbol(m_stock_symbols, db);
            }
            
            // BSE rows join the second and first columns with a colon: a row a,b,c stores code b:a
            // and compname c.
            while((nextline = bsesymbolsreader.readNext()) != null) {
            	m_stock_symbols.clear();
            	m_stock_symbols.put("compname", nextline[2]);
            	m_stock_symbols.put("code", nextline[1]+":"+nextline[0]);
            	m_stock_symbols.put("market", "BSE");
            	dbHelper.addToStockSymbol(m_stock_symbols, db);
            }
            // Reached only after both loops finish; if an exception leaves the try first,
            // endTransaction in finally rolls back every row added so far.
            db.setTransactionSuccessful();
		} catch (NullPointerException e) {
		} catch (IOException e) {
		} finally {
            try {
                nsesymbolsreader.close();
                bsesymbolsreader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            db.endTransaction();
        }
        
		
	}
}
