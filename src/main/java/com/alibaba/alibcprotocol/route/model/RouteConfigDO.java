package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;
import java.util.List;

/**
 * A route: a regex on the URL, the groups it keeps, and the actions to take.
 */
public class RouteConfigDO implements Serializable {

    /**
     * A regular expression matched against the URL.
     */
    private String match;
    /**
     * Group numbers of match whose values are kept, e.g. {1, 2}.
     */
    private int[] index;
    private List<ActionDO> action;

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public int[] getIndex() {
        return index;
    }

    public void setIndex(int[] index) {
        this.index = index;
    }

    public List<ActionDO> getAction() {
        return action;
    }

    public void setAction(List<ActionDO> action) {
        this.action = action;
    }
}
