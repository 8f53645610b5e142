/*
 * Keeps a typed set of camera settings that can be passed as a Parcelable. Each value sits in a
 * map under a CameraParameterType key, and the key's generic type ties it to its value class, so
 * get and setParameter line up without casts at the call site. writeToParcel writes the whole map,
 * and the Parcel constructor reads it back whole.
 */
package ai.velteren.hrv.camera.cameradata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CameraParameters implements Parcelable {

    /**
     * Implements Serializable so the keys can go through Parcel.writeMap, which stores objects
     * that have no other encoding by Java serialization.
     */
    public static class CameraParameterType<T extends CameraParameter> implements Serializable {
        private final String name;
        private final Class<T> type;

        public CameraParameterType(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        /**
         * Equality and hash use only the name, so a key read back from a parcel still matches the
         * static constant used for lookup. Two keys that share a name but declare different
         * classes would address the same entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CameraParameterType<?> that = (CameraParameterType<?>) o;
            return name.equals(that.name);
        }

        public String getName() {
            return name;
        }

        public Class<T> getType() {
            return type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }

    public static CameraParameterType<WhiteBalanceData> WHITE_BALANCE = new CameraParameterType<>("white_balance", WhiteBalanceData.class);
    public static CameraParameterType<IsoData> ISO = new CameraParameterType<>("iso", IsoData.class);
    public static CameraParameterType<ExposureData> EXPOSURE = new CameraParameterType<>("exposure", ExposureData.class);
    public static CameraParameterType<FocusData> FOCUS = new CameraParameterType<>("focus", FocusData.class);
    public static CameraParameterType<LuminanceData> LUMINANCE = new CameraParameterType<>("luminance", LuminanceData.class);

    public static final Creator<CameraParameters> CREATOR = new Creator<CameraParameters>() {
        @Override
        public CameraParameters createFromParcel(Parcel in) {
            return new CameraParameters(in);
        }

        @Override
        public CameraParameters[] newArray(int size) {
            return new CameraParameters[size];
        }
    };

    private Map<CameraParameterType, Object> parameters = new HashMap<>();

    public CameraParameters() {
        // empty constructor
    }

    /**
     * Reads back the entries that writeToParcel wrote, using this class's loader to resolve the
     * classes of keys and values.
     */
    protected CameraParameters(Parcel in) {
        parameters = new HashMap<>();
        in.readMap(parameters, CameraParameters.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The cast is unchecked. It holds as long as values enter only through setParameter, whose
     * signature pairs each key with its value class; a key that is absent gives null.
     */
    public <T extends CameraParameter> T get(CameraParameterType<T> key) {
        if (!parameters.containsKey(key)) {
            return null;
        }
        return (T)parameters.get(key);
    }

    /**
     * Putting the same key again replaces the earlier value.
     */
    public <T extends CameraParameter> void setParameter(CameraParameterType<T> key, T value) {
        parameters.put(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(parameters);
    }
}
