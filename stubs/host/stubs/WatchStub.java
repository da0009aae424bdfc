// Stand-in for the watch: plays the Pebble watch app through PebbleKit's broadcasts under Robolectric.
// pump() reads what the phone sent (START, SEND key 1), records each packet without its CRC and answers
// with RECEIVE key 2 packets (CRC appended) in the layouts of com.cylevel.commands and SWEventDetails.
package stubs;

import android.app.Application;
import android.content.Intent;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.json.JSONException;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class WatchStub
{
	public static final String VERSION = "2.7.9";
	private static final UUID APP_UUID = UUID.fromString("efd2a1d1-67eb-44c4-910c-b3ed733eba65");
	/** Summary bytes (one per record) in each data packet. */
	private static final int DATA_LEN = 40;

	/** False: the watch is out of reach; what the phone sends is still recorded but not answered. */
	public boolean m_b_on = true;
	private final Application m_app;
	private final String m_s_mac;
	private final List<byte[]> m_u_received = new ArrayList<byte[]>();
	private final List<byte[]> m_u_data = new ArrayList<byte[]>();
	private int m_i_read = 0;
	private int m_i_transaction = 0;
	private int m_i_battery = 80;
	private int m_i_eventId = 0;

	/** mac as AA:BB:CC:DD:EE:FF. */
	public WatchStub(Application app, String mac)
	{
		m_app = app;
		m_s_mac = mac;
	}

	/** Answers what the phone broadcast since the last call, then runs the main looper. */
	public void pump()
	{
		List<Intent> sent = shadowOf(m_app).getBroadcastIntents();
		while(m_i_read < sent.size())
		{
			Intent intent = sent.get(m_i_read++);
			byte[] packet = null;
			if(Constants.INTENT_APP_START.equals(intent.getAction()))
			{
				// The watch app has started: it offers the handshake itself.
				packet = new byte[] {1, 6, 0x61, 0};
			}
			else if(Constants.INTENT_APP_SEND.equals(intent.getAction()))
			{
				try
				{
					byte[] bytes = PebbleDictionary.fromJson(intent.getStringExtra(Constants.MSG_DATA)).getBytes(1);
					packet = Arrays.copyOf(bytes, bytes.length - 2);
				}
				catch(JSONException e)
				{
					throw new IllegalStateException(e);
				}
				m_u_received.add(packet);
			}
			if(packet != null && m_b_on)
			{
				answer(packet);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Pumps until cond holds or timeoutMs of real time has passed (the phone's sender and timers are real threads). */
	public boolean runUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while(true)
		{
			pump();
			if(cond.getAsBoolean())
			{
				return true;
			}
			if(System.currentTimeMillis() > end)
			{
				return false;
			}
			Thread.sleep(10);
		}
	}

	/** Packets the phone sent, without CRC, oldest first. */
	public List<byte[]> received()
	{
		return m_u_received;
	}

	/** The last packet the phone sent with this command code (byte 2), or null. */
	public byte[] last(int code)
	{
		for(int i = m_u_received.size() - 1; i >= 0; i--)
		{
			if(m_u_received.get(i)[2] == (byte) code)
			{
				return m_u_received.get(i);
			}
		}
		return null;
	}

	public void setBattery(int percent)
	{
		m_i_battery = percent;
	}

	/**
	 * Sends an event summary (109) of the SWEventTypes type. Its dataPackets jumbo packets (92), one
	 * summary byte per record, go out when the phone asks with GetEventDetails.
	 */
	public void sendEvent(int type, int eventId, int dataPackets)
	{
		m_u_data.clear();
		for(int i = 0; i < dataPackets; i++)
		{
			byte[] data = new byte[DATA_LEN + 1];
			data[0] = (byte) i;
			for(int j = 1; j <= DATA_LEN; j++)
			{
				data[j] = (byte) ((i * DATA_LEN + j) % 100);
			}
			m_u_data.add(packet(92, DATA_LEN + 7, data));
		}
		summary(type, eventId, dataPackets * DATA_LEN);
	}

	/** Medication acknowledged (13) or ignored (14): a summary, then the name packet on request. */
	public void sendMedAck(int type, String name)
	{
		m_u_data.clear();
		m_u_data.add(packet(92, 28, name.getBytes()));
		summary(type, m_i_eventId + 1, 0);
	}

	/** The Pebble app reports the watch connected; the phone then relaunches the watch app. */
	public void connected()
	{
		m_b_on = true;
		m_app.sendBroadcast(new Intent(Constants.INTENT_PEBBLE_CONNECTED).putExtra("address", m_s_mac));
	}

	public void disconnected()
	{
		m_b_on = false;
		m_app.sendBroadcast(new Intent(Constants.INTENT_PEBBLE_DISCONNECTED).putExtra("address", m_s_mac));
	}

	private void answer(byte[] in)
	{
		switch(in[2])
		{
		case 0x61: // HandShaking: the MAC as 12 ASCII hex characters
			transmit(packet(96, 18, m_s_mac.replace(":", "").toUpperCase().getBytes()));
			break;
		case 0x70: // GetVersion
			transmit(packet(113, 17, VERSION.getBytes()));
			break;
		case 0x66: // SetAlgoInfo: the parameters back
			transmit(packet(103, 17, Arrays.copyOfRange(in, 4, 15)));
			break;
		case 0x26: // SetCurrentTime: the time back
			transmit(packet(-100, 14, Arrays.copyOfRange(in, 4, 12)));
			break;
		case (byte) 0x94: // Ping: version (11 bytes), battery big-endian
			byte[] status = Arrays.copyOf(VERSION.getBytes(), 13);
			status[11] = (byte) (m_i_battery >> 8);
			status[12] = (byte) m_i_battery;
			transmit(packet(-107, 19, status));
			break;
		case 0x3E: // SetMedicalReminder (ack period, name): the name back
			transmit(packet(63, 28, Arrays.copyOfRange(in, 6, 28)));
			break;
		case 0x6E: // GetEventDetails: all data packets of the event
			for(byte[] data : m_u_data)
			{
				transmit(data);
			}
			m_u_data.clear();
			break;
		case (byte) 0x86: // SetEventStatus
			transmit(packet(-121, 6, new byte[0]));
			break;
		default:
			break;
		}
	}

	/** 32 bytes with CRC; sensitivity and seizure duration are the last ones the phone set. */
	private void summary(int type, int eventId, int records)
	{
		m_i_eventId = eventId;
		byte[] algo = last(0x66);
		if(algo == null)
		{
			algo = new byte[15];
		}
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		transmit(packet(109, 32, new byte[] {(byte) (eventId >> 8), (byte) eventId, (byte) type, (byte) m_u_data.size(),
				(byte) (records >> 8), (byte) records, (byte) (records >> 8), (byte) records, algo[4], 0, algo[6], 0, 0, 0, 0, 0,
				(byte) (year >> 8), (byte) year, (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
				(byte) (now.get(Calendar.DAY_OF_WEEK) - 1), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
				(byte) now.get(Calendar.SECOND), 0}));
	}

	/** Header 01, length (with CRC), code, subtype 0, then payload from byte 4, zero-padded. */
	private static byte[] packet(int code, int length, byte[] payload)
	{
		byte[] packet = new byte[length - 2];
		packet[0] = 1;
		packet[1] = (byte) length;
		packet[2] = (byte) code;
		System.arraycopy(payload, 0, packet, 4, Math.min(payload.length, length - 6));
		return packet;
	}

	/** Appends the CRC (poly 0x1021, init 0xFFFF, bits LSB first, low byte first) and broadcasts RECEIVE. */
	private void transmit(byte[] packet)
	{
		int crc = 0xFFFF;
		for(byte b : packet)
		{
			for(int j = 0; j < 8; j++)
			{
				crc = ((crc << 1) & 0xFFFF) ^ ((((crc >> 15) ^ (b >> j)) & 1) * 0x1021);
			}
		}
		byte[] bytes = Arrays.copyOf(packet, packet.length + 2);
		bytes[packet.length] = (byte) crc;
		bytes[packet.length + 1] = (byte) (crc >> 8);
		PebbleDictionary data = new PebbleDictionary();
		data.addBytes(2, bytes);
		m_app.sendBroadcast(new Intent(Constants.INTENT_APP_RECEIVE).putExtra(Constants.APP_UUID, APP_UUID)
				.putExtra(Constants.TRANSACTION_ID, m_i_transaction++ & 0xFF).putExtra(Constants.MSG_DATA, data.toJsonString()));
	}
}
