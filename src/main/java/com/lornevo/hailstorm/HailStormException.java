/*
 * An IOException subtype that carries only a message.
 */
package com.lornevo.hailstorm;

import java.io.IOException;

public class HailStormException extends IOException {

	public HailStormException(String message) {
		super(message);
	}

}
