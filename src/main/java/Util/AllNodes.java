package Util;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Node filter that accepts every node, so a node iterator created with it walks all the nodes its
 * whatToShow mask lets through, in document order.
 */
public class AllNodes implements NodeFilter {

    @Override
    public short acceptNode(Node n) {
        return FILTER_ACCEPT;
    }
}
