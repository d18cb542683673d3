package com.allatra.ui.views.button;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.image.ImageData;
import com.allatra.ui.views.text.TextData;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

public class ButtonData extends ViewData {
    /**
     * A list of {@link ImageResource}s. Source for compound button's images corresponding to each interaction state,
     * in the order active, hover, pressed and disabled.
     */
    @SerializedName(value = "imageSources")
    public List<ImageResource> imageResources;

    @SerializedName(value = "imageSize")
    public int imageSize;

    @SerializedName(value = "text")
    public TextData defaultText;

    @SerializedName(value = "image")
    public ImageData defaultImage;

    /**
     * Contains a list of {@link ButtonStateData} objects for each state of the view, in the same order as
     * {@link #imageResources}. They are merged over the default data of the button.
     */
    @SerializedName(value = "stateParams")
    public List<ButtonStateData> stateParams;

    @Override
    public void injectData(ViewGroup viewGroup, View view) {
        // Base view data is applied first. The rest needs a CompositeButton and stops when the
        // assertion helper returns true.
        super.injectData(viewGroup, view);
        if (Assertions.assertInstanceOf(view, CompositeButton.class)) return;
        CompositeButton compositeButton = (CompositeButton) view;
        // The setters only store data, apart from default text, which is injected at once;
        // compileStates must run last because it merges everything stored.
        injectDefaultImageData(compositeButton);
        injectDefaultTextData(compositeButton);
        injectButtonStates(compositeButton);
        injectImageResources(compositeButton);
        compositeButton.compileStates();
    }

    private void injectImageResources(CompositeButton compositeButton) {
        // A missing list keeps the button's previous resources.
        if (imageResources == null) return;
        compositeButton.setImageResources(imageResources);
    }

    private void injectButtonStates(CompositeButton compositeButton) {
        if (stateParams == null) return;
        compositeButton.setStates(stateParams);
    }

    private void injectDefaultTextData(CompositeButton compositeButton) {
        if (defaultText == null) return;
        compositeButton.setDefaultTextData(defaultText);
    }

    private void injectDefaultImageData(CompositeButton compositeButton) {
        if (defaultImage == null) return;
        compositeButton.updateDefaultImageData(defaultImage);
    }
}
