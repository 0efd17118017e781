package com.callato.mfhk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.callato.mfhk.R;
import com.callato.mfhk.ad.RewardVideoAd;
import com.callato.mfhk.util.HardwareUtil;
import com.mxy.fpshadowlayout.FpShadowLayout;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each component is built through the Weex registry as a tag of the bundle would be, with its props. */
@RunWith(RobolectricTestRunner.class)
public class WeexComponentsTest {

    private Activity mActivity;
    private WXSDKInstance mInstance;

    @Before
    public void setUp() {
        WXSDKEngine.registerComponent("luck-draw", WXLuckDrawView.class);
        WXSDKEngine.registerComponent("gradient-text", WXGradientTextView.class);
        WXSDKEngine.registerComponent("shadow-box", ShadowBoxView.class);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mInstance = new WXSDKInstance(mActivity);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void gradientTextIsSizedFromFontSizeAndText() {
        WXComponent c = mInstance.createComponent("gradient-text",
                map("gradient", "linear, #FF0000, #0000FF", "text", "abcde"), map("fontSize", "16wx"));
        GradientShaderTextView view = (GradientShaderTextView) c.getHostView();
        int fontSize = (int) (16 * HardwareUtil.getDensity());
        assertEquals("abcde", view.getText().toString());
        assertEquals(Color.WHITE, view.getCurrentTextColor());
        assertEquals(5f * fontSize, c.getLayoutWidth(), 0.01f);
        assertEquals(1.2f * fontSize, c.getLayoutHeight(), 0.01f);
    }

    @Test
    public void shadowBoxTakesColorElevationAndDoublesTopLeftPadding() {
        WXComponent c = mInstance.createComponent("shadow-box", map("color", "#FF0000", "radius", "9"),
                map("paddingTop", "10", "paddingLeft", "4", "paddingRight", "4"));
        FpShadowLayout view = (FpShadowLayout) c.getHostView();
        assertEquals(Color.RED, view.getShadowColor());
        assertEquals(mActivity.getResources().getDimension(R.dimen.x3), view.getElevation(), 0.01f);
        assertEquals(20f, c.getPadding().get(CSSShorthand.EDGE.TOP), 0f);
        assertEquals(8f, c.getPadding().get(CSSShorthand.EDGE.LEFT), 0f);
        assertEquals(4f, c.getPadding().get(CSSShorthand.EDGE.RIGHT), 0f);
    }

    /** The play button goes through the reward video; with no ad the draw still gets its play() after the ad screen. */
    @Test
    public void luckDrawShowsContentAndPlaysAfterRewardVideo() {
        WXComponent c = mInstance.createComponent("luck-draw", map("content", "立即兑换"), null);
        float x1 = mActivity.getResources().getDimension(R.dimen.x1);
        assertEquals(HardwareUtil.getScreenWidth() - 58 * x1, c.getLayoutWidth(), 0.01f);
        assertEquals(HardwareUtil.getScreenHeight() - 200 * x1, c.getLayoutHeight(), 0.01f);
        LuckDrawView view = (LuckDrawView) c.getHostView();
        assertEquals("立即兑换", ((TextView) view.findViewById(R.id.record_exchange)).getText().toString());

        List<String> calls = new ArrayList<>();
        view.setLuckCallBack(new LuckDrawView.CallBack() {
            @Override
            public void play() {
                calls.add("play");
            }

            @Override
            public void exchange() {
                calls.add("exchange");
            }

            @Override
            public void close() {
                calls.add("close");
            }
        });
        view.findViewById(R.id.record_exchange).performClick();
        view.findViewById(R.id.record_play).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(RewardVideoAd.class.getName(), started.getComponent().getClassName());
        RewardVideoAd ad = Robolectric.buildActivity(RewardVideoAd.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
        view.findViewById(R.id.record_close).performClick();
        assertEquals(List.of("exchange", "play", "close"), calls);
    }
}
