/*
 * Keeps the default fragment manager behaviour but makes its fragment factory return a TRFragment,
 * so created fragments carry the onResume and onPause analytics reporting.
 */
package com.alibaba.triver.fragment;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.ariver.app.activity.DefaultFragmentManager;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.ui.fragment.RVFragment;

public class TRFragmentManager extends DefaultFragmentManager {

    public TRFragmentManager(App app, int layout, FragmentActivity activity) {
        super(app, layout, activity);
    }

    @Override
    public RVFragment createFragment() {
        return new TRFragment();
    }

}
