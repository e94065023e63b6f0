package com.oblenix.eduapp.util.revise;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * TextView单个，多个,换行部分字体改变为其他颜色工具类
 * 
 */
public class TextViewColorUtil {
	
	/**
	 * TextView中的指定位置的文字改变为自定义颜色
	 * @param textview
	 * @param start
	 * @param end
	 * @param color
	 */
	public static void setColor(TextView textview, int start, int end, int color) {
		// Only the plain text is kept, so spans already on the TextView are dropped when the
		// builder is set back.
		String content = textview.getText().toString();
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
		// A start or end of 0 leaves the text uncoloured, so a range beginning at index 0 cannot
		// be coloured here.
		if (start!=0 && end!=0)
		{
			builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textview.setText(builder);
	}

	/**
	 * 根据层级更改TextView中的指定字体
	 * @param textview
	 * @param start1
	 * @param end1
	 * @param color1
	 * @param start2
	 * @param end2
	 * @param color2
	 */
	public static void setMultiColor(TextView textview, int start1, int end1, int color1, int start2, int end2, int color2){
		// Built from the plain string, so earlier spans are lost. Each range needs start <= end
		// within the text length, or setSpan throws.
		SpannableString span = new SpannableString(textview.getText().toString());
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(color1);
		span.setSpan(redSpan2, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(color2);
		span.setSpan(greenSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(span);
	}

	/**
	 * 根据层级更改指定字体
	 * @param textView
	 * @param start1
	 * @param end1
	 * @param color1
	 * @param start2
	 * @param end2
	 * @param color2
	 * @param start3
	 * @param end3
	 * @param color3
	 */
	public static void setMultiColor(TextView textView,int start1,int end1,int color1,int start2,int end2,int color2,int start3,int end3,int color3){
		// Same as the two-colour version: earlier spans are dropped, and all three ranges must lie
		// within the text.
		SpannableString span = new SpannableString(textView.getText().toString());
		ForegroundColorSpan redSpan3 = new ForegroundColorSpan(color1);
		span.setSpan(redSpan3, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan graySpan3 = new ForegroundColorSpan(color2);
		span.setSpan(graySpan3, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan greenSpan3 = new ForegroundColorSpan(color3);
		span.setSpan(greenSpan3, start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}
	
	/**
	 * 通过传递SpannableString类型的字符串改变TextView中指定位置的文字改变为自定义颜色,防止清除已成功插入的换行图片
	 * @param textview
	 * @param start
	 * @param end
	 * @param color
	 */
	public static void setColorImg(TextView textview,SpannableString ss, int start, int end, int color) {
		// The builder copies ss with its spans, so image spans already in it survive. Unlike
		// setColor, a range starting at 0 is coloured here.
		SpannableStringBuilder builder = new SpannableStringBuilder(ss);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
		builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(builder);
	}
	
	/**
	 * 通过传递SpannableString类型的字符串根据层级更改TextView中的指定字体，防止清除已成功插入的换行图片
	 * @param textview
	 * @param start1
	 * @param end1
	 * @param color1
	 * @param start2
	 * @param end2
	 * @param color2
	 */
	public static void setColorImg(TextView textview,SpannableString ss, int start1, int end1, int color1, int start2, int end2, int color2){
		// Keeps the spans of ss; both ranges must lie within its length or setSpan throws.
		SpannableStringBuilder builder = new SpannableStringBuilder(ss);
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(color1);
		builder.setSpan(redSpan2, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(color2);
		builder.setSpan(greenSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(builder);
	}
}
