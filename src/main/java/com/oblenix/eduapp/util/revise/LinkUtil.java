/*
 * Rewrites a TextView's text so that its existing URLSpans open through a confirmation dialog
 * instead of directly, and draws emoji tokens such as "=i12.png=" as images loaded from the assets
 * folder face/png. For Spannable text, both link methods read the URLSpans already on the text,
 * copy the plain characters into a SpannableStringBuilder, attach a MyURLSpan at each link's old
 * range, then overlay ImageSpans and set the result back. A MyURLSpan click calls warnDialog,
 * which starts an ACTION_VIEW intent only once the user confirms.
 */
package com.oblenix.eduapp.util.revise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oblenix.eduapp.util.DialogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkUtil {

    private static final String TAG = "LinkUtil";

    /**
     * 因为有的链接里面有自带的表情，所以在此处需要将表情一起处理
     *
     * @param myTextView
     * @param context
     */
    public void link(TextView myTextView, Context context) {
        // Spans are read from the current text, so links must already be applied to it before this
        // is called.
        CharSequence text = myTextView.getText();
        String content = text.toString();
        // Default for plain text: no link spans are added and only emoji tokens are processed.
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) myTextView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls != null && urls.length > 0) {
                Log.i(TAG, "======urls.length = " + urls.length);
                // When the text holds one of these share page addresses, everything from the last
                // link onward is dropped and replaced by 点击访问, and that last span is then
                // stretched to cover the new tail. Emoji tokens after the cut are lost along with
                // it.
                if (urls != null && urls.length > 0) // 替换为“点击访问”
                    if ((content.contains("http://www.eduportal.example//App4/share/speak.aspx?guid=")
                            || content.contains("http://www.eduportal.example//App4/share/artic.aspx?guid=")
                            || content.contains("http://www.eduportal.example//App4/share/news.aspx?guid="))) {
                        //截取到最后一个链接之前
                        content = content.substring(0, sp.getSpanStart(urls[urls.length - 1])) + "点击访问";
                    }
                style = new SpannableStringBuilder(content);
                style.clearSpans();
                // style carries no spans from the original text, so only the links re-added here
                // survive, and other formatting such as colors is lost.
                for (int i = 0; i < urls.length; i++) {
                    URLSpan url = urls[i];
                    int urlStart = sp.getSpanStart(url);
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
                    if (i == urls.length - 1 && content.contains("点击访问")) {
                        style.setSpan(myURLSpan, urlStart, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        style.setSpan(myURLSpan, urlStart, sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }

        //匹配表情
        Pattern pattern = Pattern.compile("=i[0-9]{1,3}.png=");
        Matcher matcher = pattern.matcher(content);
        int lastEnd = 0;  //end()的值是最后匹配到的字符位置+1，所以indexOf需要从上一次end()开始查找
        while (matcher.find()) {
            String emojiStr = matcher.group();
            // The '=' markers are stripped to form the asset name, so "=i12.png=" loads
            // face/png/i12.png; if that asset is missing, the IOException is printed and the token
            // stays as text.
            String emojiPath = "face/png/" + emojiStr.replaceAll("=", "");
            try {
                InputStream emojiStream = context.getAssets().open(emojiPath);
                Bitmap bitmap = BitmapFactory
                        .decodeStream(emojiStream);
                emojiStream.close();
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                // Searching from lastEnd maps repeated identical tokens to successive occurrences;
                // for "=i1.png= x =i1.png=" the second match starts at index 11 instead of 0.
                int start = content.indexOf(emojiStr, lastEnd);
                int emojiEnd = start + emojiStr.length();
                lastEnd = emojiEnd;
                style.setSpan(imageSpan, start, emojiEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        myTextView.setText(style);
    }

    /**
     * 因为有的链接里面有自带的表情，所以在此处需要将表情一起处理
     *
     * @param myTextView
     * @param context
     */
    public void link(TextView myTextView, Context context, boolean isReplaceUrl) {
        // Same link and emoji handling as the two-argument version, but links are never shortened,
        // and text that is not Spannable is left untouched, emoji included.
        CharSequence text = myTextView.getText();
        String content = text.toString();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) myTextView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            //匹配表情
            Pattern pattern = Pattern.compile("=i[0-9]{1,3}.png=");
            Matcher matcher = pattern.matcher(content);
            int lastEnd = 0;  //end()的值是最后匹配到的字符位置+1，所以第二个indexOf需要从上一次end()开始查找
            while (matcher.find()) {
                String emojiStr = matcher.group();
                String emojiPath = "face/png/" + emojiStr.replaceAll("=", "");
                try {
                    InputStream emojiStream = context.getAssets().open(emojiPath);
                    Bitmap bitmap = BitmapFactory
                            .decodeStream(emojiStream);
                    emojiStream.close();
                    ImageSpan imageSpan = new ImageSpan(context, bitmap);
                    int start = content.indexOf(emojiStr, lastEnd);
                    int emojiEnd = start + emojiStr.length();
                    lastEnd = emojiEnd;
                    style.setSpan(imageSpan, start, emojiEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            myTextView.setText(style);
        }
    }

    /**
     * Inner class so it can call warnDialog on the owning LinkUtil.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;
        private Context context;

        MyURLSpan(String url, Context context) {
            mUrl = url;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // Clicks never open the URL directly; they go through the confirmation dialog.
            warnDialog(mUrl, context);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps ClickableSpan's default drawing, which colors the text with the link color and
            // underlines it.
            super.updateDrawState(ds);
        }
    }

    /**
     * Warns that the link is external and asks for care. 继续访问 (continue) parses mUrl and hands it
     * to any app handling ACTION_VIEW, while 取消 just closes the dialog.
     */
    public void warnDialog(final String mUrl, final Context context) {
        DialogUtil.Builder builder = new DialogUtil.Builder(context);
        builder.setMessage("该链接为外部链接，请谨慎访问");
        builder.setPositiveButton("继续访问",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mUrl));
                        context.startActivity(intent); // 启动浏览器
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
