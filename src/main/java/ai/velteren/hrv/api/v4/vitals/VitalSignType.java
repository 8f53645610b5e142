package ai.velteren.hrv.api.v4.vitals;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an int that holds one of the {@link VitalSignTypes} values.
 */
@IntDef({VitalSignTypes.HEART_RATE, VitalSignTypes.BREATHING_RATE, VitalSignTypes.OXYGEN_SATURATION,
        VitalSignTypes.SDNN, VitalSignTypes.STRESS_LEVEL, VitalSignTypes.RRI,
        VitalSignTypes.BLOOD_PRESSURE, VitalSignTypes.STRESS_INDEX})
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface VitalSignType {
}
