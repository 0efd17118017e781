package com.alibaba.alibcprotocol.param;

import java.io.Serializable;
import java.util.Map;

/**
 * Business parameters of an open by suite code: the item id, the shop and seller ids, and extra
 * parameters added to the page URL.
 */
public class AlibcBizParams implements Serializable {
    private String id;
    private String shopId;
    private String sellerId;
    /**
     * This class is Serializable, so the map put here must itself be serializable for the object
     * to be written.
     */
    private Map<String, String> extParams;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, String> extParams) {
        this.extParams = extParams;
    }
}
