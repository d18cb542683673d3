/*
 * Serialized button description that configures a CompositeButton. injectData applies the common
 * view data first, then stores the default image and text data, the per-state parameters and the
 * image resources on the button. It then calls compileStates, so the button builds its state table
 * from everything just stored.
 */
package com.allatra.libui.views.button;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.image.ImageData;
import com.allatra.libui.views.text.TextData;
import com.allatra.libui.views.view.ViewData;

import java.util.List;

public class ButtonData extends ViewData {

  @SerializedName("imageSources")
  public List<ImageResource> imageResources;

  @SerializedName("image")
  public ImageData defaultImage;

  @SerializedName("text")
  public TextData defaultText;

  @SerializedName("stateParams")
  public List<ButtonStateData> stateParams;

  @SerializedName("imageSize")
  public int imageSize;


  @Override
  public void injectData(@Nullable ViewGroup parent, View view) {
    super.injectData(parent, view);

    // The method returns without configuring the button when this check returns true; the cast
    // below depends on that.
    if (Assertions.assertInstanceOf(view, CompositeButton.class)) {
      return;
    }
    CompositeButton button = (CompositeButton) view;

    injectDefaultImageData(button);
    injectDefaultTextData(button);
    injectButtonStates(button);
    injectImageResources(button);

    // Must run after the setters above, because compileStates merges the values they just stored.
    button.compileStates();
  }

  private void injectImageResources(CompositeButton composite) {
    if (imageResources == null) {
      return;
    }
    composite.setImageResources(imageResources);
  }

  private void injectButtonStates(CompositeButton composite) {
    if (stateParams == null) {
      return;
    }
    composite.setStates(stateParams);
  }

  private void injectDefaultTextData(CompositeButton composite) {
    if (defaultText == null) {
      return;
    }
    composite.setDefaultTextData(this.defaultText);
  }

  private void injectDefaultImageData(CompositeButton composite) {
    if (defaultImage == null) {
      return;
    }
    composite.updateDefaultImageData(defaultImage);
  }

}
