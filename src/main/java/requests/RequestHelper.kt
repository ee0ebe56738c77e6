package requests

/**
 * Asks the user for something once its time has come; RatePrompt asks for a rating.
 */
interface RequestHelper {
    suspend fun showRateDialog(shouldShowRateDialog: Boolean)
}
