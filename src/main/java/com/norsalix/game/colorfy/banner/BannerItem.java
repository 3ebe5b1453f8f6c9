/*
 * Holds one home banner row in seven string fields, each with a getter and setter. BannerConfig
 * fills them from the CSV columns that match.
 */
package com.norsalix.game.colorfy.banner;

public class BannerItem {
    //id,picture_name,title,content,button,url,package_name
    private String id;

    /**
     * BannerConfig maps the column picture_name to this field and package_name to packageName.
     */
    private String pictureName;
    private String title;
    private String content;
    private String button;
    private String url;
    /**
     * Any field may be null, because BannerConfig stores each Map.get result as it is, and a
     * missing column gives null.
     */
    private String packageName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // The label printed is BannerItemBean; each value is in single quotes, so a null field
        // prints as 'null'.
        return "BannerItemBean{" +
                "id='" + id + '\'' +
                ", pictureName='" + pictureName + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", button='" + button + '\'' +
                ", url='" + url + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
