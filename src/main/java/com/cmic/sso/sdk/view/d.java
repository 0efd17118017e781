/*
 * Utility helpers for the login screens: they read the default display's pixel width and height,
 * convert dp to px, and build the screen's top bar. The span builder turns one agreement sentence
 * into clickable text, where each linked term opens its own dialog and is drawn in the theme's
 * clause colour. The header builder and the span builder both read the shared AuthThemeConfig from
 * AuthnHelper, and colour lookups that throw fall back to fixed ARGB values.
 */
package com.cmic.sso.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.sso.sdk.auth.AuthnHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class d {
    private static ArrayList<WeakReference<Activity>> a;

    public static int a(Context context) {
        // If the WindowManager service is null, the metrics are never filled, so the unfilled
        // DisplayMetrics width is returned.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        }
        return localDisplayMetrics.widthPixels;
    }

    /**
     * 将dp值转换为px值
     */
    public static int a(Context context, float dpValue) {
        // Negative input is returned as is, so -1 and -2 come back unchanged and still equal
        // MATCH_PARENT and WRAP_CONTENT.
        if (dpValue < 0) {
            return (int) dpValue;
        }
        float scale = 1;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        // Adding 0.5 rounds to nearest before truncation: 49dp at density 1.5 gives 73.5 + 0.5 =
        // 74px, and at density 3.0 it gives 147.5, which truncates to 147px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Makes up to five clickable ranges in mAppName. mAppNameClick opens protocolDialog, and
     * lists.get(i) opens dailogs.get(i) for the first four entries. lists needs at least as many
     * entries as dailogs, and every term must appear in the text. A term that is not found gives
     * index -1, which makes setSpan throw. The catch then returns the string with only the spans
     * set before the failure.
     */
    public static SpannableString a(final Context context, String mAppName, String mAppNameClick, final c_2 protocolDialog,
                                    final ArrayList<c_2> dailogs, final ArrayList<String> lists) {
        SpannableString ss = new SpannableString(mAppName);
        try {
            ClickableSpan o = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are shown by colour alone, without the default underline.
                    ds.setUnderlineText(false);
                    try {
                        ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                    } catch (Exception e) {
                        // Used when the theme config or its clause colour cannot be read.
                        ds.setColor(0xFF0BBE06);
                    }
                }

                @Override
                public void onClick(View v) {
                    if (null != protocolDialog) {
                        // The isShowing check stops a repeated tap from calling show again on a
                        // dialog that is already open.
                        if (!protocolDialog.isShowing()) {
                            protocolDialog.show();
                        }
                    }
                }
            };

            // This span exists only when a first dialog exists. The same size check later guards
            // its setSpan call.
            ClickableSpan o1 = dailogs.size() < 1 ? null : new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    try {
                        ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                    } catch (Exception e) {
                        ds.setColor(0xFF0BBE06);
                    }
                }

                @Override
                public void onClick(View v) {
                    if (dailogs.get(0) != null && !dailogs.get(0).isShowing()) {
                        dailogs.get(0).show();
                    }
                }
            };

            ClickableSpan o2 = dailogs.size() < 2 ? null : new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    try {
                        ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                    } catch (Exception e) {
                        ds.setColor(0xFF0BBE06);
                    }
                }

                @Override
                public void onClick(View v) {
                    if (dailogs.get(1) != null && !dailogs.get(1).isShowing()) {
                        dailogs.get(1).show();
                    }
                }
            };
            ClickableSpan o3 = dailogs.size() < 3 ? null : new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    try {
                        ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                    } catch (Exception e) {
                        ds.setColor(0xFF0BBE06);
                    }
                }

                @Override
                public void onClick(View v) {
                    if (dailogs.get(2) != null && !dailogs.get(2).isShowing()) {
                        dailogs.get(2).show();
                    }
                }
            };

            // The equality test means a list of five or more dialogs gets no fourth span, though
            // the first three spans are still set.
            ClickableSpan o4 = dailogs.size() == 4 ? new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    try {
                        ds.setColor(AuthnHelper.getInstance(context).getAuthThemeConfig().getClauseColor());
                    } catch (Exception e) {
                        ds.setColor(0xFF0BBE06);
                    }
                }

                @Override
                public void onClick(View v) {
                    if (dailogs.get(3) != null && !dailogs.get(3).isShowing()) {
                        dailogs.get(3).show();
                    }
                }
            } : null;
            AuthThemeConfig smsCfg = AuthnHelper.getInstance(context).getAuthThemeConfig();

            // 点击的字符串
            int start = mAppName.indexOf(mAppNameClick);
            // This match is made with an unbounded indexOf, so it takes the first occurrence, even
            // one that lies inside a later term.
            ss.setSpan(o, start, start + mAppNameClick.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int lastStart;

            if (dailogs.size() >= 1) {
                lastStart = mAppName.indexOf(lists.get(0));
                ss.setSpan(o1, lastStart, lastStart + lists.get(0).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // With no dialogs, the remaining branches are all skipped, so this 0 is never used
                // as a search offset.
                lastStart = 0;
            }

            if (dailogs.size() >= 2) {
                int from = lastStart + lists.get(0).length();
                // The second term is searched from just past the first match, so a term that
                // repeats binds to a later occurrence. For example, if the first term is at 10
                // with length 6, the search starts at 16.
                lastStart = mAppName.indexOf(lists.get(1), from);
                ss.setSpan(o2, lastStart, lastStart + lists.get(1).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (dailogs.size() >= 3) {
                // Here lastStart still holds the second term's start, so the third search starts
                // right after the second match.
                int from = lists.get(1).length() + lastStart;
                int start3 = mAppName.indexOf(lists.get(2), from);
                ss.setSpan(o3, start3, start3 + lists.get(2).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (dailogs.size() == 4) {
                // lastStart was not updated by the third match, so this offset is the second
                // term's start plus the third term's length.
                int from = lastStart + lists.get(2).length();
                int start4 = mAppName.indexOf(lists.get(3), from);
                ss.setSpan(o4, start4, start4 + lists.get(3).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

        }catch (Exception e) {
            // The error is only logged. The caller still gets a usable SpannableString, possibly
            // with no links.
            e.printStackTrace();
        }
        return ss;
    }

    public static int b(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    public static RelativeLayout a(Context mContext, View title, int id, int btn_id, String name, View.OnClickListener listener) {
        // 顶部标题
        RelativeLayout relativeLayout_head;

        AuthThemeConfig smsCfg = AuthnHelper.getInstance(mContext).getAuthThemeConfig();

        relativeLayout_head = new RelativeLayout(mContext);


        int height;
        // A caller-supplied title view sets the bar's height by its content. Without one, the bar
        // is fixed at 49dp.
        if (title != null) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            height = d.a(mContext, 49);
        }
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        relativeLayout_head.setLayoutParams(titleLayoutParams);
        // The caller's id lets sibling views in a RelativeLayout position themselves against this
        // bar.
        relativeLayout_head.setId(id);
        // 顶部文字
        TextView txttitle = new TextView(mContext);
        RelativeLayout.LayoutParams txttitleLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txttitleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        txttitle.setLayoutParams(txttitleLayoutParams);
        txttitle.setTextColor(smsCfg.getNavTextColor());
        txttitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, smsCfg.getNavTextSize());
        txttitle.setText(name);

        // Only the default bar gets the close button, the listener, btn_id and the navigation
        // background. With a custom title view, all of these are ignored.
        if (title == null) {
            relativeLayout_head.addView(txttitle);
            // 返回键
            ImageButton btn_close = new ImageButton(mContext);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    d.a(mContext, smsCfg.getNavReturnImgWidth()),
                    d.a(mContext, smsCfg.getNavReturnImgHeight()));
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // The 12dp left margin keeps the close icon off the screen edge. Its size comes from
            // the theme's dp values, converted by the helper above.
            closeParams.setMargins(d.a(mContext, 12), 0, 0, 0);
            btn_close.setLayoutParams(closeParams);
            btn_close.setId(btn_id);
            btn_close.setOnClickListener(listener);

            btn_close.setBackgroundColor(Color.TRANSPARENT);

            relativeLayout_head.addView(btn_close);

            try {
                relativeLayout_head.setBackgroundColor(
                        AuthnHelper.getInstance(mContext).getAuthThemeConfig().getNavColor());
            } catch (Exception e) {
                // Fallback background used when the theme's navigation colour cannot be read.
                relativeLayout_head.setBackgroundColor(0xFF0086D0);
            }
            int resID = b.b(mContext, "umcsdk_return_bg");
            btn_close.setImageResource(resID);
        } else {
            relativeLayout_head.addView(title);
            // Adding txttitle after the custom view puts it later in draw order, so the text draws
            // on top of that view.
            relativeLayout_head.addView(txttitle);
        }

        return relativeLayout_head;
    }
}
