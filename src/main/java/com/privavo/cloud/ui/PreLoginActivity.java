/*
 * Shows a notice screen for signed-out users whose only actions are to close it with the back
 * button or open LoginActivity.
 */
package com.privavo.cloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.ui.user.LoginActivity;

public class PreLoginActivity extends CloudBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelogin);
        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        TextView title = (TextView) findViewById(R.id.title);
        TextView subTitle = (TextView) findViewById(R.id.badge);
        // The shared title bar's badge view goes unused here, so it is removed from the layout
        // flow rather than only hidden.
        subTitle.setVisibility(View.GONE);
        title.setText("温馨提示");
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        findViewById(R.id.prelogin_login).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(PreLoginActivity.this,LoginActivity.class);
                startActivity(intent);
                // Finishing after starting login takes this screen off the back stack, so backing
                // out of login does not return here.
                finish();
            }
        });
    }
}
