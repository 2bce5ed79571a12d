package deviceinfo.di

import com.seltetor.now.deviceinfo.data.api.ProvisioningService
import org.koin.java.KoinJavaComponent

/** The device-info screen's services, taken from the app's Koin modules. */
object ComponentsForTests {

    @JvmStatic
    fun getProvisioningService(): ProvisioningService =
        KoinJavaComponent.get(ProvisioningService::class.java)
}
