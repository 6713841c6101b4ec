/*
 * Stacks two full-size ImageViews: an avatar loaded through Glide, and a frame drawable added
 * after it so the frame is drawn on top. The three setSrc overloads differ only in the model they
 * pass to Glide: a resource id, a Uri or a string.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.util.ImageLoader;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class UserAvatarView extends RelativeLayout {
    ImageView avatarImage;
    ImageView backgroundImage;

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        avatarImage = new ImageView(getContext());
        avatarImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(avatarImage);

        backgroundImage = new ImageView(getContext());
        backgroundImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(backgroundImage);
        // The frame is loaded once at construction; setSrc only ever replaces avatarImage.
        ImageLoader.loadResIdInContext(getContext(),R.drawable.frame_head_elder_bg1, backgroundImage);
    }

    /**
     * Wraps the id in an Integer so Glide treats it as a resource id. Because that model can never
     * be null, the fallback never applies here.
     */
    public void setSrc(int src){
        // The placeholder shows while loading, the fallback when the model is null, and the error
        // image when the load fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_avatar_normal)
                .fallback(R.drawable.icon_avatar_default)
                .error(R.drawable.icon_avatar_default);
        // The corner radius is dimen_5px resolved to pixels and truncated to int. The
        // transformation options are applied first, and the placeholder set is merged onto them.
        Glide.with(getContext()).load(Integer.valueOf(src)).apply(new RequestOptions().transform(new RoundedCornersTransformation(getContext(), (int) getContext().getResources().getDimension(R.dimen.dimen_5px)))).apply(options).into(avatarImage);
    }

    public void setSrc(Uri src){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_avatar_normal)
                .fallback(R.drawable.icon_avatar_default)
                .error(R.drawable.icon_avatar_default);
        Glide.with(getContext()).load(src).apply(new RequestOptions().transform(new RoundedCornersTransformation(getContext(), (int) getContext().getResources().getDimension(R.dimen.dimen_5px)))).apply(options).into(avatarImage);
    }

    /**
     * A null string shows icon_avatar_default through the fallback option.
     */
    public void setSrc(String src){
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.icon_avatar_normal)
                .fallback(R.drawable.icon_avatar_default)
                .error(R.drawable.icon_avatar_default);
        Glide.with(getContext()).load(src).apply(new RequestOptions().transform(new RoundedCornersTransformation(getContext(), (int) getContext().getResources().getDimension(R.dimen.dimen_5px)))).apply(options).into(avatarImage);
    }
}
