/*
 * Builds each custom Weex component with WXSDKInstance.createComponent, passing attrs and styles
 * as a bundle tag would, then checks its host view and layout. The components covered are gradient
 * text sizing, the shadow box, the luck draw's size and its play path through RewardVideoAd, and
 * the sign-in record views driven by props, the first flag and a JSON config. setUp gives every
 * test a plain Activity and a new instance, and record view animations are advanced on the main
 * looper.
 */
package com.callato.mfhk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.callato.mfhk.R;
import com.callato.mfhk.ad.RewardVideoAd;
import com.callato.mfhk.util.HardwareUtil;
import com.callato.mfhk.util.SharedUtil;
import com.mxy.fpshadowlayout.FpShadowLayout;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each component is built through the Application's Weex registrations as a tag of the bundle would be, with its props. */
@RunWith(RobolectricTestRunner.class)
public class WeexComponentsTest {

    private Activity mActivity;
    private WXSDKInstance mInstance;

    @Before
    public void setUp() {
        // A bare Activity is enough as context; the component classes come from the Application's
        // Weex registrations.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mInstance = new WXSDKInstance(mActivity);
    }

    /**
     * Reads alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void gradientTextIsSizedFromFontSizeAndText() {
        // The first map holds attrs and the second holds styles; 16wx scales with screen density.
        WXComponent c = mInstance.createComponent("gradient-text",
                map("gradient", "linear, #FF0000, #0000FF", "text", "abcde"), map("fontSize", "16wx"));
        GradientShaderTextView view = (GradientShaderTextView) c.getHostView();
        // Width is one font size per character and height is 1.2 font sizes: at density 2 the font
        // is 32 px, so five characters give 160 by 38.4.
        int fontSize = (int) (16 * HardwareUtil.getDensity());
        assertEquals("abcde", view.getText().toString());
        assertEquals(Color.WHITE, view.getCurrentTextColor());
        assertEquals(5f * fontSize, c.getLayoutWidth(), 0.01f);
        assertEquals(1.2f * fontSize, c.getLayoutHeight(), 0.01f);
    }

    @Test
    public void shadowBoxTakesColorElevationAndDoublesTopLeftPadding() {
        // Top and left padding come back doubled, 10 to 20 and 4 to 8, while right padding stays
        // 4.
        WXComponent c = mInstance.createComponent("shadow-box", map("color", "#FF0000", "radius", "9"),
                map("paddingTop", "10", "paddingLeft", "4", "paddingRight", "4"));
        FpShadowLayout view = (FpShadowLayout) c.getHostView();
        assertEquals(Color.RED, view.getShadowColor());
        // Elevation is taken from the x3 dimension resource.
        assertEquals(mActivity.getResources().getDimension(R.dimen.x3), view.getElevation(), 0.01f);
        assertEquals(20f, c.getPadding().get(CSSShorthand.EDGE.TOP), 0f);
        assertEquals(8f, c.getPadding().get(CSSShorthand.EDGE.LEFT), 0f);
        assertEquals(4f, c.getPadding().get(CSSShorthand.EDGE.RIGHT), 0f);
    }

    /** The play button goes through the reward video; the draw gets its play() once the ad closes. */
    @Test
    public void luckDrawShowsContentAndPlaysAfterRewardVideo() {
        // With no styles, the size is the screen less 58 x1 across and 200 x1 down; for a 1080 px
        // wide screen and an x1 of 2 px, the width is 964.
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
        // Exchange calls back at once; play only starts RewardVideoAd, and its callback comes
        // later.
        view.findViewById(R.id.record_exchange).performClick();
        view.findViewById(R.id.record_play).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(RewardVideoAd.class.getName(), started.getComponent().getClassName());
        TTAdSdk.fillNextRewardVideo();
        // Builds the ad screen from the started intent; with an ad filled and all tasks run, the
        // screen closes, which is when the draw gets play.
        RewardVideoAd ad = Robolectric.buildActivity(RewardVideoAd.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(ad.isFinishing());
        view.findViewById(R.id.record_close).performClick();
        // The order shows that play arrived after exchange and before close.
        assertEquals(List.of("exchange", "play", "close"), calls);
    }

    /**
     * Returns the resource id the background drawable was created from, read through Robolectric's
     * drawable shadow.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The "first" flag is never written (a first-run screen would), so the view shows without ad or double button. */
    @Test
    public void recordViewShowsTheWeekFlipsTodayAndKeepsThePlainButton() {
        // day 3 drives the title count and which boxes are marked; with the first flag unset,
        // doublePoint stays hidden.
        WXComponent c = mInstance.createComponent("record-view", map("day", 3, "point", "+10",
                "doublePoint", "看视频再得20", "btnClose", "放弃奖励", "tagStr", "连签7天"), null);
        RecordView view = (RecordView) c.getHostView();
        assertEquals("本周已签到 3 天", text(view, R.id.record_title));
        assertEquals("+10", text(view, R.id.record_point));
        assertEquals("连签7天", text(view, R.id.record_tag));
        assertEquals("放弃奖励", text(view, R.id.record_close));
        // The button shows plain text rather than doublePoint, and the close button is hidden.
        assertEquals("好的", text(view, R.id.record_play));
        assertEquals(View.GONE, view.findViewById(R.id.record_close).getVisibility());
        assertEquals(R.drawable.dialog_record_bg1_icon, background(view.findViewById(R.id.day2)));
        // Today's box changes only after an animation; 600 ms of looper time lets it end.
        assertNotEquals(R.drawable.dialog_record_bg1_icon, background(view.findViewById(R.id.day3)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(R.drawable.dialog_record_bg1_icon, background(view.findViewById(R.id.day3)));
        // Later days keep icon_bg.
        assertEquals(R.drawable.icon_bg, background(view.findViewById(R.id.day4)));
    }

    @Test
    public void recordViewOnFirstSignInOffersTheDoubleButton() {
        // Setting first to 1 makes the play button show doublePoint and reveals the close button.
        SharedUtil.setFlag("first", 1);
        WXComponent c = mInstance.createComponent("record-view", map("doublePoint", "看视频再得20"), null);
        RecordView view = (RecordView) c.getHostView();
        assertEquals("看视频再得20", text(view, R.id.record_play));
        assertEquals(View.VISIBLE, view.findViewById(R.id.record_close).getVisibility());
    }

    @Test
    public void recordViewXTakesItsMaterialsAndPointsFromJsonStr() {
        // Builds seven signConfig entries: day i has signPoint 5 times i and materialType 1,
        // except day 3, which has 2.
        StringBuilder days = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            days.append(i > 1 ? "," : "").append("{\"material\":\"file:///none/d").append(i).append(".png\",\"signPoint\":")
                    .append(i * 5).append(",\"materialType\":\"").append(i == 3 ? 2 : 1).append("\"}");
        }
        String json = "{\"popupBackground\":\"file:///none/bg.png\",\"doubleMaterial\":\"file:///none/x2.png\","
                + "\"successMaterial\":\"file:///none/ok.png\",\"signConfig\":[" + days + "]}";
        WXRecordViewX c = (WXRecordViewX) mInstance.createComponent("record-view-x", map("day", 2, "jsonStr", json), null);
        RecordViewX view = c.getHostView();
        // Points show as x plus signPoint: 5 gives x5 on day 1, and 30 gives x30 on day 6.
        assertEquals("x5", text(view, R.id.day1Point));
        assertEquals("x30", text(view, R.id.day6Point));
        // At day 2, the labels of days 2 and 7 are white and day 3's label, the type 2 entry, is
        // not; day 3's point and the play button are hidden.
        assertEquals(Color.WHITE, ((TextView) view.findViewById(R.id.day2Str)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view.findViewById(R.id.day7Str)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) view.findViewById(R.id.day3Str)).getCurrentTextColor());
        assertEquals(View.GONE, view.findViewById(R.id.day3Point).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.record_play).getVisibility());

        // setDay(3) updates the same view: day 3's label turns white and its point shows.
        c.setDay(3);
        assertEquals(Color.WHITE, ((TextView) view.findViewById(R.id.day3Str)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.day3Point).getVisibility());
    }
}
