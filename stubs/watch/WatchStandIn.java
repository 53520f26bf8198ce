/*
 * Stand-in for the dive watch, a device these machines lack. It sits on one end of a
 * pseudo-terminal pair (socat links the other end as /dev/ttyUSB0) and answers the frames that
 * WatchConnectionSwingWorker sends: A0 A2, 2-byte length, payload, 15-bit checksum, B0 B3.
 * It keeps the watch's state: a 64 KB EEPROM (dives from address 0, watch info at 0xFC00), the
 * program flash sectors written by 0x28, the unit flags, the clock and the settings block.
 * Every answer comes from that state. Changes are logged on standard output.
 *
 * Run: java stubs/watch/WatchStandIn.java <pty> <dives.hex> [project number] [version]
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class WatchStandIn {

	static final int EEPROM_KB = 64;
	static final int INFO_ADDRESS = 0xFC00;

	final byte[] eeprom = new byte[EEPROM_KB * 1024];
	final byte[][] program = new byte[256][];
	final int project;
	String version;
	byte depthImperial, tempFahrenheit, time12h, updateStatus;
	byte[] clock = new byte[6];
	byte[] settings = new byte[16];
	boolean unprotected;

	WatchStandIn(String divesHex, int project, String version) throws IOException {
		this.project = project;
		this.version = version;
		Arrays.fill(eeprom, 0, INFO_ADDRESS, (byte) 0xFF);
		int address = 0;
		for (String line : Files.readAllLines(Path.of(divesHex))) {
			if (line.startsWith("#"))
				continue;
			for (String hex : line.trim().split("\\s+"))
				if (!hex.isEmpty())
					eeprom[address++] = (byte) Integer.parseInt(hex, 16);
		}
		System.out.println("LOADED " + address + " bytes of dives");
	}

	/** Answers one request payload with the reply payload. */
	byte[] answer(byte[] p) {
		int command = p[0] & 0xFF;
		switch (command) {
		case 0x10: {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0x11);
			out.write(EEPROM_KB);
			out.write(project >> 8);
			out.write(project & 0xFF);
			out.writeBytes(Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 16));
			out.write(depthImperial);
			out.write(tempFahrenheit);
			out.write(time12h);
			out.write(updateStatus);
			return out.toByteArray();
		}
		case 0x12: {
			int address = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
			int size = p[3] & 0xFF;
			byte[] reply = new byte[1 + size];
			reply[0] = 0x13;
			System.arraycopy(eeprom, address, reply, 1, size);
			return reply;
		}
		case 0x16: {
			int address = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
			int size = p[3] & 0xFF;
			System.arraycopy(p, 4, eeprom, address, size);
			System.out.printf("WRITE %04X %d%n", address, size);
			return new byte[] {0x17};
		}
		case 0x24:
			unprotected = true;
			return new byte[] {0x25};
		case 0x44:
			depthImperial = p[1];
			tempFahrenheit = p[2];
			time12h = p[3];
			System.out.printf("UNITS depth=%d temperature=%d time=%d%n", depthImperial, tempFahrenheit, time12h);
			return new byte[] {0x45};
		case 0x39:
			clock = Arrays.copyOfRange(p, 1, 7);
			System.out.printf("CLOCK 20%02d-%02d-%02d %02d:%02d:%02d%n", clock[0], clock[1], clock[2], clock[3], clock[4], clock[5]);
			return new byte[] {0x3A};
		case 0x3B:
			Arrays.fill(eeprom, 0, INFO_ADDRESS, (byte) 0xFF);
			System.out.println("ERASED dives");
			return new byte[] {0x3C};
		case 0x40: {
			byte[] reply = new byte[1 + settings.length];
			reply[0] = 0x41;
			System.arraycopy(settings, 0, reply, 1, settings.length);
			return reply;
		}
		case 0x42:
			settings = Arrays.copyOfRange(p, 1, p.length);
			System.out.println("SETTINGS " + settings.length + " bytes");
			return new byte[] {0x43};
		case 0x18:
			updateStatus = 1;
			System.out.println("UPDATE MODE");
			return new byte[] {0x19};
		case 0x28: {
			int target = p[1] & 0xFF;
			int address = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
			int size = (p[4] & 0xFF) | (p[5] & 0xFF) << 8;
			int checksum = (p[6] & 0xFF) | (p[7] & 0xFF) << 8;
			int sum = 0;
			for (int i = 0; i < size; i++)
				sum += eeprom[(address + i) % eeprom.length] & 0xFF;
			boolean good = (sum & 0xFFFF) == checksum;
			if (good)
				program[target] = Arrays.copyOfRange(eeprom, address, address + size);
			if (good && target == 0) {
				// the new firmware, which starts with its version string, runs from now on
				version = new String(program[0], 0, 16, StandardCharsets.US_ASCII).trim();
				updateStatus = 0;
				System.out.println("VERSION " + version);
			}
			System.out.printf("PROGRAM sector %d %s%n", target, good ? "ok" : "checksum error");
			return new byte[] {0x29, (byte) (good ? 0 : 1)};
		}
		default:
			return new byte[] {(byte) 0xF0};
		}
	}

	static byte[] frame(byte[] payload) {
		int sum = 0;
		for (byte b : payload)
			sum = (sum + (b & 0xFF)) & 0x7FFF;
		byte[] f = new byte[payload.length + 8];
		f[0] = (byte) 0xA0;
		f[1] = (byte) 0xA2;
		f[2] = (byte) (payload.length >> 8);
		f[3] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 4, payload.length);
		f[f.length - 4] = (byte) (sum >> 8);
		f[f.length - 3] = (byte) sum;
		f[f.length - 2] = (byte) 0xB0;
		f[f.length - 1] = (byte) 0xB3;
		return f;
	}

	/** Reads frames until the port closes; answers each valid one at once in a single write. */
	void serve(InputStream port, OutputStream out) throws IOException {
		DataInputStream in = new DataInputStream(port);
		int previous = -1, b;
		while ((b = in.read()) >= 0) {
			if (previous != 0xA0 || b != 0xA2) {
				previous = b;
				continue;
			}
			previous = -1;
			int length = in.read() << 8 | in.read();
			byte[] payload = new byte[length];
			in.readFully(payload);
			int checksum = (in.read() & 0x7F) << 8 | in.read();
			int end1 = in.read(), end2 = in.read();
			int sum = 0;
			for (byte x : payload)
				sum = (sum + (x & 0xFF)) & 0x7FFF;
			if (length == 0 || sum != checksum || end1 != 0xB0 || end2 != 0xB3) {
				out.write(frame(new byte[] {(byte) 0xF0}));
			} else {
				out.write(frame(answer(payload)));
			}
			out.flush();
		}
	}

	public static void main(String[] args) throws IOException {
		WatchStandIn watch = new WatchStandIn(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 12050,
				args.length > 3 ? args[3] : "DM10.70.12050.01");
		try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[0])) {
			watch.serve(in, out);
		}
	}
}
