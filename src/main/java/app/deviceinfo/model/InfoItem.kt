/*
 * Holds one labelled row of device information, optionally carrying a codec object that extends
 * its text form.
 */
package app.deviceinfo.model

import android.media.MediaCodecInfo

class InfoItem(label: String, val value: String, type: ItemType = ItemType.TEXT) {

    val key: String = label

    var codecInfo: Any? = null
    enum class ItemType { TEXT, CODEC, DRM_PLUGIN }

    override fun toString(): String {
        var retVal = "$key: $value"

        // Only a MediaCodecInfo adds its types, e.g. key "Codec", value "c2.x" gives "Codec: c2.x,
        // supported types: [video/avc]".
        if (codecInfo is MediaCodecInfo){
            with(codecInfo as MediaCodecInfo){
                retVal = "$retVal, supported types: [${supportedTypes.joinToString()}]"
            }
        }

        return retVal
    }
}
