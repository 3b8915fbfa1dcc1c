package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.ImageNode;
import com.lornevo.data.Node;

/**
 * Image nodes.
 */
public class ImageNodeFactory implements INodeFactory {

	@Override
	public Node createNode() {
		return new ImageNode();
	}
}
