/*
 * Shows a single text-entry dialog. The setters store the title, message, icon, hint, initial text
 * and click handler, and onCreate applies them to the views. They must be set before the first
 * show, because later changes do not reach the views. show does nothing when the activity is null
 * or finishing; otherwise it focuses the input, which lets the focus listener open the soft
 * keyboard. The caller reads the entered text with getInputText.
 */
package com.privavo.cloud.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.StringUtils;

public class InputDialog extends Dialog {
    TextView messageView;
    TextView titleView;
    EditText inputEdit;
    Button negativeButton;
    Button positiveButton;
    private String message;
    String hint;
    String text;
    String title;
    public View.OnClickListener clickListener;
    private ImageView iconView;
    private int iconRes;
    private int maxLength = 0;
    private boolean singleLine = false;
    Activity activity;

    public InputDialog(Activity context) {
        super(context, R.style.dialog);
        this.activity = context;
    }

    /**
     * @param singleLine : 单行还是多行
     * @param length     ：最大输入长度 =0表示无限制
     */
    public InputDialog(Activity context, boolean singleLine, int length) {
        super(context, R.style.dialog);
        this.activity = context;
        this.singleLine = singleLine;
        this.maxLength = length;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_dlg);
        titleView = (TextView) findViewById(R.id.dialog_title);
        inputEdit = (EditText) findViewById(R.id.input_text);
        iconView = (ImageView) findViewById(R.id.dialog_icon);
        inputEdit.setSingleLine(singleLine);

        if (maxLength != 0) {
            // Replaces any filters from the layout with a single length limit, so text set
            // afterwards is also cut to maxLength characters.
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            inputEdit.setFilters(filters);
        }

        positiveButton = (Button) findViewById(R.id.btn_positive);
        messageView = (TextView) findViewById(R.id.message);
        negativeButton = (Button) findViewById(R.id.btn_negative);

        if (StringUtils.isNotBlank(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // The icon shows only for a positive resource id; the default of 0 hides it.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // A null title leaves the layout's own title text in place.
        if (title != null) {
            titleView.setText(title);
        }

        inputEdit.setHint(hint);

        if (text != null) {
            inputEdit.setText(text);
        }

        // Both buttons share one handler, so it must tell them apart by the clicked view's id.
        // Neither button closes the dialog on its own.
        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);

        // Opens the soft keyboard whenever the edit field gains focus; show requests that focus
        // once the window is up.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputEdit, 0);
                }
            }
        });
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitleText(String titleText) {
        this.title = titleText;
    }


    public void setHintAndText(String hint, String text) {
        this.hint = hint;
        this.text = text;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setIconResource(int res) {
        this.iconRes = res;
    }

    /**
     * Valid only after the dialog has been created, because inputEdit is looked up in onCreate.
     */
    public String getInputText() {
        return inputEdit.getText().toString();
    }

    /**
     * Showing a dialog for a finishing activity can fail because its window is going away, so the
     * call is skipped in that case.
     */
    @Override
    public void show() {
        if (activity != null && !activity.isFinishing()) {
            super.show();
            inputEdit.requestFocus();
        }
    }

}
