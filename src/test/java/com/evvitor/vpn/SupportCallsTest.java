/*
 * Robolectric tests that pin down what the support classes return for chosen inputs. These cover
 * config text nesting and escaping, packet bytes and length prefixes, hex output, preference
 * defaults, parcel round trips, duration strings, the VpnState reset and event-bus error handling.
 * The private reflection helpers work as a chain: fill writes a value into each non-static field,
 * the object is parcelled or copied, and assertSameFields compares the result field by field.
 * VpnState is static and shared across tests, so tearDown clears it after each one and test order
 * does not matter.
 */
package com.evvitor.vpn;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvitor.vpn.connection.data.VpnInfo;
import com.evvitor.vpn.model.DeviceInfo;
import com.evvitor.vpn.model.VpnState;
import com.ralnetor.support.ConfigWriter;
import com.ralnetor.support.IoUtils;
import com.ralnetor.support.PacketWriter;
import com.ralnetor.support.Prefs;
import com.ralnetor.support.eventbus.LoggingEventBus;
import com.ralnetor.test.R;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The support classes do what their code says. */
@RunWith(RobolectricTestRunner.class)
public class SupportCallsTest {

    /**
     * VpnState.reset() leaves lastTime, connected and blockIpList alone, as the reset test shows,
     * so those three are cleared by hand afterwards.
     */
    @After
    public void tearDown() {
        VpnState.reset();
        VpnState.lastTime = 0;
        VpnState.connected = false;
        VpnState.blockIpList = null;
    }

    @Test
    public void configWriterNestsEscapesAndIgnoresBadKeys() {
        // Keys with a space, null, empty, '=' or '#' are dropped, and setting "a" again changes
        // its value but keeps its first position. Dotted keys open nested blocks, a null value
        // prints with nothing after '=', and the int 5 is quoted like a string.
        String out = new ConfigWriter().set("a", "1").set("b", "x").set("s.t.u", "q\"t").set("s.n", (String) null)
                .set("bad key", "-").set(null, "-").set("", "-").set("k=v", "-").set("#c", "-")
                .set("s.i", 5).set("a", "2").build();
        // Inside block s, the plain entries n and i come out before the nested block t, even
        // though s.t.u was set first; the inner quote is escaped as \".
        assertEquals("a=\"2\"\nb=\"x\"\ns {\nn=\ni=\"5\"\nt {\nu=\"q\\\"t\"\n}\n}\n", out);
    }

    @Test
    public void packetWriterGrowsAndKeepsLowBitsOfPrefixes() {
        // A 300-byte payload makes the one-byte length prefix keep 300 & 0xff = 44.
        byte[] b300 = new byte[300];
        b300[0] = 5;
        // A payload of 65537 bytes makes the two-byte prefix keep 65537 & 0xffff = 1, and its last
        // byte is marked so the tail can be checked.
        byte[] big = new byte[65537];
        big[65536] = 7;
        // writeMedium keeps only the low three bytes of 0x7f123456, giving 12 34 56, and all
        // multi-byte values are written high byte first.
        byte[] out = new PacketWriter().writeByte((byte) 1).writeMedium(0x7f123456).writeShort((short) 0xabcd)
                .writeInt(0x01020304).writeLengthPrefixedBytes(b300).writeShortPrefixedBytes(big).toByteArray();
        // The fixed-width writes take 1 + 3 + 2 + 4 = 10 bytes, then 1 + 300 and 2 + 65537, for
        // 65850 in total, far past any small starting buffer.
        assertEquals(10 + 301 + 2 + 65537, out.length);
        assertArrayEquals(new byte[] {1, 0x12, 0x34, 0x56, (byte) 0xab, (byte) 0xcd, 1, 2, 3, 4, 44, 5},
                Arrays.copyOf(out, 12));
        // Byte 310 is the last byte of b300 (11..310), bytes 311 and 312 are the short prefix 00
        // 01, and byte 313 is big[0].
        assertArrayEquals(new byte[] {0, 0, 1, 0}, Arrays.copyOfRange(out, 310, 314));
        assertEquals(7, out[out.length - 1]);
    }

