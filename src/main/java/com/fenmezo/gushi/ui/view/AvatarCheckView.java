/*
 * Tile that layers an avatar image, inset by a margin, over a rounded-rectangle background, with a
 * small check icon at its bottom edge; background color and icon change with the checked state.
 * Everything is built in the constructor from XML attributes with resource defaults. The two
 * background drawables are made once, then the avatar and icon views are added in that order, so
 * the icon draws on top. setChecked switches between the prebuilt drawables, and the setSrc
 * overloads reload the avatar through Glide.
 */
package com.fenmezo.gushi.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.config.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图像跟状态组合控件，通过状态改变背景
 *
 */
public class AvatarCheckView extends RelativeLayout {

    /**
     * These resource ids and sizes are read once from XML, and changing them later does not
     * rebuild the backgrounds.
     */
    float cornerRadius;
    int checkedColorRes;
    int uncheckedColorRes;
    int checkedIconRes;
    int uncheckedIconRes;

    /**
     * Both drawables are built once in initAttributes, and setChecked only swaps which one is the
     * background.
     */
    GradientDrawable uncheckedBackground;
    GradientDrawable checkedBackground;

    ImageView avatarView;
    ImageView checkIcon;
    float avatarMargin;
    Context context;
    int avatarRes;

    /**
     * This is the only constructor, so creating the view needs an AttributeSet, and all setup
     * happens in initAttributes.
     */
    public AvatarCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Every attribute has a fallback resource, so a bare tag still gets colors, a corner
        // radius, a margin and a checked icon, while the unchecked icon defaults to transparent.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarCheckView);

        checkedColorRes = attributes.getResourceId(R.styleable.AvatarCheckView_checkedBackgroundColor, R.color.btn_avatar_checked_bg);
        uncheckedColorRes = attributes.getResourceId(R.styleable.AvatarCheckView_uncheckedBackgroundColor, R.color.btn_avatar_unchecked_bg);
        cornerRadius = attributes.getDimension(R.styleable.AvatarCheckView_background_corner_radius, getResources().getDimension(R.dimen.avatar_check_background_corner_radio));
        avatarMargin = attributes.getDimension(R.styleable.AvatarCheckView_avatarMargin, getResources().getDimension(R.dimen.avatar_margin));
        checkedIconRes = attributes.getResourceId(R.styleable.AvatarCheckView_checked_icon, R.mipmap.icon_sign_in_suc);
        uncheckedIconRes = attributes.getResourceId(R.styleable.AvatarCheckView_unchecked_icon, android.R.color.transparent);

        boolean checked = attributes.getBoolean(R.styleable.AvatarCheckView_checked, false);
        float avatarCornerRadius = attributes.getFloat(R.styleable.AvatarCheckView_avatarCornerRadius, getResources().getDimension(R.dimen.list_item_picture_corner_radius));
        avatarRes = attributes.getResourceId(R.styleable.AvatarCheckView_src, 0);
        // The array is recycled only after the last read, since reading from a recycled TypedArray
        // is not allowed.
        attributes.recycle();

        // Children may draw outside this view's bounds instead of being clipped.
        this.setClipChildren(false);

        //根据提供的背景色创建Drawable背景
        checkedBackground = new GradientDrawable();
        checkedBackground.setShape(GradientDrawable.RECTANGLE);
        checkedBackground.setColor(this.getResources().getColor(checkedColorRes));
        checkedBackground.setCornerRadius(cornerRadius);
        uncheckedBackground = new GradientDrawable();
        uncheckedBackground.setShape(GradientDrawable.RECTANGLE);
        uncheckedBackground.setColor(this.getResources().getColor(uncheckedColorRes));
        uncheckedBackground.setCornerRadius(cornerRadius);

