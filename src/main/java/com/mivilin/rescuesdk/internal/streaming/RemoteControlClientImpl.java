package com.mivilin.rescuesdk.internal.streaming;

import com.google.inject.Provider;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.app.LifecycleReporter;
import com.mivilin.rescuesdk.internal.comm.AbstractDisconnectable;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.comm.Disconnectable;
import com.mivilin.rescuesdk.internal.comm.VChannel;
import com.mivilin.rescuesdk.internal.streaming.comm.Options;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSender;
import com.mivilin.rescuesdk.internal.streaming.comm.RemoteViewInitProtocol;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.BackgroundPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ForegroundPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.RcPausedPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.RcResumedPacket;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.ContentStreamer;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;
import com.mivilin.rescuesdk.internal.util.log.LogFormatter;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.slf4j.Logger;

/**
 * Implementation of {@link InternalRemoteControlClient} that orchestrates remote view sessions.
 */
public class RemoteControlClientImpl extends AbstractDisconnectable implements InternalRemoteControlClient {

    /**
     * Logger of this class that publish its logs to the host application's log.
     */
    private final Logger externalLogger = ExternalLoggerFactory.getLogger(getClass());

    /**
     * Decides whether the session may start. start() does nothing further until this strategy's
     * callback answers.
     */
    private final RemoteViewPermissionStrategy permissionStrategy;

    /**
     * The low level connection.
     */
    private Connection connection;

    /**
     * Executor to offload tasks.
     */
    private Executor executor;

    /**
     * The local event bus.
     */
    protected EventDispatcher bus;

    /**
     * The protocol implementation.
     */
    private final RemoteViewInitProtocol initProtocol;

    /**
     * Virtual channel.
     */
    private final VChannel channel;

    /**
     * Sender facility to the controlled device.
     */
    private RcPacketSender packetSender;

    /**
     * Produces the outgoing screen content. The constructor makes an interruption of this streamer
     * disconnect the whole client.
     */
    private final ContentStreamer contentStreamer;

    /**
     * Strategy to dispatch remote view events.
     */
    private final RemoteViewEventStrategy eventStrategy;

    /**
     * The provider is asked again on each use, and every use checks for a null reporter.
     */
    private Provider<LifecycleReporter> lifecycleReporterProvider;

    /**
     * When true, the new session is paused as soon as its channel has started.
     */
    private final boolean wasPreviouslyPaused;


    /**
     * Constructor.
     *
     * @param executor
     *     executor to offload tasks
     * @param bus
     *     local event bus
     * @param lifecycleReporterProvider
     *     used to keep track of the current lifecycle state of the app
     * @param initProtocol
     *     the remote view initialization protocol
     * @param eventStrategy
     *     strategy to dispatch Remote View events
     * @param permissionStrategy
     *     strategy to ask Remote View permissions
     * @param contentStreamer
     *     streamer component responsible to send content
     * @param connection
     *     the actual communication endpoint
     * @param channel
     *     communication channel
     * @param wasPreviouslyPaused
     *          flag to signal that the previous rc session was paused
     * @param packetSender
     *     sender used to send packets to the remote side
     */
    public RemoteControlClientImpl(Executor executor, EventDispatcher bus,
            Provider<LifecycleReporter> lifecycleReporterProvider, RemoteViewInitProtocol initProtocol,
            RemoteViewEventStrategy eventStrategy, RemoteViewPermissionStrategy permissionStrategy,
            ContentStreamer contentStreamer, Connection connection, VChannel channel, boolean wasPreviouslyPaused,
            RcPacketSender packetSender) {
        this.permissionStrategy = permissionStrategy;
        this.connection = connection;
        this.executor = executor;
        this.bus = bus;
        this.initProtocol = initProtocol;
        this.channel = channel;
        this.packetSender = packetSender;

        this.contentStreamer = contentStreamer;
        this.eventStrategy = eventStrategy;
        this.lifecycleReporterProvider = lifecycleReporterProvider;

        // If the provider yields null, this client gets no background or foreground callbacks, and
        // restoreLifecycleState does nothing.
        LifecycleReporter lifecycleReporter = this.lifecycleReporterProvider.get();
        if (lifecycleReporter != null) {
            lifecycleReporter.addListener(this);
        }

        this.wasPreviouslyPaused = wasPreviouslyPaused;

        // Registered once here, so a streamer interruption at any point ends in disconnect().
        contentStreamer.setOnInterruptedListener(this::disconnect);
    }

    /**
     * Entry point to shutdown the client.
     */
    @Override
    public void requestDisconnect() {
        // Report the disconnection only once the channel itself has disconnected.
        channel.addDisconnectedListener(new Disconnectable.Listener() {
            @Override
            public void onDisconnected() {
                // The listener removes itself so that this request reports the disconnection only
                // once.
                channel.removeDisconnectedListener(this);
                dispatchDisconnected();
            }
        });

        channel.disconnect();
    }

