/*
 * Names a set of date and time patterns, and each enum constant builds one SimpleDateFormat once
 * and reuses it. format and parse return null for null input instead of throwing.
 */
package com.elrotix.smartlock.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public enum TimeUtil {
	/**
	 * hh gives a 1-12 clock hour, HH a 0-23 hour.
	 */
	TIME_NOT_SECOND("hh:mm"), TIME_NOT_SECOND_OF_DAY("HH:mm"), TIME_NOT_HOUR("mm:ss"), TIME("hh:mm:ss"), TIME_OF_DAY("HH:mm:ss"),
	DATE_NOT_DAY("yyyy-MM"), DATE_NOT_YEAR("MM-dd"), DATE_NOT_YEAR_1("MM/dd"), DATE("yyyy-MM-dd"), ALL("yyyy-MM-dd hh:mm:ss"), ALL_OF_DAY("yyyy-MM-dd HH:mm:ss"), 
	ALL_OF_DAY_NO_SEC("yyyy-MM-dd HH:mm"), ALL_NO_CONNECTOR("yyyyMMddHHmmss");

	DateFormat df;

	TimeUtil(String patterm) {
		df = new SimpleDateFormat(patterm);
	}

	public String format(Date date) {
		if(date != null){
			return df.format(date);
		}
		return null;
	}

	public Date parse(String source) throws ParseException {
		if(source != null){
			return df.parse(source);
		}
		return null;
	}

}
