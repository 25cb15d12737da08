/*
 * Runs a three-page online application form for a phone, holding the pages in a ViewPager that
 * moves only when the Prev and Next handlers call setCurrentItem. The intent supplies the form
 * flags, colour list and phone name, which are exposed through public getters, while entered
 * values gather in the shared OnlineRegisterInputs singleton. Next validates the current page
 * before advancing. On the last page it builds POST parameters from the inputs and submits them,
 * then turns the server's numeric error code into a message or opens the web page that lists
 * submitted forms.
 */
package com.garlavia.mrsmart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.Response;
import com.garlavia.mrsmart.bean.ColorInfo;
import com.garlavia.mrsmart.bean.OnlineRegFormFlags;
import com.garlavia.mrsmart.bean.OnlineRegisterInputs;
import com.garlavia.mrsmart.fragment.OnlineRegisterFirstFragment;
import com.garlavia.mrsmart.fragment.OnlineRegisterSecondFragment;
import com.garlavia.mrsmart.fragment.OnlineRegisterThirdFragment;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.garlavia.mrsmart.util.Const;
import com.garlavia.mrsmart.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRegisterActivity extends SherlockFragmentActivity {
    private ArrayList<ColorInfo> colors;
    private String phoneName;
    /**
     * Form settings from the launching intent; its id is substituted into the submission URL, so
     * it has to be present by the time the last page is sent.
     */
    private OnlineRegFormFlags onlineRegFormFlags;
    private CustomViewPager registerPager;
    /**
     * Read from the intent, with -1 when the extra is missing.
     */
    private int salesId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_register);

        onlineRegFormFlags = getIntent().getParcelableExtra(Const.KEY_REGI_FORM);
        colors = getIntent().getParcelableArrayListExtra(Const.KEY_COLORS);
        phoneName = getIntent().getStringExtra(Const.KEY_PHONE_NAME);
        salesId = getIntent().getIntExtra(Const.KEY_ID, -1);
        // Resets the shared inputs only on a fresh launch; when the activity is recreated from
        // saved state, values entered earlier stay in the singleton.
        if (savedInstanceState == null)
            OnlineRegisterInputs.getInstance().reset();

        // setupPager assigns registerPager, which both click handlers read when a button is
        // pressed.
        setupPager();
        setButtonListener();

    }

    /**
     * Accessors for the extras read in onCreate; each returns null if that extra was absent from
     * the intent.
     */
    public ArrayList<ColorInfo> getColors() {
        return colors;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public OnlineRegFormFlags getOnlineRegFormFlags() {
        return onlineRegFormFlags;
    }

    private void setButtonListener() {
        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What happens depends on the visible page: pages 0 and 1 validate and advance,
                // and page 2 validates and submits.
                int currentItem = registerPager.getCurrentItem();
                switch (currentItem) {
                    case 0:
                        // Finds the live fragment by the tag FragmentPagerAdapter gives each page
                        // it adds, android:switcher:<pager id>:<position>, so the lookup depends
                        // on that naming and on the pager id in the layout.
                        OnlineRegisterFirstFragment firstFragment = (OnlineRegisterFirstFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.register_pager + ":0");
                        // If the first page's check fails, the pager stays where it is and a
                        // message says agreement is needed before continuing.
                        if (firstFragment.checkValidation()) {
                            registerPager.setCurrentItem(1, true);
                        } else {
                            Toast.makeText(OnlineRegisterActivity.this, "서약서에 동의해야 다음단계를 진행할 수 있습니다.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        OnlineRegisterSecondFragment secondFragment = (OnlineRegisterSecondFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.register_pager + ":1");
                        if (secondFragment.checkValidation()) {
                            // fillInputData runs only after checkValidation succeeds; on failure
                            // the page does not advance and no message is shown here.
                            secondFragment.fillInputData();
                            registerPager.setCurrentItem(2, true);
                        }
                        break;
                    case 2:
                        OnlineRegisterThirdFragment thirdFragment = (OnlineRegisterThirdFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.register_pager + ":2");
                        if (thirdFragment.checkValidation()) {
                            // The third fragment returns the OnlineRegisterInputs, and its
                            // makePostParams map is passed to postRequest as the request
                            // parameters.
                            OnlineRegisterInputs inputs = thirdFragment.fillInputData();
                            Map<String, String> params = inputs.makePostParams();
                            inputs.printMap(params);
                            // The form id from onlineRegFormFlags is put into the submission
                            // endpoint; the reply arrives as a raw string and is parsed below.
                            ApiHelper.postRequest(ApiConst.replaceId(ApiConst.API_POST_ONLINE_REGISTER, onlineRegFormFlags.id),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            // optInt yields 0 when the key is missing or not
                                            // numeric, so such a reply is handled the same way as
                                            // code 0.
                                            int error = json.optInt("error");
                                            // Code 0 confirms the submission, opens WebActivity on
                                            // the submitted-forms check page and finishes, so Back
                                            // does not return to the filled form.
                                            if (error == 0) {
                                                Toast.makeText(OnlineRegisterActivity.this, "신청이 완료됐습니다.", Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(OnlineRegisterActivity.this, WebActivity.class);
                                                intent.putExtra(Const.KEY_TITLE, "신청 내역 조회");
                                                intent.putExtra(Const.KEY_WEB_URL, "http://shop.example/#/postedforms/check");
                                                startActivity(intent);
                                                finish();
                                            } else if (error == 1) {
                                                Toast.makeText(OnlineRegisterActivity.this, "해당 신청폼과 연결된 상품이 존재하지 않습니다.", Toast.LENGTH_LONG).show();
                                            } else if (error == 2) {
                                                Toast.makeText(OnlineRegisterActivity.this, "존재하지 않는 신청폼입니다.", Toast.LENGTH_LONG).show();
                                            } else if (error == 3) {
                                                Toast.makeText(OnlineRegisterActivity.this, "필수 입력 필드를 입력하지 않았습니다.", Toast.LENGTH_LONG).show();
                                            } else if (error == 4) {
                                                Toast.makeText(OnlineRegisterActivity.this, "신청이 마감됐습니다.", Toast.LENGTH_LONG).show();
                                            } else if (error == 5) {
                                                Toast.makeText(OnlineRegisterActivity.this, "동일한 전화번호의 신청서가 있습니다. 새로운 정보로 수정했습니다.", Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(OnlineRegisterActivity.this, WebActivity.class);
                                                intent.putExtra(Const.KEY_TITLE, "신청 내역 조회");
                                                intent.putExtra(Const.KEY_WEB_URL, "http://shop.example/#/postedforms/check");
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                Toast.makeText(OnlineRegisterActivity.this, "알수없는 에러 입니다..", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(OnlineRegisterActivity.this, "알수없는 에러 입니다..", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, params);
                        }
                        break;
                }
            }
        });
        Button btnPrev = (Button) findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev steps back exactly one page. Page 0 has no case, so Prev does nothing
                // there.
                int currentItem = registerPager.getCurrentItem();
                switch (currentItem) {
                    case 1:
                        registerPager.setCurrentItem(0, true);
                        break;
                    case 2:
                        registerPager.setCurrentItem(1, true);
                        break;
                }
            }
        });
    }

    private void setupPager() {
        registerPager = (CustomViewPager) findViewById(R.id.register_pager);
        // The adapter fixes the page count at three.
        registerPager.setAdapter(new FormPagerAdapter(getSupportFragmentManager()));
        registerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        registerPager.setPagingEnabled(false);
    }

    /**
     * Sets the Prev visibility and the button labels for the given page.
     */
    private void updateButton(int position) {
        Button btnPrev = (Button) findViewById(R.id.btn_prev);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        switch (position) {
            // Applies when Prev returns to the first page: Prev is hidden and Next gets its start
            // label.
            case 0:
                btnPrev.setVisibility(View.GONE);
                btnNext.setText("신청서 작성하러 가기");
                break;
            case 1:
                btnPrev.setVisibility(View.VISIBLE);
                btnPrev.setText("이전");
                btnNext.setText("다음");
                break;
            // Page 2 is only reached from page 1, where Prev was already made visible, so its
            // visibility is not set again here.
            case 2:
                btnPrev.setText("이전");
                btnNext.setText("신청서 보내기");
                break;
        }
    }

    /**
     * Supplies the three form pages. FragmentPagerAdapter keeps each created fragment under a tag
     * built from the pager id and position, and the Next handler relies on that tag.
     */
    public class FormPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"신청폼1", "신청폼2", "신청폼3"};

        public FormPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is attached yet,
         * so each newInstance normally runs once per page.
         */
        @Override
        public SherlockFragment getItem(int position) {
            SherlockFragment fragment;
            switch (position) {
                case 0:
                    fragment = OnlineRegisterFirstFragment.newInstance();
                    break;
                case 1:
                    fragment = OnlineRegisterSecondFragment.newInstance();
                    break;
                case 2:
                    fragment = OnlineRegisterThirdFragment.newInstance();
                    break;
                // Not reached for the three positions getCount allows; it falls back to the first
                // page.
                default:
                    fragment = OnlineRegisterFirstFragment.newInstance();
                    break;
            }
            return fragment;
        }
    }
}
