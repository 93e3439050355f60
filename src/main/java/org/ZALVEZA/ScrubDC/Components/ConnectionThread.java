/*
 * Runs a reusable NMDC client session on its own thread: run waits until a connect is pending,
 * connect opens the socket, read splits incoming bytes into '|'-ended commands, and handle turns
 * them into Messenger reports. Outgoing commands pass through an OutputThread that exists only
 * after the hub's $Lock is answered, and until then send drops them. Fields under lock are shared
 * with UI-thread callers, while current, stream and loggedIn belong to the attempt in progress.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.os.Message;
import android.os.Messenger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.ZALVEZA.ScrubDC.Models.HubSettings;
import org.ZALVEZA.ScrubDC.Models.PrivateMessageMessage;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommand;
import org.ZALVEZA.ScrubDC.Models.UserUpdate;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.Util;

/**
 * One NMDC hub connection, reported to a Messenger. The thread lives on after a connection ends
 * and waits until reconnect() asks for a new one; disconnect() closes the socket to unblock the
 * read. Each request bumps a generation so a connection that was cancelled is not set up.
 */
public class ConnectionThread extends Thread
{
	/**
	 * Milliseconds for the TCP connect only. Later reads have no timeout and block until data
	 * arrives, the stream ends or another thread closes the socket.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final String CLIENT_TAG = "<ScrubDC V:1.11,M:P,H:1/0/0,S:0>";

	private final Messenger messenger;
	private final Object lock = new Object();

	// Guarded by lock: written by UI-thread calls and the connection thread.
	private HubSettings settings;
	/**
	 * Starts true so the thread connects once after start; run clears it when it takes a request.
	 */
	private boolean pending = true;
	/**
	 * Bumped by every disconnect and reconnect. An attempt that sees a value other than the one it
	 * captured treats itself as cancelled.
	 */
	private int generation = 0;
	private Socket socket;
	private OutputThread output;
	private String nick;

	// Only touched by this thread, for the current connection.
	private HubSettings current;
	private DataOutputStream stream;
	/**
	 * Keeps a repeated $Hello for our own name from sending the login follow-up twice.
	 */
	private boolean loggedIn;

	public ConnectionThread(HubSettings newSettings, Messenger newMessenger)
	{
		settings = newSettings;
		messenger = newMessenger;
		setDaemon(true);
	}

	public void disconnect()
	{
		synchronized (lock)
		{
			// Clearing pending leaves run waiting once this attempt ends instead of connecting
			// again.
			pending = false;
			generation++;
			closeSocket();
		}
	}

	/**
	 * Ends any current connection and connects again with the new settings.
	 */
	public void reconnect(HubSettings newSettings)
	{
		synchronized (lock)
		{
			settings = newSettings;
			pending = true;
			generation++;
			closeSocket();
			// Closing the socket makes a blocked connect or read throw, so the current attempt
			// ends; notifyAll wakes run if it is idle in wait.
			lock.notifyAll();
		}
	}

	public void sendMessage(String message)
	{
		synchronized (lock)
		{
			// escape rewrites $ and | as &#36; and &#124; so the text cannot end the command
			// early: "a|b" goes out as "a&#124;b".
			if (nick != null) send("<" + nick + "> " + escape(message) + "|");
		}
	}

	public void sendRawMessage(String message)
	{
		send(message);
	}

	public void submitPassword(String password)
	{
		send("$MyPass " + password + "|");
	}

	public void sendPrivateMessage(String user, String message)
	{
		synchronized (lock)
		{
			if (nick != null) send("$To: " + user + " From: " + nick + " $<" + nick + "> " + escape(message) + "|");
		}
	}

