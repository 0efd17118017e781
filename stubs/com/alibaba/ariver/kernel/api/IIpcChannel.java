// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the binder interface of a client channel.
package com.alibaba.ariver.kernel.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcMessage;

public interface IIpcChannel extends IInterface {

    void sendMessage(IpcMessage msg) throws RemoteException;

    /** A channel served in process; {@link #asInterface} answers it directly for its own binder. */
    abstract class Stub extends Binder implements IIpcChannel {
        private static final String DESCRIPTOR = "com.alibaba.ariver.kernel.api.IIpcChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unlike an AIDL-generated stub, a binder from another process gets no proxy forwarding
         * its calls here.
         */
        public static IIpcChannel asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIpcChannel) {
                return (IIpcChannel) local;
            }
            // a binder that serves no channel: messages sent to it are dropped (and logged)
            return new IIpcChannel() {
                @Override
                public void sendMessage(IpcMessage msg) {
                    RVLogger.w("AriverKernel:IIpcChannel", "no channel behind the binder, dropped " + (msg != null ? msg.biz : null));
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
