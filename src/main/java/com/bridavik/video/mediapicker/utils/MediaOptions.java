package com.bridavik.video.mediapicker.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaPicker options
 */
public class MediaOptions implements Parcelable {
    /**
     * Never null after parceling, but holds null when built without setMediaListSelected, since
     * the builder's default is null.
     */
    private List<Uri> mediaListSelected = new ArrayList<>();
    private boolean canSelectMultiVideo;
    private int maxVideoDuration;
    private int minVideoDuration;
    private int maxSize;
    private int order;
    private int numColumns;
    private boolean showWarningVideoDuration;

    /**
     * Takes the builder's list by reference, so later changes to the caller's list show up here.
     */
    private MediaOptions(Builder builder) {
        canSelectMultiVideo = builder.canSelectMultiVideo;
        maxVideoDuration = builder.maxVideoDuration;
        minVideoDuration = builder.minVideoDuration;
        maxSize = builder.maxSize;
        order = builder.order;
        numColumns = builder.numColumns;
        mediaListSelected = builder.mediaListSelected;
        showWarningVideoDuration = builder.showWarningBeforeRecord;
    }

    /**
     * @return True if want to show warning before record video
     */
    public boolean isShowWarningVideoDuration() {
        return showWarningVideoDuration;
    }

    /**
     * List file has selected
     *
     * @return List items has selected
     */
    public List<Uri> getMediaListSelected() {
        return mediaListSelected;
    }

    /**
     * Determine that multi video can select.
     *
     * @return {@code true} if the function can select multi item;  otherwise {@code false}.
     */
    public boolean canSelectMultiVideo() {
        return canSelectMultiVideo;
    }

    /**
     * Get max video duration to filter files.
     *
     * @return The max video duration.
     */
    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    /**
     * Get min video duration to filter files.
     *
     * @return The min video duration.
     */
    public int getMinVideoDuration() {
        return minVideoDuration;
    }

    /**
     * Get max size file
     * @return Max size
     */
    public int getMaxSize() { return maxSize; }

    public int getOrder() {
        return order;
    }

    public void setOrder(int pOrder) {
        order = pOrder;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int pNumColumns) {
        numColumns = pNumColumns;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side breaks
     * unparceling.
     */
    public MediaOptions(Parcel in) {
        canSelectMultiVideo = in.readInt() != 0;
        showWarningVideoDuration = in.readInt() != 0;
        maxVideoDuration = in.readInt();
        minVideoDuration = in.readInt();
        maxSize = in.readInt();
        order = in.readInt();
        numColumns = in.readInt();
        // A null list was written as a null marker and comes back null, so the empty default is
        // kept instead: null becomes an empty list after a round trip.
        List<Uri> selected = in.createTypedArrayList(Uri.CREATOR);
        if (selected != null) {
            mediaListSelected = selected;
        }
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            return new MediaOptions(in);
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Create default options
     *
     * @return Options
     */
    public static MediaOptions createDefault() {
        // Defaults: single video, durations 0 to Integer.MAX_VALUE, maxSize 5, order 1, two
        // columns, no warning.
        return new MediaOptions.Builder().build();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canSelectMultiVideo ? 1 : 0);
        dest.writeInt(showWarningVideoDuration ? 1 : 0);
        dest.writeInt(maxVideoDuration);
        dest.writeInt(minVideoDuration);
        dest.writeInt(maxSize);
        dest.writeInt(order);
        dest.writeInt(numColumns);
        dest.writeTypedList(mediaListSelected);
    }

    /**
     * Uses a subset of the fields compared in equals, so equal options always hash alike. Example:
     * max 60, min 5 gives 31 * (31 + 60) + 5 = 2826.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + maxVideoDuration;
        result = prime * result + minVideoDuration;
        return result;
    }

    /**
     * Ignores canSelectMultiVideo, showWarningVideoDuration and the selected list; options
     * differing only in those are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MediaOptions other = (MediaOptions) obj;
        if (maxSize != other.maxSize)
            return false;
        if (order != other.order)
            return false;
        if (numColumns != other.numColumns)
            return false;
        if (maxVideoDuration != other.maxVideoDuration)
            return false;
        if (minVideoDuration != other.minVideoDuration)
            return false;
        return true;
    }

    public static class Builder {
        private boolean canSelectMultiVideo = false;
        /**
         * Integer.MAX_VALUE leaves the upper duration bound open unless set.
         */
        private int maxVideoDuration = Integer.MAX_VALUE;
        /**
         * The default 0 can't be set again through setMinVideoDuration, which rejects values <= 0.
         */
        private int minVideoDuration = 0;
        private int maxSize = 5;
        private int order;
        private int numColumns;
        private List<Uri> mediaListSelected;
        private boolean showWarningBeforeRecord = false;

        public Builder() {
            order = 1;
            numColumns = 2;
        }

        /**
         * Determine that want to show warning before record video.
         *
         * @param showWarningBeforeRecord {@code true} if function want to show warning;  otherwise {@code false}.
         */
        public Builder setShowWarningBeforeRecordVideo(boolean showWarningBeforeRecord) {
            this.showWarningBeforeRecord = showWarningBeforeRecord;
            return this;
        }

        public Builder setMediaListSelected(List<Uri> pMediaListSelected) {
            mediaListSelected = pMediaListSelected;
            return this;
        }

        /**
         * Unlike the duration setters, order, numColumns and maxSize are not range checked.
         */
        public Builder setOrder(int pOrder) {
            order = pOrder;
            return this;
        }

        public Builder setNumColumns(int pNumColumns) {
            numColumns = pNumColumns;
            return this;
        }

        /**
         * Determine that function can select multi file.
         *
         * @param canSelectMultiVideo {@code true} if function can select multi video;  otherwise {@code false}.
         */
        public Builder canSelectMultiVideo(boolean canSelectMultiVideo) {
            this.canSelectMultiVideo = canSelectMultiVideo;
            return this;
        }

        /**
         * Set max video duration to filter files.
         *
         * @param maxVideoDuration Max video duration, must be greater than 0.
         */
        public Builder setMaxVideoDuration(int maxVideoDuration) {
            if (maxVideoDuration <= 0) {
                throw new IllegalArgumentException("Max duration must be > 0");
            }

            this.maxVideoDuration = maxVideoDuration;
            return this;
        }

        /**
         * Set min video duration to filter files.
         *
         * @param minVideoDuration Min video duration, must be greater than 0.
         */
        public Builder setMinVideoDuration(int minVideoDuration) {
            if (minVideoDuration <= 0) {
                throw new IllegalArgumentException("Min duration must be > 0");
            }

            this.minVideoDuration = minVideoDuration;
            return this;
        }

        /**
         * Set max size file.
         *
         * @param maxSize Max size
         */
        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
