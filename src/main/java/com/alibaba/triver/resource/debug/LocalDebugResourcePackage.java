/*
 * Resource package for local debugging. It rewrites relative query URLs onto an "onlineHost" start
 * parameter and loads its content from a .tar file in the output directory. parseContent takes the
 * first .tar it finds, reads it into an in-memory map through PackageParseUtils and adds each
 * resource to this package; get() then serves lookups through the parent. Each way out of
 * parseContent counts down the parse lock and calls onPrepareDone, whether no tar was found,
 * parsing succeeded or it threw.
 */
package com.alibaba.triver.resource.debug;

import android.text.TextUtils;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.content.NormalResourcePackage;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;
import com.alibaba.ariver.resource.parser.a.f;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LocalDebugResourcePackage extends NormalResourcePackage {
    
    private ResourceContext resourceContext;

    public LocalDebugResourcePackage(String appId, ResourceContext resourceContext) {
        super(appId, resourceContext);
        this.resourceContext = resourceContext;
    }
    
    @Override
    public Resource get(ResourceQuery query) {
        String onlineHost = resourceContext.getStartParams().getString("onlineHost");
        // The host is prefixed only when the query asks for completion and onlineHost is
        // non-empty; for example, onlineHost "host/base" with pureUrl "index.js" becomes
        // FileUtils.combinePath of the two before the parent lookup.
        if(query.isNeedAutoCompleteHost() && !TextUtils.isEmpty(onlineHost)){
            query.pureUrl = FileUtils.combinePath(onlineHost, query.pureUrl);
        }
        return super.get(query);
    }

    @Override
    protected void parseContent(String containingDir, String output) {
        // use the first .tar file found in the package directory
        String tarFilePath = null;
        // The file system sets the listing order, so with several .tar files the one chosen is
        // whichever listFiles returns first.
        for(File file: new File(output).listFiles()){
            if(file.getAbsolutePath().endsWith(".tar")){
                tarFilePath = file.getAbsolutePath();
                break;
            }
        }
        
        // With no tar there is nothing to parse: waiters are released and the package is reported
        // prepared but empty, without raising an error.
        if(TextUtils.isEmpty(tarFilePath)){
            getParseLock().countDown();
            onPrepareDone();
            return;
        }

        ParseContext parseContext = new ParseContext();
        parseContext.appId = appId();
        // Parsed resources are tied to the app's vhost from its AppModel, not to the onlineHost
        // start parameter used in get().
        parseContext.onlineHost = resourceContext.getApp().getData(AppModel.class).getAppInfoModel().getVhost();
        parseContext.packagePath = output;

        Map<String, Resource> fileMap = new HashMap<>();
        f tarIn = null;
        try {
            InputStream inputStream = new FileInputStream(tarFilePath);
            InputStream bufferedInputStream = new BufferedInputStream(inputStream);

            tarIn = new f(bufferedInputStream);

            PackageParseUtils.readTarStreamIntoMemory(fileMap, tarIn, parseContext);

            // Map keys are not used further; each parsed Resource goes through the parent's add.
            for(String key: fileMap.keySet()){
                add(fileMap.get(key));
            }
        } catch (Throwable e) {
            RVLogger.e("LocalDebugResource","readTarIntoMemory exception!",e);

            // Any Throwable is logged and rethrown as ParseFailedException with code 7; the
            // finally block still closes the stream, counts down the lock and calls onPrepareDone
            // before the exception leaves the method.
            throw new ParseFailedException(
                    7,
                    "readIntoPackageException:" + e.getMessage());
        } finally {
            IOUtils.closeQuietly(tarIn);
            getParseLock().countDown();
            onPrepareDone();
        }
    }
}
