/*
 * Owns the single popup window that shows a banner over the current activity. AdManager.start
 * fills bannersByTag, sets the listener and adds centering to the shared layoutParams. show then
 * picks the first ready banner for a tag and places its view in a new PopupWindow, first closing
 * any popup still showing. dismiss and setBannerView act on that same popup field, which is null
 * whenever no popup is held. setupSystemUi hides the system bars when a navigation bar is detected
 * and, on KitKat and later, hides them again whenever system UI visibility changes.
 */
package com.support.google.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.common.SdkEnv;
import com.support.google.AdEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class BannerManager {
    AdEventListener listener;
    public HashMap<String, ArrayList<BannerAd>> bannersByTag = new HashMap<>();
    /**
     * Shared by every popup and by setBannerView: full width, with height wrapping the banner.
     */
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Replaced on each showPopup and set to null by dismiss.
     */
    private PopupWindow popup;

    public static void hideSystemUi() {
        // The visibility flag value differs by API level, split at KitKat. It is applied to the
        // current activity's decor view, so an activity must be present.
        int systemUiVisibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5894 : 1799;
        SdkEnv.getActivity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Starts from the platform resource config_showNavigationBar, which counts as false if the
     * resource is missing. The qemu.hw.mainkeys system property then overrides it: "1" means no
     * bar, "0" means a bar, and any other value or a reflection failure keeps the resource result.
     */
    private static boolean hasNavigationBar(Context context) {
        boolean hasBar = false;
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (identifier > 0) {
            hasBar = resources.getBoolean(identifier);
        }
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String mainKeys = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "qemu.hw.mainkeys");
            if ("1".equals(mainKeys)) {
                hasBar = false;
            } else if ("0".equals(mainKeys)) {
                hasBar = true;
            }
        } catch (Exception e) {
        }
        return hasBar;
    }

    final void showPopup(View view, int position) {
        View rootView = SdkEnv.getActivity().getWindow().getDecorView().getRootView();
        RelativeLayout relativeLayout = new RelativeLayout(SdkEnv.getActivity());
        // A view can have only one parent, so it is detached from any previous container before it
        // is added here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        relativeLayout.addView(view, layoutParams);
        relativeLayout.setClickable(false);
        // The final false makes the popup non-focusable, so it does not take focus or keys from
        // the activity; touches are still enabled below.
        popup = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setTouchable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        int gravity = 0;
        int offsetX = 0;
        int offsetY = 0;
        Context context = relativeLayout.getContext();
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int measuredHeight = relativeLayout.getMeasuredHeight();
        int measuredWidth = relativeLayout.getMeasuredWidth();
        // Positions other than 1 to 7 leave gravity at 0. Offsets are always 0, so placement comes
        // from gravity alone, relative to the decor root view.
        switch (position) {
            case 1:
                gravity = 51;
                break;
            case 2:
                gravity = 83;
                break;
            case 3:
                gravity = 49;
                break;
            case 4:
                gravity = 81;
                break;
            case 5:
                gravity = 17;
                break;
            case 6:
                gravity = 53;
                break;
            case 7:
                gravity = 85;
                break;
        }
        popup.showAtLocation(rootView, gravity, offsetX, offsetY);
    }

    /**
     * Swaps the banner inside the popup currently held without re-creating the popup; does nothing
     * when no popup is held.
     */
    public final void setBannerView(BannerAd ad) {
        if (popup != null) {
            RelativeLayout relativeLayout = (RelativeLayout) popup.getContentView();
            relativeLayout.removeAllViews();
            relativeLayout.addView(ad.getView(), layoutParams);
        }
    }

    /**
     * Does nothing when there is no current activity.
     */
    final void setupSystemUi() {
        if (SdkEnv.getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SdkEnv.getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public final void onSystemUiVisibilityChange(int visibility) {
                        BannerManager.hideSystemUi();
                    }
                });
            }
            if (hasNavigationBar(SdkEnv.context())) {
                hideSystemUi();
            }
        }
    }

    /**
     * Returns true only when a popup that was showing got closed. It clears the popup's content so
     * the banner view is detached, sets the field to null, and reports false on any exception.
     */
    public final boolean dismiss() {
        try {
            if (SdkEnv.getActivity() != null && popup != null && popup.isShowing()) {
                ((ViewGroup) popup.getContentView()).removeAllViews();
                popup.dismiss();
                popup = null;
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Falls back to the "default" list only when the tag has no entry at all. Stops at the first
     * ready banner, and banners that are not ready are skipped silently.
     */
    public final void show(String bannerTag, int position) {
        if (SdkEnv.getActivity() != null) {
            setupSystemUi();
            ArrayList<BannerAd> banners;
            if (bannersByTag.containsKey(bannerTag)) {
                banners = bannersByTag.get(bannerTag);
            } else {
                banners = bannersByTag.get("default");
            }
            for (BannerAd banner : banners) {
                if (banner.isReady()) {
                    View view = banner.getView();
                    // When a popup was just closed, the new banner is posted as a BannerShowTask
                    // with a 200 ms delay; otherwise the popup is shown at once.
                    if (dismiss()) {
                        SdkEnv.postDelay(new BannerShowTask(this, view, position), 200);
                        return;
                    } else {
                        showPopup(view, position);
                        return;
                    }
                }
            }
        }
    }

}
