/*
 * Shows the agreement text from a string resource, parsed as HTML, with a toolbar under a dark
 * status bar and a back icon that closes the screen.
 */
package cn.prisator.baby.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.prisator.baby.R;
import cn.prisator.baby.util.StatusBarUtil;

public class PrivacyPolicyActivity extends BaseActivty {
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        Toolbar toolBar = findViewById(R.id.toolbar);
        StatusBarUtil.darkMode(this);
        StatusBarUtil.setPaddingSmart(this, toolBar);

        textView = findViewById(R.id.web_view);
        // Html.fromHtml turns the resource's markup into styled text inside a TextView, not a web
        // view.
        textView.setText(Html.fromHtml(getString(R.string.agreement_content)));

        findViewById(R.id.back_iv).setOnClickListener(v -> finish());
    }
}
