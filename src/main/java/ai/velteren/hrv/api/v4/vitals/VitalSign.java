package ai.velteren.hrv.api.v4.vitals;

/**
 * One vital sign result: its type from {@link VitalSignTypes} and its value, which may be null when
 * the value is not available.
 *
 * @param <T> type of the value
 */
public abstract class VitalSign<T> {

    private final int type;
    private final T value;

    protected VitalSign(@VitalSignType int type, T value) {
        this.type = type;
        this.value = value;
    }

    @VitalSignType
    public int getType() {
        return type;
    }

    public T getValue() {
        return value;
    }
}
