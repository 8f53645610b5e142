package unnamed

import android.content.Context
import android.util.Log
import com.calrevo.freedomcareplus.server.SQLServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Posts support tickets to the app's backend, at "supportTicket" under the address the app's other
 * backend calls go to (SQLServer's). The call blocks, so it is made off the main thread; the
 * result goes to the callback.
 */
class SupportTicketService {

    /**
     * Reports true when the backend accepted the ticket (a 2xx answer), false when the call fails
     * or the backend refuses it.
     */
    fun submit(ticket: SupportTicket, caregiverCode: String, context: Context, callback: (Boolean) -> Unit) {
        val body = JSONObject()
            .put("caregiverCode", caregiverCode)
            .put("department", ticket.department)
            .put("reason", ticket.reason)
            .put("patientName", ticket.patientName)
            .put("comment", ticket.comment)
            .toString()
            .toRequestBody(JSON)
        val request = Request.Builder()
            .url(SQLServer.getInstance().baseUrl + PATH)
            .post(body)
            .build()
        val accepted = try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) Log.e(TAG, "Ticket refused: HTTP ${response.code}")
                response.isSuccessful
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ticket not sent: ${e.message}")
            false
        }
        callback(accepted)
    }

    companion object {
        private const val TAG = "SupportTicketService"
        private const val PATH = "supportTicket"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
