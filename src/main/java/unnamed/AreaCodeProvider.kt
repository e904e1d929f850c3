/*
 * Caches the device's country code in a volatile field; while it is empty, each call blocks on the
 * geo lookup again and logs any failure.
 */
package unnamed

/**
 * The country code that IpGeoApiProvider reports for this device, e.g. "VN"; fetched on first use
 * and kept. "" while it cannot be had.
 */
object AreaCodeProvider {
    @Volatile
    private var areaCode = ""

    @JvmStatic
    fun getAreaCode(): String {
        if (areaCode.isEmpty()) {
            try {
                areaCode = IpGeoApiProvider.INSTANCE.api.geoIp.blockingFirst().get("country_code").asString
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
        return areaCode
    }
}
