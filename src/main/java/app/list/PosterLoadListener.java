/*
 * Resizes a program poster once its image loads through the image pipeline, and schedules a retry
 * when loading fails. The image's aspect ratio picks either a 16:9 landscape frame or a narrower
 * portrait frame, both scaled by posterBaseWidth and ChannelItemController.scale. posterView is
 * cleared after the first resize, so later callbacks neither resize the poster nor schedule
 * retries.
 */
package app.list;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.torrilio.launcher.R;

public final class PosterLoadListener extends BaseControllerListener<ImageInfo> {
    /**
     * Null after the first final image has been handled; volatile so a clear made in one callback
     * is seen by later ones.
     */
    public volatile View posterView;
    /**
     * Multiplies the 2000 ms retry delay in onFailure.
     */
    public volatile int retryCount = 0;
    public final int posterBaseWidth;
    /**
     * The poster request, kept for the retry after a failure.
     */
    public String posterUri;

    public PosterLoadListener(View posterView, int posterBaseWidth) {
        this.posterView = posterView;
        this.posterBaseWidth = posterBaseWidth;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        if (this.posterView == null) {
            return;
        }
        // A default of 0.6 treats a missing ImageInfo as portrait.
        float ratio = 0.6F;
        if (imageInfo != null) {
            ratio = (float)imageInfo.getWidth() / (float)imageInfo.getHeight();
        }
        if (ratio > 1.0F) {
            // landscape image
            SimpleDraweeView poster = (SimpleDraweeView)this.posterView.findViewById(R.id.program_poster);
            android.view.ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();
            // For example, a base of 120 at scale 1.0 gives a 213 x 120 px landscape poster.
            layoutParams.width = (int)((float)this.posterBaseWidth * 1.7777778F * ChannelItemController.scale);
            layoutParams.height = (int)((float)this.posterBaseWidth * ChannelItemController.scale);
            poster.setLayoutParams(layoutParams);
            this.posterView = null;
        } else {
            // portrait image
            SimpleDraweeView poster = (SimpleDraweeView)this.posterView.findViewById(R.id.program_poster);
            android.view.ViewGroup.LayoutParams layoutParams = poster.getLayoutParams();
            // For example, a base of 120 at scale 1.0 gives (int)(120 * 0.64978904) = 77, so the
            // poster is 77 x 120 px.
            layoutParams.width = (int)((float)this.posterBaseWidth * 0.64978904F * ChannelItemController.scale);
            layoutParams.height = (int)((float)this.posterBaseWidth * ChannelItemController.scale);
            poster.setLayoutParams(layoutParams);
            this.posterView = null;
        }
    }

    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
    }

    @Override
    public void onFailure(String id, Throwable tr) {
        tr.getMessage();
        if (this.posterView != null && this.posterView.getHandler() != null) {
            // The delay is retryCount * 2000 ms: 0 retries at once, and 2 waits 4 seconds. A view
            // with no handler, or an already resized one, gets no retry.
            this.posterView.getHandler().postDelayed(new PosterRetryTask(14, this), (long)(this.retryCount * 2000));
        }
    }
}
