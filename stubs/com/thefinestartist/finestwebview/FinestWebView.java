// Stands in for com.thefinestartist.finestwebview.FinestWebView (the FinestWebView in-app browser),
// which no registry serves here. Small working replacement: show(url) starts FinestWebViewActivity,
// which shows the URL in a WebView. The title, title-from-page and back-press settings are used;
// the look settings (colours, divider, animations, ...) are only kept.
package com.thefinestartist.finestwebview;

import android.content.Context;
import android.content.Intent;

public class FinestWebView {

    public static class Builder {

        private final Context context;
        private String titleDefault;
        private boolean updateTitleFromHtml = true;
        private boolean backPressToClose;
        private boolean showSwipeRefreshLayout = true;
        private boolean gradientDivider = true;
        private int dividerColorRes;
        private int iconDisabledColorRes;
        private int iconPressedColorRes;
        private int statusBarColor;
        private int toolbarColor;
        private int progressBarHeight;
        private int[] customAnimations;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder titleDefault(String titleDefault) {
            this.titleDefault = titleDefault;
            return this;
        }

        public Builder updateTitleFromHtml(boolean updateTitleFromHtml) {
            this.updateTitleFromHtml = updateTitleFromHtml;
            return this;
        }

        public Builder backPressToClose(boolean backPressToClose) {
            this.backPressToClose = backPressToClose;
            return this;
        }

        public Builder showSwipeRefreshLayout(boolean showSwipeRefreshLayout) {
            this.showSwipeRefreshLayout = showSwipeRefreshLayout;
            return this;
        }

        public Builder gradientDivider(boolean gradientDivider) {
            this.gradientDivider = gradientDivider;
            return this;
        }

        public Builder dividerColorRes(int dividerColorRes) {
            this.dividerColorRes = dividerColorRes;
            return this;
        }

        public Builder iconDisabledColorRes(int iconDisabledColorRes) {
            this.iconDisabledColorRes = iconDisabledColorRes;
            return this;
        }

        public Builder iconPressedColorRes(int iconPressedColorRes) {
            this.iconPressedColorRes = iconPressedColorRes;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder toolbarColor(int toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        public Builder progressBarHeight(int progressBarHeight) {
            this.progressBarHeight = progressBarHeight;
            return this;
        }

        public Builder setCustomAnimations(int animationOpenEnter, int animationOpenExit,
                int animationCloseEnter, int animationCloseExit) {
            this.customAnimations = new int[] {animationOpenEnter, animationOpenExit, animationCloseEnter, animationCloseExit};
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(FinestWebViewActivity.EXTRA_URL, url);
            intent.putExtra(FinestWebViewActivity.EXTRA_TITLE_DEFAULT, titleDefault);
            intent.putExtra(FinestWebViewActivity.EXTRA_UPDATE_TITLE_FROM_HTML, updateTitleFromHtml);
            intent.putExtra(FinestWebViewActivity.EXTRA_BACK_PRESS_TO_CLOSE, backPressToClose);
            context.startActivity(intent);
        }
    }
}
