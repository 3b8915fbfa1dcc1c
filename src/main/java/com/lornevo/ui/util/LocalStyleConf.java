package com.lornevo.ui.util;

/**
 * HTML page templates for showing a local file in a WebView. The word localPath in a template
 * is replaced by the file's URL.
 */
public class LocalStyleConf {

    /**
     * The file as an image, scaled down to fit and centred on a black page.
     */
    public static String getStyle_center() {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<style>html,body{margin:0;height:100%;background:#000;}"
                + "body{display:flex;align-items:center;justify-content:center;}"
                + "img{max-width:100%;max-height:100%;}</style></head>"
                + "<body><img src=\"localPath\"/></body></html>";
    }
}
