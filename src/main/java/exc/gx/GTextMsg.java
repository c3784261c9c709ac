/*
 * Looks up message texts by the index constants below, loading all of them on the first request
 * from one '|'-separated string obtained through G.gs_.
 */
package exc.gx;

import exc.com.GUtil;

/**
 * The GTextMsg class provides a central place for GX related text messages to be
 * stored.
 */
public class GTextMsg
{
    /**
     * Each constant is a position in the token list, so their order must match the order of the
     * texts in the loaded string.
     */
    public static final int INCORRECT_ENTRY = 0;
    public static final int ENTRY_ALPHA = 1;
    public static final int ENTRY_ALPHA_OR_BLANK = 2;
    public static final int ENTRY_NUMERIC = 3;
    public static final int ENTRY_NUMERIC_BLANK = 4;
    public static final int ENTRY_ALPHANUMERIC = 5;
    public static final int ENTRY_ALPHANUMERIC_BLANK = 6;
    public static final int NUMBER_N_DECIMALS = 7;
    public static final int NUMBER_N_DIGITS = 8;
    public static final int BAD_NUMBER = 9;
    public static final int NUMBER_POSITIVE = 10;
    public static final int NUMBER_EXCEEDS_MAX = 11;
    public static final int NUMBER_TOO_BIG = 12;
    public static final int ENTRY_CAN_EXCEED_X_CHARS = 13;
    public static final int ENTRY_MUST_BE_AT_LEAST_X_CHARS = 14;
    public static final int ENTRY_MUST_BE_EXACTLY_X_CHARS = 15;
    public static final int ENTRY_IS_REQUIRED = 16;
    public static final int DATE_IS_INCORRECT = 17;
    public static final int HI_DATE_ALLOWED_IS = 18;
    public static final int LO_DATE_ALLOWED_IS = 19;
    public static final int DATE_RANGE_IS = 20;
    public static final int VALID_DATES_ARE = 21;
    /**
     * Null until the first lookup; checkMsg fills it once and never reloads it.
     */
    private static String[] text=null;
    private static void checkMsg(){
    	if(text==null){
    		String msgs=G.gs_("GTM");
    		text= GUtil.getTokens(msgs, '|');
    	}
    }
    
    
    public static final String getText(int msg){
    	checkMsg();
    	// An index past the last loaded token throws ArrayIndexOutOfBoundsException.
    	return text[msg];
    }
    public static final String getText(int msg, String value){
    	checkMsg();
    	// Fills the template's '&' placeholder with value through GUtil.parseText.
    	return GUtil.parseText(text[msg], new String[]{value}, '&');
    }
}
