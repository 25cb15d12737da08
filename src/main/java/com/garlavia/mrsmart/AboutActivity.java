/*
 * Shows an about screen where five text views slide in one after another from alternating sides,
 * and a cheer button hands off to Utils.openPlayStore. onCreate inflates the layout and sets up
 * the action bar before calling initAnimation, because that method looks views up by id and needs
 * the layout already in place.
 */
package com.garlavia.mrsmart;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.util.Utils;

public class AboutActivity extends BaseSherlockActivity {

    private TextView mSeho, mHansem, mKai, mHan, mYe;

    private Button btnCheer;

    /**
     * Start offsets rise by 50 ms, from 100 to 300. With the 300 ms duration, the first view
     * finishes at 400 ms and the last at 600 ms, which gives a staggered cascade.
     */
    private final int ANIM_DELAY1 = 100;
    private final int ANIM_DELAY2 = 150;
    private final int ANIM_DELAY3 = 200;
    private final int ANIM_DELAY4 = 250;
    private final int ANIM_DELAY5 = 300;
    private final int ANIM_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupActionBar();
        initAnimation();
    }

    @Override
    public String tagScreen() {
        return null;
    }

    public void initAnimation() {

        mSeho = (TextView) findViewById(R.id.tv_seho);
        mHansem = (TextView) findViewById(R.id.tv_hansem);
        mKai = (TextView) findViewById(R.id.tv_kai);
        mHan = (TextView) findViewById(R.id.tv_han);
        mYe = (TextView) findViewById(R.id.tv_ye);

        btnCheer = (Button) findViewById(R.id.btn_cheer);

        // Each view gets its own Animation instance because one instance holds only one start
        // offset, so sharing an instance would start every view at once. The first, third and
        // fifth views enter from the left, and the second and fourth from the right.
        Animation a1 = AnimationUtils.loadAnimation(this, R.anim.left_enter);
        Animation a2 = AnimationUtils.loadAnimation(this, R.anim.right_enter);
        Animation a3 = AnimationUtils.loadAnimation(this, R.anim.left_enter);
        Animation a4 = AnimationUtils.loadAnimation(this, R.anim.right_enter);
        Animation a5 = AnimationUtils.loadAnimation(this, R.anim.left_enter);

        a1.setDuration(ANIM_DURATION);
        a2.setDuration(ANIM_DURATION);
        a3.setDuration(ANIM_DURATION);
        a4.setDuration(ANIM_DURATION);
        a5.setDuration(ANIM_DURATION);

        a1.setStartOffset(ANIM_DELAY1);
        a2.setStartOffset(ANIM_DELAY2);
        a3.setStartOffset(ANIM_DELAY3);
        a4.setStartOffset(ANIM_DELAY4);
        a5.setStartOffset(ANIM_DELAY5);

        mSeho.startAnimation(a1);
        mHansem.startAnimation(a2);
        mKai.startAnimation(a3);
        mHan.startAnimation(a4);
        mYe.startAnimation(a5);

        btnCheer.setOnClickListener(new CheerClickListener());
    }

    private class CheerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Utils.openPlayStore(AboutActivity.this);
        }

    }

}
