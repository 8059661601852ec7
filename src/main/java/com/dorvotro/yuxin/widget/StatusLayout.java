/*
 * Overlays a status screen (a Lottie animation or a spinning icon, plus hint text) on top of this
 * FrameLayout's content. The overlay is inflated lazily on the first show(), so every view field
 * is null until then and the setters return without effect if called earlier. hide() makes the
 * overlay invisible instead of removing it and restores the animation view over the icon, so the
 * next show() reuses the same views.
 */
package com.dorvotro.yuxin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvotro.yuxin.R;

public final class StatusLayout extends FrameLayout {

    public ViewGroup rootView;
    public LottieAnimationView animView;
    public ImageView iconView;
    public TextView hintView;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 触摸拦截
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 显示
     */
    public void show() {
        // The first call inflates and attaches the overlay; rootView must exist before its
        // visibility is read or set below.
        if (rootView == null) {
            // 初始化根布局
            initViews();
        }
        if (isVisible()) {
            // 如果当前已经显示则不重复显示
            return;
        }
        rootView.setVisibility(VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (rootView == null) {
            return;
        }
        if (!isVisible()) {
            // 如果已经是隐藏状态就不再处理
            return;
        }
        // INVISIBLE keeps the overlay in the layout, and isVisible() then reports false, so a
        // later show() simply turns it back on.
        rootView.setVisibility(INVISIBLE);

        // Undoes the icon mode set by setImgIcon: the spinning icon is stopped and hidden and the
        // animation view is shown again for the next show().
        animView.setVisibility(VISIBLE);
        iconView.clearAnimation();
        iconView.setVisibility(GONE);
    }

    public boolean isVisible() {
        // Reports false both before the first show() and after hide().
        return rootView != null && rootView.getVisibility() == VISIBLE;
    }

    /**
     * 设置动画资源
     */
    public void setAnimResource(@RawRes int id) {
        if (animView == null) {
            return;
        }
        animView.setAnimation(id);
        // playAnimation is called only when nothing is already playing.
        if (!animView.isAnimating()) {
            animView.playAnimation();
        }
    }

    /**
     * 设置提示
     */
    public void setHint(@StringRes int id) {
        setHint(getResources().getString(id));
    }

    public void setHint(CharSequence text) {
        if (hintView == null) {
            return;
        }
        // A null text clears the hint by setting an empty string.
        if (text == null) {
            text = "";
        }
        hintView.setText(text);
    }

    /**
     * 设置图标
     */
    public void setIcon(@DrawableRes int id) {
        // Resolves the drawable through ContextCompat and hands it to setIcon(Drawable), which
        // shows it in the animation view rather than in iconView.
        setIcon(ContextCompat.getDrawable(getContext(), id));
    }

    public void setImgIcon(@DrawableRes int id) {
        if(iconView == null){
            return;
        }
        // Switches to static-icon mode: the animation view is removed from layout (GONE) and
        // iconView is shown spinning with R.anim.rote_icon until hide() clears it.
        animView.setVisibility(GONE);
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), id));
        iconView.setVisibility(VISIBLE);
        Animation spin = AnimationUtils.loadAnimation(getContext(),R.anim.rote_icon);
        iconView.setAnimation(spin);
        iconView.startAnimation(spin);

    }

    public void setIcon(Drawable drawable) {
        if (animView == null) {
            return;
        }
        // Any playing animation is stopped before a still drawable is put on the same view.
        if (animView.isAnimating()) {
            animView.cancelAnimation();
        }
        animView.setImageDrawable(drawable);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // 拦截 View 的点击事件
        if (isVisible()) {
            // The target is chosen at call time: a listener set while the overlay shows goes to
            // rootView, which covers the content, and stays there after hide(); one set earlier
            // stays on this layout.
            rootView.setOnClickListener(onClickListener);
        } else {
            super.setOnClickListener(onClickListener);
        }
    }

    private void initViews() {
        // Inflated with attachToRoot false so its layout params come from this parent; it is
        // attached by addView at the end.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, this, false);
        animView = rootView.findViewById(R.id.iv_status_icon);
        iconView = rootView.findViewById(R.id.img_icon);
        hintView = rootView.findViewById(R.id.iv_status_text);

        // 如果当前没有背景则使用窗口背景
        if (rootView.getBackground() == null) {
            // Resolves the theme's windowBackground attribute; recycle() returns the TypedArray
            // once the drawable has been read.
            TypedArray ta = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            rootView.setBackground(ta.getDrawable(0));
            ta.recycle();
        }
        // Added last, so it is drawn above any children added before the first show().
        addView(rootView);
    }
}
