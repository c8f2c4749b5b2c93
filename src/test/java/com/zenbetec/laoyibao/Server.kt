package com.zenbetec.laoyibao

import stubserver.StubServer

/** Test helper: one stub server on 127.0.0.1 for the whole run; the app's setting points at it. */
object Server {
    val stub: StubServer = StubServer.start(0).also { System.setProperty("laoyibao.server", it.url()) }
}
