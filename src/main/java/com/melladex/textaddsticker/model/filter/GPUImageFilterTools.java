/*
 * Turns a 0..100 slider value into a setting on one GPUImage filter. The FilterAdjuster
 * constructor checks the filter's class once and stores that filter's value range along with a
 * Setter bound to the filter instance. Each later adjust call maps the percentage linearly into
 * that range and passes the result to the Setter. canAdjust tells callers whether the constructor
 * found a match; when it found none, adjust does nothing. The adjuster reaches its filter only
 * through the Setter, so a new adjuster is needed whenever the filter object is replaced.
 */
package com.melladex.textaddsticker.model.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

/**
 * Helpers around the GPUImage filters.
 */
public class GPUImageFilterTools {

    /**
     * Maps a strength 0..100 onto the main parameter of a filter (50 is the middle of its range).
     * Filters without such a parameter can't be adjusted: adjust then does nothing.
     */
    public static class FilterAdjuster {
        /**
         * One-method target for a mapped value. A lambda or method reference fixes which filter
         * and which property receive it, so one adjust path serves filters whose setters have
         * unrelated names or that change several properties.
         */
        private interface Setter {
            void set(float value);
        }

        /**
         * Stays null, with min and max left at 0, when no branch matches; canAdjust and adjust
         * check it for that case.
         */
        private Setter setter;
        private float min;
        private float max;

