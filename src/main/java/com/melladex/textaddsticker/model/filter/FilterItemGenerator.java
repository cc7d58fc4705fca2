/*
 * Builds the catalogue of image filters as an enum. Each constant wraps either an EditorFilter
 * based on PhotoProcessing or a GpuFilter around a GPUImage filter, and callers can look filters
 * up and apply them by numeric index. Each constant's filter index is handed out in declaration
 * order, so it equals the constant's position in values(), which getFilter and filterBitmap rely
 * on. Every GPUImage filter object is built once, when the enum is first loaded, and is shared by
 * every use of its constant. generate resets the selection flag on each constant so that only the
 * first entry is selected.
 */
package com.melladex.textaddsticker.model.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageThresholdEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter;

public class FilterItemGenerator {
    /**
     * Returns values(), which is a new array on each call but holds the same constants, after
     * setting isSelected on the first constant and clearing it on all the others. Because the flag
     * lives on the shared constants, the reset is also seen through any array returned earlier.
     */
    public static FilterEnum[] generate(Context context) {
        FilterEnum[] filterEnums = FilterEnum.values();
        for (int i = 0; i < filterEnums.length; i++) {
            FilterEnum f = filterEnums[i];
            if (i == 0){
                f.isSelected =  true;
            }else {
                f.isSelected =  false;
            }
        }
        return filterEnums;
    }

