/*
 * Holds one tutorial page that cannot be changed after construction: an int image resource, a
 * title and body text, each read through a getter.
 */
package com.melvabex.orderalert.library.model.tutorial;

public class TutorialPage {

    private int mImageRes;
    private String mTitle;
    private String mText;

    public TutorialPage(int imageRes, String title, String text) {
        this.mImageRes = imageRes;
        this.mTitle = title;
        this.mText = text;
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
