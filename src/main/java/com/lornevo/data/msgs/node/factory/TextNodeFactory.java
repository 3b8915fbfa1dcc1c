package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.TextNode;
import com.lornevo.data.Node;

/**
 * Text ("description") nodes.
 */
public class TextNodeFactory implements INodeFactory {

	@Override
	public Node createNode() {
		return new TextNode();
	}
}