    /**
     * Each constant passes all four Filter methods on to its wrapped mFilter. A constant can
     * therefore be used anywhere a Filter is expected, including FilterDao.saveOrUpdate, which
     * keys rows by the wrapped filter's name.
     */
    public enum FilterEnum implements Filter {
        /**
         * The thirteen constants ORIGIN to MOSAIC use the name-only constructor, so they get
         * EditorFilter with indexes 0 to 12, and PhotoProcessing receives those same numbers.
         * Inserting or reordering a constant here changes which effect each one applies, and
         * FilterTable rows saved earlier would then point at a different filter.
         */
        ORIGIN("原始"),
        SOFT("软化"),
        BLACK("黑白"),
        CLASSI("经典"),
        GORGEO("华丽"),
        RETRO("复古"),
        GRACE("优雅"),
        FILM("电影"),
        MEMORY("回忆"),
        YOGURT("优格"),
        FLEETI("流年"),
        SHINE("发光"),
        MOSAIC("马赛克"),
        /**
         * From here on, every constant passes a GPUImage filter and is wrapped in GpuFilter. Its
         * index continues the same counter, so MANHUA gets 13 and the next constant gets 14.
         */
        MANHUA("漫画", new GPUImageSketchFilter()),
        RGB("RGB", new GPUImageRGBFilter(1f, 1f, 1f)),
        CONTRAST("对比", new GPUImageContrastFilter(2.0f)),
        BRIGHTNESS("亮度", new GPUImageBrightnessFilter(1.5f)),
        LEVELS("等级", new GPUImageLevelsFilter()),
        EXPOSURE("接触", new GPUImageExposureFilter(0.0f)),
        HUE("色调", new GPUImageHueFilter(90.0f)),
        WHITEBALANCE("白平衡", new GPUImageWhiteBalanceFilter(5000.0f, 0.0f)),
        MONOCHROME("单色", new GPUImageMonochromeFilter(1.0f,
                new float[]{0.6f, 0.45f, 0.3f, 1.0f})),
        FALSECOLOR("假色", new GPUImageFalseColorFilter()),
        SHARPEN("锐化", new GPUImageSharpenFilter()),
        GAMMA("伽玛", new GPUImageGammaFilter(2.0f)),
        HAZE("阴霾", new GPUImageHazeFilter()),
        SEPIATONE("棕褐色调", new GPUImageSepiaToneFilter()),
        COLORINVERSION("色彩反转", new GPUImageColorInvertFilter()),
        SOLARIZE("日晒", new GPUImageSolarizeFilter()),
        VIBRANCE("充满活力", new GPUImageVibranceFilter()),
        LUMINANCE("亮度", new GPUImageLuminanceFilter()),
        LUMINANCETHRESHOLD("亮度阈值", new GPUImageLuminanceThresholdFilter(0.5f)),
        PIXELLATE("像素化", new GPUImagePixelationFilter()),
        HALFTONE("半色调", new GPUImageHalftoneFilter()),
        CROSSHATCH("交叉影线", new GPUImageCrosshatchFilter()),
        SOBELEDGEDETECTION("Sobel边缘检测", new GPUImageSobelEdgeDetectionFilter()),
        THRESHOLDSOBELEDGEDETECTION("阈值Sobel边缘检测", new GPUImageThresholdEdgeDetectionFilter()),
        SKETCHFILTER("草图过滤器", new GPUImageSketchFilter()),
        TOONFILTER("香椿过滤器", new GPUImageToonFilter()),
        SMOOTHTOONFILTER("SmoothToon滤镜", new GPUImageSmoothToonFilter()),
        CGACOLORSPACEFILTER("CGA色彩空间滤镜", new GPUImageCGAColorspaceFilter()),
        POSTERIZE("海报化", new GPUImagePosterizeFilter()),
        CONVOLUTION3X3("卷积3x3", new GPUImage3x3ConvolutionFilter()),
        EMBOSSFILTER("浮雕过滤器", new GPUImageEmbossFilter()),
        LAPLACIAN("拉普拉斯式", new GPUImageLaplacianFilter()),
        KUWAHARAFILTER("桑原过滤器", new GPUImageKuwaharaFilter()),
        /**
         * The centre at (0.5, 0.5) is the middle of the image in normalised coordinates, the
         * colour is black, and the darkening runs from 0.3 to 0.75 of the distance out.
         */
        VIGNETTE("小插图", new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
                new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f)),
        GAUSSIANBLUR("高斯模糊", new GPUImageGaussianBlurFilter()),
        BOXBLUR("方块模糊", new GPUImageBoxBlurFilter()),
        BILATERALBLUR("双边模糊", new GPUImageBilateralBlurFilter()),
        ZOOMBLUR("变焦模糊", new GPUImageZoomBlurFilter()),
        BULGEDISTORTION("凸起变形", new GPUImageBulgeDistortionFilter()),
        SPHEREREFRACTION("球面折射", new GPUImageSphereRefractionFilter()),
        /**
         * Blend constants go through createFilter because they need a second image. Each one gets
         * its own decoded copy of the same drawable, and if creation fails it carries a plain
         * GPUImageFilter instead.
         */
        DISSOLVEBLEND("溶解混合", createFilter(GPUImageDissolveBlendFilter.class)),
        CHROMAKEYBLEND("色度键混合", createFilter(GPUImageChromaKeyBlendFilter.class)),
        ADDBLEND("添加混合", createFilter(GPUImageAddBlendFilter.class)),
        DIVIDEBLEND("分割混合", createFilter(GPUImageDivideBlendFilter.class)),
        MULTIPLYBLEND("乘法混合", createFilter(GPUImageMultiplyBlendFilter.class)),
        OVERLAYBLEND("叠加混合", createFilter(GPUImageOverlayBlendFilter.class)),
        LIGHTENBLEND("减轻混合感", createFilter(GPUImageLightenBlendFilter.class)),
        DARKENBLEND("调暗混合", createFilter(GPUImageDarkenBlendFilter.class)),
        COLORBURNBLEND("混色烧录", createFilter(GPUImageColorBurnBlendFilter.class)),
        COLORDODGEBLEND("道奇混合色", createFilter(GPUImageColorDodgeBlendFilter.class)),
        LINEARBURNBLEND("线性燃烧混合", createFilter(GPUImageLinearBurnBlendFilter.class)),
        SCREENBLEND("屏幕融合", createFilter(GPUImageScreenBlendFilter.class)),
        DIFFERENCEBLEND("差异融合", createFilter(GPUImageDifferenceBlendFilter.class)),
        SUBTRACTBLEND("减去混合", createFilter(GPUImageSubtractBlendFilter.class)),
        EXCLUSIONBLEND("排除混合", createFilter(GPUImageExclusionBlendFilter.class)),
        HARDLIGHTBLEND("硬光混合", createFilter(GPUImageHardLightBlendFilter.class)),
        SOFTLIGHTBLEND("柔光混合", createFilter(GPUImageSoftLightBlendFilter.class)),
        COLORBLEND("色彩融合", createFilter(GPUImageColorBlendFilter.class)),
        HUEBLEND("色相混合", new GPUImageHueFilter(90.0f)),
        SATURATIONBLEND("饱和混合", createFilter(GPUImageSaturationBlendFilter.class)),
        LUMINOSITYBLEND("亮度混合", createFilter(GPUImageLuminosityBlendFilter.class)),
        NORMALBLEND("普通混合", createFilter(GPUImageNormalBlendFilter.class)),
        SOURCEOVERBLEND("混合源", createFilter(GPUImageSourceOverBlendFilter.class)),
        ALPHABLEND("阿尔法混合", createFilter(GPUImageAlphaBlendFilter.class)),
        NONMAXIMUMSUPPRESSION("非最大抑制", new GPUImageNonMaximumSuppressionFilter()),
        OPACITY("不透明度", new GPUImageOpacityFilter(1.0f)),
        WEAKPIXELINCLUSIONFILTER("弱像素包含滤镜", new GPUImageWeakPixelInclusionFilter()),
        DIRECTIONALSOBELEDGEDETECTION("定向Sobel边缘检测",new GPUImageDirectionalSobelEdgeDetectionFilter()),
        LOOKUP("抬头", createFilter(GPUImageLookupFilter.class)),
        TONECURVE("色调曲线", new GPUImageToneCurveFilter());
        /**
         * Set once in the constructor; because it is package-private, classes in this package can
         * read it directly as well as through getFilter().
         */
        Filter mFilter;
        /**
         * Mutable flag on a shared constant, so it works as one selection state for the whole
         * process rather than per caller; generate resets it.
         */
        public boolean isSelected;
        /**
         * Counter used only through genIndex, which is called only from the constructors. The
         * constants are created before this field's own initializer runs, so genIndex starts from
         * the default 0 and hands out 0, 1, 2 and so on. After the last constant, the initializer
         * sets the counter back to 0. Going through a static method is what lets the constructors
         * touch this field at all, since an enum constructor may not refer to it directly.
         */
        static int index = 0;
        private static int genIndex(){
            return index++;
        }
        /**
         * Returns the wrapped EditorFilter or GpuFilter itself, whose name and index match the
         * constant's.
         */
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Creates the two-input class through its public no-argument constructor and sets its
         * second input to the decoded drawable. This runs while the enum is being initialised, so
         * BaseApplication.context must be set before FilterEnum is first touched. A null context
         * or a missing constructor throws, and the catch returns a plain GPUImageFilter so that
         * loading the enum still completes instead of failing with ExceptionInInitializerError.
         */
        public static GPUImageFilter createFilter(
                Class<? extends GPUImageTwoInputFilter> filterClass) {
            try {
                GPUImageTwoInputFilter newInstance = filterClass.newInstance();
                newInstance.setBitmap(BitmapFactory.decodeResource(
                        BaseApplication.context.getResources(), R.drawable.ic_photo));
                return newInstance;
            } catch (Exception e) {
                e.printStackTrace();
                return new GPUImageFilter();
            }
        }
        /**
         * GPU-backed constant: the name and the next counter value go to GpuFilter along with the
         * given GPUImage filter.
         */
        FilterEnum(String fname, GPUImageFilter gpuFilter) {
            mFilter = new GpuFilter(fname,genIndex(),gpuFilter);
        }

