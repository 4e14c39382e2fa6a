/*
 * Static helpers converting Date and BigDecimal values to and from strings for SQLite, JSON and
 * display. All date work goes through shared static SimpleDateFormat instances built with the
 * default locale. On every call, the two Italian-time methods give datetimeFormatterItalianTimeISO
 * a new GregorianCalendar and the Europe/Rome zone. Depending on the method, null or empty input
 * yields null, zero, the current time or JSONObject.NULL, so check each method's rule before
 * swapping one for another.
 */
package it.common.Helpers;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ConverterHelper {

	/**
	 * Formats in the default time zone, while the formatter declared next to it ends up in
	 * Europe/Rome once either Italian method has run.
	 */
	final static SimpleDateFormat datetimeFormatterISO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	final static SimpleDateFormat datetimeFormatterItalianTimeISO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	final static SimpleDateFormat dateFormatterISO = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	final static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

	/**
	 * Null, empty or unparseable text gives null.
	 */
	public static Date parseDate(String strDate) {
		if(strDate == null || "".equals(strDate)){
			return null;
		}else{
			try{
				return dateFormatterISO.parse(strDate);
			}catch(Exception ex){
				return null;
			}
		}
	}
	
	public static String formatDateISO(Date date){
		if(date == null){
			return null;
		}else{
			return dateFormatterISO.format(date);	
		}
	}

	public static String formatDateItalianISO(Date date){
		if(date == null){
			return null;
		}else{
            Calendar cal = new GregorianCalendar();
            datetimeFormatterItalianTimeISO.setCalendar(cal);
            datetimeFormatterItalianTimeISO.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
			return datetimeFormatterItalianTimeISO.format(date);
		}
	}

    public static String formatTime(Date date) {
        if(date == null){
            return null;
        }else{
            return timeFormatter.format(date);
        }
    }
	
	/**
	 * Unlike parseDate, null or empty input gives the current moment; only text that fails to
	 * parse gives null.
	 */
	public static Date parseDatetimeISO(String strDatetime){
		if(strDatetime == null || "".equals(strDatetime)){
			return new Date();
		}else{
			try{
				return datetimeFormatterISO.parse(strDatetime);
			}catch(Exception ex){
				return null;
			}
		}
	}
	
	public static String formatDatetimeISO(Date datetime){
		if(datetime == null){
			return null;			
		}else{
			return datetimeFormatterISO.format(datetime);
		}
	}

    public static String formatDatetimeItalianTimeISO(Date datetime){
        if(datetime == null){
            return null;
        }else{
            Calendar cal = new GregorianCalendar();
            datetimeFormatterItalianTimeISO.setCalendar(cal);
            datetimeFormatterItalianTimeISO.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
            return datetimeFormatterItalianTimeISO.format(datetime);
        }
    }

    public static String formatDateLocale(Date date) {
        if(date == null){
            return null;
        }else{
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            return df.format(date);
        }
    }


	/**
	 * Null, empty or non-numeric text becomes zero: "abc" gives 0 while "1.50" gives 1.50, so a
	 * bad value reads as a real zero.
	 */
	public static BigDecimal parseDecimal(String strNumber){
		if(strNumber == null || "".equals(strNumber)){
			return BigDecimal.ZERO;
		}else{
			try{
				return new BigDecimal(strNumber);	
			}catch(Exception ex){
				return BigDecimal.ZERO;
			}
		}
	}
	
	/**
	 * Parses like parseDecimal, but null, empty or non-numeric text gives null instead of zero.
	 */
	public static BigDecimal parseDecimalWithNullValues(String strNumber) {
		if(strNumber == null || "".equals(strNumber)){
			return null;
		}else{
			BigDecimal toRet = null;
			try{
				toRet = new BigDecimal(strNumber);	
			}catch(Exception ex){}
			return toRet;
		}
	}
	
	/**
	 * Uses the default locale's grouping and rounds to at most three fraction digits: 1234.56789
	 * becomes "1,234.568" in an English locale.
	 */
	public static String formatDecimal(BigDecimal number){
		if(number == null)
			return null;
		else	
			return NumberFormat.getNumberInstance().format(number);
	}
	
	public static String formatDecimalForSQLite(BigDecimal number){
		if(number == null)
			return null;
		else
			return number.toString();
	}

	/**
	 * Formats through formatDateItalianISO, so the output holds date and time in the Europe/Rome
	 * zone. A null date becomes JSONObject.NULL so the JSON gets an explicit null.
	 */
	public static Object formatDateISOForJSON(Date date) {
		String strDate = formatDateItalianISO(date);
		return strDate == null ? JSONObject.NULL : strDate;
	}

	public static Object formatDatetimeISOForJSON(Date datetime) {
		String strDatetime = formatDatetimeItalianTimeISO(datetime);
		return strDatetime == null ? JSONObject.NULL : strDatetime;
	}
	
	/**
	 * Formats in the default time zone, unlike the JSON variants, yet still returns
	 * JSONObject.NULL for a null datetime.
	 */
	public static Object formatDatetimeISOForDB(Date datetime) {
		String strDatetime = formatDatetimeISO(datetime);
		return strDatetime == null ? JSONObject.NULL : strDatetime;
	}

	public static Object formatDecimalForJSON(BigDecimal number) {
		return number == null ? JSONObject.NULL : number.toString();
	}



}
