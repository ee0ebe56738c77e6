/*
 * Launches the caller's intent unchanged and wraps the returned result code and data intent in an
 * ActivityResult.
 */
package contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(context: Context, input: Intent): Intent {
        return buildIntent(context, input)
    }
    /**
     * The input itself is returned, so any extras already on it go straight to the launch.
     */
    private fun buildIntent(context: Context, input: Intent):Intent{
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?) =
        ActivityResult(resultCode, intent)

}
