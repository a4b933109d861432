/*
 * Loads an avatar image from a URL into an AvatarView through Picasso and shows the given
 * placeholder until the image arrives; one lazily created instance is reached through get().
 */
package com.melvabex.orderalert.library.views.avatar;

import com.squareup.picasso.Picasso;

public class AvatarImageLoader {

    private static AvatarImageLoader sAvatarImageLoader;

    private AvatarImageLoader() {

    }

    public static AvatarImageLoader get() {

        if (sAvatarImageLoader == null)
            sAvatarImageLoader = new AvatarImageLoader();

        return sAvatarImageLoader;
    }


    public void loadImage(String urlPhoto,
                          AvatarPlaceholder placeholder,
                          AvatarView avatarView) {

        // fit() waits until the view has a size and scales the image to it.
        Picasso.get().load(urlPhoto)
                .placeholder(placeholder)
                .fit()
                .into(avatarView);
    }
}
