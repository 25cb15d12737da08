/*
 * Shows the online-application link for a sale and offers actions to open the link, apply, share
 * it as text or copy it to the clipboard, plus cancel, which closes the popup. The intent's
 * hasAppForm flag decides whether Apply launches OnlineRegisterActivity with the form data read
 * here or opens the link in a browser. Opening the link and applying each send a click-tracking
 * request for salesId before starting the next screen.
 */
package com.garlavia.mrsmart;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.garlavia.mrsmart.bean.ColorInfo;
import com.garlavia.mrsmart.bean.OnlineRegFormFlags;
import com.garlavia.mrsmart.preference.PreferenceHelper;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;

import java.util.ArrayList;

public class OnlineRegisterPopup extends Activity {
    private String url;
    private ArrayList<ColorInfo> colors;
    private String phoneName;
    private OnlineRegFormFlags onlineRegFormFlags;
    private int salesId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_register_popup);
        url = getIntent().getStringExtra(PreferenceHelper.Key.KEY_URL);

        // Defaults to false, so without the flag Apply opens the URL externally.
        final boolean hasAppForm = getIntent().getBooleanExtra(PreferenceHelper.Key.KEY_HAS_APP_FORM, false);

        TextView btnApply = (TextView) findViewById(R.id.btn_apply);
        TextView btnExport = (TextView) findViewById(R.id.btn_export);
        TextView btnCopy = (TextView) findViewById(R.id.btn_copy);
        TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);

        // The form extras are read only for the in-app path; otherwise these fields stay null and
        // are never forwarded.
        if (hasAppForm) {
            onlineRegFormFlags = getIntent().getParcelableExtra(Const.KEY_REGI_FORM);
            colors = getIntent().getParcelableArrayListExtra(Const.KEY_COLORS);
            phoneName = getIntent().getStringExtra(Const.KEY_PHONE_NAME);
        }

        // Defaults to -1 when absent, and tracker puts this value into its endpoint.
        salesId = getIntent().getIntExtra(Const.KEY_ID, -1);

        TextView tvUrl = (TextView) findViewById(R.id.pw_url);
        // The u tags make Html.fromHtml render the URL underlined so it reads as a link.
        tvUrl.setText(Html.fromHtml("<u>" + url + "</u>"));
        tvUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();
            }
        });


        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker();
                // The in-app path leaves this popup running beneath the form, unlike the browser
                // path, which finishes it.
                if (hasAppForm) {
                    Intent onlineRegisterIntent = new Intent(OnlineRegisterPopup.this, OnlineRegisterActivity.class);
                    onlineRegisterIntent.putParcelableArrayListExtra(Const.KEY_COLORS, colors);
                    onlineRegisterIntent.putExtra(Const.KEY_ID, salesId);
                    onlineRegisterIntent.putExtra(Const.KEY_REGI_FORM, onlineRegFormFlags);
                    onlineRegisterIntent.putExtra(Const.KEY_PHONE_NAME, phoneName);
                    startActivity(onlineRegisterIntent);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    finish();
                }
            }
        });

        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the bare URL as plain text through the system chooser, and the popup stays
                // open afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "온라인신청 URL 공유하기");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sharingIntent, "공유하기"));
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Honeycomb only the text-based ClipboardManager exists; later versions
                // store a plain-text ClipData as the primary clip.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(url);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", url);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(OnlineRegisterPopup.this, "클립보드에 복사됐습니다", Toast.LENGTH_LONG).show();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts to the click-tracking endpoint with salesId substituted, sends no parameters and
     * ignores the reply, so a failure does not block navigation.
     */
    private void tracker() {
        ApiHelper.postRequest(ApiConst.replaceId(ApiConst.API_CLICK_REGFORM, salesId), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        }, null);
    }
}
