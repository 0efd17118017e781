// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the channels of the running clients, by start token.
package com.alibaba.ariver.kernel.ipc;

import com.alibaba.ariver.kernel.api.IIpcChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpcChannelManager {
    private static final IpcChannelManager sInstance = new IpcChannelManager();

    private final Map<Long, IIpcChannel> mChannels = new ConcurrentHashMap<>();

    public static IpcChannelManager getInstance() {
        return sInstance;
    }

    public void registerClientChannel(long startToken, IIpcChannel channel) {
        if (channel != null) {
            mChannels.put(startToken, channel);
        }
    }

    public void unRegisterClientChannel(long startToken) {
        mChannels.remove(startToken);
    }

    public IIpcChannel getClientChannel(long startToken) {
        return mChannels.get(startToken);
    }
}
