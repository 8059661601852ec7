/*
 * Stacks camera and overlay views in code inside a ConstraintLayout, then lets callers switch them
 * between detection, progress and verification stages. The camera preview fills the parent inset
 * by 26dp. The posting view, result image and hollowed-out mask are tied to the preview's edges,
 * while the progress and verify views are tied to the parent. Children added later draw over
 * earlier ones, so the add order in createView sets the stacking. setProgress shows the progress
 * ring, and verifying freezes a preview snapshot into the result image and swaps the progress ring
 * for the verify view.
 */
package com.sensetime.liveness.sample.widget.finder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.widget.camera.SenseCamera;
import com.sensetime.liveness.sample.widget.camera.SenseCameraPreview;
import com.sensetime.liveness.sample.widget.finder.childs.DotCircularProgressView;
import com.sensetime.liveness.sample.widget.finder.childs.HollowedOutDetectingView;
import com.sensetime.liveness.sample.widget.finder.childs.PostingView;
import com.sensetime.liveness.sample.widget.finder.childs.VerifyView;

import java.io.IOException;

public class FaceFinderView extends ConstraintLayout {


    /**
     * Every constructor calls createView, so all these public child views are non-null once
     * construction finishes.
     */
    public SenseCameraPreview mSenseCameraPreview;

    public PostingView mPostingView;

    public ImageView mResultPreview;

    public HollowedOutDetectingView mHollowedOutDetectingView;

    public DotCircularProgressView mDotCircularProgressView;

    public VerifyView mVerifyView;

    public FaceFinderView(@NonNull Context context) {
        super(context);
        createView();
    }

    public FaceFinderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public FaceFinderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    private void createView(){
        mSenseCameraPreview = new SenseCameraPreview(getContext());
        // The id must be set before the later children are added, because their constraints point
        // at R.id.senseCameraPreview.
        mSenseCameraPreview.setId(R.id.senseCameraPreview);

        // MATCH_CONSTRAINT with all four edges tied to the parent makes the preview fill the
        // parent minus the margins set below.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        layoutParams.rightToRight = LayoutParams.PARENT_ID;

        // The inset scales with screen density: at density 2.0 this gives 52 pixels, and at 1.5 it
        // gives 39.
        int margin = dpToPx(getContext(), 26);
        layoutParams.setMargins(margin, margin, margin, margin);

        addView(mSenseCameraPreview, layoutParams);

        mPostingView = new PostingView(getContext());
        mPostingView.setId(R.id.postingView);
        // The same 26dp inset is applied here as padding, whereas the preview and the result image
        // use it as a margin.
        mPostingView.setPadding(margin, margin, margin, margin);

        LayoutParams postingLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        postingLayoutParams.topToTop = R.id.senseCameraPreview;
        postingLayoutParams.leftToLeft = R.id.senseCameraPreview;
        postingLayoutParams.bottomToBottom = R.id.senseCameraPreview;
        postingLayoutParams.rightToRight = R.id.senseCameraPreview;

        addView(mPostingView, postingLayoutParams);

        mResultPreview = new ImageView(getContext());
        // A semi-transparent white background sits behind the snapshot that verifying puts into
        // this view.
        mResultPreview.setBackgroundColor(Color.parseColor("#AAFFFFFF"));
        mResultPreview.setId(R.id.resultPreview);
        mResultPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams resultLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        resultLayoutParams.topToTop = R.id.senseCameraPreview;
        resultLayoutParams.leftToLeft = R.id.senseCameraPreview;
        resultLayoutParams.bottomToBottom = R.id.senseCameraPreview;
        resultLayoutParams.rightToRight = R.id.senseCameraPreview;
        resultLayoutParams.setMargins(margin, margin, margin, margin );

        addView(mResultPreview, resultLayoutParams);
        // Hidden from the start; only verifying makes it visible.
        mResultPreview.setVisibility(View.GONE);

        mHollowedOutDetectingView = new HollowedOutDetectingView(getContext());
        mHollowedOutDetectingView.setId(R.id.hollowedOutDetectingView);
        mHollowedOutDetectingView.setPadding(margin, margin, margin, margin);
        LayoutParams maskLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskLayoutParams.topToTop = R.id.senseCameraPreview;
        maskLayoutParams.leftToLeft = R.id.senseCameraPreview;
        maskLayoutParams.bottomToBottom = R.id.senseCameraPreview;
        maskLayoutParams.rightToRight = R.id.senseCameraPreview;

        addView(mHollowedOutDetectingView, maskLayoutParams);
        // This is the starting overlay color, which changeColor replaces later.
        mHollowedOutDetectingView.setBackgroundColor(getResources().getColor(R.color.background));

        mDotCircularProgressView = new DotCircularProgressView(getContext());
        mDotCircularProgressView.setId(R.id.dotCircularProgressView);

        LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        progressLayoutParams.topToTop = LayoutParams.PARENT_ID;
        progressLayoutParams.leftToLeft = LayoutParams.PARENT_ID;
        progressLayoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        progressLayoutParams.rightToRight = LayoutParams.PARENT_ID;

        addView(mDotCircularProgressView, progressLayoutParams);

        // Hidden until the first setProgress call.
        mDotCircularProgressView.setVisibility(View.GONE);

        mVerifyView = new VerifyView(getContext());
        mVerifyView.setId(R.id.verifyView);
        LayoutParams verifyLayoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        verifyLayoutParams.topToTop = LayoutParams.PARENT_ID;
        verifyLayoutParams.leftToLeft = LayoutParams.PARENT_ID;
        verifyLayoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        verifyLayoutParams.rightToRight = LayoutParams.PARENT_ID;
        // The verify view gets a smaller 8dp inset, applied as padding, so its content sits closer
        // to the parent's edges than the preview's 26dp.
        int verifyMargin = dpToPx(getContext(), 8);
        mVerifyView.setPadding(verifyMargin, verifyMargin, verifyMargin, verifyMargin);

        addView(mVerifyView, verifyLayoutParams);

        mVerifyView.setVisibility(View.GONE);
    }

