/*
 * Builds one Koin module that registers fourteen dependencies, each as a singleton, and hands it
 * out through getModule. Retrofit service interfaces are created from NetworkModule, and
 * repositories and clients then take those services, the Android Context and each other from the
 * scope by type. Each nested definition class is the factory Koin calls with the resolving Scope.
 * No definition reads its ParametersHolder, so consumers cannot pass creation arguments. A
 * singleton's inputs are looked up when that definition runs, so declaration order inside invoke
 * does not decide whether a dependency can be found.
 */
package com.seltetor.now.android.di

import android.content.Context
import app.network.di.NetworkModule
import app.analytics.AppPreferences
import deviceinfo.repo.DeviceInfoRepository
import app.integrity.api.IntegrityApi
import app.common.lib.device.integrity.api.IntegrityApiImpl
import app.common.lib.device.integrity.client.data.repository.IntegrityClientImpl
import app.integrity.client.IntegrityClient
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.datasource.AuthenticationRepository
import com.seltetor.now.android.repository.remote.LeanbackAuthenticationRestService
import com.seltetor.now.deviceinfo.data.api.PlayIntegrityService
import com.seltetor.now.deviceinfo.data.api.ProvisioningService
import com.seltetor.now.settings.repository.DeviceInfoServiceApi
import com.seltetor.now.settings.repository.FlagSettings
import com.seltetor.now.settings.repository.SettingsRepository
import com.seltetor.now.settings.repository.api.service.FlagrService
import com.seltetor.now.settings.repository.device.FlagrSettingsRepository
import com.seltetor.now.settings.repository.device.SettingsRepositoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Built once when the file is initialised, so every getModule call returns this same Module
 * instance.
 */
private val module: Module = module(moduleDeclaration = ModuleDefinitions)

/**
 * Koin module providing the network services, settings and device integrity dependencies as singletons.
 */
fun getModule(): Module {
    return module
}

/**
 * Serves as the module declaration lambda, so Koin applies it to the module being built and each
 * single call adds one definition.
 */
