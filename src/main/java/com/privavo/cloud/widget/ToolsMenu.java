/*
 * Compound row that inflates its layout into itself, keeps its icon, title, subtitle and count
 * views, and fills them from attributes. setNum changes the count afterwards. All three
 * constructors go through initView, so rows built from code get the same setup with null
 * attributes: empty title and subtitle, the layout's icon, and normal colours.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

/**
 * Row with icon, title, subtitle and a usage count, filled from the styleable m
 * attributes.
 */
public class ToolsMenu extends RelativeLayout {
    TextView titleView, subtitleView,countView;
    ImageView iconView;
    RelativeLayout container;

    public ToolsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public ToolsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ToolsMenu(Context context) {
        super(context);
        initView(context, null);
    }

    public void initView(Context c, AttributeSet attrs) {
        // With a non-null root, View.inflate adds the layout to this view and returns the root, so
        // the cast holds because the root is this RelativeLayout.
        container=(RelativeLayout)inflate(c, R.layout.tools_menu_raw, this);

        iconView = (ImageView) (((RelativeLayout) container)
                .findViewById(R.id.imageView1));

        titleView = (TextView) (((RelativeLayout) container)
                .findViewById(R.id.title));

        countView=(TextView) (((RelativeLayout) container)
                .findViewById(R.id.countView));

        subtitleView = (TextView) (((RelativeLayout) container)
                .findViewById(R.id.subtitle));
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.m);

        String text = a.getString(R.styleable.m_title);
        // A missing title clears any text the layout set, instead of keeping it.
        if (text != null) {
            titleView.setText(text);
        } else {
            titleView.setText("");
        }

        Drawable icon = a.getDrawable(R.styleable.m_image);
        // A missing icon keeps the layout's own image.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }

        String stext = a.getString(R.styleable.m_info);
        if (stext != null) {
            subtitleView.setText(stext);
        } else {
            subtitleView.setText("");
        }

        // m_enable defaults to true. Only an explicit false greys the title and subtitle.
        if (!a.getBoolean(R.styleable.m_enable, true)) {
            titleView.setTextColor(0xffcfcfcf);
            subtitleView.setTextColor(0xffcfcfcf);
        }
        // The TypedArray is recycled only after the last attribute read.
        a.recycle();

    }

    /**
     * The null check covers a layout without a count view. Zero clears the text, and any other
     * number, negatives included, is shown with the suffix.
     */
    public void setNum(int num){
        if (countView!=null){
            if (num==0){
                countView.setText("");
            }else{
                countView.setText(num+"人在用");
            }
        }
    }
}
