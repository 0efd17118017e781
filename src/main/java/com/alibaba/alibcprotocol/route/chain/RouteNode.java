/*
 * Last step of the route chain: finds the first configured route whose regular expression matches
 * the raw URL and collects that route's listed capture groups. It writes those values into the
 * target paths of the route's actions, which then become the request's action list. With no URL,
 * no config or no match, the action list is left as it was. The next handler then runs, or
 * onBuildComplete is reported when this node is last, as RequestFactory sets it up.
 */
package com.alibaba.alibcprotocol.route.chain;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.callback.RouteRequestCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ActionDO;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.ParamDO;
import com.alibaba.alibcprotocol.route.model.RouteConfigDO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RouteNode implements RouteHandler {

    private RouteHandler nextNode;

    @Override
    public final void setNext(final RouteHandler next) {
        this.nextNode = next;
    }

    @Override
    public final RouteRequest handle(final RouteRequest routeRequest, final AlibcBizParams bizParams, final RouteRequestCallback requestCallback) {
        String rawUrl = routeRequest.getRawUrl();
        label:
        if (!TextUtils.isEmpty(rawUrl)) {
            List<String> vars = new ArrayList<>();
            ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
            if (configDO != null) {
                List<RouteConfigDO> routerConfigList = configDO.getRouteConfig();
                if (routerConfigList != null && routerConfigList.size() > 0) {
                    for (RouteConfigDO routerConfig : routerConfigList) {
                        int[] index = routerConfig.getIndex();
                        // Compiled again on each call; find() accepts a match anywhere in the URL,
                        // not only a match of the whole URL.
                        Pattern pattern = Pattern.compile(routerConfig.getMatch());
                        Matcher matcher = pattern.matcher(rawUrl);
                        boolean check = matcher.find();
                        if (check) {
                            // Groups are collected in the order listed in index. Indexes beyond
                            // the group count are skipped, and unmatched groups become "".
                            for (int anIndex : index) {
                                if (anIndex <= matcher.groupCount()) {
                                    String value = matcher.group(anIndex);
                                    vars.add(value == null ? "" : value);
                                }
                            }
                            // 用匹配到的分组替换目标路径中的 {n} 占位符
                            List<ActionDO> actionList = routerConfig.getAction();
                            for (ActionDO action : actionList) {
                                ParamDO param = action.getParam();
                                String targetPath = param.getTargetPath();
                                if (!TextUtils.isEmpty(targetPath)) {
                                    // The placeholder number is the position in vars, not the
                                    // group number. For example, index [2, 1] on groups "a" and
                                    // "b" gives vars ["b", "a"], so "{0}/{1}" becomes "b/a". A
                                    // skipped index shifts the later positions down.
                                    for (int i = 0; i < vars.size(); i++) {
                                        targetPath = targetPath.replace("{" + i + "}", vars.get(i));
                                    }
                                }
                                // Writes the substituted path back into the action's own param
                                // object.
                                param.setTargetPath(targetPath);
                                action.setParam(param);
                            }
                            routeRequest.setActionList(actionList);
                            // Only the first matching route is used.
                            break label;
                        }
                    }
                }
            }
        }
        if (nextNode != null) {
            nextNode.handle(routeRequest, bizParams, requestCallback);
        } else {
            String nodeName = RouteNode.class.getSimpleName();
            requestCallback.onBuildComplete(nodeName);
        }
        return routeRequest;
    }

}
