/*
 * Builds the Koin module that wires the app's device scanning, device management, session storage,
 * session upload, firmware upgrade and raw-data archiving components, binding each interface the
 * rest of the app asks for to a concrete class. Each get() is resolved when the owning definition
 * is first built, so a chain of singles is created together on first use. Singles hold state that
 * every consumer shares, such as the FileSyncProgress tracker, the codec behind two interfaces and
 * the remote EBF data source behind two factories. The session database definition depends on
 * creating the driver before reading the holder's database.
 */
package app.di.modules

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.raldenix.dsp.CoroutinesEmbFilesConsumer
import app.raldenix.dsp.DeviceLogHandler
import app.raldenix.dsp.EdaParametersSource
import app.raldenix.dsp.EmbFilesManager
import app.raldenix.dsp.EmbFilesStorageImpl
import app.raldenix.dsp.EmbracePlusDeviceMapper
import app.raldenix.dsp.EmbraceRawDataCodec
import app.raldenix.dsp.EmpaDspRaldenixProcessor
import app.raldenix.dsp.EPlusDeviceManager
import app.raldenix.dsp.EPlusScanner
import app.raldenix.dsp.CareFirmwareManager
import app.raldenix.dsp.IbiFilesAppenderImpl
import app.device.model.FileSyncProgress
import app.device.support.AndroidBluetoothDeviceProvider
import app.device.support.AppFilePathProvider
import app.session.db.SessionDatabaseHolder
import app.session.db.SessionDriverHolder
import app.session.emb.StoredEmbBlobDataSource
import pelnerel.IbiTimestampStore
import app.session.store.BvpValuesStore
import app.storage.ebf.DefaultEbfFileRemoteDataSource
import app.storage.ebf.FileSystemEbfFileDataSource
import app.upload.ArchiveFileManager
import app.upload.FeatureFlagArchiveStrategy
import app.upload.ProtobufRawDataRepository
import app.upload.RawDataUploadJob
import app.sensor.profile.SensorProfileRepositoryImpl
import com.obrorix.common.repositories.providers.UserAgentProvider
import com.obrorix.embracebluetooth.core.EmbraceLogHandler
import com.obrorix.embracebluetooth.discover.BluetoothDiscover
import com.obrorix.embracebluetooth.discover.EmbraceDiscover
import com.obrorix.firmwareupgrade.api.FirmwareDataSource
import com.obrorix.firmwareupgrade.api.FirmwareDataSourceFactory
import com.obrorix.healthmonitor.logic.AuthTokenManager
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.DeviceScanner
import com.obrorix.healthmonitor.logic.device.FileSyncStatus
import com.obrorix.healthmonitor.logic.device.plus.RaldenixProcessor
import com.obrorix.healthmonitor.logic.device.plus.EPlusDeviceMapper
import com.obrorix.healthmonitor.logic.device.plus.EdaParametersProvider
import com.obrorix.healthmonitor.logic.device.plus.EmbFilesConsumer
import com.obrorix.healthmonitor.logic.device.plus.EmbFilesStorage
import com.obrorix.healthmonitor.logic.device.plus.FirmwareUpgradeProvider
import com.obrorix.healthmonitor.logic.device.plus.IbiFilesAppender
import com.obrorix.healthmonitor.logic.device.plus.RawDataAppender
import com.obrorix.healthmonitor.logic.device.plus.RawDataParser
import com.obrorix.healthmonitor.model.EbfUploadDebugInfoProvider
import com.obrorix.healthmonitor.storage.FileManager
import com.obrorix.healthmonitor.storage.RawDataRepository
import com.obrorix.healthmonitor.storage.RawDataStorageStrategy
import com.obrorix.healthmonitor.storage.RawDataUploadJobHandler
import com.obrorix.healthmonitor.storage.protobuf.EbfFileLocalDataSource
import com.obrorix.healthmonitor.storage.protobuf.EbfFileRemoteDataSource
import com.obrorix.healthmonitor.storage.sensorprofile.SensorProfilesRepository
import com.obrorix.healthmonitor.utils.BluetoothDeviceProvider
import com.obrorix.healthmonitor.utils.FilePathProvider
import com.obrorix.sessionstorage.SessionDatabase
import com.obrorix.upload.api.UploadService
import com.obrorix.upload.api.UploadServiceFactory
import com.obrorix.upload.usecase.SessionUploadUseCase
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Definitions are only recipes: nothing runs here until Koin starts or a type is requested, and a
 * get() whose type has no definition in the loaded modules fails at that resolution.
 */
