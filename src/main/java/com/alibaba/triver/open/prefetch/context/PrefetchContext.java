/*
 * Base fields shared by every prefetch context subclass: type string, plugin id, start Bundle and
 * app model.
 */
package com.alibaba.triver.open.prefetch.context;

import android.os.Bundle;

import com.alibaba.ariver.resource.api.models.AppModel;

import java.io.Serializable;

public class PrefetchContext implements Serializable {
    public String type;
    public String pluginId;
    public Bundle startParams;
    public AppModel appModel;
}
