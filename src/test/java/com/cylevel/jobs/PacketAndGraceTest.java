package com.cylevel.jobs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.cylevel.commands.GetEventDetailsCommand;
import com.cylevel.commands.GetVersionCommand;
import com.cylevel.commands.HandShakingCommand;
import com.cylevel.commands.PingCommand;
import com.cylevel.commands.SWCommand;
import com.cylevel.commands.SetEventStatusCommand;
import com.cylevel.core.Core;
import com.cylevel.events.SWEventDetails;
import com.cylevel.events.SWEventTypes;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.communication.SWServerManager;
import com.cylevel.smartwatch.core.FiveDigitCodeStore;
import com.cylevel.smartwatch.guiengine.SubscriptionErrorDialog;
import com.cylevel.smartwatch.utilities.HeartBeatBroadcastReceiver;
import com.cylevel.testing.AppTest;

import java.util.Arrays;

import org.junit.Test;

import stubs.WatchStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under area B: the watch packets' CRC and parsing, and the offline grace of the subscription check. */
public class PacketAndGraceTest extends AppTest
{
	private static final String MAC = "AA:BB:CC:DD:EE:01";
	private static final String COUNT = "SHARED_PREFERENCES_COULD_NOT_CHECK_SUBSCRIPTION_CNT";

	/** SWCommand.getCRC (appended by SWCommunication's sender): CRC-16 0x1021, init 0xFFFF, bits LSB first, low byte first. */
	@Test
	public void packetsCarryTheirCrcAndRepliesParse()
	{
		assertArrayEquals(bytes(1, 6, 0x70, 0, 0x9C, 0xE1), wire(new GetVersionCommand()));
		assertArrayEquals(bytes(1, 6, 0x94, 0, 0xED, 0x7E), wire(new PingCommand()));
		assertArrayEquals(bytes(1, 7, 0x86, 0, 0, 0x6D, 0x1B), wire(new SetEventStatusCommand()));
		assertArrayEquals(bytes(1, 7, 0x6E, 0, 0, 0x9E, 0xDD), wire(new GetEventDetailsCommand()));
		// the handshake carries a CRC of itself (bytes 4-5 zero) and then its own
		assertArrayEquals(bytes(1, 6, 0x61, 0, 0x4D, 0x39, 0x17, 3), wire(new HandShakingCommand()));

		byte[] handshake = reply(18, 0x60, "AABBCCDDEE01".getBytes());
		assertEquals(MAC, new HandShakingCommand().parse(handshake));
		handshake[1] = 17;
		assertNull(new HandShakingCommand().parse(handshake));
		assertEquals("2.7.0", new GetVersionCommand().parse(reply(17, 0x71, "2.7.0".getBytes())));
		byte[] ping = reply(19, 0x95, Arrays.copyOf("2.7.0".getBytes(), 13));
		ping[16] = 85;
		assertEquals("2.7.0-85", new PingCommand().parse(ping));
		ping[1] = 18;
		assertEquals("", new PingCommand().parse(ping));

		// SWEventDetails.parseEventSummary: the event id is high byte then low byte, the low one unsigned
		SWEventDetails.getInstance().reset();
		SWEventDetails.getInstance().parse(reply(32, 0x6D, bytes(0x13, 0xED, SWEventTypes.NO_SEIZURE)));
		assertEquals(0x13ED, SWEventDetails.getInstance().getEventDetails().getEventID());
		SWEventDetails.getInstance().reset();
	}

	/**
	 * HeartBeatBroadcastReceiver.handleGracePeriodForSubscriptionCouldNotCheckedCase: offline, the first failing day
	 * stores 0 and lets the watch in; each later failing day adds 1, the same day adds nothing; at 5 the watch is
	 * disconnected.
	 */
	@Test
	public void offlineGraceCountsDistinctFailingDays() throws Exception
	{
		Core.getInstance().setSubscriptionValidForWatch(null);
		FiveDigitCodeStore.save5digitCode(MAC, "12345");
		passFirstLaunch();
		startApp();
		// the token first (the one-shot check it arms shows it has it), then no data connection
		assertTrue(waitFor(() -> heartBeat(false) != null && SWServerManager.getInstance().getReceivedTokenString() != null, 20000));
		shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		WatchStub watch = new WatchStub(main(), MAC);
		assertTrue(watch.runUntil(() -> watchStatus() == 0 && MAC.equals(Main.getBTController().getCurrentSmartWatch().getSmartWatchAddress()), 10000));

		heartBeat(true).operation.send(app(), 0, new Intent());
		assertTrue(waitFor(() -> "0".equals(Main.getSharedPreferences().getString(COUNT, null)), 10000));
		watch.connected();
		assertTrue(watch.runUntil(() -> watchStatus() == 1, 10000));

		Main.getEditor().putString(COUNT, "4")
				.putString("SHARED_PREFERENCES_LAST_SUBSCRIPTION_COULD_NOT_CHECK_DATE", "" + (System.currentTimeMillis() - 86400000L)).commit();
		heartBeat(true).operation.send(app(), 0, new Intent());
		assertTrue(watch.runUntil(() -> errors().length() > 0 && watch.last(0x5E) != null, 10000));
		assertEquals("5", Main.getSharedPreferences().getString(COUNT, null));
		assertEquals(0, watchStatus());
		assertEquals("Could not check subscription. Hence Smart Watch is disconnected. Please ensure Internet Connectivity.\n", errors());

		heartBeat(true).operation.send(app(), 0, new Intent());
		assertTrue(waitFor(() -> errors().contains("\nCould not check subscription. Please ensure Internet Connectivity."), 10000));
		assertEquals("5", Main.getSharedPreferences().getString(COUNT, null));
	}

	private static byte[] bytes(int... values)
	{
		byte[] out = new byte[values.length];
		for(int i = 0; i < values.length; i++)
		{
			out[i] = (byte) values[i];
		}
		return out;
	}

	/** The command's packet and CRC, as SWCommunication's sender puts them on the wire. */
	private static byte[] wire(SWCommand command)
	{
		byte[] packet = command.createPacket();
		byte[] out = Arrays.copyOf(packet, packet.length + 2);
		System.arraycopy(command.getCRC(packet), 0, out, packet.length, 2);
		return out;
	}

	/** A watch reply: header, declared length, code, payload from byte 4, two CRC bytes (unchecked by the app). */
	private static byte[] reply(int length, int code, byte[] payload)
	{
		byte[] out = new byte[length];
		out[0] = 1;
		out[1] = (byte) length;
		out[2] = (byte) code;
		System.arraycopy(payload, 0, out, 4, payload.length);
		return out;
	}

	/** The messages of the SubscriptionErrorDialogs shown, one a line. */
	private String errors()
	{
		StringBuilder out = new StringBuilder();
		activity.getSupportFragmentManager().executePendingTransactions();
		for(Fragment fragment : activity.getSupportFragmentManager().getFragments())
		{
			if(fragment instanceof SubscriptionErrorDialog && fragment.isAdded())
			{
				out.append(texts(fragment.getView()).split("\n")[0]).append('\n');
			}
		}
		return out.toString();
	}
}
