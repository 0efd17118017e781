// Stand-in for the mini-program kernel's request counting (com.alibaba.ariver.mtop), not served:
// dispatches count events to the listeners of their type. Its callers name its parts both readably
// (CountListener, CountEvent, CountData) and by the kernel's coded names (b, a, c_2, d, e); a coded
// listener hears each gateway count as a coded event.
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

    /** A listener of coded events: a gateway count reaches it as a c_2 (h the count type, i the time cost). */
    interface b extends CountListener {
        void onEvent(a event);

        @Override
        default void onEvent(CountEvent event) {
            c_2 coded = new c_2();
            coded.h = event.getCountType();
            coded.i = event.getTimeCost();
            onEvent(coded);
        }
    }

    /** A coded count event; a() is the listener key it goes to. */
    abstract class a {
        public abstract int a();
    }

    /** A gateway (mtop) count: h is one of COUNT_*, i the time cost in ms for COUNT_DURATION. */
    class c_2 extends a {
        public int h;
        public long i;

        @Override
        public int a() {
            return TYPE_MTOP;
        }
    }

    /** A network request count: h is one of COUNT_*, i the time cost in ms for COUNT_DURATION. */
    class d extends a {
        public int h;
        public long i;

        @Override
        public int a() {
            return TYPE_NETWORK;
        }
    }

    /** A resource request count: g is COUNT_REQUEST or COUNT_ERROR. */
    class e extends a {
        public int g;

        @Override
        public int a() {
            return TYPE_RESOURCE;
        }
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