    /**
     * The cast truncates toward zero, so 26dp at density 0.75 gives 19.5, which becomes 19 pixels.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Set overlay color
     *
     * @param color overlay color
     */
    public void changeColor(int color){
        mHollowedOutDetectingView.setBackgroundColor(color);
    }

    /**
     * Get hollowed out view rectangle {@link Rect}
     *
     * @return hollowed out view rectangle
     */
    public Rect getHollowedOutRect(){
        // The mask reports its hole in view coordinates, and the preview converts that rectangle
        // into camera preview coordinates.
        return mSenseCameraPreview.convertViewRectToCameraPreview(mHollowedOutDetectingView.getHollowedOutRect());
    }

    /**
     * Set up and start SenseCamera
     *
     * @param senseCamera senseCamera
     * @throws IOException          setup exception
     */
    public void startCamera(SenseCamera senseCamera) throws IOException {
        // Any IOException raised while the preview starts the camera passes straight to the
        // caller.
        mSenseCameraPreview.start(senseCamera);
    }

    /**
     * Set FaceFinderView progress
     *
     * @param progress 0 ~ 100
     */
    public void setProgress(int progress){
        // Passes a null listener, so the caller gets no animation callback.
        setProgress(progress, null);
    }

    /**
     * Hide progress view
     */
    public void hideProgressView(){
        // INVISIBLE keeps the view's layout space, unlike the GONE state set in createView.
        mDotCircularProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Set FaceFinderView progress
     *
     * @param progress 0 ~ 100
     */
    public void setProgress(int progress,
                            DotCircularProgressView.OnProgressAnimatorListener progressAnimatorListener){
        // Every call makes the ring visible again, so a hideProgressView is undone by the next
        // setProgress.
        mDotCircularProgressView.setVisibility(View.VISIBLE);
        mDotCircularProgressView.setProgress(progress, progressAnimatorListener);
    }

    public void setPostingViewVisibility(int visibility){
        mPostingView.setVisibility(visibility);
    }

    public void verifying(){
        // Takes a bitmap of the current camera preview and shows it in the result image, which
        // freezes the picture while verification runs.
        Bitmap bitmap = mSenseCameraPreview.getCameraDrawingCache(true);
        mResultPreview.setImageBitmap(bitmap);
        mResultPreview.setVisibility(View.VISIBLE);

        // The progress ring and the verify view swap places, so only the verify view is shown in
        // this stage.
        mDotCircularProgressView.setVisibility(View.INVISIBLE);
        mVerifyView.setVisibility(View.VISIBLE);
    }

}
