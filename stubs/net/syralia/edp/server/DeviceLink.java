/*
 * Stand-in for the host server's EDP link to a device: carries the server's messages to the
 * simulated device and the device's answers, on the device's own thread, to the facilities of
 * the device's connection.
 */
package net.syralia.edp.server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.host.SimulatedDevice;

public class DeviceLink {

    /** What the link carries to the device: a subchannel's message, or no subchannel to hang up. */
    private static final class Packet {
        final int subchannel;
        final byte[] data;

        Packet(int subchannel, byte[] data) {
            this.subchannel = subchannel;
            this.data = data;
        }
    }

    private static final Packet HANG_UP = new Packet(-1, null);

    private final SimulatedDevice device;
    private final EDPDeviceConnection connection = new EDPDeviceConnection();
    private final BlockingQueue<Packet> toDevice = new LinkedBlockingQueue<>();
    private final Thread deviceThread = new Thread(this::run);
    private volatile boolean busy;
    private volatile long lastTraffic = System.currentTimeMillis();

    public DeviceLink(SimulatedDevice device) {
        this.device = device;
        deviceThread.setDaemon(true);
    }

    public EDPDeviceConnection getConnection() {
        return connection;
    }

    public SimulatedDevice getDevice() {
        return device;
    }

    /** @return where a facility of that subchannel sends its messages to the device */
    public OutgoingMessageReceiver channel(int subchannel) {
        return message -> {
            lastTraffic = System.currentTimeMillis();
            toDevice.add(new Packet(subchannel, message.getData()));
        };
    }

    /** The device's first message, its target list, arrives. */
    public void open() {
        connection.deliver(SimulatedDevice.FIRMWARE_SUBCHANNEL, new MessageImpl(device.targetList()));
    }

    /** From now on the device answers on its own thread. */
    public void start() {
        deviceThread.start();
    }

    /** The server hangs up once what it sent has gone out. */
    public void hangUp() {
        toDevice.add(HANG_UP);
    }

    /** Waits until the link is closed or nothing has crossed it for that long. */
    public void awaitEnd(long quietMillis) throws InterruptedException {
        while (deviceThread.isAlive() && (busy || !toDevice.isEmpty()
                || System.currentTimeMillis() - lastTraffic < quietMillis)) {
            Thread.sleep(10);
        }
    }

    private void run() {
        try {
            for (Packet packet; (packet = toDevice.take()) != HANG_UP; ) {
                busy = true;
                for (byte[] answer : device.answer(packet.subchannel, packet.data)) {
                    connection.deliver(packet.subchannel, new MessageImpl(answer));
                }
                lastTraffic = System.currentTimeMillis();
                busy = false;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
