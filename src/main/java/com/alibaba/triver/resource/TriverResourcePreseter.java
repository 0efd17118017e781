/*
 * Supplies preset app infos and preset packages from bundled assets. Both maps are static and are
 * built together on the first call to either getter, or again if either is null; later calls reuse
 * them. Each of two fixed app ids adds an AppModel parsed from its .appinfo.json asset and a
 * PresetPackage whose stream getter opens an asset only when asked. Template app infos are parsed
 * fresh on every call and never cached.
 */
package com.alibaba.triver.resource;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.triver.appinfo.channel.PresetAppInfoProxy;
import com.alibaba.triver.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Default Resource Preseter for Triver
 */
public class TriverResourcePreseter implements RVResourcePresetProxy, PresetAppInfoProxy {

    /**
     * Keyed by the app id inside each parsed model, not by the asset name.
     */
    private static Map<String, AppModel> presetAppInfos;
    private static Map<String, PresetPackage> presetPackages;

    @Override
    public Map<String, AppModel> getPresetAppInfos() {
        loadPresets();
        return presetAppInfos;
    }

    @Override
    public Map<String, PresetPackage> getPresetPackage() {
        loadPresets();
        return presetPackages;
    }

    @Override
    public AppModel getPresetTemplateAppInfo(String appId) {
        // Parsed on each call from the asset named by appId plus .appinfo.json.
        return ResourceUtils.parseAppModel(RVProxy.get(RVEnvironmentService.class).getApplicationContext(), appId + ".appinfo.json");
    }

    private void loadPresets(){
        // Either map missing rebuilds both from scratch, discarding the other's contents.
        if (presetAppInfos == null || presetPackages == null) {
            final Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            presetAppInfos = new HashMap<>();
            presetPackages = new HashMap<>();

            // Skipped when parsing returns null, so neither map gets an entry for it.
            AppModel appxInfo = ResourceUtils.parseAppModel(context, "66666692" + ".appinfo.json");
            if (appxInfo != null) {
                presetAppInfos.put(appxInfo.getAppId(), appxInfo);
                if (presetPackages.get(appxInfo.getAppId()) == null) {
                    PresetPackage presetPackage = new PresetPackage(appxInfo.getAppId(), appxInfo.getAppVersion(),
                        new InputStreamGetter() {
                            @Override
                            public InputStream onGetInputStream() {
                                try {
                                    return ResourceUtils.openAssetStream(context, "66666692.amr");
                                } catch (IOException e) {
                                    RVLogger.e("AriverTriver:TriverResourcePreseter", "66666692 getAppPackageFromAssets error", e);
                                    return null;
                                }
                            }
                        });
                    // Package and model share the model's id and version, so a lookup by id finds
                    // both.
                    presetPackages.put(appxInfo.getAppId(), presetPackage);
                }
            }

            // Handled the same way as the first preset, with its own asset stream getter.
            AppModel tmpBlankInfo = ResourceUtils.parseAppModel(context, "68687029" + ".appinfo.json");
            if (tmpBlankInfo != null) {
                presetAppInfos.put(tmpBlankInfo.getAppId(), tmpBlankInfo);
                if (presetPackages.get(tmpBlankInfo.getAppId()) == null) {
                    PresetPackage presetPackage = new PresetPackage(tmpBlankInfo.getAppId(), tmpBlankInfo.getAppVersion(),
                        new InputStreamGetter() {
                            @Override
                            public InputStream onGetInputStream() {
                                try {
                                    return ResourceUtils.openAssetStream(context, "");
                                } catch (IOException e) {
                                    RVLogger.e("AriverTriver:TriverResourcePreseter", "68687029 getAppPackageFromAssets error", e);
                                    return null;
                                }
                            }
                        });
                    presetPackages.put(tmpBlankInfo.getAppId(), presetPackage);
                }
            }
        }
    }
}
