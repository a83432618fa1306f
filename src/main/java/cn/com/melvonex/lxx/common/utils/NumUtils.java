/*
 * Formats numbers: a ratio as a whole percent and a float with one decimal place.
 */
package cn.com.melvonex.lxx.common.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumUtils {
	
	/**
	 * 计算百分比
	 * portion/allPortion  一部分/总部分
	 * */
	public static int computePercent(double portion, double allPortion){
		// A zero total returns -1 instead of dividing.
		if(allPortion == 0){
			return -1;
		}else{
			double percentNum = portion /allPortion;
			NumberFormat nf = NumberFormat.getPercentInstance(Locale.ROOT);
			nf.setGroupingUsed(false);
	    	String percent =  nf.format(percentNum);
	    	// The root-locale format rounds to a whole percent and ends in "%", which is cut off:
	    	// 1/3 gives "33%", then 33.
	    	return  Integer.parseInt(percent.substring(0, percent.length()-1));
		}
	}
	/**
	 * float型数字保留一位小数
	 * */
	public static String floatOnePoint(float float_num){
		String moneyFrom = "";
		try {
			DecimalFormat f1 =new  DecimalFormat("0.0");
			moneyFrom = f1.format(float_num);
		} catch (Exception e) {
		}
		return moneyFrom;
	}

}
