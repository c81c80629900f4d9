/*
 * Starts a metrics server on a real port and checks over HTTP its root redirect, static pages,
 * metrics JSON, plugin list and masked configuration. It then checks that a port already in use
 * fails only through the returned future. Each test builds its server from parsed settings over
 * the loaded configuration and owns an actor system that is terminated afterwards.
 */
package com.torrotro.satellite

import java.net.{HttpURLConnection, ServerSocket, URL}

import akka.actor.ActorSystem
import com.torrotro.satellite.metrics.MetricsConfig
import com.typesafe.config.ConfigFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.io.Source

class MetricsServerTest {
  implicit val system: ActorSystem = ActorSystem("test")

  def server(settings: String): MetricsServer = new MetricsServer {
    // The inline settings win over the loaded defaults through withFallback, so a test can
    // override a single key.
    val satelliteConfig = new SatelliteConfig(ConfigFactory.parseString(settings).withFallback(ConfigFactory.load()))
  }

  // The registry is one object per JVM, so each test starts without the gauge.
  @AfterEach def stop(): Unit = {
    MetricsConfig.metricRegistry.remove("control.server-address")
    Await.ready(system.terminate(), 10.seconds)
  }

  @Test def servesThePageAndTheApi(): Unit = {
    // Port 0 makes the OS pick a free port. The real port is read back from the binding's local
    // address.
    val metricsServer = server("satellite.metrics.port = 0, satellite.store.password = secret")
    val port = Await.result(metricsServer.configureMetricsServer(), 10.seconds).localAddress.getPort
    def get(path: String) = {
      val connection = new URL(s"http://localhost:$port$path").openConnection.asInstanceOf[HttpURLConnection]
      // Redirects are not followed, so the 308 status and the Location header stay visible to the
      // assertions.
      connection.setInstanceFollowRedirects(false)
      connection
    }
    def body(path: String) = Source.fromInputStream(get(path).getInputStream, "UTF-8").mkString

    assertEquals(308, get("/").getResponseCode)
    assertEquals("/html/index.html", get("/").getHeaderField("Location"))
    for (page <- Seq("/html/index.html", "/css/satellite.css", "/js/satellite.js")) assertEquals(200, get(page).getResponseCode)
    assertTrue(body("/metrics").contains(""""control.server-address":{"value":"akka.tcp://satellite@localhost:8380"}"""))
    assertEquals("""{"plugins": [{"test-plugin" : "1.2.3"}]}""", body("/application"))
    val configuration = body("/configuration")
    // The store.password value set in the test settings must come back masked, not as its plain
    // value.
    assertTrue(configuration.contains(""""store":{"password":"********"}"""), configuration)

    // Binding again on the same server must throw at once rather than return a failed future.
    assertThrows(classOf[IllegalArgumentException], () => metricsServer.configureMetricsServer())
  }

  @Test def failedBindShowsOnlyInTheFuture(): Unit = {
    val taken = new ServerSocket(0)
    try {
      // The ServerSocket holds this port open, so the bind must fail.
      val binding = server(s"satellite.metrics.port = ${taken.getLocalPort}").configureMetricsServer()
      assertTrue(Await.ready(binding, 10.seconds).value.get.isFailure)
      // The gauge is registered even when the bind fails, which is why stop removes it after each
      // test.
      assertNotNull(MetricsConfig.metricRegistry.getGauges.get("control.server-address"))
    } finally taken.close()
  }
}
