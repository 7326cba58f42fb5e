/*
 * Stand-in for the Umeng share SDK's ShareBoardConfig, which no registry serves: the styling of
 * the share board that ShareAction.open shows.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    private Integer shareboardBackgroundColor;
    private int cancelButtonBackground;
    private String titleText;
    private String cancelButtonText;
    private boolean indicatorVisibility = true;

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        this.shareboardBackgroundColor = color;
        return this;
    }

    public ShareBoardConfig setCancelButtonBackground(int color) {
        this.cancelButtonBackground = color;
        return this;
    }

    public ShareBoardConfig setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        this.indicatorVisibility = visible;
        return this;
    }

    /** The board's background colour, or null when none was set. */
    public Integer getShareboardBackgroundColor() {
        return shareboardBackgroundColor;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }
}
