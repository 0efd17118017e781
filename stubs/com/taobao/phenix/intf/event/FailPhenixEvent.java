// Stand-in for the image library (com.taobao.phenix), not served: a load that failed.
package com.taobao.phenix.intf.event;

public class FailPhenixEvent {
    private final String url;

    public FailPhenixEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