        /**
         * Name-only constant, wrapped in EditorFilter so that its counter value selects a
         * PhotoProcessing effect.
         */
        FilterEnum(String fname) {
            mFilter = new EditorFilter(fname,genIndex());
        }

        @Override
        public Bitmap filterBitmap(Bitmap bitmap) {
            return mFilter.filterBitmap(bitmap);
        }

        @Override
        public String getFilterName() {
            return mFilter.getFilterName();
        }

        @Override
        public int getFilterIndex() {
            return mFilter.getFilterIndex();
        }

        @Override
        public int getType() {
            return mFilter.getType();
        }

        /**
         * Because each constant's index equals its ordinal, values()[index] is the constant whose
         * getFilterIndex() returns index. Indexes at or past the number of constants give null.
         * The check covers only that upper end, so callers must pass a non-negative index.
         */
        public static Filter getFilter(int index){
            if (FilterEnum.values().length <= index ){
                return  null;
            }
            return FilterEnum.values()[index];
        }

        /**
         * For example, index 0 reaches ORIGIN, whose EditorFilter returns the same bitmap. Index
         * 12 reaches MOSAIC and calls PhotoProcessing.filterPhoto(bitmap, 12). An index past the
         * last constant finds no filter, and the input is returned unchanged.
         */
        public static Bitmap filterBitmap(Bitmap bitmap, int filterIndex) {
            Filter filter = FilterEnum.getFilter(filterIndex);
            if (filter != null){
                return filter.filterBitmap(bitmap);
            }else {
                return bitmap;
            }


        }
    }
}
