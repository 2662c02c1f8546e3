/*
 * Carries a video-on-demand movie's stream id and container extension between components as a
 * Parcelable. The parcel holds the two strings in a fixed order, and reading and writing must
 * share that order.
 */
package p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie of the provider's video on demand.
 */
public class VodInfo implements Parcelable {
    private final String stream_id;
    private final String container_extension;

    public VodInfo(String stream_id, String container_extension) {
        this.stream_id = stream_id;
        this.container_extension = container_extension;
    }

    protected VodInfo(Parcel in) {
        // Reads in the order writeToParcel writes, stream id first and then extension. Changing
        // the order on only one side would swap the two fields.
        this(in.readString(), in.readString());
    }

    /**
     * Android needs this static CREATOR to rebuild the object from an intent extra, such as the
     * tests' "vodinfo".
     */
    public static final Creator<VodInfo> CREATOR = new Creator<VodInfo>() {
        @Override
        public VodInfo createFromParcel(Parcel in) {
            return new VodInfo(in);
        }

        @Override
        public VodInfo[] newArray(int size) {
            return new VodInfo[size];
        }
    };

    public String getStream_id() {
        return stream_id;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stream_id);
        dest.writeString(container_extension);
    }
}
