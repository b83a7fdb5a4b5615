/*
 * Shows a list of media entries as full-screen pager pages, building a video player, an embedded
 * YouTube player or a zoomable photo view for each entry depending on its bracketed type prefix.
 * Each created page is kept in a position-keyed map so that download progress and orientation
 * changes can be pushed to the live pages later. YouTube players are registered as observers of
 * the hosting activity's lifecycle when set up and unregistered and released when their page is
 * destroyed. The adapter also remembers the last YouTube player that started playing so the
 * activity can pause it.
 */
package com.bridavik.photo;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.bridavik.video.jzvd.JZVideoPlayerStandard;
import com.bridavik.youtube.YoutubeUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.File;
import java.util.ArrayList;

public class PhotoFullScreenAdapter extends PagerAdapter {
    RequestManager glide;
    ArrayList<String> mediaArray;
    /**
     * Live pages by pager position; for YouTube entries it holds the inner player view rather than
     * the inflated layout, which is why lookups here check for player types directly.
     */
    SparseArray<View> views = new SparseArray();
    AppCompatActivity activity;
    /**
     * Last player that reported PLAYING; it is only overwritten, never cleared, so it may still
     * point at a player that has since paused.
     */
    private YouTubePlayer playingPlayer;

    public PhotoFullScreenAdapter(Activity context, RequestManager glide, ArrayList<String> mediaArray) {
        this.activity = (AppCompatActivity) context;
        this.glide = glide;
        this.mediaArray = mediaArray;
    }

