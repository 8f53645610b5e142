package ai.velteren.hrv.api.v4.imagedata;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A processed camera frame with its region of interest.
 */
public class ImageData implements Parcelable {

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    private final Bitmap image;
    private final RoiData roiData;

    public ImageData(Bitmap image, RoiData roiData) {
        this.image = image;
        this.roiData = roiData;
    }

    /**
     * Reads what writeToParcel wrote: the image, the region and its validity flag.
     */
    protected ImageData(Parcel in) {
        image = in.readParcelable(Bitmap.class.getClassLoader());
        RectF roi = in.readParcelable(RectF.class.getClassLoader());
        roiData = new RoiData(roi, in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(image, flags);
        dest.writeParcelable(roiData != null ? roiData.getRoi() : null, flags);
        dest.writeByte((byte) (roiData != null && roiData.isRoiValid() ? 1 : 0));
    }

    public Bitmap getImage() {
        return image;
    }

    public RoiData getRoiData() {
        return roiData;
    }
}
