/*
 * Plain stand-in for the scale device, not a device's code (no device is rebuilt here): a
 * Bluetooth LE body scale put in range of the phone under Robolectric's Bluetooth shadows. It
 * advertises with the name (and data) that DeviceScanActivity accepts for the device type chosen,
 * accepts the GATT connection on the service and characteristics of BleUUIDInfo, answers the
 * commands the app writes (decoded from the frame it got; frames with a wrong check byte are not
 * answered), and sends the frames of a weighing and of its stored history, built by the rules of
 * the scale protocols the app's parsers read. Test code: it stands outside the phone.
 */
package com.drarebex.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.drarebex.health.ble.BleUUIDInfo;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device types as the app numbers them: 1 advertises "FF AA" weight frames in its scan record;
 * 2 to 6 are "FF A5" scales over GATT (2 fat, 3 fat with heart rate, 4 body composition, 5 and 6
 * weight only); 8 speaks the "100000c5" protocol over GATT; 9 advertises weight and impedance in
 * its manufacturer data. Weights go out in tenths of a kilogram and pound.
 * <p>
 * Time runs for the app as on a phone: its send and receive timers run in real time (one frame
 * written every 500 ms, one received frame handled every 40 ms), so a test lets time pass with
 * {@link #pump} or {@link #await}, which also run the main looper. The scale advertises on the
 * main looper's clock, every {@link #ADVERT_MS}; each scan (callback) hears each advertisement
 * once, as with a controller that filters duplicates. Call {@link #allOutOfRange()} after a test.
 */
public final class StandInScale {

    public static final long ADVERT_MS = 100;
    /** Stored records sent in answer to the first history request (0x20); 0x21 gets the rest. */
    public static final int HISTORY_PAGE = 2;
    private static final String[] NAMES = {null, "DRAREBEX BODY", "DRAREBEX FAT", "DRAREBEX Heart",
            "DRAREBEX FAT_S", "DRAREBEX BODY", "DRAREBEX BODY_A", null, "IF_B2A", "IF_B7"};
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final List<StandInScale> IN_RANGE = new ArrayList<>();

    /**
     * Body values reported with a weighing, in the units the scale's frames carry: tenths (fat
     * 215 is 21.5 %); water, muscle, protein and bone are tenths of a percent on the fat scales
     * and tenths of a kilogram on the body composition scale (type 4), which also sends lean mass.
     * An impedance of 0 means the scale got none (bare feet missing): type 2 then sends BE.
     */
    public static final class Body {
        public int fat = 215, water = 552, muscle = 401, protein = 183, bone = 40, lean = 0,
                visceral = 60, bodyAge = 32, grade = 80, kcal = 1420, heart = 72, impedance = 500;

        Body copy() {
            Body b = new Body();
            b.fat = fat; b.water = water; b.muscle = muscle; b.protein = protein; b.bone = bone;
            b.lean = lean; b.visceral = visceral; b.bodyAge = bodyAge; b.grade = grade;
            b.kcal = kcal; b.heart = heart; b.impedance = impedance;
            return b;
        }
    }

    private static final class Stored {
        final int user;
        final float kg;
        final Date when;
        final Body body;

        Stored(int user, float kg, Date when, Body body) {
            this.user = user;
            this.kg = kg;
            this.when = when;
            this.body = body;
        }
    }

    public final int deviceType;
    /** The advertised name (a name ending in A makes DeviceScanActivity clear the device's dc). */
    public final String name;
    public final String address;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Body body = new Body();
    private final List<Stored> stored = new ArrayList<>();
    private final List<byte[]> written = new ArrayList<>();
    private final ArrayDeque<byte[]> adverts = new ArrayDeque<>();
    private final Map<BluetoothAdapter.LeScanCallback, byte[]> heard = new IdentityHashMap<>();
    private byte[] advert;
    private Link link;
    /** Body values owed for the weighing until the app sends the user's profile. */
    private boolean owed;
    /** A profile sent while no weighing waited for one, kept for the next weighing. */
    private byte[] profile;
    private float kg;
    /** Display unit in the scale's numbering (0 kg, 2 lb, 3 st), set by a type 8 profile. */
    private int unit;
    private final List<Stored> rest = new ArrayList<>();
    private int restTotal;

    private StandInScale(int deviceType, String name) {
        if (name == null) {
            throw new IllegalArgumentException("no scale of device type " + deviceType);
        }
        this.deviceType = deviceType;
        this.name = name;
        address = String.format(Locale.ENGLISH, "C8:B2:1E:5A:00:%02X", deviceType);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        if (deviceType == 4) {
            body.water = 385;
            body.muscle = 452;
            body.protein = 120;
            body.bone = 28;
            body.lean = 549;
        }
        advert = deviceType == 1 ? record(ffaa(0xA0, 0)) : deviceType == 9 ? record(manufacturer(0, false, 0)) : record(null);
    }

    /** Puts a scale of the device type in range: it advertises from now on. */
    public static StandInScale inRange(int deviceType) {
        return inRange(deviceType, deviceType < 1 || deviceType > 9 ? null : NAMES[deviceType]);
    }

    /** The same, advertising under another name the app takes for that type ("IF_B2": a DC type 8). */
    public static StandInScale inRange(int deviceType, String name) {
        StandInScale scale = new StandInScale(deviceType, name);
        for (StandInScale s : new ArrayList<>(IN_RANGE)) {
            if (s.adapter != scale.adapter) {
                IN_RANGE.remove(s); // left over from an earlier test
            } else if (s.address.equals(scale.address)) {
                s.outOfRange();
            }
        }
        IN_RANGE.add(scale);
        scale.main.post(scale.advertiser);
        return scale;
    }

    /** The scale leaves: it stops advertising and its link, if any, is lost. */
    public void outOfRange() {
        IN_RANGE.remove(this);
        main.removeCallbacks(advertiser);
        Link l;
        synchronized (this) {
            l = link;
        }
        if (l != null && l.up) {
            shadowOf(l.gatt).notifyDisconnection(address);
        }
    }

    public static void allOutOfRange() {
        for (StandInScale s : new ArrayList<>(IN_RANGE)) {
            s.outOfRange();
        }
    }

    /** The body values of the next weighings and of records stored from now on; change at will. */
    public Body body() {
        return body;
    }

    /** True while the app is connected and has turned the scale's notifications on. */
    public synchronized boolean linked() {
        return link != null && link.up && link.notifying;
    }

    /** Every frame the app wrote to the scale, oldest first. */
    public synchronized List<byte[]> written() {
        return new ArrayList<>(written);
    }

    public synchronized byte[] lastWritten() {
        return written.isEmpty() ? null : written.get(written.size() - 1).clone();
    }

    /**
     * Keeps a weighing in the scale's memory, with the body values set now, for a history
     * request: userNumber is the scale's user number (1 to 12; its pin on type 8).
     */
    public synchronized void store(int userNumber, float kg, Date when) {
        stored.add(new Stored(userNumber, kg, when, body.copy()));
    }

    /**
     * Someone steps on the scale: live weights rising to kg, then kg stable. The fat scales send
     * their body values once the app has sent the user's profile (at once if a profile came while
     * no weighing waited for one); type 9 advertises its impedance with the stable weight. A
     * scale over GATT also sends 0 kg when the app turns its notifications on.
     */
    public synchronized void weigh(float kg) {
        this.kg = kg;
        float[] live = {0, kg * 0.5f, kg * 0.9f, kg};
        switch (deviceType) {
            case 1:
                for (float w : live) {
                    adverts.add(record(ffaa(0xA0, w)));
                }
                adverts.add(record(ffaa(0xAA, kg)));
                break;
            case 9:
                for (float w : live) {
                    adverts.add(record(manufacturer(w, false, 0)));
                }
                adverts.add(record(manufacturer(kg, true, 0)));
                adverts.add(record(manufacturer(kg, true, body.impedance)));
                break;
            case 8:
                for (float w : live) {
                    send(cloud(0x0380, temp(w, false)));
                }
                send(cloud(0x0380, temp(kg, true)));
                owed = true;
                break;
            default:
                for (float w : live) {
                    send(weight(liveCode(), w));
                }
                send(weight(deviceType == 3 || deviceType == 4 ? 0x1A : 0xAA, kg));
                owed = deviceType <= 4;
                break;
        }
        if (owed && profile != null) {
            byte[] p = profile;
            profile = null;
            answer(p);
        }
    }

    /** Lets time pass for the app (real time and the main looper's clock), about millis long. */
    public static void pump(long millis) {
        await(() -> false, millis);
    }

    /** Lets time pass until the condition holds (true) or the timeout has passed (false). */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    // ---- advertising

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            byte[] now;
            synchronized (StandInScale.this) {
                if (!adverts.isEmpty()) {
                    advert = adverts.poll();
                }
                now = advert;
                if (link != null && link.up) {
                    now = null; // a connected scale does not advertise
                }
            }
            List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
            heard.keySet().retainAll(scans);
            for (BluetoothAdapter.LeScanCallback scan : scans) {
                if (now != null && heard.get(scan) != now) {
                    heard.put(scan, now);
                    scan.onLeScan(device, -58, now);
                }
            }
            main.postDelayed(this, ADVERT_MS);
        }
    };

    /**
     * A 62-byte scan record: flags, manufacturer data (which the type 1 scale fills so that its
     * weight frame lies at bytes 11 to 18), the complete name, zero padding.
     */
    private byte[] record(byte[] manufacturer) {
        byte[] name = this.name.getBytes();
        byte[] r = new byte[62];
        int i = 0;
        r[i++] = 2;
        r[i++] = 0x01;
        r[i++] = 0x06;
        if (manufacturer != null) {
            r[i++] = (byte) (manufacturer.length + 1);
            r[i++] = (byte) 0xFF;
            System.arraycopy(manufacturer, 0, r, i, manufacturer.length);
            i += manufacturer.length;
        }
        r[i++] = (byte) (name.length + 1);
        r[i++] = 0x09;
        System.arraycopy(name, 0, r, i, name.length);
        return r;
    }

    /** Type 1: company id, four spare bytes, then the FF AA weight frame. */
    private static byte[] ffaa(int code, float kg) {
        byte[] frame = weight(code, kg);
        frame[1] = (byte) 0xAA;
        byte[] m = new byte[14];
        m[0] = 0x5A;
        m[1] = 0x01;
        System.arraycopy(frame, 0, m, 6, 8);
        return m;
    }

    /**
     * Type 9: company id, division (1: the app's division 0, weight in hundredths), weight,
     * impedance, stable nibble A and unit nibble (1 kg), check = low 8 bits of the 6 bytes before.
     */
    private static byte[] manufacturer(float kg, boolean stable, int impedance) {
        int w = Math.round(kg * 100);
        byte[] m = {0x5A, 0x01, 1, hi(w), lo(w), hi(impedance), lo(impedance), (byte) ((stable ? 0xA0 : 0) | 1), 0};
        m[8] = (byte) sum(m, 2, 8);
        return m;
    }

    // ---- GATT

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BleUUIDInfo.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUUIDInfo.CHARACTERISTIC_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleUUIDInfo.CHARACTERISTIC_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        Link l = new Link(gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(l);
        synchronized (this) {
            link = l;
        }
        // The link comes up (or fails, out of range) after connectGatt has returned.
        main.post(() -> {
            if (IN_RANGE.contains(this)) {
                shadow.notifyConnection(address);
            } else {
                l.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    /** Stands between the shadow GATT and the app's callback: the scale's side of the link. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        volatile boolean up, notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            boolean nowUp = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            if (status == BluetoothGatt.GATT_SUCCESS && nowUp == up) {
                return; // a stack reports each change once
            }
            up = nowUp;
            notifying = notifying && up;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            byte[] v = descriptor.getValue();
            boolean was = notifying;
            notifying = up && v != null && v.length > 0 && v[0] != 0;
            app.onDescriptorWrite(g, descriptor, status);
            if (notifying && !was) {
                // awake and empty: the scale shows 0.0
                send(deviceType == 8 ? cloud(0x0380, temp(0, false)) : weight(liveCode(), 0));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            if (v != null) {
                received(v.clone());
            }
        }
    }

    /** One notification to the app; lost unless the app has turned notifications on. */
    private synchronized void send(byte[] frame) {
        Link l = link;
        if (l == null || !l.up || !l.notifying) {
            return;
        }
        l.notify.setValue(frame);
        l.app.onCharacteristicChanged(l.gatt, l.notify, frame.clone());
    }

    private synchronized void received(byte[] v) {
        written.add(v);
        answer(v);
    }

    private void answer(byte[] v) {
        if (deviceType == 8) {
            cloudCommand(v);
        } else {
            command(v);
        }
    }

    // ---- "FF A5" scales: 8 bytes FF A5 d2 d3 d4 d5 code check, check = low 8 bits of bytes 2 to 6;
    //      the app writes FE cmd f2..f6 check, check = low 8 bits of bytes 1 to 6 (0 to 6 for 0x32).

    private void command(byte[] v) {
        if (v.length != 8 || v[0] != (byte) 0xFE) {
            return;
        }
        int cmd = v[1] & 0xFF;
        if (v[7] != (byte) sum(v, cmd == 0x32 ? 0 : 1, 7)) {
            return;
        }
        switch (cmd) {
            case 0x10: // user profile: 0x80 woman + user number, age, cm, ft * 120 + in
                send(ack(cmd));
                if (owed) {
                    owed = false;
                    bodyFrames(v[2] & 0x0F);
                } else {
                    profile = v;
                }
                break;
            case 0x20:
            case 0x21:
                history(cmd, v[2] & 0xFF);
                break;
            case 0x51: // heart rate test: the rate settles
                send(frame(0x51, body.heart - 6, 0, 0, 0, 0));
                send(frame(0x51, body.heart, 0, 0, 0, 0));
                break;
            case 0x32: // alarm set
                send(ack(cmd));
                break;
            default:
                break;
        }
    }

    private void bodyFrames(int user) {
        Body b = body;
        switch (deviceType) {
            case 2:
                if (b.impedance == 0) {
                    send(frame(0xA5, 0, 0, 0, 0, 0xBE));
                } else {
                    fatFrames(b, kg, user);
                }
                break;
            case 3:
                send(weight(0x10, kg));
                send(frame(0x53, b.heart, 0, 0, 0, 0));
                fatFrames(b, kg, user);
                break;
            case 4: // body values as decimal digits
                send(weight(0x1A, kg));
                send(frame(0xA5, dec(b.fat / 100), dec(b.fat), 0, 0, 0xB0));
                send(frame(0xA5, dec(b.visceral / 100), dec(b.visceral), dec(b.water / 100), dec(b.water), 0xB1));
                send(frame(0xA5, dec(b.lean / 100), dec(b.lean), dec(b.protein / 100), dec(b.protein), 0xB2));
                send(frame(0xA5, 0, dec(b.bodyAge), 0, dec(b.grade), 0xB3));
                send(frame(0xA5, dec(b.muscle / 100), dec(b.muscle), dec(b.bone), dec(b.bone / 100), 0xC0));
                send(frame(0xA5, dec(b.kcal / 100), dec(b.kcal), 0, 0, 0xD0));
                break;
            default:
                break;
        }
    }

    private void fatFrames(Body b, float kg, int user) {
        int waterKg = Math.round(kg * b.water / 100f);
        send(frame(0xA5, hi(b.fat), lo(b.fat), hi(b.water), lo(b.water), 0xB0));
        send(frame(0xA5, hi(b.visceral), lo(b.visceral), hi(waterKg), lo(waterKg), 0xB1));
        send(frame(0xA5, hi(b.lean), lo(b.lean), hi(b.protein), lo(b.protein), 0xB2));
        send(frame(0xA5, 0, b.bodyAge, 0, b.grade, 0xB3));
        send(frame(0xA5, hi(b.muscle), lo(b.muscle), lo(b.bone), hi(b.bone), 0xC0));
        send(frame(0xA5, hi(b.kcal), lo(b.kcal), 0, 0, 0xD0));
        send(frame(0xA5, 0, user, 0, 0, 0xE0));
    }

    /**
     * 0x20 for a user number: FF A5 20 00 00 00 00 20, up to HISTORY_PAGE records, then F0 with
     * the records sent so far and the total; 0x21 then gets FF A5 21 .. 21, the rest and F0.
     */
    private void history(int cmd, int user) {
        if (cmd == 0x20) {
            List<Stored> mine = new ArrayList<>();
            for (Stored s : stored) {
                if (s.user == user) {
                    mine.add(s);
                }
            }
            int n = Math.min(HISTORY_PAGE, mine.size());
            send(ack(cmd));
            for (int i = 0; i < n; i++) {
                recordFrames(mine.get(i), i + 1);
            }
            send(frame(0xA5, n, mine.size(), 0, 0, 0xF0));
            rest.clear();
            rest.addAll(mine.subList(n, mine.size()));
            restTotal = mine.size();
        } else if (!rest.isEmpty()) {
            send(ack(cmd));
            for (int i = 0; i < rest.size(); i++) {
                recordFrames(rest.get(i), restTotal - rest.size() + i + 1);
            }
            send(frame(0xA5, restTotal, restTotal, 0, 0, 0xF0));
            rest.clear();
        }
    }

    private void recordFrames(Stored s, int index) {
        Calendar c = Calendar.getInstance();
        c.setTime(s.when);
        int day = c.get(Calendar.DAY_OF_YEAR);
        send(weight(0xAA, s.kg));
        fatFrames(s.body, s.kg, s.user);
        send(frame(0xA5, 0, 0, 0, index, 0xE1));
        send(frame(0xA5, c.get(Calendar.YEAR) - 2000, hi(day), lo(day), index, 0xE2));
    }

    private int liveCode() {
        return deviceType == 3 ? 0xF1 : deviceType == 4 ? 0x10 : 0xA0;
    }

    private static byte[] weight(int code, float kg) {
        int kg10 = Math.round(kg * 10);
        int lb10 = Math.round(kg * 22.046226f);
        return frame(0xA5, hi(kg10), lo(kg10), hi(lb10), lo(lb10), code);
    }

    private static byte[] ack(int cmd) {
        return frame(0xA5, cmd, 0, 0, 0, 0);
    }

    private static byte[] frame(int b1, int b2, int b3, int b4, int b5, int b6) {
        byte[] f = {(byte) 0xFF, (byte) b1, (byte) b2, (byte) b3, (byte) b4, (byte) b5, (byte) b6, 0};
        f[7] = (byte) sum(f, 2, 7);
        return f;
    }

    /** Two decimal digits of v in one byte: 32 gives 0x32. */
    private static byte dec(int v) {
        return (byte) ((v / 10 % 10) << 4 | v % 10);
    }

    // ---- type 8: 10 00 00 C5, length of the whole frame, function (2 bytes), data, check = low 8
    //      bits of the bytes from the length through the data.

    private void cloudCommand(byte[] v) {
        int n = v.length;
        if (n < 8 || v[0] != 0x10 || v[1] != 0 || v[2] != 0 || v[3] != (byte) 0xC5
                || (v[4] & 0xFF) != n || v[n - 1] != (byte) sum(v, 4, n - 1)) {
            return;
        }
        int fun = (v[5] & 0xFF) << 8 | v[6] & 0xFF;
        byte[] data = Arrays.copyOfRange(v, 7, n - 1);
        if (fun == 0x0381 && data.length >= 9) {
            // user: pin (2), age, sex, cm, life mode, kg (2), unit
            unit = data[8] & 0x0F;
            if (owed) {
                owed = false;
                send(cloud(0x0381, data)); // impedance measured
                send(cloud(0x0382, result(0x00, data[0], data[1], kg, body, 0)));
            } else {
                profile = v;
            }
        } else if (fun == 0x0382 && data.length >= 2) {
            String pin = String.format(Locale.ENGLISH, "%02x%02x", data[0], data[1]);
            for (Stored s : stored) {
                if (String.format(Locale.ENGLISH, "%04d", s.user).equals(pin)) {
                    long ago = (System.currentTimeMillis() - s.when.getTime()) / 1000;
                    send(cloud(0x0382, result(0x01, data[0], data[1], s.kg, s.body, ago)));
                }
            }
            send(cloud(0x0382, result(0xFF, data[0], data[1], 0, null, 0)));
        }
    }

    private static byte[] cloud(int fun, byte[] data) {
        int n = data.length + 8;
        byte[] f = new byte[n];
        f[0] = 0x10;
        f[3] = (byte) 0xC5;
        f[4] = (byte) n;
        f[5] = hi(fun);
        f[6] = lo(fun);
        System.arraycopy(data, 0, f, 7, data.length);
        f[n - 1] = (byte) sum(f, 4, n - 1);
        return f;
    }

    /** 0380 data: kg, lb, division nibble (0: tenths) and unit nibble, then aa when stable. */
    private byte[] temp(float kg, boolean stable) {
        int kg10 = Math.round(kg * 10);
        int lb10 = Math.round(kg * 22.046226f);
        return new byte[]{hi(kg10), lo(kg10), hi(lb10), lo(lb10), (byte) unit, (byte) (stable ? 0xAA : 0)};
    }

    /**
     * 0382 data: flag (00 live, 01 stored, ff end), pin, kg, fat, impedance, water, muscle, bone,
     * kcal (2 bytes each), seconds since the weighing (4 bytes), division and heart rate nibbles;
     * the end frame (no body) carries zeros.
     */
    private static byte[] result(int flag, byte pin1, byte pin2, float kg, Body b, long secondsAgo) {
        int kg10 = Math.round(kg * 10);
        int[] values = b == null ? new int[7] : new int[]{kg10, b.fat, b.impedance, b.water, b.muscle, b.bone, b.kcal};
        byte[] d = new byte[22];
        d[0] = (byte) flag;
        d[1] = pin1;
        d[2] = pin2;
        for (int i = 0; i < values.length; i++) {
            d[3 + 2 * i] = hi(values[i]);
            d[4 + 2 * i] = lo(values[i]);
        }
        for (int i = 0; i < 4; i++) {
            d[17 + i] = (byte) (secondsAgo >> (24 - 8 * i));
        }
        return d;
    }

    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i] & 0xFF;
        }
        return s & 0xFF;
    }

    private static byte hi(int v) {
        return (byte) (v >> 8);
    }

    private static byte lo(int v) {
        return (byte) v;
    }
}
