/*
 * baseUrl is resolved on every read, so a system property set after start is seen by the next
 * read.
 */
package com.cyrivex.tmssurvey.controllers

/**
 * The survey server's address, read by every controller. The JVM system property
 * "tmssurvey.server.url" points a run or a test at another server, such as the stand-in in stubs/.
 */
object ServerConfig {
    val baseUrl: String
        get() = System.getProperty("tmssurvey.server.url", "https://app.survey-backend.example")
}
