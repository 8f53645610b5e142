package ai.velteren.hrv.api.v4.vitals;

/**
 * Contains the enumeration of the different health related results.
 */
public class VitalSignTypes
{
    /** Heart rate */
    @VitalSignType
    public static final int HEART_RATE = 1;

    /** Inter-beat interval */
    @VitalSignType
    public static final int RRI = 32;

    /** Breathing rate */
    @VitalSignType
    public static final int BREATHING_RATE = 2;

    /** Stress level */
    @VitalSignType
    public static final int STRESS_LEVEL = 16;

    /** Oxygen saturation (SpO2) */
    @VitalSignType
    public static final int OXYGEN_SATURATION = 4;

    /** Diastolic and systolic blood pressure */
    @VitalSignType
    public static final int BLOOD_PRESSURE = 64;

    /** Standard deviation of inter-beat interval */
    @VitalSignType
    public static final int SDNN = 8;

    /** Stress index */
    @VitalSignType
    public static final int STRESS_INDEX = 128;
}
