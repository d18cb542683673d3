/*
 * Contract for anything that owns a view registry and a resource node.
 */
package com.allatra.libui.screen;

public interface Screen {
    ViewRegistry getRegistry();

    ResourceNode getResourceNode();

}
