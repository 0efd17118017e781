/*
 * Holds three positioned components for one interactive display, along with its index, count,
 * visibility, screen type and template state. The component slots are filled from outside.
 * hasMissingComponent tells whether all three are present, and renderAllOnce renders the present
 * ones at most once per holder. showAllComponents and hideAllComponents dereference every slot
 * without checks, so they need hasMissingComponent to be false first.
 */
package com.taobao.avplayer.interactivelifecycle.display;

import com.taobao.avplayer.DWVideoScreenType;
import com.taobao.avplayer.core.PositionConfig;
import com.taobao.avplayer.core.component.DWComponent;

import java.util.HashMap;

public class InteractiveDisplayHolder {
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;

    public int displayIndex;
    public int displayCount;
    public boolean visibleFlag;
    public boolean fullScreenFlag;
    public HashMap<String, String> extraParams;
    public String templateName;
    /**
     * Passed to each component's show call; defaults to NORMAL.
     */
    public DWVideoScreenType screenType = DWVideoScreenType.NORMAL;
    /**
     * Set on the first renderAllOnce call and never cleared, so every later call returns at once.
     */
    private boolean rendered;

    public int currentIndex = 0;

    public PositionConfig firstComponentInfo = null;
    public PositionConfig thirdComponentInfo = null;
    public PositionConfig secondComponentInfo = null;

    public DWInteractiveTypeEnum interactiveType = DWInteractiveTypeEnum.TIMELINE;

    public void showAllComponents() {
        // Shows the components in the order first, third, second, each with false as the first
        // argument.
        firstComponentInfo.component.show(false, screenType);
        thirdComponentInfo.component.show(false, screenType);
        secondComponentInfo.component.show(false, screenType);
    }

    public void renderAllOnce() {
        // 每个holder只执行一次
        if (rendered) {
            return;
        }

        // The flag is set before rendering, so a holder with empty slots still counts as rendered
        // and is not retried.
        rendered = true;
        if (firstComponentInfo != null && firstComponentInfo.component != null) {
            firstComponentInfo.component.renderView();
        }
        if (secondComponentInfo != null && secondComponentInfo.component != null) {
            secondComponentInfo.component.renderView();
        }
        if (thirdComponentInfo != null && thirdComponentInfo.component != null) {
            thirdComponentInfo.component.renderView();
        }
    }

    /**
     * 注意这是 hide
     */
    public void hideAllComponents() {
        DWComponent component0 = firstComponentInfo.component;
        DWComponent component1 = secondComponentInfo.component;
        DWComponent component2 = thirdComponentInfo.component;
        // Hides in reverse order (third, second, first) and skips any component whose view is
        // null.
        if (component2.getView() != null) {
            component2.hide(false);
        }
        if (component1.getView() != null) {
            component1.hide(false);
        }
        if (component0.getView() != null) {
            component0.hide(false);
        }
    }

    public boolean hasMissingComponent() {
        // True if any slot or its component is null.
        if (firstComponentInfo == null || firstComponentInfo.component == null ||
                secondComponentInfo == null || secondComponentInfo.component == null ||
                thirdComponentInfo == null || thirdComponentInfo.component == null
        ) {
            return true;
        }
        return false;
    }
}