private object ModuleDefinitions : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Requires an Android context to be registered when Koin starts, because androidContext
        // throws if none was given.
        module.single<Context>(definition = ContextDefinition())
        module.single<FlagrService>(definition = FlagrServiceDefinition())
        module.single<LeanbackAuthenticationRestService>(definition = LeanbackAuthRestServiceDefinition())
        module.single<DeviceInfoServiceApi>(definition = DeviceInfoServiceApiDefinition())
        module.single<ProvisioningService>(definition = ProvisioningServiceDefinition())
        // This service is the only one built with the Gson Retrofit; every other service here uses
        // the Jackson one.
        module.single<PlayIntegrityService>(definition = PlayIntegrityServiceDefinition())
        module.single<FlagSettings>(definition = FeatureFlagSourceDefinition())
        module.single<AppPreferences>(definition = SharedPreferencesDefinition())
        module.single<SettingsRepository>(definition = SettingsRepositoryDefinition())
        module.single<DeviceInfoRepository.Companion>(definition = SingletonAppConfigDefinition())
        module.single<DeviceInfoRepository>(definition = AppConfigDefinition())
        module.single<IntegrityClient>(definition = RemoteConfigRepositoryDefinition())
        module.single<SessionManager>(definition = DeviceAuthenticatorDefinition())
        module.single<IntegrityApi>(definition = PlayIntegrityClientDefinition())
    }

    private class ContextDefinition : (Scope, ParametersHolder) -> Context {

        override fun invoke(scope: Scope, parameters: ParametersHolder): Context {
            return scope.androidContext()
        }
    }

    private class FlagrServiceDefinition : (Scope, ParametersHolder) -> FlagrService {

        override fun invoke(scope: Scope, parameters: ParametersHolder): FlagrService {
            // Retrofit.create builds an implementation of the annotated interface. Because the
            // definition is a single, this runs at most once per Koin container.
            return NetworkModule.provideJacksonRetrofit().create(FlagrService::class.java)
        }
    }

    private class LeanbackAuthRestServiceDefinition : (Scope, ParametersHolder) -> LeanbackAuthenticationRestService {

        override fun invoke(scope: Scope, parameters: ParametersHolder): LeanbackAuthenticationRestService {
            return NetworkModule.provideJacksonRetrofit().create(LeanbackAuthenticationRestService::class.java)
        }
    }

    private class DeviceInfoServiceApiDefinition : (Scope, ParametersHolder) -> DeviceInfoServiceApi {

        override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceInfoServiceApi {
            return NetworkModule.provideJacksonRetrofit().create(DeviceInfoServiceApi::class.java)
        }
    }

    private class ProvisioningServiceDefinition : (Scope, ParametersHolder) -> ProvisioningService {

        override fun invoke(scope: Scope, parameters: ParametersHolder): ProvisioningService {
            return NetworkModule.provideJacksonRetrofit().create(ProvisioningService::class.java)
        }
    }

    private class PlayIntegrityServiceDefinition : (Scope, ParametersHolder) -> PlayIntegrityService {

        override fun invoke(scope: Scope, parameters: ParametersHolder): PlayIntegrityService {
            return NetworkModule.provideGsonRetrofit().create(PlayIntegrityService::class.java)
        }
    }

    private class FeatureFlagSourceDefinition : (Scope, ParametersHolder) -> FlagSettings {

        override fun invoke(scope: Scope, parameters: ParametersHolder): FlagSettings {
            // Needs the Context and FlagrService singletons, so FlagSettings pulls in a Jackson
            // Retrofit service when it is first resolved.
            return FlagrSettingsRepository(scope.get(Context::class, null, null), scope.get(FlagrService::class, null, null))
        }
    }

    private class SharedPreferencesDefinition : (Scope, ParametersHolder) -> AppPreferences {

        override fun invoke(scope: Scope, parameters: ParametersHolder): AppPreferences {
            return AppPreferences(scope.get(Context::class, null, null), AppPreferences.PrefsMode.DEFAULT_SHARED)
        }
    }

    private class SettingsRepositoryDefinition : (Scope, ParametersHolder) -> SettingsRepository {

        override fun invoke(scope: Scope, parameters: ParametersHolder): SettingsRepository {
            // AppPreferences is a single, so the second and third arguments receive the same
            // instance.
            return SettingsRepositoryImpl(scope.get(Context::class, null, null), scope.get(AppPreferences::class, null, null), scope.get(AppPreferences::class, null, null), scope.get(FlagSettings::class, null, null))
        }
    }

    private class SingletonAppConfigDefinition : (Scope, ParametersHolder) -> DeviceInfoRepository.Companion {

        override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceInfoRepository.Companion {
            // Registers the companion object itself, so consumers can inject it like any other
            // dependency.
            return DeviceInfoRepository.Companion
        }
    }

    private class AppConfigDefinition : (Scope, ParametersHolder) -> DeviceInfoRepository {

        override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceInfoRepository {
            // The instance comes from DeviceInfoRepository.getInstance with the application
            // Context, not from a constructor called here.
            return DeviceInfoRepository.getInstance(scope.get(Context::class, null, null))
        }
    }

    private class RemoteConfigRepositoryDefinition : (Scope, ParametersHolder) -> IntegrityClient {

        override fun invoke(scope: Scope, parameters: ParametersHolder): IntegrityClient {
            // Resolving IntegrityClient resolves IntegrityApi, which resolves
            // PlayIntegrityService. A missing link in that chain fails this lookup.
            return IntegrityClientImpl(scope.get(IntegrityApi::class, null, null))
        }
    }

    private class DeviceAuthenticatorDefinition : (Scope, ParametersHolder) -> SessionManager {

        override fun invoke(scope: Scope, parameters: ParametersHolder): SessionManager {
            // SessionManager is backed by AuthenticationRepository. Its first resolution also
            // creates SettingsRepository, with FlagSettings and AppPreferences behind it, plus two
            // Jackson Retrofit services.
            return AuthenticationRepository(scope.get(Context::class, null, null), scope.get(SettingsRepository::class, null, null), scope.get(LeanbackAuthenticationRestService::class, null, null), scope.get(DeviceInfoServiceApi::class, null, null))
        }
    }

    private class PlayIntegrityClientDefinition : (Scope, ParametersHolder) -> IntegrityApi {

        override fun invoke(scope: Scope, parameters: ParametersHolder): IntegrityApi {
            // Wraps the Gson-based PlayIntegrityService. The IntegrityClient definition receives
            // this singleton.
            return IntegrityApiImpl(scope.get(PlayIntegrityService::class, null, null))
        }
    }
}
