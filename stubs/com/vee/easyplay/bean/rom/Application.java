/*
 * Stand-in for the app-store SDK bean of the same name (the SDK and its server cannot be had):
 * only the members that the app and the EasyPlayService stand-in use.
 */
package com.vee.easyplay.bean.rom;

import java.util.Date;
import java.util.List;

public class Application {
    private Integer id;
    private String appName;
    private String packageName;
    private String icon;
    private String size;
    private String version;
    private Integer versionCode;
    private String appTypeName;
    private Integer dingNum = 0;
    private Integer commentNum = 0;
    private long downloadNum;
    private Date uploadTime;
    private String description;
    private String downloadUrl;
    private List<OnlinePicture> pics;
    private Float price;
    private Float priceAfterDiscount;

    public Integer getId() { return id; }
    public String getAppName() { return appName; }
    public String getPackageName() { return packageName; }
    public String getIcon() { return icon; }
    public String getSize() { return size; }
    public String getVersion() { return version; }
    public Integer getVersionCode() { return versionCode; }
    public String getAppTypeName() { return appTypeName; }
    public Integer getDingNum() { return dingNum; }
    public void setDingNum(Integer dingNum) { this.dingNum = dingNum; }
    public Integer getCommentNum() { return commentNum; }
    public void setCommentNum(Integer commentNum) { this.commentNum = commentNum; }
    public long getDownloadNum() { return downloadNum; }
    public void setDownloadNum(long downloadNum) { this.downloadNum = downloadNum; }
    public Date getUploadTime() { return uploadTime; }
    public String getDescription() { return description; }
    public String getDownloadUrl() { return downloadUrl; }
    public List<OnlinePicture> getPics() { return pics; }
    public Float getPrice() { return price; }
    public Float getPriceAfterDiscount() { return priceAfterDiscount; }
}
