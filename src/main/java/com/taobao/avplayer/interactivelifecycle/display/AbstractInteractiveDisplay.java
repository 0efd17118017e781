/*
 * Base for displays that turn a timeline entry into a positioned component. buildComponentInfo
 * picks the portrait or landscape interactive object by screen type and reports it to the
 * context's template callback. It then calls createComponent, which resolves the JS template
 * through videoObject and builds the component with ComponentFactory, using the subclass's
 * getComponentClass. The component is rendered unless shouldSkipRender returns true.
 * bindComponents later links three built components through the context's component manager.
 * setVideoObject must come before createComponent runs for any screen type other than
 * PORTRAIT_FULL_SCREEN, because that path reads videoObject without a null check.
 */
package com.taobao.avplayer.interactivelifecycle.display;

import android.text.TextUtils;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.DWVideoScreenType;
import com.taobao.avplayer.PlayerModule;
import com.taobao.avplayer.core.PositionConfig;
import com.taobao.avplayer.core.Named;
import com.taobao.avplayer.core.component.ComponentBundle;
import com.taobao.avplayer.core.component.ComponentFactory;
import com.taobao.avplayer.core.component.DWComponent;
import com.taobao.avplayer.core.protocol.DWInteractiveObject;
import com.taobao.avplayer.core.protocol.DWInteractiveVideoObject;
import com.taobao.avplayer.core.protocol.DWTimelineObject;

import org.json.JSONException;

/**
 * 视频播放中不同类型的交互对象需要实现自己的展示逻辑，作为基类，需要一些模版功能
 */
public abstract class AbstractInteractiveDisplay extends PlayerModule implements Named {
    /**
     * Resolves template names and template URLs in createComponent; set through setVideoObject.
     */
    protected DWInteractiveVideoObject videoObject;
    protected DWContext context;

    public AbstractInteractiveDisplay(DWContext context) {
        this.context = context;
    }

    public void setVideoObject(DWInteractiveVideoObject videoObject) {
        this.videoObject = videoObject;
    }

    /**
     * 构建一个待展示的交互内容
     *
     * @param timelineObject 交互对象，包含了交互对象的数据
     */
    protected PositionConfig buildComponentInfo(DWTimelineObject timelineObject, DWVideoScreenType screenType) {
        DWInteractiveObject mInteractiveObj = null;
        try {
            // Only LANDSCAPE_FULL_SCREEN takes the landscape data; every other screen type, NORMAL
            // included, uses the portrait data. A JSONException is printed and leaves the object
            // null, so the method returns null just below.
            mInteractiveObj = (screenType != DWVideoScreenType.LANDSCAPE_FULL_SCREEN
                    ? timelineObject.getPortraitMode()
                    : timelineObject.getLandscapeMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mInteractiveObj == null) {
            return null;
        }

        // The callback runs only when the timeline's mPortraitMode field is non-null, whichever
        // mode was selected above.
        if (context != null && context.getIctTmpCallback() != null && timelineObject.mPortraitMode != null) {
            context.getIctTmpCallback().onInteractiveObject(mInteractiveObj, screenType);
        }

        PositionConfig positionConfig = new PositionConfig();
        // The component can be null when the factory yields none; bindComponents checks for that
        // before linking.
        positionConfig.component = createComponent(mInteractiveObj, screenType);
        positionConfig.position = (mInteractiveObj.getLayout());
        return positionConfig;
    }

    /**
     * 用于创建dwcomponent
     */
    protected DWComponent createComponent(DWInteractiveObject interactiveObject, DWVideoScreenType screenType) {
        if (interactiveObject == null) {
            return null;
        }

        boolean isUrlMode = false;
        String jsTemplateUrl = "";
        // In PORTRAIT_FULL_SCREEN the template is left as it is. Otherwise, if the object's
        // template URL resolves to a non-empty URL through videoObject, URL mode is chosen and
        // that URL becomes the template. If not, the inline template is replaced by videoObject's
        // lookup of it.
        if (screenType != DWVideoScreenType.PORTRAIT_FULL_SCREEN) {
            String urlTemplate = interactiveObject.getJsTemplateUrl();
            if (!TextUtils.isEmpty(urlTemplate)
                    && !TextUtils.isEmpty(videoObject.getJsTemplateUrl(urlTemplate))) {
                isUrlMode = true;
                jsTemplateUrl = videoObject.getJsTemplateUrl(urlTemplate);
                interactiveObject.setJsTemplate(jsTemplateUrl);
            } else {
                interactiveObject.setJsTemplate(videoObject.getJsTemplate(interactiveObject.getJsTemplate()));
            }
        }

        DWComponent component = ComponentFactory.create(
                getComponentClass(interactiveObject), context, interactiveObject, screenType);

        // Render here unless a subclass defers it; InteractiveDisplayHolder.renderAllOnce can
        // render the held components later.
        if (component != null && !shouldSkipRender()) {
            component.renderView();
        }
        // When URL mode was not chosen, isUrlMode stays false and the JS URL keeps its initial
        // value rather than a resolved URL.
        if (component != null) {
            component.isUrlMode = isUrlMode;
            component.setJsUrl(jsTemplateUrl);
        }
        return component;
    }

    protected void bindComponents(PositionConfig first,
                                  PositionConfig second,
                                  PositionConfig third) {
        // Linking needs all three components; if any config or its component is null, nothing is
        // linked.
        if (first == null || second == null || third == null
                || first.component == null || second.component == null || third.component == null) {
            return;
        }

        // 构建联动关系
        ComponentBundle componentBundle = new ComponentBundle();
        componentBundle.first = first.component;
        componentBundle.second = second.component;
        componentBundle.third = third.component;
        // The manager receives both the three component instances and the bundle holding the
        // components themselves.
        context.getDWComponentManager().linkComponents(first.component.getDWComponentInstance(),
                second.component.getDWComponentInstance(), third.component.getDWComponentInstance(),
                componentBundle);
    }

    /**
     * 获取对应component的class
     */
    protected Class<? extends DWComponent> getComponentClass(DWInteractiveObject object) {
        // The default gives no class; subclasses override this to choose the component type for
        // each object.
        return null;
    }

    /**
     * 是否略过渲染
     */
    protected boolean shouldSkipRender() {
        // Subclasses return true to build components without rendering them at creation time.
        return false;
    }

}
