/*
 * Streams a fixed transfer through the Metrics flows and checks the shared registry's counts. The
 * tests read the counts before each run and compare deltas, because the registry outlives the
 * tests.
 */
package com.torrotro.satellite

import akka.NotUsed
import akka.actor.ActorSystem
import akka.stream.scaladsl.{Flow, Sink, Source}
import akka.util.ByteString
import com.torrotro.satellite.metrics.MetricsConfig.metricRegistry
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.Try

class MetricsTest {
  implicit val system: ActorSystem = ActorSystem("test")

  @AfterEach def stop(): Unit = Await.ready(system.terminate(), 10.seconds)

  /**
   * Eight chunks of 7 × 1024 + 1000 = 8168 bytes in all.
   */
  val transfer = List.fill(7)(ByteString(new Array[Byte](1024))) :+ ByteString("x" * 1000)

  def run(source: Source[ByteString, NotUsed], flow: Flow[ByteString, ByteString, NotUsed]): Try[Seq[ByteString]] =
    // Waiting with ready rather than result returns a Try, so a failed stream can be asserted
    // without throwing.
    Await.ready(source.via(flow).runWith(Sink.seq), 10.seconds).value.get

  @Test def totalUploadedMarksTheBytesItPassesOn(): Unit = {
    val uploaded = metricRegistry.meter("streaming.uploaded-bytes").getCount
    assertEquals(transfer, run(Source(transfer), Metrics.totalUploaded).get)
    // The meter counts bytes rather than elements, so it rises by the full 8168.
    assertEquals(uploaded + 8168, metricRegistry.meter("streaming.uploaded-bytes").getCount)
  }

  @Test def downloadSpeedMeasuresEachTransferApart(): Unit = {
    val timed = metricRegistry.timer("streaming.transferred-tasks").getCount
    // Each of the two runs must open and close its own timer context.
    for (_ <- 1 to 2) assertEquals(transfer, run(Source(transfer), Metrics.downloadSpeed).get)
    assertEquals(timed + 2, metricRegistry.timer("streaming.transferred-tasks").getCount)
    // 8168 bytes in under a second: 7 whole KB per second, each time.
    assertArrayEquals(Array(7L, 7L), metricRegistry.histogram("streaming.upload-speed").getSnapshot.getValues)
  }

  @Test def failedTransferClosesTheTimerAndRecordsNoSpeed(): Unit = {
    val timed = metricRegistry.timer("streaming.transferred-tasks").getCount
    val measured = metricRegistry.histogram("streaming.upload-speed").getCount
    // lazySingle throws only after all eight chunks have passed. The timer still closes once, but
    // no speed sample is added.
    assertTrue(run(Source(transfer).concat(Source.lazySingle(() => throw new RuntimeException("broken"))), Metrics.downloadSpeed).isFailure)
    assertEquals(timed + 1, metricRegistry.timer("streaming.transferred-tasks").getCount)
    assertEquals(measured, metricRegistry.histogram("streaming.upload-speed").getCount)
  }
}
