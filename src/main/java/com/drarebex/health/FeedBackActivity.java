/*
 * Collects a theme and a message and posts them, with a timestamp, to a feedback URL. A click goes
 * to onClick, which trims both fields and checks them with iSNull, then to requestSubmit, which
 * builds the parameters and posts on a new thread. When the response is non-null, the Handler made
 * on the main thread shows a toast and clears the fields. A null response shows nothing and leaves
 * the text in place.
 */
package com.drarebex.health;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Internet.InternetUtil;
import com.util.Internet.InternetUtil.BaseNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedBackActivity extends BaseActivity implements OnClickListener {

	private EditText et_theme;
	private EditText et_content;
	private Button btn_submit;
	/**
	 * Created in init on the main thread, so the Runnables posted to it run on the UI thread,
	 * where the views may be touched.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		init();
		zdyActionBar.setBackgroundResource(R.color.menuColor);
		zdyActionBar.setHomeAction(new OnBackAction(this,R.mipmap.icon_back, 0));
	}

	/**
	 * Assigned in init, which onCreate calls before styling it.
	 */
	private zdyActionBar zdyActionBar;

	private void init() {
		et_theme = (EditText) findViewById(R.id.et_theme);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		zdyActionBar= (zdyActionBar) findViewById(R.id.actionbar);
		btn_submit.setOnClickListener(this);
		handler = new Handler();
	}

	@Override
	public void onClick(View v) {
		Log.i("post", "点击");
		String theme = et_theme.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		// iSNull returns 1 only when both strings are non-empty; otherwise it has already shown a
		// toast and nothing is sent.
		if (iSNull(theme, content) == 1) {
			// 提交
			requestSubmit(theme, content);
		}

	}

	private void requestSubmit(String theme, String content) {
		// Locale.ENGLISH keeps the timestamp's digits and separators fixed whatever the device
		// locale is.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String time = sdf.format(new Date(System.currentTimeMillis()));

		// The "FeedbackUrl" setting names the service; until it is set, the placeholder stands.
		final String url = getSharedPreferences("sp", MODE_PRIVATE).getString("FeedbackUrl", "https://feedback.example/api/artices.do?");
		final List<BaseNameValuePair> params = new ArrayList<BaseNameValuePair>();
		params.add(new BaseNameValuePair("authCode", "YOUR_AUTH_CODE"));
		params.add(new BaseNameValuePair("title", theme));
		params.add(new BaseNameValuePair("content", content));
		params.add(new BaseNameValuePair("createtime", time));

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Blocking network call, kept off the main thread; the UI is updated only if it
				// returns non-null.
				String info = InternetUtil.doPostSubmit(url, params);
				if (info != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.submit_success, Toast.LENGTH_LONG)
									.show();
							et_theme.setText("");
							et_content.setText("");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Theme is checked first, so with both fields empty only the theme prompt appears.
	 */
	private int iSNull(String theme, String content) {
		if (theme.equals("")) {
			Toast.makeText(this, R.string.please_theme, Toast.LENGTH_SHORT)
					.show();
			return -1;
		}
		if (content.equals("")) {
			Toast.makeText(this, R.string.please_content, Toast.LENGTH_SHORT)
					.show();
			return -1;
		}
		return 1;
	}
}
