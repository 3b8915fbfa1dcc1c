package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.Node;

/**
 * Makes an empty node of one kind; Node.createNodeInstanceByContentType picks the factory by the
 * node's type string.
 */
public interface INodeFactory {

	Node createNode();
}
