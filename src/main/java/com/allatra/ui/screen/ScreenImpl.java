/*
 * A plain Screen that holds a new registry and resource node, with no fragment or view lifecycle
 * behind it.
 */
package com.allatra.ui.screen;

import com.allatra.ui.commands.Reaction;

import java.util.List;

public class ScreenImpl implements Screen {

    private final ViewRegistry viewRegistry;
    private ResourceNode resourceNode;

    public ScreenImpl() {
        viewRegistry = new ViewRegistry();
        resourceNode = new ResourceNode();
    }

    @Override
    public ViewRegistry getRegistry() {
        return viewRegistry;
    }

    @Override
    public ResourceNode getResourceNode() {
        return resourceNode;
    }

    /**
     * Only the resource node can be swapped; the registry stays the one made in the constructor.
     */
    public void setResourceNode(ResourceNode resourceNode) {
        this.resourceNode = resourceNode;
    }

    @Override
    public void setOnBackCallback(List<Reaction> reactions) {

    }
}
