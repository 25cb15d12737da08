/*
 * Base for fragments that log through their host activity's Localytics session, opening, tagging
 * and uploading it on attach. It also tracks whether the fragment is between onStart and onStop.
 */
package com.garlavia.mrsmart.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragment;
import com.localytics.android.LocalyticsSession;

public abstract class BaseFragment extends SherlockFragment implements ILogger {
    ILogger logger;
    protected boolean isActivityActivated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts must implement ILogger; attaching to any other activity fails at once.
        if(!(activity instanceof ILogger))
            throw new IllegalStateException("must be ILogger");
        logger = (ILogger)activity;

        if(logger.getLocalyticsSession() != null) {
            logger.getLocalyticsSession().open();
            // A subclass returns an empty or null screen name to skip tagging.
            if(!TextUtils.isEmpty(tagScreen()))
                logger.getLocalyticsSession().tagScreen(tagScreen());
            logger.getLocalyticsSession().upload();
        }
    }





    @Override
    public LocalyticsSession getLocalyticsSession() {
        // Valid only after onAttach has set logger.
        return logger.getLocalyticsSession();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // True only between onStart and onStop.
        isActivityActivated = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityActivated = false;
    }
}
