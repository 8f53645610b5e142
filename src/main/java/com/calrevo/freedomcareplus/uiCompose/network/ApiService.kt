/*
 * Declares Retrofit endpoints that post a request object and hand back the raw response body,
 * which callers must execute or enqueue and then read themselves.
 */
package com.calrevo.freedomcareplus.uiCompose.network

import com.calrevo.freedomcareplus.uiCompose.data.DailyNotesPdfData
import com.calrevo.freedomcareplus.uiCompose.data.GeneratePaystubData
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    /**
     * The path has no leading slash, so it resolves under the base URL's own path.
     */
    @POST("pdf/daily-notes")
    fun generateDailyNotesPDF(@Body generateDailyNotesPdf: DailyNotesPdfData): Call<ResponseBody>

    @POST("pdf/paystub")
    fun generatePaystubPDF(@Body generatePaystubPdf: GeneratePaystubData): Call<ResponseBody>
}