	public void run()
	{
		while (true)
		{
			HubSettings s;
			int gen;
			synchronized (lock)
			{
				while (!pending)
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException e) {}
				}
				pending = false;
				s = settings;
				gen = generation;
			}
			// The interrupt that came with reconnect() has done its job.
			Thread.interrupted();
			connect(s, gen);
		}
	}

	private void connect(HubSettings s, int gen)
	{
		report(Constants.MESSAGE_TYPE_CONNECTION_STATE_CHANGE, Constants.STATE_CONNECTING);
		current = s;
		loggedIn = false;
		boolean opened = false;
		Socket sock = null;
		try
		{
			// The socket is created unconnected so it can be stored in socket before the blocking
			// connect, where disconnect can close it.
			sock = s.isUsingSSL() ? trustAllContext().getSocketFactory().createSocket() : new Socket();
			synchronized (lock)
			{
				// A cancel made after run took the request stops the attempt here; finally still
				// reports disconnected.
				if (gen != generation) return;
				socket = sock;
			}
			sock.connect(new InetSocketAddress(s.getAddress(), s.getPort()), CONNECT_TIMEOUT);
			if (sock instanceof SSLSocket) ((SSLSocket) sock).startHandshake();
			opened = true;
			stream = new DataOutputStream(sock.getOutputStream());
			read(new BufferedInputStream(sock.getInputStream()));
		}
		catch (Exception e)
		{
			boolean cancelled;
			synchronized (lock)
			{
				// A changed generation means the socket was closed on purpose, so the exception is
				// neither logged nor shown.
				cancelled = gen != generation;
			}
			if (!cancelled)
			{
				Util.Log("Hub connection ended", e);
				report(Constants.MESSAGE_TYPE_CONNECTION_ADD_TEXT, (opened ? "Connection lost: " : "Could not connect: ")
						+ (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
			}
		}
		finally
		{
			synchronized (lock)
			{
				// Dropping output and nick under lock turns later sends into no-ops instead of
				// writes to a closed stream.
				if (output != null) output.disable();
				output = null;
				nick = null;
				if (socket == sock) socket = null;
			}
			try
			{
				if (sock != null) sock.close();
			}
			catch (IOException e) {}
			stream = null;
			report(Constants.MESSAGE_TYPE_CONNECTION_STATE_CHANGE, Constants.STATE_DISCONNECTED);
		}
	}

	/**
	 * Splits the stream on '|' until the hub closes it or a refusal ends the login.
	 */
	private void read(InputStream in) throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1)
		{
			if (b != '|')
			{
				buffer.write(b);
				continue;
			}
			byte[] raw = buffer.toByteArray();
			buffer.reset();
			// Empty commands, as from "||", are skipped. End of stream or a false from handle
			// returns without an exception, so no "Connection lost" line is added.
			if (raw.length > 0 && !handle(raw)) return;
		}
	}

	/**
	 * Returns false when the connection should end.
	 */
	private boolean handle(byte[] raw) throws Exception
	{
		// UTF-8 is decoded only after the whole command is buffered, so multi-byte characters are
		// not split; $Lock is re-read as ISO-8859-1 to keep one char per byte.
		String line = new String(raw, StandardCharsets.UTF_8);
		if (!line.startsWith("$"))
		{
			report(Constants.MESSAGE_TYPE_CONNECTION_ADD_TEXT, unescape(line));
		}
		else if (line.startsWith("$Lock "))
		{
			onLock(new String(raw, StandardCharsets.ISO_8859_1).substring(6));
		}
		else if (line.equals("$Hello " + current.getUsername()))
		{
			if (loggedIn) return true;
			loggedIn = true;
			report(Constants.MESSAGE_TYPE_CONNECTION_STATE_CHANGE, Constants.STATE_CONNECTED);
			send("$Version 1,0091|");
			send("$GetNickList|");
			// Sends "$MyINFO $ALL nick description", then the tag, "$ $LAN(T1)", a control
			// character with code 1, and "$email$share$|"; a null description or email becomes
			// empty.
			send("$MyINFO $ALL " + current.getUsername() + " " + orEmpty(current.getDescription()) + CLIENT_TAG
					+ "$ $LAN(T1)" + (char) 1 + "$" + orEmpty(current.getEmail()) + "$" + current.getShareSize() + "$|");
		}
		else if (line.startsWith("$HubName "))
		{
			report(Constants.MESSAGE_TYPE_CONNECTION_TITLE_CHANGE, line.substring(9));
		}
		else if (line.startsWith("$MyINFO $ALL "))
		{
			report(Constants.MESSAGE_TYPE_CONNECTION_USER_UPDATE, new UserUpdate(UserUpdate.USER_CONNECTED, line.substring(8)));
		}
		else if (line.startsWith("$Quit "))
		{
			report(Constants.MESSAGE_TYPE_CONNECTION_USER_UPDATE, new UserUpdate(UserUpdate.USER_DISCONNECTED, line.substring(6)));
		}
		else if (line.startsWith("$OpList "))
		{
			report(Constants.MESSAGE_TYPE_CONNECTION_OP_LIST, line.substring(8));
		}
		else if (line.startsWith("$UserIP "))
		{
			report(Constants.MESSAGE_TYPE_CONNECTION_IP_LIST, line.substring(8));
		}
		else if (line.startsWith("$To: "))
		{
			int from = line.indexOf(" From: ");
			// For "$To: me From: bob $<bob> hi" the sender is "bob" and the message is "<bob> hi";
			// a line lacking " From: " or the later " $" is dropped.
			int text = from < 0 ? -1 : line.indexOf(" $", from + 7);
			if (text > 0)
			{
				String sender = line.substring(from + 7, text);
				report(Constants.MESSAGE_TYPE_CONNECTION_PRIVATE_MESSAGE, new PrivateMessageMessage(sender, unescape(line.substring(text + 2))));
			}
		}
		else if (line.equals("$GetPass"))
		{
			String password = current.getPassword();
			// Without a stored password the window is asked to supply one.
			if (password == null || password.isEmpty()) report(Constants.MESSAGE_TYPE_CONNECTION_NEEDS_PASSWORD, null);
			else submitPassword(password);
		}
		else if (line.equals("$BadPass"))
		{
			report(Constants.MESSAGE_TYPE_CONNECTION_ADD_TEXT, "Wrong password, the hub refused the login.");
			return false;
		}
		else if (line.startsWith("$ValidateDenide"))
		{
			report(Constants.MESSAGE_TYPE_CONNECTION_ADD_TEXT, "The hub refused the nick " + current.getUsername() + " (taken or not allowed).");
			return false;
		}
		else if (line.startsWith("$UserCommand "))
		{
			onUserCommand(line.substring(13));
		}
		return true;
	}

	/**
	 * Answers the lock. Writes straight to the stream since the key is ISO-8859-1; nothing else
	 * writes before this, as the output thread is only started here.
	 */
	private void onLock(String lockText) throws IOException
	{
		int space = lockText.indexOf(' ');
		String lockString = space < 0 ? lockText : lockText.substring(0, space);
		ByteArrayOutputStream login = new ByteArrayOutputStream();
		// $Supports is sent only for an EXTENDEDPROTOCOL lock, and it goes before $Key and
		// $ValidateNick in a single write.
		if (lockString.startsWith("EXTENDEDPROTOCOL"))
			login.write("$Supports UserCommand NoGetINFO NoHello UserIP2 |".getBytes(StandardCharsets.US_ASCII));
		login.write(("$Key " + lockToKey(lockString) + "|").getBytes(StandardCharsets.ISO_8859_1));
		login.write(("$ValidateNick " + current.getUsername() + "|").getBytes(StandardCharsets.UTF_8));
		stream.write(login.toByteArray());
		stream.flush();
		synchronized (lock)
		{
			if (output != null) return;
			output = new OutputThread(stream);
			output.setDaemon(true);
			output.start();
			// nick is set only here, so chat and private messages are dropped until the login has
			// been written.
			nick = current.getUsername();
		}
	}

	static String lockToKey(String lockString)
	{
		byte[] l = lockString.getBytes(StandardCharsets.ISO_8859_1);
		int n = l.length;
		int[] k = new int[n];
		for (int i = 1; i < n; i++) k[i] = (l[i] ^ l[i - 1]) & 0xFF;
		// k[i] is byte i XOR byte i-1, while k[0] XORs the first, last and second-to-last bytes
		// with 5. A lock shorter than two bytes throws here, and the attempt ends in connect's
		// catch.
		k[0] = (l[0] ^ l[n - 1] ^ l[n - 2] ^ 5) & 0xFF;
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < n; i++)
		{
			// Swaps the two nibbles: k = 0x12 gives v = 0x21.
			int v = ((k[i] << 4) | (k[i] >> 4)) & 0xFF;
			// These values are never written raw. v = 5 becomes "/%DCN005%/", with three decimal
			// digits between the markers.
			if (v == 0 || v == 5 || v == 36 || v == 96 || v == 124 || v == 126) key.append(String.format(Locale.ROOT, "/%%DCN%03d%%/", v));
			else key.append((char) v);
		}
		return key.toString();
	}

	/**
	 * "type context title$command"; an unknown type or a malformed line is logged and skipped.
	 */
	private void onUserCommand(String text)
	{
		try
		{
			// The limit of 3 keeps spaces in the last part: "1 3 Kick me$text" splits into "1",
			// "3" and "Kick me$text", giving the title "Kick me" and the command "text".
			String[] parts = text.split(" ", 3);
			int type = Integer.parseInt(parts[0]);
			int context = Integer.parseInt(parts[1]);
			UserCommand command;
			if (type == Constants.USC_TYPE_SEPARATOR || type == Constants.USC_TYPE_ERASE)
			{
				command = new UserCommand(type, context);
			}
			else
			{
				// With no '$' the substring throws. The catch logs and skips the line, as it does
				// for missing fields or non-numbers.
				int dollar = parts[2].indexOf('$');
				command = new UserCommand(type, context, parts[2].substring(0, dollar), unescape(parts[2].substring(dollar + 1)));
			}
			report(Constants.MESSAGE_TYPE_CONNECTION_USER_COMMAND, command);
		}
		catch (Exception | Error e)
		{
			Util.Log("Skipping user command '" + text + "': " + e);
		}
	}

	private void send(String message)
	{
		synchronized (lock)
		{
			if (output != null) output.sendMessage(message);
		}
	}

	private void report(int what, Object obj)
	{
		try
		{
			messenger.send(Message.obtain(null, what, obj));
		}
		catch (Exception e)
		{
			Util.Log("Could not report to the hub window", e);
		}
	}

	private void closeSocket()
	{
		try
		{
			if (socket != null) socket.close();
		}
		catch (IOException e) {}
	}

	private static SSLContext trustAllContext() throws Exception
	{
		// Hubs use self-signed certificates, so any certificate is accepted.
		TrustManager trustAll = new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String authType) {}
			public void checkServerTrusted(X509Certificate[] chain, String authType) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[]{trustAll}, null);
		return context;
	}

	private static String escape(String text)
	{
		return text.replace("$", "&#36;").replace("|", "&#124;");
	}

	private static String unescape(String text)
	{
		return text.replace("&#36;", "$").replace("&#124;", "|");
	}

	private static String orEmpty(String text)
	{
		return text == null ? "" : text;
	}
}