        /**
         * Branches are tested from top to bottom and only the first match is used. A class that
         * extends another listed class must therefore stay above the branch of its base class. A
         * null filter fails every instanceof test and leaves the adjuster unadjustable.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            if (filter instanceof GPUImageSharpenFilter) {
                // The range is centred on 0: adjust(50) gives -4 + 8 * 50 / 100 = 0, and adjust(0)
                // gives -4.
                on(-4f, 4f, ((GPUImageSharpenFilter) filter)::setSharpness);
            } else if (filter instanceof GPUImageContrastFilter) {
                on(0f, 4f, ((GPUImageContrastFilter) filter)::setContrast);
            } else if (filter instanceof GPUImageBrightnessFilter) {
                on(-1f, 1f, ((GPUImageBrightnessFilter) filter)::setBrightness);
            } else if (filter instanceof GPUImageGammaFilter) {
                on(0f, 4f, ((GPUImageGammaFilter) filter)::setGamma);
            } else if (filter instanceof GPUImageExposureFilter) {
                on(-2f, 2f, ((GPUImageExposureFilter) filter)::setExposure);
            } else if (filter instanceof GPUImageHueFilter) {
                // Degrees: adjust(25) gives 360 * 25 / 100 = 90.
                on(0f, 360f, ((GPUImageHueFilter) filter)::setHue);
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                on(2000f, 8000f, ((GPUImageWhiteBalanceFilter) filter)::setTemperature);
            } else if (filter instanceof GPUImageLevelsFilter) {
                GPUImageLevelsFilter levels = (GPUImageLevelsFilter) filter;
                // Only the middle argument of setMin follows the slider; the other two stay fixed
                // at 0 and 1 on every call.
                on(0f, 2f, v -> levels.setMin(0f, v, 1f));
            } else if (filter instanceof GPUImageRGBFilter) {
                on(0f, 2f, ((GPUImageRGBFilter) filter)::setRed);
            } else if (filter instanceof GPUImageMonochromeFilter) {
                on(0f, 1f, ((GPUImageMonochromeFilter) filter)::setIntensity);
            } else if (filter instanceof GPUImageColorMatrixFilter) {
                on(0f, 2f, ((GPUImageColorMatrixFilter) filter)::setIntensity);
            } else if (filter instanceof GPUImageHazeFilter) {
                on(-0.3f, 0.3f, ((GPUImageHazeFilter) filter)::setDistance);
            } else if (filter instanceof GPUImageSolarizeFilter) {
                on(0f, 1f, ((GPUImageSolarizeFilter) filter)::setThreshold);
            } else if (filter instanceof GPUImageVibranceFilter) {
                on(-1.2f, 1.2f, ((GPUImageVibranceFilter) filter)::setVibrance);
            } else if (filter instanceof GPUImageLuminanceThresholdFilter) {
                on(0f, 1f, ((GPUImageLuminanceThresholdFilter) filter)::setThreshold);
            } else if (filter instanceof GPUImagePixelationFilter) {
                on(1f, 100f, ((GPUImagePixelationFilter) filter)::setPixel);
            } else if (filter instanceof GPUImageHalftoneFilter) {
                on(0f, 0.02f, ((GPUImageHalftoneFilter) filter)::setFractionalWidthOfAPixel);
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                GPUImageCrosshatchFilter crosshatch = (GPUImageCrosshatchFilter) filter;
                // One slider drives two properties, with the line width kept at a tenth of the
                // spacing. For example, adjust(50) sets the spacing to 0.03 and the width to
                // 0.003.
                on(0f, 0.06f, v -> {
                    crosshatch.setCrossHatchSpacing(v);
                    crosshatch.setLineWidth(v / 10f);
                });
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                on(0f, 5f, ((GPUImageSobelEdgeDetectionFilter) filter)::setLineSize);
            } else if (filter instanceof GPUImageToonFilter) {
                on(1f, 20f, ((GPUImageToonFilter) filter)::setQuantizationLevels);
            } else if (filter instanceof GPUImageSmoothToonFilter) {
                on(1f, 20f, ((GPUImageSmoothToonFilter) filter)::setQuantizationLevels);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                GPUImagePosterizeFilter posterize = (GPUImagePosterizeFilter) filter;
                // The colour level count is an int, so the mapped float is rounded: adjust(50)
                // gives 1 + 19 * 0.5 = 10.5, which rounds to 11.
                on(1f, 20f, v -> posterize.setColorLevels(Math.round(v)));
            } else if (filter instanceof GPUImageEmbossFilter) {
                on(0f, 4f, ((GPUImageEmbossFilter) filter)::setIntensity);
            } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                on(0f, 5f, ((GPUImage3x3TextureSamplingFilter) filter)::setLineSize);
            } else if (filter instanceof GPUImageKuwaharaFilter) {
                GPUImageKuwaharaFilter kuwahara = (GPUImageKuwaharaFilter) filter;
                // The radius is also an int: adjust(50) gives 1 + 7 * 0.5 = 4.5, which rounds to
                // 5.
                on(1f, 8f, v -> kuwahara.setRadius(Math.round(v)));
            } else if (filter instanceof GPUImageVignetteFilter) {
                on(0f, 1f, ((GPUImageVignetteFilter) filter)::setVignetteStart);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                on(0f, 2f, ((GPUImageGaussianBlurFilter) filter)::setBlurSize);
            } else if (filter instanceof GPUImageBoxBlurFilter) {
                on(0f, 2f, ((GPUImageBoxBlurFilter) filter)::setBlurSize);
            } else if (filter instanceof GPUImageBilateralBlurFilter) {
                on(0f, 15f, ((GPUImageBilateralBlurFilter) filter)::setDistanceNormalizationFactor);
            } else if (filter instanceof GPUImageZoomBlurFilter) {
                on(0f, 2f, ((GPUImageZoomBlurFilter) filter)::setBlurSize);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                on(0f, 1f, ((GPUImageBulgeDistortionFilter) filter)::setScale);
            } else if (filter instanceof GPUImageSphereRefractionFilter) {
                on(0f, 1f, ((GPUImageSphereRefractionFilter) filter)::setRadius);
            } else if (filter instanceof GPUImageOpacityFilter) {
                on(0f, 1f, ((GPUImageOpacityFilter) filter)::setOpacity);
            }
        }

        /**
         * Called at most once per adjuster, from whichever constructor branch matched, so the
         * three fields always describe the same filter.
         */
        private void on(float min, float max, Setter setter) {
            this.min = min;
            this.max = max;
            this.setter = setter;
        }

        /**
         * False exactly when the constructor matched no filter class.
         */
        public boolean canAdjust() {
            return setter != null;
        }

        public void adjust(int percent) {
            if (setter != null) {
                // Linear map of percent onto [min, max]. The percent is not clamped: with the
                // sharpen range, 150 gives -4 + 8 * 1.5 = 8, which lies outside the range.
                setter.set(min + (max - min) * percent / 100f);
            }
        }
    }
}
