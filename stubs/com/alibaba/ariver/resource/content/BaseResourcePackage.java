// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the common part of a package: reads the installed package into memory on setup.
package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * setup() finds the install path, then runs beforeParsePackage, parseContent (a tar file, a
 * directory holding a tar file, or a plain directory), onParsePackageSuccess or onVerifyError,
 * and afterParsePackage. Resources are kept under their URL (the app's vhost + entry name).
 */
public abstract class BaseResourcePackage implements ResourcePackage {
    private static final String TAG = "AriverRes:Package";

    private final String appId;
    protected final ResourceContext resourceContext;
    private final Map<String, Resource> resources = new ConcurrentHashMap<>();
    private CountDownLatch parseLock = new CountDownLatch(1);
    private volatile boolean ready;
    private volatile boolean setupStarted;
    private ParseContext parseContext;

    protected BaseResourcePackage(String appId, ResourceContext resourceContext) {
        this.appId = appId;
        this.resourceContext = resourceContext;
    }

    /** The app info of this package, or null when it has none. */
    public abstract AppModel getAppModel();

    /** Where the package is installed, or null when it is not. */
    protected abstract String getInstallPath();

    @Override
    public String appId() {
        return appId;
    }

    @Override
    public String version() {
        AppModel model = getAppModel();
        return model != null ? model.getAppVersion() : null;
    }

    protected String onlineHost() {
        AppModel model = getAppModel();
        return model != null && model.getAppInfoModel() != null ? model.getAppInfoModel().getVhost() : null;
    }

    @Override
    public void setup(boolean onResume) {
        synchronized (this) {
            if (setupStarted) {
                return;
            }
            setupStarted = true;
        }
        String installPath = getInstallPath();
        ParseContext context = new ParseContext();
        context.appId = appId;
        context.onlineHost = onlineHost();
        context.packagePath = installPath;
        parseContext = context;
        beforeParsePackage(context);
        if (installPath == null || !new File(installPath).exists()) {
            RVLogger.w(TAG, appId + " not installed: " + installPath);
            parseLock.countDown();
            onPrepareDone();
            return;
        }
        try {
            File parent = new File(installPath).getParentFile();
            parseContent(parent != null ? parent.getAbsolutePath() : null, installPath);
            onParsePackageSuccess(context);
        } catch (ParseFailedException e) {
            if (e.getParseContext() == null) {
                e.setParseContext(context);
            }
            RVLogger.e(TAG, appId + " parse failed", e);
            onVerifyError(e);
        } finally {
            afterParsePackage(context);
        }
    }

    /** Reads output (a tar file or a directory) into this package; always releases the parse lock. */
    protected void parseContent(String containingDir, String output) {
        ParseContext context = parseContext != null ? parseContext : new ParseContext();
        Map<String, Resource> read = new HashMap<>();
        try {
            File file = new File(output);
            File tar = file.isFile() ? file : null;
            File[] children = file.isDirectory() ? file.listFiles() : null;
            for (int i = 0; tar == null && children != null && i < children.length; i++) {
                if (children[i].isFile() && children[i].getName().endsWith(".tar")) {
                    tar = children[i];
                }
            }
            if (tar != null) {
                PackageParseUtils.fastReadTarIntoMemory(read, tar.getAbsolutePath(), context);
            } else if (file.isDirectory()) {
                PackageParseUtils.readDirectoryIntoMemory(read, file, context);
            }
            resources.putAll(read);
        } catch (IOException e) {
            throw new ParseFailedException(7, "readIntoPackageException:" + e.getMessage(), context);
        } finally {
            parseLock.countDown();
            onPrepareDone();
        }
    }

    protected void beforeParsePackage(ParseContext context) {
    }

    protected void afterParsePackage(ParseContext context) {
    }

    protected void onParsePackageSuccess(ParseContext context) {
    }

    protected void onVerifyError(ParseFailedException e) {
    }

    protected CountDownLatch getParseLock() {
        return parseLock;
    }

    protected void onPrepareDone() {
        ready = true;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void waitForSetup() {
        try {
            parseLock.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** By URL; a relative URL asking for host completion is also looked up under the package's host. */
    @Override
    public Resource get(ResourceQuery query) {
        if (query == null || query.pureUrl == null) {
            return null;
        }
        Resource resource = resources.get(query.pureUrl);
        if (resource == null && query.isNeedAutoCompleteHost() && !query.pureUrl.contains("://")) {
            ParseContext context = new ParseContext();
            context.onlineHost = onlineHost();
            resource = resources.get(PackageParseUtils.resourceUrl(context, query.pureUrl));
        }
        return resource;
    }

    @Override
    public void add(Resource resource) {
        if (resource != null && resource.getUrl() != null) {
            resources.put(resource.getUrl(), resource);
        }
    }

    @Override
    public Resource remove(String url) {
        return url != null ? resources.remove(url) : null;
    }

    @Override
    public Set<String> keySet() {
        return new HashSet<>(resources.keySet());
    }

    @Override
    public int count() {
        return resources.size();
    }

    @Override
    public void teardown() {
        resources.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + appId + ", " + resources.size() + " resources}";
    }
}
