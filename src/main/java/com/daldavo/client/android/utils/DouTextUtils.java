/*
 * Builds a SpannableString in which the first count characters get one size and color and the
 * remaining characters get another.
 */
package com.daldavo.client.android.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class DouTextUtils {
	/**
	 * The sizes are in pixels, since AbsoluteSizeSpan is built without the dip flag.
	 */
	public  static SpannableString setDouSpan(String string,int count,int textSize1,int textSize2,int color1,int color2){
		SpannableString wordtoSpan = new SpannableString(string);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize1);  
        AbsoluteSizeSpan asssmall = new AbsoluteSizeSpan(textSize2);  
        ForegroundColorSpan fcss = new ForegroundColorSpan(color1);  
        ForegroundColorSpan fcssgray = new ForegroundColorSpan(color2);
        // count must be between 0 and the string length, or
        // setSpan throws. For "12 pcs" with count 2, "12" gets size1 and color1.
        wordtoSpan.setSpan(ass, 0, count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(fcss, 0, count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // If count equals the length, the second pair of spans covers nothing.
        wordtoSpan.setSpan(asssmall, count, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(fcssgray, count, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordtoSpan ;
	}

}