val appModule = module {
    single<BluetoothDiscover> { EmbraceDiscover(get()) }
    // With createdAtStart, Koin builds the scanner, and through its two get() calls its
    // dependencies, as soon as the module is loaded at startup rather than on first injection.
    single<DeviceScanner>(createdAtStart = true) { EPlusScanner(get(), get()) }
    single<EmbFilesManager> {
        EmbFilesManager(
            get(), get(), get(), get(), get()
        )
    }
    // Resolved lazily on first request; both constructor arguments come from other singles in the
    // container.
    single<IbiFilesAppender> { IbiFilesAppenderImpl(get(), get()) }
    // Holds the context Koin was started with, so path lookups are tied to the application and not
    // to any one screen.
    single<FilePathProvider> { AppFilePathProvider(androidContext()) }

    // The driver is created before the database is handed out
    single<SessionDatabase> {
        SessionDriverHolder.createDriver(androidContext())
        // The single runs this block once per container, so createDriver is called once and every
        // consumer receives the same database reference.
        SessionDatabaseHolder.database
    }
    // These three stores are singles, so readers and writers of stored blobs, timestamps and BVP
    // values share one instance each.
    single { StoredEmbBlobDataSource(get(), get()) }
    single { IbiTimestampStore(get(), get()) }
    single { BvpValuesStore(get(), get()) }

    // Session Upload
    single<UploadService> {
        // Looked up inside the block so the token manager is only resolved when the upload service
        // is first needed.
        val authTokenManager = get<AuthTokenManager>()
        val factory = UploadServiceFactory()
        factory.getService(
            endpoint = "https://api.healthcloud.example/session-upload",
            authTokenProvider = authTokenManager
        )
    }
    single { SessionUploadUseCase(get()) }

    // Firmware Upgrade
    single<FirmwareDataSource> {
        val authTokenManager = get<AuthTokenManager>()
        val userAgentProvider = get<UserAgentProvider>()

        // A new factory object is made here, but because the definition is a single, the data
        // source it returns is built and kept only once.
        FirmwareDataSourceFactory().getDataSource(
            endpoint = "https://api2021.healthcloud.example/firmware-service",
            authTokenProvider = authTokenManager,
            userAgentProvider = userAgentProvider
        )
    }
    single<FirmwareUpgradeProvider> { CareFirmwareManager(get(), get(), get()) }

    // Lazily provide only one single instance of FileSyncStatus for progress tracking
    single<FileSyncStatus> { FileSyncProgress() }
    // Eager creation.
    single<DeviceManager>(createdAtStart = true) {
        // Each get() is resolved by the constructor parameter's type. syncStatus receives the
        // shared FileSyncProgress single, so progress written here is what other holders read.
        EPlusDeviceManager(
            androidContext(),
            get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), syncStatus = get()
        )
    }

    // bind adds EmbraceLogHandler as a second type, so requests for either DeviceLogHandler or
    // EmbraceLogHandler get the same instance.
    single { DeviceLogHandler() }.bind(EmbraceLogHandler::class)

    // A factory: every injection gets a fresh mapper, with no state shared between holders.
    factory<EPlusDeviceMapper> { EmbracePlusDeviceMapper() }

    // Also a factory, so each consumer gets its own provider built on the application context.
    factory<BluetoothDeviceProvider> { AndroidBluetoothDeviceProvider(androidContext()) }

    single<EmbFilesConsumer> {
        CoroutinesEmbFilesConsumer(
            get(), get(), get(), get(), get(), get(), get()
        )
    }

    single<EmbFilesStorage> { EmbFilesStorageImpl(get(), get()) }

    single<RaldenixProcessor> { EmpaDspRaldenixProcessor(get(), get()) }

    single { EdaParametersSource() }.binds(arrayOf(EdaParametersProvider::class))

    // One codec object answers for both RawDataParser and RawDataAppender, so parsing and
    // appending share whatever state it keeps.
    single { EmbraceRawDataCodec() }.binds(arrayOf(RawDataParser::class, RawDataAppender::class))

    // androidApplication() hands over the Application instance Koin was started with.
    single<FileManager> { ArchiveFileManager(get(), androidApplication()) }

    single<EbfFileLocalDataSource> { FileSystemEbfFileDataSource(get()) }

    // Single instance used for both EbfFileRemoteDataSource (factory) and
    // EbfUploadDebugInfoProvider (factory) — shares the same instance
    single { DefaultEbfFileRemoteDataSource(get(), get()) }
    // The single is registered only under its class type, so these two factories are what let the
    // interfaces resolve; they create nothing new and just return the cached instance.
    factory<EbfFileRemoteDataSource> { get<DefaultEbfFileRemoteDataSource>() }
    factory<EbfUploadDebugInfoProvider> { get<DefaultEbfFileRemoteDataSource>() }

    // Create storage strategy
    factory<RawDataStorageStrategy> { FeatureFlagArchiveStrategy(get()) }

    // A new upload job per request, each built from four resolved dependencies.
    factory { RawDataUploadJob(get(), get(), get(), get()) }

    // createdAtStart = false is Koin's default, so the repository is built on first request of any
    // of its three types, all of which then share it.
    single<ProtobufRawDataRepository>(createdAtStart = false) {
        // The process-wide lifecycleScope lives as long as the app process, so work launched there
        // outlives individual screens.
        ProtobufRawDataRepository(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            ProcessLifecycleOwner.get().lifecycleScope
        )
    }.binds(arrayOf(
        RawDataRepository::class,
        RawDataUploadJobHandler::class))

    // Given the Application, so the repository does not keep any shorter-lived context alive.
    single<SensorProfilesRepository> { SensorProfileRepositoryImpl(androidApplication()) }

}
