// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the fragment that shows one page.
package com.alibaba.ariver.app.api.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.ariver.app.api.Page;

public class RVFragment extends Fragment {
    private Page mPage;
    private boolean mShouldResumeWebView;
    private boolean mAlreadyScheduleAdded;
    private boolean mRenderPaused;

    public void setPage(Page page) {
        mPage = page;
    }

    public Page getPage() {
        return mPage;
    }

    public void setShouldResumeWebView(boolean shouldResumeWebView) {
        mShouldResumeWebView = shouldResumeWebView;
    }

    public boolean isShouldResumeWebView() {
        return mShouldResumeWebView;
    }

    /** True once a transaction adding this fragment was committed, before it is really added. */
    public boolean isAlreadyScheduleAdded() {
        return mAlreadyScheduleAdded;
    }

    public void setAlreadyScheduleAdded(boolean alreadyScheduleAdded) {
        mAlreadyScheduleAdded = alreadyScheduleAdded;
    }

    public void pauseRender() {
        mRenderPaused = true;
        if (mPage != null && mPage.getRender() != null) {
            mPage.getRender().onPause();
        }
    }

    public boolean isRenderPaused() {
        return mRenderPaused;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = null;
        if (mPage != null && mPage.getPageContext() != null && mPage.getPageContext().getPageContainer() != null) {
            content = mPage.getPageContext().getPageContainer().getView();
        } else if (mPage != null && mPage.getRender() != null) {
            content = mPage.getRender().getView();
        }
        if (content == null) {
            return new FrameLayout(inflater.getContext());
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // the page's title bar, when it has one, stands above its container
        View title = mPage != null && mPage.getPageContext() != null && mPage.getPageContext().getTitleBar() != null
                ? mPage.getPageContext().getTitleBar().getContent() : null;
        if (title == null) {
            return content;
        }
        if (title.getParent() instanceof ViewGroup) {
            ((ViewGroup) title.getParent()).removeView(title);
        }
        android.widget.LinearLayout page = new android.widget.LinearLayout(inflater.getContext());
        page.setOrientation(android.widget.LinearLayout.VERTICAL);
        page.addView(title, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(content, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRenderPaused || mShouldResumeWebView) {
            mRenderPaused = false;
            mShouldResumeWebView = false;
            if (mPage != null && mPage.getRender() != null) {
                mPage.getRender().onResume();
            }
        }
    }
}
