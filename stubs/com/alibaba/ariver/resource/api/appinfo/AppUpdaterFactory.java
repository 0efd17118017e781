// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: keeps the registered updater rules; the first rule giving an updater wins.
package com.alibaba.ariver.resource.api.appinfo;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppUpdaterFactory {

    /** Picks an updater for an app id (bundleId) and its start extras; null when it has none. */
    public interface Rule {
        IAppUpdater findUpdater(String bundleId, Bundle detectExtras);
    }

    private static final List<Rule> RULES = new CopyOnWriteArrayList<>();

    private AppUpdaterFactory() {
    }

    public static void registerRule(Rule rule) {
        if (rule != null) {
            RULES.add(rule);
        }
    }

    /** Asks the rules in registration order; null when none gives an updater. */
    public static IAppUpdater createUpdater(String bundleId, Bundle detectExtras) {
        for (Rule rule : RULES) {
            IAppUpdater updater = rule.findUpdater(bundleId, detectExtras);
            if (updater != null) {
                return updater;
            }
        }
        return null;
    }
}