    /**
     * Start session.
     */
    @Override
    public void start() {
        permissionStrategy.askPermission(new RcPermissionRequestor.Callback() {
            @Override
            public void onGranted() {
                // Negotiation and startup run on the executor, not on the thread that delivered
                // the permission answer.
                executor.execute(new RCStarterTask());
            }

            @Override
            public void onDenied() {
                executor.execute(() -> {
                    // Decline the connection, then report the disconnection.

                    try {
                        // Any IOException here is logged. The connection is closed and
                        // dispatchDisconnected() runs on every path.
                        initProtocol.sendDeniedMessage();
                    } catch (IOException e) {
                        externalLogger.warn("Failed to send the denied message", e);
                    }

                    connection.close();
                    unregisterLifecycleReporter();
                    dispatchDisconnected();
                });
            }
        });
    }

    /**
     * Pauses the screen content producer task.
     */
    @Override
    public void pause() {
        // The streamer pauses asynchronously, so the paused event and packet may go out before
        // streaming has actually stopped.
        executor.execute(contentStreamer::pause);
        eventStrategy.dispatchPausedEvent(this);
        sendPausedPacket();
    }

    /**
     * Protected so subclasses can change how the paused state is announced.
     */
    protected void sendPausedPacket() {
        packetSender.sendPacket(new RcPausedPacket());
    }

    /**
     * Resumes the screen content producer task after a {@link #pause()} call.
     */
    @Override
    public void resume() {
        executor.execute(contentStreamer::resume);
        eventStrategy.dispatchResumedEvent(this);
        sendResumedPacket();
    }

    private void sendResumedPacket() {
        packetSender.sendPacket(new RcResumedPacket());
    }

    /**
     * To be called when application goes to background.
     *
     * Notifies the end user that application goes to background.
     */
    @Override
    public void background() {
        // Background and foreground packets are sent only when the streamer asks for them.
        // Otherwise these transitions are silent.
        if (contentStreamer.shouldReportBackgroundState()) {
            sendBackgroundPacket();
        }
    }

    private void sendBackgroundPacket() {
        packetSender.sendPacket(new BackgroundPacket());
    }

    /**
     * To be called when application goes to foreground.
     *
     * Notifies the end user that application goes to foreground.
     */
    @Override
    public void foreground() {
        if (contentStreamer.shouldReportBackgroundState()) {
            sendForegroundPacket();
        }
    }

    private void sendForegroundPacket() {
        packetSender.sendPacket(new ForegroundPacket());
    }

    /**
     * Entry point to disconnect; the disconnection runs on the executor.
     */
    @Override
    public final void stop() {
        externalLogger.debug(LogFormatter.getMethodInvokedLogMessage(this, "RemoteViewClient.stop()"));

        // Returns at once. The teardown itself runs later on the executor.
        executor.execute(this::disconnect);
    }

    private void unregisterLifecycleReporter() {
        LifecycleReporter lifecycleReporter = lifecycleReporterProvider.get();
        if (lifecycleReporter != null) {
            lifecycleReporter.removeListener(this);
        }
    }

    /**
     * Start the sending of the screen content and receiving of remote input data.
     */
    class RCStarterTask implements Runnable {
        @Override
        public void run() {
            // success stays true only if negotiateOptions() returned without an IOException.
            boolean success = true;
            Options options = null;
            try {
                options = initProtocol.negotiateOptions();
            } catch (IOException e) {
                success = false;
                // Cannot respond, nothing to do!
            }

            if (!success) {
                // Failure path: undo what exists so far and report only the disconnection. No
                // started or stopped event is sent.
                contentStreamer.stop();
                connection.close();
                unregisterLifecycleReporter();
                dispatchDisconnected();
                return;
            }

            eventStrategy.dispatchStartedEvent(RemoteControlClientImpl.this);
            // Registered before channel.start(), so even an immediate disconnect stops the
            // streamer and dispatches the stopped event.
            channel.addDisconnectedListener(new Disconnectable.Listener() {

                @Override
                public void onDisconnected() {
                    channel.removeDisconnectedListener(this);
                    contentStreamer.stop();
                    eventStrategy.dispatchStoppedEvent(RemoteControlClientImpl.this);
                    unregisterLifecycleReporter();
                }
            });

            // Order matters. The lifecycle and paused packets need a started channel, and they are
            // sent before the first screen content.
            channel.start();
            // The channel has started; now sync up the background and paused state over it.
            restoreLifecycleState();
            // pause() also dispatches a paused event and sends RcPausedPacket for the new session.
            restorePausedState();

            // Start sending screen content
            contentStreamer.start(options.confirmedOptions());
        }
    }

    /**
     * Has the reporter call background() or foreground() on this client to match the current app
     * state.
     */
    private void restoreLifecycleState() {
        LifecycleReporter lifecycleReporter = lifecycleReporterProvider.get();
        if (lifecycleReporter != null) {
            //the lifecycleReporter reports either the background or the foreground state to this client
            lifecycleReporter.accept(this);
        }
    }

    /**
     * Carries the paused state of the previous session over to this one.
     */
    private void restorePausedState() {
        //if previous session was paused then we synchronize the new session's paused state
        if (wasPreviouslyPaused) {
            pause();
        }
    }
}
