package com.talsaria.ads;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.norsalix.game.colorfy.dialog.AdNoticeDialog;
import com.norsalix.game.colorfy.dialog.BaseDialog;

/**
 * Entry points for interstitials from the screens. When an interstitial may show, a short notice
 * counts down first. The callback is always answered, once.
 */
public class AdPreloader {

    /**
     * Shows an interstitial already loaded for the placement, if the scene (source) allows one now.
     */
    public static void showInterstitial(final Activity activity, FragmentManager fragmentManager, final String placement,
                                        final String source, final AdPresenter.ShowCallback callback) {
        if (AdPresenter.canShow(source) && !fragmentManager.isStateSaved()) {
            AdNoticeDialog notice = new AdNoticeDialog();
            notice.setDismissListener(new BaseDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    AdPresenter.showInterstitial(activity, placement, placement, source, callback);
                }
            });
            notice.show(fragmentManager, "");
        } else {
            AdPresenter.showInterstitial(activity, placement, placement, source, callback);
        }
    }

    /**
     * As showInterstitial; when the scene allows an ad but none is loaded, one is loaded for it and
     * shown when it arrives.
     */
    public static void showWithFallback(final Activity activity, FragmentManager fragmentManager, final String placement,
                                        final String source, final AdPresenter.ShowCallback callback) {
        if (!AdPresenter.canShow(source)) {
            AdPresenter.showInterstitial(activity, placement, placement, source, callback);
            return;
        }
        showInterstitial(activity, fragmentManager, placement, source, new AdPresenter.ShowCallback() {
            @Override
            public void onResult(boolean adShown) {
                if (adShown) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    AdPresenter.create(placement, source, true)
                            .loadAndShow(activity, callback, AdConfig.getInstance().getCap(source));
                }
            }
        });
    }
}
