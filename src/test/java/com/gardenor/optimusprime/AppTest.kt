package com.gardenor.optimusprime

import androidx.compose.ui.platform.AndroidUiDispatcher
import backend.BackendServer
import com.gardenor.optimusprime.api.OptimusRepository
import com.gardenor.optimusprime.api.ServiceBuilder
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.utils.InjectorUtils
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.ContinuationInterceptor

/**
 * Base of the tests that run the app: the backend stand-in on loopback, the app pointed at it,
 * and the app's singletons (database, services, repository) dropped after each test so that the
 * next test's application builds its own.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        // One backend a test class, so that what one class books or orders doesn't reach another
        private var backend: BackendServer? = null

        @JvmStatic @BeforeClass
        fun pointAppAtBackend() {
            backend = BackendServer()
            ServiceBuilder.baseUrl = "http://127.0.0.1:${backend!!.start()}/"
        }

        @JvmStatic @AfterClass
        fun stopBackend() {
            backend?.stop()
        }
    }

    // Before each test too, while its application is not created yet (lazyApplication in
    // robolectric.properties), then the application is created on the main thread: Robolectric
    // terminates the application after @After, and OptimusPrime.onTerminate builds and cancels a
    // repository that the next test must not reuse.
    @Before
    fun startApp() {
        restartComposeDispatch()
        dropSingletons()
        androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
    }

    // Robolectric clears the main looper's messages between tests, but Compose's main dispatcher
    // keeps its flags saying a dispatch is posted, so it would never run again: drop what the last
    // test's screens left queued there, all but Compose's snapshot loop (one a JVM), and clear the flags.
    private fun restartComposeDispatch() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        fun field(name: String) = dispatcher.javaClass.getDeclaredField(name).apply { isAccessible = true }
        (field("toRunTrampolined").get(dispatcher) as MutableCollection<*>).removeAll { "GlobalSnapshotManager" !in it.toString() }
        (field("toRunOnFrame").get(dispatcher) as MutableCollection<*>).clear()
        listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach { field(it).setBoolean(dispatcher, false) }
    }

    @After
    fun dropSingletons() {
        for (holder in listOf(MyDatabase.Companion, InjectorUtils, OptimusRepository.Companion)) {
            val owner = if (holder === InjectorUtils) InjectorUtils::class.java else holder.javaClass.enclosingClass
            owner.declaredFields.filter { it.name == "instance" || it.name == "repository" }.forEach {
                it.isAccessible = true
                val target = if (java.lang.reflect.Modifier.isStatic(it.modifiers)) null else holder
                (it.get(target) as? MyDatabase)?.close()
                it.set(target, null)
            }
        }
    }
}
