// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: starts the client (container activity or fragment) of an app record; the container registers it.
package com.alibaba.ariver.integration.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;

public interface RVClientStarter extends Proxiable {
    /** Starts the container for the record with the intent (carrying "ariverStartBundle"); answers the activity class. */
    Class<? extends Activity> startClient(Context context, RVAppRecord appRecord, Intent intent);

    /** Builds the container fragment with these arguments (carrying "ariverStartBundle"). */
    Fragment createFragment(Context context, RVAppRecord appRecord, Bundle bundle);

    PrepareController createPrepareController(PrepareContext context, PrepareCallback callback);
}
