/*
 * Holds one comment on a work, together with its author and a list of child comments, as mutable
 * fields with getter/setter pairs. Three constructors cover an empty instance, a full one, and one
 * without user and list. In each case the class neither checks nor copies what it is given. It
 * implements Serializable, so the User and the list it holds are written along with it.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：作品详情评论实体
 */
public class ScanInfoCommentEntity implements Serializable{
    /**
     * Fixed stream version: changing it makes instances serialized under the old value fail to
     * read back with InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    private String groupCommentId;
    
    private String groupId;
    
    private String content;
    
    private String img;
    
    /**
     * Image width and height are strings; callers needing numbers must parse them and handle null,
     * since no constructor supplies a default.
     */
    private String imgWidth;
    
    private String imgHeight;
    
    private String fit;
    
    private String notfit;
    
    private String addTime;
    
    /**
     * Plain int that is 0 after the no-argument constructor; any other value comes only from a
     * constructor argument or setHasMore.
     */
    private int hasMore;
    
    private String isFit;
    
    private User user;
    
    /**
     * Has no default and is stored by reference, so getList returns null after the no-argument or
     * the shorter constructor. Serializing the entity needs the stored list and its elements to be
     * serializable.
     */
    private List<ScanInfoChildCommentEntity> list;

    public String getGroupCommentId() {
        return groupCommentId;
    }

    public void setGroupCommentId(String groupCommentId) {
        this.groupCommentId = groupCommentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getFit() {
        return fit;
    }

    public void setFit(String fit) {
        this.fit = fit;
    }

    public String getNotfit() {
        return notfit;
    }

    public void setNotfit(String notfit) {
        this.notfit = notfit;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<ScanInfoChildCommentEntity> getList() {
        return list;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list are seen through
     * getList.
     */
    public void setList(List<ScanInfoChildCommentEntity> list) {
        this.list = list;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public String getIsFit() {
        return isFit;
    }

    public void setIsFit(String isFit) {
        this.isFit = isFit;
    }

    /**
     * Parameter order differs from field order: user and list come before hasMore and isFit, so
     * positional arguments must follow this signature, not the field declarations.
     */
    public ScanInfoCommentEntity(String groupCommentId, String groupId,
            String content, String img, String imgWidth, String imgHeight,
            String fit, String notfit, String addTime, User user,
            List<ScanInfoChildCommentEntity> list, int hasMore, String isFit) {
        super();
        this.groupCommentId = groupCommentId;
        this.groupId = groupId;
        this.content = content;
        this.img = img;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.fit = fit;
        this.notfit = notfit;
        this.addTime = addTime;
        this.user = user;
        this.list = list;
        this.hasMore = hasMore;
        this.isFit = isFit;
    }

    public ScanInfoCommentEntity() {
        
    }

    /**
     * Same as the full constructor without user and list, which stay null until setUser and
     * setList are called.
     */
    public ScanInfoCommentEntity(String groupCommentId, String groupId,
            String content, String img, String imgWidth, String imgHeight,
            String fit, String notfit, String addTime, int hasMore, String isFit) {
        super();
        this.groupCommentId = groupCommentId;
        this.groupId = groupId;
        this.content = content;
        this.img = img;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.fit = fit;
        this.notfit = notfit;
        this.addTime = addTime;
        this.hasMore = hasMore;
        this.isFit = isFit;
    }

    
   
}
