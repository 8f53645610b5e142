package ai.velteren.hrv.processor;

/**
 * One result taken from the core's message queue. The value's class follows the type: 0 heart
 * rate, 1 breathing rate and 2 oxygen saturation carry a Double, 3 blood pressure a
 * BloodPressureValue, 4 error and 5 warning an Integer code.
 */
public class AlgoMessage {

    private final int type;
    private final Object value;

    public AlgoMessage(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