    @Test
    public void ioUtilsHexAndBadUrl() {
        // Each byte becomes two lowercase digits with its sign ignored: 0x0a gives "0a" and -1
        // gives "ff".
        assertEquals("000a7f80ff", IoUtils.toHex(new byte[] {0, 0x0a, 0x7f, (byte) 0x80, -1}));
        // A string that does not parse as a URL gives null instead of an exception.
        assertNull(IoUtils.openStream("no url"));
    }

    @Test
    public void prefsRoundTripAndDefaults() {
        // Prefs needs a context before any get or put.
        Prefs.setContext(RuntimeEnvironment.getApplication());
        Prefs.putInt("g.i", 7);
        // 1L << 40 lies beyond int range, so the value shows whether the long is kept whole.
        Prefs.putLong("g.l", 1L << 40);
        Prefs.putBoolean("g.b", true);
        assertEquals(7, Prefs.getInt("g.i", 0));
        assertEquals(1L << 40, Prefs.getLong("g.l", 0));
        assertTrue(Prefs.getBoolean("g.b", false));
        // A key that was never written returns the caller's default for each of the three types.
        assertEquals(-3, Prefs.getInt("g.none", -3));
        assertEquals(-4L, Prefs.getLong("g.none", -4L));
        assertTrue(Prefs.getBoolean("g.none", true));
    }

    @Test
    public void deviceInfoParcelAndBlockIps() throws Exception {
        DeviceInfo d = fill(new DeviceInfo());
        assertSameFields(d, unparcel(d, DeviceInfo.CREATOR));
        d.setBlockIps("1.2.3.4/24,bad,5.6.7.8/8/1,9.9.9.9/32");
        List<DeviceInfo.BlockIp> ips = d.getBlockIpList();
        assertEquals(2, ips.size());
        assertEquals("1.2.3.4", ips.get(0).ip);
        assertEquals("24", ips.get(0).prefix);
        assertEquals("9.9.9.9", ips.get(1).ip);
        // A null list string gives an empty list, not null.
        d.setBlockIps(null);
        assertTrue(d.getBlockIpList().isEmpty());
    }

    @Test
    public void forDateTimeAvailableBranches() {
        Context c = RuntimeEnvironment.getApplication();
        // Inputs are milliseconds, so s is one second.
        long s = 1000, h = 3600 * s, day = 24 * h;
        // A negative duration is shown as zero minutes and zero seconds.
        assertEquals(c.getString(R.string.hour_minute_second, 0, 0), DeviceInfo.forDateTimeAvailable(-5 * s));
        // At ten days and one hour, only the day count is shown; at nine days (next line), days
        // and hours are shown.
        assertEquals(c.getString(R.string.days10, 10), DeviceInfo.forDateTimeAvailable(10 * day + h));
        assertEquals(c.getString(R.string.dayhour, 9, 5), DeviceInfo.forDateTimeAvailable(9 * day + 5 * h + 6 * s));
        // 2 h + 184 s is 2 h 3 min 4 s; at an hour or more the seconds are dropped.
        assertEquals(c.getString(R.string.hour_minute, 2, 3), DeviceInfo.forDateTimeAvailable(2 * h + 184 * s));
        // 184999 ms is 3 min 4.999 s, so the seconds are cut, not rounded, to 4.
        assertEquals(c.getString(R.string.hour_minute_second, 3, 4), DeviceInfo.forDateTimeAvailable(184999));
    }

    @Test
    public void vpnInfoParcelAndCopy() throws Exception {
        VpnInfo v = fill(new VpnInfo());
        assertSameFields(v, unparcel(v, VpnInfo.CREATOR));
        // copy() must give a new object with equal field values.
        VpnInfo copy = v.copy();
        assertNotSame(v, copy);
        assertSameFields(v, copy);
    }

