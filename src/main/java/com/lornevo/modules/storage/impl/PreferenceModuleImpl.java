/*
 * Implements IPreferenceModule with empty bodies: the sound, vibration and font-size setters and
 * the runtime load do nothing, and getChatFontSize always returns null.
 */
package com.lornevo.modules.storage.impl;

import com.lornevo.modules.storage.IPreferenceModule;

public class PreferenceModuleImpl implements IPreferenceModule {
	
	@Override
	public void enableSound(){
	}
	
	@Override
	public void disableSound(){
	}
	
	@Override
	public void enableVibration(){
	}
	
	@Override
	public void disableVibration(){
	}

	@Override
	public Integer getChatFontSize() {
		return null;
	}

	@Override
	public void setChatFontSize(Integer fontSize) {
	}

	@Override
	public void loadSoundPrefer2Runtime() {
	}

}
