package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.LinkNode;
import com.lornevo.data.Node;

/**
 * Link ("website") nodes.
 */
public class LinkNodeFactory implements INodeFactory {

	@Override
	public Node createNode() {
		return new LinkNode();
	}
}
