package com.lornevo.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.runtime.Runtime;

import org.command.CommandCenter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The chat settings screens go through the preference module, which PreferenceStorage serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStorageTest {

	@Test
	public void settingsAreKeptAndLoadedBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Runtime.getInstance().setContext(app);
		DbHelper.initSQLCipher(app);
		StorageIntercepter intercepter = new StorageIntercepter();
		intercepter.init();
		CommandCenter commands = CommandCenter.getInstance();
		commands.setIntercepter(intercepter);

		assertEquals(2, commands.executeCommand("/lornevo/IPreferenceModule/getChatFontSize"));
		commands.executeCommand("/lornevo/IPreferenceModule/setChatFontSize", 3);
		assertEquals(3, commands.executeCommand("/lornevo/IPreferenceModule/getChatFontSize"));

		commands.executeCommand("/lornevo/IPreferenceModule/disableSound");
		assertEquals(false, Runtime.getInstance().getPreference().get("sound"));
		Runtime.getInstance().getPreference().clear();
		commands.executeCommand("/acucom/IPreferenceModule/loadSoundPrefer2Runtime");
		assertEquals(false, Runtime.getInstance().getPreference().get("sound"));
		assertEquals(true, Runtime.getInstance().getPreference().get("vibration"));
	}
}
