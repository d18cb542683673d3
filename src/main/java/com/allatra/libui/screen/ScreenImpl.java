/*
 * A minimal Screen that is not tied to a fragment. Its registry is fixed, while its resource node
 * can be swapped with setResourceNode.
 */
package com.allatra.libui.screen;

public class ScreenImpl implements Screen {
    private final ViewRegistry viewRegistry = new ViewRegistry();

    private ResourceNode resourceNode = new ResourceNode();

    @Override
    public ViewRegistry getRegistry() {
        return viewRegistry;
    }

    @Override
    public ResourceNode getResourceNode() {
        return resourceNode;
    }

    /**
     * Replacing the node also replaces its action manager and resource providers for later
     * getResourceNode callers.
     */
    public void setResourceNode(ResourceNode resourceNode) {
        this.resourceNode = resourceNode;
    }
}
