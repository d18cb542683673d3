/*
 * What every screen exposes: its view registry, its resources and its back reactions.
 */
package com.allatra.ui.screen;

import com.allatra.ui.commands.Reaction;

import java.util.List;

public interface Screen {

    ViewRegistry getRegistry();

    ResourceNode getResourceNode();

    void setOnBackCallback(List<Reaction> reactions);
}
