/*
 * Empty base class with no state that SocketBackError and SocketBackTopic extend.
 */
package com.lornevo.hailstorm.data;

public class SocketBack{

	public SocketBack(){
	}

}
