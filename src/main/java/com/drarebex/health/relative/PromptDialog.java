/*
 * Shows a dialog with no title and a transparent background that holds a message and a confirm
 * button, and an outside tap won't close it. Its views are built in onCreate, so the constructors
 * only store the message for init to apply. Pressing confirm closes the dialog, then calls the
 * registered ClickListenerInterface if one is set.
 */
package com.drarebex.health.relative;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drarebex.health.R;

public class PromptDialog  extends Dialog {
    private Context mContext;

    private TextView tvContent;
    private TextView tvConfirm;
    private String content;

    public PromptDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        this.setCanceledOnTouchOutside(false);
    }

    public PromptDialog(Context mContext, String content) {
        super(mContext);
        this.mContext = mContext;
        this.content = content;
        this.setCanceledOnTouchOutside(false);
    }



    /**
     * tvContent exists only after onCreate has run, which happens on first show. Calling this
     * earlier throws a NullPointerException, so pass early text through the constructor instead.
     */
    public void setContent(String content) {
        this.content = content;
        tvContent.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before content is added, and init is where the content
        // gets set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.prompt_dialog, null);
        setContentView(view);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new ClickListener());
        tvContent.setText(content);
    }

    /**
     * Like setContent, this needs onCreate to have run, since tvConfirm is null until then.
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
        tvConfirm.setOnClickListener(new ClickListener());
    }

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        public void confirmBtnClick();
    }

    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tvConfirm:
                    // The dialog is closed before the callback runs, so the callback can open
                    // another dialog without this one still showing.
                    dismiss();
                    if (clickListenerInterface != null) {
                        clickListenerInterface.confirmBtnClick();
                    }
                    break;
            }
        }

    }
}
