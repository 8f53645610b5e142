/*
 * Runs one chat action request from start to finish. run dispatches the started event for the
 * request type, asks the service mapped to that type for its data, and gathers the Android
 * permissions the data needs. Once the permission listener fires, it queues work on the executor
 * that writes a ChatActionResponseMessage and then dispatches the completed event. The three maps
 * all use the request type as key. Permissions are looked up only when the request data is
 * non-empty.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;
import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.ProtocolMessageWriter;
import com.mivilin.rescuesdk.internal.deviceinfo.serializer.ChatActionDataSerializer;
import com.mivilin.rescuesdk.internal.permission.PermissionHandler;
import com.mivilin.rescuesdk.internal.permission.RuntimePermissionListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ChatActionTask implements Runnable {

    private final Map<String, DeviceInfoRequestedEvent> actionStartedEventMap;
    private final Map<String, DeviceInfoSentEvent> actionCompletedEventMap;
    private final Map<String, ChatActionDataService> services;
    private final ProtocolMessageWriter writer;
    private final EventDispatcher bus;
    private final PermissionHandler permissionHandler;
    private final ChatActionRequestMessage message;
    private final ChatActionDataSerializer chatActionDataSerializer;
    private ExecutorService executor;
    private final boolean shouldRequestPermissions;

    @Inject
    public ChatActionTask(Map<String, ChatActionDataService> services,
                          Map<String, DeviceInfoRequestedEvent> actionStartedEventMap,
                          Map<String, DeviceInfoSentEvent> actionCompletedEventMap, ChatActionDataSerializer chatActionDataSerializer,
                          PermissionHandler permissionHandler, EventDispatcher bus, ExecutorService executor,
                          @Assisted ChatActionRequestMessage message, @Assisted ProtocolMessageWriter writer) {
        this.chatActionDataSerializer = chatActionDataSerializer;
        this.permissionHandler = permissionHandler;
        this.executor = executor;
        this.message = message;
        // The request data must be non-null; an empty payload turns permission lookup off.
        shouldRequestPermissions = !message.getData().isEmpty();
        this.services = services;
        this.actionStartedEventMap = actionStartedEventMap;
        this.actionCompletedEventMap = actionCompletedEventMap;
        this.writer = writer;
        this.bus = bus;
    }

    @Override
    public void run() {
        final String type = message.getType();

        bus.dispatch(actionStartedEventMap.get(type));
        // The type must have an entry in services, because obtainData is called directly on the
        // lookup result.
        final ChatActionData chatActionData = services.get(type).obtainData();

        requestPermissionsFromUser(chatActionData, isRetrieveDataRequestAllowed -> {
            executor.execute(() -> {
                // The error count comes from the data object, for example 1 for
                // ErrorChatActionData, and the body is the serializer's text form of that object.
                writer.write(new ChatActionResponseMessage(message, chatActionData.getErrorCount(), chatActionDataSerializer.write(chatActionData)));
                bus.dispatch(actionCompletedEventMap.get(type));
            });
        });
    }

    /**
     * A HashSet removes permissions listed by more than one value. When none are collected, the
     * listener is called at once on the current thread with true, so no prompt is shown.
     */
    private void requestPermissionsFromUser(ChatActionData chatActionData, RuntimePermissionListener permissionListener) {
        Set<String> permissions = new HashSet<>();
        if (shouldRequestPermissions) {
            collectRequiredPermissions(chatActionData, permissions);
        }

        if (permissions.size() > 0) {
            permissionHandler.requestPermissions(permissionListener, new ArrayList<>(permissions));
        } else {
            permissionListener.onResult(true);
        }
    }

    private void collectRequiredPermissions(ChatActionData chatActionData, Set<String> permissions) {
        Class<?> cls = chatActionData.getClass();
        try {
            while (cls != ChatActionData.class) {
                for (Field field : cls.getDeclaredFields()) {
                    // Private fields must be made accessible before field.get can read them.
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(Line.class) && PermissionDependentValue.class.isAssignableFrom(field.getType())) {
                        final PermissionDependentValue permissionDependentValue = (PermissionDependentValue) field.get(chatActionData);
                        permissions.addAll(Arrays.asList(permissionDependentValue.getPermissions()));
                    } else if (ChatActionData.class.isAssignableFrom(field.getType()) && field.getType().isAnnotationPresent(Line.class)) {
                        collectRequiredPermissions((ChatActionData) field.get(chatActionData), permissions);
                    }
                }
                cls = cls.getSuperclass();
            }
        } catch (IllegalAccessException e) {
            //fields are made accessible above, ignored
        }
    }

    /**
     * Assisted-inject factory: the request and writer are supplied on each call, and the other
     * constructor arguments come from the injector.
     */
    public interface Factory {
        ChatActionTask create(@Assisted ChatActionRequestMessage message, @Assisted ProtocolMessageWriter writer);
    }
}
