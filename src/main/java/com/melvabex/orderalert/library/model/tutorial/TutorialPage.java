package com.melvabex.orderalert.library.model.tutorial;

public class TutorialPage {

    private int mImageRes;
    private String mTitle;
    private String mText;

    /**
     * Values are set only here and there are no setters.
     */
    public TutorialPage(int mImageRes, String mTitle, String mText) {
        this.mImageRes = mImageRes;
        this.mTitle = mTitle;
        this.mText = mText;
    }

    public int getImageRes() {
        return mImageRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }
}