        //子控件
        avatarView = new ImageView(context);
        // -1 is MATCH_PARENT, so the avatar fills the tile minus avatarMargin on every side. For
        // example, a 100 px tile with an 8.6 px margin shows an 84 px image, because the int cast
        // truncates 8.6 to 8.
        RelativeLayout.LayoutParams avatarLayoutParam = new RelativeLayout.LayoutParams(-1, -1);
        avatarLayoutParam.setMargins((int) avatarMargin,(int) avatarMargin,(int) avatarMargin,(int) avatarMargin);
        avatarView.setLayoutParams(avatarLayoutParam);
        Log.e("111","src");
        // The initial image comes from the src attribute, rounded with round_corner_radius, and
        // has no placeholder or error image.
        Glide.with(this)
                .load(avatarRes)
                .apply(new RequestOptions().transform(new RoundedCornersTransformation(getContext(),(int) getContext().getResources().getDimension(R.dimen.round_corner_radius))))
                .into(avatarView);
        this.addView(avatarView);
        // The icon starts transparent, and setChecked at the end of setup assigns the real icon.
        checkIcon = new ImageView(context);
        RelativeLayout.LayoutParams checkLayoutParam = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.account_item_icon_checked_size_big),
                (int)this.getResources().getDimension(R.dimen.account_item_icon_checked_size_big));
        // The icon is square and pinned to the bottom, and with no horizontal rule it sits at the
        // left edge.
        checkLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        checkIcon.setImageResource(android.R.color.transparent);
        checkIcon.setLayoutParams(checkLayoutParam);
        this.addView(checkIcon);

        this.setBackground(uncheckedBackground);
        // The view starts in the state given by the checked attribute.
        this.setChecked(checked);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    public void setCheckIconSize(int s) {
        // Zero or negative sizes are ignored and leave the current size; otherwise width and
        // height are set equal.
        if(s <= 0) return;
        checkIcon.getLayoutParams().width = s;
        checkIcon.getLayoutParams().height = s;
    }

    /**
     * Background and icon always change together, and the unchecked icon stays transparent unless
     * the attribute overrides it.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            this.setBackground(checkedBackground);
            checkIcon.setImageResource(checkedIconRes);
        } else {
            this.setBackground(uncheckedBackground);
            checkIcon.setImageResource(uncheckedIconRes);
        }
    }
    /**
     * The load is skipped when there is no context or the Activity is finishing or destroyed,
     * since Glide refuses to start loads for a destroyed Activity. This int overload rounds
     * corners with list_item_picture_corner_radius.
     */
    public  void  setSrc(int src){
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.round_corner_stroke_bg)//加载中
                .fallback(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar);
        Context context = this.getContext();
        if (context==null){
            return;
        }
        if (context instanceof Activity){
            if (context==null){
                return;
            }
            Activity activity=(Activity)context;
            if (activity.isFinishing()||activity.isDestroyed()){
                return;
            }

        }

        // The two apply calls merge: the first adds the corner transform and the second adds the
        // placeholder, fallback and error images.
        Glide.with(context)
                .load(src)
                .apply(new RequestOptions().transform(new RoundedCornersTransformation(getContext(),(int) getContext().getResources().getDimension(R.dimen.list_item_picture_corner_radius))))
                .apply(options)
                .into(avatarView);
    }
    /**
     * Same guards and options as the int overload, but the corners use the _big radius, and a null
     * Uri shows the fallback image.
     */
    public  void  setSrc(Uri src){
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.round_corner_stroke_bg)//加载中
                .fallback(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar);
        Context context = this.getContext();
        if (context==null){
            return;
        }
        if (context instanceof Activity){
            if (context==null){
                return;
            }
            Activity activity=(Activity)context;
            if (activity.isFinishing()||activity.isDestroyed()){
                return;
            }

        }

        Glide.with(context)
                .load(src)
                .apply(new RequestOptions().transform(new RoundedCornersTransformation(getContext(),(int) getContext().getResources().getDimension(R.dimen.list_item_picture_corner_radius_big))))
                .apply(options)
                .into(avatarView);
    }
    /**
     * Same as the Uri overload; a null string shows the fallback image, which is the same default
     * avatar used on error.
     */
    public  void  setSrc(String src){
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.round_corner_stroke_bg)//加载中
                .fallback(R.mipmap.icon_default_avatar)
                .error(R.mipmap.icon_default_avatar);
        Context context = this.getContext();
        if (context==null){
            return;
        }
        if (context instanceof Activity){
            if (context==null){
                return;
            }
            Activity activity=(Activity)context;
            if (activity.isFinishing()||activity.isDestroyed()){
                return;
            }

        }

        Glide.with(context)
                .load(src)
                .apply(new RequestOptions().transform(new RoundedCornersTransformation(getContext(),(int) getContext().getResources().getDimension(R.dimen.list_item_picture_corner_radius_big))))
                .apply(options)
                .into(avatarView);
    }

}
