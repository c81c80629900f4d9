/*
 * Checks that the TCP status gauge reports a warning until it is given an address. Also checks
 * that enabling TLS gives the server address an ssl scheme.
 */
package com.torrotro.satellite.metrics

import java.net.InetSocketAddress

import com.typesafe.config.ConfigFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class GaugesTest {
  @Test def tcpServerStatusWarnsUntilActivated(): Unit = {
    val status = new TcpServerStatus
    assertEquals("WARNING: Streaming server not bound", status.getValue)
    val address = new InetSocketAddress("localhost", 8380)
    // After activate, the gauge reports the address's toString instead of the warning.
    status.activate(address)
    assertEquals(address.toString, status.getValue)
  }

  @Test def serverAddressIsSslWithTls(): Unit = {
    val config = ConfigFactory.parseString("satellite.tls = true").withFallback(ConfigFactory.load())
    assertEquals("akka.ssl.tcp://satellite@localhost:8380", new ServerAddressGauge(config).getValue)
  }
}
