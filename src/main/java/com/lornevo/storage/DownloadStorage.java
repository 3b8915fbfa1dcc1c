/*
 * Passes every call on to the real method unchanged; reset hands the sticker suit DAO back to the
 * factory by class.
 */
package com.lornevo.storage;

import com.lornevo.intercepter.StorageIntercepter.AcuMethod;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.StickerSuitDAO;

public class DownloadStorage implements Storage {

	private StickerSuitDAO stickerSuitDAO;

	public DownloadStorage() {
		stickerSuitDAO = DAOFactory.getInstance().getDAO(
				StickerSuitDAO.class);

	}

	@Override
	public Object handleCommand(Object proxy, AcuMethod method, Object[] args)
			throws Throwable {
		method.getName();
		return method.invoke(proxy, args);
	}

	@Override
	public void reset() {
		DAOFactory.getInstance().removeDAO(StickerSuitDAO.class);
	}

}
