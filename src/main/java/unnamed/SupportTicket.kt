package unnamed

/**
 * A help request from the new support screen.
 */
data class SupportTicket(
    val comment: String,
    val reason: String,
    val patientName: String,
    val department: String
)
