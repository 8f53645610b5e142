/*
 * Extends ImageData with a CameraParameters object, so a bitmap, its region-of-interest data and
 * the camera settings for that frame travel together as one Parcelable.
 */
package ai.velteren.hrv.camera.cameradata;

import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.imagedata.RoiData;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageDataWithParameters extends ImageData implements Parcelable {

    public static final Creator<ImageDataWithParameters> CREATOR = new Creator<ImageDataWithParameters>() {
        @Override
        public ImageDataWithParameters createFromParcel(Parcel in) {
            return new ImageDataWithParameters(in);
        }

        @Override
        public ImageDataWithParameters[] newArray(int size) {
            return new ImageDataWithParameters[size];
        }
    };

    private final CameraParameters parameters;

    public ImageDataWithParameters(Bitmap bitmap, RoiData roiData, CameraParameters parameters) {
        super(bitmap, roiData);
        this.parameters = parameters;
    }

    /**
     * Reads the superclass fields first and the parameters last, the same order writeToParcel
     * uses; changing the order in one without the other would misread the parcel.
     */
    protected ImageDataWithParameters(Parcel in) {
        super(in);
        // Uses the class loader of CameraParameter to resolve the parcelled CameraParameters
        // class.
        parameters = in.readParcelable(CameraParameter.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CameraParameters getImageDataParameters() {
        return parameters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(parameters, flags);
    }


}
