package com.zalsabex.sdk

import android.content.pm.Signature
import android.os.Looper
import bolts.Task
import com.zalsabex.server.GgServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture

/** Shared set-up of the GG SDK tests: a signed app, the SDK pointed at one server stand-in. */
object GgTesting {
    const val APP_ID = "100067"
    const val APP_KEY = "k3y-100067"

    val server: GgServer by lazy { GgServer.start().apply { registerApp(APP_ID, APP_KEY) } }

    fun setUp(signed: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            if (signed) arrayOf(Signature("3082010a0282010100c0ffee")) else null
        GGPlatform.initialize(app)
        GGPlatform.setAppId(APP_ID)
        GGPlatform.setAppKey(APP_KEY)
        GGPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.PRODUCTION)
        System.setProperty(SDKConstants.ROOT_URL_SETTING, server.rootUrl())
    }

    /** Points the SDK at a port of this machine where nothing listens. */
    fun pointAtClosedPort() {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(SDKConstants.ROOT_URL_SETTING, "http://127.0.0.1:$port")
    }

    /** Runs the main looper until [ready] gives a value. */
    fun <T : Any> await(ready: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            ready()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    fun <T> await(future: CompletableFuture<T>): T? = await { future.takeIf { it.isDone } }.get()

    fun <T> await(task: Task<T>): Task<T> = await { task.takeIf { it.isCompleted } }
}