    @Test
    public void vpnStateResetClearsSessionKeepsRest() {
        // The list reference is kept to check that reset() empties it in place instead of
        // replacing it.
        List<VpnInfo> list = VpnState.vpnList;
        list.add(new VpnInfo());
        List<DeviceInfo.BlockIp> ips = new ArrayList<>();
        // Every field gets a non-default value so that the assertions can tell what reset()
        // touches.
        VpnState.selectedIndex = 0;
        VpnState.selectedName = "sku";
        VpnState.startTime = 9;
        VpnState.lastIndex = 3;
        VpnState.pendingIndex = 4;
        VpnState.lastTime = 5;
        VpnState.connected = true;
        VpnState.blockIpList = ips;
        VpnState.reset();
        assertSame(list, VpnState.vpnList);
        assertTrue(list.isEmpty());
        assertEquals(-1, VpnState.selectedIndex);
        assertNull(VpnState.selectedName);
        assertEquals(0, VpnState.startTime);
        // lastIndex and pendingIndex are boxed, so they are unboxed before comparison.
        assertEquals(-1, (int) VpnState.lastIndex);
        assertEquals(-1, (int) VpnState.pendingIndex);
        // lastTime, connected and blockIpList survive reset().
        assertEquals(5, VpnState.lastTime);
        assertTrue(VpnState.connected);
        assertSame(ips, VpnState.blockIpList);
        // A null list is replaced by a new empty one on reset().
        VpnState.vpnList = null;
        VpnState.reset();
        assertTrue(VpnState.vpnList.isEmpty());
    }

    @Test
    public void loggingEventBusSwallowsSubscriberException() {
        // The subscriber throws on every event; post must not pass the exception on, and calls ==
        // 1 shows the handler ran once.
        Thrower t = new Thrower();
        LoggingEventBus bus = new LoggingEventBus("T");
        bus.register(t);
        bus.post("x");
        assertEquals(1, t.calls);
    }

    /**
     * A handler that counts each String event and then throws with the event as its message.
     */
    public static class Thrower {
        int calls;

        @Subscribe
        public void on(String event) {
            calls++;
            throw new IllegalStateException(event);
        }
    }

    /** Gives every instance field a distinct non-default value. */
    private static <T> T fill(T o) throws Exception {
        // Numbering starts at 2 and moves on for every field, even those of other types, which are
        // left unset. So each int, long and String field gets its own value, and every boolean
        // becomes true.
        int i = 2;
        for (Field f : fields(o)) {
            Class<?> t = f.getType();
            if (t == String.class) f.set(o, f.getName() + i);
            else if (t == int.class) f.setInt(o, i);
            else if (t == long.class) f.setLong(o, i * 1000L);
            else if (t == boolean.class) f.setBoolean(o, true);
            i++;
        }
        return o;
    }

    /**
     * Values are read from b with a's Field objects, so b must be of a's class; a mismatch names
     * the field.
     */
    private static void assertSameFields(Object a, Object b) throws Exception {
        for (Field f : fields(a)) {
            assertEquals(f.getName(), f.get(a), f.get(b));
        }
    }

    /**
     * Only fields declared on the object's own class are taken, not inherited ones; setAccessible
     * lets fill and assertSameFields reach private fields.
     */
    private static List<Field> fields(Object o) {
        List<Field> list = new ArrayList<>();
        for (Field f : o.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static <T extends Parcelable> T unparcel(T o, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        o.writeToParcel(p, 0);
        // Writing leaves the position at the end; without the rewind, createFromParcel would read
        // from the end of the data.
        p.setDataPosition(0);
        T r = creator.createFromParcel(p);
        // The result has already been built, so the parcel can go back to the pool.
        p.recycle();
        return r;
    }
}
