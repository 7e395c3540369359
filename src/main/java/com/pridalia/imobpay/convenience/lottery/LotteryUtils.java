/*
 * Turns bet strings of the form "reds|blues", where each side is a list of comma-separated
 * numbers, into display text. Two methods sort each side in ascending order and zero-pad single
 * digits, and one of them also colours the text red and blue. Two other methods take strings
 * already packed as two-digit pairs and do no sorting. All methods are static and share no state.
 */
package com.pridalia.imobpay.convenience.lottery;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

public class LotteryUtils {

	/**
	 * 将投注数据 转化为常规显示格式 （standard格式）
	 * @param originstr
	 * @return
	 */
	public static SpannableStringBuilder getFormatBetString(String originstr){
		// split drops trailing empty strings, so "1,2|" gives one element and the method returns
		// null. Input with more than one "|" also returns null.
		String[] temparray = originstr.split("\\|");
		if(temparray != null && temparray.length ==2){
			String redstr = temparray[0];
			String bluestr = temparray[1];
			ArrayList<String> red_array = new ArrayList<String>();
			ArrayList<String> blue_array =new ArrayList<String>();
			String [] temp_red = redstr.split("\\,");
			if(temp_red != null && temp_red.length >0){
				for(int i= 0 ; i<temp_red.length ;i++){
					// Insertion sort by numeric value: each token goes before the first stored
					// entry it is smaller than, or at the end otherwise. Equal values land after
					// earlier ones, so duplicates are kept. A non-numeric or empty token, such as
					// an empty red side, makes Integer.valueOf throw NumberFormatException.
					int rednum = Integer.valueOf(temp_red[i]).intValue();
					if(red_array.size() != 0){
						boolean addsucceed = false;
						for(int j = 0; j<red_array.size(); j++){
							int temp = Integer.valueOf(red_array.get(j)).intValue();
							if(rednum < temp){
								red_array.add(j,temp_red[i]);
								addsucceed = true;
								break;
							}
						}
						if(!addsucceed){
							red_array.add(temp_red[i]);
						}
					}else{
						red_array.add(temp_red[i]);
					}
				}
			}
			String [] temp_blue = bluestr.split("\\,");
			if(temp_blue != null && temp_blue.length >0){
				for(int i= 0 ; i<temp_blue.length ;i++){
					int bluenum = Integer.valueOf(temp_blue[i]).intValue();
					if(blue_array.size() != 0){
						boolean addsucceed = false;
						for(int j=0 ; j<blue_array.size() ;j++){
							int temp = Integer.valueOf(blue_array.get(j)).intValue();
							if(bluenum < temp){
								blue_array.add(j,temp_blue[i]);
								addsucceed = true;
								break;
							}
						}
						if(!addsucceed){
							blue_array.add(temp_blue[i]);
						}
					}else{
						blue_array.add(temp_blue[i]);
					}
				}
			}
			StringBuffer sb = new StringBuffer();
			for(int i=0 ; i<red_array.size() ;i++){
				// Pads only one-character tokens, so "7" becomes "07" while "007" is kept as
				// given. Each number is followed by two spaces.
				if(red_array.get(i).length() == 1){
					sb.append("0");
				}
				sb.append(red_array.get(i));
				sb.append("  ");
			}
			sb.append("|  ");
			for(int i=0 ;i< blue_array.size() ; i++){
				if(blue_array.get(i).length() == 1){
					sb.append("0");
				}
				sb.append(blue_array.get(i));
				sb.append("  ");
			}
			// Worked example: "12,3,7|5" builds "03  07  12  |  05  ". The bar sits at index 12,
			// so red covers 0 to 12 and blue covers 12 to 18, which leaves the final space outside
			// the span.
			int index =sb.toString().indexOf("|");
			SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
			builder.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(blueSpan, index, sb.toString().length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			return builder;
		}
		
		return null;
	}
	
	/**
	 * 将投注信息 转化为常规显示格式
	 * @param originstr
	 * @return
	 */
	public static String formatBetInfoStr(String originstr){
		// Uses the same parsing, sorting and padding as getFormatBetString but returns plain text
		// without spans. Returns null when the input does not split into exactly two parts.
		String[] temparray = originstr.split("\\|");
		if(temparray != null && temparray.length ==2){
			String redstr = temparray[0];
			String bluestr = temparray[1];
			ArrayList<String> red_array = new ArrayList<String>();
			ArrayList<String> blue_array =new ArrayList<String>();
			String [] temp_red = redstr.split("\\,");
			if(temp_red != null && temp_red.length >0){
				for(int i= 0 ; i<temp_red.length ;i++){
					int rednum = Integer.valueOf(temp_red[i]).intValue();
					if(red_array.size() != 0){
						boolean addsucceed = false;
						for(int j = 0; j<red_array.size(); j++){
							int temp = Integer.valueOf(red_array.get(j)).intValue();
							if(rednum < temp){
								red_array.add(j,temp_red[i]);
								addsucceed = true;
								break;
							}
						}
						if(!addsucceed){
							red_array.add(temp_red[i]);
						}
					}else{
						red_array.add(temp_red[i]);
					}
				}
			}
			String [] temp_blue = bluestr.split("\\,");
			if(temp_blue != null && temp_blue.length >0){
				for(int i= 0 ; i<temp_blue.length ;i++){
					int bluenum = Integer.valueOf(temp_blue[i]).intValue();
					if(blue_array.size() != 0){
						boolean addsucceed = false;
						for(int j=0 ; j<blue_array.size() ;j++){
							int temp = Integer.valueOf(blue_array.get(j)).intValue();
							if(bluenum < temp){
								blue_array.add(j,temp_blue[i]);
								addsucceed = true;
								break;
							}
						}
						if(!addsucceed){
							blue_array.add(temp_blue[i]);
						}
					}else{
						blue_array.add(temp_blue[i]);
					}
				}
			}
			StringBuffer sb = new StringBuffer();
			for(int i=0 ; i<red_array.size() ;i++){
				if(red_array.get(i).length() == 1){
					sb.append("0");
				}
				sb.append(red_array.get(i));
				sb.append("  ");
			}
			sb.append("|  ");
			for(int i=0 ;i< blue_array.size() ; i++){
				if(blue_array.get(i).length() == 1){
					sb.append("0");
				}
				sb.append(blue_array.get(i));
				sb.append("  ");
			}
			return sb.toString();
		}
		
		return null;
	}
	
	/**
	 * 将投注信息 转化为显示的 带“空格”的格式 
	 * @param originstr
	 * @return
	 */
	public static String formatBetInfoStrWithSpace(String originstr){
		StringBuffer sb = new StringBuffer();
		// Expects numbers already packed as two-digit pairs with no separators, e.g. "010203|04"
		// becomes "01  02  03  |  04". An odd trailing character is dropped, and input without "|"
		// makes substring throw.
		int index = originstr.indexOf("|");
		String str = originstr.substring(0, index);
		String str2 = originstr.substring(index+1);
		for(int i =0 ; i<str.length()/2 ; i++){
			sb.append(str.substring(i*2, i*2+2));
			sb.append("  ");
		}
		sb.append("|");
		for(int i =0 ; i<str2.length()/2 ; i++){
			sb.append("  ");
			sb.append(str2.substring(i*2, i*2+2));
		}
		return sb.toString();
	}
	/**
	 * 将投注信息 转化为显示的 带正确颜色 的格式 
	 * @param originstr
	 * @return
	 */

	public static SpannableStringBuilder formatBetInfoStrWithColor(String originstr){
		// The input must contain "|". The bar itself falls inside the blue span, which runs to the
		// end of the text.
		int index = originstr.indexOf("|");
		SpannableStringBuilder builder = new SpannableStringBuilder(originstr);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
		builder.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(blueSpan, index, originstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	
}