    @Override
    public int getCount() {
        return mediaArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The returned object is the page view itself, which is what isViewFromObject compares
        // against.
        View returnViews = null;
        // Media entries carry a 5-character type prefix in front of the file name or link
        String data = mediaArray.get(position);
        if (data.startsWith("\u3014vid\u3015") || data.startsWith("\u3014f&v\u3015")) {
            String name = data.substring(5);
            // A "f&v" prefix means the video lives in the general file directory, while "vid"
            // means the video directory.
            String path = data.startsWith("\u3014f&v\u3015") ? PathUtils.DIRECTORY_FILE + name : PathUtils.DIRECTORY_VIDEO + name;
            JZVideoPlayerStandard jzVideoPlayerStandard = new JZVideoPlayerStandard(activity);
            returnViews = jzVideoPlayerStandard;
            jzVideoPlayerStandard.setOnClickListener(clickView -> ((PhotoFullScreenActivity) activity).clickPhotoView());
            jzVideoPlayerStandard.setUp(path, 4);
            jzVideoPlayerStandard.setActivity(activity);
            // When the video file is present the thumbnail is the frame at 15 seconds (Glide frame
            // times are in microseconds), sized to screen width with a height from the video's own
            // aspect ratio.
            if (new File(path).exists()) {
                glide.asBitmap()
                        .load(path)
                        .apply(new RequestOptions()
                                .frame(15000000L)
                                .override(Utils.SCREEN_WIDTH, getVideoHeight(path, Utils.SCREEN_WIDTH))
                                .centerCrop()
                                .error(R.drawable.ic_empty_video_list2))
                        .into(jzVideoPlayerStandard.thumbImageView);
            } else {
                // Without the video file, a same-named .jpg in the photo directory is used as the
                // thumbnail, loaded without memory or disk caching.
                String fileName = name.replace(".mp4", ".jpg");
                path= PathUtils.DIRECTORY_PHOTO + fileName;
                glide.load(path)
                        .apply(new RequestOptions()
                                .override(Utils.SCREEN_WIDTH, getBitmapHeight(path, Utils.SCREEN_WIDTH))
                                .centerCrop()
                                .error(R.drawable.ic_empty_video_list2))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(jzVideoPlayerStandard.thumbImageView);
            }
            container.addView(jzVideoPlayerStandard);
            views.put(position, jzVideoPlayerStandard);

        } else if (data.startsWith("\u3014you\u3015")) {
            // The prefix is stripped again from the raw entry; the remaining link is kept as the
            // player's tag so youtubeLayoutParams can later tell shorts from regular videos.
            data = mediaArray.get(position).substring(5);
            String internetPath = YoutubeUtils.getYoutubeVideoId(data);

            View layout = LayoutInflater.from(activity).inflate(R.layout.youtube_pager_item, null);
            YouTubePlayerView youTubePlayerView = layout.findViewById(R.id.youtubePlayerView);
            youTubePlayerView.setTag(data);

            boolean isShorts = data.contains("shorts/");
            if (isShorts) {
                // Shorts get a fixed 9:16 portrait box, e.g. a 1080 px screen width gives a height
                // of 1080 * 16 / 9.0 = 1920 px.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        Utils.SCREEN_WIDTH,
                        (int) (Utils.SCREEN_WIDTH * 16 / 9.0));
                layoutParams.gravity = Gravity.CENTER;

                youTubePlayerView.setLayoutParams(layoutParams);
            }
            returnViews = layout;

            setYoutubeOrientation(activity.getResources().getConfiguration().orientation, isShorts, youTubePlayerView);
            setup(youTubePlayerView, internetPath);
            container.addView(layout);
            // The player view, not the layout, is stored so youtubeLayoutParams and destroyItem
            // can find it.
            views.put(position, youTubePlayerView);

        } else {
            PhotoView photoView = new PhotoView(activity);
            returnViews = photoView;
            photoView.setMaximumScale(8.0F);
            photoView.setOnClickListener(view -> ((PhotoFullScreenActivity) activity).clickPhotoView());

            // Entries that start with the bracket lose their 5-character prefix; entries without
            // one are taken whole as a photo-directory file name.
            String name = data.startsWith("\u3014") ? data.substring(5) : data;
            String path = data.startsWith("\u3014f&i\u3015") ? PathUtils.DIRECTORY_FILE + name : PathUtils.DIRECTORY_PHOTO + name;
            glide.load(path)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(photoView);
            container.addView(photoView);
            views.put(position, photoView);
        }
        return returnViews;
    }

    /**
     * Releases the YouTube player inside the page, if any, and drops the map entry only when it
     * still refers to this page or its player, so an entry already replaced by a newer page at the
     * same position is kept.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        container.removeView(page);
        YouTubePlayerView youTubePlayerView = page.findViewById(R.id.youtubePlayerView);
        if (youTubePlayerView != null) {
            activity.getLifecycle().removeObserver(youTubePlayerView);
            youTubePlayerView.release();
        }
        View stored = views.get(position);
        if (stored == page || (stored != null && stored == youTubePlayerView)) {
            views.remove(position);
        }
    }

    /**
     * Finds each live video page whose video name matches and shows either the progress number or,
     * for the value 1000, a string resource, then asks the pager to refresh.
     */
    public void onDownloadUpdate(String fileName, int down) {
        for (int i = 0; i < views.size(); i++) {
            int key = views.keyAt(i);
            View v = views.get(key);
            if (v instanceof JZVideoPlayerStandard) {
                JZVideoPlayerStandard videoPlayerStandard = (JZVideoPlayerStandard) v;
                if (fileName.equals(videoPlayerStandard.getVideoName())) {
                    if (down == 1000) {
                        videoPlayerStandard.setDownloadText(activity.getString(R.string.ss_030));
                    } else {
                        videoPlayerStandard.setDownloadText(down);
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Scales the video's height to the given width keeping its aspect ratio, e.g. a 1920x1080
     * video at width 1080 gives 1080 * 1080 / 1920 = 607. Any failure in reading or preparing the
     * file falls back to 16:9, and the player is always reset and released in the finally block.
     */
    public int getVideoHeight(String path, int width) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(activity, Uri.parse(path));
            mediaPlayer.prepare();
            return width * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth();
        } catch (Exception e) {
            return width * 9 / 16;
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }
    }

    /**
     * Returns the height that keeps the image's aspect ratio at reqWidth, with width and height
     * swapped when the EXIF orientation is 90 or 270. For example, a 4000x3000 image rotated 90
     * becomes 3000 wide and 4000 high, so reqWidth 1080 gives 4000 * 1080 / 3000 = 1440.
     */
    private int getBitmapHeight(String imagePath, int reqWidth) {
        int orientation = BitmapUtils.GetExifOrientation(imagePath);
        boolean isOrientation = orientation == 90 || orientation == 270;
        // 원본사진 크기 알려줌, 이미지 크기만체크후 다시 셋팅
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated for the full image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int imagePathWidth = isOrientation ? options.outHeight : options.outWidth;
        int imagePathHeight = isOrientation ? options.outWidth : options.outHeight;
        int ratio = imagePathHeight * reqWidth;
        try {
            return ratio / imagePathWidth;
        } catch (ArithmeticException ignore) {
            // A zero width makes the integer division throw, and the fallback is 3:4 for rotated
            // images or 9:16 otherwise.
            return isOrientation ? reqWidth * 4 / 3 : reqWidth * 16 / 9;
        }
    }

    /**
     * Cues rather than plays the video, so nothing starts until the user presses play; the
     * lifecycle observer added here is removed again in destroyItem.
     */
    public void setup(YouTubePlayerView youTubePlayerView, final String videoId) {
        IFramePlayerOptions options =
                new IFramePlayerOptions.Builder()
                        .controls(1)
                        .build();
        AppCompatActivity activity = this.activity;
        activity.getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull final YouTubePlayer youTubePlayer) {
                // The video is only cued when the connection check passes, otherwise the player
                // stays empty.
                if (YoutubeUtils.isYoutubeConnectionStatus(activity)) {
                    youTubePlayer.cueVideo(videoId, 0);
                }
            }

            @Override
            public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                // The activity toolbar state is updated on every state change, with 1 only while
                // playing and 0 for every other state.
                if (state.equals(PlayerConstants.PlayerState.PLAYING)) {
                    playingPlayer = youTubePlayer;
                }
                ((PhotoFullScreenActivity) activity).youtubeToolbarVisibility(state.equals(PlayerConstants.PlayerState.PLAYING) ? 1 : 0);
            }
        }, options);
    }

    /**
     * Re-applies the orientation sizing to each live YouTube page, reading the shorts flag back
     * from the tag set in instantiateItem.
     */
    public void youtubeLayoutParams(int orientation) {
        for (int i = 0; i < views.size(); i++) {
            int key = views.keyAt(i);
            View v = views.get(key);
            if (v instanceof YouTubePlayerView) {
                boolean isShorts = ((YouTubePlayerView) v).getTag().toString().contains("shorts/");
                setYoutubeOrientation(orientation, isShorts, (YouTubePlayerView) v);
            }
        }
    }

    /**
     * Regular videos fill the parent in landscape and wrap content in portrait, shorts do the
     * opposite; any other orientation value leaves the view unchanged.
     */
    public void setYoutubeOrientation(int orientation, boolean isShorts, YouTubePlayerView youTubePlayerView) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isShorts) {
                youTubePlayerView.wrapContent();
            } else {
                youTubePlayerView.matchParent();
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isShorts) {
                youTubePlayerView.matchParent();
            } else {
                youTubePlayerView.wrapContent();
            }
        }
    }

    public void pauseYoutubePlayer() {
        if (playingPlayer != null) {
            playingPlayer.pause();
        }
    }
}
