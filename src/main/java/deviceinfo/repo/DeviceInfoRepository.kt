/*
 * Gathers device diagnostics as a flat list of labelled InfoItem entries, and provisions the
 * Widevine DRM plugin through a network service. collectDeviceInfo joins five collectors in a
 * fixed order: base app and session values, display metrics, OS and build fields, decoder codecs,
 * and DRM plugin properties. provisionWidevine opens a MediaDrm, sends its provision request to
 * the provisioning service, hands the returned bytes back to the plugin and reports the outcome as
 * a LoadResult. Instances come only from getInstance, which keeps one shared repository holding
 * the application context.
 */
package deviceinfo.repo

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import android.os.Build
import android.util.Base64
import com.seltetor.now.android.common.LoadResult
import com.seltetor.now.settings.repository.DeviceInfoServiceApi
import com.urbanairship.UAirship
import deviceinfo.di.ComponentsForTests
import app.deviceinfo.model.InfoItem
import okhttp3.RequestBody
import retrofit2.HttpException
import app.network.di.AnalyticsConfigHolder as ConfigHolder
import util.log.Logger
import java.io.ByteArrayOutputStream
import java.util.UUID

class DeviceInfoRepository private constructor(
    private val context: Context,
    api: DeviceInfoServiceApi
) {

    /**
     * Read once at construction from the app-wide components; collectBaseInfo takes the device id
     * from it.
     */
    private val userSession = com.seltetor.now.android.AppComponents.appManager.userDeviceApi

    /**
     * Collect all basic device info
     */
    suspend fun collectDeviceInfo(): List<InfoItem> {
        val list = mutableListOf<InfoItem>()

        // The order of these addAll calls fixes the order of the result: base info comes first and
        // the Widevine properties come last.
        list.addAll(collectBaseInfo())
        list.addAll(collectDisplayMetrics())
        list.addAll(collectOsInfo())
        list.addAll(collectCodecInfo())
        list.addAll(collectWidevineInfo())

        return list
    }

    /**
     * Provision the Widevine DRM plugin
     */
    suspend fun provisionWidevine(): LoadResult<Boolean> {
        // Fetched on every call rather than stored on the instance.
        val service = ComponentsForTests.getProvisioningService()

        var mediaDrm: MediaDrm? = null

        try {
            // Creating the plugin throws UnsupportedSchemeException when the device lacks the
            // scheme; that case becomes an error result carrying false, not a thrown exception.
            mediaDrm = MediaDrm(WIDEVINE_UUID)
        } catch (exception: UnsupportedSchemeException) {
            Logger.e(exception)
            return LoadResult.error(exception, false)
        }

        // The request data bytes are decoded as UTF-8 and appended to the default URL as the
        // signedRequest query parameter, so the whole payload travels in the URL.
        val provisionRequest = mediaDrm!!.provisionRequest
        val url = provisionRequest.defaultUrl
            .plus("&signedRequest=")
            .plus(String(provisionRequest.data))

        // Because the payload is in the URL, the body is a zero-length byte array with no media
        // type; this two-argument create is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        val requestBody =
            RequestBody.create(null, ByteArray(0))

        // Any exception from the call or from await releases the plugin and is then rethrown, so
        // network failures reach the caller instead of becoming a LoadResult.
        val call = try {
            service.widevineProvisioning(
                url,
                requestBody
            ).await()
        } catch (exception: Exception) {
            releaseDrm(mediaDrm)
            throw exception
        }


        // Used only in the message for a successful response that has no body.
        val code = call.code()

        if (call.isSuccessful) {
            // A successful status with a null body counts as a failure: the plugin is released and
            // the message carries the status, for example "Bad response code 204".
            val responseBody = call.body() ?: run {
                releaseDrm(mediaDrm)
                return LoadResult.error(Exception("Bad response code $code"), false)
            }

            // Buffered so that reading one byte at a time does not go to the underlying stream on
            // every read.
            val inputStream = responseBody.byteStream().buffered()
            val outputStream = ByteArrayOutputStream()

            // Copies until read() returns -1 at end of stream; use closes the stream.
            inputStream.use {
                var byte = it.read()
                while (byte >= 0) {
                    outputStream.write(byte)
                    byte = it.read()
                }
            }

            val resultByteArray = outputStream.toByteArray()

            Logger.info("RESULT %s bytes", resultByteArray.size)

            outputStream.close()

            // Provide the response to the DRM plugin
            mediaDrm.provideProvisionResponse(resultByteArray)

            // Release resources and quit
            releaseDrm(mediaDrm)

            return LoadResult.success(true)
        } else {
            // The error body is only logged; the returned HttpException is built from the whole
            // response, so callers can still read its status code.
            val errorBody = call.errorBody()
            Logger.d("provisioning failed. %s", errorBody)
            releaseDrm(mediaDrm)
            return LoadResult.error(HttpException(call), false)
        }
    }

    /**
     * API 28 added close() and deprecated release(); both free the plugin, so the branch uses
     * whichever the running OS offers.
     */
    private fun releaseDrm(mediaDrm: MediaDrm) {
        if (Build.VERSION.SDK_INT >= 28) {
            mediaDrm.close()
        } else {
            @Suppress("DEPRECATION")
            mediaDrm.release()
        }
    }

    /**
     * Collect Widevine DRM related info
     *
     */
    fun collectWidevineInfo(): List<InfoItem> {
        val list = mutableListOf<InfoItem>()

        // An unsupported scheme yields an empty list, so collectDeviceInfo gets no DRM item at all
        // rather than an empty one.
        if (!MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)) return list

        val mediaDrm: MediaDrm = try {
            MediaDrm(WIDEVINE_UUID)
        } catch (exception: UnsupportedSchemeException) {
            // Construction can still fail after the support check, and that failure is handled the
            // same way.
            return list
        }

        // DRM Plugin properties.
        val propertyStringNames = listOf(
            "vendor",
            "version",
            "description",
            "algorithms",
            "securityLevel",
            "systemId",
            "privacyMode",
            "sessionSharing",
            "usageReportingSupport",
            "appId",
            "origin",
            "hdcpLevel",
            "maxHdcpLevel",
            "maxNumberOfSessions",
            "numberOfOpenSessions"
        )
        // All properties share one multi-line string with one "name: value" line each; names whose
        // value is missing are left out.
        val stringBuilder = StringBuilder()

        // Build widevine set of properties
        propertyStringNames.forEach { property ->
            val value = try {
                // A property the plugin cannot report throws IllegalStateException; it becomes an
                // empty string and is skipped, like null or blank values.
                mediaDrm.getPropertyString(property)
            } catch (exception: IllegalStateException) {
                ""
            }

            if (!value.isNullOrBlank()) {
                stringBuilder
                    .append(property)
                    .append(": ")
                    .append(value)

                stringBuilder.appendLine()
            }
        }

        // Widevine byte array properties.
        val propertyByteArrayNames = listOf(
            "deviceUniqueId",
            "provisioningUniqueId",
            "serviceCertificate"
        )

        propertyByteArrayNames.forEach { property ->

            val value = try {
                // Byte-array properties are Base64 encoded with NO_WRAP, so each value stays on a
                // single line of the combined string.
                Base64.encodeToString(
                    mediaDrm.getPropertyByteArray(property),
                    Base64.NO_WRAP
                )
            } catch (exception: IllegalStateException) {
                ""
            }


            if (!value.isNullOrBlank()) {
                stringBuilder
                    .append(property)
                    .append(": ")
                    .append(value)

                stringBuilder.appendLine()
            }
        }

        // Exactly one item is produced even when no property gave a value; in that case its value
        // is an empty string.
        val deviceInfoItem = InfoItem(
            label = "widevine_properties",
            value = stringBuilder.toString(),
            type = InfoItem.ItemType.DRM_PLUGIN
        )

        list.add(deviceInfoItem)


        // Release resources and quit
        if (Build.VERSION.SDK_INT >= 28) {
            // Same version split as releaseDrm. It runs only after every property read has
            // finished.
            mediaDrm.close()
        } else {
            @Suppress("DEPRECATION")
            mediaDrm.release()
        }

        return list
    }

    /**
     * Collect audio and video codecs detail
     */
    private fun collectCodecInfo(): List<InfoItem> {
        val codecs = mutableListOf<MediaCodecInfo>()
        // ALL_CODECS includes codecs not meant for regular playback. Encoders are filtered out,
        // and each decoder becomes one item with its MediaCodecInfo attached for callers that need
        // more than the name.
        val allCodecs = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
        codecs.addAll(allCodecs)

        return codecs.filter {
            !it.isEncoder
        }.map { codec ->
            InfoItem(
                label = "codec",
                value = codec.name,
                type = InfoItem.ItemType.CODEC
            ).apply {
                this.codecInfo = codec
            }
        }
    }

    /**
     * Collects device UserId, Date, version etc
     */
    private fun collectBaseInfo(): List<InfoItem> {
        // Current time in the system default zone, formatted as an ISO local date-time followed by
        // its UTC offset.
        val now = org.threeten.bp.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(org.threeten.bp.ZonedDateTime.now())

        // The user_id entry blocks the calling thread on blockingGet until the session's user id
        // arrives, and an error in that source becomes an empty string. A null channel id is
        // likewise replaced by an empty string.
        return listOf(
            InfoItem(
                label = "app_version",
                value = "3.0.0"
            ),
            InfoItem(
                label = "created_at",
                value = now
            ),
            InfoItem(
                label = "device_id",
                value = userSession.deviceId
            ),
            InfoItem(
                label = "user_id",
                value = com.seltetor.now.android.AppComponents.appManager.sessionManager.userIdObservable.onErrorReturnItem("").blockingGet()
            ),
            InfoItem(
                label = "airship_channel_id",
                value = UAirship.shared().getChannel().getId() ?: ""
            )
        )
    }


    private fun collectDisplayMetrics(): List<InfoItem> {
        // Produces one item whose value is the DisplayMetrics toString text, used as is.
        val displayMetrics = context.resources.displayMetrics

        return listOf(
            InfoItem(
                label = "display_metrics",
                value = displayMetrics.toString()
            )
        )
    }

    /**
     * Collects some basic info of underlying device hardware
     *
     */
    private fun collectOsInfo(): List<InfoItem> {
        // os.arch can be absent from the system properties, so null becomes an empty string; the
        // Build fields are used directly.
        val arch = System.getProperty("os.arch") ?: ""
        val release = Build.VERSION.RELEASE
        val sdkInt = Build.VERSION.SDK_INT.toString()
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        val model = Build.MODEL
        val device = Build.DEVICE
        val board = Build.BOARD

        return listOf(
            InfoItem(
                label = "os_arch",
                value = arch
            ),
            InfoItem(
                label = "os_release",
                value = release
            ),
            InfoItem(
                label = "os_sdk_int",
                value = sdkInt
            ),
            InfoItem(
                label = "manufacturer",
                value = manufacturer
            ),
            InfoItem(
                label = "brand",
                value = brand
            ),
            InfoItem(
                label = "model",
                value = model
            ),
            InfoItem(
                label = "device",
                value = device
            ),
            InfoItem(
                label = "board",
                value = board
            )
        )
    }

    companion object {

        /**
         * Scheme UUID passed to every MediaDrm constructor and support check in this class.
         */
        private val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

        /**
         * Volatile so that other threads see a fully set instance on the lock-free fast path.
         */
        @Volatile
        private var _instance: DeviceInfoRepository? = null

        fun getInstance(appContext: Context): DeviceInfoRepository {
            // Double-checked locking: the first read skips the lock once an instance exists, and
            // the re-check inside the lock stops two racing threads from each building one. The
            // return inside let exits getInstance.
            return _instance ?: synchronized(this) {
                _instance?.let { return it }
                // Only the application context is stored, so the shared instance never holds on to
                // a shorter-lived context such as an activity.
                val context = appContext.applicationContext
                val server = ConfigHolder.getDeviceInfoServiceApi()

                return DeviceInfoRepository(
                    context,
                    server
                ).also {
                    _instance = it
                }
            }
        }
    }
}
