package com.lornevo.data;

import com.lornevo.data.msgs.UrlEntity;

/**
 * A launcher link; the launcher module takes and returns it where the storage layer reads it as
 * the UrlEntity it is.
 */
public class Launcher extends UrlEntity {

	private static final long serialVersionUID = 2270384117605287760L;
}
