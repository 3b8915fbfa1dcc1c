package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.VideoNode;
import com.lornevo.data.Node;

/**
 * Video nodes.
 */
public class VideoNodeFactory implements INodeFactory {

	@Override
	public Node createNode() {
		return new VideoNode();
	}
}
