package com.norrefen.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes of one level. Edges live in the nodes themselves (Node.addChild); the graph only
 * keeps them in the order they were added.
 */
public class Graph {
    private List<Node> nodes = new ArrayList<>();

    public void addNode(Node node) {
        this.nodes.add(node);
    }

    public List<Node> getNodes() {
        return this.nodes;
    }
}
