/*
 * Holds the details of one work as fields with getter/setter pairs: an id, name, time, collect and
 * praise flags, a share link, and two lists of related entities. It does not implement
 * Serializable, so Java object serialization rejects an instance with NotSerializableException.
 */
package com.app.choumei.hairstyle.bean;

import java.util.List;

/**
 * 类描述：作品详情实体
 */
public class ScanInfoEntity {
    private String gourpId;
    
    private String name;
    
    private String addTime;
    
    /**
     * isCollect and isPriase are Strings, not booleans, and the class stores whatever text it is
     * given.
     */
    private String isCollect;
    
    private String isPriase;
    
    private String shareUrl;
    /**
     * Has no default, so it is null unless set by the eight-argument constructor or
     * setSepcialList; the list is kept by reference without copying.
     */
    private List<SpecialEntity> sepcialList;

    private List<PosterDetailImageEntity> posterList;

    public String getGourpId() {
        return gourpId;
    }

    public void setGourpId(String gourpId) {
        this.gourpId = gourpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getIsPriase() {
        return isPriase;
    }

    public void setIsPriase(String isPriase) {
        this.isPriase = isPriase;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<SpecialEntity> getSepcialList() {
        return sepcialList;
    }

    public void setSepcialList(List<SpecialEntity> sepcialList) {
        this.sepcialList = sepcialList;
    }

    public List<PosterDetailImageEntity> getPosterList() {
        return posterList;
    }

    public void setPosterList(List<PosterDetailImageEntity> posterList) {
        this.posterList = posterList;
    }

    /**
     * Stores both lists by reference, so changes the caller later makes to them are visible
     * through the getters.
     */
    public ScanInfoEntity(String gourpId, String name, String addTime,
            String isCollect, String isPriase, String shareUrl,
            List<SpecialEntity> sepcialList,
            List<PosterDetailImageEntity> posterList) {
        super();
        this.gourpId = gourpId;
        this.name = name;
        this.addTime = addTime;
        this.isCollect = isCollect;
        this.isPriase = isPriase;
        this.shareUrl = shareUrl;
        this.sepcialList = sepcialList;
        this.posterList = posterList;
    }

    public ScanInfoEntity() {
    }

    /**
     * Leaves sepcialList and posterList null; code reading them after this constructor must check
     * for null or call the setters first.
     */
    public ScanInfoEntity(String gourpId, String name, String addTime,
            String isCollect, String isPriase, String shareUrl) {
        super();
        this.gourpId = gourpId;
        this.name = name;
        this.addTime = addTime;
        this.isCollect = isCollect;
        this.isPriase = isPriase;
        this.shareUrl = shareUrl;
    }
    

}
