/*
 * Callback contract that receives a session's error and warning data, plus a close method.
 */
package ai.velteren.hrv.session.api;

import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;

public interface SessionMessageDispatcher {
  void onSessionError(ErrorData errorData);
  void onSessionWarning(WarningData warningData);
  void close();
}
