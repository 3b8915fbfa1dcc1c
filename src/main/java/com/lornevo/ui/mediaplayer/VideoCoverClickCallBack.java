package com.lornevo.ui.mediaplayer;

/**
 * What a video page (AcuVideoFragment, NewAcuVideoFragment) asks of the player screen hosting it.
 */
public interface VideoCoverClickCallBack {

    void onClickHeaderLeft();

    /** The gallery icon on the right of the header. */
    void onClickHeaderRith();

    void onClickShareBtn();

    /**
     * @param mediaCachePath where the player caches the video
     * @param mediaUrl       the video's download URL
     */
    void onClickSaveBtn(String mediaCachePath, String mediaUrl);
}
