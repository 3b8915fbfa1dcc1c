package com.lornevo.modules.storage;

import org.module.IModule;

/**
 * Message sound, vibration and chat font size settings; PreferenceStorage serves them.
 */
public interface IPreferenceModule extends IModule {

	void enableSound();

	void disableSound();

	void enableVibration();

	void disableVibration();

	Integer getChatFontSize();

	void setChatFontSize(Integer fontSize);

	void loadSoundPrefer2Runtime();
}
