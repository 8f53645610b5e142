/*
 * Builds the shared pieces of a screen streaming session for the view and control configurations:
 * an extra progressive channel, a content streamer with an acknowledged send loop, and the
 * incoming packet handlers. Call order matters because earlier calls fill fields that later ones
 * read. createAdditionalChannels sets progChannel for createContentStreamer, and
 * createPacketHandlers sets whiteboard for the subclasses' createInitProtocol. One
 * QualityBasedScaler is tied to the screen provider and wraps every mouse handler built here.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.clipboard.ClipboardHandler;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.comm.WaiterImpl;
import com.mivilin.rescuesdk.internal.permission.PermissionHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.AckerImpl;
import com.mivilin.rescuesdk.internal.streaming.comm.OptionHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.ProgressiveChannelItem;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSender;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSenderWithAck;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.streaming.mediaprojection.MousePacketScaler;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.InputPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.RemoteInputHandler;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.ContentStreamer;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.NativeScreenshotPacketizer;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.ScreenContentSenderTask;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.ScreenContentStreamer;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.ScreenControlPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.ScreenshotPacketizer;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.TransmissionControlledSenderLoop;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.Whiteboard;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.WhiteboardPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

public abstract class RemoteDisplayConfigurationBase implements RemoteViewConfiguration {

    /**
     * Created by createAdditionalChannels and null until then, so createContentStreamer must run
     * afterwards.
     */
    protected ProgressiveChannelItem progChannel;

    /**
     * Set by createPacketHandlers and null when the control method offers no whiteboard;
     * subclasses read it to decide on drawing options.
     */
    protected Whiteboard whiteboard;

    /**
     * Both createContentStreamer and createPacketHandlers append here and nothing removes entries,
     * so calling either twice adds duplicates.
     */
    protected List<RcPacketHandler> packetHandlers = new ArrayList<>();

    protected final OptionHandler optionHandler;

    protected final Executor executor;
    protected final EventDispatcher bus;
    protected final ScreenStreamRemoteControlMethod remoteControlMethod;
    private PermissionHandler permissionHandler;
    /**
     * The same instance is linked to the screen provider's scaler and wrapped around each
     * MousePacketScaler below.
     */
    private final Scaler scaler;
    private final ClipboardHandler clipboardHandler;

    protected RemoteDisplayConfigurationBase(OptionHandler optionHandler, ExecutorService executor,
            EventDispatcher bus, ScreenStreamRemoteControlMethod remoteControlMethod, PermissionHandler permissionHandler,
            ClipboardHandler clipboardHandler) {
        this.optionHandler = optionHandler;
        this.executor = executor;
        this.bus = bus;
        this.remoteControlMethod = remoteControlMethod;
        this.permissionHandler = permissionHandler;
        scaler = new QualityBasedScaler();
        this.clipboardHandler = clipboardHandler;
    }

    @Override
    public List<VChannelItem> createAdditionalChannels() {
        // A second call replaces progChannel with the newest item.
        progChannel = new ProgressiveChannelItem();

        List<VChannelItem> items = new ArrayList<VChannelItem>();
        items.add(progChannel);

        return items;
    }

    /**
     * Creates and initializes the content provider and the producer task.
     *
     * @param packetSender target to send down streams produced by this component
     * @return content streamer object
     * @throws RcCreationFailure if the screen provider cannot be created
     */
    @Override
    public ContentStreamer createContentStreamer(RcPacketSender packetSender)
            throws RcCreationFailure {
        ScreenshotProvider sp = remoteControlMethod.createScreenProvider();
        // Links the shared scaler to the provider's scaler through alsoScale, so the mouse
        // handlers later use the instance the provider knows about.
        sp.getScaler().alsoScale(scaler);

        final ScreenshotPacketizer packetizer = new NativeScreenshotPacketizer();

        // Quality is not fixed here; it is set from getDefaultQuality each time the option handler
        // reports parsed options.
        optionHandler.addOptionsParsedListener(options -> packetizer.setQuality(options.getDefaultQuality()));

        RcPacketSenderWithAck packetSenderWithAck, ackerPacketSender;
        AckerImpl acker;

        // The acker wraps the plain sender and is also registered as a packet handler below, so
        // incoming packets reach it; the acked sender writes to progChannel through it.
        acker = new AckerImpl(packetSender);
        packetSenderWithAck = new RcPacketSenderWithAck(progChannel, acker);
        ackerPacketSender = packetSenderWithAck;

        addPacketHandler(acker);
        addPacketHandler(new ScreenControlPacketHandler(packetizer));

        ScreenContentSenderTask senderTask = new ScreenContentSenderTask(packetizer, sp,
                packetSender, ackerPacketSender, new WaiterImpl());

        // The fair ReentrantLock hands the lock to waiting threads in arrival order.
        TransmissionControlledSenderLoop loop =
                new TransmissionControlledSenderLoop(acker, senderTask, new ReentrantLock(true));

        ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setNameFormat("TransmissionControlledSender").build();

        // This local executor hides the injected field, so the streamer runs its loop on its own
        // single named thread.
        ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);

        return new ScreenContentStreamer(executor, loop, sp);
    }

    /**
     * Adds a packet handler to the {@link #packetHandlers} list.
     *
     * @param handler the packet handler to add
     */
    protected void addPacketHandler(RcPacketHandler handler) {
        packetHandlers.add(handler);
    }

    @Override
    public List createPacketHandlers() throws RcCreationFailure {
        // PausedEventHandler goes in first on each call, then the whiteboard handler, then the
        // input handlers.
        addPacketHandler(new PausedEventHandler(bus));
        whiteboard = remoteControlMethod.createWhiteboard(permissionHandler);
        // A null whiteboard adds no whiteboard handler and, in subclasses, keeps drawing options
        // out of createInitProtocol.
        if (whiteboard != null) {
            whiteboard.onCreate();
            addPacketHandler(new MousePacketScaler(scaler, new WhiteboardPacketHandler(bus, whiteboard)));
        }
        List<RemoteInputHandler> inputHandlers = remoteControlMethod.createInputHandlers();

        // A null list adds nothing; each input handler gets its own InputPacketHandler wrapped in
        // the shared scaler.
        if (inputHandlers != null) {
            for (RemoteInputHandler inputHandler : inputHandlers) {
                addPacketHandler(new MousePacketScaler(scaler,
                        new InputPacketHandler(inputHandler, clipboardHandler, bus)));
            }
        }
        // Returns the field itself, so handlers that createContentStreamer adds, before or after
        // this call, appear in the same list.
        return packetHandlers;
    }

    /**
     * Creates an object to accept or deny the client.
     *
     * @return the permission strategy object
     */
    @Override
    public abstract RemoteViewPermissionStrategy createPermissionStrategy() throws RcCreationFailure;

    /**
     * Creates an object to dispatch remote view events.
     *
     * @return the event dispatch strategy object
     */
    @Override
    public abstract RemoteViewEventStrategy createEventDispatchStrategy();
}
