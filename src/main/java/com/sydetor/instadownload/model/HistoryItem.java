/*
 * Value type for one saved video: id, title, file path, pixel size and duration. It sorts by
 * title, compares and hashes by all six fields, and builds a media content URI from its id. It
 * also travels through a Parcel, where writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.sydetor.instadownload.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryItem implements Parcelable, Comparable<HistoryItem> {
    public int id;

    public String title;

    public String path;

    public int width;

    public int height;

    public long duration;

    public HistoryItem(int id, String title, String path, int width, int height, long duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    @Override
    public int compareTo(HistoryItem other) {
        // An item with id Integer.MIN_VALUE sorts after every other item, without comparing titles;
        // otherwise titles compare ignoring case, and a null title on either side throws.
        if (this.id == Integer.MIN_VALUE || other.id == Integer.MIN_VALUE) {
            // Boolean.compare orders false before true. If only this id is Integer.MIN_VALUE the
            // result is 1, if only the other's it is -1, and two such items compare as 0.
            return Boolean.compare(this.id == Integer.MIN_VALUE, other.id == Integer.MIN_VALUE);
        } else {
            return this.title.compareToIgnoreCase(other.title);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || HistoryItem.class != o.getClass()) return false;

        HistoryItem that = (HistoryItem) o;

        if (id != that.id) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        if (duration != that.duration) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return path != null ? path.equals(that.path) : that.path == null;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int hashCode() {
        int result = id;
        // This is the standard 31-multiplier hash over the same fields that equals checks, with
        // null strings counted as 0, so equal items get equal hashes.
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        // Folds the 64-bit duration into an int by XORing its high half into its low half. For a
        // duration of 5000 the high half is 0, so the term is 5000.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        // Returns the text between the last '/' and the last '.', so '/x/clips/video.mp4' gives
        // 'video'. The path must be non-null and contain a '.' after its last '/', or substring
        // throws.
        return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
    }

    public String getContentUri() {
        return "content://media/external/video/media/" + getId();
    }

    public int getWidth() {
        return width;
    }


    @Override
    public String toString() {
        return "HistoryItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                '}';
    }

    /**
     * Parcelable methods
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the reads in HistoryItem(Parcel) exactly, because a
        // Parcel carries no field names.
        out.writeInt(id);
        out.writeString(title);
        out.writeString(path);
        out.writeInt(width);
        out.writeInt(height);
        out.writeLong(duration);
    }

    public HistoryItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
    }

    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {

        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
