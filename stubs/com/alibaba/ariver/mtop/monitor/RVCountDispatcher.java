// Stand-in for the mini-program kernel's request counting (com.alibaba.ariver.mtop), not served:
// dispatches count events to the listeners of their type.
package com.alibaba.ariver.mtop.monitor;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVCountDispatcher extends Proxiable {

    /** Listener key of network request counts. */
    int TYPE_NETWORK = 1;
    /** Listener key of gateway (mtop) request counts. */
    int TYPE_MTOP = 2;
    /** Listener key of resource request counts. */
    int TYPE_RESOURCE = 3;

    /** countType: one request made. */
    int COUNT_REQUEST = 1;
    /** countType: one request failed. */
    int COUNT_ERROR = 2;
    /** countType: a request's duration (timeCost). */
    int COUNT_DURATION = 3;

    void dispatch(CountEvent event);

    void addListener(int type, CountListener listener);

    void removeListener(int type, CountListener listener);

    interface CountListener {
        void onEvent(CountEvent event);
    }

    /** A gateway request count: countType is one of COUNT_*, timeCost in ms for COUNT_DURATION. */
    class CountEvent {
        public int countType;
        public long timeCost;

        /** The listener key this event goes to. */
        public int getType() {
            return TYPE_MTOP;
        }

        public int getCountType() {
            return countType;
        }

        public long getTimeCost() {
            return timeCost;
        }
    }

    /** The same count with the fields named type and costTime. */
    class CountData extends CountEvent {
        public int type;
        public long costTime;

        @Override
        public int getCountType() {
            return type;
        }

        @Override
        public long getTimeCost() {
            return costTime;
        }
    }
}
