/*
 * Turns an array of permission names into a map from each name to whether it is granted. Before
 * launching, getSynchronousResult checks every permission against the context. If all are already
 * held, or the array is empty, the map is returned at once and no intent is sent. Otherwise
 * createIntent builds a request intent carrying the names, and parseResult pairs the names that
 * come back with their grant codes.
 */
package contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {
    companion object {
        /**
         * Builds the intent that asks for the given permissions.
         */
        fun buildRequestIntent(input: Array<String>) = Intent(ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, input)
        private fun checkGrantedPermissions(
            context: Context,
            input: Array<out String>
        ): SynchronousResult<Map<String, Boolean>>? {
            // An empty request is answered with an empty map without asking the user.
            if (input.isEmpty()) {
                return SynchronousResult(emptyMap())
            }

            // One missing permission is enough to send the request intent for the whole array, so
            // no partial map is ever returned here.
            for (permission in input) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // No synchronous result - must ask for permission
                    return null
                }
            }

            // All permissions already granted - build synchronous result
            return SynchronousResult(input.associateWith { true })
        }
    }

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return buildRequestIntent(input)
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Map<String, Boolean> {
        // A cancelled or failed result, or a missing intent, yields an empty map rather than a map
        // of false values.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()
        val permissions =
            intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS)
        val grantResults =
            intent.getIntArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS)
        return if (grantResults == null || permissions == null) {
            emptyMap()
        } else {
            // zip stops at the shorter array, so names without a grant code are dropped; e.g.
            // names [A, B] with codes [GRANTED] give {A=true}. If a name appears twice, toMap
            // keeps its last value.
            permissions.zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED })
                .toMap()
        }
    }

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {
        return checkGrantedPermissions(context, input)
    }
}
