/*
 * Wraps byte streams in pass-through Akka Streams stages that report to the shared MetricsConfig
 * registry and leave the data unchanged. totalUploaded marks a meter with the size of each chunk
 * as it passes. downloadSpeed sums chunk sizes, times the transfer from the first chunk and, when
 * upstream completes, records KB per second into a histogram. Each materialization builds its own
 * stage logic, so byte totals and timers are kept per stream.
 */
package com.torrotro.satellite

import akka.stream.stage.{GraphStage, GraphStageLogic, InHandler, OutHandler}
import akka.stream.{Attributes, FlowShape, Inlet, Outlet}
import akka.util.ByteString
import com.torrotro.satellite.metrics.MetricsConfig

object Metrics {
  val totalUploaded = {
    akka.stream.scaladsl.Flow[ByteString].via(new ByteMetrics)
  }

  private class ByteMetrics extends GraphStage[FlowShape[ByteString, ByteString]] {
    val in = Inlet[ByteString]("ByteMetrics.in")
    val out = Outlet[ByteString]("ByteMetrics.out")

    override def shape = FlowShape.of(in, out)

    override def createLogic(inheritedAttributes: Attributes): GraphStageLogic =
      new GraphStageLogic(shape) {
        setHandler(in, new InHandler {
          override def onPush(): Unit = {
            val byteString = grab(in)
            // Marks by byte count, not element count, so a 4096-byte chunk adds 4096 to the meter.
            MetricsConfig.metricRegistry.meter("streaming.uploaded-bytes").mark(byteString.length)
            push(out, byteString)
          }
        })

        setHandler(out, new OutHandler {
          override def onPull(): Unit = {
            pull(in)
          }
        })
      }
  }

  val downloadSpeed = {
    akka.stream.scaladsl.Flow[ByteString].via(new UploadMetrics)
  }

  private class UploadMetrics extends GraphStage[FlowShape[ByteString, ByteString]] {
    val in = Inlet[ByteString]("UploadMetrics.in")
    val out = Outlet[ByteString]("UploadMetrics.out")
    /**
     * Lazy and held by the stage rather than its logic, so every materialization of downloadSpeed
     * updates the same histogram.
     */
    lazy val uploadSpeedMetric = MetricsConfig.metricRegistry.histogram("streaming.upload-speed")

    override def shape = FlowShape.of(in, out)

    override def createLogic(inheritedAttributes: Attributes): GraphStageLogic =
      new GraphStageLogic(shape) {
        // Running byte total for this materialization; a Long keeps large transfers from
        // overflowing.
        var fileLength = 0L
        var timer: Option[com.codahale.metrics.Timer.Context] = None

        // Starts the transfer timer on the first pushed element only
        def initTimer(): Unit = {
          if(timer == None) {
            timer = Option(MetricsConfig.metricRegistry.timer("streaming.transferred-tasks").time())
          }
        }

        setHandler(in, new InHandler {
          override def onPush(): Unit = {
            val byteString = grab(in)
            fileLength = fileLength + byteString.length
            // The timer starts at the first chunk, so time spent waiting for it is not counted,
            // and an empty stream never starts a timer.
            initTimer()

            push(out, byteString)
          }

          override def onUpstreamFinish(): Unit = {
            // The speed is recorded before completion goes downstream; with no elements the timer
            // is None and nothing is recorded.
            finish()
            super.onUpstreamFinish()
          }

          override def onUpstreamFailure(cause: Throwable): Unit = {
            // Closing the context records the elapsed time in the transfers timer, but no speed
            // sample is added for a failed stream.
            timer.foreach(_.close())
            super.onUpstreamFailure(cause)
          }
        })

        setHandler(out, new OutHandler {
          override def onPull(): Unit = {
            pull(in)
          }
        })

        // Records the upload speed in KB per second, counting at least one second
        def finish(): Unit = {

          timer.foreach { t =>
            val transferDuration = scala.concurrent.duration.Duration.fromNanos(t.stop())
            val fileLengthInKb = fileLength / 1024L
            // This uses integer division: 5,242,880 bytes over 2.5 s gives 5120 KB / 2 s = 2560, a
            // sub-second transfer divides by 1, and under 1024 bytes gives 0.
            val uploadSpeed = fileLengthInKb / transferDuration.toSeconds.max(1L)

            uploadSpeedMetric.update(uploadSpeed)
          }
        }
      }
  }
}
