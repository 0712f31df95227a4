/*
 * Shows a title and a text side by side in a horizontal LinearLayout, and the text view turns web
 * URLs into links. setSizes applies one padding and one text size to both views; the constructor
 * starts with 20 pixels and 18 sp.
 */
package de.elronia.bettyrieckmann.quotingstars.view;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuoteView extends LinearLayout {

    private TextView textView;
    private TextView titleView;


    public QuoteView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        titleView = new TextView(context);
        textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3));

        addView(titleView);
        addView(textView);
        setSizes(20,18);

    }

    public QuoteView(Context context, String title){
        this(context);
        setTitle(title);
    }

    /**
     * padding is in pixels and applies to all four sides. textSizeSp uses setTextSize's default sp
     * unit. Both views are also centred vertically.
     */
    public void setSizes(int padding, float textSizeSp){
        setPadding(padding,padding,padding,padding);
        textView.setTextSize(textSizeSp);
        titleView.setTextSize(textSizeSp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }
}
