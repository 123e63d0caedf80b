/*
 * Builds a shared set of static DisplayImageOptions presets that screens read directly; the
 * presets differ only in their circle flag and placeholder drawable. initImageLoader gives the
 * Context to the ImageLoader singleton and then fills the presets. The static fields stay null
 * until one of the two init methods has run. getImgLocPath asks the same singleton where a path is
 * cached.
 */
package com.model.image;

import android.content.Context;

import com.bellavo.gky.R;

public class ImageLoaderConfigs {
    public static DisplayImageOptions displayImageOptions;
    public static DisplayImageOptions displayImageOptionsBg;
    public static DisplayImageOptions displayImageOptionsEnrol;
    public static DisplayImageOptions displayImageOptionsPreRound;
    public static DisplayImageOptions displayImageOptionsRound;
    public static DisplayImageOptions displayImageOptionsRoundCenter;
    public static DisplayImageOptions displayImageOptionsRoundCenter10;
    public static DisplayImageOptions displayImageOptionsRoundCenter5;
    public static DisplayImageOptions displayImageOptionsRoundCenterVerifyimage5;
    public static DisplayImageOptions displayImageOptionsRoundServices;
    public static DisplayImageOptions displayImageOptionsWaitPayCenter;

    /**
     * Must run before any preset field is read. The loader receives the context first, then every
     * preset is built.
     */
    public static void initImageLoader(Context context) {
        ImageLoader.getInstance().setContext(context);
        initDisplayImageOptions(context);
    }

    /**
     * Each call replaces every preset with a new object, so references a caller kept from an
     * earlier call keep their old settings. Only RoundServices and Round are circular. Bg and the
     * three RoundCenter variants set the same placeholder as the default, so they match
     * displayImageOptions in both settings.
     */
    public static void initDisplayImageOptions(Context context) {
        displayImageOptions = new DisplayImageOptions(context);
        displayImageOptionsBg = new DisplayImageOptions(context);
        displayImageOptionsBg.setPlaceholderImageResourcesId(R.drawable.ico_logo_quadratus);
        displayImageOptionsRoundServices = new DisplayImageOptions(context);
        displayImageOptionsRoundServices.setCircle(true);
        displayImageOptionsRoundServices.setPlaceholderImageResourcesId(R.drawable.ico_service_default);
        displayImageOptionsEnrol = new DisplayImageOptions(context);
        displayImageOptionsEnrol.setPlaceholderImageResourcesId(R.drawable.icon_zhaopian);
        displayImageOptionsPreRound = new DisplayImageOptions(context);
        displayImageOptionsPreRound.setPlaceholderImageResourcesId(R.drawable.ico_service_default);
        displayImageOptionsRound = new DisplayImageOptions(context);
        displayImageOptionsRound.setCircle(true);
        displayImageOptionsRound.setPlaceholderImageResourcesId(R.drawable.icon_head);
        displayImageOptionsRoundCenter = new DisplayImageOptions(context);
        displayImageOptionsRoundCenter.setPlaceholderImageResourcesId(R.drawable.ico_logo_quadratus);
        displayImageOptionsRoundCenter5 = new DisplayImageOptions(context);
        displayImageOptionsRoundCenter5.setPlaceholderImageResourcesId(R.drawable.ico_logo_quadratus);
        displayImageOptionsRoundCenter10 = new DisplayImageOptions(context);
        displayImageOptionsRoundCenter10.setPlaceholderImageResourcesId(R.drawable.ico_logo_quadratus);
        displayImageOptionsWaitPayCenter = new DisplayImageOptions(context);
        displayImageOptionsWaitPayCenter.setPlaceholderImageResourcesId(R.drawable.pay_icon_xuezafei);
        displayImageOptionsRoundCenterVerifyimage5 = new DisplayImageOptions(context);
        displayImageOptionsRoundCenterVerifyimage5.setPlaceholderImageResourcesId(R.drawable.retry_verifyimage);
    }

    /**
     * The result is the path of the loader's cache file for this image path, not the path that was
     * passed in.
     */
    public static String getImgLocPath(String path) {
        return ImageLoader.getInstance().getCacheFile(path).getPath();
    }
}
