/*
 * Callbacks IContextMenu calls for a type-1 menu, one for each photo item id it recognizes.
 */
package com.lornevo.ui.util;

public interface IPhotoMentuItemClickInterface {
    
    /* Photo Context Menu*/
	public void onMenuItemMultiCamera();
	public void onMenuItemMultiLocalPhoto();
	public void onMenuItemMultiDeletePhoto();
	public void onMenuItemMultiPreview();

}
