package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.api.RRIValue;

import java.util.List;

/**
 * Writes the inter-beat intervals of a measurement into a folder.
 */
public interface RRILogger {

    void log(List<RRIValue> value);

    void setPath(String directory);
}
