/*
 * Fetches a web page with Jsoup and builds a link preview from it: title, description, one image
 * URL and the URL itself. It reads og: or name= meta tags first. When those are empty it falls
 * back to the title element, to text crawled from span, p and div blocks, and to img tags. A
 * favicon link or an itemprop image takes priority over page images. paserUrl wraps all of this in
 * an RxJava Observable created with create, so each subscription fetches the page again and emits
 * exactly one UrlResult before completing.
 */
package com.lornevo.util;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UrlUtils {

    /**
     * Seeds all four keys with "" so later get calls never return null. It scans every meta tag,
     * matching property or name with either quote style in lowercase text. Later matching tags
     * overwrite earlier ones only when their content is non-empty.
     */
    private HashMap<String, String> getMetaTags(String htmlCode) {
        HashMap<String, String> metaTags = new HashMap<>();
        String currentTag = "";

        metaTags.put("url", "");
        metaTags.put("title", "");
        metaTags.put("description", "");
        metaTags.put("image", "");

        List<String> aux = Regex.pregMatchAll(htmlCode, "<meta(.*?)>", 1);
        for(String tagText : aux) {
            String str = tagText.toLowerCase();
            if(str.contains("property=\"og:url\"") || str.contains("property='og:url'") || str.contains("name=\"url\"") || str.contains("name='url'"))
                currentTag = "url";
            else if(str.contains("property=\"og:title\"") || str.contains("property='og:title'") || str.contains("name=\"title\"") || str.contains("name='title'"))
                currentTag = "title";
            else if(str.contains("property=\"og:description\"") || str.contains("property='og:description'") || str.contains("name=\"description\"") || str.contains("name='description'"))
                currentTag = "description";
            else if(str.contains("property=\"og:image\"") || str.contains("property='og:image'") || str.contains("name=\"image\"") || str.contains("name='image'"))
                currentTag = "image";
            else
                continue;

            // Content is read from the original tagText, not the lowercased copy, which keeps the
            // value's case; the pattern fits only a double-quoted content attribute.
            updateMetaTag(metaTags, currentTag, separeMetaTagsContent(tagText));
        }
        return metaTags;
    }

    private String separeMetaTagsContent(String str) {
        str = Regex.pregMatch(str, "content=\"(.*?)\"", 1);
        return htmlDecode(str);
    }

    private String htmlDecode(String str) {
        // Jsoup text() decodes entities and drops markup, e.g. "a &amp; <b>b</b>" becomes "a & b".
        Document jsoup = Jsoup.parse(str);
        return jsoup.text();
    }

    /**
     * A null or empty value leaves the previous entry in place, either "" or an earlier tag's
     * value.
     */
    private void updateMetaTag(HashMap<String, String> metaTags, String tag, String value) {
        if(value != null && value.length() > 0)
            metaTags.put(tag, value);
    }

    public Observable<UrlResult> paserUrl(String htmlUrl) {
        return Observable.create(e -> {
            try {
                // Get the website source-code and load it in an Document object
                Document jsoup;
                SourceContent source = new SourceContent();
                source.setFinalUrl(htmlUrl);
                jsoup = getDocument(source);
                // The HTML is Jsoup's re-serialised document, not the raw response, so the regexes
                // below run over normalised markup.
                source.setHtmlCode(Regex.extendedTrim(jsoup.toString()));

                // Get the meta tags array with title/description/images
                HashMap<String, String> metaTags = getMetaTags(source.getHtmlCode());
                source.setMetaTags(metaTags);
                source.setTitle(metaTags.get("title"));
                source.setDescription(metaTags.get("description"));

                // Extract title and description from page code, if needed
                if (source.getTitle().equals(""))
                {
                    // Group 2 is the text between the opening and closing title tags, which is
                    // then entity-decoded.
                    String title = Regex.pregMatch(source.getHtmlCode(), "<title(.*?)>(.*?)</title>", 2);
                    if(!title.equals(""))
                        source.setTitle(this.htmlDecode(title));
                }
                if (source.getDescription().equals(""))
                    source.setDescription(this.crawlCode(source.getHtmlCode()));

                // Removes script blocks that crawlCode may have pulled into the description.
                source.setDescription(source.getDescription().replaceAll("<script(.*?)>(.*?)</script>",  ""));

                source.setImages(this.getImages(jsoup, metaTags));
                String ico = null;
                // Jsoup's ~= matches the regex anywhere in href, so the first head link containing
                // .ico or .png is used. An itemprop image is consulted only when no such link
                // exists.
                Element parsedLink = jsoup.head().select("link[href~=.*\\.(ico|png)]").first();
                if(parsedLink != null)
                    ico = parsedLink.attr("href");

                Element itemProp = jsoup.head().select("meta[itemprop=image]").first();
                if(itemProp != null && ico == null){
                    ico = itemProp.attr("content");
                }
                UrlResult result;
                // The icon comes first, then the first page image, then "". For example, with no
                // icon and images [a.jpg, b.jpg], the result image is a.jpg.
                if(ico == null && !source.getImages().isEmpty()) {
                    result = new UrlResult(1, source.getTitle(), htmlUrl, source.getImages().get(0),source.getDescription());
                } else if(ico != null) {
                    result = new UrlResult(1, source.getTitle(), htmlUrl, ico, source.getDescription());
                } else {
                    result = new UrlResult(1, source.getTitle(), htmlUrl, "", source.getDescription());
                }

                e.onNext(result);

            } catch (IOException error) {
                UrlResult result = new UrlResult(0, htmlUrl);
                e.onNext(result);
            }
            e.onComplete();
        });
    }

    /**
     * Returns the image from the meta tags if there is one, otherwise the images of the img tags.
     * @param jsoup jsoup Document
     * @param metaTags array parsed from html code
     * @return array of image urls
     */
    public List<String> getImages(Document jsoup, HashMap<String, String> metaTags) {
        // A non-empty meta image is used alone; every img tag is collected only when there is
        // none.
        List<String> images = this.getMetaImage(metaTags);

        if(images.isEmpty()) {
            images.addAll(this.getImagesFromImgTags(jsoup));
        }
        
        return images;
    }

    protected List<String> getMetaImage(HashMap<String, String> metaTags) {
        List<String> metaImage = new ArrayList<>();
        String image = metaTags.get("image");
        if (image != null && !image.equals(""))
        {
            metaImage.add(image);
        }
        return metaImage;
    }

    protected List<String> getImagesFromImgTags(Document jsoup)
    {
        List<String> htmlImages = new ArrayList<>();
        Elements images = jsoup.select("[src]");

        for(Element myImage: images)
        {
            // The [src] selector also hits scripts and iframes, so only img elements are kept.
            // abs:src resolves each source against the document's URL, and Jsoup gives "" when it
            // cannot resolve one.
            if (myImage.tagName().equals("img"))
                htmlImages.add(myImage.attr("abs:src"));
        }
        return htmlImages;
    }

    protected Document getDocument(SourceContent source) throws IOException {
        // Protected so a subclass can supply the document. The "Mozilla" user agent is sent with
        // the request.
        return Jsoup.connect(source.getFinalUrl()).userAgent("Mozilla").get();
    }

    /**
     * Returns the first match whose tag-stripped text has at least 120 characters. When none is
     * that long it falls back to the first match, whatever its length. For example, with p texts
     * of 40 and 150 characters, the 150-character one is returned.
     */
    private String getTagContent(String tag, String htmlCode) {
        String tempDescription = "";
        String content = "";
        String matchingPattern = "<"+tag+"(.*?)>(.*?)</"+tag+">";

        List<String> matches = Regex.pregMatchAll(htmlCode, matchingPattern, 2);
        for(String match: matches) {
            tempDescription = this.stripTags(match);
            if(tempDescription.length() >= 120) {
                content = Regex.extendedTrim(tempDescription);
                break;
            }
        }
        if(content.equals("")) {
            tempDescription = Regex.pregMatch(htmlCode, matchingPattern, 2);
            content = Regex.extendedTrim(tempDescription);
        }
        // Textual &nbsp; entities are removed before decoding so they do not turn into
        // non-breaking spaces.
        content = content.replaceAll("&nbsp;", "");

        return this.htmlDecode(content);
    }

    private String stripTags(String str) {
        Document jsoup = Jsoup.parse(str);
        return jsoup.text();
    }

    private String crawlCode(String htmlCode) {
        String content = "";

        String span = this.getTagContent("span", htmlCode);
        String p = this.getTagContent("p", htmlCode);
        String div = this.getTagContent("div", htmlCode);

        // The div text is chosen only when p is longer than span and shorter than div. With span
        // 50, p 80 and div 200 the result is div. With span 90, p 80 and div 200 it is p.
        if((p.length() > span.length()) && (p.length() < div.length())) {
            content = div;
        } else {
            content = p;
        }
        return this.htmlDecode(content);
    }

    /**
     * Code 1 marks a parsed page and code 0 a failed fetch, as paserUrl sets them. The failure
     * constructor leaves the text fields null, which the getters turn into "".
     */
    public static class UrlResult {
        private int code;
        private String title;
        private String img;
        private String url;
        private String description;

        public UrlResult(int code, String title, String url, String img, String description) {
            this.code = code;
            this.title = title;
            this.url = url;
            this.img = img;
            this.description = description;
        }

        public UrlResult(int code, String url) {
            this.code = code;
            this.url = url;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description == null ? "" : description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getUrl() {
            return url == null ? "" : url;
        }

        public String getImg() {
            return img == null ? "" : img;
        }


        @Override
        public String toString() {
            return "UrlResult{" +
                    "code=" + code +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", img='" + img + '\'' +
                    '}';
        }
    }

}
