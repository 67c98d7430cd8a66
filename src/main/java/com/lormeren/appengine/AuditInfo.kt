/*
 * Audits this app's use of privacy-related app operations on Android 11 and later.
 * registerCallBack installs this object as the AppOpsManager noted-op callback on the main
 * executor, then notes the op mapped from each permission in a fixed list and checks the mode
 * returned. Ignored and errored modes go to logPrivateDataAccess, which writes a verbose line only
 * when isIntranet is true. Allowed modes do nothing. The three callback overrides have empty
 * bodies, so ops noted afterwards produce no output.
 */
package com.lormeren.appengine

import android.Manifest
import android.app.AppOpsManager
import android.app.AsyncNotedAppOp
import android.app.SyncNotedAppOp
import android.content.Context
import android.os.Binder
import android.os.Build

import com.lormeren.appengine.log.Logger

internal class AuditInfo(
    val context: Context, val isIntranet : Boolean = false) :
    AppOpsManager.OnOpNotedCallback() {

    private val logger: Logger = Logger.getLogger("AppEngine", AppEngineApplication::class.java.name)

    /**
     * On API levels below R it does nothing. The callback is set before validationPermission runs,
     * so it is in place before any op is noted.
     */
    fun registerCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.getSystemService(AppOpsManager::class.java)?.setOnOpNotedCallback(
                context.applicationContext.mainExecutor, this
            )
            validationPermission()
        }
    }

    private fun validationPermission() {
        val appOps =
            context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

        val permissions: ArrayList<String> = arrayListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCOUNT_MANAGER,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.CAPTURE_AUDIO_OUTPUT,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.LOADER_USAGE_STATS,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
        )
        // POST_NOTIFICATIONS exists only from API 33, so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        for (permission in permissions) {
            // permissionToOp returns null for a permission that has no app op, and that permission
            // is skipped.
            val op = AppOpsManager.permissionToOp(permission) ?: continue
            // noteOp records the access and returns its mode. Outside an incoming IPC call,
            // Binder.getCallingUid() returns this process's own uid. The attribution tag is the
            // text attribution followed by the op name, for example attributionandroid:camera.
            when (appOps.noteOp(
                op,
                Binder.getCallingUid(),
                context.opPackageName,
                "attribution$op",
                null
            )) {
                // Any other mode, such as MODE_DEFAULT, matches no branch and is dropped.
                AppOpsManager.MODE_ALLOWED -> {
                    // Permission allowed
                }
                AppOpsManager.MODE_IGNORED -> {
                    // Log the invocation
                    logPrivateDataAccess(
                        op.toString(), "",
                        "permission registered in the manifest and not authorized"
                    )
                }
                AppOpsManager.MODE_ERRORED -> {
                    // Log the invocation
                    logPrivateDataAccess(
                        op.toString(), "", "Exception Access Error"
                    )
                }
            }
        }
    }

    /**
     * validationPermission always passes an empty attributionTag.
     */
    private fun logPrivateDataAccess(opCode: String, attributionTag: String, trace: String) {
        // Logs only when the constructor's isIntranet is true.
        if(isIntranet){
            logger.verbose(
                "Private data accessed. Operation: $opCode Attribution Tag:$attributionTag\nStatus: $trace"
            )
        }
    }

    override fun onNoted(syncNotedAppOp: SyncNotedAppOp) {}

    override fun onAsyncNoted(asyncNotedAppOp: AsyncNotedAppOp) {}

    override fun onSelfNoted(syncNotedAppOp: SyncNotedAppOp) {}
}
