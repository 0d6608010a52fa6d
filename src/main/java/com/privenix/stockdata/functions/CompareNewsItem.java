package com.privenix.stockdata.functions;

import com.privenix.stockdata.google.GNewsItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders news items newest first by the date string of the first entry in a.
 */
public class CompareNewsItem implements Comparator<GNewsItem> {
	/**
	 * Expects dates like "Jan 05, 2014" with English month names.
	 */
	DateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	@Override
	public int compare(GNewsItem lhs, GNewsItem rhs) {
		long dateLhs;
		long dateRhs;
		
		try {
			dateLhs = df.parse(lhs.a.get(0).d).getTime();
		} catch (ParseException e) {
			// An unparseable date sorts first, two of them compare as equal; a null anywhere on
			// the path compares as equal.
			dateLhs = Long.MAX_VALUE;
		} catch (NullPointerException e) {
			return 0;
		}
		try {			
			dateRhs = df.parse(rhs.a.get(0).d).getTime();	
		} catch (ParseException e) {
			dateRhs = Long.MAX_VALUE;
		} catch (NullPointerException e) {
			return 0;
		}

		return Long.compare(dateRhs, dateLhs);
	}

}
