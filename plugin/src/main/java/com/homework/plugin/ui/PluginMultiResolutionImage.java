/*
 * Serves a multi-resolution image that follows the IDE theme by holding a light and a dark variant
 * set and choosing one on every call through JBColor.isBright. The superclass is built from the
 * default image's variants, but the overridden lookups all delegate to the currently chosen image.
 * baseIndex is applied to whichever set is active, so both images need at least baseIndex + 1
 * variants.
 */
package com.homework.plugin.ui;

import com.intellij.ui.JBColor;

import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.util.List;

public class PluginMultiResolutionImage extends BaseMultiResolutionImage {

    private final int baseIndex;
    private final BaseMultiResolutionImage defaultImg;
    private final BaseMultiResolutionImage darkImg;

    public PluginMultiResolutionImage(int baseIndex, BaseMultiResolutionImage defaultImg, BaseMultiResolutionImage darkImg) {
        // The superclass constructor needs a variant array, so the light image's variants are
        // supplied even though the overrides below bypass them.
        super(baseIndex, defaultImg.getResolutionVariants().toArray(new Image[]{}));
        this.baseIndex = baseIndex;
        this.defaultImg = defaultImg;
        this.darkImg = darkImg;
    }

    public BaseMultiResolutionImage getDefaultImg() {
        return defaultImg;
    }

    public BaseMultiResolutionImage getDarkImg() {
        return darkImg;
    }

    @Override
    public Image getResolutionVariant(double destImageWidth, double destImageHeight) {
        final BaseMultiResolutionImage impl = getBaseMultiResolutionImage();
        return impl.getResolutionVariant(destImageWidth, destImageHeight);
    }

    @Override
    public List<Image> getResolutionVariants() {
        final BaseMultiResolutionImage impl = getBaseMultiResolutionImage();
        return impl.getResolutionVariants();
    }

    @Override
    protected Image getBaseImage() {
        // The same baseIndex is used against the dark set when the theme is dark.
        return getBaseMultiResolutionImage().getResolutionVariants().get(baseIndex);
    }

    public BaseMultiResolutionImage getBaseMultiResolutionImage() {
        // The check runs on every call, so a theme switch takes effect on the next lookup without
        // rebuilding the image.
        if (JBColor.isBright()) return defaultImg;
        return darkImg;
    }
}
