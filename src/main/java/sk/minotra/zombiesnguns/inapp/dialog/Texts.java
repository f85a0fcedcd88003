/*
 * Maps the integer text ids to fixed English button labels, upper-cased with Locale.ENGLISH so the
 * result does not change with the device locale, as it could under Turkish dotted and dotless i
 * rules.
 */
package sk.minotra.zombiesnguns.inapp.dialog;

import java.util.Locale;

public class Texts {
	
	public static final int TEXT_TERMS = 0;
	public static final int TEXT_CONFIRM_OK = 1;
	public static final int TEXT_CONFIRM_BACK = 2;
	public static final int TEXT_PROGRESS_BACK = 3;
	public static final int TEXT_RESULT_OK = 4;
	public static final int TEXT_RESULT_SECOND = 5;
	public static final int TEXT_UNLOCK_OK = 6;
	
	/**
	 * An unknown index returns null, and the two back ids share the label "CANCEL"; for example,
	 * getText(3) returns "CANCEL". Upper-casing is redone on every call.
	 */
	public static String getText(int index){
		String text = null;
		
		switch (index) {
		case TEXT_TERMS:
			text = "Terms and conditions".toUpperCase(Locale.ENGLISH);
			break;
		case TEXT_CONFIRM_OK:
			text = "Confirm".toUpperCase(Locale.ENGLISH);
			break;
		case TEXT_PROGRESS_BACK:
		case TEXT_CONFIRM_BACK:
			text = "Cancel".toUpperCase(Locale.ENGLISH);
			break;
		case TEXT_RESULT_OK:
			text = "Back".toUpperCase(Locale.ENGLISH);
			break;
		case TEXT_RESULT_SECOND:
			text = "Enter code".toUpperCase(Locale.ENGLISH);
			break;
		case TEXT_UNLOCK_OK:
			text = "Enter".toUpperCase(Locale.ENGLISH);
			break;
		default:	
			break;
		}
		
		return text;
	}
	
}
