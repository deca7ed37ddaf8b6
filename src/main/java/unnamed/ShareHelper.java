package unnamed;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 描述: <\br>
 * <p/>
 * 主要功能: <\br>
 * 辅助类
 */
public class ShareHelper {

    /**
     * 分享
     *
     * @param context      context
     * @param platformName 平台名字
     * @param title        分享标题
     * @param text         分享内容
     * @param shareType    分享类型
     * @param imageurl     分享图片
     * @param url          分享点击打开的网址
     * @param listener     回调状态监听
     */
    public static void share(final Context context, final String platformName,
                             String title, String text, int shareType, String imageurl, String url,
                             final PlatformActionListener listener) {
        // The platform is looked up with the context here, while the other two methods use the
        // lookup by name only.
        Platform plat = ShareSDK.getPlatform(context, platformName);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        // Only this method sets a share type and a plain url. The other methods leave both at the
        // ShareParams defaults.
        sp.setShareType(shareType);
        sp.setImageUrl(imageurl);
        sp.setUrl(url);
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }

    /**
     * 分享
     *
     * @param context      context
     * @param platformName 平台名字
     * @param title        分享标题
     * @param text         分享内容
     * @param imageurl     分享图片
     * @param titleUrl     分享内容标题网址点击
     * @param listener     回调状态监听
     */
    public static void shareWithTitleUrl(final Context context, final String platformName,
                                         String title, String text, String imageurl, String titleUrl, final PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        // A title link is set instead of the plain url that share() uses.
        sp.setTitleUrl(titleUrl);
        sp.setText(text);
        sp.setImageUrl(imageurl);
        Platform plat = ShareSDK.getPlatform(platformName);
        // The listener is attached before share, so callbacks from this share reach it.
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }

    /**
     * 分享
     *
     * @param context      context
     * @param platformName 平台
     * @param title        分享标题
     * @param text         分享内容
     * @param imageurl     分享图片
     * @param titleUrl     分享内容点击标题后打开网址
     * @param site         分享平台名字
     * @param siteUrl      分享平台网址
     * @param listener     回调状态监听
     */
    public static void shareWithSite(final Context context, final String platformName,
                                     String title, String text, String imageurl, String titleUrl, final String site, final String siteUrl, final PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setText(text);
        sp.setImageUrl(imageurl);
        // site and siteUrl are set only here. The other fields match shareWithTitleUrl.
        sp.setSite(site);
        sp.setSiteUrl(siteUrl);
        Platform plat = ShareSDK.getPlatform(platformName);
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }

}
