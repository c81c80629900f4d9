/*
 * Gauge reporting the streaming server's bound socket address, or a warning text until activate
 * records one.
 */
package com.torrotro.satellite.metrics

import java.net.InetSocketAddress

import com.codahale.metrics.Gauge

class TcpServerStatus extends Gauge[String] {

  /**
   * Stays None until activate is called, and later calls overwrite it.
   */
  private var serverAddress: Option[InetSocketAddress] = None

  override def getValue(): String =
    serverAddress.map { s =>
      s.toString
    } getOrElse {
      "WARNING: Streaming server not bound"
    }

  def activate(serverAddress: InetSocketAddress): Unit = {
    this.serverAddress = Some(serverAddress)
  }
}
