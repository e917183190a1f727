/*
 * Shows the privacy policy PDF from assets in the device language, and lets the user continue to
 * PermissionStatementActivity only after the last page has been shown. The page listener sets
 * isRead, which the agree button checks; until then a tap only shows a prompt. Once the Open_aPP
 * preference exists, the agree and refuse buttons are hidden, leaving a read-only view.
 */
package com.drarebex.health;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

import java.util.Locale;

public class PrivacyActivity extends BaseActivity {

    private zdyActionBar zdyActionBar;
    private Button agree_button;
    private Button refuse_button;
    private PDFView pdfView;
    /**
     * Set only by the page listener when the last page is reached; otherwise it stays false for
     * the life of this activity.
     */
    private boolean isRead;

    private String pdf_file_name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        zdyActionBar = (zdyActionBar) this.findViewById(R.id.actionbar);
        zdyActionBar.setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));

        pdfView = (PDFView) findViewById(R.id.pdfView);
        // Matches on the ISO language code of the default locale; any language without its own
        // file, English included, falls back to senssunprivacy.pdf.
        switch (Locale.getDefault().getLanguage().toLowerCase()) {
            case "ko":
                //韩语
                pdf_file_name = "senssunprivacy-Korean.pdf";
                break;
            case "fr":
                //法语
                pdf_file_name = "senssunprivacy-FR.pdf";
                break;
            case "es":
                //西班牙语
                pdf_file_name = "senssunprivacy-ES.pdf";
                break;
            case "nl":
                //荷兰语
                pdf_file_name = "senssunprivacy-NL.pdf";
                break;
            case "pl":
                //波兰语
                pdf_file_name = "senssunprivacy-Polish.pdf";
                break;
            case "pt":
                //葡萄牙语
                pdf_file_name = "senssunprivacy-PT.pdf";
                break;
            case "it":
                //意大利语
                pdf_file_name = "senssunprivacy-Italian.pdf";
                break;
            case "de":
                //德语
                pdf_file_name = "senssunprivacy-German.pdf";
                break;
            case "ru":
                //俄罗斯语
                pdf_file_name = "senssunprivacy-Russian.pdf";
                break;
            default:
                pdf_file_name = "senssunprivacy.pdf";
                break;
        }
        if (pdf_file_name != null) {
            pdfView.fromAsset(pdf_file_name)
                    .enableSwipe(true) // 是否允许翻页
                    // 设置默认显示第0页
                    .defaultPage(0)
                    // 监听页面改变
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            // Pages are zero-based, so with a 5-page document the last page is
                            // reported as page 4. Reaching it marks the policy read and switches
                            // the agree button to its enabled background.
                            if (page == pageCount - 1) {
                                isRead = true;
                                agree_button.setBackground(getResources().getDrawable(R.drawable.permission_btn_bg));
                            }
                        }

                    })
                    .load();
        }
        SharedPreferences prefere = getSharedPreferences("sp", Activity.MODE_PRIVATE);
        int open_aPP = prefere.getInt("Open_aPP", -1);
        agree_button = (Button) findViewById(R.id.agree_button);
        refuse_button = (Button) findViewById(R.id.refuse_button);
        // PermissionStatementActivity writes Open_aPP as 1 after its first routing, so from then
        // on the buttons show only while the value is missing (-1).
        if (open_aPP != -1) {
            agree_button.setVisibility(View.GONE);
            refuse_button.setVisibility(View.GONE);
        }

        agree_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continuing replaces this screen with the permission statement, so going back
                // does not return to the policy.
                if (isRead) {
                    Intent intent = new Intent(PrivacyActivity.this, PermissionStatementActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(PrivacyActivity.this, getString(R.string.prompt_title_01), Toast.LENGTH_SHORT).show();
                }
            }
        });


        refuse_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing just closes this screen without saving anything.
                finish();
            }
        });

    }

}
