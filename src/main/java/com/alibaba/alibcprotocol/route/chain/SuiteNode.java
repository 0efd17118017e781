/*
 * First step of the route chain: when the request carries a codes map, looks up a base URL in the
 * configured page of suites by suite_type, suiteCode and pageCode, and stores it as rawUrl. If
 * rawUrl is still empty afterwards, it logs a failure, reports onBuildFail and returns without
 * calling the next handler. Otherwise it logs success and passes the request on. So later handlers
 * only run with a non-empty URL.
 */
package com.alibaba.alibcprotocol.route.chain;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.callback.RouteRequestCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.FuncDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibcprotocol.route.model.SuiteDO;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuiteNode implements RouteHandler {

    private static final String TAG = SuiteNode.class.getSimpleName();
    private RouteHandler nextNode;

    @Override
    public final void setNext(final RouteHandler next) {
        this.nextNode = next;
    }

    @Override
    public final RouteRequest handle(final RouteRequest routeRequest, final AlibcBizParams bizParams, final RouteRequestCallback requestCallback) {
        Map<String, String> codes = routeRequest.getCodes();
        if (codes != null) {
            String suiteType = codes.get("suite_type");
            String suiteCode = codes.get("suiteCode");
            String pageCode = codes.get("pageCode");
            // suite_type "1" looks up by suite code and an optional page code. "0" looks up by
            // page code alone across all suites. Any other value, or a missing key, resolves
            // nothing and leaves the constructor's rawUrl.
            if ("1".equals(suiteType)) {
                resolveSuiteUrl(routeRequest, suiteType, suiteCode, pageCode);
            } else if ("0".equals(suiteType)){
                resolveSuiteUrl(routeRequest, suiteType, "", pageCode);
            }
        }
        // Empty covers both a URL never given at construction and a lookup that found nothing; a
        // rawUrl given at construction survives when no lookup matches.
        if (TextUtils.isEmpty(routeRequest.getRawUrl())) {
            Map<String, String> errorMap = new HashMap<>();
            Map<String, String> currentCodes = routeRequest.getCodes();
            if (currentCodes != null) {
                String suiteType = currentCodes.get("suite_type");
                String suiteCode = currentCodes.get("suiteCode");
                String pageCode = currentCodes.get("pageCode");
                errorMap.put("suiteCode", suiteCode);
                errorMap.put("pageCode", pageCode);
                errorMap.put("suiteType", suiteType);
                errorMap.put("request", routeRequest.toString());
            }
            errorMap.put("错误码", "BC1005");
            AlibcLogger.errorLog("baichuan","OPEN_BY_CODE@CHECK_SUITECODE_FAIL","BC_API_CALL","套件CODE校验失败", errorMap);
            requestCallback.onBuildFail(AlibcProtocolConstant.SUITE_NOT_EXIST_CODE, "套件code不存在");
            return routeRequest;
        }
        Map<String, String> data = new HashMap<>();
        data.put("codes",JSON.toJSONString(routeRequest.getCodes()));
        data.put("url", routeRequest.getRawUrl());
        AlibcLogger.flowLog("baichuan","OPEN_BY_CODE@CHECK_SUITECODE_SUCCESS","BC_API_CALL","套件CODE校验成功", data);
        if (nextNode != null) {
            nextNode.handle(routeRequest, bizParams, requestCallback);
        } else {
            String nodeName = SuiteNode.class.getSimpleName();
            requestCallback.onBuildComplete(nodeName);
        }
        return routeRequest;
    }

    /**
     * No loop stops on a match, so when several entries match, the last one in config order
     * decides the URL. With no match, rawUrl is left unchanged.
     */
    private static void resolveSuiteUrl(RouteRequest routeRequest, String suiteType, String suiteCode, String pageCode) {
        PageDO page = AlibcConfigService.getInstance().getPage();
        if (page != null) {
            List<SuiteDO> suites = page.getSuites();
            if (suites != null && suites.size() > 0) {
                for (SuiteDO suite : suites) {
                    // Type "0" scans the functions of every suite and takes the base URL of a
                    // function whose code equals pageCode; an empty pageCode never matches.
                    if ("0".equals(suiteType)) {
                        List<FuncDO> funcList = suite.getFuncs();
                        for (FuncDO func : funcList) {
                            String pCode = func.getCode();
                            if (!TextUtils.isEmpty(pageCode) && pageCode.equals(pCode)) {
                                routeRequest.setRawUrl(func.getBaseUrl());
                            }
                        }
                    } else if ("1".equals(suiteType)) {
                        if (!TextUtils.isEmpty(suiteCode)) {
                            String code = suite.getCode();
                            // Type "1" without a page code uses the matching suite's own base URL.
                            // With a page code, it uses the base URL of that page's function
                            // inside the matching suite, and never falls back to the suite's own
                            // URL.
                            if (TextUtils.isEmpty(pageCode)) {
                                if (suiteCode.equals(code)) {
                                    routeRequest.setRawUrl(suite.getBaseUrl());
                                }
                            } else {
                                if (suiteCode.equals(code)) {
                                    List<FuncDO> funcList = suite.getFuncs();
                                    if (funcList != null && funcList.size() > 0) {
                                        for (FuncDO func : funcList) {
                                            String pCode = func.getCode();
                                            if (pageCode.equals(pCode)) {
                                                routeRequest.setRawUrl(func.getBaseUrl());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }
}
