package com.lornevo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What UrlUtils reads from a linked page: its markup, meta tags, title, description and images.
 */
public class SourceContent {
    private String finalUrl = "";
    private String htmlCode = "";
    private HashMap<String, String> metaTags = new HashMap<String, String>();
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<String>();

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getHtmlCode() {
        return htmlCode;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public void setMetaTags(HashMap<String, String> metaTags) {
        this.metaTags = metaTags;
    }

    public String getTitle() {
        return title;
    }

    /** A missing title is kept as "", which UrlUtils tests for. */
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images == null ? new ArrayList<String>() : images;
    }
}
