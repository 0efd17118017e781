/*
 * Serializable result of a favourite check: a boolean result plus tip data nested under ext,
 * detail and extProperties.
 */
package com.alibaba.triver.kit.api.model;

import java.io.Serializable;

public class CheckFavorModel implements Serializable {
    public boolean result;
    public CExtend ext;

    // 返回对象嵌套模型 ext.detail.extProperties.isFavoriteTip
    public static class CExtend implements Serializable {
        public DExtend detail;
    }


    public static class DExtend implements Serializable {
        public EExtend extProperties;
    }

    public static class EExtend implements Serializable {
        public IsFavoriteTip isFavoriteTip;
        public  AddFavoriteTip addFavoriteTip;
    }

    public static class IsFavoriteTip implements Serializable{
        public String guideTip;
        public String taskTip;
    }

    public static class AddFavoriteTip implements Serializable{
        public String rewardText;
        public String title;
        public String subTitle;
    }

    /**
     * Walks ext, detail and extProperties, returning null instead of throwing if any link is
     * missing.
     */
    public IsFavoriteTip getIsFavTip() {
        if(ext !=null && ext.detail !=null && ext.detail.extProperties !=null)
            return ext.detail.extProperties.isFavoriteTip;
        return null;
    }

    /**
     * Same null-safe walk as getIsFavTip, ending at the add-favourite tip.
     */
    public AddFavoriteTip getAddFavoriteTip() {
        if(ext !=null && ext.detail !=null && ext.detail.extProperties !=null)
            return ext.detail.extProperties.addFavoriteTip;
        return null;
    }
}
