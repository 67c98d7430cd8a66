/*
 * Resolves a Permission and its PermissionSource for each provider. The constructor fills
 * permissionMap from each provider's consented flag. Lookups first search that map by name,
 * ignoring case. Only on a miss do they fall back to consentLevel or to the subclass's
 * getFallbackProviders list. updatePermissionInfo can rewrite stored entries later.
 */
package com.lormeren.appengine.privacymanager.model.resolver.provider

import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.IPermissionResolver

abstract class AbstractProviderPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    private val consentLevel: Int?,
    permissionSource: PermissionSource?
) : IPermissionResolver {
    private val logger: Logger = Logger.getLogger("AppEngine", this::class.java.simpleName)
    internal val permissionMap: MutableMap<String, PermissionInfo> = mutableMapOf()

    class PermissionInfo(var permission: Permission, var permissionSource: PermissionSource)

    init {
        for (p in providerTypePermission.providers) {
            val permission = if (p.consented) Permission.ON else Permission.OFF
            // When permissionSource is null no entry is stored, so the map stays empty and every
            // lookup uses the fallback rules.
            permissionSource?.let { PermissionInfo(permission, it) }?.also {
                permissionMap[p.name] = it
            }
        }
    }

    fun updatePermissionInfo(oldPermission: Permission, newPermission: Permission, permissionSource: PermissionSource) {
        // filter copies the matching entries first, so the map can be written in the loop. For
        // example, old OFF and new ON turns every OFF entry into ON with the given source.
        val toReplace = permissionMap.filter { e -> e.value.permission == oldPermission }
        for (i in toReplace) {
            permissionMap[i.key] = PermissionInfo(newPermission, permissionSource)
        }
    }

    override fun getPermission(provider: String): Permission {
        return getPermissionInfo(provider).permission
    }

    override fun getPermissionSource(provider: String): PermissionSource {
        return getPermissionInfo(provider).permissionSource
    }

    fun getConsentMap(): Map<String, Boolean> {
        return permissionMap.map { Pair(it.key, it.value.permission.consented) }.toMap()
    }

    private fun getPermissionInfo(provider: String): PermissionInfo {
        val explicitConsent = findInfo(provider)
        if (explicitConsent != null) return explicitConsent

        // Reached only when no stored name matches. Level 2 gives ON, level 0 gives OFF, and any
        // other value or null uses the fallback providers.
        when (consentLevel) {
            2 -> return PermissionInfo(
                Permission.ON,
                PermissionSource.DEFINED_BY_SYSTEM
            )
            0 -> return PermissionInfo(
                Permission.OFF,
                PermissionSource.DEFINED_BY_SYSTEM
            )
            else -> {
                // Unlike findInfo, containsKey matches names exactly. With fallbacks [a, b] and
                // only b stored as ON, the result is ON marked DEFINED_BY_SYSTEM.
                val fallbackList =
                    getFallbackProviders().filter { permissionMap.containsKey(it) }
                if (fallbackList.isNotEmpty()) {
                    permissionMap[fallbackList.first()]?.let { fallbackItem ->
                        return PermissionInfo(
                            fallbackItem.permission,
                            PermissionSource.DEFINED_BY_SYSTEM
                        )
                    }
                }

                return PermissionInfo(Permission.OFF, PermissionSource.DEFINED_BY_SYSTEM)
            }
        }
    }

    /**
     * Scans in the map's insertion order and returns the first key equal to provider, ignoring
     * case.
     */
    private fun findInfo(provider: String): PermissionInfo? {
        for (item in permissionMap) {
            val key = item.key
            val info = item.value
            if (key.equals(provider, true)) {
                return info
            }
        }

        return null
    }

    /**
     * Ordered names to borrow a permission from; the first one present in permissionMap wins.
     */
    abstract fun getFallbackProviders(): List<String>
}
