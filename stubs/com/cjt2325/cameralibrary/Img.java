// Stand-in for the camera library's Img (a private fork, not served): one gallery entry - an
// image (content URI and file path) or, with no content URI, the header of a date group.
package com.cjt2325.cameralibrary;

public class Img {
    private final String headerDate;
    private final String contentUrl;
    private final String url;
    private boolean selected;
    private int position;

    /** scrollerDate is the label a fast-scroll bubble would show; this gallery has none. */
    public Img(String headerDate, String contentUrl, String url, String scrollerDate) {
        this.headerDate = headerDate;
        this.contentUrl = contentUrl;
        this.url = url;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHeader() {
        return contentUrl == null || contentUrl.isEmpty();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
