package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;

/**
 * Location nodes.
 */
public class LocationNodeFactory implements INodeFactory {

	@Override
	public Node createNode() {
		return new LocationNode();
	}
}
