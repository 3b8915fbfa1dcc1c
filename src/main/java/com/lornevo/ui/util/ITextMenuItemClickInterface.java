/*
 * Callbacks IContextMenu calls for a type-0 menu; each method matches one string id in its
 * dispatch chain, and an implementer must supply all of them even if its menu lists only a few
 * items.
 */
package com.lornevo.ui.util;

public interface ITextMenuItemClickInterface {
    
    /* Text Context Menu*/
	public void onMenuItemMultiDowonload();
	public void onMenuItemMultiForward();
	public void onMenuItemMultiWhisper();
	public void onMenuItemMultiDelete();
	public void onMenuItemReply();
	public void onMenuItemMultiCopy();
	public void onMenuItemMultiShareAudio();
	public void onMenuItemMultiVedio();
	public void onMenuItemMultiCamera();
	public void onMenuItemMultiConotact();
	public void onMenuItemMultiLocalPhoto();
	public void onMenuItemMultiLocation();
	public void onMenuItemMultiSharePhoto();
	public void onMenuItemMultiShareVideo();
	public void onMenuItemMultiRecall();
	public void onMenuItemMultiVideoTake();
	public void onMenuItemMultiVideoLocal();
	public void onMenuItemMultiWhoRead();
	public void onMenuItemMultiTopicLocation();
	public void onMenuItemMultiWallBoardPost();

}
