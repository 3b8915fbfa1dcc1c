package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.FileNode;
import com.lornevo.data.Node;

/**
 * File nodes.
 */
public class FileNodeFactory implements INodeFactory {

	@Override
	public Node createNode() {
		return new FileNode();
	}
}
