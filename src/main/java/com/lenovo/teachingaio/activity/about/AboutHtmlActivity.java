/*
 * Shows one of four HTML pages stored in the app's assets, picked by an integer intent extra.
 * initData reads the type, sets the matching title text and loads the page into the WebView.
 * Opening and closing the screen both use the no_slide animation, and the title-bar back button
 * closes it.
 */
package com.lenovo.teachingaio.activity.about;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.common.SmartLogger;

public class AboutHtmlActivity extends BaseChenjinActivity {

    private static final String TAG = "AboutHtmlActivity";
    @Bind(R.id.title_bar_left_text)
    TextView mTvTitleBarLeftText;

    /**
     * Key of the int extra that callers such as AboutMeActivity.jumpHtml put on the Intent; its
     * value should be one of the four HTML_ constants below.
     */
    public static final String INTENT_HTML_TYPE = "INTENT_HTML_TYPE";
    public static final int HTML_PRIVACY_POLICY = 0x01;
    public static final int HTML_OPEN_SOURCE_STATEMENT = 0x02;
    public static final int HTML_USER_LICENSE_AGREEMENT = 0x03;
    public static final int HTML_CHILDREN_RULE = 0x04;

    @Override
    protected int getRootViewId() {
        return R.layout.activity_about_html;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        initData();
    }

    /**
     * 初始化界面
     */
    private void initData() {
        WebView webView = findViewById(R.id.web_about_html);
        // A missing extra yields 0, which matches no constant, so the title stays unset and the
        // WebView loads nothing. For example, a value of 3 sets the user-license title and loads
        // agreement.html.
        int htmlType = getIntent().getIntExtra(INTENT_HTML_TYPE, 0);
        SmartLogger.info(TAG, "htmlType = " + htmlType);
        if (htmlType == HTML_USER_LICENSE_AGREEMENT) {
            mTvTitleBarLeftText.setText(getString(R.string.user_license_agreement));
            webView.loadUrl("file:///android_asset/agreement.html");
        } else if (htmlType == HTML_PRIVACY_POLICY) {
            mTvTitleBarLeftText.setText(getString(R.string.privacy_policy));
            webView.loadUrl("file:///android_asset/privacy.html");
        } else if (htmlType == HTML_OPEN_SOURCE_STATEMENT) {
            mTvTitleBarLeftText.setText(getString(R.string.open_source_statement));
            webView.loadUrl("file:///android_asset/osc.html");
        } else if (htmlType ==HTML_CHILDREN_RULE) {
            mTvTitleBarLeftText.setText(getString(R.string.children_rule));
            webView.loadUrl("file:///android_asset/children.html");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the exit uses the no_slide animation rather than the
        // default transition.
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);

    }

    @Override
    @OnClick(R.id.title_bar_left_btn)
    public void buttonclick(View button) {
        // Only the back button is bound to this method, and the id check keeps any other view
        // routed here from closing the screen.
        if (button.getId() == R.id.title_bar_left_btn) {
            finish();
        }
    }
}
